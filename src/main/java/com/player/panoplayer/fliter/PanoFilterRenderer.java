/*
 * Extends PanoPlayer so that each frame does the player's own rendering first and then draws a
 * GLFilterModel over it. setMode attaches the filter to the renderer as a render model, which
 * gives the renderer a way to hand over program handles. Callers queue Runnables with runOnDraw,
 * and onDrawFrame runs them on the GL thread just before the filter draws. onSurfaceChanged wakes
 * any thread waiting on mSurfaceChangedWaiter.
 */
package com.player.panoplayer.fliter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.player.panoplayer.PanoPlayer;
import com.player.render.BaseRenderer;
import com.player.renderer.PanoPlayerSurfaceView;

import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PanoFilterRenderer extends PanoPlayer {

    /**
     * Marks "no texture". When the filter's draw gets this value it skips texture binding.
     */
    public static final int NO_IMAGE = -1;
    public final Object mSurfaceChangedWaiter = new Object();
    /**
     * Private and set only here, so every filter draw receives NO_IMAGE.
     */
    private int mGLTextureId=NO_IMAGE;
    private static final String TAG = PanoFilterRenderer.class.getSimpleName();
    /**
     * Tasks for the GL thread. The queue's own monitor guards both adding and draining.
     */
    private final Queue<Runnable> mRunOnDraw;
    private GLFilterModel mFilter;

    public PanoFilterRenderer(PanoPlayerSurfaceView surfaceView,Context context){
        super(surfaceView,context);
        mRunOnDraw = new LinkedList<Runnable>();
        mFilter=new GLFilterModel();
    }
    public GLFilterModel getGLFilterModel(){
        return mFilter;
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        super.onSurfaceCreated(gl10,eglConfig);
        if(mFilter==null){
            return;
         }
    }

    /**
     * The player's mode is set first, then the filter is attached so the renderer can pass it
     * program handles through onInitProgramHandle.
     */
    @Override
    public void setMode(BaseRenderer renderer) {
        super.setMode(renderer);
        if(mFilter!=null){
            renderer.attachModel(mFilter);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        super.onSurfaceChanged(gl10, width, height);
        if(mFilter!=null){
            // notifyAll has to be called while holding the waiter's monitor, or it throws
            // IllegalMonitorStateException.
            synchronized (mSurfaceChangedWaiter){
                mSurfaceChangedWaiter.notifyAll();
            }
        }
    }

    @Override
    protected void draw() {
        super.draw();
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        // Order matters: the player's frame, then queued tasks, then the filter draw, so the
        // filter's output lands on top.
        super.onDrawFrame(gl10);
        if(mFilter!=null){
            synchronized (mRunOnDraw){
                while (!mRunOnDraw.isEmpty()){
                    mRunOnDraw.poll().run();
                }
            }
            mFilter.draw(mGLTextureId);
        }
    }

    /**
     * If there is no filter the task is dropped silently.
     */
    public void runOnDraw(final Runnable runnable) {
        if (mFilter != null) {
            synchronized (mRunOnDraw) {
                mRunOnDraw.add(runnable);
            }
        }
    }
}
