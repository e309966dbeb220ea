package com.player.data;

/**
 * The <settings> element.
 */
public class Settings {
    // Name of the first scene to play (settings@init).
    public String panoinit = "";
}
