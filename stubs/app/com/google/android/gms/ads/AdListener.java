// Stand-in for Google Mobile Ads' ad listener (the SDK's ads come from Google's ad servers,
// which a run here can't reach): this stand-in only ever sends onAdClosed.
package com.google.android.gms.ads;

public class AdListener {
	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}

	public void onAdOpened() {
	}

	public void onAdLoaded() {
	}
}
