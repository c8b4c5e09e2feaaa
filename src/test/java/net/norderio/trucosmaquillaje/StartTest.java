/*
 * Checks the first load. The site URL carries appSo, appVersion, versionSo and device_id. The
 * WebView stays out of the layout until the page finishes. The progress dialog shows on page start
 * and hides on finish.
 */
package net.norderio.trucosmaquillaje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import org.junit.Test;

public class StartTest extends AppTest {
	@Test
	public void loadsTheSiteWithItsParametersAndShowsItOnceLoaded() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d1");
		start(null);
		assertEquals("https://trucosmaquillaje.example.com/?appSo=android&appVersion=1&versionSo=35&device_id=d1", lastUrl());
		// A null parent means the WebView has not been attached to the layout yet.
		assertNull(WebActivity.webView.getParent());

		pageFinished();
		assertSame(activity.findViewById(R.id.container_web), WebActivity.webView.getParent());
		client().onPageStarted(WebActivity.webView, "https://trucosmaquillaje.example.com/b", null);
		assertTrue(WebActivity.progressDialog.isShowing());
		pageFinished();
		assertFalse(WebActivity.progressDialog.isShowing());
	}
}
