/*
 * Collects the installed apps that have a launch intent, turns each into a JSON object with label,
 * base64 PNG icon, version, uninstall flag and traffic in MB, and keeps these lists and their
 * order in static MyData fields that ActivityWebview also reorders. getAllApp builds everything on
 * its first call; later calls reapply the package order saved in default shared preferences under
 * "data", and each call splits the result into chunks by serialized size. Call order matters: the
 * packageManager field used by getRunningapp, checkForLaunchIntent and getListDetailApp is set
 * only in getAllApp's first-call branch, and createJSONObjectInforApp loads icons through pm, set
 * by getListDetailApp or getInforFromePackage.
 */
package com.evnotor.phoneappslauncherprovider;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppManager {

	private PackageManager packageManager = null;

	List<ApplicationInfo> appListAll = null;
	List<ApplicationInfo> listAllAppSub = null;
	private ActivityManager.RecentTaskInfo currentRunningTask = null;

	/**
	 * Returns "context null " or "fail permission" as markers, otherwise the top task's package if
	 * it is in MyData.appListAll and has a launch intent, or an empty string. getRunningTasks(1)
	 * yields at most one task, so the outer loop runs at most once.
	 */
	public String getRunningapp(Context context) {
		String runningApp = "";
		if (context == null) {
			return "context null ";
		}

		int isGrantPermissions = context
				.checkCallingOrSelfPermission("android.permission.GET_TASKS");
		// Any value other than PERMISSION_GRANTED counts as denied.
		if (isGrantPermissions != PackageManager.PERMISSION_GRANTED) {

			return "fail permission";
		}

		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> procInfos = manager
				.getRunningTasks(1);
		for (int i = 0; i < procInfos.size(); i++) {
			for (ApplicationInfo app : MyData.appListAll) {
				try {
					Intent mainIntent = packageManager
							.getLaunchIntentForPackage(app.packageName);

					if (mainIntent != null) {
						if (procInfos.get(i).topActivity.getPackageName()
								.equals(app.packageName)) {
							runningApp = app.packageName;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return runningApp;

	}

	/**
	 * On the first call MyData.appListAll is null, so the full scan runs; later calls only reapply
	 * the saved order and do not rescan, so apps installed since are not picked up. The returned
	 * chunks come from MyData.listAppInforDetailSendWebview.
	 */
	public List<List<JSONObject>> getAllApp(Context context) {

		if (MyData.appListAll == null) {
			Log.d("anhduc", "MyData.appListAll    null ");
			packageManager = context.getPackageManager();
			MyData.appListAll = checkForLaunchIntent(packageManager
					.getInstalledApplications(PackageManager.GET_META_DATA));
			MyData.listAppInforDetail = getListDetailApp(MyData.appListAll,
					context);
			int length = MyData.listAppInforDetail.size();

			// Names are collected in the same order as the detail list, so position i in both
			// refers to the same app.
			for (Integer i = 0; i < length; i++) {
				try {
					String package_name = MyData.listAppInforDetail.get(i)
							.getString("package_name");
					MyData.listPackageName.add(package_name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Both fields get the same list object as listAppInforDetail, until
			// getListAllAppChangeOrder or updateListorder assigns new lists.
			MyData.listAppInforDetailSendWebview = MyData.listAppInforDetail;
			MyData.listAppInforDetailRefershListPackageName = MyData.listAppInforDetailSendWebview;
			// Identity order, e.g. three apps give [0, 1, 2], so convertToListSendGear returns the
			// entries in unchanged order.
			for (Integer i = 0; i < length; i++) {
				MyData.listIndexArrange.add(i);
			}

		} else {

			getListAllAppChangeOrder(context);

		}
		List<String> arrayListApp = convertArraytoString(MyData.listAppInforDetailSendWebview);
		// Splits by the byte length of each object's JSON text.
		List<List<JSONObject>> arrayAppsSend = calculateCombineLength(
				arrayListApp, MyData.listAppInforDetailSendWebview);

		for (ApplicationInfo app : MyData.appListAll) {
			try {
				Intent mainIntent = packageManager
						.getLaunchIntentForPackage(app.packageName);

				if (mainIntent != null) {

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return arrayAppsSend;

	}

	/**
	 * Moves each saved name still listed to the front, in saved order. Example: names [a,b,c,d]
	 * and saved [c,x,a]: c goes to 0 giving [c,a,b,d], x is skipped, a is removed and put back at
	 * 1, leaving [c,a,b,d]. The default "0" is not a JSON array, so JSONArray throws, the
	 * exception is logged and the order stays as is.
	 */
	public void getListAllAppChangeOrder(Context context) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String restoredText = prefs.getString("data", "0");
		try {
			JSONArray listOder = new JSONArray(restoredText);
			int count = 0;
			for (int i = 0; i <= listOder.length() - 1; i++) {
				String package_name = listOder.getString(i);
				// Saved names that are no longer listed are skipped; listed apps that the saved
				// list lacks keep their order after the saved ones.
				if (MyData.listPackageName.remove(package_name)) {
					MyData.listPackageName.add(count++, package_name);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("anhduc", "eror " + e);
		}
		// Rebuilds the webview list in the new name order, then applies listIndexArrange on top of
		// it for the refreshed list.
		MyData.listAppInforDetailSendWebview = convertToList(
				MyData.listAppInforDetail, MyData.listPackageName);
		MyData.listAppInforDetailRefershListPackageName = convertToListSendGear(
				MyData.listAppInforDetailSendWebview, MyData.listIndexArrange);
	}

	/**
	 * For each name takes the first source object whose package_name matches, so the result
	 * follows listPackageName. Every name must occur in the source: indexOf returns -1 otherwise
	 * and get(-1) throws IndexOutOfBoundsException, which is not caught here.
	 */
	public ArrayList<JSONObject> convertToList(
			ArrayList<JSONObject> SourceBeforeConvert,
			ArrayList<String> listPackageName) {
		ArrayList<String> listPackageAfter = new ArrayList<String>();
		ArrayList<JSONObject> SourceAfterConvert = new ArrayList<JSONObject>();
		for (int i = 0; i < SourceBeforeConvert.size(); i++) {
			try {
				listPackageAfter.add(SourceBeforeConvert.get(i).getString(
						"package_name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < listPackageName.size(); i++) {
			int index = listPackageAfter.indexOf(listPackageName.get(i));
			SourceAfterConvert.add(SourceBeforeConvert.get(index));

		}

		return SourceAfterConvert;
	}

	/**
	 * result[i] = source[order[i]], e.g. source [A,B,C] and order [2,0,1] give [C,A,B]; the result
	 * is as long as listOrder and each index must lie within the source.
	 */
	public ArrayList<JSONObject> convertToListSendGear(
			ArrayList<JSONObject> SourceAfterConvert,
			ArrayList<Integer> listOrder) {
		ArrayList<JSONObject> SourceAfterConvertSendGear = new ArrayList<JSONObject>();
		for (int i = 0; i < listOrder.size(); i++) {
			JSONObject object = SourceAfterConvert.get(listOrder.get(i));
			SourceAfterConvertSendGear.add(object);

		}

		return SourceAfterConvertSendGear;
	}

	/**
	 * Overwrites positions 0..n-1 of MyData.listPackageName with the given objects' names; that
	 * list must already have n entries, and entries past n stay.
	 */
	public void UpdateListPackageName(
			ArrayList<JSONObject> SourceAfterConvertSendGear) {
		int length = SourceAfterConvertSendGear.size();
		for (Integer i = 0; i < length; i++) {
			try {
				String package_name = SourceAfterConvertSendGear.get(i)
						.getString("package_name");
				MyData.listPackageName.set(i, package_name);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps apps that have a launch intent; an app whose lookup throws is left out.
	 */
	private List<ApplicationInfo> checkForLaunchIntent(
			List<ApplicationInfo> list) {
		ArrayList<ApplicationInfo> applist = new ArrayList<ApplicationInfo>();
		for (ApplicationInfo info : list) {
			try {
				if (null != packageManager.getLaunchIntentForPackage(info.packageName)) {
					applist.add(info);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return applist;
	}

	/**
	 * Greedy split: each object joins the current chunk first, then the running byte count is
	 * checked, so the object that reaches 1,900,000 bytes closes its chunk. Sizes 1,000,000,
	 * 1,000,000 and 500,000 give chunks [0,1] and [2]. checkEndList prevents an empty trailing
	 * chunk when the last object closes one; empty input yields one empty chunk.
	 */
	private List<List<JSONObject>> calculateCombineLength(
			List<String> listBeforeCombine,
			List<JSONObject> listObjectBeforeCombine) {
		int combineLength = 0;
		int countByte = 0;
		Boolean checkEndList = false;
		List<List<JSONObject>> resultListOfList = new ArrayList<List<JSONObject>>();
		List<JSONObject> tempList = new ArrayList<JSONObject>();
		for (int i = 0; i < listBeforeCombine.size(); i++) {
			// getBytes uses the platform default charset.
			countByte = countByte + listBeforeCombine.get(i).getBytes().length;
			tempList.add(listObjectBeforeCombine.get(i));
			if (countByte >= 1900000) {
				countByte = 0;
				combineLength = combineLength + 1;
				resultListOfList.add(tempList);
				tempList = new ArrayList<JSONObject>();
				if (i == listBeforeCombine.size() - 1) {
					checkEndList = true;
				}
				// gan checkEndList bang true neu i la phan tu cuoi(size -1)
			}
		}
		if(checkEndList== false){
			combineLength = combineLength + 1;
			resultListOfList.add(tempList);
		}

		return resultListOfList;
	}

	private List<String> convertArraytoString(List<JSONObject> list) {
		ArrayList<String> applist = new ArrayList<String>();
		for (JSONObject info : list) {
			try {
				applist.add(info.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return applist;
	}

	/**
	 * Returns an empty JSONObject for an unknown package; it also sets the shared pm and
	 * packageInfo fields, and the traffic values in the result are whatever send and received last
	 * held, or 0.0.
	 */
	public JSONObject getInforFromePackage(String package_name, Context context) {
		JSONObject objectInfor = new JSONObject();
		ApplicationInfo infor = null;

		try {

			infor = context.getPackageManager().getApplicationInfo(
					package_name, 0);
			pm = context.getPackageManager();
			packageInfo = pm.getPackageInfo(infor.packageName,
					PackageManager.GET_PERMISSIONS);
			objectInfor = createJSONObjectInforApp(infor, packageInfo);
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}

		return objectInfor;

	}

	private ActivityManager am;
	private PackageManager pm;

	private PackageStats packageStats;
	private PackageInfo packageInfo;
	private Date installTime;
	private Date updateTime;
	/**
	 * Traffic in MB for the app being processed, set in getListDetailApp and read by
	 * createJSONObjectInforApp.
	 */
	double send;
	double received;

	/**
	 * Builds one object per launchable app; apps whose package info cannot be read, or whose
	 * processing throws, are skipped, so the result can be shorter than listApp.
	 */
	public ArrayList<JSONObject> getListDetailApp(List<ApplicationInfo> listApp,
			Context context) {
		
		ArrayList<JSONObject> listJsonObjectString = new ArrayList<JSONObject>();
		for (ApplicationInfo app : listApp) {
			try {
				Intent mainIntent = packageManager
						.getLaunchIntentForPackage(app.packageName);

				if (mainIntent != null) {
					pm = context.getPackageManager();
					packageStats = new PackageStats(app.packageName);
					int UID = app.uid;
					// Dividing bytes by 1024*1024 gives MB, e.g. 5,242,880 bytes becomes 5.0 and
					// is stored as "5.00".
					received = TrafficStats.getUidRxBytes(UID) / (1024.0 * 1024.0);
					send = TrafficStats.getUidTxBytes(UID) / (1024.0 * 1024.0);
					
					try {
						packageInfo = pm.getPackageInfo(app.packageName,
								PackageManager.GET_PERMISSIONS);

						installTime = new Date(packageInfo.firstInstallTime);
						updateTime = new Date(packageInfo.lastUpdateTime);

					} catch (NameNotFoundException e) {
						e.printStackTrace();
						continue;
					}
					listJsonObjectString.add(createJSONObjectInforApp(app,
							packageInfo));

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return listJsonObjectString;
	}

	public JSONObject createJSONObjectInforApp(ApplicationInfo infor,
			PackageInfo packageInfo) {
		JSONObject object = new JSONObject();
		// The icon is scaled to a square of side min(70, width): a 192 px wide icon becomes 70 by
		// 70 and a 48 px wide one becomes 48 by 48, whatever its height.
		int miniminSize = 70;
		try {
			Bitmap bitmap = drawableToBitmap(infor.loadIcon(pm));
			if (bitmap.getWidth() <= miniminSize) {
				miniminSize = bitmap.getWidth();
			}
			if (isSystemPackage(infor) == false) {
				// Apps without FLAG_SYSTEM are marked as removable.
				object.put("canUninstall", true);
			} else {
				object.put("canUninstall", false);
			}
			object.put("package_name", infor.packageName);
			object.put("name", infor.loadLabel(pm));
			object.put("directory", infor.sourceDir);
			object.put("iconPath", "data:image/png;base64,"
					+ encodeBase64Image(Bitmap.createScaledBitmap(bitmap,
							miniminSize, miniminSize, true)));
			object.put("version", packageInfo.versionCode);
			object.put("versionName", packageInfo.versionName);
			object.put("permission", infor.permission);
			object.put("received", String.format("%.2f", received));
			object.put("send", String.format("%.2f", send));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	private boolean isSystemPackage(ApplicationInfo applicationInfo) {
		return ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? true
				: false;
	}

	public Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;

		// A BitmapDrawable returns its bitmap directly; other drawables are drawn into a new
		// ARGB_8888 bitmap of their intrinsic size.
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			return bitmapDrawable.getBitmap();
		}

		// a drawable without intrinsic size is drawn on a 1 pixel side
		int width = drawable.getIntrinsicWidth();
		if (width <= 0) {
			width = 1;
		}
		int height = drawable.getIntrinsicHeight();
		if (height <= 0) {
			height = 1;
		}
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public String encodeBase64Image(Bitmap photo) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 50 has no effect.
		photo.compress(Bitmap.CompressFormat.PNG, 50, baos);
		byte[] b = baos.toByteArray();
		// Base64.DEFAULT output contains line breaks, which end up inside the data URI text.
		return Base64.encodeToString(b, Base64.DEFAULT);
	}

	/**
	 * Requests every recent task, excluded ones included, resolves each base intent (aimed at
	 * origActivity when set) to an activity and builds a name and icon object for it. Any
	 * exception, such as a task that resolves to nothing, drops that task. Icons here keep full
	 * size, unlike in createJSONObjectInforApp.
	 */
	public List<JSONObject> getRecentApps(Context context) {
		ArrayList<JSONObject> listJsonObjectRecentApp = new ArrayList<JSONObject>();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RecentTaskInfo> recentTasks = activityManager
				.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_WITH_EXCLUDED);
		for (int i = 0; i < recentTasks.size(); i++) {
			try {
				ActivityManager.RecentTaskInfo recentInfo = recentTasks.get(i);

				Intent intent = new Intent(recentInfo.baseIntent);
				if (recentInfo.origActivity != null) {
					intent.setComponent(recentInfo.origActivity);
				}
				PackageManager pmRecent = context.getPackageManager();
				ResolveInfo resolveInfo = pmRecent.resolveActivity(intent, 0);
				ActivityInfo infor = resolveInfo.activityInfo;
				listJsonObjectRecentApp.add(createJSONObjectInforRecentApp(
						infor, pmRecent));

				if (recentInfo.id != -1) {
				}
			} catch (Exception e) {
			}
		}
		return listJsonObjectRecentApp;
	}

	/**
	 * Holds only package name, label and the unscaled icon.
	 */
	public JSONObject createJSONObjectInforRecentApp(ActivityInfo infor,
			PackageManager pmRecent) {
		JSONObject object = new JSONObject();
		try {
			Bitmap bitmap = drawableToBitmap(infor.loadIcon(pmRecent));
			object.put("package_name", infor.packageName);
			object.put("name", infor.loadLabel(pmRecent).toString());
			object.put("iconPath", "data:image/png;base64,"
					+ encodeBase64Image(bitmap));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
