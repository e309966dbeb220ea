package com.player.data.panoramas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.player.data.panoramas.deviceparse.DetuF4Parse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {
    // label 6 twins: two lenses, origin size, hd, ve, sg, st, a-c per lens, degree, maskdegree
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
    public void eachDeviceCodeUsesItsParser() throws Exception {
        Image twins = parsed(2002, TWINS);
        assertEquals("6 2 0.5 200.0", twins.label + " " + twins.lenParam.size() + " " + twins.sg + " " + twins.degree);
        Image f4 = parsed(4001, F4);
        assertEquals("4 270.0 0.3", f4.lenParam.size() + " " + f4.lenParam.get(3).yaw + " " + f4.lenParam.get(3).c);
        assertTrue(new DetuF4Parse().parse(new Image(), F4));
        // the same two-lens string: Insta360 fixes degree and roll, Real3D reads degree and panorama size
        Image insta = parsed(2004, TWO);
        assertEquals("2 236.0 -90.0 0", insta.lenParam.size() + " " + insta.degree + " " + insta.rz + " " + insta.panow);
        Image real = parsed(2005, TWO);
        assertEquals("2 200.0 0.0 3000", real.lenParam.size() + " " + real.degree + " " + real.rz + " " + real.panow);
        Image one = parsed(360, ONE);
        LenParam lens = one.lenParam.get(0);
        assertEquals("1 900.0 1010.0 2020 236.0", one.lenParam.size() + " " + lens.dr + " " + lens.centery
                + " " + one.originheight + " " + one.degree);
    }

    @Test
    public void aBadOrUnfitStringLeavesTheImageAsItWas() {
        Image image = parsed(2002, TWINS);
        List<LenParam> lenses = image.lenParam;
        // a ParseException after the twins parser has cleared the lenses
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
