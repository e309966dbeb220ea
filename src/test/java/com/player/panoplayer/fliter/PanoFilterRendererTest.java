package com.player.panoplayer.fliter;

import static org.junit.Assert.assertTrue;

import com.player.panoplayer.PlayerHarness;
import com.player.renderer.PanoPlayerSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanoFilterRendererTest {

    // Job 14: as the renderer, it shows a sphere and its filter model gets the model's program.
    @Test
    public void filterRendererDrawsWithFilterModel() throws Exception {
        final PlayerHarness h = new PlayerHarness();
        final PanoFilterRenderer r = new PanoFilterRenderer(new PanoPlayerSurfaceView(h.activity), h.activity);
        h.use(r);
        h.play(PlayerHarness.xml(h.scene("pano1", "")), null);
        assertTrue(h.frames(() -> h.events.contains("loaded") && r.getGLFilterModel().isInitialized()));
        r.getGLFilterModel().setExposure(0.5f);
        r.getGLFilterModel().setGamma(1.2f);
        h.frames(2, 10);
    }
}
