/*
 * Plays page commands and WebViewClient callbacks against WebActivity and checks the outcome:
 * error pages by language, the rating and mail dialogs, market and mail intents, closing and back,
 * reload, outgoing links and downloads, the YouTube player, and state kept across rotation.
 * Commands arrive as console messages through AppTest.page. chosen unwraps the intent placed
 * inside a chooser.
 */
package net.norderio.trucosmaquillaje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.lang.reflect.Proxy;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PageCommandsTest extends AppTest {
	private static final String MARKET = "market://details?id=net.norderio.trucosmaquillaje";

	private boolean voted() {
		// The Voted flag in the App preferences, expected true once the user has been sent to the
		// market.
		return app.getSharedPreferences("App", Context.MODE_PRIVATE).getBoolean("Voted", false);
	}

	private Intent chosen() {
		return started().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void loadErrorShowsTheErrorPageOfTheLanguage() {
		// Spanish has its own error page. German has none and falls back to error.html.
		Locale.setDefault(new Locale("es"));
		start(null);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP, passed through the older four-argument callback.
		client().onReceivedError(WebActivity.webView, -2, "offline", lastUrl());
		assertEquals("file:///android_asset/error-es.html", lastUrl());
		Locale.setDefault(Locale.GERMAN);
		start(null);
		client().onReceivedError(WebActivity.webView, -2, "offline", lastUrl());
		assertEquals("file:///android_asset/error.html", lastUrl());

		start(null);
		String page = lastUrl();
		// The proxy answers false to every method, so isForMainFrame is false. A failed
		// sub-resource must leave the current page loaded.
		WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> false);
		client().onReceivedError(WebActivity.webView, image, null);
		assertEquals(page, lastUrl());
	}

	@Test
	public void likingTheAppLeadsToTheMarket() {
		start(null);
		page("favorito");
		// Positive on the first dialog (liking the app) leads to the rating dialog, whose positive
		// opens the market.
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.dialog_title), shadowOf(dialog()).getTitle());
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(MARKET, started().getDataString());
		assertTrue(voted());
	}

	@Test
	public void notLikingTheAppLeadsToTheMail() {
		start(null);
		page("favorito");
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(app.getString(R.string.mailDialogTitle), shadowOf(dialog()).getTitle());
		// The mail goes through a chooser, so the ACTION_SENDTO intent sits in its EXTRA_INTENT.
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_SENDTO, chosen().getAction());
	}

	@Test
	public void rateAndContactOpenTheMarketAndTheMail() {
		start(null);
		page("valorar");
		assertEquals(MARKET, started().getDataString());
		assertTrue(voted());
		page("contactar");
		assertEquals("contact@mail.example", chosen().getData().getSchemeSpecificPart());
	}

	@Test
	public void closingAsksUnlessForcedAndBackGoesToThePageOnceLoaded() {
		start(null);
		// Without forzar a confirm dialog comes first. With forzar the activity finishes at once.
		page("close app");
		assertFalse(activity.isFinishing());
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		start(null);
		page("close app forzar");
		assertTrue(activity.isFinishing());

		start(null);
		// Back reaches the page's androidBack only after onPageFinished. Once the activity is
		// paused and stopped, back finishes it instead.
		pageFinished();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript:androidBack()", lastUrl());
		assertFalse(activity.isFinishing());
		controller.pause().stop();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void reloadLoadsTheStartAgain() {
		start(null);
		String first = lastUrl();
		page("ask for publi");
		// After a javascript: URL has been loaded, reload must go back to the first start URL, not
		// repeat the last one.
		page("reload");
		assertEquals(first, lastUrl());
	}

	@Test
	public void linksLeaveForOtherApps() {
		start(null);
		// Title and link are split at ;:; and joined with " - " in the shared text.
		page("share: Mira;:;https://trucosmaquillaje.example.com/a");
		assertEquals("Mira - https://trucosmaquillaje.example.com/a", chosen().getStringExtra(Intent.EXTRA_TEXT));
		page("abrir: https://other.example.org/");
		assertEquals("https://other.example.org/", started().getDataString());

		WebView web = WebActivity.webView;
		// A non-web scheme is handed to another app and consumed (true). A link on the site's
		// domain stays in the WebView (false).
		assertTrue(client().shouldOverrideUrlLoading(web, "whatsapp://send?text=hola"));
		assertEquals("whatsapp://send?text=hola", started().getDataString());
		assertFalse(client().shouldOverrideUrlLoading(web, "https://trucosmaquillaje.example.com/b"));
		// A download with an empty mime type is still opened as application/pdf.
		shadowOf(web).getDownloadListener().onDownloadStart("https://trucosmaquillaje.example.com/c", "", "", "", 0);
		assertEquals("application/pdf", started().getType());

		// From here startActivity throws when nothing resolves the intent. The failing link, abrir
		// and download each show a toast, hence 3.
		shadowOf(app).checkActivities(true);
		assertTrue(client().shouldOverrideUrlLoading(web, "whatsapp://send?text=hola"));
		page("abrir: whatsapp://send?text=hola");
		shadowOf(web).getDownloadListener().onDownloadStart("https://trucosmaquillaje.example.com/c", "", "", "", 0);
		assertEquals(3, ShadowToast.shownToastCount());
	}

	@Test
	public void videoPlaysInYoutubeView() {
		start(null);
		page("video: abc123");
		Intent video = started();
		assertEquals(YoutubeView.class.getName(), video.getComponent().getClassName());
		// Building YoutubeView from the same intent checks that the id reaches the embed URL.
		Robolectric.buildActivity(YoutubeView.class, video).setup();
		assertTrue(PageLoads.urls.get(PageLoads.urls.size() - 1).startsWith("https://www.youtube.com/embed/abc123"));
	}

	@Test
	public void rotationFollowsTheSensorAndTheWebViewKeepsItsState() {
		start(null);
		// An empty Configuration is enough to run the handler, which is expected to request sensor
		// orientation.
		activity.onConfigurationChanged(new Configuration());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());

		shadowOf(WebActivity.webView).pushEntryToHistory("https://trucosmaquillaje.example.com/x");
		PageLoads.urls.clear();
		// The WebView is held in a static field, so after recreate it must still show the pushed
		// URL, with no new loadUrl, as the empty list checks.
		controller.recreate();
		assertEquals("https://trucosmaquillaje.example.com/x", WebActivity.webView.getUrl());
		assertTrue(PageLoads.urls.isEmpty());
	}
}
