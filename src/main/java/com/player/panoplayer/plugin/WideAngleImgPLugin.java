package com.player.panoplayer.plugin;

import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;

/**
 * Shows a wide-angle image with the SphereRenderer mesh (image type "wangle").
 */
public class WideAngleImgPLugin extends Plugin {

    public WideAngleImgPLugin(PanoPlayer player) {
        super(player);
    }

    @Override
    public void SetPanoData(PanoramaData data) {
        super.SetPanoData(data);
        // TODO: phase 2, load the image into a SphereRenderer
    }
}
