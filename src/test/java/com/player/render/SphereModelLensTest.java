package com.player.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.player.data.panoramas.Image;
import com.player.panoplayer.PanoPlayerUrl;
import com.player.panoplayer.PlayerHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SphereModelLensTest {
    // Two lenses back to back on a 2000x1000 picture, degree 200, mask 190, no distortion.
    static final String TWINS = "3_500_500_500_0_0_0_500_1500_500_180_0_0_2000_1000_2000_1000_200_190";
    static final double NaN = Double.NaN;
    private final PlayerHarness h = new PlayerHarness();

    /**
     * ath and atv become a unit direction; ath 0, atv 0 looks along -z. out holds lens 0's u, v,
     * lens 1's u, v, and lens 0's weight.
     */
    private static float[] at(SphereModel model, double ath, double atv) {
        double h = Math.toRadians(ath), v = Math.toRadians(atv);
        float[] out = new float[5];
        model.texCoord((float) (Math.cos(v) * Math.sin(h)), (float) Math.sin(v),
                (float) (-Math.cos(v) * Math.cos(h)), out);
        return out;
    }

    private static void assertPlace(float[] out, double... expected) {
        for (int i = 0; i < expected.length; i++) {
            // NaN: a lens the direction is behind; its place does not matter.
            if (!Double.isNaN(expected[i])) assertEquals("out[" + i + "]", expected[i], out[i], 1e-3);
        }
    }

    /**
     * The coefficients of t sum to 1, so poly(1, ...) is 1 and the lens edge lands on the full
     * radius.
     */
    private static double poly(double t, double a, double b, double c) {
        return a * t * t * t * t + b * t * t * t + c * t * t + (1 - a - b - c) * t;
    }

    /**
     * A radius in degrees. The tests divide by insta(118), so 118 degrees lands on dr.
     */
    private static double insta(double deg) {
        return 1.014e-9 * Math.pow(deg, 4) - 5.955e-7 * Math.pow(deg, 3) + 8.474e-6 * deg * deg + 0.0183 * deg + 0.0007;
    }

    /** A twins scene from the XML maps both lenses into a picture of half the origin size. */
    @Test
    public void twinsSceneFromXmlMapsIntoTheLoadedPicture() throws Exception {
        assertEquals("[loading, enter pano1, loaded]", h.play(PlayerHarness.image("type='sphere' url='"
                + PlayerHarness.png("twins.png", 1000, 500, 0) + "' device='2002' biaoding='" + TWINS + "'"), null));
        SphereModel model = (SphereModel) h.player.model;
        // The calibrated radius of 500 becomes 250 in the loaded picture.
        assertEquals(250f, model.image.lenParam.get(0).dr, 0.01f);
        assertPlace(at(model, 0, 0), 0.25, 0.5, NaN, NaN, 1);
        // 90 is 0.9 of the half degree 100: 0.9 * 500 = 450 px, so (500 + 450) / 2000 = 0.475 and
        // (1500 - 450) / 2000 = 0.525.
        assertPlace(at(model, 90, 0), 0.475, 0.5, 0.525, 0.5, 0.5);
        assertPlace(at(model, 180, 0), NaN, NaN, 0.75, 0.5, 0);
        // 60 degrees up: 0.6 of the half degree, 300 px above the first centre.
        assertPlace(at(model, 0, 60), 0.25, 0.2);
        // The lenses blend from 85 to 95 degrees: 88 degrees is 0.7 of the way to the first lens.
        assertEquals(0.7, at(model, 88, 0)[4], 1e-3);
        // Past 95 degrees only lens 1 counts.
        assertEquals(0, at(model, 96, 0)[4], 1e-3);
    }

    /** A video scene of a lens device without lens parameters is refused. */
    @Test
    public void videoOfLensDeviceWithoutCalibrationReportsLack() throws Exception {
        PanoPlayerUrl url = new PanoPlayerUrl();
        url.Set360VideoUrl("/sdcard/v.mp4");
        // The scene is refused before it is entered.
        assertEquals("[loading, PANO_LACK_CALIBRATION]", h.play(url, null));
        h.events.clear();
        // Also when the scene has no <view>.
        assertEquals("[loading, PANO_LACK_CALIBRATION]",
                h.play(PlayerHarness.image("type='video' device='360' url='/sdcard/v.mp4'"), null));
    }

    @Test
    public void eachDeviceCodeUsesItsDistortion() {
        // F4: four lenses a quarter turn apart; 30 degrees right is lens 0's alone (hard seams at 45).
        Image image = parse(4001, "F4_400_500_500_0_0_0_400_1500_500_90_0_0"
                + "_400_500_1500_180_0_0_400_1500_1500_270_0_0_180_0.1_0.2_0.3");
        // Nothing is loaded, so the picture size is set by hand to the calibration's own size,
        // leaving places unscaled.
        image.width = 2000;
        image.height = 2000;
        // With half degree 90, 30 degrees is t = 1/3 of the radius 400; the y place is 500 / 2000
        // = 0.25.
        double r30 = 400 * poly(1 / 3.0, 0.1, 0.2, 0.3);
        assertPlace(at(image.getGLSphereModel(), 30, 0), (500 + r30) / 2000, 0.25, (500 + r30) / 2000, 0.25, 1);

        // Insta: its polynomial in degrees, the lens edge (118) on dr, the seam at 90 half and half.
        SphereModel insta = parse(2004, "2_500_500_500_0_0_0_500_1500_500_180_0_0_2000_1000").getGLSphereModel();
        // 118 degrees lies on dr: 500 + 500 = 1000, and 1000 / 2000 = 0.5.
        assertEquals(0.5, at(insta, 118, 0)[0], 1e-3);
        double r90 = 500 * insta(90) / insta(118);
        assertPlace(at(insta, 90, 0), (500 + r90) / 2000, 0.5, (1500 - r90) / 2000, 0.5, 0.5);

        // Real3D: no distortion.
        SphereModel real3d = parse(2005, "2_500_500_500_0_0_0_500_1500_500_180_0_0_2000_1000_2000_1000_180_180")
                .getGLSphereModel();
        // 45 of 90 degrees is half of 500 px: (500 + 250) / 2000 = 0.375.
        assertPlace(at(real3d, 45, 0), 0.375, 0.5);

        // One lens ("5_" string): the lens polynomial with the string's a, b, c.
        SphereModel one = parse(360, "5_500_1000_500_2000_1000_200_0.1_0.2_0.3").getGLSphereModel();
        // 50 of the half degree 100 gives t = 0.5; up lowers v from the centre row 500 of 1000.
        double v = (500 - 500 * poly(0.5, 0.1, 0.2, 0.3)) / 1000;
        assertPlace(at(one, 0, 50), 0.5, v, 0.5, v, 1);
    }

    /** A lens image without calibration takes the circle in the picture, else is a plain sphere. */
    @Test
    public void lensImageWithoutCalibrationFindsItsCircleOrIsPlainSphere() throws Exception {
        // Device 360 starts from the circle (320, 320), 312 and keeps one found within 25 px of it.
        String disc = discs("disc.png", 640, 640, 335, 305, 290);
        PanoPlayerUrl url = new PanoPlayerUrl();
        url.Set360ImageUrl(disc);
        assertEquals("[loading, enter pano1, loaded]", h.play(url, null));
        // The found circle's centre (335, 305) is about 21 px from (320, 320), within 25, so it is
        // kept. 118 degrees reaches its edge, 290 px out.
        float[] axis = at((SphereModel) h.player.model, 0, 0), edge = at((SphereModel) h.player.model, 118, 0);
        assertEquals(335, axis[0] * 640, 3);
        assertEquals(305, axis[1] * 640, 3);
        assertEquals(335 + 290, edge[0] * 640, 4);
        // "3_500_x" fails to parse, so the image maps as a plain sphere: ath 90 gives u = 0.75
        // with weight 1.
        h.play(PlayerHarness.image("type='sphere' url='" + disc + "' device='2002' biaoding='3_500_x'"), null);
        assertPlace(at((SphereModel) h.player.model, 90, 0), 0.75, 0.5, 0.75, 0.5, 1);
    }

    /** Twins label 2 maps as device 2004 does; along a lens the radius grows steadily to dr. */
    @Test
    public void twinsLabel2RadiusGrowsSteadilyToDr() throws Exception {
        // Degree 200 and mask 220, so lens 0 still counts at its edge, 100 degrees out.
        h.play(PlayerHarness.image("type='sphere' url='" + discs("twins2.png", 1000, 500, 250, 250, 250, 750, 250, 250)
                + "' device='2002' biaoding='2_500_500_500_0_0_0_500_1500_500_180_0_0_2000_1000_2000_1000_200_220'"), null);
        double last = 0;
        for (int deg = 25; deg <= 100; deg += 25) {
            // The radius as a fraction of 250 px around lens 0's centre x, 250. It must rise
            // strictly and never pass 1.
            double r = Math.abs(at((SphereModel) h.player.model, deg, 0)[0] * 1000 - 250) / 250;
            assertTrue(deg + ": " + r, r > last && r < 1.001);
            last = r;
        }
        assertEquals(1, last, 1e-3);
    }

    /** Four lenses; across each triangle edge a place that counts moves by a few pixels. */
    @Test
    public void fourLensNeighboursAgreeOnThePlacesThatCount() throws Exception {
        h.play(PlayerHarness.image("type='sphere' url='" + discs("f4.png", 1000, 1000, 250, 250, 200, 750, 250, 200,
                250, 750, 200, 750, 750, 200) + "' device='4001' biaoding='F4_200_250_250_0_0_0_200_750_250_90_0_0"
                + "_200_250_750_180_0_0_200_750_750_270_0_0_180_0_0_0'"), null);
        SphereModel m = (SphereModel) h.player.model;
        for (int k = 0; k < m.indexCount; k++) {
            // Each vertex holds 5 floats. b is the next corner of the same triangle, wrapping from
            // the third back to the first.
            int a = m.indices.get(k) * 5, b = m.indices.get(k % 3 == 2 ? k - 2 : k + 1) * 5;
            // The seams meet at the poles.
            if (Math.abs(m.spherePositions.get(a / 5 * 3 + 1)) > 0.8) continue;
            for (int s = 0; s < 4; s += 2) {
                // Slot 0 carries lens 0's weight, out[4]; slot 1 carries the rest.
                float wa = s == 0 ? m.texCoords.get(a + 4) : 1 - m.texCoords.get(a + 4);
                float wb = s == 0 ? m.texCoords.get(b + 4) : 1 - m.texCoords.get(b + 4);
                double d = 1000 * Math.hypot(m.texCoords.get(a + s) - m.texCoords.get(b + s),
                        m.texCoords.get(a + s + 1) - m.texCoords.get(b + s + 1));
                // When neither end uses the slot, the pair is skipped. Otherwise the two places
                // must lie within 20 px in the 1000-px picture.
                assertTrue(a / 5 + "-" + b / 5 + " slot " + s / 2 + ": " + d, wa + wb == 0 || d < 20);
            }
        }
    }

    /** A PNG of coloured discs (cx, cy, r each) on black. */
    static String discs(String name, int w, int h, int... c) throws Exception {
        int[] pixels = new int[w * h];
        for (int i = 0; i < w * h; i++) {
            pixels[i] = Color.BLACK;
            for (int k = 0; k < c.length; k += 3) {
                int dx = i % w - c[k], dy = i / w - c[k + 1];
                // k steps by 3, so disc n has hue 90n degrees. A later disc paints over an earlier
                // one where they overlap.
                if (dx * dx + dy * dy <= c[k + 2] * c[k + 2]) pixels[i] = Color.HSVToColor(new float[] {k * 30, 1, 1});
            }
        }
        Bitmap b = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        File f = new File(System.getProperty("java.io.tmpdir"), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /** The image of a device with its calibration string, through Image.Parser. */
    static Image parse(int device, String s) {
        Image image = new Image();
        image.device = device;
        image.Parser(s);
        // A calibration that fails to parse stops the test here.
        assertFalse(image.lenParam.isEmpty());
        return image;
    }
}
