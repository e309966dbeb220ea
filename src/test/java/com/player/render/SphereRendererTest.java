/*
 * Plays a picture and then a video through the harness and, after one frame each, reads the x and
 * y scale entries of the renderer's final matrix, m[0] and m[5]; their ratio shows the aspect that
 * was kept.
 */
package com.player.render;

import static org.junit.Assert.assertEquals;

import com.player.panoplayer.PanoPlayerUrl;
import com.player.panoplayer.PlayerHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SphereRendererTest {
    /** A 4:3 wide-angle picture and a 16:9 wide-angle video keep their aspect in a 4:3 view. */
    @Test
    public void wideAngleAspect() throws Exception {
        PlayerHarness h = new PlayerHarness();
        PanoPlayerUrl url = new PanoPlayerUrl();
        url.SetWImageUrl(PlayerHarness.png("wide43.png", 40, 30, 0));
        h.play(url, null);
        h.frames(1, 0);
        float[] m = ((SphereRenderer) h.player.model).finalMatrix;
        assertEquals(1f, m[0] / m[5], 1e-4);

        // The create listener runs for each MediaPlayer the shadow makes from now on, so the
        // player built by the next play reports 1280 by 720 without a real decoder.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 1280);
            ReflectionHelpers.setField(shadow, "videoHeight", 720);
        });
        url.SetWVideoUrl("http://example.com/wide.mp4");
        h.play(url, null);
        h.frames(1, 0);
        m = ((SphereRenderer) h.player.model).finalMatrix;
        // A 16:9 frame is wider than a 4:3 one by (16/9)/(4/3) = 4/3, which is the ratio expected
        // here, against 1 for the picture.
        assertEquals(4f / 3, m[0] / m[5], 1e-4);
    }
}
