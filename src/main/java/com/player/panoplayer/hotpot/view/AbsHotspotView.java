package com.player.panoplayer.hotpot.view;

import android.widget.RelativeLayout;

import com.player.data.panoramas.Hotspot;
import com.player.listener.HotspotPlayListener;
import com.player.panoplayer.GLPlayerView;
import com.player.panoplayer.PanoPlayer;

/**
 * A view placed over the panorama at its hotspot's ath/atv. It reports user actions through
 * HotspotPlayListener and shows gaze progress in VR.
 */
public abstract class AbsHotspotView extends RelativeLayout {

    public enum UIState {
        Start,
        Stop,
        Pause,
        Resume
    }

    public Hotspot hotspot;
    public float yoffset = 0;

    protected PanoPlayer panoPlayer;
    protected String basePath;
    protected HotspotPlayListener playListener;
    protected UIState uiState = UIState.Stop;

    public AbsHotspotView(PanoPlayer player, Hotspot hotspot, String basePath) {
        super(player.getContext());
        this.panoPlayer = player;
        this.hotspot = hotspot;
        this.basePath = basePath;
    }

    /**
     * Projects hotspot.ath/atv for the given eye and places, shows or hides the view. Called on the
     * GL thread.
     */
    public void HotRender(GLPlayerView.ViewModeType type) {
        // TODO: phase 2
    }

    /** Frees the view's resources (music, images). */
    public void release() {
        // TODO: phase 2
    }

    public void onStateChange(UIState state) {
        uiState = state;
    }

    public void setPlayerPlayListener(HotspotPlayListener listener) {
        playListener = listener;
    }

    public Hotspot getHotspot() {
        return hotspot;
    }

    /** Gaze progress, 0 to 3000 ms; 0 resets it. */
    public void SetMaskProcess(int ms) {
        // TODO: phase 2
    }

    /** Does the hotspot's click action. */
    public void clickHotView() {
        // TODO: phase 2
    }
}
