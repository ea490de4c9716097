package com.velnenor.acr.profile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.trackidcommon.util.ImageUtil;

/**
 * Helper class to handle profile picture.
 */
public class ProfilePictureHelper {
    /**
     * Only static helpers; the class is not meant to be instantiated.
     */
    private ProfilePictureHelper() {
    }

    /**
     * Set profile picture and background layout.
     *
     * @param activity MacaronActivity to use to retrieve bitmap
     * @param pictureUrl Url to picture to show
     * @param roundImage ImageView that should shown the picture
     * @param circleImage ImageView that should shown the circle behind the picture
     * @param bgLayout Layout used as background for picture
     */
    public static void setProfilePictureAndBackground(final MacaronActivity activity,
            String pictureUrl, final ImageView roundImage, final ImageView circleImage,
            final View bgLayout) {
        if (activity != null) {
            if (!TextUtils.isEmpty(pictureUrl)) {
                // Volley calls onResponse right away with a null bitmap when the image is not
                // cached yet, so the default picture shows first and is replaced when the real
                // bitmap arrives.
                activity.loadCachedImage(pictureUrl,
                        new ImageLoader.ImageListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Set default image instead
                        setDefaultPictureAndBackground(activity,
                                roundImage, circleImage, bgLayout);
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer imageContainer,
                            boolean immediate) {
                        // A null container leaves the views as they are.
                        if (imageContainer != null) {
                            Bitmap bitmap = imageContainer.getBitmap();
                            if (bitmap != null) {
                                showProfilePicture(activity, bitmap, roundImage,
                                        circleImage, bgLayout);
                            } else {
                                // Set default image if bitmap was not fetched
                                setDefaultPictureAndBackground(activity,
                                        roundImage, circleImage, bgLayout);
                            }
                        }
                    }
                });
            } else {
                // No profile picture url, set default image
                setDefaultPictureAndBackground(activity, roundImage, circleImage, bgLayout);
            }
        }
    }

    /**
     * Set profile background picture.
     *
     * @param activity MacaronActivity to use to retrieve bitmap
     * @param pictureUrl Url to picture to show
     * @param bgLayout Layout used as background for picture
     */
    public static void setProfileBackground(final MacaronActivity activity, String pictureUrl,
            final View bgLayout) {
        // With null image views only the blurred background is set; the round picture step is
        // skipped.
        setProfilePictureAndBackground(activity, pictureUrl, null, null, bgLayout);
    }

    /**
     * Set default picture and background layout.
     *
     * @param activity MacaronActivity to use to retrieve bitmap
     * @param roundImage ImageView that should shown the picture
     * @param circleImage ImageView that should shown the circle behind the picture
     * @param bgLayout Layout used as background for picture
     */
    public static void setDefaultPictureAndBackground(final MacaronActivity activity,
            final ImageView roundImage, final ImageView circleImage, final View bgLayout) {
        if (activity != null) {
            // Uses the bundled blank picture when there is no URL or no bitmap.
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.com_facebook_profile_picture_blank_square);
            showProfilePicture(activity, bitmap, roundImage, circleImage, bgLayout);
        }
    }

    private static void showProfilePicture(final MacaronActivity activity,
            final Bitmap bitmap, final ImageView roundImage,
            final ImageView circleImage, final View bgLayout) {
        if (bitmap != null) {
            if (bgLayout != null) {
                // Set the background
                bgLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                            int oldLeft,
                            int oldTop, int oldRight, int oldBottom) {
                        if (right != 0 && bottom != 0) {
                            // This check is to avoid drawing the background picture on screen when
                            // values for right and bottom are 0, which often happens at startup

                            // Set the background
                            Bitmap bgBitmap = ImageUtil
                                    .blurredCroppedBitmapFrom(bitmap, right, bottom);
                            if (bgBitmap != null) {
                                BitmapDrawable bd =
                                        new BitmapDrawable(activity.getResources(), bgBitmap);
                                bgLayout.setBackground(bd);
                            }
                            // Removed after the first sized layout so the blur is done once per
                            // call, even if it returned null.
                            bgLayout.removeOnLayoutChangeListener(this);
                        }
                    }
                });
            }

            // When roundImage is null, as in setProfileBackground, neither image view is touched.
            if (roundImage != null) {
                // Set the round user image if we have that button
                Bitmap roundProfileBitmap = ImageUtil
                        .getRoundBitmapFrom(activity, bitmap);
                if (roundProfileBitmap != null) {
                    roundImage.setImageBitmap(roundProfileBitmap);
                    roundImage.setVisibility(View.VISIBLE);
                }
                // The circle is shown whenever a round image view exists, even if no round bitmap
                // could be made.
                if (circleImage != null) {
                    // Show circle in the background
                    circleImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
