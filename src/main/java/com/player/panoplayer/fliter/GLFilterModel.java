/*
 * Holds a shader program's colour-adjustment uniforms (brightness, contrast, saturation, exposure,
 * gamma) and draws a textured quad with that program. Setters do not call GL themselves; each
 * queues a Runnable that writes one uniform, and draw runs that queue on the GL thread right after
 * glUseProgram, so every write lands on the active program. onInitProgramHandle must come first:
 * it stores the renderer's handles, looks up the uniform locations and queues default values, and
 * until it has run draw returns early.
 */
package com.player.panoplayer.fliter;

import android.opengl.GLES20;

import com.player.render.BaseRenderer;

import java.util.LinkedList;

public class GLFilterModel implements BaseRenderer.RenderModel {

    /**
     * Becomes true once uniform locations are looked up. draw returns early while it is false, and
     * destroy sets it back to false.
     */
    private boolean mIsInitialized;

    /**
     * Pending GL calls that any thread can queue. The list's own monitor guards it, and
     * runPendingOnDrawTasks runs the calls in the order they were added.
     */
    private final LinkedList<Runnable> mRunOnDraw;
    protected int mGLProgId;
    protected int mGLAttribPosition;
    protected int mGLUniformTexture;
    protected int mGLAttribTextureCoordinate;

    private int mBrightnessLocation;
    private int mContrastLocation;
    private int mExposureLocation;
    private int mSaturationLocation;
    private int mGammaLocation;
    private int useFliterLocation;

    private float mBrightness;
    private float mContrast;
    private float mExposure;
    private float mSaturation;
    private float mGamma;
    Boolean changed=false;

    public GLFilterModel() {
        mRunOnDraw = new LinkedList<Runnable>();
    }

    /**
     * Calls GLES20, so it has to run where the program's context is current. Queued defaults are
     * brightness 50 (0.0), contrast 25 (1.0) and saturation 50 (1.0). Exposure and gamma get
     * locations here but no queued value.
     */
    private final void initUniformLocations() {
        mBrightnessLocation = GLES20.glGetUniformLocation(mGLProgId, "brightness");
        // The setter captures the location read just above, so it has to come after that lookup;
        // called earlier, it would queue a write to the old location.
        setBrightness(50);
        mContrastLocation = GLES20.glGetUniformLocation(mGLProgId, "contrast");
        setContrast(25);
        mSaturationLocation = GLES20.glGetUniformLocation(mGLProgId, "saturation");
        setSaturation(50);
        mExposureLocation = GLES20.glGetUniformLocation(mGLProgId, "exposure");
        mGammaLocation = GLES20.glGetUniformLocation(mGLProgId, "gamma");
        useFliterLocation = GLES20.glGetUniformLocation(mGLProgId, "useFliter");
        mIsInitialized = true;
    }

    /**
     * Set the level of brightness
     *
     * @param valuePercent a percentage, mapped to a value between -1.0 and 1.0
     */
    public void setBrightness(int valuePercent) {
        // For example, 75 gives -1 + 2 * 75 / 100 = 0.5. Input outside 0..100 is not clamped, so
        // it maps past the range.
        mBrightness = scaleFromPercent(valuePercent, -1f, 1f);
        setFloat(mBrightnessLocation, mBrightness);
    }

    public void setContrast(int valuePercent) {
        // 0..100 maps to 0.0..4.0, and 25 gives 1.0.
        mContrast = scaleFromPercent(valuePercent, 0f, 4f);
        setFloat(mContrastLocation, mContrast);
    }

    /**
     * Stored as given with no scaling, then queued like the percentage setters.
     */
    public void setExposure(float exposure) {
        mExposure = exposure;
        setFloat(mExposureLocation, mExposure);
    }

    public void setGamma(float gamma) {
        mGamma = gamma;
        setFloat(mGammaLocation, mGamma);
    }

    public void setSaturation(int valuePercent) {
        // 0..100 maps to 0.0..2.0, and 50 gives 1.0.
        mSaturation = scaleFromPercent(valuePercent, 0f, 2f);
        setFloat(mSaturationLocation, mSaturation);
    }

    @Override
    public void onInitProgramHandle(int programHandle, int positionHandle, int textureUniformHandle, int textureCoordinateHandle) {
        mGLProgId=programHandle;
        mGLAttribPosition=positionHandle;
        mGLUniformTexture=textureUniformHandle;
        mGLAttribTextureCoordinate=textureCoordinateHandle;

        initUniformLocations();
    }

    @Override
    public void drawModel() {

    }

    /**
     * After this draw returns at its initialization check. mGLProgId keeps the deleted handle, and
     * queued tasks stay in the list.
     */
    public final void destroy() {
        mIsInitialized = false;
        GLES20.glDeleteProgram(mGLProgId);
    }

    public void draw(int textureId) {
        synchronized (changed) {
            changed=true;
            if (!mIsInitialized)
                return;
            if(!changed){
                return;
            }
        }
        // The program has to be active before the queued tasks run, because glUniform1f writes to
        // the program currently in use.
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();

        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        // With -1 no texture is bound and the sampler is not set, so the quad samples whatever
        // unit 0 already holds.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(mGLUniformTexture, 0);
        }
        // Four vertices as a triangle strip make one quad. The two attributes are only enabled
        // here, so their vertex pointers must already be set.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Uniforms apply to later draw calls, so this value takes effect from the next draw with
        // this program.
        GLES20.glUniform1f(useFliterLocation,1f);

        synchronized (changed) {
            changed=false;
        }
    }

    /**
     * Linear map: 0 gives min, 100 gives max, and 50 gives the midpoint.
     */
    private float scaleFromPercent(int percent, float min, float max) {
        return min + ((max - min) * percent) / 100.0f;
    }

    /**
     * Java monitors are reentrant, so a task that calls runOnDraw adds to the list and the same
     * loop runs it in this pass.
     */
    protected void runPendingOnDrawTasks() {
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.removeFirst().run();
            }
        }
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * The location and value are captured now, and the uniform is written only at the next draw. A
     * location of -1 makes glUniform1f a no-op under GL rules.
     */
    protected void setFloat(final int location, final float floatValue) {
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                GLES20.glUniform1f(location, floatValue);

                synchronized (changed){
                    changed=true;
                }
            }
        });
    }

    protected void runOnDraw(final Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(runnable);
        }
    }
}
