package com.player.panoplayer.hotpot.view;

import static com.player.panoplayer.MusicHotspotFixture.hotspot;
import static com.player.panoplayer.MusicHotspotFixture.music;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.player.data.panoramas.Hotspot;
import com.player.panoplayer.IPanoPlayerHotpotListener;
import com.player.panoplayer.MusicHotspotFixture;
import com.player.panoplayer.music.impl.SysMediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AbsHotspotViewTest {
    MusicHotspotFixture fx;
    final List<String> clicked = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        fx = new MusicHotspotFixture();
        fx.player.setHotpotListener(new IPanoPlayerHotpotListener() {
            @Override
            public void PanoPlayOnHotspotClick(Hotspot hotspot) {
                clicked.add(hotspot.name);
            }
        });
    }

    /** The left view (the one that reports play events) or the right one. */
    AbsHotspotView view(String name, boolean left) {
        for (int i = 0; i < fx.psv.getChildCount(); i++) {
            View v = fx.psv.getChildAt(i);
            if (v instanceof AbsHotspotView && ((AbsHotspotView) v).hotspot.name.equals(name)
                    && (((AbsHotspotView) v).playListener != null) == left) {
                return (AbsHotspotView) v;
            }
        }
        return null;
    }

    boolean playing(String name) {
        return ((SysMediaPlayer) fx.player.getMusicManager().getMusicPlayerById(name)).mediaPlayer.isPlaying();
    }

    static float centreX(AbsHotspotView v) { return v.getX() + v.contentWidth / 2f; }

    static float centreY(AbsHotspotView v) { return v.getY() + v.contentHeight / 2f; }

    @Test
    public void job12_stylesPlacedMusicPlaysLinkPointOpensScene() throws Exception {
        Hotspot g = hotspot("g", "graphic", 20, 10, music("/m/g.mp3", 1, false));
        g.url = fx.picture;
        Hotspot l = hotspot("l", "linkpoint", 180, 0, null);
        l.linkedscene = "pano2";
        fx.play(null, fx.scene("pano1", null, hotspot("d", "", 0, 0, null), g, l), fx.scene("pano2", null));
        fx.frame(0, 0);

        AbsHotspotView d = view("d", true);
        assertEquals(View.VISIBLE, d.getVisibility());
        assertEquals(400, centreX(d), 0.5f);
        assertEquals(300, centreY(d), 0.5f);
        AbsHotspotView gv = view("g", true);
        assertTrue(centreX(gv) > 400 && centreY(gv) < 300);
        assertEquals(View.GONE, view("l", true).getVisibility());
        assertEquals(View.GONE, view("g", false).getVisibility());
        ImageView picture = (ImageView) gv.getChildAt(0);
        for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(16, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        assertTrue(gv.performClick());
        assertTrue(playing("g"));

        fx.frame(180, 0);
        AbsHotspotView lv = view("l", true);
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(View.GONE, d.getVisibility());
        lv.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[g, l]", clicked.toString());
        assertEquals("pano2", fx.entered.get(fx.entered.size() - 1));
        // The old scene's views, music and gaze triggers are gone.
        assertNull(view("d", true));
        assertNull(fx.player.getMusicManager().getMusicPlayerById("g"));
        assertTrue(fx.player.getTriggerDetector().vrEventObjectlist.isEmpty());
    }

    @Test
    public void projectionFollowsCameraAndEye() {
        fx.play(null, fx.scene("pano1", null, hotspot("a", "", 30, 20, null), hotspot("b", "", 75, 0, null)));
        fx.frame(30, 20);
        AbsHotspotView a = view("a", true);
        assertEquals(400, centreX(a), 0.5f);
        assertEquals(300, centreY(a), 0.5f);
        // b is 45 degrees right of the view centre: x = 400 + 400 * tan 45 / (aspect * tan 45).
        fx.frame(30, 0);
        AbsHotspotView b = view("b", true);
        assertEquals(700, centreX(b), 0.5f);
        assertEquals(300, centreY(b), 0.5f);
        assertTrue(centreY(a) < 300);
        // Behind the viewer.
        fx.frame(-110, 0);
        assertEquals(View.GONE, view("a", true).getVisibility());
        assertEquals(View.GONE, view("b", true).getVisibility());

        // VR: one view per eye, each in its half.
        fx.play(null, fx.scene("pano1", "vr", hotspot("c", "", 0, 0, null)));
        fx.frame(0, 0);
        assertEquals(200, centreX(view("c", true)), 0.5f);
        assertEquals(600, centreX(view("c", false)), 0.5f);

        // Fisheye: the camera sits at the sphere's wall, 1 behind its centre, so a point 90
        // degrees to the side is at x = 400 + 400 * (1 / 1) / aspect.
        fx.play(null, fx.scene("pano1", "fisheye", hotspot("e", "", 90, 0, null)));
        fx.frame(0, 0);
        assertEquals(700, centreX(view("e", true)), 0.5f);
        assertEquals(300, centreY(view("e", true)), 0.5f);
    }

    @Test
    public void oneHotspotMusicPlaysAtATime() {
        fx.play(null, fx.scene("pano1", null, hotspot("a", "", 0, 0, music("/m/a.mp3", 1, true)),
                hotspot("b", "", 10, 0, music("/m/b.mp3", 1, false))));
        fx.frame(0, 0);
        AbsHotspotView a = view("a", true);
        AbsHotspotView b = view("b", true);
        // a plays by itself (autoplay), a click on b switches to b.
        assertTrue(playing("a"));
        assertEquals(AbsHotspotView.UIState.Start, a.uiState);
        b.performClick();
        assertTrue(playing("b"));
        assertFalse(playing("a"));
        assertEquals(AbsHotspotView.UIState.Stop, a.uiState);
        assertEquals(AbsHotspotView.UIState.Start, view("b", false).uiState);

        // Play control: pause, resume, long click stops.
        b.playView.performClick();
        assertFalse(playing("b"));
        assertEquals(AbsHotspotView.COLOR_PAUSE, color(b.playView));
        b.playView.performClick();
        assertTrue(playing("b"));
        assertEquals(AbsHotspotView.COLOR_PLAY, color(b.playView));

        // Surface pause and resume: only the playing hotspot resumes.
        fx.psv.onPause();
        assertFalse(playing("b"));
        fx.psv.onResume();
        assertTrue(playing("b"));
        assertFalse(playing("a"));
        assertEquals(AbsHotspotView.COLOR_STOP, color(a.playView));

        b.playView.performLongClick();
        assertFalse(playing("b"));
        assertEquals(AbsHotspotView.UIState.Stop, b.uiState);
    }

    static int color(ImageView v) {
        return ((GradientDrawable) v.getDrawable()).getColor().getDefaultColor();
    }

    @Test
    public void gazeClicksAfterThreeSeconds() throws Exception {
        fx.play(null, fx.scene("pano1", "vr", hotspot("a", "", 0, 0, music("/m/a.mp3", 1, false)),
                hotspot("b", "", 90, 0, null)));
        assertEquals(2, fx.player.getTriggerDetector().vrEventObjectlist.size());
        AbsHotspotView a = view("a", true);
        fx.frame(0, 0);
        Thread.sleep(1500);
        fx.frame(0, 0);
        assertEquals(View.VISIBLE, a.maskView.getVisibility());
        assertTrue(a.maskView.getDrawable().getLevel() >= 5000);
        assertFalse(playing("a"));
        // Looking away resets the progress.
        fx.frame(45, 0);
        assertEquals(View.INVISIBLE, a.maskView.getVisibility());
        fx.frame(0, 0);
        Thread.sleep(1700);
        fx.frame(0, 0);
        assertFalse(playing("a"));
        Thread.sleep(1400);
        fx.frame(0, 0);
        assertTrue(playing("a"));
        assertEquals("[a]", clicked.toString());
    }
}
