/*
 * Drives panorama playback on top of GLPlayerView. It turns parsed ManagerData into a chosen
 * panorama, picks a rendering plugin by the image type string, and sets up hotspots, triggers and
 * background music around it. Control runs play, clearScene, URL parsing, setManagerData on the
 * main thread, calibrateImage, notifyPanoOnLoading and then playCurrentPano; loadPano re-enters
 * the same path for a named scene. The current plugin, current panorama and isScenesInit flag are
 * shared by these steps and by release, and draw and renderModeType read them on each call. Every
 * listener callback in this class is posted to the main looper through one static handler.
 */
package com.player.panoplayer;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.player.util.MathUtil;
import com.player.util.ImageBuffer;
import com.player.calibration.CalibrationManager;
import com.player.data.ManagerData;
import com.player.data.panoramas.BackMusic;
import com.player.data.panoramas.Image;
import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.event.TriggerDetector;
import com.player.panoplayer.hotpot.HotspotManager;
import com.player.panoplayer.music.AbsMusicPlayer;
import com.player.panoplayer.music.MusicManager;
import com.player.panoplayer.plugin.CubePlugin;
import com.player.panoplayer.plugin.Sphere4Plugin;
import com.player.panoplayer.plugin.SpherePlugin;
import com.player.panoplayer.plugin.Video4Plugin;
import com.player.panoplayer.plugin.VideoPlugin;
import com.player.panoplayer.plugin.VideoRecordPlugin;
import com.player.panoplayer.plugin.WVideoPlugin;
import com.player.panoplayer.plugin.WideAngleImgPLugin;
import com.player.renderer.PanoPlayerSurfaceView;
import com.player.util.DLog;
import com.player.util.PLImageLoaderQueue;
import com.player.util.ThreadConvert;

import java.util.HashMap;
import java.util.List;

import org.opencv.android.OpenCVLoader;

public class PanoPlayer extends GLPlayerView{

    /**
     * Reasons passed to the listener's PanoPlayOnError. PANO_PLAY_SUCCESS is never sent from this
     * class.
     */
    public enum PanoPlayerErrorCode {
        PANO_PLAY_SUCCESS,
        PANO_PLAY_MANAGER_DATA_IS_EMPTY,
        PANO_SETTING_DATA_IS_EMPTY,
        PANO_PANORAMALIST_IS_EMPTY,
        PANO_PLAY_URL_IS_EMPTY,
        PANO_IMAGE_LOAD_ERROR,
        PANO_LACK_CALIBRATION
    }

    public enum PanoVideoPluginStatus {
        VIDEO_STATUS_PLAYING,
        VIDEO_STATUS_PAUSE,
        VIDEO_STATUS_STOP,
        VIDEO_STATUS_FINISH,
        VIDEO_STATUS_BUFFER_EMPTY,
        VIDEO_STATUS_HW_TO_AVCODEC,
        VIDEO_STATUS_PREPARED,
        VIDEO_STATUS_UNPREPARED
    }
    public enum PanoPlayerErrorStatus {
        ERRORSTATUS_NERWORK,
        ERRORSTATUS_FORMAT
    }
    private static final String TAG = "PanoPlayer";
    private String basePath;

    private HotspotManager hotspotManager;
    /**
     * Plugins are created once in initPlayer and reused across scenes, keyed by the strings that
     * image.type is matched against in playCurrentPano. release looks up the "video" entry
     * directly, so that key must stay present.
     */
    private HashMap<String, Plugin> plugindic;
    /**
     * Plugin enabled for the current panorama. It is null before the first successful
     * playCurrentPano and after an unknown type. draw, rePlay and GetVideoHardcodecs test its
     * class to decide what to do.
     */
    private Plugin curPlugin;
    private ManagerData managerData;
    private PanoramaData currentPanoramaData;
    private TriggerDetector triggerDetector;

    private MusicManager musicManager;

    private Context mcontext;
    /**
     * Copied into the plugin on each playCurrentPano, so a change takes effect on the next scene
     * load, not the running one.
     */
    private boolean scale3K = false;
    /**
     * True once the global background music of the current ManagerData has been handled.
     * clearScene and release reset it, so the next playCurrentPano builds that player again.
     */
    private boolean isScenesInit = false;
    /**
     * Passed to the plugin through setModelPointcount on each scene load. Zero until
     * setModelPointcount is called.
     */
    private int pointSizeY = 0;

    IPanoPlayerListener listener;
    private IPanoPlayerVideoPluginListener videopluginlistener;
    private IPanoPlayerHotpotListener hotpotlistener;
    /**
     * Static and bound to the main looper, so every PanoPlayer instance posts its listener
     * callbacks and the parsed-data hand-off onto the UI thread.
     */
    static Handler handler = new Handler(Looper.getMainLooper());

    public PanoPlayer(PanoPlayerSurfaceView psv, Context c) {
        super(psv, c);
    }

    @Override
    protected void initPlayer() {
        super.initPlayer();
        // Each plugin receives this player at construction. The map keys are the image type names
        // that playCurrentPano matches.
        plugindic = new HashMap<String, Plugin>();
        plugindic.put("video", new VideoPlugin(this));
        plugindic.put("record", new VideoRecordPlugin(this));
        plugindic.put("cube", new CubePlugin(this));
        plugindic.put("sphere", new SpherePlugin(this));
        plugindic.put("sphere4", new Sphere4Plugin(this));
        plugindic.put("video4", new Video4Plugin(this));
        plugindic.put("wangle", new WideAngleImgPLugin(this));
        plugindic.put("wvideo", new WVideoPlugin(this));
        mcontext = context;
        triggerDetector = new TriggerDetector(this);
        hotspotManager = new HotspotManager(mcontext, this);

        musicManager = new MusicManager();
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    /**
     * Pauses the current scene's music and the global music. Either player may be absent, hence
     * the null checks.
     */
    public void pauseAllBackgroundMusic() {
        if (getCurSceneMusicPlayer() != null) {
            getCurSceneMusicPlayer().pauseBackgroundMusic();
        }

        if (getScenesMusicPlayer() != null) {
            getScenesMusicPlayer().pauseBackgroundMusic();
        }
    }

    public void resumeAllBackgroundMusic() {
        if (getCurSceneMusicPlayer() != null) {
            getCurSceneMusicPlayer().resumeBackgroundMusic();
        }

        if (getScenesMusicPlayer() != null) {
            getScenesMusicPlayer().resumeBackgroundMusic();
        }
    }

    public void pauseAllHotMusic() {
        hotspotManager.pauseHotMusic();
    }

    public void resumeAllHotMusic() {
        hotspotManager.resumeHotMusic();
    }

    public RelativeLayout getHotLayout() {
        return panoView.getHotLayout();
    }

    public void setListener(IPanoPlayerListener listener) {
        this.listener = listener;
    }

    public IPanoPlayerListener getListener() {
        return listener;
    }

    public void setVideoPluginListener(IPanoPlayerVideoPluginListener videopluginlistener) {
        this.videopluginlistener = ThreadConvert.convertVideo(getContext(), videopluginlistener);
    }

    public IPanoPlayerVideoPluginListener getVideoPluginListener() {
        return this.videopluginlistener;
    }
    public void setHotpotListener(IPanoPlayerHotpotListener hotpotlistener) {
        this.hotpotlistener = hotpotlistener;
    }

    public IPanoPlayerHotpotListener getHotpotListener() {
        return this.hotpotlistener;
    }
    public void SetScale3K(boolean scale3K) {
        this.scale3K = scale3K;
    }

    public void setModelPointcount(int pointcount) {
        this.pointSizeY = pointcount;
    }

    public AbsMusicPlayer getCurSceneMusicPlayer() {
        // The factory derives the id from the current panorama, so after loadPano switches
        // panoramas this looks up the new scene's player. Callers treat a null result as no
        // player.
        String playerid = musicManager.getMusicPlayerFactory().getSceneBgPlayerId(currentPanoramaData);
        return musicManager.getMusicPlayerById(playerid);
    }

    public AbsMusicPlayer getScenesMusicPlayer() {
        String playerid = musicManager.getMusicPlayerFactory().getScenesBgPlayerId();
        return musicManager.getMusicPlayerById(playerid);
    }

    /**
     * Application-wide setup of the image loader queue, the calibration manager and OpenCV, done
     * through static calls and independent of any player instance.
     */
    public static void init(Application app) {
        PLImageLoaderQueue.init(app);
        CalibrationManager.getInstance().init(app);
        if (!OpenCVLoader.initDebug()) {
        }
    }

    /**
     * Tears down the previous scene before a new URL is parsed: the model is released if present,
     * hotspots are cleared, and both music players are released. The global music flag is also
     * reset, so it is rebuilt for the new data.
     */
    private void clearScene() {
        if (model != null) {
            release();
        }

        isScenesInit = false;

        hotspotManager.ClearHot();
        musicManager.release(getCurSceneMusicPlayer());
        musicManager.release(getScenesMusicPlayer());
    }

    public void Play(PanoPlayerUrl url) {
        play(url,null);
    }

    /**
     * A null url does nothing and keeps the current scene. Otherwise the old scene is torn down
     * first; parsing then reports back through the callback, and its result is posted to the main
     * thread before setManagerData runs.
     */
    public void play(final PanoPlayerUrl url,final List<OptionValue> options) {
        if (url != null) {
            clearScene();
            url.ParserManagerData(new PanoPlayerUrl.PanoPlayerParserCallBack() {
                @Override
                public void Success(final ManagerData managerData) {
                    handler.post(new Runnable() {
                        public void run(){
                            setManagerData(managerData, options);
                        }
                    });
                }
            });
        }
    }

    /**
     * 程序切入后台后 暂停背景音乐 以及 触发音乐
     */
    @Override
    public void onGLSurfaceViewPause() {
        super.onGLSurfaceViewPause();
        pauseAllBackgroundMusic();
        pauseAllHotMusic();
    }

    /**
     * 程序切入前台后重新开启背景音乐 以及 触发音乐
     */
    @Override
    public void onGLSurfaceViewResume() {
        super.onGLSurfaceViewResume();
        resumeAllBackgroundMusic();
        resumeAllHotMusic();
    }

    /**
     * Only acts when the current plugin is a VideoPlugin; any other type ignores the call.
     */
    public void rePlay(){
        if(curPlugin!=null&&curPlugin instanceof VideoPlugin)
        {
            ((VideoPlugin)curPlugin).replayer();
        }
    }
    /**
     * Checks run in order: null data, missing settings, empty panorama list, empty image url. Each
     * failure posts one error code and stops. managerData is stored before the null check, so
     * getManagerData then returns null. On success the start panorama is chosen and calibrateImage
     * continues asynchronously.
     */
    public void setManagerData(ManagerData mdata, final List<OptionValue> options) {
        this.managerData = mdata;

        if(managerData == null) {
            this.notifyPanoPlayOnError(PanoPlayerErrorCode.PANO_PLAY_MANAGER_DATA_IS_EMPTY);
            return;
        }
        managerData.basePath = basePath;
        hotspotManager.setBasepath(basePath);

        if(managerData.settings == null) {
            this.notifyPanoPlayOnError(PanoPlayerErrorCode.PANO_SETTING_DATA_IS_EMPTY);
            return;
        }
        // scenes and panoramalist are expected to be non-null here; only emptiness is checked.
        if (this.managerData.scenes.panoramalist.size() != 0) {

            PanoramaData find = null;
            for(int i=0;i<managerData.scenes.panoramalist.size();i++){
                PanoramaData data = managerData.scenes.panoramalist.get(i);
                // panoinit names the start scene. For example, with panoinit "b" and scenes a, b,
                // c, the loop stops at b.
                if(managerData.settings.panoinit.equals(data.name)){
                    find = data;
                    break;
                }
            }
            //没有找到 就从0索引开始加载
            if(find == null){
                find = managerData.scenes.panoramalist.get(0);
            }
            this.currentPanoramaData = find;

            // Only the url is checked here. The image type and its calibration are checked later,
            // in playCurrentPano.
            if(TextUtils.isEmpty(this.currentPanoramaData.image.url)) {
                this.notifyPanoPlayOnError(PanoPlayerErrorCode.PANO_PLAY_URL_IS_EMPTY);
                return;
            }
           calibrateImage(options);
        } else {
            this.notifyPanoPlayOnError(PanoPlayerErrorCode.PANO_PANORAMALIST_IS_EMPTY);
        }


    }


    /**
     * Calls image.Parser with its biaoding field only for a nonzero device, then schedules the
     * loading notification that leads to playCurrentPano. That method's calibration check reads
     * image.lenParam afterwards.
     */
    private void calibrateImage(List<OptionValue> options){
        Image image = this.currentPanoramaData.image;
        if(image != null) {
            if(image.device!=0)
            image.Parser(image.biaoding);
        }
        notifyPanoOnLoading(options);
    }

    /**
     * Runs on the main thread from the task posted by notifyPanoOnLoading. It swaps the plugin,
     * the music and the hotspots over to currentPanoramaData.
     */
    private void playCurrentPano(List<OptionValue> options){
        if (this.currentPanoramaData == null) {
            DLog.w(TAG,
                    "playCurrentPanoInternal()-->currentPanoramaData==null ,return!!!");
            return;
        }

        Image image = this.currentPanoramaData.image;
        // Calibration is lacking when the image comes from a nonzero device, has no lens
        // parameters, and its view mode is not "flat"; missing view data counts as not flat. For
        // example, device 1 with an empty lenParam and viewmode "sphere" is lacking, while the
        // same image with viewmode "FLAT" is not.
        boolean isLackCalibrate = image.device != 0 && image.lenParam.size() == 0 && (currentPanoramaData.imageViewData==null||currentPanoramaData.imageViewData.viewmode==null||
                !"flat".equalsIgnoreCase(currentPanoramaData.imageViewData.viewmode));
        // A video lacking calibration stops here, before any plugin, trigger or hotspot state
        // changes.
        if(image.type.equals("video") ? isLackCalibrate : false ) { //only video shows the error
            this.notifyPanoPlayOnError(PanoPlayerErrorCode.PANO_LACK_CALIBRATION);
            DLog.e(TAG, "标注问题退出播放，device:"+image.device+",lenparam size:"+image.lenParam.size()+",model:"+(currentPanoramaData.imageViewData==null?null:currentPanoramaData.imageViewData.viewmode));
            return;
        }

        // Old scene state is cleared before the new plugin is chosen. The previous plugin is
        // disabled and its scene music released even if the new type turns out to be unknown.
        triggerDetector.clear();
        hotspotManager.ClearHot();

        Log.d(TAG, "current paly " + image.type);

        String type = image.type;
        if (curPlugin != null)
            curPlugin.DisablePlugin();
        if (getCurSceneMusicPlayer() != null) {
            getCurSceneMusicPlayer().release();
        }
        // Reset so that an unmatched type leaves curPlugin null instead of pointing at the
        // disabled plugin.
        curPlugin = null;
        if (type.equals("cube")) {
            curPlugin = plugindic.get("cube");
        } else if (type.equals("sphere")) {
            curPlugin = plugindic.get("sphere");
        } else if (type.equals("sphere4")) {
            curPlugin = plugindic.get("sphere4");
        }  else if (type.equals("video")) {
            curPlugin = plugindic.get("video");
        } else if (type.equals("record")) {
            curPlugin = plugindic.get("record");
        } else if (type.equals("wangle")) {
            curPlugin = plugindic.get("wangle");
        } else if(type.equals("wvideo"))
        {   curPlugin = plugindic.get("wvideo");    }
        else if (type.equals("video4")) {
            curPlugin = plugindic.get("video4");
        }
        // No plugin plays a type that matches none of the keys.
        if (curPlugin == null) {
            // This code is reported for a type string that has no plugin.
            this.notifyPanoPlayOnError(PanoPlayerErrorCode.PANO_IMAGE_LOAD_ERROR);
            return;
        }
        // Options, scale and point count are applied after EnablePlugin and before SetPanoData, so
        // the plugin is configured by the time it receives the panorama.
        curPlugin.setOptions(options);
        curPlugin.EnablePlugin();
        curPlugin.setScale3K(scale3K);
        curPlugin.setModelPointcount(pointSizeY);
        curPlugin.SetPanoData(this.currentPanoramaData);
        // Posted, so the listener hears PanoPlayOnEnter after this method returns, when the music
        // and hotspots below are already set up.
        notifyPanoOnEnter(this.currentPanoramaData);

        //只在第一次进创景的了第一个场景的时候 才初始化全局音乐
        // and again after release, which releases it with the other music.
        if (!isScenesInit) {
            // A missing backmp3 or an empty url still marks the scenes as initialised, so no
            // global music is tried again until clearScene or release resets the flag. The player
            // created here is the one getScenesMusicPlayer finds.
            BackMusic bgm = this.managerData.backmp3;
            if (bgm != null) {
                String musicUrl = bgm.url;
                if (!TextUtils.isEmpty(musicUrl)) {
                    AbsMusicPlayer player = musicManager.getMusicPlayerFactory().createScenesBgPlayer(mcontext, bgm);
                    player.setBackgroundVolume(bgm.volume);
                    if (bgm.isautoplay) {
                        player.startBackgroundMusic();
                    }
                }
            }
            this.isScenesInit = true;
        }

        //情景音乐初始化
        BackMusic bgm = this.currentPanoramaData.backmp3;
        // Scene music is rebuilt on each playCurrentPano, because the previous scene's player was
        // released above. The volume is read from the same backmp3 object as bgm.
        if (bgm != null) {
            String musicUrl = bgm.url;
            if (!TextUtils.isEmpty(musicUrl)) {
                AbsMusicPlayer player = musicManager.getMusicPlayerFactory().createSceneMusicPlayer(mcontext, this.currentPanoramaData);
                player.setBackgroundVolume(this.currentPanoramaData.backmp3.volume);
                if (bgm.isautoplay) {
                    player.startBackgroundMusic();
                }
            }
        }
        // View data is applied before hotspots are added for the new panorama.
        setImageViewData(currentPanoramaData.imageViewData);
        hotspotManager.AddPanoData(this.currentPanoramaData);
    }

    public ManagerData getManagerData() {
        return managerData;
    }

    /**
     * Switches to the panorama called name within the already loaded ManagerData, so managerData
     * must be set. The model is released before the lookup. The leave event for the old panorama
     * is posted before the new one goes through calibrateImage, which leads to the usual loading
     * and enter callbacks. A name that matches no panorama changes nothing further.
     */
    public void loadPano(String name, final List<OptionValue> options) {
        if (model != null) {
            release();
        }
        PanoramaData find = null;
        for(int i=0;i<managerData.scenes.panoramalist.size();i++){
            PanoramaData data = managerData.scenes.panoramalist.get(i);
            if(data.name.equals(name)){
                find = data;
                break;
            }
        }
        if(find != null) {
            if(this.currentPanoramaData != null) {
                notifyPanoOnLeave(this.currentPanoramaData);
            }
            this.currentPanoramaData = find;
            calibrateImage(options);
        }
    }

    public TriggerDetector getTriggerDetector() {
        return triggerDetector;
    }

    public PanoramaData getCurrentPanoramaData() {
        return this.currentPanoramaData;
    }

    /**
     * Ignored when there is no bitmap or no current plugin.
     */
    public void setShowImage(Bitmap bmp) {
        if(bmp != null && curPlugin != null){
            curPlugin.setShowImage(bmp);
        }
    }
    public void setShowImage(ImageBuffer data) {
        if(data != null && curPlugin != null){
            curPlugin.setShowImage(data);
        }
    }

    /**
     * set surfaceview horizontal lookat
     *
     * @param ath view
     */
    public void setHLookAt(float ath) {
        // Needs both the gesture and the model. The yaw is passed through MathUtil.convertYaw,
        // while setVLookAt uses a plain degree-to-radian conversion.
        if(gesture != null && model!=null ) {
            gesture.yaw = (MathUtil.convertYaw(ath));
            model.yaw = (MathUtil.convertYaw(ath));
        }
    }

    /**
     * set surfaceview vertical lookat
     *
     * @param atv view
     */
    public void setVLookAt(float atv) {
        if(gesture != null && model!=null ){
            // atv is in degrees: 30 gives about 0.5236 radians, set on both the gesture and the
            // model.
            gesture.pitch = (float) Math.toRadians(atv);
            model.pitch = (float) Math.toRadians(atv);

        }
    }
    /**
     * set surfaceview horizontal lookat
     *
     * @param ath view
     */
    public void setGHLookAt(float ath) {
        // A relative move in degrees, applied to the gesture only. For example, ath 90 adds about
        // 1.5708 radians to the current yaw; the model is not touched.
        if(gesture!=null)
        {
            gesture.yaw += (float) Math.toRadians(ath);
        }
    }
    /**
     * set surfaceview vertical lookat
     *
     * @param atv view
     */
    public void setGVLookAt(float atv) {
        if(gesture!=null)
        {
            // Adds to the current pitch the same way, e.g. -10 lowers it by about 0.1745 radians.
            gesture.pitch  += (float) Math.toRadians(atv);
        }
    }


    public void setFov(float fov) {
        // fov is passed on unconverted, unlike the look-at setters.
        if(gesture != null && model!=null ) {
            gesture.setFovy(fov);
            model.fov = fov;
        }
    }

    /**
     * 设置视图缩放最小值
     *
     * @param fovMin
     */
    public void setFovMin(float fovMin) {
        // Only stored on the current panorama's view data. This method does not apply it to the
        // gesture, and another panorama keeps its own value.
        if(currentPanoramaData != null && currentPanoramaData.imageViewData != null) {
            currentPanoramaData.imageViewData.fovmin = fovMin;
        }
    }

    /**
     * 设置视图缩放最大值
     *
     * @param fovMax
     */
    public void setFovMax(float fovMax) {
        if(currentPanoramaData!=null&&currentPanoramaData.imageViewData != null) {
            currentPanoramaData.imageViewData.fovmax = fovMax;
        }
    }

    /**
     * Besides the base release, this drops the model and flat touch handler, releases every music
     * player, so that the next scene starts the global music again, and always releases the video
     * plugin, whichever plugin is current.
     */
    @Override
    public void release() {
        super.release();
        // Clearing the model makes the model != null checks in clearScene and loadPano skip a
        // second release, and turns the look-at and fov setters into no-ops until a model exists
        // again.
        model = null;
        flatTouch = null;
        musicManager.releaseAll();
        isScenesInit = false;
        ((VideoPlugin)plugindic.get("video")).release();

    }

    public Plugin getCurPlugin() {
        return curPlugin;
    }

    /**
     * Returns false whenever the current plugin is not a VideoPlugin.
     */
    public boolean GetVideoHardcodecs() {
        if(curPlugin!=null&&curPlugin instanceof VideoPlugin)
        {
            return  ((VideoPlugin)curPlugin).GetVideoHardcodecs();
        }
        return  false;
    }


    // 自定义视频混合渲染.
    @Override
    protected void draw() {
        // Each of the three video plugin classes wraps the base draw in its startdraw and enddraw
        // calls, so its own steps come before and after every frame. Other plugins, or no plugin,
        // take the plain base draw.
        if(this.curPlugin != null && this.curPlugin instanceof VideoPlugin) {
            VideoPlugin plugin = (VideoPlugin)this.curPlugin;
            plugin.startdraw();
            super.draw();
            plugin.enddraw();
        } else if(this.curPlugin != null && this.curPlugin instanceof WVideoPlugin) {
            WVideoPlugin plugin = (WVideoPlugin)this.curPlugin;
            plugin.startdraw();
            super.draw();
            plugin.enddraw();
        } else if(this.curPlugin != null && this.curPlugin instanceof Video4Plugin) {
            Video4Plugin plugin = (Video4Plugin)this.curPlugin;
            plugin.startdraw();
            super.draw();
            plugin.enddraw();
        } else {
            super.draw();
        }
    }
    @Override
    public void renderModeType(GLPlayerView.ViewModeType modeType) {
        // Hotspots need loaded data, settings and a model. The trigger detector below renders on
        // every call regardless.
        if(managerData != null) {
            if(managerData.settings != null) {
                if(hotspotManager != null && model != null) {
                    // hotspots are not rendered in the 2D view modes
                    if(model.viewMode != ViewMode.VIEWMODE_PLANE && model.viewMode != ViewMode.VIEWMODEL_LINEFLAT && model.viewMode != ViewMode.VIEWMODEL_WIDE_ANGLE) {
                        hotspotManager.Render(modeType);
                    }
                }
            }
        }
        triggerDetector.render(modeType);
    }
    /***************************************************
     ###############  以下是插件事件通知 ########################
     ***************************************************/
    /*** 播放器loading */
    private void notifyPanoOnLoading(final List<OptionValue> options) {
        // playCurrentPano runs inside this posted task and only when a listener is set, so a
        // player without a listener never starts a plugin.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(listener != null)  {
                    listener.PanoPlayOnLoading();
                    playCurrentPano(options);
                }
            }
        });
    }

    /*** 播放器loaded完成 */
    public void notifyPanoOnLoaded() {
        // Public and not called in this class; it is posted like the other callbacks.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(listener != null) {
                    listener.PanoPlayOnLoaded();
                }
            }
        });
    }

    /*** 进入方法 */
    private void notifyPanoOnEnter(final PanoramaData data) {
        // data is captured when the task is posted, so the listener gets the panorama that was
        // entered even if another one loads meanwhile.
        handler.post(new Runnable() {
            public void run() {
                if(listener != null) {
                    listener.PanoPlayOnEnter(data);
                }
            }
        });
    }

    /*** 离开的方法 */
    private void notifyPanoOnLeave(final PanoramaData data) {
        // Receives the panorama being left; loadPano calls this before replacing
        // currentPanoramaData.
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.PanoPlayOnLeave(data);
                }
            }
        });
    }

    /*** 错误的方法 */
    public void notifyPanoPlayOnError(final PanoPlayerErrorCode errorCode) {
        // The listener is read when the task runs, so a listener set after the error was posted
        // still receives it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.PanoPlayOnError(errorCode);
                }
            }
        });
    }
}
