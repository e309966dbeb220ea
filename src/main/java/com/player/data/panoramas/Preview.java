package com.player.data.panoramas;

/**
 * url starts empty rather than null.
 */
public class Preview {
    // May be empty.
    public String url = "";
}
