package com.player.panoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;

import com.player.data.panoramas.Hotspot;
import com.player.data.panoramas.PanoramaData;
import com.player.renderer.PanoPlayerSurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * A player in a Robolectric activity that records its listeners' events; the test does the GL
 * thread's part (surface, frames) and the device's part (pictures, media).
 */
public class PlayerHarness implements IPanoPlayerListener, IPanoPlayerVideoPluginListener, IPanoPlayerHotpotListener {
    /**
     * Listener calls in order, each tagged when made off the main thread.
     */
    public final List<String> events = new ArrayList<>();
    /**
     * The current position from every video progress call.
     */
    public final List<Integer> positions = new ArrayList<>();
    /**
     * Every MediaPlayer made since this harness was built, filled by the create listener.
     */
    public final List<MediaPlayer> players = new ArrayList<>();
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A 16x8 picture, so 2:1, all one colour.
     */
    public final String picture = png("picture.png", 16, 8, Color.RED);
    public final PanoPlayerSurfaceView view;
    public PanoPlayer player;

    public PlayerHarness() {
        // Must come before any player or view is made.
        PanoPlayer.init(activity.getApplication());
        // Media not registered otherwise plays for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A test that replaces this listener must still add to players, or playing() finds none.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
        view = new PanoPlayerSurfaceView(activity);
        // The harness listens to the view's own renderer.
        use(view.getRender());
    }

    /** Listens to p and gives it an 800x600 surface. */
    public void use(PanoPlayer p) {
        player = p;
        p.setListener(this);
        p.setVideoPluginListener(this);
        p.setHotpotListener(this);
        // The test stands in for the GL thread, so the GL arguments are null.
        p.onSurfaceCreated(null, null);
        p.onSurfaceChanged(null, 800, 600);
    }

    /**
     * Writes to the temp directory under name, overwriting a file of that name, and returns its
     * path. PNG ignores the quality 100.
     */
    public static String png(String name, int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(System.getProperty("java.io.tmpdir"), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return f.getPath();
    }

    /**
     * An opaque gray with all three channels at v.
     */
    public static int gray(int v) { return Color.rgb(v, v, v); }

    /**
     * Registers a duration of ms for url; the info is returned for further setup.
     */
    public static ShadowMediaPlayer.MediaInfo media(String url, int ms) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(ms, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        return info;
    }

    /** Whether the last media player made for url plays. */
    public boolean playing(String url) {
        // The last match wins, since a url can get a new player each time a scene loads.
        ShadowMediaPlayer last = null;
        for (MediaPlayer mp : players) {
            if (DataSource.toDataSource(url).equals(shadowOf(mp).getDataSource())) {
                last = shadowOf(mp);
            }
        }
        // Only STARTED counts; paused or prepared is not playing.
        return last != null && last.getState() == ShadowMediaPlayer.State.STARTED;
    }

    /** Inline XML of the given scenes, starting with pano1. */
    public static PanoPlayerUrl xml(String scenes) {
        PanoPlayerUrl url = new PanoPlayerUrl();
        url.setXmlContent("<DetuVr><settings init='pano1'/><scenes>" + scenes + "</scenes></DetuVr>");
        return url;
    }

    /** Inline XML of the one scene pano1 with an image of these attributes. */
    public static PanoPlayerUrl image(String attributes) {
        return xml("<scene name='pano1'><image " + attributes + "/></scene>");
    }

    /** A sphere scene of the harness picture with more elements. */
    public String scene(String name, String more) {
        return "<scene name='" + name + "'><image type='sphere' url='" + picture + "'/>" + more + "</scene>";
    }

    /** Plays url with frames until it is loaded or fails; the events since. */
    public String play(PanoPlayerUrl url, List<OptionValue> options) throws Exception {
        events.clear();
        player.play(url, options);
        // Stops on loaded, on any error code (they start with PANO_) or on a video error.
        frames(() -> events.toString().matches(".*(loaded|PANO_|error).*"));
        return events.toString();
    }

    /** Frames with the main looper idled between, until the condition holds or 10 s pass. */
    public boolean frames(Callable<Boolean> until) throws Exception {
        // 500 rounds of 20 ms real sleep make the 10 s; the shadow clock does not move.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            player.onDrawFrame(null);
            // Checked after each frame, so a true result has at least one frame behind it.
            if (until.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** n frames, each after the clock has moved on by ms. */
    public void frames(int n, long ms) {
        for (int i = 0; i < n; i++) {
            // Moves the clock first, so animations see ms pass before each frame.
            ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
            player.onDrawFrame(null);
        }
        // Runs what the last frame posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    private void add(String event) {
        // An event from another thread carries " off main", so assertions on plain names also
        // check the thread.
        events.add(Looper.myLooper() == Looper.getMainLooper() ? event : event + " off main");
    }

    public void PanoPlayOnLoading() { add("loading"); }
    public void PanoPlayOnLoaded() { add("loaded"); }
    public void PanoPlayOnEnter(PanoramaData data) { add("enter " + data.name); }
    public void PanoPlayOnLeave(PanoramaData data) { add("leave " + data.name); }
    public void PanoPlayOnError(PanoPlayer.PanoPlayerErrorCode e) { add(e.name()); }
    public void PanoPlayOnHotspotClick(Hotspot hotspot) { add("click " + hotspot.name); }
    public void PluginVideoOnInit() { add("init"); }
    /**
     * Drops the first 13 characters of the status name.
     */
    public void PluginVideoOnStatusChanged(PanoPlayer.PanoVideoPluginStatus s) { add(s.name().substring(13)); }
    public void PluginVideoOnProgressChanged(int cur, int buf, int max) { positions.add(cur); }
    public void PluginVideoOnSeekFinished() { add("seek"); }
    public void PluginVideOnPlayerError(PanoPlayer.PanoPlayerErrorStatus s, String m) {
        // Drops the first 12 characters of the status name.
        add("error " + s.name().substring(12));
    }
}
