/*
 * Feeds DetuVr XML strings with a base path to XmlDataParser and checks the ManagerData it builds.
 * The checks cover field mapping, base-path prefixing, defaults for absent attributes and
 * children, and a null result for input it cannot read.
 */
package com.player.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.player.data.ManagerData;
import com.player.data.panoramas.Hotspot;
import com.player.data.panoramas.ImageViewData;
import com.player.data.panoramas.PanoramaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlDataParserTest {
    /**
     * The scene-level music URL has no leading slash, rz is empty, and hotspot h2 has no
     * attributes or children, which lets the tests check defaults.
     */
    private static final String FULL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DetuVr><settings init=\"b\"/>"
            + "<backmusic url=\"/m/all.mp3\" volume=\"0.8\" autoplay=\"true\"/>"
            + "<scenes><scene name=\"b\"><preview url=\"/p/b.jpg\"/>"
            + "<image type=\"sphere\" url=\"/i/b.jpg\" device=\"2002\" biaoding=\"6_1\" rz=\"\"/>"
            + "<view hlookat=\"30\" vlookat=\"-10\" fov=\"70\" fovmin=\"20\" fovmax=\"120\""
            + " viewmode=\"flat\"/><backmusic url=\"b.mp3\"/>"
            + "<hotspots><hotspot name=\"h1\" ath=\"30.5\" atv=\"10\" style=\"linkpoint\" url=\"/h/1.png\""
            + " linkedscene=\"a\" copyhidden=\"true\" checkrange=\"false\">"
            + "<backmusic url=\"/m/h1.mp3\" volume=\"0.5\"/></hotspot><hotspot name=\"h2\"/></hotspots>"
            + "</scene></scenes></DetuVr>";

    @Test
    public void readsSettingsMusicScenesViewAndHotspots() {
        // "/base" is prepended to URLs starting with "/", so "/m/all.mp3" becomes
        // "/base/m/all.mp3", while "b.mp3" stays as given.
        ManagerData data = new XmlDataParser().parse(FULL, "/base");
        assertEquals("b", data.settings.panoinit);
        assertEquals("/base/m/all.mp3 0.8 true", data.backmp3.url + " " + data.backmp3.volume + " "
                + data.backmp3.isautoplay);
        PanoramaData b = data.scenes.panoramalist.get(0);
        assertEquals("/base/p/b.jpg", b.preview.url);
        // An empty rz reads as 0.0, and "6_1" under device 2002 yields no lens parameters.
        assertEquals("/base/i/b.jpg 2002 6_1 0.0 0", b.image.url + " " + b.image.device + " "
                + b.image.biaoding + " " + b.image.rz + " " + b.image.lenParam.size());
        ImageViewData v = b.imageViewData;
        assertEquals("30.0 -10.0 70.0 20.0 120.0 flat", v.hlookat + " " + v.vlookat + " " + v.fov
                + " " + v.fovmin + " " + v.fovmax + " " + v.viewmode);
        // Scene music with no volume or autoplay attribute defaults to 1.0 and false.
        assertEquals("b.mp3 1.0 false", b.backmp3.url + " " + b.backmp3.volume + " " + b.backmp3.isautoplay);

        assertEquals(2, b.hotspotList.size());
        Hotspot h = b.hotspotList.get(0);
        assertEquals("h1 30.5 10.0 linkpoint /base/h/1.png a", h.name + " " + h.ath + " " + h.atv + " "
                + h.style + " " + h.url + " " + h.linkedscene);
        assertTrue(h.copyhidden);
        assertFalse(h.checkrange);
        assertEquals("/base/m/h1.mp3 0.5", h.music.url + " " + h.music.volume);
        // A hotspot without a backmusic child gets null music and an empty style.
        assertNull(b.hotspotList.get(1).music);
        assertEquals("", b.hotspotList.get(1).style);
        // without a base path urls stay as given
        assertEquals("/i/b.jpg", new XmlDataParser().parse(FULL, "").scenes.panoramalist.get(0).image.url);
    }

    @Test
    public void malformedNullOrForeignXmlOrABadNumberGivesNull() {
        XmlDataParser parser = new XmlDataParser();
        // Null and empty input, mismatched or unclosed tags, a non-DetuVr root and a non-numeric
        // fov each give null.
        assertNull(parser.parse(null, null));
        assertNull(parser.parse("", null));
        assertNull(parser.parse("<DetuVr><scenes></DetuVr>", null));
        assertNull(parser.parse("<DetuVr><scenes>", null));
        assertNull(parser.parse("<html><settings init=\"a\"/></html>", null));
        assertNull(parser.parse("<DetuVr><scene name=\"a\"><view fov=\"wide\"/></scene></DetuVr>", null));
    }

    @Test
    public void missingSettingsLeavesSettingsNullWhileListsAndPreviewExist() {
        ManagerData data = new XmlDataParser().parse("<DetuVr><scenes><scene name=\"a\"/></scenes></DetuVr>", null);
        // A missing settings element leaves settings null, while the preview exists with an empty
        // URL.
        assertNull(data.settings);
        PanoramaData a = data.scenes.panoramalist.get(0);
        assertEquals("", a.preview.url);
        assertNull(a.image.url);
        assertNull(a.imageViewData);
        assertNull(a.backmp3);
        assertEquals(0, a.hotspotList.size());
        // A root with no scenes element still gives an empty scene list, not null.
        assertEquals(0, new XmlDataParser().parse("<DetuVr/>", null).scenes.panoramalist.size());
    }
}
