package com.player.render;

import android.opengl.Matrix;

import com.player.data.panoramas.Image;
import com.player.panoplayer.ViewMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the scene models drawn by GLPlayerView: camera values, view mode, shader handles and
 * the attached filter models.
 */
public abstract class BaseRenderer {

    /**
     * A model drawn with the renderer's program, such as a filter.
     */
    public interface RenderModel {
        void onInitProgramHandle(int programHandle, int positionHandle, int textureUniformHandle,
                                 int textureCoordinateHandle);

        void drawModel();
    }

    public Image image;
    public ViewMode viewMode;
    public float yaw;          // radians
    public float pitch;        // radians
    public float fov = 90f;    // degrees

    protected int programHandle;
    protected int textureHandle;
    protected int scaleHandle;
    protected float scale = 1f;
    protected int positionHandle;
    protected int texCoordHandle;
    protected int matrixHandle;
    protected float[] finalMatrix = new float[16];
    protected float[] modelMatrix = new float[16];
    protected boolean meshReady;
    protected List<RenderModel> renderModels = new CopyOnWriteArrayList<RenderModel>();

    public BaseRenderer() {
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(finalMatrix, 0);
    }

    public void attachModel(RenderModel renderModel) {
        if (renderModel != null && !renderModels.contains(renderModel)) {
            renderModels.add(renderModel);
        }
    }

    public void buildMesh(Image image) {
        this.image = image;
    }

    public void release() {
    }

    /**
     * Entry point of GLPlayerView's frame loop (GL thread): draws the model, then the attached
     * models.
     */
    public void drawFrame(float[] mvpMatrix) {
        draw(mvpMatrix);
        for (RenderModel renderModel : renderModels) {
            renderModel.drawModel();
        }
    }

    protected abstract void draw(float[] mvpMatrix);

    /**
     * Direct, native-order buffer at position 0, as glVertexAttribPointer needs.
     */
    protected static FloatBuffer toFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }
}
