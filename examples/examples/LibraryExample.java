package examples;

import android.app.Activity;
import android.view.View;

import com.player.data.panoramas.Hotspot;
import com.player.data.panoramas.Image;
import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.IPanoPlayerListener;
import com.player.panoplayer.IPanoPlayerVideoPluginListener;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PanoPlayerUrl;
import com.player.panoplayer.fliter.GLFilterModel;
import com.player.panoplayer.fliter.PanoFilterRenderer;
import com.player.panoplayer.hotpot.view.AbsHotspotView;
import com.player.panoplayer.music.AbsMusicPlayer;
import com.player.panoplayer.music.impl.IjkMusicPlayerImpl;
import com.player.panoplayer.music.impl.SysMediaPlayer;
import com.player.render.BaseRenderer;
import com.player.render.SphereRenderer;
import com.player.renderer.PanoPlayerSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Plays what the command line names in a PanoPlayerSurfaceView: "KIND URL" with KIND one of
 * sphere, cube (URL a face pattern with %s), video, wimage, wvideo, 360image, 360video, or an XML
 * file or URL. It does the GL thread's part (and the device's part for media: the video, the files
 * beside the XML file, or any media of an XML URL, each a 10 s clip) and prints
 * the listener events and what the model holds. "--filter B C S E G" first plays through a
 * PanoFilterRenderer with those brightness, contrast, saturation (percent), exposure and gamma.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample implements IPanoPlayerListener, IPanoPlayerVideoPluginListener {
    /**
     * Set by the listener callbacks and read by the frame loop in play, which may be on different
     * threads. ModuleExample's Printer sets it too.
     */
    static volatile boolean settled;

    public static void main(String[] args) {
        // JUnitCore builds the test class itself, so the arguments travel through a system
        // property. Joining on newlines keeps arguments that contain spaces whole.
        System.setProperty("example.args", String.join("\n", args));
        AppExample.run(LibraryExample.class);
    }

    @Test
    public void run() throws Exception {
        String[] args = System.getProperty("example.args", "").split("\n");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PanoPlayer.init(activity.getApplication());
        PanoPlayerSurfaceView view = new PanoPlayerSurfaceView(activity);
        activity.setContentView(view);
        PanoFilterRenderer filter = null;
        String[] values = null;
        // --filter needs at least five values after it. With fewer, the second copyOfRange throws
        // because 6 exceeds the length.
        if (args[0].equals("--filter")) {
            filter = new PanoFilterRenderer(view, activity);
            // Set before getRender, so the listener and the URL go to the filter renderer.
            view.setRender(filter);
            values = java.util.Arrays.copyOfRange(args, 1, 6);
            args = java.util.Arrays.copyOfRange(args, 6, args.length);
        }
        PanoPlayer player = view.getRender();
        player.setListener(this);
        player.setVideoPluginListener(this);
        PanoPlayerUrl url = new PanoPlayerUrl();
        // One argument containing "://" is an XML URL. Media paths resolve against everything
        // before its last '/'.
        if (args.length == 1 && args[0].contains("://")) {
            url.setBasePath(args[0].substring(0, args[0].lastIndexOf('/')));
            url.setXmlUrl(args[0]);
            // A remote folder can't be listed, so every media source opens as a 10 s clip.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        } else if (args.length == 1) {
            File xml = new File(args[0]);
            url.setBasePath(xml.getAbsoluteFile().getParent());
            url.setXmlContent(new String(Files.readAllBytes(xml.toPath()), "UTF-8"));
            // Registers every file beside the XML, so whatever media the document names finds a
            // clip.
            for (File f : xml.getAbsoluteFile().getParentFile().listFiles()) {
                media(f.getPath());
            }
        } else {
            String kind = args[0], u = args[1];
            // Only the video kinds open the media player, so only they need a clip.
            if (kind.contains("video")) {
                media(u);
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
        if (filter != null) {
            // Once the scene plays, the model's program has given the filter model its uniforms
            // (and their defaults); the values set now reach the program at the next frame.
            GLFilterModel f = filter.getGLFilterModel();
            f.setBrightness(Integer.parseInt(values[0]));
            f.setContrast(Integer.parseInt(values[1]));
            f.setSaturation(Integer.parseInt(values[2]));
            f.setExposure(Float.parseFloat(values[3]));
            f.setGamma(Float.parseFloat(values[4]));
            // One more frame, so the new values reach the program before isInitialized is read.
            player.onDrawFrame(null);
            System.out.println("drawn through the filter renderer: " + (player == filter)
                    + ", filter model on the model's program: " + filter.getGLFilterModel().isInitialized());
        }
    }

    /** The device's part: a file that is there, or a URL, plays as a 10 s clip; a missing file does not open. */
    static void media(String path) {
        if (path.contains("://") || new File(path).isFile()) {
            // MediaInfo takes a 10000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
        } else {
            // setDataSource on this path then throws FileNotFoundException, as it would on a
            // device.
            ShadowMediaPlayer.addException(DataSource.toDataSource(path), new FileNotFoundException(path));
        }
    }

    /**
     * The GL thread's part: a surface, then frames (idling the main looper) until the player has
     * loaded or failed, or 10 s pass; then prints what the model holds.
     */
    static void play(PanoPlayer player) throws Exception {
        // Reset so an event from an earlier play doesn't end this loop at once.
        settled = false;
        player.onSurfaceCreated(null, null);
        player.onSurfaceChanged(null, 1280, 720);
        // Each round advances the main looper's clock by 20 ms and sleeps 20 ms of real time for
        // background loading. 500 rounds make the 10 s. The loop stops early once a listener sets
        // settled.
        for (int i = 0; i < 500 && !settled; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            player.onDrawFrame(null);
            Thread.sleep(20);
        }
        for (int i = 0; i < 200; i++) {     // 4 s more: the view reaches the scene's look-at, a VR gaze clicks
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            player.onDrawFrame(null);
            Thread.sleep(20);
        }
        BaseRenderer m = player.model;
        System.out.println("model: " + m);
        if (m != null) {
            System.out.println(String.format("view mode %s, yaw %.3f rad, pitch %.3f rad, fov %.1f deg",
                    player.getViewMode(), m.yaw, m.pitch, m.fov));
        }
        if (m instanceof SphereRenderer) {
            System.out.println("wide-angle texture " + (((SphereRenderer) m).texture != null ? "set" : "none"));
        }
        // There is no panorama data when loading failed.
        Image image = player.getCurrentPanoramaData() != null ? player.getCurrentPanoramaData().image : null;
        if (image != null && image.lenParam.size() > 0) {
            System.out.println("image device " + image.device + ", lenses for " + image.originwidth + "x"
                    + image.originheight + ": " + image.lenParam);
        }
        // Only hotspot views are reported; other children of the layout are skipped.
        for (int i = 0; i < player.getHotLayout().getChildCount(); i++) {
            View v = player.getHotLayout().getChildAt(i);
            if (v instanceof AbsHotspotView) {
                Hotspot h = ((AbsHotspotView) v).hotspot;
                System.out.println(String.format("hotspot %s %s at %.0f,%.0f %s, music %s", h.name, v.getClass().getSimpleName(),
                        v.getX(), v.getY(), v.getVisibility() == View.VISIBLE ? "shown" : "hidden", music(player.getMusicManager()
                        .getMusicPlayerById(player.getMusicManager().getMusicPlayerFactory().getHotMusicPlayerId(h)))));
            }
        }
        System.out.println("music: global " + music(player.getScenesMusicPlayer()) + ", scene " + music(player.getCurSceneMusicPlayer()));
    }

    /**
     * Null prints "none". A SysMediaPlayer is asked through its mediaPlayer; any other player
     * through IjkMusicPlayerImpl.
     */
    static String music(AbsMusicPlayer p) {
        return p == null ? "none" : p.getId() + ((p instanceof SysMediaPlayer ? ((SysMediaPlayer) p).mediaPlayer.isPlaying()
                : ((IjkMusicPlayerImpl) p).isPlaying()) ? " playing" : " not playing");
    }

    static void print(String event) {
        System.out.println("event " + event);
    }

    public void PanoPlayOnLoading() {
        print("PanoPlayOnLoading");
    }

    public void PanoPlayOnLoaded() {
        print("PanoPlayOnLoaded");
        // Loaded, load error and video error all end the wait in play.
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
