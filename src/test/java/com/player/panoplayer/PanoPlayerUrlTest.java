package com.player.panoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.player.data.ManagerData;
import com.player.data.panoramas.ImageViewData;
import com.player.data.panoramas.LenParam;
import com.player.data.panoramas.PanoramaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanoPlayerUrlTest {
    /** The one scene of a builder's XML, as PanoPlayer receives it. */
    private static PanoramaData scene(PanoPlayerUrl url) {
        final ManagerData[] out = new ManagerData[1];
        url.ParserManagerData(new PanoPlayerUrl.PanoPlayerParserCallBack() {
            @Override
            public void Success(ManagerData data) {
                out[0] = data;
            }
        });
        assertEquals("pano1", out[0].settings.panoinit);
        assertEquals(1, out[0].scenes.panoramalist.size());
        PanoramaData scene = out[0].scenes.panoramalist.get(0);
        assertEquals("pano1", scene.name);
        return scene;
    }

    @Test
    public void sphereCubeAndVideoBuildersYieldTheirScene() {
        String[] types = {"sphere", "cube", "video"};
        for (int i = 0; i < 3; i++) {
            PanoPlayerUrl url = new PanoPlayerUrl();
            if (i == 0) url.SetSphereUrlImage("http://h/s.jpg", "http://h/p.jpg");
            if (i == 1) url.SetCubeUrlImage("http://h/c_%s.jpg", "http://h/p.jpg");
            if (i == 2) url.SetVideoUrlImage("http://h/v.mp4", "http://h/p.jpg");
            PanoramaData scene = scene(url);
            assertEquals(types[i], scene.image.type);
            assertEquals(i == 0 ? "http://h/s.jpg" : i == 1 ? "http://h/c_%s.jpg" : "http://h/v.mp4",
                    scene.image.url);
            assertEquals("http://h/p.jpg", scene.preview.url);
            assertEquals(0, scene.image.device);
            assertNull(scene.imageViewData);
        }
    }

    @Test
    public void builders360YieldAFisheyeViewOnDevice360() {
        for (int i = 0; i < 2; i++) {
            PanoPlayerUrl url = new PanoPlayerUrl();
            if (i == 0) url.Set360ImageUrl("/sd/a.jpg");
            else url.Set360VideoUrl("/sd/a.mp4");
            PanoramaData scene = scene(url);
            assertEquals(i == 0 ? "sphere" : "video", scene.image.type);
            assertEquals(i == 0 ? "/sd/a.jpg" : "/sd/a.mp4", scene.image.url);
            assertEquals("", scene.preview.url);
            assertEquals(360, scene.image.device);
            assertEquals(-90f, scene.image.rz, 0f);
            ImageViewData view = scene.imageViewData;
            assertEquals(-90f, view.hlookat, 0f);
            assertEquals(0f, view.vlookat, 0f);
            assertEquals(65f, view.fov, 0f);
            assertEquals(20f, view.fovmin, 0f);
            assertEquals(95f, view.fovmax, 0f);
            assertFalse(view.gyroEnable);
            assertEquals("fisheye", view.viewmode);
        }
    }

    @Test
    public void wideAngleBuildersPutThePolynomialInTheFirstLens() {
        for (int i = 0; i < 2; i++) {
            PanoPlayerUrl url = new PanoPlayerUrl();
            if (i == 0) url.SetWImageUrl("http://h/w.jpg");
            else url.SetWVideoUrl("http://h/w.mp4");
            PanoramaData scene = scene(url);
            assertEquals(i == 0 ? "wangle" : "wvideo", scene.image.type);
            assertEquals(1, scene.image.lenParam.size());
            LenParam lens = scene.image.lenParam.get(0);
            assertEquals(0.025f, lens.a, 1e-6f);
            assertEquals(0f, lens.b, 0f);
            assertEquals(-0.195f, lens.c, 1e-6f);
            assertEquals(1.1f, lens.d, 1e-6f);
        }
    }
}
