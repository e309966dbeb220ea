package com.player.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.player.data.ManagerData;
import com.player.data.panoramas.Hotspot;
import com.player.data.panoramas.PanoramaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlDataParserTest {
    private static final String FULL = "<DetuVr><settings init=\"b\"/>"
            + "<backmusic url=\"/m/all.mp3\" volume=\"0.8\" autoplay=\"true\"/>"
            + "<scenes><scene name=\"a\"><image type=\"sphere\" url=\"http://h/a.jpg\"/></scene>"
            + "<scene name=\"b\"><preview url=\"/p/b.jpg\"/>"
            + "<image type=\"sphere\" url=\"/i/b.jpg\" device=\"2002\" biaoding=\"6_1\" rz=\"\"/>"
            + "<view hlookat=\"30\" vlookat=\"-10\" fov=\"70\" fovmin=\"20\" fovmax=\"120\""
            + " gyroEnable=\"true\" viewmode=\"flat\"/>"
            + "<backmusic url=\"b.mp3\"/>"
            + "<hotspots><hotspot name=\"h1\" ath=\"30.5\" atv=\"10\" style=\"linkpoint\" url=\"/h/1.png\""
            + " linkedscene=\"a\" copyhidden=\"true\" checkrange=\"false\">"
            + "<backmusic url=\"/m/h1.mp3\" volume=\"0.5\" autoplay=\"false\"/></hotspot>"
            + "<hotspot name=\"h2\" style=\"graphic\"/></hotspots>"
            + "</scene></scenes></DetuVr>";

    @Test
    public void readsSettingsMusicScenesViewAndHotspots() {
        ManagerData data = new XmlDataParser().parse(FULL, "/base");
        assertEquals("b", data.settings.panoinit);
        assertEquals("/base/m/all.mp3", data.backmp3.url);
        assertEquals(0.8f, data.backmp3.volume, 1e-6f);
        assertTrue(data.backmp3.isautoplay);
        assertEquals(2, data.scenes.panoramalist.size());

        PanoramaData a = data.scenes.panoramalist.get(0);
        assertEquals("a", a.name);
        assertEquals("http://h/a.jpg", a.image.url);
        assertEquals("", a.preview.url);
        assertNull(a.backmp3);
        assertNull(a.imageViewData);

        PanoramaData b = data.scenes.panoramalist.get(1);
        assertEquals("/base/p/b.jpg", b.preview.url);
        assertEquals("/base/i/b.jpg", b.image.url);
        assertEquals(2002, b.image.device);
        assertEquals("6_1", b.image.biaoding);
        assertEquals(0f, b.image.rz, 0f);
        assertEquals(0, b.image.lenParam.size());
        assertEquals(30f, b.imageViewData.hlookat, 0f);
        assertEquals(-10f, b.imageViewData.vlookat, 0f);
        assertEquals(70f, b.imageViewData.fov, 0f);
        assertEquals(20f, b.imageViewData.fovmin, 0f);
        assertEquals(120f, b.imageViewData.fovmax, 0f);
        assertTrue(b.imageViewData.gyroEnable);
        assertEquals("flat", b.imageViewData.viewmode);
        assertEquals("b.mp3", b.backmp3.url);
        assertEquals(1f, b.backmp3.volume, 0f);
        assertFalse(b.backmp3.isautoplay);

        assertEquals(2, b.hotspotList.size());
        Hotspot h1 = b.hotspotList.get(0);
        assertEquals("h1", h1.name);
        assertEquals(30.5f, h1.ath, 0f);
        assertEquals(10f, h1.atv, 0f);
        assertEquals("linkpoint", h1.style);
        assertEquals("/base/h/1.png", h1.url);
        assertEquals("a", h1.linkedscene);
        assertTrue(h1.copyhidden);
        assertFalse(h1.checkrange);
        assertEquals("/base/m/h1.mp3", h1.music.url);
        assertEquals(0.5f, h1.music.volume, 0f);
        assertNull(b.hotspotList.get(1).music);
        assertEquals("graphic", b.hotspotList.get(1).style);
    }

    @Test
    public void urlsStayAsGivenWithoutABasePath() {
        ManagerData data = new XmlDataParser().parse(FULL, null);
        assertEquals("/i/b.jpg", data.scenes.panoramalist.get(1).image.url);
        assertEquals("/m/all.mp3", new XmlDataParser().parse(FULL, "").backmp3.url);
    }

    @Test
    public void malformedNullOrForeignXmlOrABadNumberGivesNull() {
        XmlDataParser parser = new XmlDataParser();
        assertNull(parser.parse(null, null));
        assertNull(parser.parse("", null));
        assertNull(parser.parse("<DetuVr><scenes></DetuVr>", null));
        assertNull(parser.parse("<DetuVr><scenes>", null));
        assertNull(parser.parse("<html><settings init=\"a\"/></html>", null));
        assertNull(parser.parse("<DetuVr><scenes><scene name=\"a\"><view fov=\"wide\"/></scene></scenes></DetuVr>", null));
    }

    @Test
    public void missingSettingsLeavesSettingsNullWhileListsAndPreviewExist() {
        ManagerData data = new XmlDataParser().parse("<DetuVr><scenes><scene name=\"a\"/></scenes></DetuVr>", null);
        assertNull(data.settings);
        assertNull(data.backmp3);
        PanoramaData a = data.scenes.panoramalist.get(0);
        assertEquals("", a.preview.url);
        assertNull(a.image.url);
        assertEquals(0, a.hotspotList.size());
        assertEquals(0, new XmlDataParser().parse("<DetuVr/>", null).scenes.panoramalist.size());
    }
}
