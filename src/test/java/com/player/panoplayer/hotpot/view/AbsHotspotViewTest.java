/*
 * Places hotspot views over an 800x600 surface and checks their screen positions, their visibility
 * by look-at and view mode, clicks that play music or change scene, one-at-a-time music control
 * and the vr gaze click. Tests play scenes through the harness, move the look-at with frame(),
 * which draws one frame without moving the looper clock, and find each hotspot view among h.view's
 * children by name and side. Pixel checks use the centre of a view's content box, not its top-left
 * corner.
 */
package com.player.panoplayer.hotpot.view;

import static com.player.panoplayer.PlayerHarness.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.player.panoplayer.PlayerHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AbsHotspotViewTest {
    /**
     * Its view is the surface whose children are the hotspot views.
     */
    final PlayerHarness h = new PlayerHarness();

    /** Plays the scenes and lets the scene's look-at animation end. */
    void play(String scenes) throws Exception {
        h.play(xml(scenes), null);
        h.frames(1, 2001);
    }

    /**
     * Sets both look-at angles and draws one frame with no clock movement, so the views are read
     * after a frame at exactly that look-at.
     */
    void frame(float ath, float atv) {
        h.player.setHLookAt(ath);
        h.player.setVLookAt(atv);
        h.frames(1, 0);
    }

    /** The left view (the one that reports play events) or the right one. */
    AbsHotspotView view(String name, boolean left) {
        // Returns null if no child matches, which the scene-change test relies on once the old
        // scene's views are gone.
        for (int i = 0; i < h.view.getChildCount(); i++) {
            View v = h.view.getChildAt(i);
            if (v instanceof AbsHotspotView && ((AbsHotspotView) v).hotspot.name.equals(name)
                    && (((AbsHotspotView) v).playListener != null) == left) {
                return (AbsHotspotView) v;
            }
        }
        return null;
    }

    boolean playing(String name) {
        // Hotspot music in these scenes lives at /m/<name>.mp3, and the harness checks the last
        // media player made for that path.
        return h.playing("/m/" + name + ".mp3");
    }

    static float centreX(AbsHotspotView v) { return v.getX() + v.contentWidth / 2f; }

    static float centreY(AbsHotspotView v) { return v.getY() + v.contentHeight / 2f; }

    @Test
    public void stylesPlacedMusicPlaysLinkPointOpensScene() throws Exception {
        // d has no angles, so it sits at look-at 0,0; g is 20 right and 10 up with a picture and
        // music; l is a link point straight behind that opens pano2.
        play(h.scene("pano1", "<hotspot name='d'/><hotspot name='g' style='graphic' ath='20' atv='10' url='"
                + h.picture + "'><backmusic url='/m/g.mp3'/></hotspot>"
                + "<hotspot name='l' style='linkpoint' ath='180' linkedscene='pano2'/>") + h.scene("pano2", ""));
        frame(0, 0);

        AbsHotspotView d = view("d", true);
        assertEquals(View.VISIBLE, d.getVisibility());
        // With no angles and a look-at of 0,0, d is at the surface centre, 400 by 300.
        assertEquals(400, centreX(d), 0.5f);
        assertEquals(300, centreY(d), 0.5f);
        AbsHotspotView gv = view("g", true);
        // Positive ath puts g right of centre and positive atv above it, as screen y grows
        // downward.
        assertTrue(centreX(gv) > 400 && centreY(gv) < 300);
        assertEquals(View.GONE, view("l", true).getVisibility());
        // Outside vr only the left view shows; g's right view stays GONE.
        assertEquals(View.GONE, view("g", false).getVisibility());
        ImageView picture = (ImageView) gv.getChildAt(0);
        // The picture arrives asynchronously, so this polls up to 100 times at 20 ms, idling the
        // looper each time, until a drawable is set; its width 16 is the harness picture's.
        for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(16, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        h.events.clear();
        // The click reaches the listener and starts g's music.
        assertTrue(gv.performClick());
        assertTrue(playing("g"));

        // Turning to 180 shows the link point and hides d, which is now behind.
        frame(180, 0);
        AbsHotspotView lv = view("l", true);
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(View.GONE, d.getVisibility());
        lv.performClick();
        ShadowLooper.idleMainLooper();
        // Events run click g, click l, then the scene change: pano1 left before pano2 loads and is
        // entered.
        assertEquals("[click g, click l, leave pano1, loading, enter pano2]", h.events.toString());
        // The old scene's views, music and gaze triggers are gone.
        assertNull(view("d", true));
        // Music players are looked up by the hotspot's name.
        assertNull(h.player.getMusicManager().getMusicPlayerById("g"));
        assertTrue(h.player.getTriggerDetector().vrEventObjectlist.isEmpty());
    }

    @Test
    public void projectionFollowsCameraAndEye() throws Exception {
        play(h.scene("pano1", "<hotspot name='a' ath='30' atv='20'/><hotspot name='b' ath='75'/>"));
        frame(30, 20);
        AbsHotspotView a = view("a", true);
        assertEquals(400, centreX(a), 0.5f);
        assertEquals(300, centreY(a), 0.5f);
        // b is 45 degrees right of the view centre: x = 400 + 400 * tan 45 / (aspect * tan 45).
        frame(30, 0);
        AbsHotspotView b = view("b", true);
        assertEquals(700, centreX(b), 0.5f);
        assertEquals(300, centreY(b), 0.5f);
        // At vlookat 0, a at atv 20 sits above centre.
        assertTrue(centreY(a) < 300);
        // Behind the viewer.
        frame(-110, 0);
        // At -110, a is 140 degrees and b 185 degrees away, both behind, so both are hidden.
        assertEquals(View.GONE, view("a", true).getVisibility());
        assertEquals(View.GONE, view("b", true).getVisibility());

        // VR: one view per eye, each in its half.
        play(h.scene("pano1", "<view viewmode='vr'/><hotspot name='c'/><hotspot name='d' ath='60'/>"));
        frame(0, 0);
        // Each eye gets a 400 px half, so centre x is 200 for the left view and 600 for the right.
        assertEquals(200, centreX(view("c", true)), 0.5f);
        assertEquals(600, centreX(view("c", false)), 0.5f);
        // Beside an eye's half: hidden, not shown in the other eye's half.
        assertEquals(View.GONE, view("d", true).getVisibility());
        assertEquals(View.GONE, view("d", false).getVisibility());

        // Fisheye: the camera sits at the sphere's wall, 1 behind its centre, so a point 90
        // degrees to the side is at x = 400 + 400 * (1 / 1) / aspect.
        play(h.scene("pano1", "<view viewmode='fisheye'/><hotspot name='e' ath='90'/>"));
        frame(0, 0);
        assertEquals(700, centreX(view("e", true)), 0.5f);
        assertEquals(300, centreY(view("e", true)), 0.5f);
    }

    @Test
    public void oneHotspotMusicPlaysAtATime() throws Exception {
        // a has autoplay; b plays only when clicked.
        play(h.scene("pano1", "<hotspot name='a'><backmusic url='/m/a.mp3' autoplay='true'/></hotspot>"
                + "<hotspot name='b' ath='10'><backmusic url='/m/b.mp3'/></hotspot>"));
        frame(0, 0);
        AbsHotspotView a = view("a", true);
        AbsHotspotView b = view("b", true);
        // a plays by itself (autoplay), a click on b switches to b.
        assertTrue(playing("a"));
        assertEquals(AbsHotspotView.UIState.Start, a.uiState);
        // Clicking b starts b and stops a, and b's right view shows the same Start state.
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
        h.view.onPause();
        assertFalse(playing("b"));
        h.view.onResume();
        assertTrue(playing("b"));
        assertFalse(playing("a"));
        assertEquals(AbsHotspotView.COLOR_STOP, color(a.playView));

        // A long click stops rather than pauses, so uiState goes to Stop.
        b.playView.performLongClick();
        assertFalse(playing("b"));
        assertEquals(AbsHotspotView.UIState.Stop, b.uiState);
    }

    /**
     * A play control's colour is read as its GradientDrawable's default colour.
     */
    static int color(ImageView v) {
        return ((GradientDrawable) v.getDrawable()).getColor().getDefaultColor();
    }

    @Test
    public void gazeClicksAfterThreeSeconds() throws Exception {
        play(h.scene("pano1", "<view viewmode='vr'/><hotspot name='a'><backmusic url='/m/a.mp3'/></hotspot>"
                + "<hotspot name='b' ath='90'/>"));
        // Both hotspots in the vr scene are registered as gaze targets.
        assertEquals(2, h.player.getTriggerDetector().vrEventObjectlist.size());
        AbsHotspotView a = view("a", true);
        h.events.clear();
        frame(0, 0);
        // Real time is slept, not the looper clock, and each frame(0, 0) checks the gaze again.
        Thread.sleep(1500);
        frame(0, 0);
        assertEquals(View.VISIBLE, a.maskView.getVisibility());
        // Half of the 3 s has passed, so the mask level is at least half of the drawable's 0 to
        // 10000 level range.
        assertTrue(a.maskView.getDrawable().getLevel() >= 5000);
        assertFalse(playing("a"));
        // Looking away resets the progress.
        frame(45, 0);
        assertEquals(View.INVISIBLE, a.maskView.getVisibility());
        frame(0, 0);
        // 1.7 s after the reset is short of 3 s, though 3.2 s have passed since the first look, so
        // no play shows the reset held; another 1.4 s, 3.1 in all, fires one click.
        Thread.sleep(1700);
        frame(0, 0);
        assertFalse(playing("a"));
        Thread.sleep(1400);
        frame(0, 0);
        assertTrue(playing("a"));
        assertEquals("[click a]", h.events.toString());
    }
}
