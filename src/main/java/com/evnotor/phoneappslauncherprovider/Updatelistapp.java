/*
 * Forwards the package name from a received intent's data URI, tagged "updatelistapp", over the
 * same local broadcast action the uninstall activity uses.
 */
package com.evnotor.phoneappslauncherprovider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class Updatelistapp extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // For a URI such as "package:com.example.app" this yields "com.example.app".
        String name = intent.getData().getEncodedSchemeSpecificPart();
        // Handed to ServiceManagerApp in the form of the activities' sendDataToService.
        Intent message = new Intent(UninstallAppActivity.SERVICE_MANAGER_APP_ACTION);
        message.putExtra(UninstallAppActivity.SEND_MESSAGE_KEY, "updatelistapp");
        message.putExtra("data", name);
        LocalBroadcastManager.getInstance(context).sendBroadcast(message);
    }

}
