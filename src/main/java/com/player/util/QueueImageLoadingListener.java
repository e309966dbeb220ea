package com.player.util;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Result of each URL of a PLImageLoaderQueue, reported with the URL as it was queued.
 */
public interface QueueImageLoadingListener {
    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingError(String imageUri, View view, FailReason failReason);
}
