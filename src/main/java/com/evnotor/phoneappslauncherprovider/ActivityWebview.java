/*
 * Shows the bundled index.html in a WebView, exposes a JavaScript bridge named "app", and once the
 * page finishes loading calls its enable() and hands it the app list held in
 * MyData.listAppInforDetailSendWebview. When the page reports a new order through updateListorder,
 * the bridge reorders the MyData lists with AppManager, saves the package names to default shared
 * preferences under "data" and sends "updatelistorder" as a local broadcast. A local receiver,
 * live between onStart and onStop, finishes the activity on "exitactivitywebview". The launching
 * intent's "data" extra decides whether a banner ad loads or the WebView fills the layout.
 */
package com.evnotor.phoneappslauncherprovider;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWebview extends Activity {
	private BroadcastReceiver mReceiver;
	/**
	 * Extra key that sendDataToService puts its outgoing message under; RECEIVER_MESSAGE_KEY is
	 * the key the receiver reads.
	 */
	public static final String SEND_MESSAGE_KEY = "send_from_activity";
	public static final String RECEIVER_MESSAGE_KEY = "send_to_activity";
	/**
	 * Action for messages this activity sends out; SERVICE_TO_ACTIVITY_ACTION below is the action
	 * it listens for.
	 */
	public static final String SERVICE_MANAGER_APP_ACTION = "com.manager.app.activity.to.service";
	public static final String SERVICE_TO_ACTIVITY_ACTION = "com.manager.app.service.to.activity";
	private AdView mAdView;
	private PackageManager packageManager = null;
	ContextWrapper context = null;
	WebView myWebView;
	/**
	 * Used by the bridge's updateListorder to rebuild the ordered lists in MyData.
	 */
	AppManager manager = new AppManager();
	String test = "hello";
	String test1 = "good";
	private Timer myTimer;
	private TimerTask myTimerTask;
	ArrayList<String> listJsonObjectString = new ArrayList<String>();
	int countTime = 0;
	Button btnContact1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activitywebview);
		context = this;
		myWebView = findViewById(R.id.webview);
		// The client must be in place before loadUrl so that onPageFinished fires for index.html,
		// calls enable() and pushes the app list into the page.
		addEventWebViewClient();
		String data = getIntent().getStringExtra("data");
		myWebView.loadUrl("file:///android_asset/index.html");
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		myWebView.addJavascriptInterface(new WebViewJavaScriptInterface(this),
				"app");

		// Must run here, because onStart registers mReceiver and needs it already built.
		initReceive();
		mAdView = findViewById(R.id.ad_view);
		Log.d("leo", "data: " + data);
		// Only the exact value "needAddVer" loads an ad; any other value hides the ad view and
		// gives the WebView MATCH_PARENT both ways, so it covers the RelativeLayout.
		if (data.equals("needAddVer")) {
			openAddVer();
		} else {
			mAdView.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			myWebView.setLayoutParams(params);
		}
	}
	/**
	 * Builds a default ad request and loads it into the banner; every listener callback is empty,
	 * so load results change nothing here.
	 */
	public void openAddVer(){
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		mAdView.loadAd(adRequest);
		
		mAdView.setAdListener(new AdListener(){

			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			@Override
			public void onAdLeftApplication() {
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdLoaded() {
			}
			
		});
		
		
	}

	public String test() {
		return "call function test";
	}

	public String getJsonObjectWrap() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", "test type");
			json.put("data", "test data object");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();

	}

	/**
	 * Clears history, cache and timers and drops the reference; the null check makes a repeated
	 * call do nothing.
	 */
	public void destroyWebView() {
		if (myWebView != null) {
			myWebView.clearHistory();
			myWebView.clearView();
			myWebView.clearCache(true);
			myWebView.freeMemory();
			myWebView.pauseTimers();
			myWebView = null;
		}
	}

	public void addEventWebViewClient() {
		myWebView.setWebViewClient(new WebViewClient() {

			public void onPageFinished(WebView view, String url) {
				// evaluateJavascript exists from KitKat on; older versions run the same call
				// through a javascript: URL.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					view.evaluateJavascript("enable();", null);
				} else {
					view.loadUrl("javascript:" + "enable();");
				}
				// The list's toString joins each JSONObject's JSON text as "[{...}, {...}]", which
				// the page reads as an array literal; MyData must already hold the list when the
				// page finishes.
				view.loadUrl("javascript:appsManager.addData("
						+ MyData.listAppInforDetailSendWebview + ")");

			}

		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with unregisterReceiver in onStop, so the exit message is acted on only while the
		// activity is started.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
				new IntentFilter(SERVICE_TO_ACTIVITY_ACTION));
	}

	public void initReceive() {

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String message = intent.getStringExtra(RECEIVER_MESSAGE_KEY);
				// Compared ignoring case, so "ExitActivityWebview" also closes the activity.
				if (message
						.equalsIgnoreCase("exitactivitywebview")) {
					finish();
				}
			}
		};
	}

	// Define the interface class to be used inside the WebView
	public class WebViewJavaScriptInterface {

		private Context context;

		/**
		 * Receives the activity itself from onCreate; toasts and preferences use it.
		 */
		public WebViewJavaScriptInterface(Context context) {
			this.context = context;
		}

		/*
		 * Called from JavaScript in the page.
		 */
		@JavascriptInterface
		public void makeToast(String message, boolean lengthLong) {
			Toast.makeText(context, message,
					(lengthLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT))
					.show();
		}

		@JavascriptInterface
		public void makeToastTest(String message, boolean lengthLong) {
			// Appends the outer activity's test() text, e.g. "hi" becomes "hi : call function
			// test".
			message = message + " : " + test();
			Toast.makeText(context, message,
					(lengthLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT))
					.show();
		}

		/**
		 * Takes a bare comma-separated index list from the page and wraps it in brackets, e.g.
		 * "2,0,1" becomes [2,0,1], then sets listIndexArrange[i] to each value, which needs that
		 * list to be at least as long. On a parse error the loop stops and the lists are rebuilt
		 * from the order as it stands.
		 */
		@JavascriptInterface
		public void updateListorder(String list) {

			try {
				JSONArray listOder = new JSONArray("[" + list + "]");
				for (int i = 0; i <= listOder.length() - 1; i++) {
					MyData.listIndexArrange.set(i, listOder.getInt(i));
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Log.d("anhduc", "eror " + e);
			}
			// Picks entries of the webview list by the new indices, e.g. [A,B,C] with [2,0,1]
			// gives [C,A,B], then writes their package names over MyData.listPackageName.
			MyData.listAppInforDetailRefershListPackageName = manager
					.convertToListSendGear(
							MyData.listAppInforDetailSendWebview,
							MyData.listIndexArrange);
			manager.UpdateListPackageName(MyData.listAppInforDetailRefershListPackageName);
			
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			// This toString text is what AppManager.getListAllAppChangeOrder parses on a later
			// getAllApp call; commit writes it before the broadcast goes out.
			editor.putString("data", MyData.listPackageName.toString());
			editor.commit();
			sendDataToService("updatelistorder");

		}

		@JavascriptInterface
		public String getJsonObject() {
			JSONObject json = new JSONObject();

			try {
				json.put("type", "test type");
				json.put("data", "test data object");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json.toString();

		}
	}
	@Override
	protected void onStop() {
		// Unregister since the activity is no longer visible
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	/**
	 * Local broadcast, so only receivers registered with this process's LocalBroadcastManager for
	 * SERVICE_MANAGER_APP_ACTION get it.
	 */
	public void sendDataToService(String message) {

		Intent intent = new Intent(SERVICE_MANAGER_APP_ACTION);
		intent.putExtra(SEND_MESSAGE_KEY, message);

		// Send local cast
		LocalBroadcastManager.getInstance(ActivityWebview.this).sendBroadcast(
				intent);

	}


}
