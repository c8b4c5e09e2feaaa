// Stand-in for Facebook Audience Network's interstitial (no registry here serves the SDK):
// a load fills at once; showing it displays it and the user dismisses it at once.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
	private InterstitialAdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context, String placementId) {
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	/** Load. */
	public void a() {
		loaded = true;
		listener.a(this);
	}

	/** Is it loaded. */
	public boolean b() {
		return loaded;
	}

	/** Show. */
	public void c() {
		loaded = false;
		listener.d(this);
		listener.e(this);
	}
}
