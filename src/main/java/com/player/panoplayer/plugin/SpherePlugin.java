/*
 * Shows one panorama image on a SphereModel, either from URLs loaded through the image queue or
 * from frames pushed in by setShowImage as bitmaps or ImageBuffers. SetPanoData fetches the model,
 * resets the first-frame flag and queues the preview and the main image. Every path works by
 * queuing a PanoEvent on the player's event list, and that event does the model updates. The first
 * pushed frame sets the image size and runs initGL, and later frames only replace the picture.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.player.util.ImageBuffer;
import com.player.engine.PanoEvent;
import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;
import com.player.panoplayer.ViewMode;
import com.player.render.SphereModel;
import com.player.util.PLImageLoaderQueue;
import com.player.util.QueueImageLoadingListener;

public class SpherePlugin extends Plugin implements QueueImageLoadingListener {

	SphereModel model;
	protected Handler handler = new Handler();
	/**
	 * Shared by both setShowImage overloads: whichever frame arrives first after SetPanoData does
	 * the one-time setup.
	 */
	boolean isfirstinit = false;

	public SpherePlugin(PanoPlayer panoplayer) {
		super(panoplayer);
	}
	
	private String getClassName() 
	{
	    // Uses the runtime class, so a subclass logs under its own name.
	    return getClass().getSimpleName();
	}

	@Override
	public void SetPanoData(PanoramaData panodata) {
		
		super.SetPanoData(panodata);
		isfirstinit = false;
		model = panodata.image.getGLSphereModel();
		panoplayer.setMode(model);

		model.setPointSize(pointSizeY);
		model.bufferInput = false;

		PLImageLoaderQueue queue = new PLImageLoaderQueue(this);
		queue.addqueue(panodata.preview.url);
		queue.addqueue(panodata.image.url);
		queue.start();
	}

	public ViewMode getViewMode() {
		return this.model.viewMode;
	}

	@Override
	public void setShowImage(final Bitmap bmp) {
		Log.d(getClassName(), "setShowImage()");
		if (bmp != null && model != null) {
			PanoEvent event = new PanoEvent() {

				@Override
				public void run() {
					if (!isfirstinit) {
						panoramaData.image.width = bmp.getWidth();
						panoramaData.image.height = bmp.getHeight();
						isfirstinit = true;

						panoramaData.image.deviveFilterWithBitmap(bmp);
						model.setScale3K(Scale3K);

						model.setImage(bmp);
						model.setImageData(panoramaData.image);
						model.initGL(context);
					} else {
						model.setImage(bmp);
					}

					// The bitmap is recycled once the event has run, so a caller must not draw or
					// reuse it after passing it in.
					bmp.recycle();
				}
			};

			panoplayer.events.add(event);
		}
	}

	@Override
	public void setShowImage(final ImageBuffer buffer) {
		Log.d(getClassName(), "setShowImage()");

		if (buffer != null && model != null) {
			PanoEvent event = new PanoEvent() {

				@Override
				public void run() {
					if (!isfirstinit) {
						panoramaData.image.width = buffer.width;
						panoramaData.image.height = buffer.height;
						isfirstinit = true;

						// Switches the model from bitmap to buffer input, undoing the false set in
						// SetPanoData.
						model.bufferInput = true;
						model.setBuffer(buffer);
						model.setImageData(panoramaData.image);
						model.initGL(context);

					} else {
						model.setBuffer(buffer);
					}
				}
			};

			panoplayer.events.add(event);
		}
	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			final Bitmap loadedImage) {

		Log.d(getClassName(), "imageUri loaded" + imageUri);

		// Only the main image is acted on; a preview that finishes loading is logged and dropped.
		if (!TextUtils.isEmpty(imageUri) && imageUri.equals(panoramaData.image.url)) {
			PanoEvent event = new PanoEvent() {

				@Override
				public void run() {
					panoramaData.image.width = loadedImage.getWidth();
					panoramaData.image.height = loadedImage.getHeight();

					panoramaData.image.deviveFilterWithBitmap(loadedImage);
					model.setScale3K(Scale3K);

					// The result of setImage decides whether an error notice follows the loaded
					// notice.
					boolean result = model.setImage(loadedImage);
					model.setImageData(panoramaData.image);
					model.initGL(context);

					if (!imageUri.isEmpty() && imageUri.equals(panoramaData.image.url)) {
						panoplayer.notifyPanoOnLoaded();
					}
					if (!result && imageUri.equals(panoramaData.image.url)) {
						panoplayer.notifyPanoPlayOnError(PanoPlayer.PanoPlayerErrorCode.PANO_IMAGE_LOAD_ERROR);
					}
				}
			};

			panoplayer.events.add(event);

		}
	}

	@Override
	public void onLoadingError(String imageUri, View view, FailReason failReason) {
		// Only a failure of the main image is reported; preview failures are ignored.
		if (!imageUri.isEmpty() && imageUri.equals(panoramaData.image.url)) {
			panoplayer.notifyPanoPlayOnError(PanoPlayer.PanoPlayerErrorCode.PANO_IMAGE_LOAD_ERROR);
		}
	}
}
