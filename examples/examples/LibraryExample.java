package examples;

import android.app.Activity;

import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.IPanoPlayerListener;
import com.player.panoplayer.IPanoPlayerVideoPluginListener;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PanoPlayerUrl;
import com.player.render.BaseRenderer;
import com.player.renderer.PanoPlayerSurfaceView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Plays what the command line names in a PanoPlayerSurfaceView: "KIND URL" with KIND one of
 * sphere, cube (URL a face pattern with %s), video, wimage, wvideo, 360image, 360video, or an XML
 * file. It does the GL thread's part (and the device's part for a video: a 10 s clip) and prints
 * the listener events and what the model holds.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample implements IPanoPlayerListener, IPanoPlayerVideoPluginListener {
    static volatile boolean settled;

    public static void main(String[] args) {
        System.setProperty("example.args", String.join("\n", args));
        System.exit(JUnitCore.runClasses(LibraryExample.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String[] args = System.getProperty("example.args", "").split("\n");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PanoPlayer.init(activity.getApplication());
        PanoPlayerSurfaceView view = new PanoPlayerSurfaceView(activity);
        activity.setContentView(view);
        PanoPlayer player = view.getRender();
        player.setListener(this);
        player.setVideoPluginListener(this);
        PanoPlayerUrl url = new PanoPlayerUrl();
        if (args.length == 1) {
            File xml = new File(args[0]);
            url.setBasePath(xml.getAbsoluteFile().getParent());
            url.setXmlContent(new String(Files.readAllBytes(xml.toPath()), "UTF-8"));
        } else {
            String kind = args[0], u = args[1];
            if (kind.contains("video")) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(u), new ShadowMediaPlayer.MediaInfo(10000, 0));
            }
            switch (kind) {
                case "sphere": url.SetSphereUrlImage(u, ""); break;
                case "cube": url.SetCubeUrlImage(u, ""); break;
                case "video": url.SetVideoUrlImage(u, ""); break;
                case "wimage": url.SetWImageUrl(u); break;
                case "wvideo": url.SetWVideoUrl(u); break;
                case "360image": url.Set360ImageUrl(u); break;
                case "360video": url.Set360VideoUrl(u); break;
                default: throw new IllegalArgumentException("unknown kind " + kind);
            }
        }
        player.Play(url);
        play(player);
    }

    /**
     * The GL thread's part: a surface, then frames (idling the main looper) until the player has
     * loaded or failed, or 10 s pass; then prints what the model holds.
     */
    static void play(PanoPlayer player) throws Exception {
        settled = false;
        player.onSurfaceCreated(null, null);
        player.onSurfaceChanged(null, 1280, 720);
        for (int i = 0; i < 500 && !settled; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            player.onDrawFrame(null);
            Thread.sleep(20);
        }
        for (int i = 0; i < 150; i++) {     // 3 s more, so the view reaches the scene's look-at
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            player.onDrawFrame(null);
        }
        BaseRenderer m = player.model;
        System.out.println("model: " + m);
        if (m != null) {
            System.out.println(String.format("view mode %s, yaw %.3f rad, pitch %.3f rad, fov %.1f deg",
                    player.getViewMode(), m.yaw, m.pitch, m.fov));
        }
    }

    static void print(String event) {
        System.out.println("event " + event);
    }

    public void PanoPlayOnLoading() {
        print("PanoPlayOnLoading");
    }

    public void PanoPlayOnLoaded() {
        print("PanoPlayOnLoaded");
        settled = true;
    }

    public void PanoPlayOnEnter(PanoramaData data) {
        print("PanoPlayOnEnter " + data.name + " " + data.image.type + " " + data.image.url);
    }

    public void PanoPlayOnLeave(PanoramaData data) {
        print("PanoPlayOnLeave " + data.name);
    }

    public void PanoPlayOnError(PanoPlayer.PanoPlayerErrorCode errorCode) {
        print("PanoPlayOnError " + errorCode);
        settled = true;
    }

    public void PluginVideoOnInit() {
        print("PluginVideoOnInit");
    }

    public void PluginVideoOnStatusChanged(PanoPlayer.PanoVideoPluginStatus status) {
        print("PluginVideoOnStatusChanged " + status);
    }

    public void PluginVideoOnProgressChanged(int curTime, int bufTime, int maxTime) {
        print("PluginVideoOnProgressChanged " + curTime + " " + bufTime + " " + maxTime);
    }

    public void PluginVideoOnSeekFinished() {
        print("PluginVideoOnSeekFinished");
    }

    public void PluginVideOnPlayerError(PanoPlayer.PanoPlayerErrorStatus status, String message) {
        print("PluginVideOnPlayerError " + status + " " + message);
        settled = true;
    }
}
