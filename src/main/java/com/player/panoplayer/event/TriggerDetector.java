/*
 * Runs the VR gaze timer for a list of hotspot event objects once per rendered frame. Outside the
 * two VR view modes, render cancels every timer. In VR it checks, on the left-eye pass only,
 * whether each hotspot sits at the view centre, adds the elapsed frame time to its progress and
 * fires a click once progress reaches TIMER_COUNT.
 */
package com.player.panoplayer.event;

import android.graphics.PointF;

import com.player.panoplayer.GLPlayerView;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.ViewMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Gaze trigger for VR mode. A hotspot that stays at the view centre for TIMER_COUNT milliseconds
 * is clicked.
 */
public class TriggerDetector {
	
	PanoPlayer mpanoplayer;
	public List<VrEventObject> vrEventObjectlist;
	public final int TIMER_COUNT = 3 * 1000;            //倒计时间隔
	
	public TriggerDetector(PanoPlayer panoplayer)
	{
		vrEventObjectlist = new ArrayList<VrEventObject>();
		mpanoplayer = panoplayer;
	}
	
	
	public void addVrEvent(VrEventObject eventObj)
	{
		vrEventObjectlist.add(eventObj);
	}
	
	
	/**
	 * Compares by reference and removes only the first matching object.
	 */
	public void removeVrEventListener(VrEventObject eventObj)
	{
		for (int i = 0; i < vrEventObjectlist.size(); i++)
		{
			if (vrEventObjectlist.get(i) == eventObj)
			{
				vrEventObjectlist.remove(vrEventObjectlist.get(i));
				break;
			}
		}
	}
	
	
	public void clear()
	{
		if (vrEventObjectlist == null || vrEventObjectlist.size() == 0)
			return;
		// Removing the list from itself empties it, while the list object stays the same.
		vrEventObjectlist.removeAll(vrEventObjectlist);
	}


	/**
	 * True only on the left-eye pass with a model loaded, when both yaw and pitch are within 0.1
	 * of the centre point. For example, a centre of (10.05, 5.0) matches a target at (10.0, 5.0).
	 */
	private boolean isTargetInView(float yaw, float pitch,GLPlayerView.ViewModeType type, int skinheigth)
	{
		boolean inView = false;
		if (mpanoplayer.model != null)
		{
	            if (type == GLPlayerView.ViewModeType.GLPLAYERRENDERMODELTYPE_LEFTEYE)
	            {
	                PointF centerpoint = mpanoplayer.getCenterYawAndPitchPoint(type, skinheigth);
	                float cyaw = centerpoint.x;
	                float cpitch = centerpoint.y;
	                if (Math.abs(cyaw - yaw) < 0.1F && Math.abs(cpitch - pitch) < 0.1F)
	                    inView = true;
	            }
		}
		return inView;
	}

	public void render(GLPlayerView.ViewModeType type)
	{
			if (ViewMode.VIEWMODE_VR_HORIZONTAL != mpanoplayer.getViewMode() && ViewMode.VIEWMODE_VR_VERTICAL != mpanoplayer.getViewMode())
			{
				for (int i = 0; i < vrEventObjectlist.size(); i++)
				{
					vrEventObjectlist.get(i).vrEventTimerCancelHandler();
				}
			}
			else
			{
				// Only the left-eye pass counts, so time is added once per frame rather than once
				// per eye.
				if (type == GLPlayerView.ViewModeType.GLPLAYERRENDERMODELTYPE_LEFTEYE)
				{
					for (int i = 0; i < vrEventObjectlist.size(); i++)
					{
						VrEventObject eventObj = vrEventObjectlist.get(i);
						if (eventObj != null)
						{
							boolean isintarget = false;
							int skinheigth = 0;
							// The reference height is half the player height minus the hotspot's
							// yoffset, truncated to int. A height of 1080 with a yoffset of 40
							// gives 500.
							if(eventObj.hsvView.yoffset != 0)
							    skinheigth = (int)(mpanoplayer.getHeight() / 2 - eventObj.hsvView.yoffset);
							else
							    skinheigth = mpanoplayer.getHeight() / 2;
							isintarget = isTargetInView(eventObj.yaw, eventObj.pitch,type, skinheigth);
							if (isintarget == true)
							{
								// A currenttime of 0 marks a fresh gaze, so the first frame adds
								// nothing. Later frames add the time since the previous frame, for
								// example about 16 ms at 60 fps, which reaches 3000 after roughly
								// 190 frames.
								if (eventObj.currenttime == 0)
									eventObj.currenttime = System.currentTimeMillis();
								eventObj.process += System.currentTimeMillis() - eventObj.currenttime;
								
								// Together with the next check, this keeps progress at 0 whenever
								// the hotspot is copyhidden or has checkrange set, so such
								// hotspots never reach the click.
								if(eventObj.hsvView.getHotspot().copyhidden)
								{
									eventObj.process = 0;
								}
								if(!eventObj.hsvView.getHotspot().copyhidden && eventObj.hsvView.getHotspot().checkrange)
								{
									eventObj.process = 0;
								}
								if (eventObj.process >= TIMER_COUNT)
								{
									eventObj.process = 0;
									eventObj.vrEventTimerCompleteHandler();
									// After one click, no further hotspots are processed in this
									// frame.
									break;
								}
								else
								{
									eventObj.vrEventTimerCallHandler();
								}
							}
							else
							{
								eventObj.vrEventTimerCancelHandler();
							}
							// The timestamp is set after every visited object, so the next frame
							// measures only its own interval.
							eventObj.currenttime = System.currentTimeMillis();
						}
					}
				}
			
		}
	}
}
