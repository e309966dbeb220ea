package com.player.panoplayer.hotpot.view.Impl;

import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.player.data.panoramas.Hotspot;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.hotpot.view.AbsHotspotView;

/**
 * Hotspot view of style "graphic": the hotspot's picture (hotspot.url, relative to basePath).
 */
public class HotpotGraphicStyleView extends AbsHotspotView {

    /**
     * Kept so release() can cancel a load still running and drop the shown picture.
     */
    ImageView picture;

    public HotpotGraphicStyleView(PanoPlayer player, Hotspot hotspot, String basePath) {
        super(player, hotspot, basePath);
        picture = new ImageView(getContext());
        picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addContent(picture, dp(64), dp(64));
        String url = hotspot.url;
        if (!TextUtils.isEmpty(url)) {
            // Only a relative url goes under basePath; one starting with a slash or holding a
            // scheme is kept as it is.
            if (!TextUtils.isEmpty(basePath) && !url.startsWith("/") && !url.contains("://")) {
                url = basePath + url;
            }
            // Loaded into this view (not by url alone), so both eyes' views of a hotspot load it.
            ImageLoader.getInstance().displayImage(url.startsWith("/") ? "file://" + url : url, picture);
        }
    }

    @Override
    public void release() {
        super.release();
        // Cancelled before the drawable is cleared, so a load finishing late cannot set the
        // picture again.
        ImageLoader.getInstance().cancelDisplayTask(picture);
        picture.setImageDrawable(null);
    }
}
