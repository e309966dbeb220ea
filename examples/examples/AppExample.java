/*
 * Runs a JUnit test class through JUnitCore under Robolectric, and its own test builds
 * MainActivity and prints the tree of views under the content frame. main hands its own class to
 * run, and run exits with status 0 only when every test passed. print walks the tree depth-first,
 * adding two spaces of indent per level.
 */
package examples;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dorrobex.jpginfomanager.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app's MainActivity under Robolectric and prints what its window holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
    public static void main(String[] args) {
        run(AppExample.class);
    }

    /** Runs the example under Robolectric; prints what went wrong, if anything. */
    static void run(Class<?> example) {
        // Failures are collected instead of thrown, so each failing test's stack trace is printed
        // to stderr.
        Result result = JUnitCore.runClasses(example);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status lets a calling script tell success (0) from failure (1); System.exit
        // also ends the JVM even if the run left threads behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // android.R.id.content is the frame that setContentView fills, so the window decor above
        // it is left out.
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    /**
     * Each line holds the class name, the laid-out width x height in pixels and " hidden" for any
     * visibility other than VISIBLE.
     */
    static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
