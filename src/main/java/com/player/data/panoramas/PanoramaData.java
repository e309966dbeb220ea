package com.player.data.panoramas;

import java.util.ArrayList;
import java.util.List;

/**
 * One <scene>.
 */
public class PanoramaData {
    public String name = "";
    /**
     * image, preview and hotspotList are never null as built; imageViewData and backmp3 may be.
     */
    public Image image = new Image();
    public Preview preview = new Preview();
    // The <view> data; null when the scene has none.
    public ImageViewData imageViewData;
    // Scene music; null when there is none.
    public BackMusic backmp3;
    public List<Hotspot> hotspotList = new ArrayList<>();
}
