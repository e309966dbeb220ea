package com.player.util.structs;

/**
 * A circle in pixels: centre cx, cy and radius dr.
 */
public class CircleStruct {
    public float cx = 0;
    public float cy = 0;
    public float dr = 0;

    public CircleStruct() {
    }
}
