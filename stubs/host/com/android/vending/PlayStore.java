// Stand-in for the Play Store's in-app billing service, bound through Robolectric where the
// app binds the store: it prices the items it was given, owns none until a test's own call
// to addPurchase, and its buy intent buys nothing.
package com.android.vending;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Shadows;

public class PlayStore extends IInAppBillingService.Stub {
	private final Context context;
	private final Map<String, String> prices = new HashMap<>();
	private final ArrayList<String> owned = new ArrayList<>();

	public PlayStore(Context context, String sku, String price) {
		this.context = context;
		prices.put(sku, price);
	}

	public void bind() {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		Shadows.shadowOf((Application) context.getApplicationContext()).setComponentNameAndServiceForBindServiceForIntent(
				intent, new ComponentName("com.android.vending", "InAppBillingService"), this);
	}

	public void addPurchase(String sku) {
		owned.add(sku);
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (prices.containsKey(sku)) {
				details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":\"inapp\",\"price\":" + JSONObject.quote(prices.get(sku)) + "}");
			}
		}
		// Play billing also puts a RESPONSE_CODE in this bundle; this stub sends only
		// DETAILS_LIST, and it ignores the type argument.
		Bundle answer = new Bundle();
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent purchase = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
		Bundle answer = new Bundle();
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// Play billing also sends purchase data and signature lists; this stub sends only skus,
		// and it ignores the type and the continuation token.
		Bundle answer = new Bundle();
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned));
		return answer;
	}
}
