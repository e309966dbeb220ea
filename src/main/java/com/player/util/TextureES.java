package com.player.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A 2D GL texture holding one Bitmap. Use it on the GL thread.
 */
public class TextureES {

    private final int[] textureId = new int[1];

    public void setPhoto(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        prepare();
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    /**
     * Uploads a raw frame: tightly packed rows in the buffer's GL format.
     */
    public void setBuffer(ImageBuffer buffer) {
        if (buffer == null || buffer.data == null) {
            return;
        }
        prepare();
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        buffer.data.position(0);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, buffer.format, buffer.width, buffer.height, 0,
                buffer.format, GLES20.GL_UNSIGNED_BYTE, buffer.data);
    }

    private void prepare() {
        if (textureId[0] == 0) {
            GLES20.glGenTextures(1, textureId, 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    public void free() {
        if (textureId[0] != 0) {
            GLES20.glDeleteTextures(1, textureId, 0);
            textureId[0] = 0;
        }
    }

    /**
     * Binds to texture unit 0.
     */
    public void bind() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
    }
}
