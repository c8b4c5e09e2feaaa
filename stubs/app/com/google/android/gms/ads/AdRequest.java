// Stand-in for Google Mobile Ads' ad request (the SDK's ads come from Google's ad servers,
// which a run here can't reach).
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
