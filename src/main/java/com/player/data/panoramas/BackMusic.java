/*
 * One music track: url, volume and autoplay.
 */
package com.player.data.panoramas;

public class BackMusic {
    public String url;
    public float volume = 1.0f;
    public boolean isautoplay;
}
