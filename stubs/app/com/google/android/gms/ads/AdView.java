// Stand-in for Google Mobile Ads' banner view (no registry here serves the SDK): it shows
// its placeholder and keeps the state the fragment last gave it, under the SDK's names.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public String state = "new";

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		state = "loaded";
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
