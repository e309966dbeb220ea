package com.player.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.player.panoplayer.PlayerHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PLImageLoaderQueueTest {

    // Each url is reported in the order queued, with the string that was queued.
    @Test
    public void loadsInOrderAndReportsQueuedStrings() throws Exception {
        PlayerHarness h = new PlayerHarness();
        String a = PlayerHarness.png("qa.png", 4, 4, 0);
        String b = "file://" + PlayerHarness.png("qb.png", 6, 4, 0);
        final List<String> got = new ArrayList<String>();
        PLImageLoaderQueue q = new PLImageLoaderQueue(new QueueImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                got.add(imageUri + " " + loadedImage.getWidth());
            }

            @Override
            public void onLoadingError(String imageUri, View view, FailReason failReason) {
                got.add(imageUri + " error");
            }
        });
        // a is queued twice; the repeat must load again and report 4, not be dropped.
        for (String url : new String[] {a, "", "/no/such.png", b, a}) {
            q.addqueue(url);
        }
        q.start();
        // Asserting the harness result makes a queue that stalls before five callbacks fail here.
        assertTrue(h.frames(() -> got.size() == 5));
        // The empty url shows as a double space before error, because it is reported as the empty
        // string.
        assertEquals("[" + a + " 4,  error, /no/such.png error, " + b + " 6, " + a + " 4]", got.toString());
    }
}
