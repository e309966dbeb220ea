package com.player.panoplayer.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.player.panoplayer.PanoPlayerUrl;
import com.player.panoplayer.PlayerHarness;
import com.player.panoplayer.music.impl.IjkMusicPlayerImpl;
import com.player.panoplayer.music.impl.SysMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AbsMusicPlayerTest {

    // With the system player and with the ijk player: global music and scene music start
    // when autoplay is set, at their volume, follow the surface's pause and resume, and the scene
    // music changes with the scene.
    @Test
    public void globalAndSceneMusic() throws Exception {
        // The same script runs on each implementation, each with a fresh harness.
        for (boolean system : new boolean[] {true, false}) {
            PlayerHarness h = new PlayerHarness();
            // As on a device, a call in the wrong state (a start while preparing) is an error.
            ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
                // Still adds to players, which playing() reads.
                h.players.add(mp);
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            });
            // Chosen before play, so the music players are made of this kind.
            h.player.getMusicManager().setUseSystem(system);
            PanoPlayerUrl url = new PanoPlayerUrl();
            url.setXmlContent("<DetuVr><settings init='pano1'/><backmusic url='/m/all.mp3' volume='0.8'"
                    + " autoplay='true'/><scenes>" + h.scene("pano1", "<backmusic url='/m/one.mp3'/>")
                    + h.scene("pano2", "<backmusic url='/m/two.mp3' autoplay='true'/>") + "</scenes></DetuVr>");
            h.play(url, null);
            AbsMusicPlayer one = h.player.getCurSceneMusicPlayer();
            // Scene music ids are backgroundmusic_ plus the scene name.
            assertEquals("backgroundmusic_pano1", one.getId());
            assertTrue(system ? one instanceof SysMediaPlayer : one instanceof IjkMusicPlayerImpl);
            assertTrue(h.playing("/m/all.mp3"));
            // players.get(0) is the global music, made first; its volume is 0.8.
            assertEquals(0.8f, shadowOf(h.players.get(0)).getLeftVolume(), 1e-6f);
            // Without autoplay it waits, and a surface resume does not start it.
            assertFalse(h.playing("/m/one.mp3"));
            h.view.onPause();
            assertFalse(h.playing("/m/all.mp3"));
            h.view.onResume();
            assertTrue(h.playing("/m/all.mp3"));
            assertFalse(h.playing("/m/one.mp3"));

            h.player.loadPano("pano2", null);
            // Runs the posted scene change.
            ShadowLooper.idleMainLooper();
            assertEquals("backgroundmusic_pano2", h.player.getCurSceneMusicPlayer().getId());
            assertTrue(h.playing("/m/two.mp3"));
            // The old scene's music player is removed, not just stopped.
            assertNull(h.player.getMusicManager().getMusicPlayerById("backgroundmusic_pano1"));
            // The next scene starts the global music again.
            assertTrue(h.playing("/m/all.mp3"));
        }
    }
}
