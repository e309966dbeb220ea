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
     * The direction (ath, atv) is (cos atv sin ath, sin atv, -cos atv cos ath): -z ahead, x right, y up.
     * A lens looks along its yaw (as ath) and pitch (as atv); roll turns its right toward its up.
     * Its circle (centerx, centery, dr) is in picture pixels (origin pixels while width is 0),
     * v grows downward. With several lenses the two nearest to the direction are used, in list
     * order, and blended across the overlap of their mask degree.
     */
    protected void lensTexCoord(float x, float y, float z, float[] out) {
        java.util.List<com.player.data.panoramas.LenParam> lens = image.lenParam;
        int n = lens.size();
        if (n == 0) {
            out[0] = out[1] = out[2] = out[3] = 0;
            out[4] = 1;
            return;
        }
        float[] theta = new float[n];
        int first = 0;
        for (int i = 0; i < n; i++) {
            theta[i] = lensPlace(lens.get(i), x, y, z, null, 0);
            if (theta[i] < theta[first]) {
                first = i;
            }
        }
        int second = first;
        for (int i = 0; i < n; i++) {
            if (i != first && (second == first || theta[i] < theta[second])) {
                second = i;
            }
        }
        if (second < first) {
            int t = first;
            first = second;
            second = t;
        }
        lensPlace(lens.get(first), x, y, z, out, 0);
        lensPlace(lens.get(second), x, y, z, out, 2);
        if (first == second) {
            out[4] = 1;
            return;
        }
        // The overlap runs where both lenses are within half the mask degree of their axes.
        double band = Math.toRadians(image.maskdegree) - Math.PI;
        double w;
        if (band > 0) {
            w = 0.5 + (theta[second] - theta[first]) / (2 * band);
        } else {
            w = theta[first] <= theta[second] ? 1 : 0;
        }
        out[4] = (float) Math.max(0, Math.min(1, w));
    }

    /**
     * Angle (radians) of the direction from the lens axis; when out is given, writes the u, v of
     * the direction in the lens circle at out[off], out[off + 1].
     */
    private float lensPlace(com.player.data.panoramas.LenParam lp, float x, float y, float z,
                            float[] out, int off) {
        double yaw = Math.toRadians(lp.yaw), pitch = Math.toRadians(lp.pitch), roll = Math.toRadians(lp.roll);
        double cy = Math.cos(yaw), sy = Math.sin(yaw), cp = Math.cos(pitch), sp = Math.sin(pitch);
        double cr = Math.cos(roll), sr = Math.sin(roll);
        // Lens axis, right and up.
        double fx = cp * sy, fy = sp, fz = -cp * cy;
        double rx = cy, rz = sy;
        double ux = -sp * sy, uy = cp, uz = sp * cy;
        double along = x * fx + y * fy + z * fz;
        double right0 = x * rx + z * rz;
        double up0 = x * ux + y * uy + z * uz;
        double right = right0 * cr + up0 * sr;
        double up = up0 * cr - right0 * sr;
        double side = Math.sqrt(right * right + up * up);
        float theta = (float) Math.atan2(side, along);
        if (out != null) {
            float half = (float) Math.toRadians(image.degree / 2);
            double r = side == 0 ? 0 : lp.dr * lensRadius(lp, theta, half) / side;
            double px = lp.centerx + r * right;
            double py = lp.centery - r * up;
            int w = image.width > 0 ? image.width : image.originwidth;
            int h = image.height > 0 ? image.height : image.originheight;
            out[off] = (float) (px / w);
            out[off + 1] = (float) (py / h);
        }
        return theta;
    }

    /**
     * Radius in the lens circle, as a part of dr, of a direction theta away from the axis
     * (half: half the lens degree), through the device's distortion.
     */
    private float lensRadius(com.player.data.panoramas.LenParam lp, float theta, float half) {
        com.player.util.DistortiondataStruct d = new com.player.util.DistortiondataStruct(image);
        switch (image.device) {
            case 2004:
                // The Insta polynomial takes degrees; scaled so the lens edge lands on dr.
                return d.GetDistortValue((float) Math.toDegrees(theta), 2004, lp)
                        / d.GetDistortValue((float) Math.toDegrees(half), 2004, lp);
            case 2002:
            case 2003:
            case 2005:
            case 4001:
                return d.GetDistortValue(theta / half, image.device, lp);
            default:
                // One-lens devices: the plain lens polynomial.
                return d.GetDistortValue(theta / half, lp);
        }
    }
}
