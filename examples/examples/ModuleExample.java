/*
 * Drives the DetuPanorama module as an APICloud host would: a UZWebView goes into a Robolectric
 * activity, the module is created on it, and the command-line calls are fed to it in order. An
 * open call adds the module's view as the window's last child; that view's player gets a Printer
 * listener and is run through LibraryExample.play. play waits on the shared LibraryExample.settled
 * flag, which Printer raises. After each call the latest view's margins, size, visibility and
 * parent are printed.
 */
package examples;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dorrobex.detu.DetuPanorama;
import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.IPanoPlayerListener;
import com.player.panoplayer.PanoPlayer;
import com.player.renderer.PanoPlayerSurfaceView;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.v1927663756.hee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * Does the APICloud host's part for the DetuPanorama module: a window, the module, and the calls
 * named on the command line: a JSON object is jsmethod_open with it, "show", "hide" and "close"
 * the other calls; "--fs DIR" copies DIR to the host's fs:// folder first. It does the GL
 * thread's part and prints the view, the player's events and what its model holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleExample {
    public static void main(String[] args) {
        // JUnitCore runs the test without arguments, so they travel in a system property joined by
        // newlines and are split again in run.
        System.setProperty("example.args", String.join("\n", args));
        AppExample.run(ModuleExample.class);
    }

    @Test
    public void run() throws Exception {
        // With no arguments this gives one empty string, which matches no call and only prints ">
        // ".
        String[] args = System.getProperty("example.args", "").split("\n");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PanoPlayer.init(activity.getApplication());
        UZWebView window = new UZWebView(activity);
        activity.setContentView(window);
        DetuPanorama module = new DetuPanorama(window);
        View view = null;
        for (int i = 0; i < args.length; i++) {
            String call = args[i];
            if (call.equals("--fs")) {
                // "--fs" consumes the next argument as the source directory, hence ++i; without a
                // DIR after it, args[++i] throws ArrayIndexOutOfBoundsException.
                copy(Paths.get(args[++i]), new File(activity.getFilesDir(), "fs").toPath());
                continue;
            }
            System.out.println("> " + call);
            if (call.startsWith("{")) {
                module.jsmethod_open(new UZModuleContext(call, activity));
                // The view the open call added is taken as the window's last child; view then
                // stays the latest opened view for the status lines of the calls that follow.
                view = window.getChildAt(window.getChildCount() - 1);
                // The module's layout holds the PanoPlayerSurfaceView under R.id.glview, and its
                // renderer is the PanoPlayer.
                PanoPlayer player = ((PanoPlayerSurfaceView) view.findViewById(R.id.glview)).getRender();
                // Setting a new listener would cut the module off from player events, so Printer
                // forwards each event to the module after printing it.
                player.setListener(new Printer(module));
                // Runs the surface and frames on this thread until the player has loaded or failed
                // (at most 10 s) plus 4 s more, then prints the model.
                LibraryExample.play(player);
            } else if (call.equals("show")) {
                // show, hide and close take an empty JSON object as their parameters.
                module.jsmethod_show(new UZModuleContext("{}", activity));
            } else if (call.equals("hide")) {
                module.jsmethod_hide(new UZModuleContext("{}", activity));
            } else if (call.equals("close")) {
                module.jsmethod_close(new UZModuleContext("{}", activity));
            }
            if (view != null) {
                // The cast needs margin layout params on the view; lp.width and lp.height can be
                // MATCH_PARENT (-1) or WRAP_CONTENT (-2) rather than pixels.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                System.out.println("view at " + lp.leftMargin + "," + lp.topMargin + " size " + lp.width + "x"
                        + lp.height + (view.getVisibility() == View.VISIBLE ? " visible" : " hidden")
                        + (view.getParent() == window ? " in the window" : " not in the window"));
            }
        }
    }

    /**
     * Files.walk yields from itself first, whose relative path "" resolves to to, so the fs folder
     * is created first. Parents come before their children, so each directory exists before files
     * are copied into it. Paths are resolved as strings because from and to can be on different
     * file systems. Files.copy without options throws FileAlreadyExistsException when a target
     * file exists, so copying twice into the same folder fails on overlapping names.
     */
    static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(f, target);
                }
            }
        }
    }

    /** Prints each event, then hands it on to the module as the player would have. */
    static class Printer implements IPanoPlayerListener {
        final IPanoPlayerListener module;

        Printer(IPanoPlayerListener module) {
            this.module = module;
        }

        public void PanoPlayOnLoading() {
            System.out.println("event PanoPlayOnLoading");
            module.PanoPlayOnLoading();
        }

        /**
         * Raising settled ends play's first wait loop, as LibraryExample's own listener does.
         */
        public void PanoPlayOnLoaded() {
            System.out.println("event PanoPlayOnLoaded");
            LibraryExample.settled = true;
            module.PanoPlayOnLoaded();
        }

        public void PanoPlayOnEnter(PanoramaData data) {
            System.out.println("event PanoPlayOnEnter " + data.name + " " + data.image.type + " " + data.image.url);
            module.PanoPlayOnEnter(data);
        }

        public void PanoPlayOnLeave(PanoramaData data) {
            System.out.println("event PanoPlayOnLeave " + data.name);
            module.PanoPlayOnLeave(data);
        }

        /**
         * An error also ends the wait, so play does not spin for the full 10 s.
         */
        public void PanoPlayOnError(PanoPlayer.PanoPlayerErrorCode errorCode) {
            System.out.println("event PanoPlayOnError " + errorCode);
            LibraryExample.settled = true;
            module.PanoPlayOnError(errorCode);
        }
    }
}
