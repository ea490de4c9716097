/*
 * One entry of the navigation drawer, named by a DrawerId, with optional text, icon and watching
 * item. Two constructors set only the id, optionally with a watching item, and ignore the activity
 * they receive; the third resolves text and icon resource ids by name through the activity's
 * resources.
 */
package com.velnenor.acr.models;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class DrawerItem {
    // Id that indicate the drawer selection

    public enum DrawerId {
        DRAWER_UNINITIALIZED,
        DRAWER_TRACKING,
        DRAWER_HISTORY,
        DRAWER_TVGUIDE,
        DRAWER_WATCHING,
        DRAWER_ACCOUNT,
        DRAWER_KADOKAWA
    }

    /**
     * Both flags start true, and no constructor changes them.
     */
    public boolean mUseResourceText = true;
    public boolean mHasImage = true;
    public DrawerId id = DrawerId.DRAWER_UNINITIALIZED;
    /**
     * Stays 0 unless the name-based constructor finds a matching string resource.
     */
    public int item_text = 0;
    public String hardcoded_item_text = null;
    public Drawable icon = null;
    public DrawerWatchingItem watching = null;

    public DrawerItem(final Activity anActivity, final DrawerId _id) {
        this.id = _id;
    }

    public DrawerItem(final Activity anActivity, final DrawerId _id,
            DrawerWatchingItem watchingItem) {
        this.id = _id;
        this.watching = watchingItem;
    }

    public DrawerItem(final Activity anActivity, final DrawerId _id, final String drawable,
            final String text) {

        final Resources theResource = anActivity.getResources();
        final String packageName = anActivity.getPackageName();
        this.id = _id;
        // getIdentifier returns 0 when no string with that name exists in the package.
        item_text = theResource.getIdentifier(text, "string", packageName);
        // A drawable name that does not resolve gives id 0, and getDrawable then throws
        // Resources.NotFoundException.
        icon = theResource.getDrawable(theResource.getIdentifier(drawable, "drawable", packageName));
    }
}
