/*
 * A MediaController that keeps an extra view in step with the controls, making it visible when
 * they show and removing it when they hide.
 */
package com.velnenor.acr.programdetails;

import android.content.Context;
import android.view.View;
import android.widget.MediaController;

public class MediaControllerWithFullscreenIcon extends MediaController {

    private View mImageView;

    public MediaControllerWithFullscreenIcon(Context context, View imageView) {
        super(context);
        mImageView = imageView;
    }

    @Override
    public void hide() {
        super.hide();
        mImageView.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        super.show();
        mImageView.setVisibility(View.VISIBLE);
    }
}
