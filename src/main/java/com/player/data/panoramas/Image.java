package com.player.data.panoramas;

import android.graphics.Bitmap;

import com.player.render.SphereModel;

import java.util.ArrayList;
import java.util.List;

/**
 * An <image> plus its device and lens calibration.
 */
public class Image {
    // cube, sphere, sphere4, video, record, wangle or wvideo.
    public String type = "";
    // Null when the scene has no image url. For cube and sphere4 it is a pattern with %s.
    public String url;
    // 0 means no calibration.
    public int device;
    // The calibration string, input to Parser.
    public String biaoding;
    public List<LenParam> lenParam = new ArrayList<>();
    // Pixel size of the loaded image.
    public int width;
    public int height;
    // Source sensor size.
    public int originwidth;
    public int originheight;
    public int panow;
    public int panoh;
    public int label;
    // Lens field of view and mask angle in degrees.
    public float degree;
    public float maskdegree;
    // Roll correction in degrees.
    public float rz;
    public float hd;
    public float ve;
    public float sg;
    public float st;

    public Image() {
    }

    public void Parser(String biaoding) {
        // TODO: pick the device parser and fill lenParam.
    }

    /**
     * One model class for every device: it maps the picture by this image's device and lens data.
     */
    public SphereModel getGLSphereModel() {
        SphereModel model = new SphereModel();
        model.setImageData(this);
        return model;
    }

    public void deviveFilterWithBitmap(Bitmap bitmap) {
        // TODO: device-specific correction from the loaded image.
    }
}
