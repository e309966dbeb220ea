/*
 * Turns a DetuVr XML string into ManagerData with a pull parser in a single pass. parse walks the
 * events and remembers the open scene and hotspot. As a result settings, scene and backmusic are
 * recognised at any depth, while preview, image, view and hotspot are read only inside an open
 * scene, by readSceneChild. The attribute helpers read the element the parser stands on, so they
 * are valid only during a START_TAG. The parser and base path are instance fields, so one instance
 * must not parse two documents at once.
 */
package com.player.parser;

import android.text.TextUtils;
import android.util.Xml;

import com.player.data.ManagerData;
import com.player.data.Settings;
import com.player.data.panoramas.BackMusic;
import com.player.data.panoramas.Hotspot;
import com.player.data.panoramas.Image;
import com.player.data.panoramas.ImageViewData;
import com.player.data.panoramas.LenParam;
import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.PanoPlayerUrl;
import com.player.util.DLog;
import com.player.util.PLMath;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;

/**
 * Parses <DetuVr> XML into ManagerData.
 */
public class XmlDataParser {
    private static final String TAG = "XmlDataParser";

    private XmlPullParser parser;
    private String basePath;

    /**
     * Returns null when the XML cannot be parsed, is not a <DetuVr> document or holds a malformed
     * number.
     */
    public ManagerData parse(String xml, String basePath) {
        if (xml == null) {
            return null;
        }
        this.basePath = basePath;
        ManagerData data = new ManagerData();
        PanoramaData scene = null;
        Hotspot hotspot = null;
        try {
            parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // nextTag skips leading whitespace and stops on the first tag, which must be the root.
            int event = parser.nextTag();
            if (!"DetuVr".equals(parser.getName())) {
                DLog.e(TAG, "root is not DetuVr");
                return null;
            }
            // Up to the end of the root; the parser lets a document end with open elements.
            while (event != XmlPullParser.END_TAG || parser.getDepth() > 1) {
                // The loop stops on the END_TAG at depth 1, the root's. For example, a </scene>
                // directly under the root is at depth 2 and keeps the loop going.
                if (event == XmlPullParser.END_DOCUMENT) {
                    DLog.e(TAG, "unclosed DetuVr");
                    return null;
                }
                String tag = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("settings".equals(tag)) {
                        // A later settings element replaces an earlier one.
                        data.settings = new Settings();
                        data.settings.panoinit = text("init", "");
                    } else if ("scene".equals(tag)) {
                        // The new scene stays current for the following elements until its end
                        // tag, and scenes are listed in document order.
                        scene = new PanoramaData();
                        scene.name = text("name", "");
                        data.scenes.panoramalist.add(scene);
                    } else if ("backmusic".equals(tag)) {
                        // Global, scene or hotspot music, by where the element sits.
                        if (hotspot != null) {
                            // The hotspot is checked first because a hotspot also sits inside a
                            // scene, and its music must not go to the scene.
                            hotspot.music = music();
                        } else if (scene != null) {
                            scene.backmp3 = music();
                        } else {
                            data.backmp3 = music();
                        }
                    } else if (scene != null) {
                        readSceneChild(scene, tag);
                        if ("hotspot".equals(tag)) {
                            // readSceneChild has just appended this hotspot, so the last entry is
                            // the one that a nested backmusic must fill.
                            hotspot = scene.hotspotList.get(scene.hotspotList.size() - 1);
                        }
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("scene".equals(tag)) {
                        scene = null;
                    } else if ("hotspot".equals(tag)) {
                        hotspot = null;
                    }
                }
                // next rather than nextTag, so text and other events pass through the loop and are
                // ignored.
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException | ParseException e) {
            // A number that PLMath.string2Float cannot read raises ParseException and discards the
            // whole document, not just that attribute.
            DLog.e(TAG, e);
            return null;
        }
        return data;
    }

    /**
     * Fills the scene from one child element, reading the attributes of the current START_TAG;
     * unknown tags change nothing.
     */
    private void readSceneChild(PanoramaData scene, String tag) throws ParseException {
        if ("preview".equals(tag)) {
            scene.preview.url = url("url");
            if (scene.preview.url == null) {
                scene.preview.url = "";
            }
        } else if ("image".equals(tag)) {
            Image image = scene.image;
            image.type = text("type", "");
            // Unlike the preview url, image.url stays null when the attribute is absent.
            image.url = url("url");
            image.device = (int) number("device", 0);
            // biaoding (like viewmode below) stays null when absent, so a missing attribute can be
            // told from an empty one.
            image.biaoding = text("biaoding", null);
            image.rz = number("rz", 0);
            // The wide-angle lens polynomial goes into the first lens.
            if (has("a") || has("b") || has("c") || has("d")) {
                LenParam lens = new LenParam();
                lens.a = number("a", lens.a);
                lens.b = number("b", lens.b);
                lens.c = number("c", lens.c);
                lens.d = number("d", lens.d);
                image.lenParam.add(lens);
            }
        } else if ("view".equals(tag)) {
            // Each view element replaces the scene's view data, and missing attributes keep
            // ImageViewData's defaults.
            ImageViewData view = new ImageViewData();
            view.hlookat = number("hlookat", view.hlookat);
            view.vlookat = number("vlookat", view.vlookat);
            view.fov = number("fov", view.fov);
            view.fovmin = number("fovmin", view.fovmin);
            view.fovmax = number("fovmax", view.fovmax);
            view.viewmode = text("viewmode", null);
            scene.imageViewData = view;
        } else if ("hotspot".equals(tag)) {
            Hotspot hotspot = new Hotspot();
            hotspot.name = text("name", "");
            hotspot.ath = number("ath", 0);
            hotspot.atv = number("atv", 0);
            hotspot.style = text("style", "");
            hotspot.url = url("url");
            hotspot.linkedscene = text("linkedscene", null);
            // Only the text true, in any case, sets these flags; a missing or other value gives
            // false.
            hotspot.copyhidden = "true".equalsIgnoreCase(text("copyhidden", ""));
            hotspot.checkrange = "true".equalsIgnoreCase(text("checkrange", ""));
            scene.hotspotList.add(hotspot);
        }
    }

    /**
     * Builds music from the current element: volume keeps BackMusic's default when absent, and
     * autoplay holds only for the text true.
     */
    private BackMusic music() throws ParseException {
        BackMusic music = new BackMusic();
        music.url = url("url");
        music.volume = number("volume", music.volume);
        music.isautoplay = "true".equalsIgnoreCase(text("autoplay", ""));
        return music;
    }

    private String text(String name, String def) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? def : value;
    }

    private boolean has(String name) {
        // An attribute given as empty counts as absent, so number falls back to its default for
        // it.
        return !TextUtils.isEmpty(parser.getAttributeValue(null, name));
    }

    /**
     * An absent or empty attribute gives the default.
     */
    private float number(String name, float def) throws ParseException {
        return has(name) ? PLMath.string2Float(parser.getAttributeValue(null, name)) : def;
    }

    /**
     * Null when absent; a url starting with a slash is put under the base path when there is one.
     */
    private String url(String name) {
        String value = parser.getAttributeValue(null, name);
        // Without a base path the value is returned exactly as written.
        if (value == null || TextUtils.isEmpty(basePath)) {
            return value;
        }
        return PanoPlayerUrl.filterUrl(value, basePath);
    }
}
