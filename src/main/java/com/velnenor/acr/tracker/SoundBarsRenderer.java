package com.velnenor.acr.tracker;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL renderer for drawing a number of bars that are positioned in a circle and jump based on
 * a one-dimensional audio array.
 *
 */
public class SoundBarsRenderer implements GLSurfaceView.Renderer {
    /**
     * Number of bars/entries in the audio array.
     */
    private static final int NUM_BARS = 64;

    /**
     * Width of the bars.
     */
    private static final float BAR_WIDTH = 0.1f;

    /**
     * Length of the bar if length is 1.
     */
    private static final float FULL_LENGTH = 0.24f;
    private static final String TAG = "SoundEffectRenderer";
    private static final int BUFFER_COORDS = 2;
    private static final int BUFFER_INSTANCE = 3;
    private static final int BUFFER_DIRECTIONS = 4;
    private static final int BYTES_PER_FLOAT = 4;
    private static final int BYTES_PER_SHORT = 2;

    /**
     * Each BUFFER_ index selects a slot in mBufferObjects, which is sized by NUM_BUFFERS, so every
     * index must stay below it.
     */
    private static final int NUM_BUFFERS = 5;
    private static final int BUFFER_POSITIONS = 1;
    private static final int BUFFER_ELEMENTS = 0;
    /**
     * The quad is always drawn at full length and only vLength changes. It maps a length in [0,1]
     * to [width,1] in coord units, so an empty bar still shows: 0 gives 0.1, 0.5 gives 0.55, 1
     * gives 1.0. aPosition is pushed outward along aDirection by uInnerRadius, so bars start on
     * the inner circle. The uLength array size comes from NUM_BARS.
     */
    private final static String VERTEX_SHADER
            = "#version 100\n"
            + "const float width = " + BAR_WIDTH + ";\n"
            + "uniform mat4 uTransform;\n"
            + "uniform float uLength[" + NUM_BARS + "];\n"
            + "uniform float uInnerRadius;\n"
            + "attribute vec2 aPosition;\n"
            + "attribute vec2 aCoord;\n"
            + "attribute float aInstanceId;\n"
            + "attribute vec2 aDirection;\n"
            + "varying vec2 vCoord;\n"
            + "varying float vLength;\n"
            + "void main() {\n"
            + "  gl_Position = uTransform * vec4(aPosition + aDirection*uInnerRadius, 0.0, 1.0);\n"
            + "  vCoord = aCoord;\n"
            + "  vLength = width + (1.0-width)*clamp(uLength[int(aInstanceId)], 0.0, 1.0);\n"
            + "}\n";
    /**
     * Draws a capsule. Each fragment's distance to the centre line, clamped to [halfwidth,
     * vLength-halfwidth], must be at most halfwidth. This rounds both ends and cuts the quad at
     * vLength. When vLength is 0.1 the capsule is a dot of diameter 0.1. Colour runs from inner to
     * outer over the visible length.
     */
    private final static String FRAGMENT_SHADER
            = "#version 100\n"
            + "precision mediump float;\n"
            + "const float halfwidth = " + BAR_WIDTH / 2 + ";\n"
            + "uniform vec4 uInnerColor;\n"
            + "uniform vec4 uOuterColor;\n"
            + "varying vec2 vCoord;\n"
            + "varying float vLength;\n"
            + "void main() {\n"
            + "  vec2 refPoint = vec2(0.0, clamp(vCoord.y, halfwidth, vLength-halfwidth));\n"
            + "  vec2 delta = vCoord - refPoint;\n"
            + "  if (dot(delta, delta) > halfwidth*halfwidth) discard;\n"
            + "  gl_FragColor = mix(uInnerColor, uOuterColor, vCoord.y/vLength);\n"
            + "}\n";

    private int[] mBufferObjects;

    // Attribute index.
    private int mPositionAttribIndex;
    private int mCoordAttribIndex;
    private int mDirectionAttribIndex;
    private int mInstanceIdAttribIndex;

    // Uniform index.
    private int mTransformUniformIndex;
    private int mLengthUniformIndex;
    private int mInnerColorUniformIndex;
    private int mOuterColorUniformIndex;
    private int mInnerRadiusUniformIndex;

    private int mProgram;

    private SoundBarsSurface.SoundEffectController mController;
    private float[] mViewMatrix = new float[16];
    private float[] mTransform = new float[16];
    private float mRotation = 0;
    private float mCenterX = 0;
    private float mCenterY = 0;
    private float mInnerRadius = 0.5f;
    private float[] mLengths = new float[NUM_BARS];
    private float[] mInnerColor = new float[] {0f, 0.5f, 0f, 1f};
    private float[] mOuterColor = new float[] {0.3f, 1f, 0.3f, 1f};
    private float[] mClearColor = new float[] {0f, 0f, 0f, 0f};
    private boolean mEnabled = false;
    private int mFrames;
    private long mLastTime;

    /**
     * The background is cleared even when disabled, so a disabled renderer shows only the clear
     * colour. mController is copied under the lock, so a concurrent setController cannot change it
     * between the null check and the call.
     */
    @Override
    public void onDrawFrame(GL10 glUnused) {
        SoundBarsSurface.SoundEffectController controller;
        synchronized (this) {
            GLES20.glClearColor(mClearColor[0], mClearColor[1], mClearColor[2], mClearColor[3]);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            if (!mEnabled) {
                return;
            }

            controller = mController;
        }

        // Controller must be called without locking.
        if (controller != null) {
            // Outside the lock, setter calls from other threads are not blocked while the
            // controller runs.
            controller.onNextFrame(this);
        }

        synchronized (this) {
            // Rebuilt from mViewMatrix every frame, so centre and rotation never accumulate. The
            // angle is negated so a positive rotation turns the circle clockwise, the same way the
            // bars are laid out.
            Matrix.translateM(mTransform, 0, mViewMatrix, 0, mCenterX, mCenterY, 0);
            Matrix.rotateM(mTransform, 0, -mRotation, 0, 0, 1);

            // Copy uniforms.
            GLES20.glUniformMatrix4fv(mTransformUniformIndex, 1, false, mTransform, 0);
            // These uniforms go to the program made current in onSurfaceCreated.
            GLES20.glUniform1fv(mLengthUniformIndex, NUM_BARS, mLengths, 0);
            GLES20.glUniform4fv(mInnerColorUniformIndex, 1, mInnerColor, 0);
            GLES20.glUniform4fv(mOuterColorUniformIndex, 1, mOuterColor, 0);
            GLES20.glUniform1f(mInnerRadiusUniformIndex, mInnerRadius);
            // Two triangles per bar: 6 * 64 = 384 indices, read from the element buffer bound in
            // onSurfaceCreated.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6 * NUM_BARS,
                    GLES20.GL_UNSIGNED_SHORT, 0);
            mFrames++;

            long currentTime = System.currentTimeMillis();
            // Advancing mLastTime by exactly 1000 keeps the one-second windows from drifting by a
            // frame's time. setEnabled resets both counters.
            if (currentTime - mLastTime >= 1000) {
                Log.d(TAG, "FPS: " + mFrames);
                mLastTime += 1000;
                mFrames = 0;
            }
        }
    }

    /**
     * Makes the shorter side span -1 to 1 and stretches the longer one, so the circle stays round.
     * For 1080x1920, xscale is 1 and yscale is 1920/1080, about 1.78.
     */
    @Override
    public synchronized void onSurfaceChanged(GL10 glUnused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        float xscale = Math.max(1, width / (float) height);
        float yscale = Math.max(1, height / (float) width);
        Matrix.orthoM(mViewMatrix, 0, -xscale, xscale, -yscale, yscale, 0, 1);
    }

    /**
     * Rebuilds every GL object. GLSurfaceView calls this whenever a new EGL context is created,
     * and handles from an earlier context are not valid in it.
     */
    @Override
    public synchronized void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        mProgram = createShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER);

        // Get attribute locations.
        mPositionAttribIndex = GLES20.glGetAttribLocation(mProgram, "aPosition");
        checkGlError("glGetAttribLocation aPosition");
        mCoordAttribIndex = GLES20.glGetAttribLocation(mProgram, "aCoord");
        checkGlError("glGetAttribLocation aCoord");
        mInstanceIdAttribIndex = GLES20.glGetAttribLocation(mProgram, "aInstanceId");
        checkGlError("glGetAttribLocation aInstanceId");
        mDirectionAttribIndex = GLES20.glGetAttribLocation(mProgram, "aDirection");
        checkGlError("glGetAttribLocation aDirection");

        // Get uniform locations.
        mTransformUniformIndex = GLES20.glGetUniformLocation(mProgram, "uTransform");
        checkGlError("glGetUniformLocation uTransform");
        mLengthUniformIndex = GLES20.glGetUniformLocation(mProgram, "uLength");
        checkGlError("glGetUniformLocation uLength");
        mInnerColorUniformIndex = GLES20.glGetUniformLocation(mProgram, "uInnerColor");
        checkGlError("glGetUniformLocation uInnerColor");
        mOuterColorUniformIndex = GLES20.glGetUniformLocation(mProgram, "uOuterColor");
        checkGlError("glGetUniformLocation uOuterColor");
        mInnerRadiusUniformIndex = GLES20.glGetUniformLocation(mProgram, "uInnerRadius");
        checkGlError("glGetUniformLocation uInnerRadius");

        // Create vertex buffer.
        final float HALF_BAR_WIDTH = BAR_WIDTH / 2f;
        float[] positions = new float[NUM_BARS * 4 * 2];
        float[] directions = new float[NUM_BARS * 4 * 2];

        // Width of the bar.
        float xl = -0.05f * FULL_LENGTH;
        float xr = 0.05f * FULL_LENGTH;
        float yb = 0f;
        float yt = FULL_LENGTH;

        // Initialize bottom vertices.
        positions[0] = xl;
        positions[1] = yb;
        positions[2] = xr;
        positions[3] = yb;

        // Initialize top vertices.
        positions[4] = xl;
        positions[5] = yt;
        positions[6] = xr;
        positions[7] = yt;

        // All directions points upwards.
        for (int i = 0; i < 4; i++) {
            directions[i * 2 + 0] = 0;
            directions[i * 2 + 1] = 1;
        }

        // Bars 1 to 63 rotate bar 0's vertices clockwise by n * 360/64 = 5.625 degrees each. Their
        // direction becomes (sin, cos), which is (0, 1) rotated. For n = 16 the angle is 90
        // degrees and the bar points along +x.
        for (int n = 1; n < NUM_BARS; n++) {
            float angle = (float) (n * 2 * Math.PI / NUM_BARS);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            for (int vertex = 0; vertex < 4; vertex++) {
                // Get original position and direction.
                float ox = positions[vertex * 2 + 0];
                float oy = positions[vertex * 2 + 1];

                float x = cos * ox + sin * oy;
                float y = cos * oy - sin * ox;

                positions[n * 8 + vertex * 2 + 0] = x;
                positions[n * 8 + vertex * 2 + 1] = y;

                directions[n * 8 + vertex * 2 + 0] = sin;
                directions[n * 8 + vertex * 2 + 1] = cos;
            }
        }

        // Create coordinate buffer.
        float[] coords = new float[NUM_BARS * 4 * 2];
        for (int i = 0; i < NUM_BARS; i++) {
            // Bottom left.
            coords[i * 8 + 0] = -HALF_BAR_WIDTH;
            coords[i * 8 + 1] = 0;

            // Bottom right.
            coords[i * 8 + 2] = HALF_BAR_WIDTH;
            coords[i * 8 + 3] = 0;

            // Top left.
            coords[i * 8 + 4] = -HALF_BAR_WIDTH;
            coords[i * 8 + 5] = 1;

            // Top right.
            coords[i * 8 + 6] = HALF_BAR_WIDTH;
            coords[i * 8 + 7] = 1;
        }

        // Create instance id buffer.
        float[] instanceIds = new float[NUM_BARS * 4];
        for (int i = 0; i < NUM_BARS; i++) {
            for (int n = 0; n < 4; n++) {
                instanceIds[i * 4 + n] = i;
            }
        }

        // Create element buffer.
        // Index Data
        short[] elements = new short[NUM_BARS * 2 * 3];
        for (int row = 0; row < NUM_BARS; row++) {
            for (int tri = 0; tri < 2; tri++) {
                for (int i = 0; i < 3; i++) {
                    elements[row * 6 + tri * 3 + i] = (short) (row * 4 + tri + i);
                }
            }
        }

        // Create buffer objects.
        mBufferObjects = new int[NUM_BUFFERS];
        GLES20.glGenBuffers(NUM_BUFFERS, mBufferObjects, 0);
        checkGlError("glGenBuffers");

        // Populate peripheral buffers.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBufferObjects[BUFFER_POSITIONS]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, positions.length * BYTES_PER_FLOAT,
                FloatBuffer.wrap(positions), GLES20.GL_STATIC_DRAW);
        checkGlError("glBufferData");

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBufferObjects[BUFFER_DIRECTIONS]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, directions.length * BYTES_PER_FLOAT,
                FloatBuffer.wrap(directions), GLES20.GL_STATIC_DRAW);
        checkGlError("glBufferData");

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBufferObjects[BUFFER_COORDS]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, coords.length * BYTES_PER_FLOAT,
                FloatBuffer.wrap(coords), GLES20.GL_STATIC_DRAW);
        checkGlError("glBufferData");

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBufferObjects[BUFFER_INSTANCE]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, instanceIds.length * BYTES_PER_FLOAT,
                FloatBuffer.wrap(instanceIds), GLES20.GL_STATIC_DRAW);
        checkGlError("glBufferData");

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mBufferObjects[BUFFER_ELEMENTS]);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, elements.length * BYTES_PER_SHORT,
                ShortBuffer.wrap(elements), GLES20.GL_STATIC_DRAW);
        checkGlError("glBufferData");

        // Set program state
        GLES20.glUseProgram(mProgram);
        checkGlError("glUseProgram");

        // glVertexAttribPointer captures the buffer bound at call time, so each bind must come
        // before its pointer call.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBufferObjects[BUFFER_POSITIONS]);
        GLES20.glVertexAttribPointer(mPositionAttribIndex, 2, GLES20.GL_FLOAT, false, 0, 0);
        checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(mPositionAttribIndex);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBufferObjects[BUFFER_DIRECTIONS]);
        GLES20.glVertexAttribPointer(mDirectionAttribIndex, 2, GLES20.GL_FLOAT, false, 0, 0);
        checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(mDirectionAttribIndex);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBufferObjects[BUFFER_COORDS]);
        GLES20.glVertexAttribPointer(mCoordAttribIndex, 2, GLES20.GL_FLOAT, false, 0, 0);
        checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(mCoordAttribIndex);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBufferObjects[BUFFER_INSTANCE]);
        GLES20.glVertexAttribPointer(mInstanceIdAttribIndex, 1, GLES20.GL_FLOAT, false, 0, 0);
        checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(mInstanceIdAttribIndex);

        // The element buffer stays bound for glDrawElements in onDrawFrame. Culling stays off
        // because a bar's two triangles have opposite winding, so culling would drop one of them.
        // Depth is unused because everything lies at z = 0.
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mBufferObjects[BUFFER_ELEMENTS]);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);

        // Resets the FPS counters for the new context and keeps the enabled state.
        setEnabled(mEnabled);
    }

    /**
     * Compile failures are only logged, and the link then fails. Returns 0 on a link failure, and
     * also when glCreateProgram returns 0.
     */
    private int createShaderProgram(String vertexShaderSource, String fragmentShaderSource) {
        int[] compiled = new int[1];
        int vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        GLES20.glShaderSource(vertexShader, vertexShaderSource);
        GLES20.glCompileShader(vertexShader);
        GLES20.glGetShaderiv(vertexShader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile vertex shader:");
            Log.e(TAG, GLES20.glGetShaderInfoLog(vertexShader));
        }

        int fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        GLES20.glShaderSource(fragmentShader, fragmentShaderSource);
        GLES20.glCompileShader(fragmentShader);
        GLES20.glGetShaderiv(fragmentShader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile fragment shader:");
            Log.e(TAG, GLES20.glGetShaderInfoLog(fragmentShader));
        }

        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            checkGlError("glAttachShader");
            GLES20.glAttachShader(program, fragmentShader);
            checkGlError("glAttachShader");
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "Could not link shader program: ");
                Log.e(TAG, GLES20.glGetProgramInfoLog(program));
                program = 0;
            }
        }

        return program;
    }

    /**
     * glGetError reports one recorded error per call, so it is polled until GL_NO_ERROR to log and
     * clear all of them.
     */
    private void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
        }
    }

    /**
     * Sets a controller to control the renderer.
     *
     * @param controller
     *            The controller for this renderer.
     */
    public synchronized void setController(SoundBarsSurface.SoundEffectController controller) {
        mController = controller;
        // onInit runs on the caller's thread while the renderer lock is held.
        if (mController != null) {
            mController.onInit(this);
        }
    }

    /**
     * Sets the rotation of the bars. This rotation will affect the entire circle and all bars in it.
     *
     * @param rotation
     *            Rotation in degrees.
     */
    public synchronized void setRotation(float rotation) {
        mRotation = rotation;
    }

    /**
     * Copies values from the specified array to the length array of the bars. The array must
     * contain exactly NUM_BARS elements. The values must be floats in the range [0..1] where 0
     * means minimum bar length, and 1 means maximum bar length.
     *
     * @param lengths
     *            Length array to be copied.
     */
    public synchronized void setLengths(float[] lengths) {
        if (mLengths.length != NUM_BARS) {
            throw new RuntimeException("Invalid lengths array.");
        }
        System.arraycopy(lengths, 0, mLengths, 0, lengths.length);
    }

    /**
     * Gets the number of bars.
     *
     * @return The number of bars.
     */
    public synchronized int getNumBars() {
        return NUM_BARS;
    }

    /**
     * Sets the color at the inner end of the bars. The specified array must contain
     * four floats. The first three are the RGB values in the range [0..1] and the last value is
     * the alpha.
     *
     * @param color Array containing color values.
     */
    public synchronized void setInnerColor(float[] color) {
        if (color.length != 4) {
            throw new RuntimeException("Invalid color array. Must be of length 4.");
        }
        System.arraycopy(color, 0, mInnerColor, 0, color.length);
    }

    /**
     * Sets the color at the outer end of the bars. The specified array must contain
     * four floats. The first three are the RGB values in the range [0..1] and the last value is
     * the alpha.
     *
     * @param color Array containing color values.
     */
    public synchronized void setOuterColor(float[] color) {
        if (color.length != 4) {
            throw new RuntimeException("Invalid color array. Must be of length 4.");
        }
        System.arraycopy(color, 0, mOuterColor, 0, color.length);
    }

    /**
     * Sets the OpenGL clear color. This determines the background color. The specified array must
     * contain four floats. The first three are the RGB values in the range [0..1] and the last
     * value is the alpha.
     *
     * @param color Array containing color values.
     */
    public synchronized void setBackgroundColor(float[] color) {
        if (color.length != 4) {
            throw new RuntimeException("Invalid color array. Must be of length 4.");
        }
        System.arraycopy(color, 0, mClearColor, 0, color.length);
    }

    /**
     * Sets the center of the circle. The center is specified as relative coordinates, where the
     * shorter side of the view spans -1 to 1.
     *
     * @param x The relative X coordinate.
     * @param y The relative Y coordinate.
     */
    public synchronized void setCenter(float x, float y) {
        mCenterX = x;
        mCenterY = y;
    }

    /**
     * Enable or disable the renderer.
     *
     * @param enabled True if enabled.
     */
    public synchronized void setEnabled(boolean enabled) {
        mEnabled = enabled;
        // Resetting the clock here makes the first FPS line cover only enabled time.
        mLastTime = System.currentTimeMillis();
        mFrames = 0;
    }

    /**
     * Sets the radius of the circle.
     *
     * @param radius The radius of the circle.
     */
    public synchronized void setInnerRadius(float radius) {
        mInnerRadius = radius;
    }

}
