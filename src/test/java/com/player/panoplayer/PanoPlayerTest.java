package com.player.panoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.player.data.ManagerData;
import com.player.data.Settings;
import com.player.data.panoramas.PanoramaData;
import com.player.renderer.PanoPlayerSurfaceView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PanoPlayerTest {
    static String xml(String init) {
        return "<DetuVr>" + (init == null ? "" : "<settings init=\"" + init + "\"/>") + "<scenes>"
                + "<scene name=\"pano1\"><image type=\"sphere\" url=\"/none/1.jpg\"/></scene>"
                + "<scene name=\"pano2\"><image type=\"sphere\" url=\"/none/2.jpg\"/></scene>"
                + "</scenes></DetuVr>";
    }

    private final List<String> events = new ArrayList<>();
    private PanoPlayer player;

    @Before
    public void setUp() {
        PanoPlayer.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new PanoPlayerSurfaceView(activity).getRender();
        player.setListener(new IPanoPlayerListener() {
            public void PanoPlayOnLoading() { events.add("loading"); }
            public void PanoPlayOnLoaded() { }
            public void PanoPlayOnEnter(PanoramaData data) { events.add("enter:" + data.name); }
            public void PanoPlayOnLeave(PanoramaData data) { events.add("leave:" + data.name); }
            public void PanoPlayOnError(PanoPlayer.PanoPlayerErrorCode code) {
                if (code != PanoPlayer.PanoPlayerErrorCode.PANO_IMAGE_LOAD_ERROR) {
                    events.add("error:" + code);
                }
            }
        });
    }

    /** Plays the source and returns the events up to the first enter or error. */
    private List<String> play(PanoPlayerUrl url) throws InterruptedException {
        events.clear();
        player.Play(url);
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            for (String e : events) {
                if (e.startsWith("enter:") || e.startsWith("error:")) {
                    return new ArrayList<>(events);
                }
            }
            Thread.sleep(10);
        }
        return new ArrayList<>(events);
    }

    private static PanoPlayerUrl inline(String xml) {
        PanoPlayerUrl url = new PanoPlayerUrl();
        url.setXmlContent(xml);
        return url;
    }

    @Test
    public void playsInlineXmlXmlUrlAndReadyManagerData() throws Exception {
        assertEquals(Arrays.asList("loading", "enter:pano2"), play(inline(xml("pano2"))));

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/scene.xml", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                byte[] body = xml("nope").getBytes("UTF-8");
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            PanoPlayerUrl url = new PanoPlayerUrl();
            url.setXmlUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/scene.xml");
            // An unknown init falls back to the first scene.
            assertEquals(Arrays.asList("loading", "enter:pano1"), play(url));

            url = new PanoPlayerUrl();
            url.setXmlUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/missing.xml");
            assertEquals(Arrays.asList("error:PANO_PLAY_MANAGER_DATA_IS_EMPTY"), play(url));
        } finally {
            server.stop(0);
        }

        ManagerData data = new ManagerData();
        data.settings = new Settings();
        data.settings.panoinit = "ready";
        PanoramaData scene = new PanoramaData();
        scene.name = "ready";
        scene.image.type = "sphere";
        scene.image.url = "/none/3.jpg";
        data.scenes.panoramalist.add(scene);
        PanoPlayerUrl url = new PanoPlayerUrl();
        url.setManagerData(data);
        assertEquals(Arrays.asList("loading", "enter:ready"), play(url));
        assertTrue(player.getManagerData() == data);
    }

    @Test
    public void loadPanoReportsTheSceneLeftBeforeTheNewOneLoads() throws Exception {
        play(inline(xml("pano1")));
        events.clear();
        player.loadPano("pano2", null);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("leave:pano1", "loading", "enter:pano2"), events);
        assertEquals("pano2", player.getCurrentPanoramaData().name);

        events.clear();
        player.loadPano("nope", null);
        ShadowLooper.idleMainLooper();
        assertEquals(0, events.size());
    }

    @Test
    public void eachEmptyDataErrorReachesTheListener() throws Exception {
        assertEquals(Arrays.asList("error:PANO_PLAY_MANAGER_DATA_IS_EMPTY"),
                play(inline("<DetuVr><scenes>")));
        assertEquals(Arrays.asList("error:PANO_PLAY_MANAGER_DATA_IS_EMPTY"), play(new PanoPlayerUrl()));
        assertEquals(Arrays.asList("error:PANO_SETTING_DATA_IS_EMPTY"), play(inline(xml(null))));
        assertEquals(Arrays.asList("error:PANO_PANORAMALIST_IS_EMPTY"),
                play(inline("<DetuVr><settings init=\"a\"/><scenes/></DetuVr>")));
        assertEquals(Arrays.asList("error:PANO_PLAY_URL_IS_EMPTY"), play(inline(
                "<DetuVr><settings init=\"a\"/><scenes><scene name=\"a\"><image type=\"sphere\"/>"
                        + "</scene></scenes></DetuVr>")));
    }
}
