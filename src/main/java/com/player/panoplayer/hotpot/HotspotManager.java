/*
 * Builds on-screen views for a panorama's hotspots and ties them to background music. AddPanoData
 * creates two hidden views per hotspot, one per eye, that share one position point; only the
 * left-eye view gets this manager as its play listener. Render picks which set of views to draw
 * for the current view mode. Play, stop, pause and resume callbacks update the views' UI state and
 * drive the matching player from the player's MusicManager. ClearHot removes every view and
 * releases all music.
 */
package com.player.panoplayer.hotpot;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.player.listener.HotspotPlayListener;
import com.player.data.panoramas.Hotspot;
import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.GLPlayerView;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.hotpot.view.AbsHotspotView;
import com.player.panoplayer.hotpot.view.Impl.HotpotDefaultStyleView;
import com.player.panoplayer.hotpot.view.Impl.HotpotGraphicStyleView;
import com.player.panoplayer.hotpot.view.Impl.HotpotLinkPointStyleView;
import com.player.panoplayer.music.AbsMusicPlayer;
import com.player.panoplayer.music.MusicManager;
import com.player.panoplayer.music.MusicPlayerFactory;

import java.util.concurrent.ConcurrentHashMap;

public class HotspotManager implements HotspotPlayListener {

    Context mcontext;
    PanoramaData mdata;
    PanoPlayer panoPlayer;
    /**
     * Maps each view to its (ath, atv) point. A concurrent map lets ClearHot remove entries while
     * iterating without ConcurrentModificationException.
     */
    ConcurrentHashMap<AbsHotspotView, PointF> hotspotViewsL;
    ConcurrentHashMap<AbsHotspotView, PointF> hotspotViewsR;
    RelativeLayout layout;

    /**
     * Uses the Looper of the thread that builds the manager, so construction needs a thread with a
     * Looper; posted visibility changes run there.
     */
    Handler handler = new Handler();
    String basepath;
    
    public MusicManager getMusicManager(){

        return panoPlayer.getMusicManager();
    }
    public MusicPlayerFactory getMusicPlayerFactory(){
        return getMusicManager().getMusicPlayerFactory();
    }

    public HotspotManager(Context context, PanoPlayer panoPlayer) {
        mcontext = context;
        this.panoPlayer = panoPlayer;
        hotspotViewsL = new ConcurrentHashMap<AbsHotspotView, PointF>();
        hotspotViewsR = new ConcurrentHashMap<AbsHotspotView, PointF>();
    }

    /**
     * Set this before AddPanoData, because each view receives the base path when it is created.
     */
    public void setBasepath(String basePath){
        basepath=basePath;
    }
    /**
     * Hotspots whose name is the literal string "null" are skipped. The layout is fetched again on
     * every call.
     */
    public void AddPanoData(PanoramaData panodata) {
        mdata = panodata;
        layout=panoPlayer.getHotLayout();
        for (int i = 0; i < mdata.hotspotList.size(); i++) {
            if(!mdata.hotspotList.get(i).name.equals("null")){
                addHotspot(mdata.hotspotList.get(i));
            }
        }
    }

    private void addHotspot(Hotspot hotspot) {
        AbsHotspotView hotV = createHotspotView(hotspot);
        // The left and right views get the same PointF instance.
        PointF pf = new PointF(hotspot.ath, hotspot.atv);
        hotV.setVisibility(View.GONE);
        layout.addView(hotV);
        // Only the left-eye view reports to this listener. Right-eye views follow along through
        // the loops in the callbacks.
        hotV.setPlayerPlayListener(this);
        hotspotViewsL.put(hotV, pf);

        AbsHotspotView hotVR = createHotspotView(hotspot);
        hotVR.setVisibility(View.GONE);
        layout.addView(hotVR);
        hotspotViewsR.put(hotVR, pf);

    }
    /**
     * Chooses the view class from the style: "graphic", "linkpoint", or the default for anything
     * else. A null style throws NullPointerException.
     */
    private AbsHotspotView createHotspotView(Hotspot hotspot){
        AbsHotspotView hotV;
        if(hotspot.style.equals("graphic")){
            hotV = new HotpotGraphicStyleView(panoPlayer,hotspot,basepath);
        }else if(hotspot.style.equals("linkpoint")){
            hotV = new HotpotLinkPointStyleView(panoPlayer,hotspot,basepath);
        }else{
            hotV = new HotpotDefaultStyleView(panoPlayer,hotspot,basepath);
        }
        return hotV;
    }
    public void Render(GLPlayerView.ViewModeType type) {
        // With no left views the method returns before anything else, so right views are not
        // hidden in that case either.
        if(hotspotViewsL==null||hotspotViewsL.size()==0){
            return;
        }
        // In the default mode the right views are hidden through the handler's thread, while the
        // left views render directly on the calling thread.
        if(type== GLPlayerView.ViewModeType.GLPLAYERRENDERMODELTYPE_DEFAULTEYE){
            if(hotspotViewsR!=null&&hotspotViewsR.size()!=0) {
                for (final AbsHotspotView key : hotspotViewsR.keySet()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            key.setVisibility(View.GONE);
                        }
                    });
                }
            }
            for (final AbsHotspotView key : hotspotViewsL.keySet()) {
                key.HotRender(type);
            }
        }else{
            // Left-eye frames render only the left set and right-eye frames only the right set.
            // Any other type renders nothing.
            if(type== GLPlayerView.ViewModeType.GLPLAYERRENDERMODELTYPE_LEFTEYE){
                for (final AbsHotspotView key : hotspotViewsL.keySet()) {
                    key.HotRender(type);
                }
            }
            if(type== GLPlayerView.ViewModeType.GLPLAYERRENDERMODELTYPE_RIGHTEYE){
                for (final AbsHotspotView key : hotspotViewsR.keySet()) {
                    key.HotRender(type);
                }
            }
        }

    }
    /**
     * Right views are removed without release, while left views are released first. Afterwards
     * every music player is released, not only those tied to hotspots.
     */
    public void ClearHot(){
        if(hotspotViewsL==null||layout==null){
            return;
        }
            if(hotspotViewsR!=null&&hotspotViewsR.size()!=0) {
                for (final AbsHotspotView key : hotspotViewsR.keySet()) {
                    hotspotViewsR.remove(key);
                    layout.removeView(key);
                }
            }
            for (final AbsHotspotView key : hotspotViewsL.keySet()) {
                key.release();
                hotspotViewsL.remove(key);
                layout.removeView(key);
            }
            mdata=null;
       panoPlayer.getMusicManager().releaseAll();
    }

    /**
     * Music is looked up only through the left views, one per hotspot. Right views just receive
     * the UI state.
     */
    public void pauseHotMusic() {
        for (AbsHotspotView view : hotspotViewsL.keySet()) {
            String id = getMusicPlayerFactory().getHotMusicPlayerId(view.hotspot);
            AbsMusicPlayer musicPlayer = getMusicPlayerById(id);
            if (musicPlayer != null) {
                musicPlayer.pauseBackgroundMusic();
            }
            view.onStateChange(AbsHotspotView.UIState.Pause);
        }
        for(final AbsHotspotView view:hotspotViewsR.keySet()){
            view.onStateChange(AbsHotspotView.UIState.Pause);
        }
    }

    public void resumeHotMusic() {
        for (AbsHotspotView view : hotspotViewsL.keySet()) {
            String id = getMusicPlayerFactory().getHotMusicPlayerId(view.hotspot);
            AbsMusicPlayer musicPlayer = getMusicPlayerById(id);
            if (musicPlayer != null) {
                musicPlayer.resumeBackgroundMusic();
            }
            view.onStateChange(AbsHotspotView.UIState.Resume);

        }
        for(final AbsHotspotView view:hotspotViewsR.keySet()){
            view.onStateChange(AbsHotspotView.UIState.Resume);
        }

    }

    /**
     * Each left view's music ID is compared with the clicked hotspot's name. For example, clicking
     * hotspot "a" starts the view and player whose ID is "a" and stops all others. Right views are
     * matched by name instead.
     */
    @Override
    public void onPlay(AbsHotspotView hotView) {
        for(final AbsHotspotView view:hotspotViewsL.keySet()){
            String hid=getMusicPlayerFactory().getHotMusicPlayerId(view.hotspot);
            AbsMusicPlayer musicPlayer=getMusicPlayerById(hid);
            if(hotView.hotspot.name.equals(hid)){
                view.onStateChange(AbsHotspotView.UIState.Start);
                if(musicPlayer!=null){
                    musicPlayer.startBackgroundMusic();
                }
            }else{
                view.onStateChange(AbsHotspotView.UIState.Stop);
                if(musicPlayer!=null){
                    musicPlayer.stopBackgroundMusic();
                }
            }
        }
        for(final AbsHotspotView view:hotspotViewsR.keySet()){
            if(hotView.hotspot.name.equals(view.hotspot.name)){
                view.onStateChange(AbsHotspotView.UIState.Start);
            }else{
                view.onStateChange(AbsHotspotView.UIState.Stop);
            }
        }
    }

    /**
     * Stops the player for the factory-derived ID, then marks the first right view whose name
     * equals that ID. Only one right view is updated.
     */
    @Override
    public void onStop(AbsHotspotView hotView) {
        String hid=getMusicPlayerFactory().getHotMusicPlayerId(hotView.hotspot);
        AbsMusicPlayer musicPlayer=getMusicPlayerById(hid);
        if(musicPlayer!=null){
            musicPlayer.stopBackgroundMusic();
        }
        hotView.onStateChange(AbsHotspotView.UIState.Stop);
        for(final AbsHotspotView view:hotspotViewsR.keySet()){
            if(hid.equals(view.hotspot.name)){
                view.onStateChange(AbsHotspotView.UIState.Stop);
                break;
            }
        }
    }

    /**
     * Looks up music by the hotspot's name rather than the factory ID, and leaves right-eye views
     * unchanged.
     */
    @Override
    public void onPause(AbsHotspotView hotView) {
        hotView.onStateChange(AbsHotspotView.UIState.Pause);
        AbsMusicPlayer musicPlayer=getMusicPlayerById(hotView.hotspot.name);
        if(musicPlayer!=null){
            musicPlayer.pauseBackgroundMusic();
        }

    }

    @Override
    public void onResume(AbsHotspotView hotView) {
        // Same lookup rule as onPause, and right-eye views are not updated here either.
        hotView.onStateChange(AbsHotspotView.UIState.Resume);
        AbsMusicPlayer musicPlayer=getMusicPlayerById(hotView.hotspot.name);
        if(musicPlayer!=null){
            musicPlayer.resumeBackgroundMusic();
        }
    }
    @Override
    public void onRelease(AbsHotspotView hotView) {
        hotView.release();
    }

    public AbsMusicPlayer getMusicPlayerById(String id) {
        return getMusicManager().getMusicPlayerById(id);
    }

}
