/*
 * Holds the gaze-timer state of one hotspot for TriggerDetector and passes progress, completion
 * and cancellation to the hotspot view. Each handler posts a Runnable, so the view update runs
 * later on the Handler's thread.
 */
package com.player.panoplayer.event;

import android.os.Handler;

import com.player.panoplayer.hotpot.view.AbsHotspotView;

public class VrEventObject{
	     public float yaw = 0;
	     public float pitch = 0;
	     public AbsHotspotView hsvView;
	     public float process = 0;
	     public long currenttime = 0;
	     public boolean checkrange = false;
	     /**
	      * new Handler() binds to the Looper of the thread that constructs this object, so
	      * construction must happen on a thread that has a Looper.
	      */
	     protected Handler handler = new Handler();


	    public VrEventObject(AbsHotspotView hotspotView)
	    {
	        hsvView = hotspotView;
	        // The flag is copied once here, while TriggerDetector reads the hotspot's own flag on
	        // each frame.
	        checkrange = hsvView.getHotspot().checkrange;
	    }

	    public void vrEventTimerCallHandler()
	    {
	        handler.post(new Runnable() {
	            @Override
	            public void run() {
	            	// process is read only when the Runnable runs and is truncated, so 1500.7
	            	// becomes 1500.
	            	hsvView.SetMaskProcess((int)process);
	            }
	        });
	    }

	    public void vrEventTimerCompleteHandler()
	    {
	        handler.post(new Runnable() {
	            @Override
	            public void run() {
	            	hsvView.clickHotView();
	            }
	        });
	    }


	    public void vrEventTimerCancelHandler()
	    {
	        handler.post(new Runnable() {
	            @Override
	            public void run() {
	                // The reset happens when the Runnable runs, not at call time.
	                currenttime = 0;
	                process = 0;
	                hsvView.SetMaskProcess((int)process);
	            }
	        });
	    }
}
