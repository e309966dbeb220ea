package com.player.panoplayer.music;

import static com.player.panoplayer.MusicHotspotFixture.music;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.MusicHotspotFixture;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.music.impl.IjkMusicPlayerImpl;
import com.player.panoplayer.music.impl.SysMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AbsMusicPlayerTest {

    static MediaPlayer mp(AbsMusicPlayer p) {
        return ((SysMediaPlayer) p).mediaPlayer;
    }

    @Test
    public void job13_globalAndSceneMusicFollowTheSurface() throws Exception {
        MusicHotspotFixture fx = new MusicHotspotFixture();
        PanoramaData pano1 = fx.scene("pano1", null);
        pano1.backmp3 = music("/m/scene.mp3", 1f, true);
        fx.play(music("/m/global.mp3", 0.8f, true), pano1);
        PanoPlayer player = fx.player;
        AbsMusicPlayer global = player.getScenesMusicPlayer();
        AbsMusicPlayer scene = player.getCurSceneMusicPlayer();
        assertTrue(mp(global).isPlaying());
        assertTrue(mp(scene).isPlaying());
        assertEquals(0.8f, shadowOf(mp(global)).getLeftVolume(), 1e-6f);
        assertEquals(1f, shadowOf(mp(scene)).getRightVolume(), 1e-6f);

        fx.psv.onPause();
        assertFalse(mp(global).isPlaying());
        assertFalse(mp(scene).isPlaying());
        fx.psv.onResume();
        assertTrue(mp(global).isPlaying());
        assertTrue(mp(scene).isPlaying());
    }

    @Test
    public void musicIdsAndAutoplay() throws Exception {
        MusicHotspotFixture fx = new MusicHotspotFixture();
        PanoramaData pano1 = fx.scene("pano1", null);
        pano1.backmp3 = music("/m/one.mp3", 0.5f, false);
        PanoramaData pano2 = fx.scene("pano2", null);
        pano2.backmp3 = music("/m/two.mp3", 1f, true);
        fx.play(null, pano1, pano2);
        MusicManager manager = fx.player.getMusicManager();
        AbsMusicPlayer one = fx.player.getCurSceneMusicPlayer();
        assertEquals("backgroundmusic_pano1", one.getId());
        assertNull(fx.player.getScenesMusicPlayer());

        // Without autoplay it waits, and a surface resume does not start it.
        assertFalse(mp(one).isPlaying());
        fx.psv.onPause();
        fx.psv.onResume();
        assertFalse(mp(one).isPlaying());
        assertTrue(one.startBackgroundMusic());
        assertTrue(mp(one).isPlaying());
        assertTrue(one.stopBackgroundMusic());

        fx.player.loadPano("pano2", null);
        ShadowLooper.idleMainLooper();
        AbsMusicPlayer two = fx.player.getCurSceneMusicPlayer();
        assertEquals("backgroundmusic_pano2", two.getId());
        assertTrue(mp(two).isPlaying());
        assertNull(manager.getMusicPlayerById("backgroundmusic_pano1"));
    }

    @Test
    public void ijkPlayerWhenNotSystem() throws Exception {
        MusicHotspotFixture fx = new MusicHotspotFixture();
        fx.player.getMusicManager().setUseSystem(false);
        PanoramaData pano1 = fx.scene("pano1", null);
        pano1.backmp3 = music("/m/scene.mp3", 1f, true);
        fx.play(music("/m/global.mp3", 0.8f, false), pano1);
        IjkMusicPlayerImpl scene = (IjkMusicPlayerImpl) fx.player.getCurSceneMusicPlayer();
        IjkMusicPlayerImpl global = (IjkMusicPlayerImpl) fx.player.getScenesMusicPlayer();
        assertTrue(scene.isPlaying());
        assertFalse(global.isPlaying());
        fx.psv.onPause();
        assertFalse(scene.isPlaying());
        fx.psv.onResume();
        assertTrue(scene.isPlaying());
        assertFalse(global.isPlaying());
    }
}
