package com.player.calibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

    /** The disc of the video's frame becomes a cached 10-field calibration. */
    @Test
    public void circleOfTheVideoFrameIsFoundAndCached() throws Exception {
        PanoPlayer.init(RuntimeEnvironment.getApplication());
        String path = video().getPath();
        ShadowMediaMetadataRetriever.addFrame(path, 0, ImageDeviceFilterTest.disc(640, 640, 330, 320, 300));

        String found = get(360, path).substring(4);
        assertTrue(found, found.matches("5_\\d+_\\d+_\\d+_640_640_236.0_0.0_0.0_0.0"));
        String[] f = found.split("_");
        assertEquals(300, Integer.parseInt(f[1]), 4);
        assertEquals(330, Integer.parseInt(f[2]), 2);
        assertEquals(320, Integer.parseInt(f[3]), 2);

        // With the frame gone, the answer comes from the cache, keyed by the MD5 of the file.
        ShadowMediaMetadataRetriever.reset();
        assertEquals(found, get(360, path).substring(4));
        CalibrationCache.addCalibration(KEY, "5_1_2_3_4_5_6_7_8_9");
        assertEquals("360 5_1_2_3_4_5_6_7_8_9", get(360, path));

        assertEquals("2002 failure", get(2002, path));
        assertEquals("1 failure", get(1, "/no/such/video.mp4"));
    }
}
