/*
 * Creates and destroys the EGL contexts for a GLSurfaceView. It requests a context for OpenGL ES
 * client version 2 that shares nothing with other contexts, and it logs any EGL errors that are
 * pending before and after creation.
 */
package com.player.renderer;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class ContextFactory implements GLSurfaceView.EGLContextFactory

{

    private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    @Override

    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)

    {

        egl.eglDestroyContext(display, context);

    }



    @Override

    public EGLContext createContext(EGL10 egl10, EGLDisplay display,

                                    EGLConfig eglConfig)

    {

        Log.e("ContextFactory", "creating OpenGL ES 2.0 context");

        // Draining errors left by earlier EGL calls here means the check after creation reports
        // only errors from eglCreateContext itself.
        checkEglError("Before eglCreateContext", egl10);

        // The attribute list holds key/value pairs and ends with EGL_NONE. It asks for client
        // version 2.
        int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };

        EGLContext context = egl10.eglCreateContext(display, eglConfig,

                EGL10.EGL_NO_CONTEXT, attrib_list);

        checkEglError("After eglCreateContext", egl10);

        // Failures are only logged, never thrown, so the caller gets whatever eglCreateContext
        // returned.
        return context;

    }



    private void checkEglError(String prompt, EGL10 egl)

    {

        int error;

        // Each eglGetError call returns and clears one recorded error, so the loop runs until
        // every queued error has been logged.
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS)

        {

            Log.e("ContextFactory", String.format("%s: EGL error: 0x%x", prompt,

                    error));

        }

    }

}
