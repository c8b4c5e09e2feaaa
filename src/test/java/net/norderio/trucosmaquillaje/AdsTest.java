/*
 * Checks WebActivity's ads on the AppTest harness. The banner's adView state follows the activity
 * lifecycle. Interstitial and tracking requests from the page are counted. The Audience Network
 * interstitial reports its events to the page through loaded URLs. The publi purchase offered
 * through PlayStore removes the ad fragment, either after buying or when already owned at
 * connection.
 */
package net.norderio.trucosmaquillaje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.vending.PlayStore;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AdsTest extends AppTest {
	@Test
	public void bannerFollowsTheFragment() {
		start(null);
		assertTrue(WebActivity.adView.loads > 0);
		assertEquals("resumed", WebActivity.adView.state);
		controller.pause();
		assertEquals("paused", WebActivity.adView.state);
		controller.stop().destroy();
		assertEquals("destroyed", WebActivity.adView.state);
	}

	@Test
	public void withoutPlayServicesTheInterstitialShowsReloadsAndCounts() {
		start(null);
		page("interstitial");
		page("interstitial");
		assertEquals(2, activity.adsShownCount);
		page("track page");
		assertEquals(1, activity.trackedPageCount);
	}

	@Test
	public void facebookInterstitialShowsFirstAndTellsThePage() {
		start(null);
		page("loadFacebookAds");
		page("interstitial");
		// skip(1) drops the start URL. The regex keeps the last quoted word before a closing
		// parenthesis, so a URL ending ('Loaded') yields Loaded. The order follows the stub's
		// synchronous load, display and dismiss, then a second Loaded.
		assertEquals(List.of("Loaded", "Displayed", "Dismissed", "Loaded"), PageLoads.urls.stream().skip(1)
				.map(url -> url.replaceAll(".*'(\\w+)'\\)", "$1")).toList());
		// Zero: showing the Audience Network ad does not add to adsShownCount.
		assertEquals(0, activity.adsShownCount);
	}

	@Test
	public void publiIsOfferedAtTheStorePriceAndBoughtRemovesTheAdBar() throws Exception {
		// This store quotes 2,50 € for publi, the price the offer dialog must show.
		new PlayStore(app, "publi", "2,50 €").bind();
		start(null);
		page("disablePubli");
		assertEquals("Quita la publicidad para siempre por 2,50 €.", shadowOf(dialog()).getMessage());
		click(DialogInterface.BUTTON_POSITIVE);
		// The purchase flow is expected to start under 1001, the code the result below is
		// delivered with.
		assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		assertNotNull(activity.findViewById(R.id.adFragment));

		shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK,
				new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"publi\"}"));
		assertNull(activity.findViewById(R.id.adFragment));
	}

	@Test
	public void boughtPubliRemovesTheAdsAtConnection() {
		PlayStore store = new PlayStore(app, "publi", "2,50 €");
		// The purchase is added before bind, so it is already owned when the activity connects.
		store.addPurchase("publi");
		store.bind();
		start(null);
		assertNull(activity.findViewById(R.id.adFragment));
		page("ask for publi");
		// The page's question is answered by loading setShowPubli(false) into it.
		assertEquals("javascript: setShowPubli(false)", lastUrl());
		page("disablePubli");
		assertEquals(app.getString(R.string.yaComprado), ShadowToast.getTextOfLatestToast());
	}
}
