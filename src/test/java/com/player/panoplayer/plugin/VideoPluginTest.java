package com.player.panoplayer.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.player.panoplayer.OptionType;
import com.player.panoplayer.OptionValue;
import com.player.render.SphereModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VideoPluginTest {
    private static final String VIDEO = "http://example.com/pano.mp4";
    private final VideoScenes s = new VideoScenes();

    private VideoPlugin plugin() {
        return (VideoPlugin) s.player.getCurPlugin();
    }

    @Test
    public void videoUrlPlaysWithOptionsProgressAndControls() {
        VideoScenes.media(VIDEO, 10000);
        s.play(VideoScenes.scene("video", VIDEO, 0), Arrays.asList(
                new OptionValue(OptionType.OPT_CATEGORY_PLAYER, "loop", 0),
                new OptionValue(null, "mediacodec", 1)));
        assertEquals("[init, PREPARED, PLAYING, loaded]", s.events.toString());
        assertTrue(s.player.model instanceof SphereModel);
        assertTrue(s.players.get(0).isLooping());
        assertFalse(s.player.GetVideoHardcodecs());

        s.advance(2500);
        assertEquals(3, s.positions.size());
        assertTrue(s.positions.get(2) >= 2000);

        s.events.clear();
        plugin().pause();
        plugin().seekTo(5000);
        s.advance(10);
        assertEquals(5000, s.players.get(0).getCurrentPosition());
        s.player.rePlay();
        s.advance(10);
        assertEquals("[PAUSE, seek, PLAYING, seek]", s.events.toString());
        assertTrue(s.players.get(0).isPlaying());
        assertTrue(s.players.get(0).getCurrentPosition() < 100);
    }

    @Test
    public void calibrated360VideoAndRecordScenesPlay() {
        VideoScenes.media(VIDEO, 10000);
        VideoScenes.media("/sdcard/rec.mp4", 4000);
        s.play(VideoScenes.scene("video", VIDEO, 360), null);
        s.play(VideoScenes.scene("record", "/sdcard/rec.mp4", 1), null);
        assertEquals("[init, PREPARED, PLAYING, loaded, init, PREPARED, PLAYING, loaded]", s.events.toString());
        assertTrue(plugin() instanceof VideoRecordPlugin);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(s.players.get(0)).getState());
        assertTrue(s.players.get(1).isPlaying());
    }

    @Test
    public void statusesFollowBufferingFinishStopAndStart() {
        VideoScenes.media(VIDEO, 3000).scheduleBufferUnderrunAtOffset(1000, 500);
        s.play(VideoScenes.scene("video", VIDEO, 0), null);
        s.events.clear();
        s.advance(1200);
        s.advance(4000);
        plugin().stop();
        plugin().start();
        s.advance(10);
        assertEquals("[BUFFER_EMPTY, PLAYING, FINISH, STOP, PREPARED, PLAYING]", s.events.toString());
    }

    @Test
    public void badSourceAndDecoderErrorsAreReported() {
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://bad/x.mp4"), new IOException("unreachable"));
        s.play(VideoScenes.scene("video", "http://bad/x.mp4", 0), null);
        assertEquals("[init, error NERWORK]", s.events.toString());

        s.events.clear();
        ShadowMediaPlayer.MediaInfo info = VideoScenes.media(VIDEO, 5000);
        info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
        info.scheduleErrorAtOffset(3000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
        s.play(VideoScenes.scene("video", VIDEO, 0),
                Collections.singletonList(new OptionValue(OptionType.OPT_CATEGORY_PLAYER, "mediacodec", 1)));
        assertTrue(s.player.GetVideoHardcodecs());
        s.advance(1500);
        assertFalse(s.player.GetVideoHardcodecs());
        assertTrue(s.players.get(2).getCurrentPosition() >= 1000);
        s.advance(2000);
        assertEquals("[init, PREPARED, PLAYING, loaded, HW_TO_AVCODEC, PREPARED, PLAYING, error FORMAT]",
                s.events.toString());
    }

    @Test
    public void releaseIsSafeWhenIdleAndStopsPlayback() {
        s.player.release();
        s.player.rePlay();
        assertFalse(s.player.GetVideoHardcodecs());

        VideoScenes.media(VIDEO, 10000);
        s.play(VideoScenes.scene("video", VIDEO, 0), null);
        s.player.release();
        s.events.clear();
        s.advance(2000);
        s.frames(2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(s.players.get(0)).getState());
        assertEquals("[]", s.events.toString());
    }
}
