// Stand-in for Google Mobile Ads' banner view (the SDK's ads come from Google's ad servers,
// which a run here can't reach): it shows its placeholder, counts its loads and keeps the
// state the fragment last gave it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public int loads;
	public String state;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only counts the load; the real view fetches and shows a banner.
	 */
	public void loadAd(AdRequest request) {
		loads++;
	}

	public void resume() {
		state = "resumed";
	}

	public void pause() {
		state = "paused";
	}

	public void destroy() {
		state = "destroyed";
	}
}
