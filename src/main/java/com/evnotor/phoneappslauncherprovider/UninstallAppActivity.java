/*
 * Runs the system uninstall dialog for the package name passed in the "data" extra, then reports
 * the outcome by local broadcast and closes itself. onCreate starts the delete request and builds
 * the receiver. onStart registers that receiver for the service-to-activity action and onDestroy
 * unregisters it, so initReceive must run before onStart. onActivityResult turns the result code
 * into a status string for sendDataToService, which also finishes the activity.
 */
package com.evnotor.phoneappslauncherprovider;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class UninstallAppActivity extends Activity {
    ContextWrapper context = null;
    private BroadcastReceiver mReceiver;
    /**
     * Request code that onActivityResult matches to recognise the uninstall dialog's result.
     */
    int UNINSTALL_REQUEST_CODE = 1;

    /**
     * Extra key for outgoing status messages; Updatelistapp uses the same key.
     */
    public static final String SEND_MESSAGE_KEY = "send_from_activity";
    /**
     * Extra key read from incoming broadcasts by the receiver built in initReceive.
     */
    public static final String RECEIVER_MESSAGE_KEY = "send_to_activity";
    // Capture the action of the ManagerApp service to be able to handle data receive from that service
    public static final String SERVICE_TO_ACTIVITY_ACTION = "com.manager.app.service.to.activity";
    // Capture the action of the ManagerApp Activity to send data to the Service
    public static final String SERVICE_MANAGER_APP_ACTION = "com.manager.app.activity.to.service";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity);
        context = this;
        Intent intent = getIntent();
        String data= intent.getStringExtra("data");

        uninstallApp(data);
        // Runs in onCreate, before onStart, so mReceiver already exists when onStart registers it.
        initReceive();
    }

    public void uninstallApp(String data) {
        Log.d("uninstaller", " uninstall app : "+ data);

        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
        // The "package:" scheme names the target, e.g. data "com.example.app" gives
        // "package:com.example.app".
        uninstallIntent.setData(Uri.parse("package:" + data));
        // Asks the uninstaller to return a result code so onActivityResult is called with the
        // outcome.
        uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        startActivityForResult(uninstallIntent, UNINSTALL_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each of the three handled codes sends one status string and, through sendDataToService,
        // finishes the activity; any other code sends nothing and leaves it open.
        if (requestCode == UNINSTALL_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Log.d("uninstaller", "onActivityResult: user accepted the (un)install");
                sendDataToService("acceptedUn");
            } else if (resultCode == RESULT_CANCELED) {
                Log.d("uninstaller", "onActivityResult: user canceled the (un)install");
                sendDataToService("canceledUn");
            } else if (resultCode == RESULT_FIRST_USER) {
                Log.d("uninstaller", "onActivityResult: failed to (un)install");
                sendDataToService("failUn");
            }
        }
    }

    public void addListenerOnSpinnerItemSelection() {
        List<String> list = new ArrayList<String>();
        list.add("item0");
    }

    public void onClick(View v) {
    }

    @Override
    protected void onStart() {
        super.onStart();

        LocalBroadcastManager.getInstance(UninstallAppActivity.this).registerReceiver(mReceiver,new IntentFilter(SERVICE_TO_ACTIVITY_ACTION));
    }

    public void initReceive() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String message = intent.getStringExtra(RECEIVER_MESSAGE_KEY);
                // Only this message closes the activity, and the comparison ignores case.
                if (message.equalsIgnoreCase("exitactivitywebview")) {
                    finish();
                }
            }
        };
    }

    // Sends data to the service
    public void sendDataToService(String value)
    {
        Intent intent = new Intent(SERVICE_MANAGER_APP_ACTION);
        intent.putExtra(SEND_MESSAGE_KEY, value);
        LocalBroadcastManager.getInstance(UninstallAppActivity.this).sendBroadcast(intent);
        // Sending any status also ends this activity, so each uninstall request produces one
        // report.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onStart.
        LocalBroadcastManager.getInstance(UninstallAppActivity.this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

}
