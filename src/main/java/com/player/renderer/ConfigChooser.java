/*
 * Picks an EGL config in two passes: one query to count and then fetch every OpenGL ES 2 config
 * with at least 4 bits per colour channel, then a walk over them in the order EGL returned them.
 * The walk returns the first config that meets the depth and stencil minimums and matches the
 * colour and alpha sizes exactly.
 */
package com.player.renderer;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an OpenGL ES 2 config with exactly the requested colour sizes and at least the requested
 * depth and stencil sizes.
 */
public class ConfigChooser implements GLSurfaceView.EGLConfigChooser {

    /**
     * Bit for EGL_RENDERABLE_TYPE that limits matches to configs usable with OpenGL ES 2.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;

    protected int mRedSize;
    protected int mGreenSize;
    protected int mBlueSize;
    protected int mAlphaSize;
    protected int mDepthSize;
    protected int mStencilSize;
    /**
     * One-slot scratch array shared by every findConfigAttrib call; each result is read before the
     * next query overwrites it.
     */
    private int[] mValue = new int[1];

    public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
        mRedSize = r;
        mGreenSize = g;
        mBlueSize = b;
        mAlphaSize = a;
        mDepthSize = depth;
        mStencilSize = stencil;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // Loose filter only: the exact colour sizes, depth and stencil are checked in the walk
        // that follows.
        int[] attribs = {
                EGL10.EGL_RED_SIZE, 4,
                EGL10.EGL_GREEN_SIZE, 4,
                EGL10.EGL_BLUE_SIZE, 4,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };
        int[] numConfig = new int[1];
        // With a null array this call only counts the matches, so the array can be sized for the
        // second call.
        egl.eglChooseConfig(display, attribs, null, 0, numConfig);
        int numConfigs = numConfig[0];
        if (numConfigs <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }
        EGLConfig[] configs = new EGLConfig[numConfigs];
        egl.eglChooseConfig(display, attribs, configs, numConfigs, numConfig);
        return chooseConfig(egl, display, configs);
    }

    private EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
        for (EGLConfig config : configs) {
            // Depth and stencil are minimums, but the colour sizes must match exactly: asking for
            // 8, 8, 8, 0 rejects an 8, 8, 8, 8 config because its alpha is not 0.
            int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
            int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
            if (d < mDepthSize || s < mStencilSize) {
                continue;
            }
            int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
            int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
            int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
            int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
            if (r == mRedSize && g == mGreenSize && b == mBlueSize && a == mAlphaSize) {
                return config;
            }
        }
        // No exact match: take the first ES 2 config.
        return configs.length > 0 ? configs[0] : null;
    }

    private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute,
                                 int defaultValue) {
        // A failed query yields the default (0 here), so that config fails any positive depth or
        // stencil minimum.
        if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
            return mValue[0];
        }
        return defaultValue;
    }
}
