package com.dorderia.familyapp.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import chat.application.JGApplication;

public class BoardcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts the push service on any broadcast, with no login check and always through plain
        // startService.
        Intent pushintent = new Intent(JGApplication.$.getActivity(), PubNubService.class);
        JGApplication.$.getActivity().startService(pushintent);
    }

}
