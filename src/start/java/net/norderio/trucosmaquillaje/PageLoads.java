/*
 * A Robolectric shadow for WebView. It lets ShadowWebView handle loadUrl, then appends the URL to
 * a static list shared by all instances. The list is never emptied here, so each reader clears it
 * between runs.
 */
package net.norderio.trucosmaquillaje;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView, which also keeps every URL loaded into it, in order, so that the
 * start and the tests see each answer the app gives the page
 */
@Implements(WebView.class)
public class PageLoads extends ShadowWebView {
	public static final List<String> urls = new ArrayList<>();

	@Implementation
	@Override
	protected void loadUrl(String url) {
		super.loadUrl(url);
		urls.add(url);
	}
}
