package com.evnotor.phoneappslauncherprovider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Updatelistapp extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The data URI of a package broadcast has the form "package:<name>", so this yields the
        // package name.
        String name = intent.getData().getEncodedSchemeSpecificPart();
    }

}
