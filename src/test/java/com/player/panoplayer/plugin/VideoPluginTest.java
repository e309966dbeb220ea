/*
 * Exercises the video plugins through a PlayerHarness under Robolectric, with media registered per
 * URL in ShadowMediaPlayer. Each test starts a scene, either from a PanoPlayerUrl or from an XML
 * image tag. It then steps frames and checks the recorded event list, the progress positions and
 * the state of each MediaPlayer the scene created. Scenes played one after another in a test share
 * the harness, so h.players keeps growing in creation order and later indices count the players of
 * earlier scenes. The GLLog shadow records texture bindings and sampler uniforms to show which
 * texture each video4 draw reads.
 */
package com.player.panoplayer.plugin;

import static com.player.panoplayer.PlayerHarness.image;
import static com.player.panoplayer.PlayerHarness.media;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.opengl.GLES20;

import com.player.data.panoramas.ImageViewData;
import com.player.panoplayer.GLPlayerViewTest;
import com.player.panoplayer.IPanoPlayerVideoPluginListener;
import com.player.panoplayer.OptionType;
import com.player.panoplayer.OptionValue;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PanoPlayerUrl;
import com.player.panoplayer.PlayerHarness;
import com.player.render.SphereModel;
import com.player.util.ThreadConvert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPluginTest {
    private static final String VIDEO = "http://example.com/pano.mp4";
    /**
     * Event list that h.play returns for a video scene that prepares, starts and finishes loading.
     */
    private static final String PLAYED = "[loading, init, enter pano1, PREPARED, PLAYING, loaded]";
    /**
     * JUnit builds a new instance for each test, so every test starts with a fresh harness and
     * empty player list.
     */
    private final PlayerHarness h = new PlayerHarness();

    private static PanoPlayerUrl video(String url) {
        PanoPlayerUrl u = new PanoPlayerUrl();
        u.SetVideoUrlImage(url, "");
        return u;
    }

    /**
     * The cast holds for VideoPlugin and its subclasses, which is how the record test can check
     * for VideoRecordPlugin through it.
     */
    private VideoPlugin plugin() {
        return (VideoPlugin) h.player.getCurPlugin();
    }

    /** Options, progress, pause, seek and replay. */
    @Test
    public void videoUrlPlaysWithOptionsProgressAndControls() throws Exception {
        media(VIDEO, 10000);
        // The loop option is 0, yet the player is expected to loop. A mediacodec option with a
        // null category leaves hardware decoding off, unlike the player-category option in the
        // error test.
        assertEquals(PLAYED, h.play(video(VIDEO), Arrays.asList(
                new OptionValue(OptionType.OPT_CATEGORY_PLAYER, "loop", 0),
                new OptionValue(null, "mediacodec", 1))));
        assertTrue(h.player.model instanceof SphereModel);
        assertTrue(h.players.get(0).isLooping());
        assertFalse(h.player.GetVideoHardcodecs());

        h.positions.clear();
        // Stepping 2500 ms yields two progress reports, the second at 2000 ms or later.
        h.frames(1, 2500);
        assertEquals(2, h.positions.size());
        assertTrue(h.positions.get(1) >= 2000);

        h.events.clear();
        plugin().pause();
        plugin().seekTo(5000);
        h.frames(1, 10);
        // Seeking while paused lands exactly on 5000.
        assertEquals(5000, h.players.get(0).getCurrentPosition());
        h.player.rePlay();
        h.frames(1, 10);
        // Pause reports PAUSE and seekTo reports seek, while rePlay reports PLAYING and then its
        // own seek back near the start.
        assertEquals("[PAUSE, seek, PLAYING, seek]", h.events.toString());
        assertTrue(h.players.get(0).isPlaying());
        assertTrue(h.players.get(0).getCurrentPosition() < 100);
    }

    /** A calibrated 360 video and a record scene from XML; the next scene ends the last. */
    @Test
    public void calibrated360VideoAndRecordScenesPlay() throws Exception {
        // Device 360 with a "5_" calibration string gives the video scene the lens parameters it
        // needs to play.
        String lens = "device='360' biaoding='5_500_1000_500_2000_1000_200_0.1_0.2_0.3'";
        assertEquals(PLAYED, h.play(image("type='video' url='" + VIDEO + "' " + lens), null));
        assertEquals(PLAYED, h.play(image("type='record' url='/sdcard/rec.mp4' " + lens), null));
        assertTrue(plugin() instanceof VideoRecordPlugin);
        // Playing the record scene ends player 0 of the earlier scene, and player 1 is the new
        // one.
        assertEquals(State.END, shadowOf(h.players.get(0)).getState());
        assertTrue(h.players.get(1).isPlaying());
    }

    /** The four planes of a video4 scene open from the pattern; it shows once all are prepared. */
    @Test
    public void video4SceneOpensFourPlanes() {
        for (int i = 0; i < 4; i++) {
            // In MediaInfo the second argument is the preparation delay, so part3 prepares 500 ms
            // after the other three.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://example.com/part" + i + ".mp4"),
                    new ShadowMediaPlayer.MediaInfo(8000, i == 3 ? 500 : 0));
        }
        // %s takes the plane index, so the four URLs are part0 to part3.
        h.player.Play(image("type='video4' url='http://example.com/part%s.mp4'"));
        h.frames(3, 0);
        // After frames with no time advanced, part3 is still unprepared, so "loaded" has not been
        // reported yet.
        assertEquals("[loading, init, enter pano1, PREPARED, PLAYING]", h.events.toString());
        for (int i = 0; i < 4; i++) {
            assertEquals(DataSource.toDataSource("http://example.com/part" + i + ".mp4"),
                    shadowOf(h.players.get(i)).getDataSource());
        }
        // 600 ms passes part3's 500 ms delay, so all four planes are prepared and the scene
        // reports loaded.
        h.frames(1, 600);
        assertTrue(h.events.contains("loaded"));
        Video4Plugin plugin = (Video4Plugin) h.player.getCurPlugin();
        assertEquals(8000, plugin.getDuration());
        plugin.pause();
        for (int i = 0; i < 4; i++) {
            assertEquals(State.PAUSED, shadowOf(h.players.get(i)).getState());
        }
        h.player.Play(video(VIDEO));
        h.frames(3, 0);
        for (int i = 0; i < 4; i++) {
            assertEquals(State.END, shadowOf(h.players.get(i)).getState());
        }
        // The four video4 players hold indices 0 to 3, so the plain video scene's player is index
        // 4.
        assertTrue(h.players.get(4).isPlaying());
    }

    /** GL state enough to tell which texture each draw reads on quarter N (sampler uTextureN). */
    @Implements(GLES20.class)
    public static class GLLog extends ShadowGLES20 {
        /**
         * First id of each glGenTextures call, in call order.
         */
        static final List<Integer> made = new ArrayList<>();
        /**
         * Each draw holds the textures read by samplers uTexture0 to uTexture3. Each uniform
         * lookup's name is stored at the index it returns as its location.
         */
        static final List<String> draws = new ArrayList<>(), names = new ArrayList<>();
        /**
         * units maps a texture unit to its bound texture, and samplers maps sampler slot N to the
         * unit it was set to. An unset slot stays 0.
         */
        static final int[] units = new int[4], samplers = new int[4];
        static int unit;

        @Implementation
        protected static void glGenTextures(int n, int[] ids, int offset) {
            // Delegating fills ids before the first one is read.
            ShadowGLES20.glGenTextures(n, ids, offset);
            made.add(ids[offset]);
        }

        @Implementation
        protected static void glActiveTexture(int u) { unit = u - GLES20.GL_TEXTURE0; }

        @Implementation
        protected static void glBindTexture(int target, int texture) { units[unit] = texture; }

        @Implementation
        protected static int glGetUniformLocation(int program, String name) {
            names.add(name);
            // Every lookup gets a new location, even for a name seen before, so glUniform1i can
            // find the name again.
            return names.size() - 1;
        }

        @Implementation
        protected static void glUniform1i(int location, int u) {
            String s = names.get(location);
            if (s.startsWith("uTexture")) {
                // "uTexture" is eight characters long. "uTexture2" sets slot 2, and the bare name
                // "uTexture" sets slot 0.
                samplers[s.length() > 8 ? s.charAt(8) - '0' : 0] = u;
            }
        }

        @Implementation
        protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
            draws.add(Arrays.toString(new int[] {units[samplers[0]], units[samplers[1]], units[samplers[2]],
                    units[samplers[3]]}));
        }
    }

    /** Once prepared, each frame draws the mesh once with plane N's texture on quarter N. */
    @Test
    @Config(shadows = GLLog.class)
    public void video4DrawsEachPlaneOnItsQuarter() throws Exception {
        for (int i = 0; i < 4; i++) {
            media("http://example.com/q" + i + ".mp4", 8000);
        }
        assertEquals(PLAYED, h.play(image("type='video4' url='http://example.com/q%s.mp4'"), null));
        // Clears the draws made while loading, so only the two frames below are counted.
        GLLog.draws.clear();
        h.frames(2, 40);
        // The planes made the only textures, in plane order.
        assertEquals(Arrays.asList(GLLog.made.toString(), GLLog.made.toString()), GLLog.draws);
        // Flat, the planes are drawn 2:1 wide, so a 500 px drag at fov 45 pans that far.
        ImageViewData flat = new ImageViewData();
        flat.viewmode = "flat";
        flat.fov = 45;
        h.player.setImageViewData(flat);
        h.frames(1, 2001);
        // Touch points (0,0), (2,0), (2,500) and (1,500), which add up to a 500 px vertical run.
        for (int[] t : new int[][] {{0, 0}, {2, 0}, {2, 500}, {1, 500}}) {
            h.player.getGesture().onTouch(null, GLPlayerViewTest.touch(t[0], t[1], 0));
        }
        h.frames(1, 10);
        // The 500 px drag is expected to move xoffset by 500/600, about 0.833.
        assertEquals(500f / 600, h.player.xoffset, 1e-4);
    }

    @Test
    public void statusesFollowBufferingFinishStopAndStart() throws Exception {
        // At 1000 ms playback stalls for 500 ms in a 3000 ms video.
        media(VIDEO, 3000).scheduleBufferUnderrunAtOffset(1000, 500);
        h.play(video(VIDEO), null);
        h.events.clear();
        // Crossing 1000 ms reports BUFFER_EMPTY.
        h.frames(1, 1200);
        // The stall ends and PLAYING is reported, then FINISH once the 3000 ms end is passed.
        h.frames(1, 4000);
        plugin().stop();
        // Starting again after stop prepares the player again, giving PREPARED and then PLAYING.
        plugin().start();
        h.frames(1, 10);
        assertEquals("[BUFFER_EMPTY, PLAYING, FINISH, STOP, PREPARED, PLAYING]", h.events.toString());
    }

    @Test
    public void badSourceAndDecoderErrorsAreReported() throws Exception {
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://bad/x.mp4"), new IOException("unreachable"));
        // A data source that throws IOException is reported as "error NERWORK", before the scene
        // is entered.
        assertEquals("[loading, init, error NERWORK, enter pano1]", h.play(video("http://bad/x.mp4"), null));

        ShadowMediaPlayer.MediaInfo info = media(VIDEO, 5000);
        info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
        // Two decoder errors, at 1000 ms and at 3000 ms.
        info.scheduleErrorAtOffset(3000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
        h.play(video(VIDEO),
                Collections.singletonList(new OptionValue(OptionType.OPT_CATEGORY_PLAYER, "mediacodec", 1)));
        assertTrue(h.player.GetVideoHardcodecs());
        h.events.clear();
        // The first error switches to software decoding (HW_TO_AVCODEC) and turns hardware
        // decoding off.
        h.frames(1, 1500);
        assertFalse(h.player.GetVideoHardcodecs());
        // Player 2 is the one built after the switch, and it resumes at or after the 1000 ms error
        // point.
        assertTrue(h.players.get(2).getCurrentPosition() >= 1000);
        // With hardware decoding already off, the 3000 ms error is reported as error FORMAT
        // instead of another switch.
        h.frames(1, 2000);
        assertEquals("[HW_TO_AVCODEC, PREPARED, PLAYING, error FORMAT]", h.events.toString());
    }

    @Test
    public void releaseIsSafeWhenIdleAndStopsPlayback() throws Exception {
        // Release and rePlay before any scene must not throw.
        h.player.release();
        h.player.rePlay();
        assertFalse(h.player.GetVideoHardcodecs());

        h.play(video(VIDEO), null);
        h.player.release();
        h.events.clear();
        h.frames(2, 1000);
        assertEquals(State.END, shadowOf(h.players.get(0)).getState());
        // After release, stepping frames ends the player and reports nothing.
        assertEquals("[]", h.events.toString());
    }

    /** ThreadConvert: callbacks from any thread run on the main looper; a null listener is dropped. */
    @Test
    public void listenerCallbacksRunOnTheMainLooper() throws Exception {
        // The second wrapper has neither an activity nor a listener.
        final IPanoPlayerVideoPluginListener[] l = {ThreadConvert.convertVideo(h.activity, h),
                ThreadConvert.convertVideo(null, null)};
        // Fires every callback on both wrappers from a background thread.
        Thread thread = new Thread(() -> {
            for (IPanoPlayerVideoPluginListener w : l) {
                w.PluginVideoOnInit();
                w.PluginVideoOnStatusChanged(PanoPlayer.PanoVideoPluginStatus.VIDEO_STATUS_PLAYING);
                w.PluginVideoOnProgressChanged(1, 2, 3);
                w.PluginVideoOnSeekFinished();
                w.PluginVideOnPlayerError(PanoPlayer.PanoPlayerErrorStatus.ERRORSTATUS_FORMAT, "bad");
            }
        });
        thread.start();
        thread.join();
        // Nothing reaches the listener before the main looper runs.
        assertEquals("[]", h.events.toString());
        ShadowLooper.idleMainLooper();
        // The progress callback records its first argument in positions. The null-listener wrapper
        // adds no events.
        assertEquals("[init, PLAYING, seek, error FORMAT] [1]", h.events + " " + h.positions);
    }
}
