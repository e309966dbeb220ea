package com.player.panoplayer;

import static org.junit.Assert.assertEquals;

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
        return out[0].scenes.panoramalist.get(0);
    }

    @Test
    public void eachBuilderYieldsTheSceneOfItsTemplate() {
        PanoPlayerUrl[] urls = new PanoPlayerUrl[7];
        for (int i = 0; i < 7; i++) {
            urls[i] = new PanoPlayerUrl();
        }
        urls[0].SetSphereUrlImage("u0", "p");
        urls[1].SetCubeUrlImage("u1", "p");
        urls[2].SetVideoUrlImage("u2", "p");
        urls[3].Set360ImageUrl("u3");
        urls[4].Set360VideoUrl("u4");
        urls[5].SetWImageUrl("u5");
        urls[6].SetWVideoUrl("u6");
        String[] types = {"sphere", "cube", "video", "sphere", "video", "wangle", "wvideo"};
        for (int i = 0; i < 7; i++) {
            PanoramaData s = scene(urls[i]);
            assertEquals("pano1", s.name);
            assertEquals(types[i], s.image.type);
            assertEquals("u" + i, s.image.url);
            assertEquals(i < 3 ? "p" : "", s.preview.url);
            assertEquals(i == 3 || i == 4 ? 360 : 0, s.image.device);
            assertEquals(i == 3 || i == 4, s.imageViewData != null);
            assertEquals(i >= 5 ? 1 : 0, s.image.lenParam.size());
        }
        PanoramaData s360 = scene(urls[4]);
        assertEquals(-90f, s360.image.rz, 0f);
        ImageViewData view = s360.imageViewData;
        assertEquals("-90.0 0.0 65.0 20.0 95.0 false fisheye", view.hlookat + " " + view.vlookat + " "
                + view.fov + " " + view.fovmin + " " + view.fovmax + " " + view.gyroEnable + " " + view.viewmode);
        LenParam lens = scene(urls[6]).image.lenParam.get(0);
        assertEquals("0.025 0.0 -0.195 1.1", lens.a + " " + lens.b + " " + lens.c + " " + lens.d);
    }
}
