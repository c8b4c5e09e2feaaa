/*
 * Holds push registration and app-level checks as static helpers. registerInBackground posts
 * device_id and versionCode to register. On a non-empty answer it stores the id in the Push
 * preferences together with that version. getRegistrationId returns the id only while the stored
 * version equals the current versionCode, so after an upgrade it gives "". recordOpen posts the
 * same pair to open. hasPurchase asks an already bound billing service for owned in-app items.
 */
package net.norderio.trucosmaquillaje.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

/**
 * Push registration, app opens and the Play services and Play Store checks
 */
public class PushRegistrar {
	private static final String PREFS = "Push";

	public static boolean isPlayServicesAvailable(Context context) {
		try {
			// Only checks that a package with this name is installed, not its version or whether
			// it is enabled.
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * @return The stored registration id, or empty when there is none or another version of the app stored it
	 */
	public static String getRegistrationId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// With nothing stored, the version reads as Integer.MIN_VALUE, so a missing entry also
		// returns "" for any ordinary versionCode.
		if (prefs.getInt("appVersion", Integer.MIN_VALUE) != getAppVersion(context)) {
			return "";
		}
		return prefs.getString("registrationId", "");
	}

	/**
	 * Asks the push server for a registration id and stores it with the app version
	 */
	public static void registerInBackground(final Context context) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				int version = getAppVersion(context);
				String id = PushApi.post(context, "register", "device_id", PushApi.deviceId(context), "app_version", "" + version);
				// A null answer (server unreachable) or an empty one leaves the stored values as
				// they were, so getRegistrationId keeps returning the old state.
				if (id != null && !id.isEmpty()) {
					context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("registrationId", id).putInt("appVersion", version).apply();
				}
				return null;
			}
		}.execute();
	}

	/**
	 * @return Whether the Play Store lists "publi" among the bought items
	 */
	public static boolean hasPurchase(Context context, IInAppBillingService service) {
		try {
			// API version 3, type inapp and a null continuation token: only the first page of
			// owned items is read.
			Bundle owned = service.getPurchases(3, context.getPackageName(), "inapp", null);
			// A missing item list makes contains throw. That exception is caught below, so any
			// error counts as not bought.
			return owned.getInt("RESPONSE_CODE") == 0 && owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").contains("publi");
		} catch (Exception e) {
			return false;
		}
	}

	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public static void openUrl(String url, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets this start an activity from a context that is not an Activity, such as the
		// application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void recordOpen(Context context) {
		PushApi.postInBackground(context, "open", "device_id", PushApi.deviceId(context), "app_version", "" + getAppVersion(context));
	}
}
