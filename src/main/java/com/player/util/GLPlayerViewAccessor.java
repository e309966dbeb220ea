package com.player.util;

import aurelienribon.tweenengine.TweenAccessor;

import com.player.panoplayer.GLGesture;
import com.player.panoplayer.GLPlayerView;

/**
 * Tween values of GLPlayerView, by the types GradAnimation uses:
 * 4 fov, pitch, yaw, zoffset; 6 the same plus znear; 7 xoffset, yoffset; 8 pitch; 9 yaw.
 * fov, pitch and yaw live in the gesture, which the frame loop reads.
 */
public class GLPlayerViewAccessor implements TweenAccessor<GLPlayerView> {

    @Override
    public int getValues(GLPlayerView target, int tweenType, float[] returnValues) {
        GLGesture gesture = target.getGesture();
        switch (tweenType) {
            case 4:
            case 6:
                returnValues[0] = gesture.getFovy();
                returnValues[1] = gesture.pitch;
                returnValues[2] = gesture.yaw;
                returnValues[3] = target.zoffset;
                if (tweenType == 6) {
                    returnValues[4] = target.znear;
                    return 5;
                }
                return 4;
            case 7:
                returnValues[0] = target.xoffset;
                returnValues[1] = target.yoffset;
                return 2;
            case 8:
                returnValues[0] = gesture.pitch;
                return 1;
            case 9:
                returnValues[0] = gesture.yaw;
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public void setValues(GLPlayerView target, int tweenType, float[] newValues) {
        GLGesture gesture = target.getGesture();
        switch (tweenType) {
            case 4:
            case 6:
                gesture.setFovy(newValues[0]);
                gesture.pitch = newValues[1];
                gesture.yaw = newValues[2];
                target.zoffset = newValues[3];
                if (tweenType == 6) {
                    target.znear = newValues[4];
                }
                break;
            case 7:
                target.xoffset = newValues[0];
                target.yoffset = newValues[1];
                break;
            case 8:
                gesture.pitch = newValues[0];
                break;
            case 9:
                gesture.yaw = newValues[0];
                break;
            default:
                break;
        }
    }
}
