package com.player.panoplayer.plugin;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import com.player.data.ManagerData;
import com.player.data.Settings;
import com.player.data.panoramas.LenParam;
import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.IPanoPlayerListener;
import com.player.panoplayer.IPanoPlayerVideoPluginListener;
import com.player.panoplayer.OptionValue;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PanoPlayerUrl;
import com.player.renderer.PanoPlayerSurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** A player on a test activity that records its listener events and the media players made. */
class VideoScenes implements IPanoPlayerListener, IPanoPlayerVideoPluginListener {
    final List<String> events = new ArrayList<>();
    final List<Integer> positions = new ArrayList<>();
    final List<MediaPlayer> players = new ArrayList<>();
    final PanoPlayer player;

    VideoScenes() {
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
        player = new PanoPlayerSurfaceView(Robolectric.buildActivity(Activity.class).setup().get()).getRender();
        player.setListener(this);
        player.setVideoPluginListener(this);
        player.onSurfaceCreated(null, null);
        player.onSurfaceChanged(null, 200, 100);
    }

    static ShadowMediaPlayer.MediaInfo media(String url, int duration) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        return info;
    }

    // Built by hand while XmlDataParser is a placeholder; after merge use the PanoPlayerUrl setters.
    static PanoPlayerUrl scene(String type, String url, int device) {
        ManagerData data = new ManagerData();
        data.settings = new Settings();
        data.settings.panoinit = "pano1";
        PanoramaData pano = new PanoramaData();
        pano.name = "pano1";
        pano.image.type = type;
        pano.image.url = url;
        pano.image.device = device;
        if (device != 0 || type.equals("wvideo")) {
            LenParam lens = new LenParam();
            lens.a = 0.025f;
            lens.c = -0.195f;
            pano.image.lenParam.add(lens);
        }
        data.scenes.panoramalist.add(pano);
        PanoPlayerUrl playerUrl = new PanoPlayerUrl();
        playerUrl.setManagerData(data);
        return playerUrl;
    }

    void play(PanoPlayerUrl url, List<OptionValue> options) {
        player.play(url, options);
        frames(3);
    }

    /** The GL thread's part: n frames, with the main looper idled between. */
    void frames(int n) {
        for (int i = 0; i < n; i++) {
            ShadowLooper.idleMainLooper();
            player.onDrawFrame(null);
        }
        ShadowLooper.idleMainLooper();
    }

    void advance(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void add(String event) {
        events.add(Looper.myLooper() == Looper.getMainLooper() ? event : event + " off main");
    }

    @Override public void PanoPlayOnLoading() { }
    @Override public void PanoPlayOnEnter(PanoramaData data) { }
    @Override public void PanoPlayOnLeave(PanoramaData data) { }
    @Override public void PanoPlayOnLoaded() { add("loaded"); }
    @Override public void PanoPlayOnError(PanoPlayer.PanoPlayerErrorCode code) { add(code.name()); }
    @Override public void PluginVideoOnInit() { add("init"); }
    @Override public void PluginVideoOnStatusChanged(PanoPlayer.PanoVideoPluginStatus s) { add(s.name().substring(13)); }
    @Override public void PluginVideoOnSeekFinished() { add("seek"); }

    @Override
    public void PluginVideoOnProgressChanged(int curTime, int bufTime, int maxTime) {
        positions.add(curTime);
    }

    @Override
    public void PluginVideOnPlayerError(PanoPlayer.PanoPlayerErrorStatus status, String errorMessage) {
        add("error " + status.name().substring(12));
    }
}
