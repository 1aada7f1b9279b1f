package com.dorderia.familyapp.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utils.AppVersionUtils;

public class BoardcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts the push service on any broadcast, with no login check; from Oreo on through
        // startForegroundService, as a background app may not use plain startService.
        Intent pushintent = new Intent(context, PubNubService.class);
        if (AppVersionUtils.isUpOreo()) {
            context.startForegroundService(pushintent);
        } else {
            context.startService(pushintent);
        }
    }

}
