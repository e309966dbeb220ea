package com.dorrobex.detu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.player.panoplayer.PlayerHarness;
import com.player.render.BaseRenderer;
import com.player.render.PanoModel;
import com.player.render.SphereModel;
import com.player.renderer.PanoPlayerSurfaceView;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.v1927663756.hee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DetuPanoramaTest {

    // Open places the view at x, y, w, h and plays the picture; hide, show and close act on it.
    @Test
    public void openShowHideClose() throws Exception {
        PlayerHarness h = new PlayerHarness();
        UZWebView window = new UZWebView(h.activity);
        h.activity.setContentView(window);
        DetuPanorama module = new DetuPanorama(window);
        File fs = new File(h.activity.getFilesDir(), "fs/pano");
        fs.mkdirs();
        Files.copy(new File(h.picture).toPath(), new File(fs, "s.png").toPath());
        String cube = System.getProperty("java.io.tmpdir") + "/m_%s.png";
        for (String f : new String[] {"f", "b", "l", "r", "u", "d"}) {
            PlayerHarness.png("m_" + f + ".png", 4, 4, 0);
        }
        String[][] opens = {{"sphere", "fs://pano/s.png"}, {"cube", cube}, {"", h.picture},
                {"sphere", "widget://res/pano.png"}};
        for (String[] open : opens) {
            module.jsmethod_open(new UZModuleContext("{x:10,y:20,w:'300px',h:200,type:'" + open[0]
                    + "',imgPath:'" + open[1] + "',useGyro:false}", h.activity));
            View view = window.getChildAt(0);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            assertEquals("10 20 300 200", lp.leftMargin + " " + lp.topMargin + " " + lp.width + " " + lp.height);
            h.events.clear();
            h.use(((PanoPlayerSurfaceView) window.findViewById(R.id.glview)).getRender());
            assertTrue(open[1], h.frames(() -> h.events.contains("loaded")));
            BaseRenderer m = h.player.model;
            assertTrue(open[0].equals("cube") ? m instanceof PanoModel : m instanceof SphereModel);
            module.jsmethod_hide(null);
            int hidden = view.getVisibility();
            module.jsmethod_show(null);
            module.jsmethod_close(null);
            assertEquals(View.GONE + " " + View.VISIBLE + " 0", hidden + " " + view.getVisibility() + " "
                    + window.getChildCount());
        }
    }
}
