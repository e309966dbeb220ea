/*
 * Animates the player view towards new angles, field of view and offsets with the Tween Engine.
 * The constructor registers an accessor for GLPlayerView. Each Set method tweens the view with a
 * numeric tween type and target values, starts it on the shared manager, and sets the view as its
 * completion callback. Tweens advance only when manager is updated.
 */
package com.player.panoplayer;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Linear;
import aurelienribon.tweenengine.equations.Quart;

import com.player.util.GLPlayerViewAccessor;
import com.player.util.MathUtil;

public class GradAnimation {
	public GLPlayerView glPlayerView;
    /**
     * Default length for the full-view and fisheye tweens; the pitch and yaw tweens use a fixed
     * 1000 and SetxyAnimation takes its own length.
     */
    public static final float DEF_DURATION = 2000.0f;
    protected float duration = DEF_DURATION;
    public TweenManager manager = new TweenManager();

	public GradAnimation(GLPlayerView glPlayerView){
		Tween.registerAccessor(GLPlayerView.class, new GLPlayerViewAccessor());
		this.glPlayerView = glPlayerView;
	}
	
	public void setDuration(float duration) {
		this.duration = duration;
	}
	
	public void SetAnimation (ViewMode mode,float fov, float atv, float ath, float zoffset, float znear) {
		if(glPlayerView.model == null){
			return;
		}

        ath = MathUtil.normalizeAngle(ath);
        // ath is kept as radians under 2π in size, e.g. 7.0 becomes about 0.717; atv instead is
        // converted from degrees below.
        ath = (float) (ath % (Math.PI * 2));

		Tween tween = Tween.to(glPlayerView, 6, duration).target(fov, (float)Math.toRadians(atv), ath, zoffset,znear).ease(Quart.INOUT).start(manager);
		// Only a created tween gets the callback, so the view is told when a tween completes.
		if(tween != null){
			tween.setCallback(glPlayerView);
			tween.setCallbackTriggers(TweenCallback.COMPLETE);
		}
	}

	public void SetfisheyeAnimation(float fov, float atv, float ath, float zoffset) {

        ath = MathUtil.normalizeAngle(ath);
        ath = (float) (ath % (Math.PI * 2));

        Tween tween = Tween.to(glPlayerView, 4, duration).target(fov, (float)Math.toRadians(atv), ath, zoffset).ease(Quart.INOUT).start(manager);
		if(tween != null){
			tween.setCallback(glPlayerView);
			tween.setCallbackTriggers(TweenCallback.COMPLETE);
		}
	}
	
	public void SetpitchAnimation(float pitch){
		Tween tween = Tween.to(glPlayerView, 8, 1000).target(pitch).ease(Linear.INOUT).start(manager);
		if(tween != null){
			tween.setCallback(glPlayerView);
			tween.setCallbackTriggers(TweenCallback.COMPLETE);
		}
	}
	
	public void SetyawAnimation(float yaw){
		Tween tween = Tween.to(glPlayerView, 9, 1000).target(yaw).ease(Linear.INOUT).start(manager);
		if(tween != null){
			tween.setCallback(glPlayerView);
			tween.setCallbackTriggers(TweenCallback.COMPLETE);
		}
	}
	
	public void SetxyAnimation(float xoffset,float yoffset,int durationMs){
		if(glPlayerView.model == null){
			return;
		}
		Tween tween = Tween.to(glPlayerView, 7, durationMs).target(xoffset, yoffset).ease(Quart.INOUT).start(manager);
		if(tween != null){
			tween.setCallback(glPlayerView);
			tween.setCallbackTriggers(TweenCallback.COMPLETE);
		}
	}
}
