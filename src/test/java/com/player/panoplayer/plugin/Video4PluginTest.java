package com.player.panoplayer.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Video4PluginTest {
    @Test
    public void video4SceneOpensFourPlanesAndShowsOnceAllArePrepared() {
        VideoScenes s = new VideoScenes();
        for (int i = 0; i < 3; i++) {
            VideoScenes.media("http://example.com/part" + i + ".mp4", 8000);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://example.com/part3.mp4"),
                new ShadowMediaPlayer.MediaInfo(8000, 500));
        s.play(VideoScenes.scene("video4", "http://example.com/part%s.mp4", 0), null);
        Video4Plugin plugin = (Video4Plugin) s.player.getCurPlugin();
        assertEquals(4, s.players.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(DataSource.toDataSource("http://example.com/part" + i + ".mp4"),
                    shadowOf(s.players.get(i)).getDataSource());
        }
        assertEquals("[init, PREPARED, PLAYING]", s.events.toString());

        s.advance(600);
        s.frames(1);
        assertEquals("[init, PREPARED, PLAYING, loaded]", s.events.toString());
        assertEquals(8000, plugin.getDuration());
        plugin.pause();
        for (int i = 0; i < 4; i++) {
            assertEquals(State.PAUSED, shadowOf(s.players.get(i)).getState());
        }

        VideoScenes.media("http://example.com/pano.mp4", 8000);
        s.play(VideoScenes.scene("video", "http://example.com/pano.mp4", 0), null);
        for (int i = 0; i < 4; i++) {
            assertEquals(State.END, shadowOf(s.players.get(i)).getState());
        }
        assertTrue(s.players.get(4).isPlaying());
    }
}
