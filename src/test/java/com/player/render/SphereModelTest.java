package com.player.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.player.panoplayer.PanoPlayerUrl;
import com.player.panoplayer.PlayerHarness;
import com.player.util.ImageBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class SphereModelTest {

    // A sphere image from a file (a missing one is a load error), then frames given as a
    // Bitmap and as an ImageBuffer.
    @Test
    public void spherePictureAndFrames() throws Exception {
        PlayerHarness h = new PlayerHarness();
        PanoPlayerUrl url = new PanoPlayerUrl();
        url.SetSphereUrlImage("/no/such/pano.jpg", "");
        assertEquals("[loading, enter pano1, PANO_IMAGE_LOAD_ERROR]", h.play(url, null));
        // A 64x32 picture of gray(200).
        url.SetSphereUrlImage(PlayerHarness.png("sphere3.png", 64, 32, PlayerHarness.gray(200)), "");
        assertEquals("[loading, enter pano1, loaded]", h.play(url, null));
        final SphereModel m = (SphereModel) h.player.model;
        assertEquals(64, m.bitmap.getWidth());
        assertEquals(PlayerHarness.gray(200), m.bitmap.getPixel(10, 10));
        assertTrue(m.meshReady);

        // The first frame after the load decides the input kind; later frames replace the picture.
        ImageBuffer buf = new ImageBuffer();
        buf.width = 4;
        buf.height = 2;
        // 4 x 2 pixels at 4 bytes each makes 32 bytes.
        buf.data = ByteBuffer.allocateDirect(32);
        h.player.setShowImage(buf);
        // The buffer is taken on a later frame, not during setShowImage.
        assertTrue(h.frames(() -> m.buffer == buf));
        assertTrue(m.bufferInput);

        Bitmap frame = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        frame.eraseColor(PlayerHarness.gray(9));
        h.player.setShowImage(frame);
        assertTrue(h.frames(() -> m.bitmap.getWidth() == 16));
        assertEquals(PlayerHarness.gray(9), m.bitmap.getPixel(1, 1));
        // The player recycles the Bitmap it is given, so the caller must not use it again.
        assertTrue(frame.isRecycled());
    }

    // Four parts of different brightness are joined, each evened out by its gain.
    @Test
    public void fourPartSphereEvenedOut() throws Exception {
        PlayerHarness h = new PlayerHarness();
        for (int p = 0; p < 4; p++) {
            // The parts are gray 40, 80, 120 and 160, each 8x16, joined into a 32-wide picture.
            PlayerHarness.png("s4_" + p + ".png", 8, 16, PlayerHarness.gray(40 * (p + 1)));
        }
        String parts = System.getProperty("java.io.tmpdir") + "/s4_%s.png";
        assertEquals("[loading, enter pano1, loaded]",
                h.play(PlayerHarness.image("type='sphere4' url='" + parts + "'"), null));
        SphereModel m = (SphereModel) h.player.model;
        // Their mean is (40 + 80 + 120 + 160) / 4 = 100, and part 0's gain is 100 / 40 = 2.5.
        assertEquals(2.5f, m.gain0, 0.01f);
        assertEquals(32, m.bitmap.getWidth());
        for (int p = 0; p < 4; p++) {
            // Each part's centre pixel ends near 100 in its low byte.
            assertEquals(100, m.bitmap.getPixel(8 * p + 4, 8) & 0xff, 1);
        }
    }

    // Device 0 maps a view direction to the equirectangular place of its ath and atv.
    @Test
    public void equirectangularTexCoords() {
        // A new model is device 0, a plain equirectangular picture.
        SphereModel m = new SphereModel();
        float[] out = new float[5];
        m.texCoord(0f, 0f, -1f, out);                       // ath 0, atv 0: picture centre
        assertEquals(0.5f, out[0], 1e-5);
        assertEquals(0.5f, out[1], 1e-5);
        m.texCoord(1f, 0f, 0f, out);                        // ath 90
        // 0.5 + 90 / 360 = 0.75.
        assertEquals(0.75f, out[0], 1e-5);
        m.texCoord(0f, 1f, 0f, out);                        // straight up: top row
        assertEquals(0f, out[1], 1e-5);
        // A single picture gives its one place the full weight.
        assertEquals(1f, out[4], 0f);
    }
}
