/*
 * Installs a GLES20 shadow that records float uniforms by name, plays a sphere through a
 * PanoFilterRenderer set on a surface view, changes the filter model and reads back what the
 * program was given.
 */
package com.player.panoplayer.fliter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLES20;

import com.player.panoplayer.PlayerHarness;
import com.player.renderer.PanoPlayerSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PanoFilterRendererTest.Uniforms.class)
public class PanoFilterRendererTest {

    /** GLES20 as Robolectric has it, with the float uniforms that the program is given kept by name. */
    @Implements(GLES20.class)
    public static class Uniforms extends ShadowGLES20 {
        /**
         * Maps location to uniform name; each lookup, even for a name already seen, adds a new
         * location counting from 1.
         */
        static final Map<Integer, String> names = new HashMap<>();
        /**
         * Holds the last value set for each name; it is static and never cleared in this file, so
         * values from every program asking for these names end up here.
         */
        static final Map<String, Float> values = new HashMap<>();

        @Implementation
        protected static int glGetUniformLocation(int program, String name) {
            // size()+1 is put first, so the size returned equals the new key, and location 0 is
            // never handed out.
            names.put(names.size() + 1, name);
            return names.size();
        }

        @Implementation
        protected static void glUniform1f(int location, float x) {
            // A location not got from glGetUniformLocation stores its value under a null name.
            values.put(names.get(location), x);
        }
    }

    // Set on a view, the filter renderer draws it; a sphere played through it gets the
    // filter's values in its program.
    @Test
    public void filterRendererSetOnAViewFiltersTheSphere() throws Exception {
        final PlayerHarness h = new PlayerHarness();
        PanoPlayerSurfaceView view = new PanoPlayerSurfaceView(h.activity);
        final PanoFilterRenderer r = new PanoFilterRenderer(view, h.activity);
        view.setRender(r);
        assertSame(r, view.getRender());
        // setRender also makes the renderer's gesture the GL view's touch listener, and the view
        // ends up with one child.
        assertSame(r.getGesture(), shadowOf(view.getGLSurfaceView()).getOnTouchListener());
        assertEquals(1, view.getChildCount());
        h.use(r);
        h.play(PlayerHarness.xml(h.scene("pano1", "")), null);
        // Frames until the scene is loaded and the filter model reports initialised, so the
        // setters below act on a ready model.
        assertTrue(h.frames(() -> h.events.contains("loaded") && r.getGLFilterModel().isInitialized()));
        r.getGLFilterModel().setBrightness(75);
        r.getGLFilterModel().setExposure(0.5f);
        r.getGLFilterModel().setGamma(1.2f);
        h.frames(2, 10);
        // Brightness 75 is expected to reach the program as 0.5; the TreeMap sorts the names so
        // the string compare does not hang on hash order.
        assertEquals("{brightness=0.5, contrast=1.0, exposure=0.5, gamma=1.2, saturation=1.0, uScale=1.0, useFliter=1.0}",
                new java.util.TreeMap<>(Uniforms.values).toString());
    }
}
