// Stand-in for Google Mobile Ads' banner view (no registry here serves the SDK): it shows
// its placeholder, counts its loads and keeps the state the fragment last gave it.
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

	public void loadAd(AdRequest request) {
		loads++;
	}

	/** Resume. */
	public void a() {
		state = "resumed";
	}

	/** Pause. */
	public void b() {
		state = "paused";
	}

	/** Destroy. */
	public void c() {
		state = "destroyed";
	}
}
