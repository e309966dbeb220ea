package com.player.render;

import android.content.Context;
import android.graphics.Bitmap;

import com.player.data.panoramas.Image;

/**
 * Cube model: a preview and six face images.
 */
public class PanoModel extends BaseRenderer {

    Bitmap previewImage, frontImage, backImage, leftImage, rightImage, upImage, downImage;

    public PanoModel() {
        // GLGesture drags only when the model has an image; a cube has no lens data.
        image = new Image();
    }

    public void setPreviewImage(Bitmap bitmap) {
        previewImage = bitmap;
    }

    public void setFrontImage(Bitmap bitmap) {
        frontImage = bitmap;
    }

    public void setBackImage(Bitmap bitmap) {
        backImage = bitmap;
    }

    public void setLeftImage(Bitmap bitmap) {
        leftImage = bitmap;
    }

    public void setRightImage(Bitmap bitmap) {
        rightImage = bitmap;
    }

    public void setUpImage(Bitmap bitmap) {
        upImage = bitmap;
    }

    public void setDownImage(Bitmap bitmap) {
        downImage = bitmap;
    }

    /**
     * GL setup on the GL thread; safe to call more than once.
     */
    public void initGL(Context context) {
    }

    @Override
    protected void draw(float[] mvpMatrix) {
    }
}
