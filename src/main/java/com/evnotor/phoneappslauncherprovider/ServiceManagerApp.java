/*
 * Acts as the watch's peer on the phone. onCreate registers a local receiver for what the screens
 * and Updatelistapp report, then starts a find, and the find and update callbacks open a
 * connection whose socket is kept in connection. Requests arrive in ServiceConnection.onReceive,
 * which answers through sendMessage or sendAllApp or starts a screen, first filling MyData with
 * buildList where the answer or the screen reads it. Every message goes through sendMessage, so
 * nothing reaches the watch before a connection succeeds.
 */
package com.evnotor.phoneappslauncherprovider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.samsung.accessory.api.SAAdapter;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The provider service: connects to the watch, answers its requests, starts the screens it asks
 * for, and relays to it what the screens and Updatelistapp report over SERVICE_MANAGER_APP_ACTION.
 * Each message either way is a JSON object {"type": ..., "data": ...}.
 */
public class ServiceManagerApp extends SAAgent {
	public static final int CHANNEL_ID = 104;
	private final AppManager manager = new AppManager();
	private ServiceConnection connection = null;
	private BroadcastReceiver mReceiver;

	public ServiceManagerApp() {
		super(ServiceConnection.class);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String message = intent.getStringExtra(ActivityWebview.SEND_MESSAGE_KEY);
				// updatelistorder resends the whole list in its new order; updatelistapp sends the
				// record of the package named in the data extra.
				if (message.equals("updatelistorder")) {
					sendAllApp(message);
				} else if (message.equals("updatelistapp")) {
					sendMessage(message, manager.getInforFromePackage(intent.getStringExtra("data"), context));
				} else {
					// acceptedUn, canceledUn or failUn from UninstallAppActivity
					sendMessage("uninstall", message);
				}
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
				new IntentFilter(ActivityWebview.SERVICE_MANAGER_APP_ACTION));
		findPeerAgents();
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result) {
		// Only result 0 carries a watch to connect to. Any other result is dropped, and a watch
		// attached later arrives through onPeerAgentUpdated instead.
		if (result == 0) {
			requestServiceConnection(peerAgent);
		}
	}

	@Override
	protected void onPeerAgentUpdated(SAPeerAgent peerAgent, int result) {
		if (result == SAAdapter.PEER_AGENT_AVAILABLE) {
			requestServiceConnection(peerAgent);
		}
	}

	@Override
	protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
		if (result == CONNECTION_SUCCESS) {
			connection = (ServiceConnection) socket;
		}
	}

	/** Sends the connected watch one message; without a watch it is dropped. */
	void sendMessage(String type, Object data) {
		if (connection == null) {
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		connection.send(CHANNEL_ID, json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Sends getAllApp, one message a chunk. */
	void sendAllApp(String type) {
		// getAllApp returns the records in chunks, and each chunk is sent as its own message under
		// the same type, so one request may get several answers.
		for (List<JSONObject> chunk : manager.getAllApp(this)) {
			sendMessage(type, new JSONArray(chunk));
		}
	}

	/** getRunningapp and ActivityWebview read the list that the first getAllApp builds. */
	void buildList() {
		if (MyData.appListAll == null) {
			// Called only to fill MyData: the chunks it returns are dropped, and a list that
			// already exists is not rebuilt.
			manager.getAllApp(this);
		}
	}

	void startScreen(Class<?> screen, String data) {
		Intent intent = new Intent(this, screen);
		// The screen gets the request's value: the package to uninstall, or the page's ad mode
		// such as needAddVer or noAd. The flag below is required to start an activity from a
		// service, which has no task of its own.
		intent.putExtra("data", data);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/** The connection to the watch: answers its requests. */
	public class ServiceConnection extends SASocket {
		@Override
		public void onReceive(int channelId, byte[] data) {
			try {
				// A request that is not JSON or has no type throws here and gets no answer. A
				// missing data reads as an empty string.
				JSONObject request = new JSONObject(new String(data, StandardCharsets.UTF_8));
				String type = request.getString("type");
				String value = request.optString("data");
				switch (type) {
				case "getallapp":
					sendAllApp(type);
					break;
				case "getrecentapp":
					sendMessage(type, new JSONArray(manager.getRecentApps(ServiceManagerApp.this)));
					break;
				case "getrunningapp":
					// getrunningapp and openwebview read MyData.appListAll, so it is built here if
					// no getallapp came first.
					buildList();
					sendMessage(type, manager.getRunningapp(ServiceManagerApp.this));
					break;
				case "uninstall":
					startScreen(UninstallAppActivity.class, value);
					break;
				case "openwebview":
					buildList();
					startScreen(ActivityWebview.class, value);
					break;
				case "exitactivitywebview":
					// Not answered to the watch: it is passed by local broadcast to the open
					// screens, which finish on it.
					Intent intent = new Intent(ActivityWebview.SERVICE_TO_ACTIVITY_ACTION);
					intent.putExtra(ActivityWebview.RECEIVER_MESSAGE_KEY, type);
					LocalBroadcastManager.getInstance(ServiceManagerApp.this).sendBroadcast(intent);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
