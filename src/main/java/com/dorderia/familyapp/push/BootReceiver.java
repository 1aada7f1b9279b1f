/*
 * On any broadcast it receives, starts the push service, but only when the user is logged in; from
 * Oreo on it uses startForegroundService, which the service answers by going foreground itself.
 */
package com.dorderia.familyapp.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import chat.application.JGApplication;

import com.dorderia.familyapp.models.UserModel;
import com.utils.AppVersionUtils;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //判断是否登录
        if (UserModel.instance(JGApplication.$).isLogin()) {
            Intent pushIntent = new Intent(context, PubNubService.class);
            if (AppVersionUtils.isUpOreo()) {
                context.startForegroundService(pushIntent);
            }else {
                context.startService(pushIntent);
            }
        }
    }

}
