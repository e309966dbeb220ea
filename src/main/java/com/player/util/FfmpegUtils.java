package com.player.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Grabs video frames; MediaMetadataRetriever does the decoding.
 */
public class FfmpegUtils {

    private static final String TAG = "FfmpegUtils";

    public FfmpegUtils() {
    }

    /**
     * One frame of the video (the first key frame), or null on failure. The caller recycles it.
     */
    public Bitmap getVideoThumbBitmap(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            return retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            DLog.e(TAG, e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }
}
