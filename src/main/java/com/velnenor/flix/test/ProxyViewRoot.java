package com.velnenor.flix.test;

import android.content.Context;
import android.widget.FrameLayout;

import com.velnenor.flix.components.Scene;

/**
 * The view that SceneView adds for proxy view testing: it stands in the view hierarchy for a
 * scene, with a number of proxy areas.
 */
public class ProxyViewRoot extends FrameLayout {

    protected final Scene mScene;
    protected final int mProxyAreas;

    public ProxyViewRoot(Context context, Scene scene) {
        this(context, scene, 0);
    }

    public ProxyViewRoot(Context context, Scene scene, int proxyAreas) {
        super(context);
        mScene = scene;
        mProxyAreas = proxyAreas;
    }
}
