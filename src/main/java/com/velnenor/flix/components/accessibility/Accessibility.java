package com.velnenor.flix.components.accessibility;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The accessibility support of a scene: a host view that is attached to the scene view's view
 * hierarchy while accessibility is set up.
 */
public class Accessibility {

    protected final View mHostView;

    public Accessibility(Context context) {
        mHostView = new View(context);
        mHostView.setWillNotDraw(true);
    }

    /**
     * Attaches the host view to the specified view group.
     */
    public void attachTo(ViewGroup viewGroup) {
        viewGroup.addView(mHostView);
    }

    /**
     * Detaches the host view from its view group, if attached.
     */
    public void detach() {
        if (mHostView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mHostView.getParent()).removeView(mHostView);
        }
    }
}
