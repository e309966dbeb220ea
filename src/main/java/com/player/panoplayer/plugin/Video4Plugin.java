/*
 * Plays a panorama split into four video streams, one VideoPlane per quarter, and maps their
 * textures onto a SphereModel. SetPanoData builds the four planes from one URL pattern and resets
 * the ready flags. The playback methods act on each plane that exists, while position, duration
 * and buffering come from plane 0 alone. startdraw enables the external OES texture target that
 * enddraw disables, so the two bracket a frame. release, SetPanoData, startdraw and enddraw are
 * synchronized on the plugin, so planes are not swapped or released in the middle of a draw.
 */
package com.player.panoplayer.plugin;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.player.engine.VideoPlane;
import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;
import com.player.render.SphereModel;

public class Video4Plugin extends Plugin {
	
	private static final String TAG = "PanoPalyer Video4Plugin";
	public int[] textureNames = new int[4];
	PanoramaData mpanoData;	
	/**
	 * Makes the loaded notice fire only once per SetPanoData.
	 */
	private boolean loaded = false;
	/**
	 * Makes texture binding and initGL run once, on the first frame where all planes are ready.
	 */
	private boolean modelReady = false;
	
	private SphereModel model;
	private VideoPlane  mpPlane0;
	private VideoPlane  mpPlane1;
	private VideoPlane  mpPlane2;
	private VideoPlane  mpPlane3;

	public Video4Plugin(PanoPlayer panoplayer) {
		super(panoplayer);
	}

	@Override
	public void EnablePlugin() {
		super.EnablePlugin();
	}

	@Override
	public void DisablePlugin() {
		super.DisablePlugin();
		release();		
	}
	
	public synchronized void release(){
		
		Log.d(TAG, "mpPlane release");
		// The fields are cleared before the planes are released, so other methods see null and
		// skip them rather than using a released plane.
		VideoPlane[] planes = {mpPlane0, mpPlane1, mpPlane2, mpPlane3};
		mpPlane0 = mpPlane1 = mpPlane2 = mpPlane3 = null;
		for (VideoPlane plane : planes) {
			if (plane != null)
				plane.release(panoplayer.events);
		}
	}
	
	@Override
	public synchronized void SetPanoData(PanoramaData panodata){
		super.SetPanoData(panodata);
		this.mpanoData = panodata;
		model = panodata.image.getGLSphereModel();
		panoplayer.setMode(model);
		loaded = false;
		modelReady = false;
		// One stream per part: "%s" in the pattern becomes 0 to 3; plane 0 reports to the listener.
		String url = panodata.image.url;
		mpPlane0 = new VideoPlane(0, url.replaceAll("%s", "0"), getOptions(), panoplayer.getVideoPluginListener());
		mpPlane1 = new VideoPlane(1, url.replaceAll("%s", "1"), getOptions(), null);
		mpPlane2 = new VideoPlane(2, url.replaceAll("%s", "2"), getOptions(), null);
		mpPlane3 = new VideoPlane(3, url.replaceAll("%s", "3"), getOptions(), null);
	}

	public int getCurPosition(){
		
		// Plane 0 stands for the whole video, and 0 is returned when no planes exist.
		return (mpPlane0 != null) ? mpPlane0.getCurrentPosition() : 0;	
	}
	
	public int getDuration(){

		return (mpPlane0 != null) ? mpPlane0.getDuration() : 0;
	}
	
	public int getBufferingTime(){
		return (mpPlane0 != null) ? mpPlane0.getBufferingTime() : 0;
	}
	
	public int getreadBufferingPercent(){
		return (mpPlane0 != null)? mpPlane0.getBufferingPercent() : 0;
	}
	
	public void pause() {
		
		if(mpPlane0 != null)
			mpPlane0.pause();
		if(mpPlane1 != null)
			mpPlane1.pause();
		if(mpPlane2 != null)
			mpPlane2.pause();
		if(mpPlane3 != null)
			mpPlane3.pause();
	}
	
	public void stop(){
		
		if(mpPlane0!=null)
			mpPlane0.stop();
		if(mpPlane1 != null)
			mpPlane1.stop();
		if(mpPlane2 != null)
			mpPlane2.stop();
		if(mpPlane3 != null)
			mpPlane3.stop();		
	}

	public void start(){	
		
		if(mpPlane0 != null)
			mpPlane0.start();
		if(mpPlane1 != null)
			mpPlane1.start();
		if(mpPlane2 != null)
			mpPlane2.start();
		if(mpPlane3 != null)
			mpPlane3.start();		
	}
	
	public void seekTo(int time) {
		if(mpPlane0 != null){
			mpPlane0.seekTo(time);
		}
		if(mpPlane1 != null){
			mpPlane1.seekTo(time);
		}
		if(mpPlane2 != null){
			mpPlane2.seekTo(time);
		}
		if(mpPlane3 != null){
			mpPlane3.seekTo(time);
		}
	}

	public synchronized  void startdraw(){
		// Nothing is drawn until each plane exists and reports prepared, so one slow stream holds
		// back all four.
		if (mpPlane0 != null && mpPlane1 != null && mpPlane2 != null && mpPlane3 != null 
			&& mpPlane0.isPrepared() && mpPlane1.isPrepared() &&	mpPlane2.isPrepared() && mpPlane3.isPrepared() && model != null) {	
			GLES20.glEnable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
			mpPlane0.draw();
			mpPlane1.draw();
			mpPlane2.draw();
			mpPlane3.draw();
			// The player's draw that follows draws the model, plane N on the N-th quarter.
			if (!modelReady) {
				modelReady = true;
				model.setImageData(panoramaData.image);
				model.setPlaneTextures(mpPlane0.getTextureId(), mpPlane1.getTextureId(),
						mpPlane2.getTextureId(), mpPlane3.getTextureId());
				model.initGL(context);
			}
			
			// Without a listener, loaded stays false, so the notice is sent on a later frame once
			// a listener has been set.
			if(panoplayer.getListener() != null && !loaded){
				loaded = true;
				panoplayer.notifyPanoOnLoaded();
			}
		}
	}

	public synchronized void enddraw(){
		GLES20.glDisable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
	}
}
