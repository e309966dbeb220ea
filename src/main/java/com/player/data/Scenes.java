/*
 * The list of scenes, in the order they were parsed.
 */
package com.player.data;

import com.player.data.panoramas.PanoramaData;

import java.util.ArrayList;
import java.util.List;

/**
 * The <scenes> element.
 */
public class Scenes {
    public List<PanoramaData> panoramalist = new ArrayList<>();
}
