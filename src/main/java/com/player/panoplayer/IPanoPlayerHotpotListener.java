package com.player.panoplayer;

import com.player.data.panoramas.Hotspot;

/**
 * Hotspot listener held by PanoPlayer; told on the main thread which hotspot was clicked.
 */
public interface IPanoPlayerHotpotListener {
    /**
     * Called before the hotspot's music, if any, is played or paused.
     */
    void PanoPlayOnHotspotClick(Hotspot hotspot);
}
