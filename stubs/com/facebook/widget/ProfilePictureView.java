package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Facebook SDK 3.x profile picture view: the picture service cannot be reached,
 * so it keeps the profile id and shows its background.
 */
public class ProfilePictureView extends FrameLayout {
    private String mProfileId;

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProfileId(String profileId) {
        mProfileId = profileId;
    }
}
