package com.player.panoplayer;

/**
 * Hotspot listener held by PanoPlayer.
 */
public interface IPanoPlayerHotpotListener {
}
