/*
 * Plays a wide-angle scene three times with one PanoPlayerUrl: a missing picture, a real PNG and a
 * video. The rendered model is checked to be a SphereRenderer in wide-angle view mode.
 */
package com.player.panoplayer.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.player.panoplayer.PanoPlayerUrl;
import com.player.panoplayer.PlayerHarness;
import com.player.panoplayer.ViewMode;
import com.player.render.SphereRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WideAngleImgPLuginTest {
    /** SetWImageUrl and SetWVideoUrl show on the wide-angle mesh; a missing picture is a load error. */
    @Test
    public void wideAngleImageAndVideo() throws Exception {
        PlayerHarness h = new PlayerHarness();
        PanoPlayerUrl url = new PanoPlayerUrl();
        url.SetWImageUrl("/no/such/picture.png");
        // The missing file yields PANO_IMAGE_LOAD_ERROR in place of "loaded".
        assertEquals("[loading, enter pano1, PANO_IMAGE_LOAD_ERROR]", h.play(url, null));

        // png writes a 160x90 file and returns its path, which serves as the URL.
        url.SetWImageUrl(PlayerHarness.png("wide.png", 160, 90, 0));
        assertEquals("[loading, enter pano1, loaded]", h.play(url, null));
        // One frame, after which the model is expected to have a texture and be in wide-angle
        // mode.
        h.frames(1, 0);
        SphereRenderer model = (SphereRenderer) h.player.model;
        assertNotNull(model.texture);
        assertEquals(ViewMode.VIEWMODEL_WIDE_ANGLE, model.viewMode);

        // Reusing the same url object switches the scene to video, which adds init, PREPARED and
        // PLAYING to the events.
        url.SetWVideoUrl("http://example.com/wide.mp4");
        assertEquals("[loading, init, enter pano1, PREPARED, PLAYING, loaded]", h.play(url, null));
        h.frames(1, 0);
        assertTrue(h.player.getCurPlugin() instanceof WVideoPlugin);
        // SphereRenderer's draw turns the view wide-angle once its mesh is built
        assertEquals(ViewMode.VIEWMODEL_WIDE_ANGLE, ((SphereRenderer) h.player.model).viewMode);
        assertTrue(h.players.get(0).isPlaying());
    }
}
