/*
 * Turns teleport module broadcasts into calls to MacaronManager.fireTeleport: an add passes true
 * and a flush passes false. A remove is accepted but does nothing, and any other action type only
 * logs a warning.
 */
package com.velnenor.acr.teleport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilavex.teleport.sdk.agent.TeleportIntentHelper;
import com.velnenor.acr.macaron.MacaronManager;
import com.velnenor.trackidcommon.util.Log;

public class TeleportReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "TrackTV - " +
            TeleportReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            TeleportIntentHelper teleportIntentHelper = new TeleportIntentHelper(intent);
            // Intents that the SDK helper does not recognise as module actions are dropped without
            // effect.
            if (teleportIntentHelper.isModuleAction()) {
                switch (teleportIntentHelper.getModuleActionType()) {
                case ADD:
                    MacaronManager.fireTeleport(true);
                    break;
                // A remove deliberately breaks out without firing, unlike add and flush.
                case REMOVE:
                    break;
                case FLUSH:
                    MacaronManager.fireTeleport(false);
                    break;
                default:
                    Log.w(LOG_TAG, "Received unkown action type for teleport.");
                }
            }
        }
    }
}
