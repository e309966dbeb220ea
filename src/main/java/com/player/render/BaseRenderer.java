package com.player.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.player.data.panoramas.Image;
import com.player.panoplayer.ViewMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the scene models drawn by GLPlayerView: camera values, view mode, the shader program
 * with its handles and the attached filter models.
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

    // Texture coordinates are (u0, v0, u1, v1) plus the weight of the first pair; the colour is
    // mixed from both samples. A model that feeds no weight gets 1, so only (u0, v0) counts.
    static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
            + "uniform float uScale;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "attribute float aWeight;\n"
            + "varying vec4 vTexCoord;\n"
            + "varying float vWeight;\n"
            + "void main() {\n"
            + "    vTexCoord = aTexCoord;\n"
            + "    vWeight = aWeight;\n"
            + "    gl_Position = uMVPMatrix * vec4(aPosition.xyz * uScale, 1.0);\n"
            + "}\n";

    // The filter uniforms are the ones GLFilterModel looks up; useFliter turns them on. A gamma
    // of 0 (never set) counts as 1. uTexture1 to uTexture3 are read by the four-plane program only.
    static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform SAMPLER uTexture, uTexture1, uTexture2, uTexture3;\n"
            + "uniform float brightness;\n"
            + "uniform float contrast;\n"
            + "uniform float saturation;\n"
            + "uniform float exposure;\n"
            + "uniform float gamma;\n"
            + "uniform float useFliter;\n"
            + "varying vec4 vTexCoord;\n"
            + "varying float vWeight;\n"
            + "vec4 texel(vec2 uv) {\n"
            + "    return texture2D(uTexture, FLIP);\n"
            + "}\n"
            + "void main() {\n"
            + "    vec4 color = texel(vTexCoord.xy);\n"
            + "    if (vWeight < 1.0) {\n"
            + "        color = mix(texel(vTexCoord.zw), color, vWeight);\n"
            + "    }\n"
            + "    if (useFliter > 0.5) {\n"
            + "        vec3 rgb = color.rgb + vec3(brightness);\n"
            + "        rgb = (rgb - vec3(0.5)) * contrast + vec3(0.5);\n"
            + "        float lum = dot(rgb, vec3(0.2125, 0.7154, 0.0721));\n"
            + "        rgb = mix(vec3(lum), rgb, saturation);\n"
            + "        rgb = rgb * pow(2.0, exposure);\n"
            + "        if (gamma > 0.0) {\n"
            + "            rgb = pow(max(rgb, vec3(0.0)), vec3(gamma));\n"
            + "        }\n"
            + "        color.rgb = clamp(rgb, 0.0, 1.0);\n"
            + "    }\n"
            + "    gl_FragColor = color;\n"
            + "}\n";

    // Four planes side by side in u: plane N is read from sampler uTextureN (uTexture for plane 0).
    static final String FOUR_PLANE_TEXEL =
            "    float n = min(floor(uv.x * 4.0), 3.0);\n"
            + "    uv.x = uv.x * 4.0 - n;\n"
            + "    if (n < 0.5) return texture2D(uTexture, FLIP);\n"
            + "    if (n < 1.5) return texture2D(uTexture1, FLIP);\n"
            + "    if (n < 2.5) return texture2D(uTexture2, FLIP);\n"
            + "    return texture2D(uTexture3, FLIP);\n";

    /**
     * flatHalfWidth and the 2D modes read its width and height.
     */
    public Image image;
    public ViewMode viewMode;
    public float yaw;          // radians
    public float pitch;        // radians
    public float fov = 90f;    // degrees

    protected int programHandle;
    protected int textureHandle;
    protected int scaleHandle;
    /**
     * Sent to the uScale uniform, which multiplies every vertex position.
     */
    protected float scale = 1f;
    protected int positionHandle;
    protected int texCoordHandle;
    protected int weightHandle;
    protected int matrixHandle;
    /**
     * Scratch for mvpMatrix times modelMatrix in each draw.
     */
    protected float[] finalMatrix = new float[16];
    protected float[] modelMatrix = new float[16];
    /**
     * Set by the subclass once its buffers exist.
     */
    protected boolean meshReady;
    protected boolean programReady;
    /**
     * The variant the current program was built for; drawFrame rebuilds when the subclass asks for
     * another.
     */
    private boolean programOes;
    private boolean programFourPlanes;
    // Samplers uTexture1 to uTexture3 (at 1 to 3) of the four-plane program.
    protected final int[] planeHandles = new int[4];
    /**
     * Copy-on-write, so models can be attached while drawFrame iterates without a
     * ConcurrentModificationException.
     */
    protected List<RenderModel> renderModels = new CopyOnWriteArrayList<RenderModel>();
    // Attached models that have not been given the current program yet.
    private final List<RenderModel> pendingModels = new CopyOnWriteArrayList<RenderModel>();

    public BaseRenderer() {
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(finalMatrix, 0);
    }

    /**
     * Registers a model; it gets onInitProgramHandle on the GL thread once the program exists,
     * then drawModel on every draw.
     */
    public void attachModel(RenderModel renderModel) {
        // Null and repeated models are ignored.
        if (renderModel != null && !renderModels.contains(renderModel)) {
            renderModels.add(renderModel);
            pendingModels.add(renderModel);
        }
    }

    public void buildMesh(Image image) {
        this.image = image;
    }

    /**
     * Half the width of the mesh that the 2D modes draw 2 high: the picture's aspect ratio, or 1
     * while its size is unknown.
     */
    public float flatHalfWidth() {
        // A 4000 x 2000 picture gives 2, so the mesh is 4 wide and 2 high.
        return image != null && image.width > 0 && image.height > 0 ? (float) image.width / image.height : 1f;
    }

    /**
     * Frees the program; subclasses free their textures too.
     */
    public void release() {
        // Guarded, so a second release does not delete the handle again.
        if (programReady) {
            GLES20.glDeleteProgram(programHandle);
            programReady = false;
        }
    }

    /**
     * A new GL context was created: the program (and the subclass's textures) must be made again.
     */
    public void onSurfaceCreated() {
        // The old handle is dropped, not deleted: it belonged to the context that was lost.
        programReady = false;
    }

    /**
     * Entry point of GLPlayerView's frame loop (GL thread): makes the program when needed, draws
     * the model, then the attached models.
     */
    public void drawFrame(float[] mvpMatrix) {
        boolean oes = useOesTexture();
        boolean fourPlanes = useFourPlanes();
        // Also rebuilt when the subclass switches OES or four-plane mode between frames.
        if (!programReady || programOes != oes || programFourPlanes != fourPlanes) {
            if (programReady) {
                GLES20.glDeleteProgram(programHandle);
            }
            createProgram(oes, fourPlanes);
        }
        GLES20.glUseProgram(programHandle);
        // Removing while iterating is allowed on a copy-on-write list; each model is given the
        // handles once per program, after the program is in use.
        for (RenderModel renderModel : pendingModels) {
            pendingModels.remove(renderModel);
            renderModel.onInitProgramHandle(programHandle, positionHandle, textureHandle, texCoordHandle);
        }
        // Unless the subclass enables the attribute, every vertex gets weight 1 and only (u0, v0)
        // is sampled. With a fed weight of 0.25, the colour is 75% from (u1, v1) and 25% from (u0,
        // v0).
        GLES20.glDisableVertexAttribArray(weightHandle);
        GLES20.glVertexAttrib1f(weightHandle, 1f);
        draw(mvpMatrix);
        for (RenderModel renderModel : renderModels) {
            // Attached models draw after the main model, with the same program.
            renderModel.drawModel();
        }
    }

    /**
     * True while the model draws an external OES (video) texture instead of a 2D one.
     */
    protected boolean useOesTexture() {
        return false;
    }

    /**
     * True while the model draws four textures, one per quarter of u (FOUR_PLANE_TEXEL).
     */
    protected boolean useFourPlanes() {
        return false;
    }

    protected abstract void draw(float[] mvpMatrix);

    private void createProgram(boolean oes, boolean fourPlanes) {
        // The match string must equal the texel body line of FRAGMENT_SHADER exactly, or nothing
        // is replaced and the four-plane program samples only uTexture. It is swapped in before
        // FLIP is replaced, because FOUR_PLANE_TEXEL holds FLIP too. In FOUR_PLANE_TEXEL, u = 0.6
        // gives n = 2, a local u of 0.4 and uTexture2; u = 1.0 is clamped to n = 3 and reads
        // uTexture3 at local u 1.0. For video, uv (0.3, 0.2) is read at (0.3, 0.8).
        String fragment = (fourPlanes
                ? FRAGMENT_SHADER.replace("    return texture2D(uTexture, FLIP);\n", FOUR_PLANE_TEXEL) : FRAGMENT_SHADER)
                .replace("SAMPLER", oes ? "samplerExternalOES" : "sampler2D")
                // A video frame has its first row at the bottom.
                .replace("FLIP", oes ? "vec2(uv.x, 1.0 - uv.y)" : "uv");
        // An #extension directive has to come before the first non-preprocessor line, so it goes
        // ahead of the precision statement.
        if (oes) {
            fragment = "#extension GL_OES_EGL_image_external : require\n" + fragment;
        }
        programHandle = GLES20.glCreateProgram();
        GLES20.glAttachShader(programHandle, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(programHandle, loadShader(GLES20.GL_FRAGMENT_SHADER, fragment));
        GLES20.glLinkProgram(programHandle);
        positionHandle = GLES20.glGetAttribLocation(programHandle, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(programHandle, "aTexCoord");
        weightHandle = GLES20.glGetAttribLocation(programHandle, "aWeight");
        matrixHandle = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        scaleHandle = GLES20.glGetUniformLocation(programHandle, "uScale");
        textureHandle = GLES20.glGetUniformLocation(programHandle, "uTexture");
        // Index 0 is left unused; plane 0 reads through textureHandle.
        for (int n = 1; fourPlanes && n < 4; n++) {
            planeHandles[n] = GLES20.glGetUniformLocation(programHandle, "uTexture" + n);
        }
        programOes = oes;
        programFourPlanes = fourPlanes;
        programReady = true;
        // Every attached model gets the handles of the new program, including models that had
        // already received the old one.
        pendingModels.clear();
        pendingModels.addAll(renderModels);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Direct, native-order buffer at position 0, as glVertexAttribPointer needs.
     */
    protected static FloatBuffer toFloatBuffer(float[] values) {
        // Four bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }
}
