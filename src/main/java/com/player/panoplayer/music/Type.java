package com.player.panoplayer.music;

/**
 * Kind of music a player plays.
 */
public enum Type {
    /**
     * Ordered from the widest reach to the narrowest.
     */
    ScenesMusic,    // global background music
    SceneMusic,     // background music of one scene
    HotMusic        // music of a hotspot
}
