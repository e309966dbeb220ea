package com.player.panoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.player.data.ManagerData;
import com.player.data.panoramas.Image;
import com.player.data.panoramas.ImageTest;
import com.player.data.panoramas.PanoramaData;
import com.player.parser.XmlDataParser;
import com.player.renderer.PanoPlayerSurfaceView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class PanoPlayerTest {
    static String xml(String init) {
        return "<DetuVr>" + (init == null ? "" : "<settings init=\"" + init + "\"/>") + "<scenes>"
                + "<scene name=\"pano1\"><image type=\"sphere\" url=\"/none/1.jpg\"/></scene>"
                + "<scene name=\"pano2\"><image type=\"sphere\" url=\"/none/2.jpg\"/></scene>"
                + "</scenes></DetuVr>";
    }

    private final StringBuilder events = new StringBuilder();
    private PanoPlayer player;

    @Before
    public void setUp() {
        PanoPlayer.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new PanoPlayerSurfaceView(activity).getRender();
        player.setListener(new IPanoPlayerListener() {
            public void PanoPlayOnLoading() { events.append("loading "); }
            public void PanoPlayOnLoaded() { }
            public void PanoPlayOnEnter(PanoramaData data) { events.append("enter:" + data.name + " "); }
            public void PanoPlayOnLeave(PanoramaData data) { events.append("leave:" + data.name + " "); }
            public void PanoPlayOnError(PanoPlayer.PanoPlayerErrorCode code) {
                if (code != PanoPlayer.PanoPlayerErrorCode.PANO_IMAGE_LOAD_ERROR) {
                    events.append(code + " ");
                }
            }
        });
    }

    /** Plays the source; the events up to the first enter or error. */
    private String play(PanoPlayerUrl url) throws InterruptedException {
        events.setLength(0);
        player.Play(url);
        for (int i = 0; i < 500 && !events.toString().matches(".*(enter|PANO).*"); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return events.toString().trim();
    }

    private static PanoPlayerUrl inline(String xml) {
        PanoPlayerUrl url = new PanoPlayerUrl();
        url.setXmlContent(xml);
        return url;
    }

    @Test
    public void playsInlineXmlXmlUrlAndReadyManagerData() throws Exception {
        assertEquals("loading enter:pano2", play(inline(xml("pano2"))));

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
            assertEquals("loading enter:pano1", play(url));
            url.setXmlUrl(base + "/missing.xml");
            assertEquals("PANO_PLAY_MANAGER_DATA_IS_EMPTY", play(url));
        } finally {
            server.stop(0);
        }

        ManagerData data = new XmlDataParser().parse(xml("pano2"), null);
        PanoPlayerUrl url = new PanoPlayerUrl();
        url.setManagerData(data);
        assertEquals("loading enter:pano2", play(url));
        assertSame(data, player.getManagerData());
    }

    @Test
    public void loadPanoReportsTheSceneLeftBeforeTheNewOneLoads() throws Exception {
        play(inline(xml("pano1")));
        events.setLength(0);
        player.loadPano("pano2", null);
        ShadowLooper.idleMainLooper();
        assertEquals("leave:pano1 loading enter:pano2", events.toString().trim());

        events.setLength(0);
        player.loadPano("nope", null);
        ShadowLooper.idleMainLooper();
        assertEquals("", events.toString());
    }

    @Test
    public void calibrationStringInTheSceneFillsTheLenses() throws Exception {
        play(inline("<DetuVr><settings init=\"a\"/><scenes><scene name=\"a\"><image type=\"sphere\""
                + " url=\"/none/a.jpg\" device=\"2002\" biaoding=\"" + ImageTest.TWINS + "\"/></scene></scenes></DetuVr>"));
        Image image = player.getCurrentPanoramaData().image;
        assertEquals("2 2880.0 0.4", image.lenParam.size() + " " + image.lenParam.get(1).centerx + " "
                + image.lenParam.get(1).a);
    }

    @Test
    public void eachEmptyDataErrorReachesTheListener() throws Exception {
        assertEquals("PANO_PLAY_MANAGER_DATA_IS_EMPTY", play(inline("<DetuVr><scenes>")));
        assertEquals("PANO_SETTING_DATA_IS_EMPTY", play(inline(xml(null))));
        assertEquals("PANO_PANORAMALIST_IS_EMPTY", play(inline("<DetuVr><settings init=\"a\"/></DetuVr>")));
        assertEquals("PANO_PLAY_URL_IS_EMPTY", play(inline("<DetuVr><settings init=\"a\"/><scenes>"
                + "<scene name=\"a\"><image type=\"sphere\"/></scene></scenes></DetuVr>")));
    }
}
