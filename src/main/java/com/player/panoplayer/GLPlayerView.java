package com.player.panoplayer;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.player.data.panoramas.ImageViewData;
import com.player.engine.PanoEvent;
import com.player.render.BaseRenderer;
import com.player.renderer.PanoPlayerSurfaceView;
import com.player.util.MathUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL renderer behind PanoPlayer. It holds the current model, the camera, the gesture handler and
 * the event queue that plugins fill from any thread and the frame loop runs on the GL thread.
 */
public abstract class GLPlayerView implements GLSurfaceView.Renderer, TweenCallback,
        PanoPlayerSurfaceView.GLSurfaceViewEvent {

    public enum ViewModeType {
        GLPLAYERRENDERMODELTYPE_DEFAULTEYE,
        GLPLAYERRENDERMODELTYPE_LEFTEYE,
        GLPLAYERRENDERMODELTYPE_RIGHTEYE
    }

    protected Context context;
    protected PanoPlayerSurfaceView panoView;
    public BaseRenderer model;
    protected GLGesture gesture;
    protected Object flatTouch;
    public Collection<PanoEvent> events;
    ViewMode player_viewmodel = ViewMode.VIEWMODE_DEFAULT;
    ImageViewData ViewData;

    // Camera values tweened by GLPlayerViewAccessor next to the gesture's fov, pitch and yaw; the
    // drags in the 2D modes set the x/y offsets (GL thread).
    public float zoffset = 0f;
    public float znear = 0.1f;
    public float xoffset = 0f;
    public float yoffset = 0f;

    GradAnimation gradAnimation;
    // Camera place and near plane of the fisheye look, and the near plane otherwise.
    private static final float FISHEYE_ZOFFSET = 1f;
    private static final float DEFAULT_ZNEAR = 0.1f;
    private boolean fisheyeOut;
    private long lastFrameTime;
    private int width, height;
    private float roll;
    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];

    public GLPlayerView(PanoPlayerSurfaceView psv, Context c) {
        panoView = psv;
        context = c;
        events = new ConcurrentLinkedQueue<PanoEvent>();
        gesture = new GLGesture(c, this);
        psv.getGLSurfaceView().setOnTouchListener(gesture);
        psv.setGLSurfaceViewEvent(this);
        // GradAnimation tweens up to 5 values at once; the engine's default limit is 3.
        Tween.setCombinedAttributesLimit(5);
        gradAnimation = new GradAnimation(this);
        initPlayer();
    }

    /**
     * Subclasses build their state here. It runs at the end of the constructor, so context and
     * events are already set.
     */
    protected void initPlayer() {
    }

    public Context getContext() {
        return context;
    }

    public GLGesture getGesture() {
        return gesture;
    }

    public void setMode(BaseRenderer renderer) {
        model = renderer;
        if (model != null) {
            model.viewMode = player_viewmodel;
        }
    }

    /**
     * Drops the pending events of the old scene and frees the model's GL resources on the GL
     * thread.
     */
    public void release() {
        final BaseRenderer m = model;
        // The queue is cleared before the release event is added, so the release itself is never
        // dropped; it frees the model captured here, even if setMode swaps the model before the
        // event runs.
        events.clear();
        if (m != null) {
            events.add(new PanoEvent() {
                @Override
                public void run() {
                    m.release();
                }
            });
        }
    }

    /**
     * Draws one frame: takes the camera from the gesture, draws the model (in both eye viewports
     * in the VR modes) and reports each rendered eye to renderModeType.
     */
    protected void draw() {
        // The model is read once, so the whole frame uses the same one even if setMode replaces it
        // meanwhile.
        BaseRenderer m = model;
        if (m != null) {
            float[] euler = gesture.getEuler();
            roll = euler[0];
            m.pitch = euler[1];
            m.yaw = euler[2];
            m.fov = gesture.getFovy();
            if (isFlatMode(m.viewMode) && height > 0) {
                // A zoom out keeps the pan within the picture too.
                keepPanInPicture(m, xoffset, yoffset);
            }
        }
        if (isVrMode()) {
            drawEye(m, ViewModeType.GLPLAYERRENDERMODELTYPE_LEFTEYE);
            renderModeType(ViewModeType.GLPLAYERRENDERMODELTYPE_LEFTEYE);
            drawEye(m, ViewModeType.GLPLAYERRENDERMODELTYPE_RIGHTEYE);
            renderModeType(ViewModeType.GLPLAYERRENDERMODELTYPE_RIGHTEYE);
            // Restores the full-surface viewport after the two eye viewports.
            GLES20.glViewport(0, 0, width, height);
        } else {
            drawEye(m, ViewModeType.GLPLAYERRENDERMODELTYPE_DEFAULTEYE);
            renderModeType(ViewModeType.GLPLAYERRENDERMODELTYPE_DEFAULTEYE);
        }
    }

    /**
     * Called after draw for each eye rendered in the frame; PanoPlayer places hotspots and runs
     * the gaze triggers here.
     */
    public void renderModeType(ViewModeType modeType) {
    }

    public void setGyroEnable(boolean enable) {
        gesture.setGyroEnable(enable);
    }

    /**
     * Applies the scene's view: the view mode, then look-at and fov (kept within fovmin and
     * fovmax) reached through GradAnimation, which also moves the camera to the mode's place.
     */
    public void setImageViewData(final ImageViewData data) {
        ViewData = data;
        // A null scene or an unknown viewmode string gives VIEWMODE_DEFAULT.
        player_viewmodel = toViewMode(data != null ? data.viewmode : null);
        if (model != null) {
            model.viewMode = player_viewmodel;
        }
        float fov = data != null ? data.fov : 0f;
        // The fov is clamped only when fovmax is positive and not below fovmin. For example,
        // fovmin 60, fovmax 120 and fov 150 give 120; otherwise the scene's fov is used as is.
        if (data != null && data.fovmax > 0 && data.fovmax >= data.fovmin) {
            fov = Math.max(data.fovmin, Math.min(data.fovmax, fov));
        }
        fisheyeOut = data != null && player_viewmodel == ViewMode.VIEWMODE_FISHEYE;
        final ViewMode mode = player_viewmodel;
        final float target = fov;
        final float zoffset = fisheyeOut ? FISHEYE_ZOFFSET : 0f;
        // Tweens start on the GL thread, which updates them; a new scene starts unpanned.
        events.add(new PanoEvent() {
            @Override
            public void run() {
                // Reset on the GL thread, where draw and the drags read the offsets.
                xoffset = 0f;
                yoffset = 0f;
                if (data != null) {
                    gradAnimation.SetAnimation(mode, target, data.vlookat, MathUtil.convertYaw(data.hlookat),
                            zoffset, DEFAULT_ZNEAR);
                }
            }
        });
    }

    /**
     * Pinch in the fisheye view: fingers closing (positive delta) pull the camera back to the
     * sphere's wall (the fisheye look, at fovmax), opening brings it back to the centre at the
     * scene's fov.
     */
    void setfisheyeAnimationViewMode(float delta) {
        final boolean out = delta > 0;
        // Ignores a zero delta, a pinch toward the state the view is already in, and a call before
        // any scene data is set.
        if (delta == 0 || out == fisheyeOut || ViewData == null) {
            return;
        }
        fisheyeOut = out;
        final float fov = out ? ViewData.fovmax : ViewData.fov;
        events.add(new PanoEvent() {
            @Override
            public void run() {
                gradAnimation.SetfisheyeAnimation(fov, (float) Math.toDegrees(gesture.pitch), gesture.yaw,
                        out ? FISHEYE_ZOFFSET : 0f);
            }
        });
    }

    /**
     * Drag in the 2D modes (view pixels): the picture follows the finger, kept within the
     * picture.
     */
    void setxyAnimationViewMode(final float dx, final float dy) {
        events.add(new PanoEvent() {
            @Override
            public void run() {
                BaseRenderer m = model;
                if (m == null || height == 0) {
                    return;
                }
                // One view row spans 2 * zoom / height of the mesh; rows count downwards.
                float zoom = gesture.getFovy() / 90f;
                // Example: fovy 90 (zoom 1), height 1000, dx 100 pans x by 0.2. dy is subtracted
                // because GL y grows upwards.
                keepPanInPicture(m, xoffset + dx * 2f * zoom / height, yoffset - dy * 2f * zoom / height);
            }
        });
    }

    /**
     * Pans to (x, y), kept within the picture at the current zoom: the 2D meshes are 2 high and
     * as wide as the model draws them.
     */
    private void keepPanInPicture(BaseRenderer m, float x, float y) {
        float zoom = gesture.getFovy() / 90f;
        // The visible half-width is zoom * width / height. Example: flatHalfWidth 2, zoom 1,
        // 1500x1000 gives maxx 0.5. A picture narrower than the view gets 0, so it stays centred.
        float maxx = Math.max(0f, m.flatHalfWidth() - zoom * width / height);
        // The mesh's half-height is 1, so zoom 0.5 allows 0.5 up or down, and zoom 1 or more locks
        // y at 0.
        float maxy = Math.max(0f, 1f - zoom);
        xoffset = Math.max(-maxx, Math.min(maxx, x));
        yoffset = Math.max(-maxy, Math.min(maxy, y));
    }

    static boolean isFlatMode(ViewMode mode) {
        return mode == ViewMode.VIEWMODE_PLANE || mode == ViewMode.VIEWMODEL_LINEFLAT
                || mode == ViewMode.VIEWMODEL_WIDE_ANGLE;
    }

    /**
     * Yaw and pitch (radians) of the view ray through the eye's centre column at the given pixel
     * row.
     */
    public PointF getCenterYawAndPitchPoint(ViewModeType type, int skinheight) {
        BaseRenderer m = model;
        if (m == null) {
            return new PointF(0f, 0f);
        }
        int[] vp = getEyeViewport(type);
        float halfH = vp[3] / 2f;
        float angle = 0f;
        if (halfH > 0) {
            // Rows above the centre look up, which is positive pitch.
            float dy = (height / 2f - skinheight) / halfH;
            angle = (float) Math.atan(dy * Math.tan(Math.toRadians(m.fov) / 2.0));
        }
        // Only the yaw is normalised; the pitch plus the angle is returned unbounded.
        return new PointF(MathUtil.normalizeAngle(m.yaw), m.pitch + angle);
    }

    public ViewMode getViewMode() {
        return player_viewmodel;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        BaseRenderer m = model;
        if (m != null) {
            m.onSurfaceCreated();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        // Until this first call, width and height are 0, and the pan code skips work while height
        // is 0.
        this.height = height;
        GLES20.glViewport(0, 0, width, height);
    }

    /**
     * Frame loop: run and remove the queued events, advance the tweens by the elapsed time (ms),
     * then draw once.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        // Each event is removed before it runs, so an event that throws is not run again. The
        // concurrent queue's iterator is weakly consistent, so events added during this loop may
        // run in this same frame.
        Iterator<PanoEvent> it = events.iterator();
        while (it.hasNext()) {
            PanoEvent event = it.next();
            it.remove();
            event.run();
        }

        long now = SystemClock.uptimeMillis();
        // The first frame, and the first after a resume, advances the tweens by 0 rather than by
        // the whole gap.
        float delta = lastFrameTime == 0 ? 0f : now - lastFrameTime;
        lastFrameTime = now;
        gradAnimation.manager.update(delta);

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        draw();
    }

    @Override
    public void onGLSurfaceViewPause() {
    }

    @Override
    public void onGLSurfaceViewResume() {
        // The paused time is not fed to the tweens.
        lastFrameTime = 0;
    }

    /**
     * Tweens report only COMPLETE; the camera already holds the final values.
     */
    @Override
    public void onEvent(int type, BaseTween<?> source) {
    }

    private boolean isVrMode() {
        return player_viewmodel == ViewMode.VIEWMODE_VR_HORIZONTAL
                || player_viewmodel == ViewMode.VIEWMODE_VR_VERTICAL;
    }

    /**
     * x, y, w, h of the eye's viewport: side by side in VR_HORIZONTAL, left eye on top in
     * VR_VERTICAL.
     */
    private int[] getEyeViewport(ViewModeType type) {
        if (type == ViewModeType.GLPLAYERRENDERMODELTYPE_DEFAULTEYE || !isVrMode()) {
            return new int[] {0, 0, width, height};
        }
        boolean left = type == ViewModeType.GLPLAYERRENDERMODELTYPE_LEFTEYE;
        if (player_viewmodel == ViewMode.VIEWMODE_VR_HORIZONTAL) {
            return new int[] {left ? 0 : width / 2, 0, width / 2, height};
        }
        return new int[] {0, left ? height / 2 : 0, width, height / 2};
    }

    private void drawEye(BaseRenderer m, ViewModeType type) {
        if (m == null) {
            return;
        }
        int[] vp = getEyeViewport(type);
        GLES20.glViewport(vp[0], vp[1], vp[2], vp[3]);
        setEyeMatrix(m, vp, projectionMatrix, viewMatrix, mvpMatrix);
        m.drawFrame(mvpMatrix);
    }

    /**
     * The camera drawEye draws with in the viewport vp, into the given projection, view and
     * model-view-projection matrices (projectToScreen passes its own).
     */
    private void setEyeMatrix(BaseRenderer m, int[] vp, float[] projectionMatrix, float[] viewMatrix,
            float[] mvpMatrix) {
        // A zero-height viewport uses aspect 1 instead of dividing by zero.
        float aspect = vp[3] == 0 ? 1f : (float) vp[2] / vp[3];
        ViewMode mode = m.viewMode;
        Matrix.setIdentityM(viewMatrix, 0);
        if (isFlatMode(mode)) {
            // 2D modes: the meshes are 2 high (as wide as their picture), fov zooms and the x/y
            // offsets pan.
            float zoom = m.fov / 90f;
            // Example: zoom 1 and aspect 1.5 show x from -1.5 to 1.5 and y from -1 to 1.
            Matrix.orthoM(projectionMatrix, 0, -aspect * zoom, aspect * zoom, -zoom, zoom, -1f, 1f);
            Matrix.translateM(viewMatrix, 0, xoffset, yoffset, 0f);
        } else {
            // Positive yaw turns the view left and positive pitch turns it up.
            Matrix.perspectiveM(projectionMatrix, 0, m.fov, aspect, znear, 100f);
            // The translation comes before the rotations, so it moves the camera along its own
            // view axis. zoffset 1 sets the camera back on the wall of the unit sphere.
            Matrix.translateM(viewMatrix, 0, xoffset, yoffset, -zoffset);
            // A point is turned by yaw first, then pitch, then roll; changing the order changes
            // the view for any non-zero pitch.
            Matrix.rotateM(viewMatrix, 0, (float) Math.toDegrees(roll), 0f, 0f, 1f);
            Matrix.rotateM(viewMatrix, 0, (float) -Math.toDegrees(m.pitch), 1f, 0f, 0f);
            Matrix.rotateM(viewMatrix, 0, (float) -Math.toDegrees(m.yaw), 0f, 1f, 0f);
        }
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
    }

    private static ViewMode toViewMode(String viewmode) {
        if (viewmode == null) {
            return ViewMode.VIEWMODE_DEFAULT;
        }
        String s = viewmode.toLowerCase(Locale.US);
        if (s.equals("flat") || s.equals("plane")) {
            return ViewMode.VIEWMODE_PLANE;
        } else if (s.equals("lineflat")) {
            return ViewMode.VIEWMODEL_LINEFLAT;
        } else if (s.equals("fisheye")) {
            return ViewMode.VIEWMODE_FISHEYE;
        } else if (s.equals("wideangle") || s.equals("wide_angle")) {
            return ViewMode.VIEWMODEL_WIDE_ANGLE;
        } else if (s.equals("vr") || s.equals("vr_horizontal")) {
            return ViewMode.VIEWMODE_VR_HORIZONTAL;
        } else if (s.equals("vr_vertical")) {
            return ViewMode.VIEWMODE_VR_VERTICAL;
        }
        return ViewMode.VIEWMODE_DEFAULT;
    }

    /**
     * Screen place (view pixels) of the direction at horizontal angle ath and vertical angle atv
     * (degrees, as a hotspot's) for the given eye; false when it is behind the viewer.
     */
    public boolean projectToScreen(float ath, float atv, ViewModeType eye, PointF out) {
        BaseRenderer m = model;
        if (m == null) {
            return false;
        }
        int[] vp = getEyeViewport(eye);
        // The camera of drawEye, applied to the point the sphere mesh (radius 1) has in that
        // direction: ath 0 looks down -z, positive ath to the right (+x), positive atv up (+y).
        float[] mvp = new float[16];
        setEyeMatrix(m, vp, new float[16], new float[16], mvp);
        double h = Math.toRadians(ath);
        double v = Math.toRadians(atv);
        float[] point = {(float) (Math.cos(v) * Math.sin(h)), (float) Math.sin(v),
                (float) (-Math.cos(v) * Math.cos(h)), 1f};
        float[] clip = new float[4];
        Matrix.multiplyMV(clip, 0, mvp, 0, point, 0);
        // Behind the viewer, or in VR beside this eye's half.
        if (clip[3] <= 0f || (eye != ViewModeType.GLPLAYERRENDERMODELTYPE_DEFAULTEYE
                && Math.abs(clip[0] / clip[3]) > 1f)) {
            return false;
        }
        // GL viewports count rows from the bottom, views from the top.
        out.x = vp[0] + (clip[0] / clip[3] + 1f) / 2f * vp[2];
        // Example: ndc y 1 in a full-height viewport gives out.y 0, the top row of the view.
        out.y = height - vp[1] - (clip[1] / clip[3] + 1f) / 2f * vp[3];
        return true;
    }
}
