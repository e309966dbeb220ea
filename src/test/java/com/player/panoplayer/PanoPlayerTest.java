/*
 * Checks each way PanoPlayer.play takes its data (inline XML, an XML URL served by a local
 * HttpServer, and ManagerData built with XmlDataParser) by the listener events that
 * PlayerHarness.play returns. It also checks that each kind of empty or missing data gives its own
 * error code.
 */
package com.player.panoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.player.data.ManagerData;
import com.player.parser.XmlDataParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class PanoPlayerTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh harness.
     */
    private final PlayerHarness h = new PlayerHarness();

    /**
     * Two sphere scenes, pano1 and pano2; a null init leaves out the settings element entirely
     * instead of giving an empty init.
     */
    private String xml(String init) {
        return "<DetuVr>" + (init == null ? "" : "<settings init='" + init + "'/>") + "<scenes>"
                + h.scene("pano1", "") + h.scene("pano2", "") + "</scenes></DetuVr>";
    }

    private static PanoPlayerUrl inline(String xml) {
        PanoPlayerUrl url = new PanoPlayerUrl();
        url.setXmlContent(xml);
        return url;
    }

    // Inline XML, an XML URL and ready ManagerData; loadPano reports the scene left.
    @Test
    public void playsInlineXmlXmlUrlAndReadyManagerData() throws Exception {
        assertEquals("[loading, enter pano2, loaded]", h.play(inline(xml("pano2")), null));

        // Port 0 lets the system pick a free port, read back below for the base URL; only
        // /scene.xml has a handler, so /missing.xml gets the server's 404.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/scene.xml", ex -> {
            byte[] body = xml("nope").getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            PanoPlayerUrl url = new PanoPlayerUrl();
            url.setXmlUrl(base + "/scene.xml");
            // an unknown init falls back to the first scene
            assertEquals("[loading, enter pano1, loaded]", h.play(url, null));
            url.setXmlUrl(base + "/missing.xml");
            assertEquals("[PANO_PLAY_MANAGER_DATA_IS_EMPTY]", h.play(url, null));
        } finally {
            server.stop(0);
        }

        ManagerData data = new XmlDataParser().parse(xml("pano2"), null);
        PanoPlayerUrl url = new PanoPlayerUrl();
        url.setManagerData(data);
        assertEquals("[loading, enter pano2, loaded]", h.play(url, null));
        // The player keeps the very ManagerData object it was handed.
        assertSame(data, h.player.getManagerData());

        h.events.clear();
        h.player.loadPano("pano1", null);
        // No frames are drawn here and the main looper is idled once: the expected list stops at
        // enter pano1 and has nothing for the unknown nope.
        h.player.loadPano("nope", null);
        ShadowLooper.idleMainLooper();
        assertEquals("[leave pano2, loading, enter pano1]", h.events.toString());
    }

    @Test
    public void eachEmptyDataErrorReachesTheListener() throws Exception {
        // In turn: cut-off XML, no settings, settings but no scenes, an image with no url and one
        // with an empty url, each matched to its code.
        assertEquals("[PANO_PLAY_MANAGER_DATA_IS_EMPTY]", h.play(inline("<DetuVr><scenes>"), null));
        assertEquals("[PANO_SETTING_DATA_IS_EMPTY]", h.play(inline(xml(null)), null));
        assertEquals("[PANO_PANORAMALIST_IS_EMPTY]", h.play(inline("<DetuVr><settings init='a'/></DetuVr>"), null));
        assertEquals("[PANO_PLAY_URL_IS_EMPTY]", h.play(PlayerHarness.image("type='sphere'"), null));
        assertEquals("[PANO_PLAY_URL_IS_EMPTY]", h.play(PlayerHarness.image("type='sphere' url=''"), null));
    }
}
