/*
 * Plays small scenes through PlayerHarness, pushes synthetic touches into the GL surface view or
 * straight into the gesture, draws frames, then reads the sphere model's yaw, pitch and fov or the
 * player's flat-picture and camera offsets. Each test builds its own harness, and the 800x600
 * surface that PlayerHarness.use gives sets every pixel figure below. frames(1, 2001) moves the
 * looper clock by 2001 ms before a single frame, so the scene's start-up look-at is done before
 * anything is read.
 */
package com.player.panoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.player.data.panoramas.ImageViewData;
import com.player.engine.PanoEvent;
import com.player.render.SphereModel;
import com.player.util.MathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GLPlayerViewTest {

    /**
     * Gives an ImageViewData with only viewmode set, so each call changes nothing but the mode; a
     * null mode is passed on as it is.
     */
    static ImageViewData view(String mode) {
        ImageViewData d = new ImageViewData();
        d.viewmode = mode;
        return d;
    }

    /**
     * Builds one MotionEvent with a pointer per x,y pair, ids counting from 0; an odd trailing
     * value is dropped by the halving. The action is used unchanged, so a two-pointer move is a
     * plain ACTION_MOVE with no pointer-down before it.
     */
    public static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    // The scene's look-at and fov (kept in its limits), the setters, drag and pinch.
    @Test
    public void viewControl() throws Exception {
        PlayerHarness h = new PlayerHarness();
        // fov 150 is above fovmax 100, so the first fov assert expects the limit and not the asked
        // value.
        String view = "<view hlookat='30' vlookat='10' fov='150' fovmin='40' fovmax='100'/>";
        h.play(PlayerHarness.xml(h.scene("pano1", view)), null);
        h.frames(1, 2001);
        SphereModel m = (SphereModel) h.player.model;
        // Yaw is compared through MathUtil.convertYaw while pitch is plain radians, so the two
        // angles are held in different units on the model.
        assertEquals(MathUtil.convertYaw(30), m.yaw, 1e-4);
        assertEquals(Math.toRadians(10), m.pitch, 1e-4);
        assertEquals(100f, m.fov, 1e-4);

        h.player.setHLookAt(-60);
        h.player.setVLookAt(-20);
        h.player.setFov(70);
        h.frames(1, 10);
        assertEquals(MathUtil.convertYaw(-60), m.yaw, 1e-4);
        assertEquals(Math.toRadians(-20), m.pitch, 1e-4);
        assertEquals(70f, m.fov, 1e-4);

        android.view.View gl = h.player.panoView.getGLSurfaceView();
        // Actions 0, 2 and 1 are ACTION_DOWN, ACTION_MOVE and ACTION_UP; between the two moves the
        // finger goes 100 px right and 50 px down.
        for (float[] t : new float[][] {{0, 100, 100}, {2, 100, 100}, {2, 200, 150}, {1, 200, 150}}) {
            gl.dispatchTouchEvent(touch((int) t[0], t[1], t[2]));   // down, move, move, up
        }
        h.frames(1, 10);
        // The expected turn is 0.3 on yaw for 100 px across and 0.1 rad of pitch for 50 px down.
        assertEquals(MathUtil.convertYaw(-60) + 0.3f, m.yaw, 1e-4);
        assertEquals(Math.toRadians(-20) + 0.1, m.pitch, 1e-4);

        // Fingers closing widen the fov, up to fovmax.
        gl.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 300, 0));
        // The spread falls from 300 px to 250 px and fov goes from 70 to 80; the asserted values
        // fit 0.2 degree of fov per pixel of spread lost.
        gl.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 250, 0));
        h.frames(1, 10);
        assertEquals(80f, m.fov, 1e-4);
        // From 250 px to 50 px would add 40 degrees, to 120, past fovmax, so 100 is expected.
        gl.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 50, 0));
        h.frames(1, 10);
        assertEquals(100f, m.fov, 1e-4);
    }

    // A drag pans a zoomed-in flat picture (2:1, 800x600 view, fov 45), within the picture;
    // a pinch out keeps it there, and the next scene (a sphere) starts unpanned.
    @Test
    public void flatDragPans() throws Exception {
        PlayerHarness h = new PlayerHarness();
        h.play(PlayerHarness.xml(h.scene("pano1", "<view viewmode='flat' fov='45'/>") + h.scene("pano2", "")), null);
        h.frames(1, 2001);
        android.view.View gl = h.player.panoView.getGLSurfaceView();
        // Each drag runs down, move, move, up from its first point to its second: 150 px right and
        // 100 px down, then 1200 px right and 600 px down.
        float[][] drags = {{100, 100, 250, 200}, {0, 0, 1200, 600}};
        // At fov 45 the view reaches 2/3 to each side and 1/2 up and down, so one pixel is 1/600
        // of a picture unit both ways: the first drag gives 150/600 = 0.25 and -100/600 = -1/6.
        // The second would reach 2.25 and -7/6, past the picture's edges, so the limits 2 - 2/3 =
        // 4/3 and -(1 - 1/2) = -0.5 are expected.
        float[][] offsets = {{0.25f, -1f / 6}, {4f / 3, -0.5f}};
        for (int i = 0; i < 2; i++) {
            float[] d = drags[i];
            for (float[] t : new float[][] {{0, d[0], d[1]}, {2, d[0], d[1]}, {2, d[2], d[3]}, {1, d[2], d[3]}}) {
                gl.dispatchTouchEvent(touch((int) t[0], t[1], t[2]));
            }
            h.frames(1, 10);
            assertEquals(offsets[i][0], h.player.xoffset, 1e-4);
            assertEquals(offsets[i][1], h.player.yoffset, 1e-4);
        }
        // Fov 95: the view is 2.81 wide and 2.11 high, so the picture's left edge stays at the view's.
        gl.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 300, 0));
        // Closing the spread by 250 px widens fov by 50, from 45 to 95, at the same 0.2 degree per
        // pixel.
        gl.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 50, 0));
        h.frames(1, 10);
        assertEquals(95f, h.player.model.fov, 1e-4);
        // At fov 95 the half width is 95/90 * 4/3, about 1.41, so the largest x offset shrinks to
        // 2 - 1.41; the half height, about 1.06, is above the picture's 1, so y is expected at 0.
        assertEquals(2f - 95f / 90 * 4 / 3, h.player.xoffset, 1e-4);
        assertEquals(0f, h.player.yoffset, 1e-4);
        h.events.clear();
        h.player.loadPano("pano2", null);
        // Draws frames until the new scene reports loaded, then expects both offsets back at zero.
        h.frames(() -> h.events.contains("loaded"));
        assertEquals(0f, h.player.xoffset, 1e-4);
        assertEquals(0f, h.player.yoffset, 1e-4);
    }

    // Frame loop: queued events first, then one draw that reports each rendered eye.
    @Test
    public void frameLoopOrder() {
        final List<String> log = new ArrayList<String>();
        PlayerHarness h = new PlayerHarness();
        // The subclass logs each draw and each eye asked for; draw logs before calling super.draw,
        // so any eyes rendered inside it follow it in the log, and renderModeType only records the
        // tail of the enum name.
        PanoPlayer p = new PanoPlayer(h.player.panoView, h.activity) {
            @Override
            protected void draw() {
                log.add("draw");
                super.draw();
            }

            @Override
            public void renderModeType(ViewModeType modeType) {
                log.add(modeType.name().substring(24));
            }
        };
        // This player skips PlayerHarness.use, so it has no listener and no surface size; only the
        // model is set before the frames.
        p.setMode(new SphereModel());
        p.events.add(new PanoEvent() {
            @Override
            public void run() {
                log.add("event");
            }
        });
        // One frame runs the queued event first and then draws once; the default mode asks for a
        // single eye, and the queue is empty afterwards.
        p.onDrawFrame(null);
        assertEquals("[event, draw, DEFAULTEYE]", log.toString());
        assertTrue(p.events.isEmpty());
        log.clear();
        // In vr mode the same single draw asks for a left and then a right eye.
        p.setImageViewData(view("vr"));
        p.onDrawFrame(null);
        assertEquals("[draw, LEFTEYE, RIGHTEYE]", log.toString());
    }

    // Every view mode the code names has a string; anything else is the default sphere.
    @Test
    public void viewModeStrings() {
        PanoPlayer p = new PlayerHarness().player;
        String[] names = {"flat", "lineflat", "wideangle", "fisheye", "vr", "vr_vertical", "default", null};
        for (int i = 0; i < names.length; i++) {
            p.setImageViewData(view(names[i]));
            // The expected index is i+1 for the six named modes, so flat is values()[1]; for
            // default (i=6) 7 % 7 gives 0, and for null (i=7) min caps 8 at 7, which also gives 0,
            // so index 0 is the default sphere.
            assertEquals(names[i], ViewMode.values()[Math.min(i + 1, 7) % 7], p.getViewMode());
        }
    }

    // Set360ImageUrl shows its picture in fisheye; a pinch moves the camera between the sphere's
    // centre and wall.
    @Test
    public void fisheyePinch() throws Exception {
        PlayerHarness h = new PlayerHarness();
        PanoPlayerUrl url = new PanoPlayerUrl();
        url.Set360ImageUrl(h.picture);
        // Set360ImageUrl plays with no scene XML, yet the expected events still name a scene
        // pano1.
        assertEquals("[loading, enter pano1, loaded]", h.play(url, null));
        h.frames(1, 2001);
        SphereModel model = (SphereModel) h.player.model;
        // Before any pinch the camera's z offset is 1, the wall end.
        assertEquals(1f, h.player.zoffset, 1e-4);
        GLGesture g = h.player.getGesture();
        // Called on the gesture directly with a null view; the spread grows from 100 px to 200 px,
        // and the camera is expected at the centre with fov 65.
        g.onTouch(null, touch(MotionEvent.ACTION_MOVE, 0, 0, 100, 0));
        g.onTouch(null, touch(MotionEvent.ACTION_MOVE, 0, 0, 200, 0));
        h.frames(1, 2001);
        assertEquals(0f, h.player.zoffset, 1e-4);
        assertEquals(65f, model.fov, 1e-4);
        // The spread falls back to 150 px, putting the camera at the wall again with fov 95.
        g.onTouch(null, touch(MotionEvent.ACTION_MOVE, 0, 0, 150, 0));
        h.frames(1, 2001);
        assertEquals(1f, h.player.zoffset, 1e-4);
        assertEquals(95f, model.fov, 1e-4);
    }
}
