/*
 * Exercises ServiceManagerApp through Host, as the watch would: each test installs apps, connects
 * a watch, sends requests and reads the JSON the watch got last. packageNames reduces a data array
 * to its package names joined by spaces, so one comparison checks both which apps were sent and
 * their order. Screens the service starts come up only through Host.startScreens and are driven
 * through their shadows.
 */
package com.evnotor.phoneappslauncherprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.samsung.accessory.api.SAAdapter;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The service's work, each through the requests that the watch sends. */
@RunWith(RobolectricTestRunner.class)
public class ServiceManagerAppTest {

	/**
	 * The watch is attached before the service is created, so it is connected by the time this
	 * returns.
	 */
	private SAPeerAgent connectedWatch(String... packages) throws Exception {
		Host.install(packages);
		SAPeerAgent watch = Host.attachWatch();
		Host.createService();
		return watch;
	}

	private static String packageNames(JSONArray records) throws Exception {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < records.length(); i++) {
			names.append(records.getJSONObject(i).getString("package_name")).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void getallappSendsTheRecordsOfTheLaunchableApps() throws Exception {
		SAPeerAgent watch = connectedWatch("com.example.mail", "com.example.maps");
		// Installed but with no launcher activity, so it must not appear among the records.
		shadowOf(Host.app().getPackageManager()).addPackage("com.example.nolauncher");

		Host.request(watch, "getallapp", null);

		JSONObject message = Host.lastMessage(watch);
		assertEquals("getallapp", message.getString("type"));
		JSONArray records = message.getJSONArray("data");
		assertEquals("com.example.mail com.example.maps", packageNames(records));
		JSONObject record = records.getJSONObject(0);
		assertEquals("com.example.mail", record.getString("name"));
		assertTrue(record.getBoolean("canUninstall"));
		assertTrue(record.getString("iconPath").startsWith("data:image/png;base64,"));
	}

	@Test
	public void theOrderSavedOnThePageReachesTheWatch() throws Exception {
		SAPeerAgent watch = connectedWatch("com.example.a", "com.example.b", "com.example.c");
		Host.request(watch, "openwebview", "noAd");
		Activity page = Host.startScreens().get(0);
		ShadowWebView webView = shadowOf(((ActivityWebview) page).myWebView);

		((ActivityWebview.WebViewJavaScriptInterface) webView.getJavascriptInterface("app"))
				.updateListorder("2,0,1");
		Host.idle();

		JSONObject message = Host.lastMessage(watch);
		assertEquals("updatelistorder", message.getString("type"));
		assertEquals("com.example.c com.example.a com.example.b", packageNames(message.getJSONArray("data")));
	}

	@Test
	public void anOrderSavedWithOtherAppsInstalledKeepsEachAppOnce() throws Exception {
		// saved before an app was uninstalled, then before one was installed
		String[][] cases = {
				{ "[com.example.gone, com.example.b, com.example.a]", "com.example.b com.example.a" },
				{ "[com.example.c, com.example.a]", "com.example.c com.example.a com.example.b" } };
		// First case: a saved package that is no longer installed is dropped, giving b a. Second
		// case: b is installed but missing from the saved order, so it is put after the saved
		// ones, giving c a b.
		for (int i = 0; i < cases.length; i++) {
			SAPeerAgent watch = i == 0 ? connectedWatch("com.example.a", "com.example.b")
					: connectedWatch("com.example.a", "com.example.b", "com.example.c");
			PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("data", cases[i][0]).commit();
			Host.request(watch, "getallapp", null);
			Host.request(watch, "getallapp", null);

			assertEquals(cases[i][1], packageNames(Host.lastMessage(watch).getJSONArray("data")));
		}
	}

	@Test
	public void uninstallAnswersWithTheDialogsOutcome() throws Exception {
		SAPeerAgent watch = connectedWatch("com.example.maps");
		// Matched by index: OK gives acceptedUn, CANCELED gives canceledUn and FIRST_USER gives
		// failUn.
		int[] results = { Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_FIRST_USER };
		String[] answers = { "acceptedUn", "canceledUn", "failUn" };
		for (int i = 0; i < results.length; i++) {
			Host.request(watch, "uninstall", "com.example.maps");
			Activity screen = Host.startScreens().get(0);
			Intent dialog = shadowOf(screen).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_DELETE, dialog.getAction());
			assertEquals(Uri.parse("package:com.example.maps"), dialog.getData());
			assertFalse(screen.isFinishing()); // it waits for the answer

			// The screen reports the outcome by local broadcast and finishes. idle delivers the
			// broadcast to the service, which sends the outcome under the type uninstall.
			shadowOf(screen).receiveResult(dialog, results[i], null);
			Host.idle();

			JSONObject message = Host.lastMessage(watch);
			assertEquals("uninstall", message.getString("type"));
			assertEquals(answers[i], message.getString("data"));
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void exitactivitywebviewClosesBothScreens() throws Exception {
		SAPeerAgent watch = connectedWatch("com.example.mail");
		Host.request(watch, "openwebview", "needAddVer");
		Host.request(watch, "uninstall", "com.example.mail");
		List<Activity> screens = Host.startScreens();
		// A message other than exitactivitywebview on the same action must leave both screens
		// open.
		Intent other = new Intent(ActivityWebview.SERVICE_TO_ACTIVITY_ACTION).putExtra(ActivityWebview.RECEIVER_MESSAGE_KEY, "other");
		LocalBroadcastManager.getInstance(Host.app()).sendBroadcast(other);
		Host.idle();
		// Screens come in the order requested: the page first, then the uninstall screen.
		assertFalse(screens.get(0).isFinishing() || screens.get(1).isFinishing());

		Host.request(watch, "exitactivitywebview", null);

		assertTrue(screens.get(0).isFinishing() && screens.get(1).isFinishing());
	}

	@Test
	public void anAddedPackageReachesTheWatch() throws Exception {
		SAPeerAgent watch = connectedWatch("com.example.mail");

		// Delivered to the receiver the manifest declares, which reports the package to the
		// service; the watch then gets that package's record under updatelistapp.
		Host.broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.mail")));
		JSONObject message = Host.lastMessage(watch);
		assertEquals("updatelistapp", message.getString("type"));
		assertEquals("com.example.mail", message.getJSONObject("data").getString("package_name"));

		Host.broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.gone")));
		// For a package that is not installed, the record is an empty object.
		assertEquals(0, Host.lastMessage(watch).getJSONObject("data").length());
	}

	@Test
	public void getrecentappSendsTheRecentApps() throws Exception {
		SAPeerAgent watch = connectedWatch("com.example.mail", "com.example.maps");

		Host.request(watch, "getrecentapp", null);

		JSONObject message = Host.lastMessage(watch);
		assertEquals("getrecentapp", message.getString("type"));
		// Newest first: maps was installed last.
		assertEquals("com.example.maps com.example.mail", packageNames(message.getJSONArray("data")));
	}

	@Test
	public void getrunningappSendsTheAppInFrontOnlyWithThePermission() throws Exception {
		SAPeerAgent watch = connectedWatch("com.example.mail", "com.example.maps");

		Host.request(watch, "getrunningapp", null);
		// Without the permission, the answer's data is the text fail permission.
		assertEquals("fail permission", Host.lastMessage(watch).getString("data"));

		Host.grantManifestPermissions();
		Host.request(watch, "getrunningapp", null);
		JSONObject message = Host.lastMessage(watch);
		assertEquals("getrunningapp", message.getString("type"));
		// This is the front task's package, which Host.install makes the last one installed.
		assertEquals("com.example.maps", message.getString("data"));
	}

	@Test
	public void aWatchAttachedLaterConnects() throws Exception {
		Host.install("com.example.mail");
		Host.createService();
		SAPeerAgent watch = new SAPeerAgent();

		// No watch was attached when the service looked, so this one reaches the service through
		// onPeerAgentUpdated and is connected then.
		SAAdapter.getDefaultAdapter(Host.app()).attach(watch);
		Host.request(watch, "getrunningapp", null);

		assertEquals("getrunningapp", Host.lastMessage(watch).getString("type"));
	}
}
