/*
 * Builds a flat grid over −1..1 in x and y as one triangle strip and takes each vertex's texture
 * coordinate from DistortiondataStruct.WidegetUV, so the picture is drawn through that lens
 * mapping. buildMesh fills the vertex and UV buffers. draw checks only uvBuffer, then binds the
 * texture, forces the wide-angle view mode, stretches x by flatHalfWidth and draws the strip.
 */
package com.player.render;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.player.data.panoramas.Image;
import com.player.panoplayer.ViewMode;
import com.player.util.DistortiondataStruct;
import com.player.util.TextureES;

import java.nio.FloatBuffer;

public class SphereRenderer extends BaseRenderer {
    final int rows = 80;                  //纬线
    final int columns = 160;                 //经线
    DistortiondataStruct distortion;
    FloatBuffer vertexBuffer;     //数据缓冲区
    FloatBuffer uvBuffer;     //数据缓冲区
    int vertexCount;
    public TextureES texture;          //纹理

    @Override
    public void buildMesh(Image image) {
        this.image = image;
        distortion = new DistortiondataStruct(this.image);
        // 161 points per row × 80 rows × 2 = 25,760 vertices.
        vertexCount = (columns + 1) * rows * 2;// 每行 columns + 1 个点，每个点上下两个顶点
        // Two floats per vertex gives 51,520.
        float[] vertices = new float[vertexCount * 2]; //每个点存 2个坐标 一 点就要x,y两个数据
        int k = 0, flag = 1;
        for (int i = 0; i < rows; i++) {  // 每一纬线
            for (int j = 0; j <= columns; j++) { //  每一 经线
                float[] vertexs = new float[4];
                // Row i spans y from 1 − i/40 down to 1 − (i+1)/40, so the rows cover 1 to −1 from
                // top to bottom.
                vertexs[1] = 1.0f - 2.0f / rows * i; vertexs[3] = 1.0f - 2.0f / rows * (i + 1);
                // Odd rows run right to left, so each row starts where the previous one ended and
                // the single strip needs no jump between rows.
                if (flag == 1) {
                    vertexs[0] = 2.0f / columns * j - 1.0f; vertexs[2] = 2.0f / columns * j - 1.0f;
                } else {
                    vertexs[0] = 2.0f / columns * (columns - j) - 1.0f; vertexs[2] = 2.0f / columns * (columns - j) - 1.0f;
                }
                // Four floats per point: the upper vertex, then the lower one, matching the
                // strip's zigzag.
                k = (i * (columns + 1) + j) * 4;
                vertices[k] = vertexs[0]; vertices[k + 1] = vertexs[1]; vertices[k + 2] = vertexs[2]; vertices[k + 3] = vertexs[3];
            }
            flag = (flag == 1) ? 0 : 1;
        }
        vertexBuffer = toFloatBuffer(vertices);
        vertexCount = (columns + 1) * rows * 2;// 每行 columns + 1 个点，每个点上下两个顶点
        float[] uvs = new float[vertexCount * 2]; //每个点存 2个坐标 一 点就要x,y两个数据
        k = 0; flag = 1;
        for (int i = 0; i < rows; i++) {  // 每一纬线
            for (int j = 0; j <= columns; j++) { //  每一 经线
                k = (i * (columns + 1) + j) * 4;
                // Here y climbs from −1, mirroring the vertex y of the same point, which falls
                // from +1.
                float y = 2.0f / rows * i - 1.0f;
                float x = 0.0f;
                if (flag == 1) {
                    x =  2.0f / columns * j - 1.0f;
                } else {
                    x =  2.0f / columns * (columns - j) - 1.0f;
                }
                PointF point = distortion.WidegetUV(x, y);
                // k advances by four per point, the same layout as the vertex array.
                uvs[k++] = point.x; uvs[k++] = point.y;
                y = 2.0f / rows * (i + 1) - 1.0f;
                x = 0.0f;
                if (flag == 1) {
                    x =  2.0f / columns * j - 1.0f;
                } else {
                    x =  2.0f / columns * (columns - j) - 1.0f;
                }
                point = distortion.WidegetUV(x, y);
                uvs[k++] = point.x; uvs[k++] = point.y;
            }
            flag = (flag == 1) ? 0 : 1;
        }
        uvBuffer = toFloatBuffer(uvs);
        meshReady = true;
    }

    public void setPhoto(Bitmap photo) {
        if (texture == null) {
            texture = new TextureES();
        }
        texture.setPhoto(photo);
    }

    @Override
    public synchronized void release() {
        if (texture != null) {
            texture.free();
        }
    }

    @Override
    protected void draw(float[] mvpMatrix) {
        if (texture != null) {
            // Locked like release, so the texture is not bound while it is being freed.
            synchronized (this) {
                texture.bind();
            }
        }
        if (uvBuffer != null) {

            if (viewMode != ViewMode.VIEWMODEL_WIDE_ANGLE) {
                viewMode = ViewMode.VIEWMODEL_WIDE_ANGLE;//广角视图
            }
            // The texture is read from unit 0.
            GLES20.glUniform1i(textureHandle, 0);
            GLES20.glUniform1f(scaleHandle, scale);
            GLES20.glEnableVertexAttribArray(positionHandle);
            GLES20.glEnableVertexAttribArray(texCoordHandle);
            // The -1..1 mesh takes the picture's aspect ratio once its size is known.
            Matrix.setIdentityM(modelMatrix, 0);
            // Only x is scaled; the mesh height stays 2.
            Matrix.scaleM(modelMatrix, 0, flatHalfWidth(), 1f, 1f);
            // Apply the projection and view transformation
            Matrix.multiplyMM(finalMatrix, 0, mvpMatrix, 0, modelMatrix, 0);
            GLES20.glUniformMatrix4fv(matrixHandle, 1, false, finalMatrix, 0);
            GLES20.glVertexAttribPointer(positionHandle, 2,
                    GLES20.GL_FLOAT, false,
                    0, vertexBuffer);
            GLES20.glVertexAttribPointer(texCoordHandle, 2,
                    GLES20.GL_FLOAT, false,
                    0, uvBuffer);
            // Draws all 25,760 vertices in one call.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
        }
    }
}
