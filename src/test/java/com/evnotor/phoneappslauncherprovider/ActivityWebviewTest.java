/*
 * Tests ActivityWebview on its own, without the service or a watch. open installs two apps, builds
 * MyData's list with AppManager directly and starts the page with the given data extra. The first
 * test follows the ad mode from that extra to the page load and the banner. The second calls the
 * page's JavaScript interface, registered as app, the way the page's script would, and checks what
 * is saved and broadcast.
 */
package com.evnotor.phoneappslauncherprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityWebviewTest {

	private ActivityWebview open(String data) throws Exception {
		Host.install("com.example.a", "com.example.b");
		// The page reads the list from MyData, which the service's buildList would otherwise build
		// before starting it.
		new AppManager().getAllApp(Host.app());
		Intent intent = new Intent(Host.app(), ActivityWebview.class).putExtra("data", data);
		return Robolectric.buildActivity(ActivityWebview.class, intent).setup().get();
	}

	@Test
	public void theAdLoadsOnlyForNeedAddVer() throws Exception {
		ActivityWebview page = open("needAddVer");
		AdView ad = page.findViewById(R.id.ad_view);
		assertEquals("file:///android_asset/index.html", shadowOf(page.myWebView).getLastLoadedUrl());
		assertNull(shadowOf(page.myWebView).getLastEvaluatedJavascript());
		// Nothing is evaluated before the page reports it has finished; then enable() runs and the
		// records are handed to appsManager.addData through a javascript: URL.
		shadowOf(page.myWebView).getWebViewClient().onPageFinished(page.myWebView, "file:///android_asset/index.html");
		assertEquals("enable();", shadowOf(page.myWebView).getLastEvaluatedJavascript()); // on the loaded page
		assertTrue(shadowOf(page.myWebView).getLastLoadedUrl().startsWith("javascript:appsManager.addData([{"));
		// The stub AdView only records that loadAd was called, so true here means the page
		// requested an ad.
		assertTrue(ad.isLoading());
		assertEquals(View.VISIBLE, ad.getVisibility());

		page = open("noAd");
		ad = page.findViewById(R.id.ad_view);
		assertFalse(ad.isLoading());
		assertEquals(View.INVISIBLE, ad.getVisibility());
		// The web view no longer stops above the ad: it fills the screen.
		assertEquals(0, ((RelativeLayout.LayoutParams) page.myWebView.getLayoutParams()).getRule(RelativeLayout.ABOVE));
	}

	@Test
	public void aListThatDoesNotParseKeepsThePreviousOrder() throws Exception {
		ActivityWebview page = open("noAd");
		final List<String> told = new ArrayList<String>();
		LocalBroadcastManager.getInstance(page).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				told.add(intent.getStringExtra(ActivityWebview.SEND_MESSAGE_KEY));
			}
		}, new IntentFilter(ActivityWebview.SERVICE_MANAGER_APP_ACTION));
		ActivityWebview.WebViewJavaScriptInterface app = (ActivityWebview.WebViewJavaScriptInterface) shadowOf(
				page.myWebView).getJavascriptInterface("app");

		// 1,0 over the shown list a, b saves b before a. 1,x does not parse, so the preference
		// keeps that order, and of the two broadcasts to the service the last is updatelistorder.
		app.updateListorder("1,0");
		app.updateListorder("1,x");
		// LocalBroadcastManager delivers on the main looper, so the receiver sees nothing until
		// the looper is idled.
		Host.idle();

		assertEquals("[com.example.b, com.example.a]",
				PreferenceManager.getDefaultSharedPreferences(page).getString("data", null));
		assertEquals(2, told.size());
		assertEquals("updatelistorder", told.get(1));

		app.makeToast("Saved", false);
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}
}
