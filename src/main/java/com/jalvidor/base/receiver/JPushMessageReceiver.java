package com.jalvidor.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.manager.JPushMessageProtocol;

/**
 * Receives the push client's broadcasts (a custom message, an opened notification) and hands them
 * to JPushMessageProtocol.
 */
public class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        JPushMessageProtocol protocol = (JPushMessageProtocol) ElnApplication.getInstance().getAppRuntime().getManager(6);
        protocol.onPushAction(context, intent.getAction(), intent.getExtras());
    }
}
