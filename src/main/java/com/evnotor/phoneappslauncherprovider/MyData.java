/*
 * Being static, these fields keep their contents for the whole process, across services and
 * screens, so the tests' Host.install clears appListAll and the two initialised lists before each
 * run. A null appListAll is what ServiceManagerApp.buildList takes to mean that no list has been
 * built yet.
 */
package com.evnotor.phoneappslauncherprovider;

import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The static cache of the app list and its order, shared by AppManager and ActivityWebview.
 */
public class MyData {
	/** The launchable apps; null until AppManager.getAllApp builds the list. */
	public static List<ApplicationInfo> appListAll = null;
	/** The records of appListAll, in the order they were built. */
	public static ArrayList<JSONObject> listAppInforDetail = null;
	/** The records in the saved order, as sent to the watch and the page. */
	public static ArrayList<JSONObject> listAppInforDetailSendWebview = null;
	public static ArrayList<JSONObject> listAppInforDetailRefershListPackageName = null;
	/** The package names in the saved order. */
	public static ArrayList<String> listPackageName = new ArrayList<String>();
	/** The order last set on the page, as indices of the list it showed. */
	public static ArrayList<Integer> listIndexArrange = new ArrayList<Integer>();
}
