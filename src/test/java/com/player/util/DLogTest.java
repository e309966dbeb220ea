/*
 * Checks DLog's switch by writing its private static LogEnable copy through reflection, since
 * changing DePlayInfo.LogEnable alone does not reach an already loaded DLog; ShadowLog collects
 * what reaches android.util.Log per tag.
 */
package com.player.util;

import static org.junit.Assert.assertEquals;

import com.player.panoplayer.DePlayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DLogTest {

    // DLog copies DePlayInfo.LogEnable when it loads and logs only while it is on.
    @Test
    public void logsOnlyWhileEnabled() throws Exception {
        Field copy = DLog.class.getDeclaredField("LogEnable");
        copy.setAccessible(true);
        DLog.d("DLogTest", "on");
        DLog.e("DLogTest", "on");
        // Both calls pass while enabled, so exactly two entries exist under the tag.
        assertEquals(2, ShadowLog.getLogsForTag("DLogTest").size());
        DePlayInfo.LogEnable = false;
        copy.set(null, DePlayInfo.LogEnable);   // as a fresh load would read it
        try {
            DLog.d("DLogTest", "off");
            DLog.i("DLogTest", "off");
            DLog.w("DLogTest", "off");
            DLog.e("DLogTest", new Exception("off"));
            // The count stays at 2: none of the four levels, including the exception overload of
            // e, logs while off.
            assertEquals(2, ShadowLog.getLogsForTag("DLogTest").size());
        } finally {
            // Restores the flag and the copy even when an assertion fails, so later tests see
            // logging on.
            DePlayInfo.LogEnable = true;
            copy.set(null, true);
        }
    }
}
