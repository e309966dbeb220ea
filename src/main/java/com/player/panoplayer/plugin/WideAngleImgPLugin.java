/*
 * Shows a wide-angle picture. SetPanoData builds a SphereRenderer mesh from the image, makes it
 * the player's model and queues the image url for loading. When the loader returns the bitmap for
 * the current url, a PanoEvent queued on the player sets the image size, the photo and the
 * wide-angle view mode, then reports the scene loaded. A failed load of that url reports
 * PANO_IMAGE_LOAD_ERROR.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.player.data.panoramas.PanoramaData;
import com.player.engine.PanoEvent;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;
import com.player.panoplayer.ViewMode;
import com.player.render.SphereRenderer;
import com.player.util.PLImageLoaderQueue;
import com.player.util.QueueImageLoadingListener;

/**
 * Shows a wide-angle image with the SphereRenderer mesh (image type "wangle").
 */
public class WideAngleImgPLugin extends Plugin implements QueueImageLoadingListener {

    SphereRenderer model;

    public WideAngleImgPLugin(PanoPlayer player) {
        super(player);
    }

    @Override
    public void SetPanoData(PanoramaData data) {
        super.SetPanoData(data);
        // The mesh's texture places come from the image's first LenParam (a, b, c).
        model = new SphereRenderer();
        model.buildMesh(data.image);
        panoplayer.setMode(model);

        PLImageLoaderQueue queue = new PLImageLoaderQueue(this);
        queue.addqueue(data.image.url);
        queue.start();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
        // Results for any other url, such as one requested for an earlier scene, are ignored.
        if (!TextUtils.isEmpty(imageUri) && imageUri.equals(panoramaData.image.url)) {
            // The model is captured now, so the event fills the mesh that was current when the
            // bitmap arrived, even if SetPanoData replaces the field before the event runs.
            final SphereRenderer m = model;
            panoplayer.events.add(new PanoEvent() {
                @Override
                public void run() {
                    panoramaData.image.width = loadedImage.getWidth();
                    panoramaData.image.height = loadedImage.getHeight();
                    m.setPhoto(loadedImage);
                    m.viewMode = ViewMode.VIEWMODEL_WIDE_ANGLE;
                    panoplayer.notifyPanoOnLoaded();
                }
            });
        }
    }

    @Override
    public void onLoadingError(String imageUri, View view, FailReason failReason) {
        if (!TextUtils.isEmpty(imageUri) && imageUri.equals(panoramaData.image.url)) {
            panoplayer.notifyPanoPlayOnError(PanoPlayer.PanoPlayerErrorCode.PANO_IMAGE_LOAD_ERROR);
        }
    }
}
