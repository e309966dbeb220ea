package com.player.panoplayer.hotpot.view.Impl;

import com.player.data.panoramas.Hotspot;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.hotpot.view.AbsHotspotView;

/**
 * Hotspot view of style "linkpoint".
 */
public class HotpotLinkPointStyleView extends AbsHotspotView {

    public HotpotLinkPointStyleView(PanoPlayer player, Hotspot hotspot, String basePath) {
        super(player, hotspot, basePath);
        // TODO: phase 2, build the style's content
    }
}
