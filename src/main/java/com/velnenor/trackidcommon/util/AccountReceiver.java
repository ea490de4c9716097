package com.velnenor.trackidcommon.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AccountReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored. The token check itself runs in AccountReceiverService.
        if ("android.accounts.LOGIN_ACCOUNTS_CHANGED".equals(intent.getAction())) {
            // Accounts changed outside of the app, do validity check of sen auth token
            context.startService(new Intent(context, AccountReceiverService.class));
        }
    }
}
