package com.player.panoplayer;

/**
 * Video plugin events; the plugins call them through the ThreadConvert wrapper.
 */
public interface IPanoPlayerVideoPluginListener {
    void PluginVideoOnInit();

    void PluginVideoOnStatusChanged(PanoPlayer.PanoVideoPluginStatus status);

    void PluginVideoOnProgressChanged(int curTime, int bufTime, int maxTime);

    void PluginVideoOnSeekFinished();

    void PluginVideOnPlayerError(PanoPlayer.PanoPlayerErrorStatus status, String errorMessage);
}
