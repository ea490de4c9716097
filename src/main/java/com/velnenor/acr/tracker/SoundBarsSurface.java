package com.velnenor.acr.tracker;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Controls an OpenGL renderer to draw a number of bars that are positioned in
 * a circle situated in the center of this view.
 *
 */
public class SoundBarsSurface extends GLSurfaceView {

    /** Value between 0 and 1 where 0 is completely transparent and 1 is completely opaque. */
    private static final float ALPHA_VALUE = 1.0f;

    /** Color of background fill (value between 0 and 1). */
    private static final float BACKGROUND_COLOR = 0.1f;

    /**
     * An effect that controls the bars of the SoundBarsSurface.
     */
    public interface SoundEffectController {
        /**
         * Called when the controller is set on the renderer.
         *
         * @param renderer The renderer that calls this method.
         */
        void onInit(SoundBarsRenderer renderer);

        /**
         * Called every frame before the view is drawn.
         *
         * @param renderer The renderer that calls this method.
         */
        void onNextFrame(SoundBarsRenderer renderer);

        /**
         * @return The view shown behind the bars, or null if there is none.
         */
        View getBackgroundView();
    }

    private SoundBarsRenderer mRenderer;

    public SoundBarsSurface(Context context) {
        super(context);
        setup(context);
    }

    public SoundBarsSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        // Version 2 is needed for the GLES20 shaders, and GLSurfaceView requires it to be set
        // before setRenderer.
        setEGLContextClientVersion(2);
        // RGBA at 8 bits each, with no depth or stencil buffer. The renderer draws flat at z = 0
        // with depth testing off.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);

        mRenderer = new SoundBarsRenderer();
        mRenderer.setBackgroundColor(new float[] {BACKGROUND_COLOR, BACKGROUND_COLOR,
                BACKGROUND_COLOR, ALPHA_VALUE });
        setRenderer(mRenderer);

        // Must follow setRenderer, because setRenderMode uses the render thread that setRenderer
        // starts. The surface starts disabled and shows only the background until
        // setAnimate(true).
        setAnimate(false);
    }

    /**
     * Sets a controller to control the renderer.
     *
     * @param controller The controller for this renderer.
     */
    public void setController(SoundEffectController controller) {
        mRenderer.setController(controller);
    }

    /**
     * Enable or disable animation. If disabled, then the animation controller will not be called
     * and only the background is drawn. If enabled, the view is rendered continuously.
     *
     * @param enabled
     *            True if enabling animation.
     */
    public void setAnimate(boolean enabled) {
        mRenderer.setEnabled(enabled);
        if (enabled) {
            setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        } else {
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            // One more frame is requested so the last drawn bars are replaced by the background.
            requestRender();
        }
    }
}
