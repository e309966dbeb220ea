package com.player.panoplayer;

import com.player.data.panoramas.PanoramaData;

/**
 * Player events; PanoPlayer delivers them on the main looper.
 */
public interface IPanoPlayerListener {
    void PanoPlayOnLoading();

    void PanoPlayOnLoaded();

    void PanoPlayOnEnter(PanoramaData data);

    void PanoPlayOnLeave(PanoramaData data);

    void PanoPlayOnError(PanoPlayer.PanoPlayerErrorCode errorCode);
}
