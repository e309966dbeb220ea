/*
 * Turns touch events on the panorama view into view angles, a zoom value and tap or long-press
 * callbacks. On each event onTouch reads the player's current view mode, renderer and view data.
 * One-finger drags add to yaw and pitch, or pan the picture in flat modes. Two-finger pinches
 * change fovy, or go to the fisheye animation for a 360 image turned by -90 or -180. touchMode,
 * lastX, lastY and lastDist carry drag state from one event to the next and are reset when the
 * finger count changes or the touch ends. getEuler merges these touch angles with gyroscope
 * angles.
 */
package com.player.panoplayer;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.player.util.GyroSensor;
import com.player.data.panoramas.Image;
import com.player.data.panoramas.ImageViewData;
import com.player.render.BaseRenderer;

public class GLGesture implements View.OnTouchListener{

	Context context;
	GLPlayerView glPlayerView;
	

	protected float[] gyroEuler;		//陀螺仪欧拉角
	/**
	 * pitch and yaw hold the drag angles in radians, as the ±π/2 pitch check shows; getEuler also
	 * folds gyro angles into them.
	 */
	public float pitch;
	public float yaw;
	/**
	 * Both thresholds come from the system's tap and long-press timeouts and are compared against
	 * millisecond differences from currentTimeMillis.
	 */
	private static final int CLICK_INTERVAL = ViewConfiguration.getTapTimeout();
	private static final int LONGCLICK_INTERVAL = ViewConfiguration.getLongPressTimeout();

	private long downTime;
	/**
	 * Screen-absolute coordinates at finger down, kept so the release can be measured against
	 * them.
	 */
	private int downRawX, downRawY;

    private final int TOUCHMODE_INIT = 0;
    private final int TOUCHMODE_MOVE = 1;
    private final int TOUCHMODE_SCALE = 2;
    /**
     * INIT means the next move only records a starting point; MOVE and SCALE mark a one-finger
     * drag or a two-finger pinch in progress.
     */
    private int touchMode = TOUCHMODE_INIT;

    boolean zoomEnable = true;
    boolean gyroEnable = false;
    boolean gestureEnable = true;
    private float lastX,lastY,lastDist;
	private float fovy = 90.0f;

	ClickPanoViewListener mClickListener;
	LongClickPanoViewListener mLongClickListener;

	public interface ClickPanoViewListener {
		void onClickPanoView(float rawx, float rawy);
	}

	public interface LongClickPanoViewListener {
		void onLongClickPanoView(float rawx, float rawy);
	}

    public GLGesture(Context context, GLPlayerView glPlayerView) {
    	this.context = context;
    	this.glPlayerView = glPlayerView;
        gyroEuler = new float[3];
    }
    
    public void setGestureEnable(boolean gestureEnable){
    	this.gestureEnable = gestureEnable;
    }

	public void setGyroEnable(boolean enable){
		gyroEnable = enable;
        if(gyroEnable){
            GyroSensor.start(context);
        }else{
            GyroSensor.stop();
        }
	}
	
	/**
	 * Returns three angles with touch pitch and yaw added to the gyro's. Element 0 comes only from
	 * the sensor and is 0 when there is no reading.
	 */
	public float[] getEuler(){
        if(gyroEnable){
        	// The cast needs the context to be an Activity whenever gyro is enabled. The screen
        	// rotation is passed so the sensor angles match the display orientation.
        	int orientation = ((Activity)context).getWindowManager().getDefaultDisplay().getRotation();
            float[] angles = GyroSensor.getEulerAngles(orientation);
        	// Without angles from the sensor, the last ones are folded in as with the gyro off.
        	if(angles == null){
                pitch += gyroEuler[1];
                yaw += gyroEuler[2];
                gyroEuler[0] = 0f;
                gyroEuler[1] = 0f;
                gyroEuler[2] = 0f;
                return new float[] {0f, pitch, yaw};
        	}else{
        		// gyroEuler keeps this reading, so a later call without one can fold its pitch and
        		// yaw into the touch angles and the view does not jump back.
        		gyroEuler = angles;
        		return new float[] {gyroEuler[0], gyroEuler[1] + pitch, gyroEuler[2] + yaw};
        	}
        }else{
            pitch += gyroEuler[1];
            yaw += gyroEuler[2];
            gyroEuler[0] = 0f;
            gyroEuler[1] = 0f;
            gyroEuler[2] = 0f;
            return new float[] {0f, pitch, yaw};
        }
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ViewMode mode = glPlayerView.player_viewmodel;
		BaseRenderer render = glPlayerView.model;
		Image image = null;
		ImageViewData imageviewdata = glPlayerView.ViewData;
		if (render != null)
			image = render.image;

		// Runs before the action switch. A change from two fingers to one, or from one to two,
		// clears the old mode so deltas from the other gesture are not reused.
		if(event.getPointerCount() == 1 && touchMode != TOUCHMODE_MOVE){
			resetTouchState();
			lastX = event.getX();
			lastY = event.getY();
		}else if(event.getPointerCount() > 1 && touchMode != TOUCHMODE_SCALE){
            resetTouchState();
        }

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downTime = System.currentTimeMillis();
				downRawX = (int) event.getRawX();
				downRawY = (int) event.getRawY();
				break;
			}
				// 计算一下 uptime和downTime间隔，并且down和up距离不大于space，当成click来计算

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				// Pixel tolerance on each axis: a tap must stay under 50 px, a long press under
				// 50/5 = 10 px.
				int space = 50 ;
				int upRawX = (int) event.getRawX();
				int upRawY = (int) event.getRawY();
				long upTime  = System.currentTimeMillis();
				// A release held 300 ms and moved 20 px is neither a tap nor a long press if the
				// tap timeout is shorter, because 20 is not under 10. Both checks also run on
				// ACTION_CANCEL.
				if( (upTime - downTime < CLICK_INTERVAL) && (Math.abs(upRawX - downRawX) < space) && (Math.abs(upRawY - downRawY) < space) ) {
					//短时间内 两次输入距离不大，作为 click 处理
					if(mClickListener != null) {
						mClickListener.onClickPanoView(event.getRawX(), event.getRawY());
					}
				} else if ( upTime - downTime >= LONGCLICK_INTERVAL && (Math.abs(upRawX - downRawX) < (space / 5)) && (Math.abs(upRawY - downRawY) < space/5) ) {
					//长按处理
					if(mLongClickListener != null) {
						mLongClickListener.onLongClickPanoView(event.getRawX(), event.getRawY());
					}
				}

                // Clears the drag state so the next gesture starts in INIT.
                if(gestureEnable){
                    resetTouchState();
                }
				break;
			}
		case MotionEvent.ACTION_MOVE: {
            if(gestureEnable){
                if (event.getPointerCount() == 1) {
                    // The first move only sets the start point and mode, so the view does not jump
                    // by the distance covered before dragging began.
                    if(touchMode == TOUCHMODE_INIT){
                        touchMode = TOUCHMODE_MOVE;
                        lastX = event.getX();
                        lastY = event.getY();
                        return true;
                    }
                    float x = event.getX();
                    float y = event.getY();
                    float moveX = x - lastX;
                    float moveY = y - lastY;
                    // Moves of 5 px or less, summed over both axes, are skipped without updating
                    // lastX and lastY, so small moves add up until they cross the threshold.
                    if (Math.abs(moveX) + Math.abs(moveY) > 5 && image != null) {
                        lastX = x;
                        lastY = y;
                        // The 2D modes pan the picture instead of turning the view.
                        if (GLPlayerView.isFlatMode(render.viewMode)) {
                            glPlayerView.setxyAnimationViewMode(moveX, moveY);
                            return true;
                        }
                        // With angle 0, cos is 1 and sin 0, so yaw follows only moveX and pitch
                        // only moveY.
                        double angle = 0;
                        angle = angle * (Math.PI / 180);
                        float cos = (float) Math.cos(angle);
                        float sin = (float) Math.sin(angle);
                        if (ViewMode.VIEWMODE_FISHEYE == mode
                                && image.device == 360
                                && (image.rz == -90 || image.rz == -180)) {
                            yaw += 0.0015 * (cos * moveX + sin * moveY);
                        } else {
                            // The clamp caps one step's yaw change at 0.003 × 200 = 0.6 rad; a 300
                            // px jump gives 0.6, not 0.9. The fisheye case above has no clamp.
                            if (moveX > 200)
                                moveX = 200f;
                            if (moveX < -200)
                                moveX = -200f;
                            yaw += 0.003 * (cos * moveX + sin * moveY);
                        }

                        // Pitch changes only while it is below π/2 and moving down, or above -π/2
                        // and moving up, so it stops at the poles.
                        if ((pitch < Math.PI / 2.0 && moveY > 0)
                                || (pitch > -Math.PI / 2.0 && moveY < 0)) {
                            pitch += 0.002 * (-sin * moveX + cos * moveY);
                        }
                    }
                } else {
                    // The first two-finger move only stores the finger spread, so the next move
                    // has a base distance.
                    if(touchMode == TOUCHMODE_INIT){
                        touchMode = TOUCHMODE_SCALE;
                        lastDist = getTouchDistance(event);
                        return true;
                    }
                    if (!zoomEnable)
                        return true;
                    if (render == null || image == null) {
                        return true;
                    }

                    float newDist = getTouchDistance(event);
                    // Fingers moving together give a positive delta that widens the view. For
                    // example, 300 px down to 250 px gives delt 50 and fovy rises by 10.
                    float delt = lastDist - newDist;
                    lastDist = newDist;
                    if (ViewMode.VIEWMODE_FISHEYE == mode
                            && image.device == 360
                            && (image.rz == -90 || image.rz == -180)) {
                        glPlayerView.setfisheyeAnimationViewMode(delt);
                        return true;
                    }
                    // fovy is clamped to the image's fovmin..fovmax; without view data it is left
                    // unchanged.
                    if (imageviewdata != null) {
                        fovy += delt * 0.2f;
                        if (fovy > imageviewdata.fovmax) {
                            fovy = imageviewdata.fovmax;
                        } else if (fovy < imageviewdata.fovmin) {
                            fovy = imageviewdata.fovmin;
                        }
                    }
                }
            }
			break;
		}
			default:
				break;
		}
        return true;
	}

    /**
     * Sets the mode back to INIT so the next move starts a new drag or pinch.
     */
    private void resetTouchState(){
		lastDist = 0;
		lastX = 0;
		lastY = 0;
        touchMode = TOUCHMODE_INIT;
    }

	/**
	 * Straight-line distance between pointers 0 and 1; it is called only when at least two
	 * pointers are down.
	 */
	private float getTouchDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	public void setOnClickPanoViewListener(ClickPanoViewListener listener) {
		mClickListener = listener;
	}
	
	public void setOnLongClickPanoViewListener(LongClickPanoViewListener listener) {
		mLongClickListener = listener;
	}

	public void setZoomEnable(boolean zoomEnable){
		this.zoomEnable = zoomEnable;
	}
	
	public float getFovy() {
		return fovy;
	}

	public void setFovy(float fovy) {
		this.fovy = fovy;
	}

	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	public void setYaw(float yaw) {
		this.yaw = yaw;
	}

	public boolean getGyroEnable() {
		return gyroEnable;
	}
}
