package com.player.data.panoramas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PanoPlayerUrl;
import com.player.renderer.PanoPlayerSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {
    // label 6 twins: two lenses, origin 3840x1920, hd, ve, sg, st, a-c per lens, degree, maskdegree
    static final String TWINS = "6_900_960_960_0_0_0_900_2880_960_180_0_0_3840_1920_1_2_960_1920"
            + "_0.1_0.2_0.3_0.4_0.5_0.6_200_190";
    // label 2 with panorama size 3000x1500 and degree 200
    static final String TWO = "2_900_960_960_0_0_0_900_2880_960_180_0_0_3840_1920_3000_1500_200_190";
    // as CalibrationManager writes it
    static final String ONE = "5_900_1000_1010_2000_2020_236.0_0.0_0.0_0.0";
    static final String F4 = "F4_500_1000_1000_0_0_0_500_1000_1000_90_0_0_500_1000_1000_180_0_0"
            + "_500_1000_1000_270_0_0_190_0.1_0.2_0.3";

    private static Image parsed(int device, String biaoding) {
        Image image = new Image();
        image.device = device;
        image.Parser(biaoding);
        return image;
    }

    @Test
    public void calibrationStringInTheSceneFillsTheLensesWhenPlayed() {
        PanoPlayer.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PanoPlayer player = new PanoPlayerSurfaceView(activity).getRender();
        PanoPlayerUrl url = new PanoPlayerUrl();
        url.setXmlContent("<DetuVr><settings init=\"a\"/><scenes><scene name=\"a\"><image type=\"sphere\""
                + " url=\"/none/a.jpg\" device=\"2002\" biaoding=\"" + TWINS + "\"/></scene></scenes></DetuVr>");
        player.Play(url);
        ShadowLooper.idleMainLooper();
        Image image = player.getCurrentPanoramaData().image;
        assertEquals(2, image.lenParam.size());
        assertEquals(2880f, image.lenParam.get(1).centerx, 0f);
        assertEquals(0.4f, image.lenParam.get(1).a, 1e-6f);
    }

    @Test
    public void eachDeviceCodeUsesItsParser() {
        Image twins = parsed(2002, TWINS);
        assertEquals(6, twins.label);
        assertEquals(2, twins.lenParam.size());
        assertEquals(0.5f, twins.sg, 1e-6f);
        assertEquals(200f, twins.degree, 0f);

        Image f4 = parsed(4001, F4);
        assertEquals(4, f4.lenParam.size());
        assertEquals(270f, f4.lenParam.get(3).yaw, 0f);
        assertEquals(0.3f, f4.lenParam.get(3).c, 1e-6f);

        // the same two-lens string: Insta360 uses fixed angles and roll, Real3D reads them
        Image insta = parsed(2004, TWO);
        assertEquals(2, insta.lenParam.size());
        assertEquals(236f, insta.degree, 0f);
        assertEquals(-90f, insta.rz, 0f);
        assertEquals(0, insta.panow);
        Image real3d = parsed(2005, TWO);
        assertEquals(2, real3d.lenParam.size());
        assertEquals(200f, real3d.degree, 0f);
        assertEquals(3000, real3d.panow);
        assertEquals(0f, real3d.rz, 0f);

        for (int device : new int[] {1, 11, 360}) {
            Image one = parsed(device, ONE);
            assertEquals(1, one.lenParam.size());
            assertEquals(900f, one.lenParam.get(0).dr, 0f);
            assertEquals(1010f, one.lenParam.get(0).centery, 0f);
            assertEquals(2020, one.originheight);
            assertEquals(236f, one.degree, 0f);
        }
    }

    @Test
    public void aBadOrUnfitStringLeavesTheImageAsItWas() {
        Image image = parsed(2002, TWINS);
        List<LenParam> lenses = image.lenParam;
        // a ParseException after the twins parser has cleared the lenses and set the label
        image.Parser(TWINS.replace("_3840_", "_x_"));
        assertSame(lenses, image.lenParam);
        assertEquals(2, image.lenParam.size());
        assertEquals(3840, image.originwidth);
        // a string of another device, and a device with no parser
        image.Parser(ONE);
        image.device = 2003;
        image.Parser(TWINS);
        assertSame(lenses, image.lenParam);

        // parsing again replaces the lenses instead of adding to them
        Image one = parsed(1, ONE);
        one.Parser(ONE);
        assertEquals(1, one.lenParam.size());
    }
}
