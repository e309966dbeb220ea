/*
 * A RelativeLayout that keeps a full-size GLSurfaceView at child index 0, so any other child views
 * are drawn above it. Each GL view it builds gets an OpenGL ES 2 context, the ContextFactory and
 * an RGB565 ConfigChooser. On construction it clears its children, adds a GL view and attaches a
 * new PanoPlayer as the renderer. setRender swaps in a fresh GL view for another player. onPause
 * and onResume forward to the current GL view first, then notify the optional GLSurfaceViewEvent
 * listener.
 */
package com.player.renderer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import com.player.panoplayer.PanoPlayer;

/**
 * 播放器的SurfaceView
 */
public class PanoPlayerSurfaceView extends RelativeLayout {
    /**
     * This reference is replaced by setRender, so references obtained earlier, including holders
     * from getHolder, belong to the discarded view.
     */
    protected GLSurfaceView glSurfaceView;
    ConfigChooser configChooser;
    ContextFactory contextFactory;
    // 播放器
    private PanoPlayer renderer;
    private GLSurfaceViewEvent event;

    /**
     * 获取热点容器
     */
    public RelativeLayout getHotLayout() {
        // Hotspot views go into this layout itself, above the GL view at index 0.
        return this;
    }

    /**
     * 获取GLSurfaceView
     */
    public GLSurfaceView getGLSurfaceView() {
        return glSurfaceView;
    }

    /**
     * 获取播放器对象
     */
    public PanoPlayer getRender() {
        return renderer;
    }

    /**
     * 设置播放器对象
     */
    public void setRender(PanoPlayer player) {
        // GLSurfaceView allows setRenderer only once per view, so a fresh one takes the old one's
        // place, below the hotspots, with player's gesture.
        removeView(glSurfaceView);
        addGLSurfaceView();
        // Touches on the new GL view go to the gesture handler of the player passed in.
        glSurfaceView.setOnTouchListener(player.getGesture());
        renderer = player;
        // setRenderer starts the GL thread, so it comes after addGLSurfaceView has installed the
        // context factory and config chooser.
        glSurfaceView.setRenderer(renderer);
    }

    public PanoPlayerSurfaceView(Context context) {
        super(context);
        initView();
    }

    public PanoPlayerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // 移除所有子View
        this.removeAllViews();
        addGLSurfaceView();
        // Set the Renderer for drawing on the GLSurfaceView
        renderer = new PanoPlayer(this, this.getContext());
        glSurfaceView.setRenderer(renderer);
    }

    private void addGLSurfaceView() {
        glSurfaceView = new GLSurfaceView(this.getContext());

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Index 0 keeps the GL view beneath every child added before or after it.
        this.addView(glSurfaceView, 0, lp);

        // Create an OpenGL ES 2.0 context

        glSurfaceView.setEGLContextClientVersion(2);
        // GLSurfaceView only accepts these setters before setRenderer, which is why they are
        // applied here, ahead of every setRenderer call.
        contextFactory = new ContextFactory();
        glSurfaceView.setEGLContextFactory(contextFactory);
        // RGB565 config without alpha, depth or stencil buffer
        configChooser = new ConfigChooser(5, 6, 5, 0, 0, 0);
        glSurfaceView.setEGLConfigChooser(configChooser);
    }

    public ConfigChooser getConfigChooser() {
        return configChooser;
    }

    public ContextFactory getContextFactory() {
        return contextFactory;
    }

    public void setGLSurfaceViewEvent(GLSurfaceViewEvent event) {
        this.event = event;
    }

    public interface GLSurfaceViewEvent {
        void onGLSurfaceViewPause();
        void onGLSurfaceViewResume();
    }

    /**
     * 暂停GLSurfaceView
     */
    public void onPause() {
        // The GL view is paused before the listener hears of it. onResume keeps the same order.
        glSurfaceView.onPause();
        if (event != null) {
            event.onGLSurfaceViewPause();
        }
    }

    /**
     * 恢复GLSurfaceView
     */
    public void onResume() {
        glSurfaceView.onResume();
        if (event != null) {
            event.onGLSurfaceViewResume();
        }
    }

    /**
     * Returns the holder of the current GL view, not of this layout, so the result changes after
     * setRender.
     */
    public SurfaceHolder getHolder() {
        return glSurfaceView.getHolder();
    }
}
