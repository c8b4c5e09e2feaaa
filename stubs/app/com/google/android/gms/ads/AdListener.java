// Stand-in for Google Mobile Ads' ad listener (no registry here serves the SDK): c() is
// "closed"; the others are the SDK's other events, which this stand-in never sends.
package com.google.android.gms.ads;

public class AdListener {
	public void a() {
	}

	public void b() {
	}

	public void c() {
	}

	public void d() {
	}
}
