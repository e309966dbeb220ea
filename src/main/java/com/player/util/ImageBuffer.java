package com.player.util;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * A raw frame, such as a decoded camera or video frame, given to the player instead of a Bitmap.
 */
public class ImageBuffer {
    public int width;
    public int height;
    // Tightly packed rows of pixels in the GL format below.
    public ByteBuffer data;
    public int format = GLES20.GL_RGBA;
}
