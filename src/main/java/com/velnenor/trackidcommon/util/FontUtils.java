/*
 * Loads a typeface from the app's assets and writes it by reflection into the Typeface static
 * field named by the caller, so code reading that field gets the new font. Any failure, such as a
 * missing asset or unknown field, is logged and swallowed.
 */
package com.velnenor.trackidcommon.util;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class FontUtils {

    private static final String TAG = "FontUtils";

    public static void setAppFont(Context context, String staticTypefaceFieldName, String
            fontAssetName) {
        try {
            final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, regular);
        } catch (Exception e) {
            Log.d(TAG, "Error setting app font " + e);
        }
    }
}
