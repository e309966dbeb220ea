/*
 * Loads a cube panorama as seven images, a preview and six faces, into a PanoModel and tells the
 * player when all have arrived. EnablePlugin installs the model, and SetPanoData derives the face
 * URLs from one pattern and queues all seven loads. Each completed load queues an event on the
 * player's event list. That event stores the bitmap on the matching face, counts it and fires the
 * loaded notice at seven. The URL fields set in SetPanoData are what the events match each bitmap
 * against.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.player.engine.PanoEvent;
import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;
import com.player.render.PanoModel;
import com.player.util.DLog;
import com.player.util.PLImageLoaderQueue;
import com.player.util.QueueImageLoadingListener;

public class CubePlugin extends Plugin implements QueueImageLoadingListener {
	
	private static final String TAG = CubePlugin.class.getSimpleName();
	
	PanoModel model;
	String previewpath,fronturl,backurl,lefturl,righturl,upurl,downurl;
	int loaded;
	
	public CubePlugin(PanoPlayer panoplayer) {
		super(panoplayer);
	}
	
	
	@Override
	public void EnablePlugin() {
		super.EnablePlugin();
		// Reuses the player's current model when it is already a PanoModel; the second check is
		// its exact complement, so exactly one branch assigns the field.
		if (panoplayer.model instanceof PanoModel){
			model = (PanoModel) panoplayer.model;
		}
		if (!(panoplayer.model instanceof PanoModel)){
			model = new PanoModel();
		}		
		panoplayer.setMode(model);	
	}

	@Override
	public void DisablePlugin() {
		super.DisablePlugin();
	}
	
	@Override
	public void SetPanoData(PanoramaData panodata) {
		super.SetPanoData(panodata);
		// Reset per panorama so the count of seven starts over; it is only bumped inside the
		// events, which read and write it. An empty preview is never counted, so it starts at 1.
		loaded = panodata.preview.url == null || panodata.preview.url.isEmpty() ? 1 : 0;
		String url = panoramaData.image.url;
		previewpath = panoramaData.preview.url;
		// The pattern holds %s where the face letter goes, and %s has no special regex meaning, so
		// a pattern ending pano_%s.jpg gives pano_f.jpg for the front.
		fronturl = url.replaceAll("%s", "f");
		backurl = url.replaceAll("%s", "b");
		lefturl = url.replaceAll("%s", "l");
		righturl = url.replaceAll("%s", "r");
		upurl = url.replaceAll("%s", "u");
		downurl = url.replaceAll("%s", "d");
		PLImageLoaderQueue queue = new PLImageLoaderQueue(this);
		queue.addqueue(previewpath);
		queue.addqueue(fronturl);
		queue.addqueue(backurl);
		queue.addqueue(lefturl);
		queue.addqueue(righturl);
		queue.addqueue(upurl);
		queue.addqueue(downurl);
		queue.start();		
	}
	
	@Override
	public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
	    DLog.d(TAG, "imageUri loaded"+imageUri+"\n loaded index:"+loaded);
	    panoplayer.events.add(new PanoEvent() {
			@Override
			public void run() {
				if (imageUri != null && !imageUri.isEmpty()){
					if (imageUri.equals(previewpath)){
						model.setPreviewImage(loadedImage);
						// Both the preview and the front face call initGL, so the model is set up
						// as soon as either of them arrives.
						model.initGL(context);
					}else if (imageUri.equals(fronturl)){
						model.setFrontImage(loadedImage);
						model.initGL(context);
					}else if (imageUri.equals(backurl)){
						model.setBackImage(loadedImage);
					}
					else if (imageUri.equals(lefturl)){
						model.setLeftImage(loadedImage);
					}
					else if (imageUri.equals(righturl)){
						model.setRightImage(loadedImage);
					}
					else if (imageUri.equals(upurl)){
						model.setUpImage(loadedImage);
					}
					else if (imageUri.equals(downurl)){
						model.setDownImage(loadedImage);
					}
					// Any non-empty URI is counted here, even one that matched none of the fields.
					loaded++;
					// preview plus the six cube faces
					if (loaded == 7){
						panoplayer.notifyPanoOnLoaded();
					}
				}
				
				
			}
		});	    
	}

	/**
	 * Failed images are never counted, so the loaded notice does not fire; a failed face is
	 * reported instead, a failing preview is ignored.
	 */
	@Override
	public void onLoadingError(String imageUri, View view, FailReason failReason) {
		if (imageUri != null && !imageUri.isEmpty() && !imageUri.equals(previewpath)) {
			panoplayer.notifyPanoPlayOnError(PanoPlayer.PanoPlayerErrorCode.PANO_IMAGE_LOAD_ERROR);
		}
	}
}
