package com.player.panoplayer;

import android.app.Activity;
import android.graphics.Bitmap;

import com.player.data.ManagerData;
import com.player.data.Settings;
import com.player.data.panoramas.BackMusic;
import com.player.data.panoramas.Hotspot;
import com.player.data.panoramas.ImageViewData;
import com.player.data.panoramas.PanoramaData;
import com.player.renderer.PanoPlayerSurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A player in an activity, scenes built by hand (ManagerData) and played through PanoPlayer.Play;
 * the test does the GL thread's part.
 */
public class MusicHotspotFixture implements IPanoPlayerListener {
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final PanoPlayerSurfaceView psv;
    public final PanoPlayer player;
    public final List<String> entered = new ArrayList<>();
    public final String picture;

    public MusicHotspotFixture() throws Exception {
        PanoPlayer.init(activity.getApplication());
        psv = new PanoPlayerSurfaceView(activity);
        player = psv.getRender();
        player.setListener(this);
        File f = File.createTempFile("pic", ".png");
        Bitmap bmp = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFFFF0000);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
        picture = f.getPath();
    }

    public static BackMusic music(String url, float volume, boolean autoplay) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        BackMusic m = new BackMusic();
        m.url = url;
        m.volume = volume;
        m.isautoplay = autoplay;
        return m;
    }

    public static Hotspot hotspot(String name, String style, float ath, float atv, BackMusic music) {
        Hotspot h = new Hotspot();
        h.name = name;
        h.style = style;
        h.ath = ath;
        h.atv = atv;
        h.music = music;
        return h;
    }

    public PanoramaData scene(String name, String viewmode, Hotspot... hotspots) {
        PanoramaData d = new PanoramaData();
        d.name = name;
        d.image.type = "sphere";
        d.image.url = picture + ".scene";
        d.imageViewData = new ImageViewData();
        d.imageViewData.viewmode = viewmode;
        for (Hotspot h : hotspots) {
            d.hotspotList.add(h);
        }
        return d;
    }

    public void play(BackMusic global, PanoramaData... scenes) {
        ManagerData data = new ManagerData();
        data.settings = new Settings();
        data.settings.panoinit = scenes[0].name;
        data.backmp3 = global;
        for (PanoramaData s : scenes) {
            data.scenes.panoramalist.add(s);
        }
        PanoPlayerUrl url = new PanoPlayerUrl();
        url.setManagerData(data);
        player.Play(url);
        ShadowLooper.idleMainLooper();
        player.onSurfaceCreated(null, null);
        player.onSurfaceChanged(null, 800, 600);
        // The scene's look-at animation runs past its end, so the look-at set by frame() holds.
        player.onDrawFrame(null);
        ShadowLooper.idleMainLooper((long) GradAnimation.DEF_DURATION + 1, TimeUnit.MILLISECONDS);
        player.onDrawFrame(null);
        ShadowLooper.idleMainLooper();
    }

    public void frame(float ath, float atv) {
        player.setHLookAt(ath);
        player.setVLookAt(atv);
        player.onDrawFrame(null);
        ShadowLooper.idleMainLooper();
    }

    public void PanoPlayOnLoading() { }
    public void PanoPlayOnLoaded() { }
    public void PanoPlayOnEnter(PanoramaData data) { entered.add(data.name); }
    public void PanoPlayOnLeave(PanoramaData data) { }
    public void PanoPlayOnError(PanoPlayer.PanoPlayerErrorCode errorCode) { }
}
