/*
 * Loads a sphere panorama split into four part images, sets each as one quarter of a SphereModel,
 * and evens out their brightness. SetPanoData fetches the model, derives the four part URLs by
 * replacing %s with 0 to 3, and queues the preview and the parts. Each finished load queues an
 * event that records sizes, sums the part's colour and hands the bitmap to the model. The event
 * for part 3 computes per-part gains from the four sums, applies the image data, initialises GL
 * and fires the loaded notice.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.player.engine.PanoEvent;
import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;
import com.player.render.SphereModel;
import com.player.util.PLImageLoaderQueue;
import com.player.util.QueueImageLoadingListener;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class Sphere4Plugin extends Plugin implements QueueImageLoadingListener {
	
	SphereModel model;
	String Sphereurl0,Sphereurl1,Sphereurl2,Sphereurl3;
	public Sphere4Plugin(PanoPlayer panoplayer) {
		super(panoplayer);
	}

	@Override
	public void SetPanoData(PanoramaData panodata) {
		super.SetPanoData(panodata);
		model = panodata.image.getGLSphereModel();
		panoplayer.setMode(model);
		PLImageLoaderQueue queue = new PLImageLoaderQueue(this);
		String url = panoramaData.image.url;
		
		Sphereurl0 = url.replaceAll("%s", "0");
		Sphereurl1 = url.replaceAll("%s", "1");
		Sphereurl2 = url.replaceAll("%s", "2");
		Sphereurl3 = url.replaceAll("%s", "3");
		
		queue.addqueue(panodata.preview.url);
		queue.addqueue(Sphereurl0);
		queue.addqueue(Sphereurl1);   
		queue.addqueue(Sphereurl2);
		queue.addqueue(Sphereurl3);
		queue.start();
	}
	
	/**
	 * Per-part sums of red, green and blue over every pixel, each scaled by 1/65536, and RGBvalue
	 * is their mean. They are written only inside the queued events.
	 */
	double RGBvalue0 = 0.0,RGBvalue1 = 0.0,RGBvalue2 = 0.0,RGBvalue3 = 0.0,RGBvalue = 0.0;
	
	@Override
	public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
	    
		Log.d("sphere", "imageUri loaded"+imageUri);
	    
	    panoplayer.events.add(new PanoEvent() {
			
			@Override
			public void run() {
				if (imageUri != null && !imageUri.isEmpty()){
					if (imageUri.equals(panoramaData.preview.url)){
						panoramaData.image.width = loadedImage.getWidth();
						panoramaData.image.height = loadedImage.getHeight();
					} else if (imageUri.equals(Sphereurl0)){
						// Part 0's size replaces the preview's, so the image data later given to
						// the model carries a part's dimensions.
						panoramaData.image.width = loadedImage.getWidth();
						panoramaData.image.height = loadedImage.getHeight();
						Mat elem = new Mat();
						// bitmapToMat yields four channels per pixel in RGBA order, so tmp[0] to
						// tmp[2] are red, green and blue, and alpha is left out; a white pixel
						// adds 765/65536, about 0.0117.
						Utils.bitmapToMat(loadedImage, elem);
						for(int i = 0; i < elem.height(); i += 1){  
	    					for(int j = 0; j < elem.width(); j += 1){
								double[] tmp = elem.get(i, j);
								RGBvalue0 += (tmp[0]+tmp[1]+tmp[2])/65536.0;
	    					}  
						}
						elem.release();
						model.setPartImage(loadedImage,0);
					} else if (imageUri.equals(Sphereurl1)){
						Mat elem = new Mat();
						Utils.bitmapToMat(loadedImage, elem);
	    				for(int i = 0; i < elem.height(); i += 1){  
	    					for(int j = 0; j < elem.width(); j += 1){
								double[] tmp = elem.get(i, j);
								RGBvalue1 += (tmp[0]+tmp[1]+tmp[2])/65536.0;
	    					}
						}
	    				elem.release();
						model.setPartImage(loadedImage,1);
					} else if (imageUri.equals(Sphereurl2)){
						Mat elem = new Mat();
						Utils.bitmapToMat(loadedImage, elem);
	    				for(int i = 0; i < elem.height(); i += 1){  
	    					for(int j = 0; j < elem.width(); j += 1){
								double[] tmp = elem.get(i, j);
								RGBvalue2 += (tmp[0]+tmp[1]+tmp[2])/65536.0;
	    					}
						}
	    				elem.release();
						model.setPartImage(loadedImage,2);
					} else if (imageUri.equals(Sphereurl3)){	
						Mat elem = new Mat();
						Utils.bitmapToMat(loadedImage, elem);
	    				for(int i = 0; i < elem.height(); i += 1){  
	    					for(int j = 0; j < elem.width(); j += 1){
								double[] tmp = elem.get(i, j);
								RGBvalue3 += (tmp[0]+tmp[1]+tmp[2])/65536.0;
	    					}
						}
	    				elem.release();
						model.setPartImage(loadedImage,3);
					}
					if (!imageUri.isEmpty() && imageUri.equals(Sphereurl3)){
						panoramaData.image.deviveFilterWithBitmap(loadedImage);
						// scale each part's brightness towards the mean of all four
						RGBvalue = (RGBvalue0+RGBvalue1+RGBvalue2+RGBvalue3)/4.0;
						// For sums of 100, 200, 300 and 400 the mean is 250, so gain0 is 2.5 and
						// gain3 is 0.625: darker parts are raised and brighter ones lowered.
						model.gain0 = (float) (RGBvalue/RGBvalue0);
						model.gain1 = (float) (RGBvalue/RGBvalue1);
						model.gain2 = (float) (RGBvalue/RGBvalue2);
						model.gain3 = (float) (RGBvalue/RGBvalue3);
						// The gains are set before setImageData and initGL, so the GL setup sees
						// them. The sums used are whatever the earlier events have added by the
						// time this event runs.
						model.setImageData(panoramaData.image);
						model.initGL(context);
					}
					
					if (!imageUri.isEmpty() && imageUri.equals(Sphereurl3)){
						panoplayer.notifyPanoOnLoaded();
					}
				}
				
				
			}
		});	    
	}

	@Override
	public void onLoadingError(String imageUri, View view, FailReason failReason) {
		
	}
}
