package com.velnenor.acr.programdetails;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's package manager cannot register package monitors, which ShareActionProvider's
 * chooser model does when a share menu item is built: here registering watches nothing. Every
 * test has it (robolectric.properties), since the screens' main menu holds a share item.
 */
@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowPackageMonitor {

    @Implementation
    protected void register(Context context, UserHandle user, Handler handler) {
    }

    @Implementation
    protected void unregister() {
    }
}
