package com.player.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the queued image URLs one after another, in the order added, through Universal Image
 * Loader, and reports each with the URL string that was queued.
 */
public class PLImageLoaderQueue {

    private final QueueImageLoadingListener listener;
    private final List<String> urls = new ArrayList<String>();
    private int index = 0;

    // Full size (panoramas must not be scaled down), no memory cache (plugins may recycle).
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.NONE)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .build();

    public static void init(Application app) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
    }

    public PLImageLoaderQueue(QueueImageLoadingListener listener) {
        this.listener = listener;
    }

    public void addqueue(String url) {
        urls.add(url);
    }

    public void start() {
        loadNext();
    }

    private void loadNext() {
        if (index >= urls.size()) {
            return;
        }
        final String url = urls.get(index++);
        if (TextUtils.isEmpty(url)) {
            listener.onLoadingError(url, null, new FailReason(FailReason.FailType.UNKNOWN, null));
            loadNext();
            return;
        }
        // The loader keys requests without a view by their uri, so a second load of the same uri
        // while one runs would be dropped; each request gets its own id.
        String uri = toLoaderUri(url);
        NonViewAware target = new NonViewAware(uri, new ImageSize(0, 0), ViewScaleType.CROP) {
            @Override
            public int getId() {
                return System.identityHashCode(this);
            }
        };
        ImageLoader.getInstance().displayImage(uri, target, OPTIONS, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(url, view, loadedImage);
                loadNext();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.onLoadingError(url, view, failReason);
                loadNext();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingError(url, view, new FailReason(FailReason.FailType.UNKNOWN, null));
                loadNext();
            }
        });
    }

    /**
     * The loader needs a scheme; plain file paths get "file://".
     */
    private static String toLoaderUri(String url) {
        if (url.startsWith("/")) {
            return "file://" + url;
        }
        return url;
    }
}
