package com.player.render;

import android.content.Context;
import android.graphics.Bitmap;

import com.player.data.panoramas.Image;
import com.player.util.ImageBuffer;

/**
 * Sphere model for whole, fisheye (lens-calibrated) and four-part sphere images.
 */
public class SphereModel extends BaseRenderer {

    public boolean bufferInput = false;   // false: Bitmap input, true: ImageBuffer input
    public float gain0 = 1f, gain1 = 1f, gain2 = 1f, gain3 = 1f;

    int pointSize;
    boolean scale3K;
    Bitmap bitmap;
    ImageBuffer buffer;
    Bitmap[] partImages = new Bitmap[4];

    public void setPointSize(int pointSize) {
        this.pointSize = pointSize;
    }

    public void setScale3K(boolean scale3K) {
        this.scale3K = scale3K;
    }

    /**
     * Keeps a copy, because the caller may recycle the bitmap straight after this call.
     */
    public boolean setImage(Bitmap bmp) {
        if (bmp == null || bmp.isRecycled()) {
            return false;
        }
        Bitmap copy = bmp.copy(Bitmap.Config.ARGB_8888, false);
        if (copy == null) {
            return false;
        }
        synchronized (this) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = copy;
        }
        return true;
    }

    public void setBuffer(ImageBuffer buffer) {
        this.buffer = buffer;
    }

    public void setImageData(Image image) {
        this.image = image;
    }

    public void setPartImage(Bitmap bmp, int part) {
        if (part >= 0 && part < partImages.length) {
            partImages[part] = bmp;
        }
    }

    /**
     * GL setup on the GL thread, once per image.
     */
    public void initGL(Context context) {
    }

    /**
     * Draws the model directly, outside GLPlayerView's draw.
     */
    public void drawGL(Context context) {
    }

    @Override
    protected void draw(float[] mvpMatrix) {
    }

    /**
     * Draws an external OES video texture (0: none, the picture is drawn) instead of the picture.
     */
    public void setVideoTexture(int textureId) {
        // TODO: render core.
    }

    /**
     * Texture place of a view direction (unit vector x, y, z) for a lens device (image.device != 0):
     * out[0], out[1] = u, v of the first lens in the picture (0..1), out[2], out[3] = u, v of the second
     * lens, out[4] = weight of the first lens (1 for one-lens devices).
     */
    protected void lensTexCoord(float x, float y, float z, float[] out) {
        // TODO: lens calibration.
    }
}
