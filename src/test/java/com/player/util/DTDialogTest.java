/*
 * Shows a DTDialog in a Robolectric FragmentActivity and checks the width its window gets, the
 * order its listeners are called in, and what is left after the activity is recreated. The helper
 * show builds the dialog around a plain TextView, registers listeners that append to events, and
 * runs the main looper before returning the dialog.
 */
package com.player.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DTDialogTest {
    /**
     * JUnit makes a new instance per test, so this list holds the show and dismiss events of one
     * test, across all dialogs it shows.
     */
    private final List<String> events = new ArrayList<>();

    private DTDialog show(FragmentActivity activity, float widthPercentage) {
        final DTDialog dialog = new DTDialog(activity);
        dialog.setView(new TextView(activity)).setWidthPercentage(widthPercentage)
                .setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface d) {
                        events.add("show");
                        // Checks that the listener receives the DTDialog itself rather than an
                        // inner Dialog.
                        assertSame(dialog, d);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        events.add("dismiss");
                    }
                });
        dialog.show();
        // Runs the work queued on the main looper so the dialog is up before the caller's
        // assertions.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    // The width follows setWidthPercentage (0 gives 0.7 of the screen); show and dismiss
    // listeners are called.
    @Test
    public void showsSizedDialogWithListenersAndDismisses() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        DTDialog dialog = show(activity, 0.5f);
        assertTrue(dialog.isShowing());
        // The expected value truncates: on a 1080-pixel screen, 0.5 gives (int) (1080 * 0.5f) =
        // 540.
        assertEquals((int) (screenWidth * 0.5f), dialog.getDialog().getWindow().getAttributes().width);
        // Only the width comes from the percentage; the height wraps the content.
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, dialog.getDialog().getWindow().getAttributes().height);
        dialog.dismiss();
        // The dismiss listener runs through the looper too, so it must be idled before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals("[show, dismiss]", events.toString());
        // 0 is the fallback case: on a 1080-pixel screen it gives (int) (1080 * 0.7) = 756.
        assertEquals((int) (screenWidth * 0.7), show(activity, 0).getDialog().getWindow().getAttributes().width);
        // A configuration change recreates the shown dialog's fragment, which then shows nothing.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // If no fragment were restored under dialog_event, the cast of null would pass and
        // getDialog would throw NullPointerException.
        assertNull(((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("dialog_event")).getDialog());
    }
}
