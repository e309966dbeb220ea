package com.dorrobex.detu;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.IPanoPlayerListener;
import com.player.panoplayer.IPanoPlayerVideoPluginListener;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PanoPlayerUrl;
import com.player.renderer.PanoPlayerSurfaceView;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;

public class DetuPanorama extends UZModule implements IPanoPlayerListener, IPanoPlayerVideoPluginListener {
    /**
     * View from the latest open; it is null before the first open and after close, which is what
     * show and hide check.
     */
    private View panoramaView;

    public DetuPanorama(UZWebView webView) {
        super(webView);
    }

    /**
     * Opening again first removes the earlier view from the window, so close removes the one open.
     */
    public void jsmethod_open(UZModuleContext uzContext) {
        Log.i("DetuPanorama", "open execute");
        if (panoramaView != null) {
            removeViewFromCurWindow(panoramaView);
        }
        // x and y become the left and top margins of the layout params, while w and h are CSS
        // pixel strings converted by parseCssPixel.
        int x = uzContext.optInt("x");
        int y = uzContext.optInt("y");
        int w = UZUtility.parseCssPixel(uzContext.optString("w"));
        int h = UZUtility.parseCssPixel(uzContext.optString("h"));
        String type = uzContext.optString("type"); //sphere|cube
        String imagePath = uzContext.optString("imgPath");
        boolean useGyro = uzContext.optBoolean("useGyro");
        String fixedOn = uzContext.optString("fixedOn");
        // fixed defaults to true when the caller omits it; it and fixedOn are handed unchanged to
        // insertViewToCurWindow.
        boolean fixed = uzContext.optBoolean("fixed", true);

        // No scaling keeps the panorama at full resolution, and images are cached both in memory
        // and on disc.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.NONE).cacheInMemory().cacheOnDisc().build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .defaultDisplayImageOptions(defaultOptions)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .build();
        // The loader is a process-wide singleton, so this configuration is applied again on every
        // open.
        ImageLoader.getInstance().init(config);

        int panoramaViewId = UZResourcesIDFinder.getResLayoutID("mo_detu_panorama_layout");
        panoramaView = View.inflate(mContext, panoramaViewId, null);
        int glviewId = UZResourcesIDFinder.getResIdID("glview");
        PanoPlayerSurfaceView glview = panoramaView.findViewById(glviewId);
        PanoPlayer panoplayer_renderer = glview.getRender();
        // This module is registered for both player and video-plugin events, which arrive in the
        // empty callbacks below.
        panoplayer_renderer.setListener(this);
        panoplayer_renderer.setVideoPluginListener(this);
        PanoPlayerUrl panoplayerurl = new PanoPlayerUrl();
        if (!TextUtils.isEmpty(imagePath) && imagePath.startsWith("widget://")) {
            String realPath = uzContext.makeRealPath(imagePath);
            Log.i("debug", "***"+realPath);
            if(realPath.startsWith("file:///android_asset")){
                imagePath = "assets://widget/" + imagePath.replace("widget://", "");
            }else{
                File parentFile = new File(realPath).getParentFile();
                int slashIndex = imagePath.lastIndexOf('/');
                // fileName keeps its leading slash, e.g. "/p.jpg", so it is joined to the parent
                // directory of the resolved path.
                String fileName = imagePath.substring(slashIndex, imagePath.length());
                imagePath = new File(parentFile, fileName).getAbsolutePath();
            }
        }
        if (!TextUtils.isEmpty(imagePath) && imagePath.startsWith("fs://")) {
            int slashIndex = imagePath.lastIndexOf('/');
            String dir = imagePath.substring(0, slashIndex + 1);
            String fileName = imagePath.substring(slashIndex, imagePath.length());
            imagePath = "file://" + uzContext.makeRealPath(dir) + fileName;
        }
        // Any type other than "cube", including an empty one, is played as a sphere image.
        if ("cube".equals(type)) {
            panoplayerurl.SetCubeUrlImage(imagePath, "");
        } else {
            panoplayerurl.SetSphereUrlImage(imagePath, "");
        }
        panoplayer_renderer.Play(panoplayerurl);
        panoplayer_renderer.setGyroEnable(useGyro);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.leftMargin = x;
        params.topMargin = y;
        insertViewToCurWindow(panoramaView, params, fixedOn, fixed);
    }

    public void jsmethod_close(UZModuleContext uzContext) {
        removeViewFromCurWindow(panoramaView);
        // Clearing the field makes later show and hide calls do nothing until open runs again.
        this.panoramaView = null;
    }

    public void jsmethod_show(UZModuleContext uzContext) {
        if (panoramaView != null) {
            panoramaView.setVisibility(View.VISIBLE);
        }
    }

    public void jsmethod_hide(UZModuleContext uzContext) {
        if (panoramaView != null) {
            panoramaView.setVisibility(View.GONE);
        }
    }

    /**
     * These callbacks have empty bodies, so errors, loading progress and video status reported by
     * the player have no effect.
     */
    @Override
    public void PanoPlayOnError(PanoPlayer.PanoPlayerErrorCode panoPlayerErrorCode) {

    }

    @Override
    public void PluginVideOnPlayerError(PanoPlayer.PanoPlayerErrorStatus panoPlayerErrorStatus, String errorMessage) {

    }

    @Override
    public void PluginVideoOnSeekFinished() {

    }

    @Override
    public void PanoPlayOnEnter(PanoramaData panoramaData) {

    }

    @Override
    public void PanoPlayOnLeave(PanoramaData panoramaData) {

    }

    @Override
    public void PluginVideoOnStatusChanged(PanoPlayer.PanoVideoPluginStatus panoVideoPluginStatus) {

    }

    @Override
    public void PluginVideoOnInit() {

    }

    @Override
    public void PanoPlayOnLoaded() {

    }

    @Override
    public void PluginVideoOnProgressChanged(int curTime, int bufTime, int maxTime) {

    }

    @Override
    public void PanoPlayOnLoading() {

    }
}
