package com.player.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.player.data.panoramas.Image;
import com.player.panoplayer.ViewMode;
import com.player.util.ImageBuffer;
import com.player.util.TextureES;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Sphere model for whole, fisheye (lens-calibrated) and four-part sphere images.
 * The mesh is a latitude/longitude grid; each vertex's texture place comes from its view
 * direction: lensTexCoord for lens devices with lens data, else equirectangular. Directions are unit
 * vectors with x to the right, y up and -z ahead at ath 0: (ath, atv) in degrees is
 * (cos atv sin ath, sin atv, -cos atv cos ath).
 * The four parts of a sphere4 image are four 90-degree slices of longitude, left to right.
 */
public class SphereModel extends BaseRenderer {

    private static final int DEFAULT_ROWS = 64;
    private static final int MAX_ROWS = 180;    // keeps the grid within short indices
    private static final int MAX_3K_WIDTH = 3072;

    public boolean bufferInput = false;   // false: Bitmap input, true: ImageBuffer input
    public float gain0 = 1f, gain1 = 1f, gain2 = 1f, gain3 = 1f;

    int pointSize;
    boolean scale3K;
    Bitmap bitmap;              // the picture drawn (a copy, or the parts joined)
    ImageBuffer buffer;
    Bitmap[] partImages = new Bitmap[4];
    int videoTextureId;
    int[] planeTextures;        // four video planes, plane N on the N-th quarter of longitude
    boolean textureDirty;
    TextureES texture;

    // Grid: positions on the sphere (x, y, z), flat 2:1 positions, 5 texture floats per vertex.
    FloatBuffer spherePositions, flatPositions, texCoords;
    ShortBuffer indices;
    int indexCount;
    // Grid neighbours lie at most sqrt(2) * PI / rows apart, so the gap between the angles of a
    // vertex's two nearest lenses changes by less than this from one vertex to the next.
    float lensMargin = (float) (3 * Math.PI / DEFAULT_ROWS);
    // The picture as it is, for the plane mode: 4 vertices as a strip.
    FloatBuffer planePositions, planeTexCoords;
    float planeAspect = 2f;     // half the plane's width (it is 2 high)

    public void setPointSize(int pointSize) {
        this.pointSize = pointSize;
    }

    public void setScale3K(boolean scale3K) {
        this.scale3K = scale3K;
    }

    /**
     * Keeps a copy, because the caller may recycle the bitmap straight after this call. With the
     * 3K flag a wider picture is scaled down to 3072 pixels wide.
     */
    public boolean setImage(Bitmap bmp) {
        if (bmp == null || bmp.isRecycled()) {
            return false;
        }
        Bitmap copy;
        if (scale3K && bmp.getWidth() > MAX_3K_WIDTH) {
            // Keeps the aspect: 6080x3040 becomes 3072x1536. The height is at least 1, so a very
            // wide, short picture still scales.
            int h = Math.max(1, bmp.getHeight() * MAX_3K_WIDTH / bmp.getWidth());
            copy = Bitmap.createScaledBitmap(bmp, MAX_3K_WIDTH, h, true);
        } else {
            copy = bmp.copy(Bitmap.Config.ARGB_8888, false);
        }
        if (copy == null) {
            return false;
        }
        // Under the lock, draw() cannot be uploading the old bitmap while it is recycled. The
        // dirty flag makes the next draw upload the new one.
        synchronized (this) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = copy;
            textureDirty = true;
        }
        return true;
    }

    /**
     * Takes a raw frame; it is uploaded on the next draw.
     */
    public synchronized void setBuffer(ImageBuffer buffer) {
        this.buffer = buffer;
        textureDirty = true;
    }

    public void setImageData(Image image) {
        this.image = image;
    }

    public void setPartImage(Bitmap bmp, int part) {
        if (part >= 0 && part < partImages.length) {
            partImages[part] = bmp;
        }
    }

    /**
     * Draws an external OES video texture (0: none, the picture is drawn) instead of the picture.
     */
    public void setVideoTexture(int textureId) {
        videoTextureId = textureId;
    }

    /**
     * Draws four external OES video textures instead of the picture, each on its quarter of the
     * longitude as the four parts of a sphere4 image lie.
     */
    public void setPlaneTextures(int... textureIds) {
        planeTextures = textureIds;
    }

    /**
     * GL setup on the GL thread, once per image: joins the parts of a four-part sphere and builds
     * the mesh for the image's device.
     */
    public void initGL(Context context) {
        if (partImages[0] != null) {
            joinParts();
        }
        buildGrid();
        textureDirty = true;
        // draw() returns at once until the mesh buffers exist.
        meshReady = true;
    }

    @Override
    public synchronized void release() {
        if (texture != null) {
            texture.free();
            texture = null;
        }
        super.release();
    }

    @Override
    public synchronized void onSurfaceCreated() {
        super.onSurfaceCreated();
        // A new surface may come with a new GL context, where the old texture name means nothing.
        // The object is dropped rather than freed, and the picture is uploaded again on the next
        // draw.
        texture = null;
        textureDirty = true;
    }

    @Override
    protected boolean useOesTexture() {
        return videoTextureId != 0 || planeTextures != null;
    }

    @Override
    protected boolean useFourPlanes() {
        return planeTextures != null;
    }

    @Override
    protected synchronized void draw(float[] mvpMatrix) {
        if (!meshReady) {
            return;
        }
        if (planeTextures != null) {
            // Plane N on unit N; the units count down so unit 0 is left active.
            for (int n = 3; n >= 0; n--) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + n);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, planeTextures[n]);
                // Unit 0 feeds the main sampler; units 1 to 3 feed the plane samplers.
                GLES20.glUniform1i(n > 0 ? planeHandles[n] : textureHandle, n);
            }
        } else if (videoTextureId != 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoTextureId);
        } else {
            if (textureDirty) {
                upload();
            }
            if (texture == null) {
                return;
            }
            texture.bind();
        }
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glUniform1f(scaleHandle, scale);
        Matrix.multiplyMM(finalMatrix, 0, mvpMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, finalMatrix, 0);
        // The plane and wide-angle modes both draw the picture as one flat strip.
        boolean plane = viewMode == ViewMode.VIEWMODE_PLANE || viewMode == ViewMode.VIEWMODEL_WIDE_ANGLE;
        FloatBuffer uv = plane ? planeTexCoords : texCoords;
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glEnableVertexAttribArray(weightHandle);
        if (plane) {
            GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, planePositions);
        } else if (viewMode == ViewMode.VIEWMODEL_LINEFLAT) {
            GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, flatPositions);
        } else {
            GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, spherePositions);
        }
        // The texture buffer holds 5 floats (20 bytes) per vertex: 4 for the two lens places, then
        // the weight. The buffer position picks where each attribute starts, so it is reset
        // afterwards.
        uv.position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 4, GLES20.GL_FLOAT, false, 20, uv);
        uv.position(4);
        GLES20.glVertexAttribPointer(weightHandle, 1, GLES20.GL_FLOAT, false, 20, uv);
        uv.position(0);
        if (plane) {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        } else {
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indices);
        }
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        GLES20.glDisableVertexAttribArray(weightHandle);
    }

    /**
     * The lineflat mesh is 4 wide; the plane is as wide as the picture was when the mesh was
     * built, or 2:1.
     */
    @Override
    public float flatHalfWidth() {
        // Lineflat positions are longitude over 90 degrees, so they run from -2 to 2.
        return viewMode == ViewMode.VIEWMODEL_LINEFLAT ? 2f : planeAspect;
    }

    @Override
    public String toString() {
        String input = planeTextures != null ? "video planes " + java.util.Arrays.toString(planeTextures)
                : videoTextureId != 0 ? "video texture " + videoTextureId
                : bufferInput && buffer != null ? "frame " + buffer.width + "x" + buffer.height
                : bitmap != null ? "picture " + bitmap.getWidth() + "x" + bitmap.getHeight() : "no picture";
        return "SphereModel device " + (image != null ? image.device : 0) + ", " + input
                + (partImages[0] != null ? ", four parts, gains " + gain0 + " " + gain1 + " " + gain2 + " " + gain3 : "")
                + (meshReady ? ", mesh ready" : "");
    }

    private void upload() {
        if (texture == null) {
            texture = new TextureES();
        }
        if (bufferInput && buffer != null) {
            texture.setBuffer(buffer);
        } else if (bitmap != null) {
            texture.setPhoto(bitmap);
        } else {
            // With nothing to upload the flag stays set, so a later draw tries again.
            return;
        }
        textureDirty = false;
    }

    /**
     * Texture place of a direction: out = u0, v0, u1, v1, weight of (u0, v0).
     */
    void texCoord(float x, float y, float z, float[] out) {
        if (image != null && image.device != 0 && image.lenParam.size() > 0) {
            lensTexCoord(x, y, z, out);
            return;
        }
        // Ahead (0, 0, -1) maps to u 0.5 and right (1, 0, 0) to u 0.75; v is 0 at the top pole. y
        // is clamped because rounding can push it past 1, where asin gives NaN.
        float u = (float) (0.5 + Math.atan2(x, -z) / (2 * Math.PI));
        float v = (float) (0.5 - Math.asin(Math.max(-1f, Math.min(1f, y))) / Math.PI);
        out[0] = u;
        out[1] = v;
        out[2] = u;
        out[3] = v;
        out[4] = 1f;
    }

    private void buildGrid() {
        // At MAX_ROWS the grid has 181 * 361 = 65341 vertices, below the 65536 an unsigned short
        // index reaches. Indices above 32767 turn negative in the (short) casts below but keep the
        // bits GL reads as unsigned.
        int rows = pointSize > 0 ? Math.min(pointSize, MAX_ROWS) : DEFAULT_ROWS;
        int cols = rows * 2;
        // Each lens angle changes by at most the neighbour step, so their gap changes by at most 2
        // * sqrt(2) * PI / rows, under 3 * PI / rows. 64 rows give about 0.147 rad.
        lensMargin = (float) (3 * Math.PI / rows);
        // The seam column is repeated (lon -PI and PI) so that u runs from 0 to 1 without wrapping
        // inside a triangle. 64 rows give 65 * 129 = 8385 vertices.
        int count = (rows + 1) * (cols + 1);
        float[] sphere = new float[count * 3];
        float[] flat = new float[count * 2];
        float[] uv = new float[count * 5];
        float[] out = new float[5];
        int k = 0;
        for (int i = 0; i <= rows; i++) {
            double lat = Math.PI / 2 - Math.PI * i / rows;
            for (int j = 0; j <= cols; j++) {
                double lon = -Math.PI + 2 * Math.PI * j / cols;
                float x = (float) (Math.cos(lat) * Math.sin(lon));
                float y = (float) Math.sin(lat);
                float z = (float) (-Math.cos(lat) * Math.cos(lon));
                sphere[k * 3] = x;
                sphere[k * 3 + 1] = y;
                sphere[k * 3 + 2] = z;
                flat[k * 2] = (float) (lon / (Math.PI / 2));
                flat[k * 2 + 1] = (float) (lat / (Math.PI / 2));
                texCoord(x, y, z, out);
                System.arraycopy(out, 0, uv, k * 5, 5);
                k++;
            }
        }
        short[] idx = new short[rows * cols * 6];
        int n = 0;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                // a is a cell's top-left vertex and b the one below it; each cell becomes two
                // triangles.
                int a = i * (cols + 1) + j;
                int b = a + cols + 1;
                idx[n++] = (short) a;
                idx[n++] = (short) b;
                idx[n++] = (short) (a + 1);
                idx[n++] = (short) (a + 1);
                idx[n++] = (short) b;
                idx[n++] = (short) (b + 1);
            }
        }
        spherePositions = toFloatBuffer(sphere);
        flatPositions = toFloatBuffer(flat);
        texCoords = toFloatBuffer(uv);
        indices = ByteBuffer.allocateDirect(idx.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        indices.put(idx).position(0);
        indexCount = idx.length;

        // A 4000x2000 picture gives 2; an unknown size falls back to 2:1.
        float aspect = planeAspect = image != null && image.width > 0 && image.height > 0
                ? (float) image.width / image.height : 2f;
        planePositions = toFloatBuffer(new float[] {-aspect, 1f, aspect, 1f, -aspect, -1f, aspect, -1f});
        // Top vertices take v 0, the picture's first row. Both slots match and the weight is 1.
        planeTexCoords = toFloatBuffer(new float[] {
                0f, 0f, 0f, 0f, 1f,
                1f, 0f, 1f, 0f, 1f,
                0f, 1f, 0f, 1f, 1f,
                1f, 1f, 1f, 1f, 1f});
    }

    /**
     * Joins the four parts side by side into one picture, each part's colours scaled by its gain
     * so the parts are evened out.
     */
    private void joinParts() {
        // Every part is fitted to part 0's size; part p goes to x = p * w, its quarter of
        // longitude.
        int w = partImages[0].getWidth();
        int h = partImages[0].getHeight();
        float[] gains = {gain0, gain1, gain2, gain3};
        Bitmap joined = Bitmap.createBitmap(w * 4, h, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[w * h];
        for (int p = 0; p < 4; p++) {
            Bitmap part = partImages[p];
            if (part == null || part.isRecycled()) {
                // A missing or recycled part leaves its quarter unfilled; the other parts keep
                // their places.
                continue;
            }
            if (part.getWidth() != w || part.getHeight() != h) {
                part = Bitmap.createScaledBitmap(part, w, h, true);
            }
            part.getPixels(pixels, 0, w, 0, 0, w, h);
            float g = gains[p];
            for (int i = 0; i < pixels.length; i++) {
                int c = pixels[i];
                // Alpha is kept and each colour channel is scaled. For example, 200 with gain 1.5
                // is capped at 255, and with gain 0.5 gives 100.
                pixels[i] = (c & 0xff000000) | (gained(c >> 16, g) << 16) | (gained(c >> 8, g) << 8) | gained(c, g);
            }
            joined.setPixels(pixels, 0, w, w * p, 0, w, h);
        }
        synchronized (this) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = joined;
        }
    }

    private static int gained(int channel, float gain) {
        // The mask takes the channel's low byte after the shift; the product is truncated, not
        // rounded.
        return (int) Math.min(255f, (channel & 0xff) * gain);
    }

    /**
     * Texture place of a view direction (unit vector x, y, z) for a lens device (image.device != 0):
     * out[0], out[1] = u, v of the first lens in the picture (0..1), out[2], out[3] = u, v of the second
     * lens, out[4] = weight of the first lens (1 for one-lens devices).
     * The direction (ath, atv) is (cos atv sin ath, sin atv, -cos atv cos ath): -z ahead, x right, y up.
     * A lens looks along its yaw (as ath) and pitch (as atv); roll turns its right toward its up.
     * Its circle (centerx, centery, dr) is in picture pixels (origin pixels while width is 0),
     * v grows downward. With several lenses the two nearest to the direction are used, in list
     * order, and blended across the overlap of their mask degree; of three or more lenses, the nearer
     * fills both away from the overlap.
     */
    protected void lensTexCoord(float x, float y, float z, float[] out) {
        java.util.List<com.player.data.panoramas.LenParam> lens = image.lenParam;
        int n = lens.size();
        float[] theta = new float[n];
        int first = 0;
        // This finds the nearest lens by angle; a tie keeps the earlier one.
        for (int i = 0; i < n; i++) {
            theta[i] = lensPlace(lens.get(i), x, y, z, null, 0);
            if (theta[i] < theta[first]) {
                first = i;
            }
        }
        int second = first;
        // This finds the nearest other lens; with a single lens, second stays equal to first.
        for (int i = 0; i < n; i++) {
            if (i != first && (second == first || theta[i] < theta[second])) {
                second = i;
            }
        }
        // Slots follow list order, not distance, so out[4] is the weight of the earlier lens.
        if (second < first) {
            int t = first;
            first = second;
            second = t;
        }
        lensPlace(lens.get(first), x, y, z, out, 0);
        lensPlace(lens.get(second), x, y, z, out, 2);
        if (first == second) {
            out[4] = 1;
            return;
        }
        // The overlap runs where both lenses are within half the mask degree of their axes.
        double band = Math.toRadians(image.maskdegree) - Math.PI;
        double w;
        if (band > 0) {
            w = 0.5 + (theta[second] - theta[first]) / (2 * band);
        } else {
            // With no overlap, the nearer lens takes the whole weight; a tie goes to the earlier
            // lens.
            w = theta[first] <= theta[second] ? 1 : 0;
        }
        out[4] = (float) Math.max(0, Math.min(1, w));
        // Where the grid neighbours too see only the nearer of three or more lenses, it takes both
        // slots: neighbours that pair it with another lens then agree on the place that counts.
        if (n > 2 && Math.abs(theta[second] - theta[first]) >= Math.max(band, 0) + lensMargin) {
            // Beyond band plus margin the clamped weight is exactly 0 or 1, so it names the nearer
            // lens's slot.
            int near = out[4] == 1 ? 0 : 2;
            out[2 - near] = out[near];
            out[3 - near] = out[near + 1];
        }
    }

    /**
     * Angle (radians) of the direction from the lens axis; when out is given, writes the u, v of
     * the direction in the lens circle at out[off], out[off + 1].
     */
    private float lensPlace(com.player.data.panoramas.LenParam lp, float x, float y, float z,
                            float[] out, int off) {
        double yaw = Math.toRadians(lp.yaw), pitch = Math.toRadians(lp.pitch), roll = Math.toRadians(lp.roll);
        double cy = Math.cos(yaw), sy = Math.sin(yaw), cp = Math.cos(pitch), sp = Math.sin(pitch);
        double cr = Math.cos(roll), sr = Math.sin(roll);
        // Lens axis, right and up.
        double fx = cp * sy, fy = sp, fz = -cp * cy;
        double rx = cy, rz = sy;
        double ux = -sp * sy, uy = cp, uz = sp * cy;
        double along = x * fx + y * fy + z * fz;
        double right0 = x * rx + z * rz;
        double up0 = x * ux + y * uy + z * uz;
        double right = right0 * cr + up0 * sr;
        double up = up0 * cr - right0 * sr;
        double side = Math.sqrt(right * right + up * up);
        // theta is 0 on the axis and PI straight behind.
        float theta = (float) Math.atan2(side, along);
        if (out != null) {
            float half = (float) Math.toRadians(image.degree / 2);
            // On the axis the direction lands on the circle centre, and the check avoids 0 / 0.
            // Dividing by side turns right and up into a unit offset, scaled to r.
            double r = side == 0 ? 0 : lp.dr * lensRadius(lp, theta, half) / side;
            double px = lp.centerx + r * right;
            // The sign is minus because picture v grows downward while up grows upward.
            double py = lp.centery - r * up;
            // Both lenses are normalised by the same picture size.
            int w = image.width > 0 ? image.width : image.originwidth;
            int h = image.height > 0 ? image.height : image.originheight;
            out[off] = (float) (px / w);
            out[off + 1] = (float) (py / h);
        }
        return theta;
    }

    /**
     * Radius in the lens circle, as a part of dr, of a direction theta away from the axis
     * (half: half the lens degree), through the device's distortion.
     */
    private float lensRadius(com.player.data.panoramas.LenParam lp, float theta, float half) {
        com.player.util.DistortiondataStruct d = new com.player.util.DistortiondataStruct(image);
        // Twins label 2 carries fixed coefficients of the Insta form.
        switch (image.device == 2002 && image.label == 2 ? 2004 : image.device) {
            case 2004:
                // The Insta polynomial takes degrees; scaled so the lens edge lands on dr.
                return d.GetDistortValue((float) Math.toDegrees(theta), 2004, lp)
                        / d.GetDistortValue((float) Math.toDegrees(half), 2004, lp);
            case 2002:
            case 2003:
            case 2005:
            case 4001:
                // The angle goes in as a part of half the lens degree, reaching 1 at the lens
                // edge.
                return d.GetDistortValue(theta / half, image.device, lp);
            default:
                // One-lens devices: the plain lens polynomial.
                return d.GetDistortValue(theta / half, lp);
        }
    }
}
