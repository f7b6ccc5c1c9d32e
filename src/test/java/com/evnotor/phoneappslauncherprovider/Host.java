/*
 * Stands in for the Android system and the watch in the tests and Start; every step runs on
 * Robolectric's main looper only when asked. A run installs first, then attaches the watch before
 * createService so that the service's find in onCreate already sees it, and then sends requests.
 * idle lets the posted work and local broadcasts that follow run. startScreens brings up the
 * screens the app asked for, after which lastMessage reads the watch's latest answer.
 */
package com.evnotor.phoneappslauncherprovider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.samsung.accessory.api.SAAdapter;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The host's part, for the tests and Start: what the system and the watch do around the app. */
class Host {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Installs launchable apps, also as recent tasks, the last one in front, which is also the
	 * running task that getRunningTasks(1) gives. The app's static state starts anew, as in a new
	 * process: Robolectric keeps static fields from one test to the next.
	 */
	static void install(String... packages) throws Exception {
		MyData.appListAll = null;
		MyData.listPackageName.clear();
		MyData.listIndexArrange.clear();
		// LocalBroadcastManager keeps one static instance, so receivers registered by the last
		// test's service and screens would still hear this test's broadcasts; clearing mInstance
		// makes getInstance build a new one.
		Field localBroadcastManager = LocalBroadcastManager.class.getDeclaredField("mInstance");
		localBroadcastManager.setAccessible(true);
		localBroadcastManager.set(null, null);
		ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
		RunningTaskInfo front = new RunningTaskInfo();
		List<RecentTaskInfo> recentTasks = new ArrayList<RecentTaskInfo>();
		for (String name : packages) {
			ComponentName main = new ComponentName(name, name + ".Main");
			packageManager.addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			packageManager.addIntentFilterForActivity(main, filter);
			// Ends as the last package's main activity, so with mail then maps installed the
			// running app is maps.
			front.topActivity = main;
			RecentTaskInfo recentTask = new RecentTaskInfo();
			recentTask.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(main);
			// Inserting at 0 puts the newest first: installing mail then maps gives the recent
			// tasks maps, mail.
			recentTasks.add(0, recentTask);
		}
		ActivityManager activityManager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(activityManager).setTasks(Collections.singletonList(front));
		shadowOf(activityManager).setRecentTasks(recentTasks);
	}

	/** Grants the permissions that the manifest asks for, as the system does at install. */
	static void grantManifestPermissions() throws PackageManager.NameNotFoundException {
		// Without this, getrunningapp answers fail permission, as the service test checks.
		shadowOf(app()).grantPermissions(app().getPackageManager().getPackageInfo(
				app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	static SAPeerAgent attachWatch() {
		SAPeerAgent watch = new SAPeerAgent();
		// A watch attached before the service exists answers the service's find; one attached
		// later reaches the service through onPeerAgentUpdated.
		SAAdapter.getDefaultAdapter(app()).attach(watch);
		return watch;
	}

	static ServiceManagerApp createService() {
		ServiceManagerApp service = Robolectric.buildService(ServiceManagerApp.class).create().get();
		// The find result reaches the service through the main looper, so the watch is connected
		// only after this idle.
		idle();
		return service;
	}

	/** The watch sends a request; what follows on the phone's main thread runs. */
	static void request(SAPeerAgent watch, String type, String data) throws Exception {
		// A null data removes the key, so the service reads data as an empty string.
		watch.send(ServiceManagerApp.CHANNEL_ID, new JSONObject().put("type", type).put("data", data).toString());
		idle();
	}

	/** Delivers a broadcast to the receivers that the manifest declares for it, as the system does. */
	static void broadcast(Intent intent) throws Exception {
		// Each receiver the manifest declares for the intent is made anew with its no-argument
		// constructor and called directly; idle then runs what it posted.
		for (ResolveInfo receiver : app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app(), intent);
		}
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the screens that the app asked the system to start, as the system would. */
	static List<Activity> startScreens() throws ClassNotFoundException {
		List<Activity> screens = new ArrayList<Activity>();
		Intent intent;
		// Each started intent is taken off the queue once, so a second call returns only screens
		// started since the first.
		while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
			if (intent.getComponent() == null) {
				continue; // a system screen, answered through the screen that asked for it
			}
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			screens.add(Robolectric.buildActivity(screen, intent).setup().get());
		}
		return screens;
	}

	static JSONObject lastMessage(SAPeerAgent watch) throws Exception {
		// Fails if the watch has received nothing yet.
		return new JSONObject(watch.received.get(watch.received.size() - 1));
	}
}
