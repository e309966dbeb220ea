package com.player.data.panoramas;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.player.data.panoramas.deviceparse.DetuSpheresParse;
import com.player.data.panoramas.deviceparse.DetuTwinsParse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageDeviceFilterTest {

    /** A white disc on black. */
    public static Bitmap disc(int w, int h, int cx, int cy, int r) {
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean in = (x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r;
                pixels[y * w + x] = in ? 0xffffffff : 0xff000000;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void lensCirclesAreScaledToThePictureOnce() throws Exception {
        Image image = new Image();
        image.device = 2002;
        new DetuTwinsParse().parse(image,
                "3_500_500_500_0_0_0_480_1500_520_180_0_0_2000_1000_2000_1000_200_190");
        Bitmap picture = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        image.deviveFilterWithBitmap(picture);
        image.deviveFilterWithBitmap(picture);
        LenParam second = image.lenParam.get(1);
        assertEquals(750, second.centerx, 0.01);
        assertEquals(260, second.centery, 0.01);
        assertEquals(240, second.dr, 0.01);
        assertEquals(250, image.lenParam.get(0).dr, 0.01);
    }

    @Test
    public void oneLensCircleIsFoundInThePicture() throws Exception {
        Image image = new Image();
        image.device = 1;
        // Guess for 1280x640: centre (640, 320), radius 300; scaled to 640x320 it is (320, 160), 150.
        new DetuSpheresParse().parse(image, "5_300_640_320_1280_640_200_0_0_0");
        Bitmap picture = disc(640, 320, 330, 165, 140);
        image.width = 640;
        image.height = 320;
        image.deviveFilterWithBitmap(picture);
        LenParam lens = image.lenParam.get(0);
        assertEquals(330, lens.centerx, 2);
        assertEquals(165, lens.centery, 2);
        assertEquals(140, lens.dr, 4);
    }
}
