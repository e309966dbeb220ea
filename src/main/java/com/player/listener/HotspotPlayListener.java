package com.player.listener;

import com.player.panoplayer.hotpot.view.AbsHotspotView;

/**
 * User actions on a hotspot view, reported by AbsHotspotView.
 */
public interface HotspotPlayListener {

    /**
     * hotView is the view that reported the action.
     */
    void onPlay(AbsHotspotView hotView);

    void onStop(AbsHotspotView hotView);

    void onPause(AbsHotspotView hotView);

    void onResume(AbsHotspotView hotView);

    void onRelease(AbsHotspotView hotView);
}
