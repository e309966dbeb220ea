/*
 * Shows a 32 by 32 dp marker drawn from shape(0xFF2196F3), and on click first reports the click
 * through the base view, then asks the player to load the scene named by the hotspot's
 * linkedscene.
 */
package com.player.panoplayer.hotpot.view.Impl;

import android.text.TextUtils;
import android.widget.ImageView;

import com.player.data.panoramas.Hotspot;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.hotpot.view.AbsHotspotView;

/**
 * Hotspot view of style "linkpoint": a marker whose click opens the linked scene.
 */
public class HotpotLinkPointStyleView extends AbsHotspotView {

    public HotpotLinkPointStyleView(PanoPlayer player, Hotspot hotspot, String basePath) {
        super(player, hotspot, basePath);
        ImageView marker = new ImageView(getContext());
        marker.setImageDrawable(shape(0xFF2196F3));
        addContent(marker, dp(32), dp(32));
    }

    @Override
    public void clickHotView() {
        notifyHotpotClick();
        // With linkedscene null or empty, the click is only reported and the current scene stays.
        if (!TextUtils.isEmpty(hotspot.linkedscene)) {
            panoPlayer.loadPano(hotspot.linkedscene, null);
        }
    }
}
