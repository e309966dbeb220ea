package com.player.calibration;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.player.data.panoramas.ImageDeviceFilterTest;
import com.player.panoplayer.PanoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CalibrationManagerTest {
    // MD5 of "abc".
    static final String KEY = "900150983cd24fb0d6963f7d28e17f72";

    private String result;

    private String get(int device, String path) throws InterruptedException {
        result = null;
        CalibrationManager.getInstance().getCirCleStruct(device, path, new CalibrationListener() {
            @Override
            public void onGetCircleStructSuccess(int d, String filePath, String calibration) {
                result = d + " " + calibration;
            }

            @Override
            public void onGetCircleStructFailure(int d, String filePath) {
                result = d + " failure";
            }
        });
        for (int i = 0; i < 1000 && result == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return result;
    }

    private static File video() throws Exception {
        File file = File.createTempFile("video", ".mp4");
        Files.write(file.toPath(), "abc".getBytes("US-ASCII"));
        return file;
    }

    /** Job 15: the disc of the video's frame becomes a cached 10-field calibration. */
    @Test
    public void circleOfTheVideoFrameIsFoundAndCached() throws Exception {
        PanoPlayer.init(RuntimeEnvironment.getApplication());
        String path = video().getPath();
        ShadowMediaMetadataRetriever.addFrame(path, 0, ImageDeviceFilterTest.disc(640, 640, 330, 320, 300));

        String[] found = get(360, path).split(" ")[1].split("_");
        assertEquals(10, found.length);
        assertEquals(300, Integer.parseInt(found[1]), 4);
        assertEquals(330, Integer.parseInt(found[2]), 2);
        assertEquals(320, Integer.parseInt(found[3]), 2);
        assertEquals("5 640 640 236.0 0.0 0.0 0.0", found[0] + " " + found[4] + " " + found[5] + " "
                + found[6] + " " + found[7] + " " + found[8] + " " + found[9]);

        SharedPreferences cache = RuntimeEnvironment.getApplication()
                .getSharedPreferences("calibration_cache", Context.MODE_PRIVATE);
        assertEquals(String.join("_", found), cache.getString(KEY, null));
        // The second call reads the cache, keyed by the file's MD5.
        cache.edit().putString(KEY, "5_1_2_3_4_5_6_7_8_9").commit();
        assertEquals("360 5_1_2_3_4_5_6_7_8_9", get(360, path));
        // A cached value without 10 fields is dropped and the frame is searched again.
        cache.edit().putString(KEY, "5_1_2").commit();
        assertEquals(String.join("_", found), get(360, path).split(" ")[1]);

        assertEquals("2002 failure", get(2002, path));
        assertEquals("1 failure", get(1, "/no/such/video.mp4"));
    }
}
