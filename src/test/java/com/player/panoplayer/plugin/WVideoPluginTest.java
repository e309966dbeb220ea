package com.player.panoplayer.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.player.panoplayer.ViewMode;
import com.player.render.SphereRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WVideoPluginTest {
    @Test
    public void wideAngleVideoPlaysOnTheWideAngleMesh() {
        VideoScenes s = new VideoScenes();
        VideoScenes.media("http://example.com/wide.mp4", 6000);
        s.play(VideoScenes.scene("wvideo", "http://example.com/wide.mp4", 0), null);
        assertTrue(s.player.getCurPlugin() instanceof WVideoPlugin);
        assertTrue(s.player.model instanceof SphereRenderer);
        // SphereRenderer's draw turns the view wide-angle once its mesh is built
        assertEquals(ViewMode.VIEWMODEL_WIDE_ANGLE, s.player.model.viewMode);
        assertEquals("[init, PREPARED, PLAYING, loaded]", s.events.toString());
        assertTrue(s.players.get(0).isPlaying());
    }
}
