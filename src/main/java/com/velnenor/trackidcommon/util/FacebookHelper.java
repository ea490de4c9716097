/*
 * Keeps the signed-in profile's id, name and picture URL, plus a notification flag, in
 * process-wide static fields. The profile picture itself is stored in a fixed internal file.
 * clearUserData resets all of it and deletes that file. The save methods only fill in values,
 * while the setters overwrite them.
 */
package com.velnenor.trackidcommon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

public class FacebookHelper {

    public static final String PROFILE_URI = "fb://profile";
    public static final String PROFILE_PICTURE_FILE_NAME = "facebook-profile-picture.png";

    private static String sProfileId;
    private static String sName;
    private static String sPictureUrl;
    /**
     * Starts as true and is set back to true by clearUserData.
     */
    private static boolean sShowNotification = true;

    public static void clearUserData(Context context) {
        sProfileId = null;
        sName = null;
        sPictureUrl = null;
        sShowNotification = true;
        // With a null context the fields are still reset, but the picture file is left in place.
        if (context != null) {
            context.deleteFile(PROFILE_PICTURE_FILE_NAME);
        }
    }

    /**
     * Empty or null arguments are ignored and the earlier value is kept; the setters are the way
     * to clear a field.
     */
    public static void saveUserData(String profileId, String name) {
        if (!TextUtils.isEmpty(profileId)) {
            sProfileId = profileId;
        }
        if (!TextUtils.isEmpty(name)) {
            sName = name;
        }
    }

    public static void savePictureUrl(String pictureUrl) {
        if (!TextUtils.isEmpty(pictureUrl)) {
            sPictureUrl = pictureUrl;
        }
    }

    public static void saveUserNameToPreferences(Context context, String userName) {
        Settings.setAccountUserName(context, userName);
    }

    public static void saveBitmapToInternalStorage(Context context, Bitmap fbBitmap) {
        // A null bitmap writes nothing and leaves any previous picture file as it was.
        if (fbBitmap != null) {
            ImageUtil.saveBitmapToInternalStorage(context, fbBitmap, PROFILE_PICTURE_FILE_NAME);
        }
    }

    public static Bitmap readFacebookProfilePictureFromInternalStorage(Context context) {
        return ImageUtil.readBitmapFromInternalStorage(context, PROFILE_PICTURE_FILE_NAME);
    }

    public static String getProfileId() {
        return sProfileId;
    }

    public static void setProfileId(String profileId) {
        sProfileId = profileId;
    }

    public static String getUserName() {
        return sName;
    }

    public static void setUserName(String name) {
        sName = name;
    }

    public static String getUserPictureUrl() {
        return sPictureUrl;
    }

    public static void setUserPictureUrl(String pictureUrl) {
        sPictureUrl = pictureUrl;
    }

    public static boolean isShowingNotification() {
        return sShowNotification;
    }

    public static void setShowingNotification(boolean showing) {
        sShowNotification = showing;
    }
}
