package com.brilavex.teleport.sdk.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;

import com.brilavex.macaron.IdServiceMatch;
import com.brilavex.teleport.sdk.presentation.BaseScript;
import com.brilavex.teleport.sdk.presentation.TeleportView;
import com.brilavex.teleport.sdk.utility.Utility;

/**
 * INTERIM, not the product: the few members of the interactive-content Manager that IDService and
 * MacaronManager call, so that recognition builds and runs while the first-commit Manager is still
 * out of the build (its own issue brings it in). Each member does what the first-commit Manager
 * does, minus the interactive content. DELETE stubs/interim/ when that Manager is in the build.
 */
public class Manager {

    private static Manager instance;
    private String clientId;

    public static synchronized Manager getInstance() {
        if (instance == null) {
            instance = new Manager();
        }
        return instance;
    }

    /** The service's messages to the Manager are received, and dropped, on their own thread. */
    public Messenger setServiceMessenger(Messenger msgr) {
        HandlerThread thread = new HandlerThread("ServiceOutMesssenger");
        thread.start();
        return new Messenger(new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
            }
        });
    }

    public void broadcastViewingState(TeleportView.ViewingState state) {
    }

    public BaseScript getCurrentScript() {
        return null;
    }

    public void showAiring(IdServiceMatch airInput) {
    }

    public String getClientIdHash(String appId) {
        String hash = null;
        try {
            hash = Utility.getHash(clientId, appId);
        } catch (Exception e) {
            // Return null on exception.
        }
        return hash;
    }
}
