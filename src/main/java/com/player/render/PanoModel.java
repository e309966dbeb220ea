/*
 * Draws a cube from six face bitmaps, using tiles of a preview strip for faces whose own image has
 * not arrived. The setters only store a bitmap and mark it dirty. draw, on the GL thread, uploads
 * dirty bitmaps to textures, then draws each face as a four-vertex strip with either its full face
 * texture or its preview tile. initGL must run before draw shows anything. onSurfaceCreated
 * forgets the textures so the stored bitmaps are uploaded again in the new context. The setters,
 * draw, release and onSurfaceCreated share the object's lock.
 */
package com.player.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.player.data.panoramas.Image;
import com.player.util.TextureES;

import java.nio.FloatBuffer;

/**
 * Cube model: a preview and six face images. A face with no image yet is drawn from the preview,
 * a cube strip of six tiles in the order l, f, r, b, u, d (in a row, or in a column when the
 * strip is taller than wide).
 */
public class PanoModel extends BaseRenderer {

    /**
     * Face indexes for every per-face array here. For example, LEFT = 3 maps through STRIP_TILE to
     * tile 0, the first tile of the l, f, r, b, u, d strip.
     */
    static final int FRONT = 0, RIGHT = 1, BACK = 2, LEFT = 3, UP = 4, DOWN = 5;
    // Tile of each face in the preview strip.
    private static final int[] STRIP_TILE = {1, 2, 3, 0, 4, 5};
    // Corners of each face as seen from inside: top left, top right, bottom left, bottom right.
    private static final float[][] FACE_CORNERS = {
            {-1, 1, -1, 1, 1, -1, -1, -1, -1, 1, -1, -1},   // front, -z
            {1, 1, -1, 1, 1, 1, 1, -1, -1, 1, -1, 1},       // right, +x
            {1, 1, 1, -1, 1, 1, 1, -1, 1, -1, -1, 1},       // back, +z
            {-1, 1, 1, -1, 1, -1, -1, -1, 1, -1, -1, -1},   // left, -x
            {-1, 1, 1, 1, 1, 1, -1, 1, -1, 1, 1, -1},       // up, +y
            {-1, -1, -1, 1, -1, -1, -1, -1, 1, 1, -1, 1}};  // down, -y

    Bitmap previewImage;
    Bitmap[] faceImages = new Bitmap[6];
    private final TextureES[] faceTextures = new TextureES[6];
    /**
     * Set when a face bitmap changes, and cleared by draw after it tries the upload.
     */
    private final boolean[] faceDirty = new boolean[6];
    private TextureES previewTexture;
    private boolean previewDirty;
    private FloatBuffer[] facePositions;
    private FloatBuffer faceTexCoords;
    /**
     * Per face, the texture coordinates of that face's tile in the preview strip.
     */
    private FloatBuffer[] previewTexCoords;

    public PanoModel() {
        // GLGesture drags only when the model has an image; a cube has no lens data.
        image = new Image();
    }

    /**
     * Marks the preview for upload; its tile coordinates are the ones initGL fixed from the
     * preview present at that time.
     */
    public synchronized void setPreviewImage(Bitmap bitmap) {
        previewImage = bitmap;
        previewDirty = true;
    }

    public void setFrontImage(Bitmap bitmap) {
        setFace(FRONT, bitmap);
    }

    public void setBackImage(Bitmap bitmap) {
        setFace(BACK, bitmap);
    }

    public void setLeftImage(Bitmap bitmap) {
        setFace(LEFT, bitmap);
    }

    public void setRightImage(Bitmap bitmap) {
        setFace(RIGHT, bitmap);
    }

    public void setUpImage(Bitmap bitmap) {
        setFace(UP, bitmap);
    }

    public void setDownImage(Bitmap bitmap) {
        setFace(DOWN, bitmap);
    }

    private synchronized void setFace(int face, Bitmap bitmap) {
        faceImages[face] = bitmap;
        faceDirty[face] = true;
    }

    /**
     * GL setup on the GL thread; safe to call more than once. The images are uploaded on draw.
     */
    public void initGL(Context context) {
        if (meshReady) {
            return;
        }
        facePositions = new FloatBuffer[6];
        previewTexCoords = new FloatBuffer[6];
        // A face's own texture uses its whole image.
        faceTexCoords = toFloatBuffer(tileTexCoords(0f, 0f, 1f, 1f));
        for (int f = 0; f < 6; f++) {
            facePositions[f] = toFloatBuffer(FACE_CORNERS[f]);
            float t = STRIP_TILE[f] / 6f;
            // Row or column is decided from the preview present now, and is a row when there is
            // none yet. For example, a 6000 by 1000 strip is a row, so tile t spans u from t/6 to
            // (t+1)/6 over the full v range.
            boolean row = previewImage == null || previewImage.getWidth() >= previewImage.getHeight();
            previewTexCoords[f] = toFloatBuffer(row
                    ? tileTexCoords(t, 0f, t + 1f / 6f, 1f) : tileTexCoords(0f, t, 1f, t + 1f / 6f));
        }
        meshReady = true;
    }

    /**
     * Four vertices in strip order matching FACE_CORNERS (top left, top right, bottom left, bottom
     * right). Each vertex repeats u, v as the second pair and has weight 1, so the shader uses
     * only the first pair; that is 5 floats, or 20 bytes, per vertex.
     */
    private static float[] tileTexCoords(float u0, float v0, float u1, float v1) {
        return new float[] {
                u0, v0, u0, v0, 1f,
                u1, v0, u1, v0, 1f,
                u0, v1, u0, v1, 1f,
                u1, v1, u1, v1, 1f};
    }

    @Override
    public synchronized void release() {
        for (int f = 0; f < 6; f++) {
            if (faceTextures[f] != null) {
                faceTextures[f].free();
                faceTextures[f] = null;
            }
        }
        if (previewTexture != null) {
            previewTexture.free();
            previewTexture = null;
        }
        super.release();
    }

    @Override
    public synchronized void onSurfaceCreated() {
        super.onSurfaceCreated();
        for (int f = 0; f < 6; f++) {
            // The old context's textures are gone, so they are dropped without free and every
            // stored bitmap is marked for upload again.
            faceTextures[f] = null;
            faceDirty[f] = faceImages[f] != null;
        }
        previewTexture = null;
        previewDirty = previewImage != null;
    }

    @Override
    protected synchronized void draw(float[] mvpMatrix) {
        if (!meshReady) {
            return;
        }
        // The preview is uploaded before the faces, so faces without their own texture can use it
        // in this same frame.
        if (previewDirty && previewImage != null) {
            previewTexture = upload(previewTexture, previewImage);
            previewDirty = false;
        }
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glUniform1f(scaleHandle, scale);
        Matrix.multiplyMM(finalMatrix, 0, mvpMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, finalMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        for (int f = 0; f < 6; f++) {
            if (faceDirty[f] && faceImages[f] != null) {
                faceTextures[f] = upload(faceTextures[f], faceImages[f]);
                faceDirty[f] = false;
            }
            FloatBuffer uv;
            // A face's own texture takes priority over its preview tile, and a face with neither
            // is skipped, so a cube with no images draws nothing.
            if (faceTextures[f] != null) {
                faceTextures[f].bind();
                uv = faceTexCoords;
            } else if (previewTexture != null) {
                previewTexture.bind();
                uv = previewTexCoords[f];
            } else {
                continue;
            }
            GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, facePositions[f]);
            // The 20-byte stride steps over each vertex's weight float; the weight attribute keeps
            // the constant 1 set by drawFrame.
            GLES20.glVertexAttribPointer(texCoordHandle, 4, GLES20.GL_FLOAT, false, 20, uv);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("PanoModel preview ").append(size(previewImage)).append(", faces");
        for (int f = 0; f < 6; f++) {
            // The letters follow the face indexes: f front 0, r right 1, b back 2, l left 3, u up
            // 4, d down 5.
            b.append(' ').append("frblud".charAt(f)).append(' ').append(size(faceImages[f]));
        }
        return b.append(meshReady ? ", mesh ready" : "").toString();
    }

    private static String size(Bitmap bitmap) {
        return bitmap == null ? "none" : bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    private static TextureES upload(TextureES texture, Bitmap bitmap) {
        // A recycled bitmap is not uploaded and the previous texture, or null, is kept; draw still
        // clears the dirty flag, so the face waits for a new bitmap.
        if (bitmap.isRecycled()) {
            return texture;
        }
        if (texture == null) {
            texture = new TextureES();
        }
        texture.setPhoto(bitmap);
        return texture;
    }
}
