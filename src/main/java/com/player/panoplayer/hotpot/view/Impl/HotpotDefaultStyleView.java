/*
 * Builds the default hotspot view: the base AbsHotspotView setup from player, hotspot and base
 * path, then one ImageView holding the drawable shape(0xFFFFFFFF), added as 32 by 32 dp content
 * with no click behaviour of its own.
 */
package com.player.panoplayer.hotpot.view.Impl;

import android.widget.ImageView;

import com.player.data.panoramas.Hotspot;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.hotpot.view.AbsHotspotView;

/**
 * Hotspot view of the default style: a plain marker.
 */
public class HotpotDefaultStyleView extends AbsHotspotView {

    public HotpotDefaultStyleView(PanoPlayer player, Hotspot hotspot, String basePath) {
        super(player, hotspot, basePath);
        ImageView marker = new ImageView(getContext());
        marker.setImageDrawable(shape(0xFFFFFFFF));
        addContent(marker, dp(32), dp(32));
    }
}
