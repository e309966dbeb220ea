package com.player.panoplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.player.data.ManagerData;
import com.player.data.Settings;
import com.player.data.panoramas.ImageViewData;
import com.player.data.panoramas.PanoramaData;
import com.player.renderer.PanoPlayerSurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared set-up for the player tests: a player, pictures, scenes, frames and a listener. */
public class PlayerHarness implements IPanoPlayerListener {
    public final List<String> events = new ArrayList<String>();
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public PanoPlayer player;

    public PlayerHarness() {
        PanoPlayer.init(activity.getApplication());
        use(new PanoPlayerSurfaceView(activity).getRender());
    }

    /** Listens to the player and gives it a surface. */
    public void use(PanoPlayer p) {
        player = p;
        player.setListener(this);
        player.onSurfaceCreated(null, null);
        player.onSurfaceChanged(null, 800, 400);
    }

    public static File png(String name, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(System.getProperty("java.io.tmpdir"), name);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    public static int gray(int v) { return Color.rgb(v, v, v); }

    /** One scene of the given image type and url, with optional view data. */
    public void play(String type, String url, ImageViewData view) {
        ManagerData data = new ManagerData();
        data.settings = new Settings();
        PanoramaData scene = new PanoramaData();
        scene.image.type = type;
        scene.image.url = url;
        scene.imageViewData = view;
        data.scenes.panoramalist.add(scene);
        PanoPlayerUrl source = new PanoPlayerUrl();
        source.setManagerData(data);
        player.Play(source);
    }

    /** Runs frames (idling the main looper between) until the condition holds or 10 s pass. */
    public boolean frames(Callable<Boolean> until) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            player.onDrawFrame(null);
            if (until.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public void frames(int n, long msEach) {
        for (int i = 0; i < n; i++) {
            ShadowLooper.idleMainLooper(msEach, java.util.concurrent.TimeUnit.MILLISECONDS);
            player.onDrawFrame(null);
        }
    }

    public void PanoPlayOnLoading() { events.add("loading"); }
    public void PanoPlayOnLoaded() { events.add("loaded"); }
    public void PanoPlayOnEnter(PanoramaData data) { events.add("enter"); }
    public void PanoPlayOnLeave(PanoramaData data) { events.add("leave"); }
    public void PanoPlayOnError(PanoPlayer.PanoPlayerErrorCode e) { events.add("error " + e); }
}
