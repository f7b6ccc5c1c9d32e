/*
 * Replays requests against the app from the command line and prints what follows. Each request is
 * sent through Host, the screens it started are run and delete dialogs are answered. Then the
 * watch's received messages are printed and cleared, so each block of output belongs to one
 * request.
 */
package com.evnotor.phoneappslauncherprovider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.samsung.android.sdk.accessory.SAPeerAgent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start, under Robolectric, which plays the host: installs the apps named in -Dapps
 * (comma-separated) as launchable apps, grants the manifest's permissions, attaches one watch,
 * creates the service, sends it the watch's requests in -Drequests (a JSON array of the protocol's
 * messages), starts each screen that the app asks for, answers the delete dialog with OK, and
 * prints every screen started and every message that the watch receives. Surefire runs it only
 * when asked: mvn -q test -Dtest=Start -Dapps=... -Drequests=...
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		Host.install(System.getProperty("apps", "").split(","));
		Host.grantManifestPermissions();
		SAPeerAgent watch = Host.attachWatch();
		Host.createService();
		JSONArray requests = new JSONArray(System.getProperty("requests", "[]"));
		for (int i = 0; i < requests.length(); i++) {
			JSONObject request = requests.getJSONObject(i);
			System.out.println("watch sends: " + request);
			// With a null default, a request that has no data is sent without the key.
			Host.request(watch, request.getString("type"), request.optString("data", null));
			for (Activity screen : Host.startScreens()) {
				System.out.println("screen started: " + screen.getLocalClassName() + " with data "
						+ screen.getIntent().getStringExtra("data"));
				ShadowActivity.IntentForResult started;
				// Every start for a result is taken off the queue; only delete dialogs are
				// answered, and any other is passed over.
				while ((started = shadowOf(screen).getNextStartedActivityForResult()) != null) {
					if (Intent.ACTION_DELETE.equals(started.intent.getAction())) {
						System.out.println("screen started: the delete dialog for " + started.intent.getData()
								+ ", answered with OK");
						shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, null);
						// Lets the screen's broadcast reach the service, so its uninstall answer
						// is among the messages printed below.
						Host.idle();
					}
				}
			}
			for (String message : watch.received) {
				System.out.println("watch receives: " + message);
			}
			watch.received.clear();
		}
	}
}
