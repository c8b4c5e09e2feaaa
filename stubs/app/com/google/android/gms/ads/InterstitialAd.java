// Stand-in for Google Mobile Ads' interstitial (no registry here serves the SDK): a load
// fills at once; showing it closes it at once and tells the listener (c(), closed).
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	/** Is it loaded. */
	public boolean a() {
		return loaded;
	}

	/** Show. */
	public void b() {
		loaded = false;
		listener.c();
	}
}
