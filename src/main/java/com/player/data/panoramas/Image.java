package com.player.data.panoramas;

import android.graphics.Bitmap;

import com.player.calibration.CalibrationManager;
import com.player.data.panoramas.deviceparse.DetuF4Parse;
import com.player.data.panoramas.deviceparse.DetuSpheresParse;
import com.player.data.panoramas.deviceparse.DetuTwinsParse;
import com.player.data.panoramas.deviceparse.IDeviceParse;
import com.player.data.panoramas.deviceparse.Insta360Parse;
import com.player.data.panoramas.deviceparse.Real3DParse;
import com.player.render.SphereModel;
import com.player.util.DLog;
import com.player.util.GLGetCircle;
import com.player.util.structs.CircleStruct;

import org.opencv.android.OpenCVLoader;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * An <image> plus its device and lens calibration.
 */
public class Image {
    private static final String TAG = "Image";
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

    /**
     * Hands the calibration string to the parser of this image's device. The image takes the result
     * only when the string gave lens parameters; otherwise, or on a ParseException, it stays as it was.
     */
    public void Parser(String biaoding) {
        // Picks the parser by device code. An unknown code only logs, leaving the image unchanged.
        IDeviceParse parse;
        switch (device) {
            case 2002:
                parse = new DetuTwinsParse();
                break;
            case 4001:
                parse = new DetuF4Parse();
                break;
            case 2004:
                parse = new Insta360Parse();
                break;
            case 2005:
                parse = new Real3DParse();
                break;
            case 1:
            case 11:
            case 360:
                // CalibrationManager writes "5_" strings for these.
                parse = new DetuSpheresParse();
                break;
            default:
                DLog.e(TAG, "no calibration parser for device " + device);
                return;
        }
        // The parser works on a scratch copy, so a failed or empty parse leaves this image as it
        // was.
        Image result = new Image();
        copyLens(this, result);
        // copyLens shared this image's list; a fresh list keeps the parser from adding to it.
        result.lenParam = new ArrayList<>();
        try {
            parse.parse(result, biaoding);
        } catch (ParseException e) {
            DLog.e(TAG, e);
            return;
        }
        // The parser's boolean result is not used; only whether it added lenses decides.
        if (result.lenParam.size() > 0) {
            copyLens(result, this);
        }
    }

    /**
     * Copies the list reference, not its elements, so afterwards both images share one list. type,
     * url, device, biaoding, width and height are not copied.
     */
    private static void copyLens(Image from, Image to) {
        to.lenParam = from.lenParam;
        to.originwidth = from.originwidth;
        to.originheight = from.originheight;
        to.panow = from.panow;
        to.panoh = from.panoh;
        to.label = from.label;
        to.degree = from.degree;
        to.maskdegree = from.maskdegree;
        to.rz = from.rz;
        to.hd = from.hd;
        to.ve = from.ve;
        to.sg = from.sg;
        to.st = from.st;
    }

    /**
     * One model class for every device: it maps the picture by this image's device and lens data.
     */
    public SphereModel getGLSphereModel() {
        SphereModel model = new SphereModel();
        model.setImageData(this);
        return model;
    }

    /**
     * Fits the parsed lens data to the loaded picture: circles given for originwidth x originheight
     * are scaled to the bitmap's size, and a one-lens circle is refined on the picture. A one-lens
     * device without lens data gets its circle from the picture as CalibrationManager finds it.
     */
    public void deviveFilterWithBitmap(Bitmap bitmap) {
        // Searches only when there is no lens data yet, a device is set and OpenCV's native
        // library loads.
        if (lenParam.size() == 0 && device != 0 && OpenCVLoader.initDebug()) {
            String found = CalibrationManager.getInstance().findCalibration(device, bitmap);
            if (found != null) {
                Parser(found);
            }
        }
        // Without a device or lenses there is nothing to fit.
        if (device == 0 || lenParam.size() == 0) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Worked example: origin 4032x3024 with a 2016x1512 bitmap gives sx = sy = 0.5, so centre
        // (2016,1512) becomes (1008,756) and dr 1000 becomes 500. dr follows sx only.
        if (originwidth > 0 && originheight > 0 && (originwidth != w || originheight != h)) {
            float sx = (float) w / originwidth;
            float sy = (float) h / originheight;
            for (LenParam lp : lenParam) {
                lp.centerx *= sx;
                lp.centery *= sy;
                lp.dr *= sx;
            }
            // The origin takes the bitmap's size, so a second call doesn't scale again.
            originwidth = w;
            originheight = h;
        }
        if (lenParam.size() == 1 && OpenCVLoader.initDebug()) {
            // Threshold and search range as CalibrationManager uses them.
            CircleStruct cs = new GLGetCircle().findBestCircleFromImage(bitmap, this, 47, (int) (w / 4032f * 160));
            // A circle without a radius leaves the scaled values in place.
            if (cs != null && cs.dr > 0) {
                LenParam lp = lenParam.get(0);
                lp.centerx = cs.cx;
                lp.centery = cs.cy;
                lp.dr = cs.dr;
            }
        }
    }
}
