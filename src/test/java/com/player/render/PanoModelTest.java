/*
 * Writes six solid gray cube faces to the temp directory and plays them as a cube scene through
 * one URL pattern. Each face's colour is then checked on the PanoModel face it should fill.
 */
package com.player.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.player.panoplayer.PanoPlayerUrl;
import com.player.panoplayer.PlayerHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanoModelTest {

    // Six faces from one pattern, each on its side of the cube, after the preview.
    @Test
    public void cubeFacesFromPattern() throws Exception {
        PlayerHarness h = new PlayerHarness();
        // The letters replace %s in order, giving cube_f.png to cube_d.png.
        String faces = "fblrud";
        for (int i = 0; i < 6; i++) {
            // Face i gets gray(10 + i), so its pixel tells which file it came from.
            PlayerHarness.png("cube_" + faces.charAt(i) + ".png", 8, 8, PlayerHarness.gray(10 + i));
        }
        PanoPlayerUrl url = new PanoPlayerUrl();
        url.SetCubeUrlImage(System.getProperty("java.io.tmpdir") + "/cube_%s.png", "");
        assertEquals("[loading, enter pano1, loaded]", h.play(url, null));
        PanoModel m = (PanoModel) h.player.model;
        // Face constants in the same order as the letters in faces.
        int[] face = {PanoModel.FRONT, PanoModel.BACK, PanoModel.LEFT, PanoModel.RIGHT, PanoModel.UP, PanoModel.DOWN};
        for (int i = 0; i < 6; i++) {
            assertEquals(PlayerHarness.gray(10 + i), m.faceImages[face[i]].getPixel(2, 2));
        }
        // After loading, the cube mesh is expected to be built.
        assertTrue(m.meshReady);
    }
}
