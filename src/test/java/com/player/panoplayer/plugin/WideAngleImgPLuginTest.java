package com.player.panoplayer.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;

import com.player.data.ManagerData;
import com.player.data.Settings;
import com.player.data.panoramas.LenParam;
import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.IPanoPlayerListener;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PanoPlayerUrl;
import com.player.panoplayer.ViewMode;
import com.player.render.SphereRenderer;
import com.player.renderer.PanoPlayerSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WideAngleImgPLuginTest {
    private final List<String> events = new ArrayList<>();

    /** Job 7: SetWImageUrl shows the picture with the wide-angle mesh. */
    @Test
    public void setWImageUrlShowsTheWideAngleImage() throws Exception {
        PanoPlayerUrl url = new PanoPlayerUrl();
        url.SetWImageUrl(png(160, 90));
        PanoPlayer player = play(url, events);
        assertEquals("Loading Enter Loaded", String.join(" ", events));
        SphereRenderer model = (SphereRenderer) player.model;
        assertNotNull(model.texture);
        assertEquals(ViewMode.VIEWMODEL_WIDE_ANGLE, model.viewMode);
    }

    @Test
    public void imageThatFailsReportsLoadError() throws Exception {
        ManagerData data = new ManagerData();
        data.settings = new Settings();
        PanoramaData scene = new PanoramaData();
        scene.image.type = "wangle";
        scene.image.url = "/no/such/picture.png";
        scene.image.lenParam.add(new LenParam());
        data.scenes.panoramalist.add(scene);
        PanoPlayerUrl url = new PanoPlayerUrl();
        url.setManagerData(data);
        play(url, events);
        assertEquals("Loading Enter Error:PANO_IMAGE_LOAD_ERROR", String.join(" ", events));
    }

    /** Path of a new black PNG of the given size. */
    public static String png(int w, int h) throws Exception {
        File png = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png.getPath();
    }

    /** Plays url in a new player, doing the GL thread's part, until it is loaded or fails. */
    public static PanoPlayer play(PanoPlayerUrl url, final List<String> events) throws InterruptedException {
        PanoPlayer.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PanoPlayer player = new PanoPlayerSurfaceView(activity).getRender();
        player.setListener(new IPanoPlayerListener() {
            public void PanoPlayOnLoading() { events.add("Loading"); }
            public void PanoPlayOnLoaded() { events.add("Loaded"); }
            public void PanoPlayOnEnter(PanoramaData data) { events.add("Enter"); }
            public void PanoPlayOnLeave(PanoramaData data) { events.add("Leave"); }
            public void PanoPlayOnError(PanoPlayer.PanoPlayerErrorCode e) { events.add("Error:" + e); }
        });
        player.Play(url);
        player.onSurfaceCreated(null, null);
        player.onSurfaceChanged(null, 800, 600);
        for (int i = 0; i < 500 && !events.toString().matches(".*(Loaded|Error).*"); i++) {
            ShadowLooper.idleMainLooper();
            player.onDrawFrame(null);
            Thread.sleep(10);
        }
        player.onDrawFrame(null);
        return player;
    }
}
