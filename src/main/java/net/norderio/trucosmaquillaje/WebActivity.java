/*
 * Hosts the app's web content in one WebView and turns strings the page writes with console.log
 * into native actions: ads, in-app purchase, rating and feedback dialogs, sharing, opening links,
 * video, and picking or capturing photos. Native code answers the page by loading javascript: URLs
 * that call page functions such as analyticsEvent, setShowPubli, noPermission and androidBack.
 * onCreate either hands an off-domain start URL to another app and finishes, or builds the WebView
 * and loads the start page. The Play billing connection then decides whether ads stay enabled.
 * Several results come back through onActivityResult request codes 1001, 2001 and 2002, and
 * through permission request code 1.
 */
package net.norderio.trucosmaquillaje;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.norderio.trucosmaquillaje.push.CacheUtil;
import net.norderio.trucosmaquillaje.push.CameraFiles;
import net.norderio.trucosmaquillaje.push.PushApi;
import net.norderio.trucosmaquillaje.push.PushRegistrar;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends AppCompatActivity {
	/**
	 * Static so sendPictureToPage can reach it without an instance; assigned in onCreate only when
	 * the start URL is on the app's domain.
	 */
	public static WebView webView;
	/**
	 * File the camera app is told to write into; onActivityResult reads it back for request 2002.
	 */
	private File captureFile;
	/**
	 * Shown when a page starts loading and hidden when it finishes, but only after the first page
	 * has loaded.
	 */
	public static ProgressDialog progressDialog;
	/**
	 * Start address, built from resources in onCreate and replaced by a notification's "url" extra
	 * when one is present; the "reload" command loads it again.
	 */
	public static String webUrl;
	/**
	 * Name and path parsed from a selectPicture or capturePicture message and handed to
	 * PushApi.sendImage with the chosen image.
	 */
	private String pictureName;
	private String picturePath;
	Context appContext;
	/**
	 * The capturePicture message held while storage permission is requested;
	 * onRequestPermissionsResult logs it again once permission is granted.
	 */
	String pendingScript;

	/**
	 * Incremented on every "track page" message from the page.
	 */
	public int trackedPageCount = 0;
	/**
	 * Set once a rating or feedback dialog has been shown, so neither appears again in this
	 * activity instance.
	 */
	public boolean ratingShown = false;
	/**
	 * Set when the favourite flow starts, so a second "favorito" message does nothing even before
	 * any dialog is shown.
	 */
	public boolean ratingStarted = false;
	/**
	 * Incremented each time an AdMob interstitial is closed.
	 */
	public int adsShownCount = 0;

	private InterstitialAd interstitialAd;

	private com.facebook.ads.InterstitialAd facebookInterstitialAd;
	/**
	 * True while no purchase is known; gates interstitials, the price lookup and the banner
	 * reloads. removeAdView and the billing callback can clear it.
	 */
	private boolean adsEnabled = false;
	/**
	 * Set by the billing callback once it has created the AdMob interstitial, so later connections
	 * don't create another.
	 */
	private boolean adLoaded = false;

	IInAppBillingService billingService;
	ServiceConnection billingConnection;

	/**
	 * False until the first page finishes. It decides whether that finish attaches the WebView,
	 * whether the spinner shows, and whether Back goes to the page or closes the activity.
	 */
	public static boolean pageLoaded = false;

	/**
	 * Banner view and request, stored by AdFragment so activity code can show and reload the
	 * banner.
	 */
	public static AdView adView;
	public static AdRequest adRequest;
	String language = "";

	public WebActivity() {

		// The final field must be assigned here, in the constructor.
		apiVersion = 1;

		// On connect, the purchase check runs first: if a purchase exists the banner is removed,
		// otherwise the AdMob interstitial is loaded once.
		billingConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				billingService = IInAppBillingService.Stub.asInterface(service);
				adsEnabled = !PushRegistrar.hasPurchase(getApplicationContext(), billingService);
				if (!adsEnabled) {
					removeAdView();
				} else if (!adLoaded) {
					loadAdMobInterstitial();
					adLoaded = true;
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Dropping the reference makes onDestroy skip unbinding and makes later billing
				// calls fail inside their catch blocks.
				billingService = null;
			}
		};
	}

	/************************************************************************************
	 ****** ACTIVITIES
	 ************************************************************************************/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1001 is the purchase flow started in showPurchaseDialog, 2001 the gallery picker and
		// 2002 the camera, both started from console commands. Request 3001 from the video command
		// has no case here, so its result is ignored.
		switch (requestCode) {
			case 1001:
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

				if (resultCode == RESULT_OK) {
					try {
						JSONObject jo = new JSONObject(purchaseData);
						String productId = jo.getString("productId");
						// Only the "publi" product turns ads off; any other product id is ignored.
						if (productId.equals("publi")) {
							removeAdView();
							Log.v("InAPP", "You have bought the " + productId);
						}
					} catch (JSONException e) {
						Log.v("InAPP", "Error");
						e.printStackTrace();
					}
				}
				break;
			case 2001: //Seleccionar foto de galería
				if (resultCode == RESULT_OK) {
					Uri returnUri = data.getData();
					try {
						// The gallery returns a content URI that is decoded to a bitmap. Any
						// failure, or a cancelled picker, makes the page's noPermission function
						// run.
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), returnUri);
						PushApi.sendImage(bitmap, pictureName, picturePath, appContext);

					} catch (Exception e) {
						e.printStackTrace();
						webView.loadUrl("javascript:noPermission()");
					}
				} else {
					webView.loadUrl("javascript:noPermission()");
				}
				break;
			case 2002: //Capturar foto de la camara
				if (resultCode == RESULT_OK) {
					// The camera result is read from captureFile rather than from data, because
					// EXTRA_OUTPUT told the camera app to write there.
					Uri returnUri = Uri.fromFile(captureFile);
					try {
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), returnUri);
						PushApi.sendImage(bitmap, pictureName, picturePath, appContext);

					} catch (Exception e) {
						e.printStackTrace();
						webView.loadUrl("javascript:noPermission()");
					}
				} else {
					webView.loadUrl("javascript:noPermission()");
				}
				break;
		}
	}

	/*
	 ************************************************************************************
	 ****** FRAGMENTOS PARA LA ACTIVIDAD
	 ************************************************************************************/
	public static class PlaceholderFragment extends Fragment {
		/**
		 * Inflates the activity_web layout; nothing else in the shown code refers to it.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.activity_web, container, false);
		}
	}

	/**
	 * Owns the banner's lifecycle and stores the found view and a built request in the static
	 * fields that loadAdMobInterstitial and "track page" reuse.
	 */
	public static class AdFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_ad, container, false);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// adView stays null when the layout has no adView, and every later use in this
			// fragment checks for that.
			adView = getView().findViewById(R.id.adView);
			if (adView != null) {
				adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			if (adView != null) {
				adView.resume();
			}
		}

		@Override
		public void onPause() {
			// The banner is paused before the fragment itself pauses, and destroyed before the
			// fragment itself is destroyed.
			if (adView != null) {
				adView.pause();
			}
			super.onPause();
		}

		@Override
		public void onDestroy() {
			if (adView != null) {
				adView.destroy();
			}
			super.onDestroy();
		}
	}

	/**
	 * Remote page execution
	 *
	 * @param picture The sring encoded photo
	 */
	public static void sendPictureToPage(String picture) {
		// The picture string is placed between single quotes in a javascript: URL, so it reaches
		// the page's putPicture function as a string literal.
		webView.loadUrl("javascript:putPicture('" + picture + "')");
	}

	/**
	 * Ask for the purchase on the applicaton
	 *
	 * @param price The price of the item
	 */
	private void showPurchaseDialog(final String price) {
		// Asks whether to remove ads for a price; the %s placeholder in the message resource is
		// replaced by the store's price text.
		final AlertDialog dialog = new AlertDialog.Builder(WebActivity.this).create();
		dialog.setTitle(getString(R.string.dialog_publi));
		dialog.setIcon(R.mipmap.ic_launcher);
		dialog.setMessage(getString(R.string.dialog_publi_msg).replace("%s", price));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_publi_positive), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				try {
					// Billing API version 3 is asked for a buy intent for the in-app product
					// "publi"; the last argument is sent as the developer payload.
					Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), "publi", "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
					Log.v("inAPP", "buyIntentBundle: " + buyIntentBundle.getInt("RESPONSE_CODE"));
					// A RESPONSE_CODE of 0 means the buy intent is usable. The purchase outcome
					// later arrives in onActivityResult with request code 1001.
					if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
						PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

						startIntentSenderForResult(pendingIntent.getIntentSender(),
								1001,
								new Intent(),
								0,
								0,
								0);
					}
				} catch (Exception e) {
				}
			}
		});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_negativo), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void loadPageWithParams(String page) {
		webView.loadUrl(page + "?appSo=android&appVersion=" + PushRegistrar.getAppVersion(appContext) + "&versionSo=" + Build.VERSION.SDK_INT + "&device_id=" + Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	private void loadFacebookInterstitial() {
		// Nothing is created when ads are off or the facebook_interstitial resource is empty, so
		// "interstitial" then falls back to AdMob.
		if (adsEnabled && !getString(R.string.facebook_interstitial).isEmpty()) {
			facebookInterstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.facebook_interstitial));
			facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
				@Override
				public void onError(Ad ad, AdError error) {
					// Every ad event is reported to the page's analyticsEvent function rather than
					// logged natively.
					webView.loadUrl("javascript: analyticsEvent('Facebook Ads', 'Error: " + error.getErrorMessage() + "')");
				}

				@Override
				public void onInterstitialDisplayed(Ad ad) {
					webView.loadUrl("javascript: analyticsEvent('Facebook Ads', 'Displayed')");
				}

				@Override
				public void onInterstitialDismissed(Ad ad) {
					webView.loadUrl("javascript: analyticsEvent('Facebook Ads', 'Dismissed')");
					// Loads the next ad after a dismissal, so a later "interstitial" message finds
					// one ready.
					facebookInterstitialAd.loadAd();
				}

				@Override
				public void onLoggingImpression(Ad ad) {

				}

				@Override
				public void onAdClicked(Ad ad) {
					webView.loadUrl("javascript: analyticsEvent('Facebook Ads', 'Clicked')");
				}

				@Override
				public void onAdLoaded(Ad ad) {
					webView.loadUrl("javascript: analyticsEvent('Facebook Ads', 'Loaded')");
				}
			});
			facebookInterstitialAd.loadAd();
		}
	}

	/**
	 * Load the AdMob interstitial
	 */
	private void loadAdMobInterstitial() {
		// Each call builds a new interstitial and drops the previous one. Callers are onCreate
		// without Play Services, the billing callback, and "track page" while adLoaded is still
		// false.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit));

		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			@Override
			public void onAdClosed() {
				// Preloads the next ad as soon as one closes and counts the ad that was shown.
				interstitialAd.loadAd(new AdRequest.Builder().build());
				adsShownCount++;
			}
		});
		interstitialAd.loadAd(new AdRequest.Builder().build());

		// Also makes the banner visible again and reloads it with the request AdFragment built.
		if (adView != null) {
			adView.setVisibility(View.VISIBLE);
			adView.loadAd(adRequest);
		}
	}

	/**
	 * Delete the ad bar
	 */
	private void removeAdView() {
		// adsEnabled is cleared first so the interstitial, price and banner paths stop. The ad
		// fragment's view is then detached from its parent, if it is in the layout.
		adsEnabled = false;
		View view = findViewById(R.id.adFragment);
		if (view != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	/************************************************************************************
	 ****** DIALOGS
	 ************************************************************************************/
	private void showFavoriteDialog() {
		// Uses the "App" preferences: "Gusta" means the user said they like the app and "Voted"
		// means they rated or declined. Liked but not voted goes straight to rating; neither set
		// asks whether they like it first, with Yes leading to rating and No to feedback; Voted
		// shows nothing.
		if (!ratingShown && !ratingStarted) {
			ratingStarted = true;
			SharedPreferences prefs = getSharedPreferences("App", MODE_PRIVATE);
			boolean voted = prefs.getBoolean("Voted", false);
			boolean gusta = prefs.getBoolean("Gusta", false);
			if (gusta && !voted) {
				showRatingDialog();
			} else if (!voted) {
				final AlertDialog dialog = new AlertDialog.Builder(WebActivity.this).create();
				dialog.setTitle(getString(R.string.votingTitle));
				dialog.setIcon(R.mipmap.ic_launcher);
				dialog.setMessage(getString(R.string.votingMessage).replace("%s", getString(R.string.app_name)));
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_positivo), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences prefs = getSharedPreferences("App", MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("Gusta", true);
						editor.apply();
						showRatingDialog();
					}
				});
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_negativo), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showFeedbackDialog();
					}
				});
				dialog.show();
			}
		}
	}

	/**
	 * Each button reports its choice to the page. Rate and Never store "Voted", so no later flow
	 * asks again; "Not now" leaves it unset, and a later activity instance may ask again.
	 */
	private void showRatingDialog() {
		if (!ratingShown) {
			final SharedPreferences prefs = getSharedPreferences("App", MODE_PRIVATE);
			if (!prefs.getBoolean("Voted", false)) {
				webView.loadUrl("javascript: analyticsEvent('Dialog Valorar', 'opened')");
				final AlertDialog dialog = new AlertDialog.Builder(WebActivity.this).create();
				dialog.setTitle(getString(R.string.dialog_title));
				dialog.setIcon(R.mipmap.ic_launcher);
				dialog.setMessage(getString(R.string.dialog_msg));
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						webView.loadUrl("javascript: analyticsEvent('Dialog Valorar', 'si')");
						dialog.cancel();
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("Voted", true);
						editor.apply();
						try {
							// The market: URI opens the store app; if nothing handles it, the web
							// store page opens instead.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
						} catch (ActivityNotFoundException anfe) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
						}
					}
				});
				dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.dialog_neutral), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						webView.loadUrl("javascript: analyticsEvent('Dialog Valorar', 'ahora no')");
						dialog.dismiss();
					}
				});
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_negative), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						webView.loadUrl("javascript: analyticsEvent('Dialog Valorar', 'nunca')");
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("Voted", true);
						editor.apply();
						dialog.dismiss();
					}
				});
				dialog.show();
				ratingShown = true;
			}
		}
	}

	/**
	 * Yes and Never both store "Voted". Yes then opens a mail chooser with the app name put into
	 * the subject resource.
	 */
	private void showFeedbackDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(WebActivity.this).create();
		dialog.setTitle(getString(R.string.mailDialogTitle));
		dialog.setIcon(R.mipmap.ic_launcher);
		dialog.setMessage(getString(R.string.mailDialogMessage));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				SharedPreferences prefs = getSharedPreferences("App", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("Voted", true);
				editor.apply();
				Intent shareIntent = new Intent(Intent.ACTION_SENDTO);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mailDialogSubject).replace("%s", getString(R.string.app_name)));
				shareIntent.putExtra(Intent.EXTRA_TEXT, "");
				shareIntent.setData(Uri.fromParts("mailto", "contact@mail.example", null));
				startActivity(Intent.createChooser(shareIntent, getString(R.string.mailDialogSend)));
			}
		});
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.dialog_neutral), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_negative), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences prefs = getSharedPreferences("App", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("Voted", true);
				editor.apply();
				dialog.dismiss();
			}
		});
		dialog.show();
		// Marked as shown right away, so showRatingDialog stays silent for the rest of this
		// activity instance.
		ratingShown = true;
	}

	/**
	 * Asks before closing; only the positive button finishes the activity, and the negative one
	 * just closes the dialog.
	 */
	private void showCloseDialog() {
		new AlertDialog.Builder(this)
			.setTitle(getString(R.string.closeTitle))
			.setMessage(getString(R.string.closeMessage))
			.setPositiveButton(getString(R.string.dialog_positivo), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setNegativeButton(getString(R.string.dialog_negativo), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.setIcon(R.mipmap.ic_launcher)
			.show();
	}

	/************************************************************************************
	 ****** GOOGLE PLAY RELATED PUBLI STUFF
	 ************************************************************************************/
	final int apiVersion;

	/**
	 * Get the remote price of the publicity product
	 */
	private void fetchPublicityPrice() {
		// The store queries run in doInBackground and the dialog is shown in onPostExecute, which
		// runs on the UI thread; an empty price means no dialog.
		new AsyncTask() {

			/**
			 * Request data to the market
			 *
			 * @return The price or empty on error
			 */
			protected String fetchPrice() {
				try {
					// An existing purchase returns empty, so no offer is shown.
					if (PushRegistrar.hasPurchase(appContext, billingService)) {
						return "";
					}

					ArrayList<String> skuList = new ArrayList<String>();
					skuList.add("publi");
					Bundle querySkus = new Bundle();
					querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

					// Asks billing API version 3 for details of the in-app product "publi".
					Bundle skuDetails = billingService.getSkuDetails(3, getPackageName(), "inapp", querySkus);

					int response = skuDetails.getInt("RESPONSE_CODE");
					if (response == 0) {
						ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

						// Each DETAILS_LIST entry is a JSON string. The "price" text of the
						// "publi" entry is returned as the store formats it.
						for (String thisResponse : responseList) {
							JSONObject object = new JSONObject(thisResponse);
							String sku = object.getString("productId");
							String price = object.getString("price");

							if (sku.equals("publi")) {
								return price;
							}
						}
					}
				} catch (Exception e) {
				}
				// Any exception, a non-zero response code or a missing entry all end here with an
				// empty result.
				return "";
			}

			/**
			 * @param result The price value or empty
			 */
			protected void showPrice(String result) {
				if (!result.equals("")) {
					showPurchaseDialog(result);
				}
			}

			@Override
			protected Object doInBackground(Object[] params) {
				return fetchPrice();
			}

			@Override
			protected void onPostExecute(Object result) {
				showPrice((String) result);
			}
		}.execute(null, null, null);
	}

	/************************************************************************************
	 ****** SCREEN LIFECYCLE
	 ************************************************************************************/

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Every configuration change switches the requested orientation back to following the
		// sensor.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		language = Locale.getDefault().getLanguage();
		appContext = getApplicationContext();
		// The Facebook SDK is started before any Facebook interstitial is made or app events are
		// logged.
		FacebookSdk.sdkInitialize(getApplicationContext());

		// With Play Services, push registration runs only when no registration id is stored yet.
		// Without them, ads are enabled and loaded at once instead of waiting for the billing
		// callback.
		if (PushRegistrar.isPlayServicesAvailable(appContext)) {
			String registrationId = PushRegistrar.getRegistrationId(appContext);
			if (registrationId.isEmpty()) {
				PushRegistrar.registerInBackground(appContext);
			}
		} else {
			adsEnabled = true;
			loadAdMobInterstitial();
		}

		// Setup Billing
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// BIND_AUTO_CREATE starts the billing service if needed. billingConnection then decides
		// whether ads stay on.
		bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);

		// The %s placeholder in the app_url resource is replaced by the app_id resource.
		webUrl = getString(R.string.app_url).replace("%s", getString(R.string.app_id));

		Intent myIntent = getIntent();
		String notificationUrl = myIntent.getStringExtra("url");
		if (notificationUrl != null) {
			webUrl = notificationUrl;
			// A push notification may supply a URL to open, and its push_id is reported through
			// PushApi.sendStats.
			PushApi.sendStats(myIntent.getStringExtra("push_id"), appContext);
		}
		String appDomain = getString(R.string.app_domain).replace("%s", getString(R.string.app_id));
		String webHost = Uri.parse(webUrl).getHost();
		if (webHost == null || !(webHost.equals(appDomain) || webHost.endsWith("." + appDomain))) {
			Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
			List<ResolveInfo> activities = getPackageManager().queryIntentActivities(viewIntent, 0);

			ArrayList<Intent> targetIntents = new ArrayList<Intent>();
			// Every app except this one that can view the URL is collected. If one of three
			// specific packages, the Play Store among them, can handle it, that app opens directly
			// and the activity ends.
			for (ResolveInfo currentInfo : activities) {
				String packageName = currentInfo.activityInfo.packageName;
				if (!"net.norderio.trucosmaquillaje".equals(packageName)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
					intent.setPackage(packageName);
					targetIntents.add(intent);
					if (packageName.equals("net.norderio.uncomo") ||
						packageName.equals("com.recetasgratisnet.recetasdecocina") ||
						packageName.equals("com.android.vending")) {
						startActivity(intent);
						finish();
						return;
					}
				}
			}
			// One handler opens directly. Several are offered in a chooser whose main target is
			// the first, with the rest as initial intents. None shows a toast.
			if (targetIntents.size() == 1) {
				startActivity(targetIntents.get(0));
			} else if (targetIntents.size() >= 1) {
				Intent chooserIntent = Intent.createChooser(targetIntents.remove(0), getString(R.string.abrirCon));
				Intent[] intentArray = targetIntents.toArray(new Intent[targetIntents.size()]);
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
				startActivity(chooserIntent);
			} else {
				Toast.makeText(this, "No app found", Toast.LENGTH_SHORT).show();
			}
			// This activity never shows off-domain content, whatever the outcome above.
			finish();

			return;
		}

		final ViewGroup container = findViewById(R.id.container_web);

		// Not cancelable and indeterminate, so the user waits until onPageFinished hides it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.cargando) + "...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);

		// Built in code and not added to the layout yet; onPageFinished attaches it once the first
		// page is ready.
		webView = new WebView(this);
		webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webView.setBackgroundColor(Color.WHITE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Software rendering is used on every level from Honeycomb on.
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// On Gingerbread MR1 and older, the view requests focus on every touch down or up.
		// Returning false still lets the WebView handle the touch.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			webView.requestFocus(View.FOCUS_DOWN);
			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_UP:
							if (!v.hasFocus()) {
								v.requestFocus();
							}
							break;
					}
					return false;
				}
			});
		}
		// The page drives the app by logging command strings. Exact strings go through the switch,
		// and prefixed commands fall to default. Returning true marks every console message as
		// handled.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				String message = consoleMessage.message();
				switch (message) {
					// "disablePubli" tells the user when ads are already removed, whereas
					// "shouldDisablePubli" silently does nothing in that case.
					case "disablePubli":
						if (adsEnabled) {
							fetchPublicityPrice();
						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.yaComprado), Toast.LENGTH_LONG).show();
						}
						break;
					case "loadFacebookAds":
						loadFacebookInterstitial();
						break;
					case "interstitial":
						if (adsEnabled) {
							// A loaded Facebook interstitial wins over AdMob. If neither is
							// loaded, nothing is shown.
							if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded()) {
								facebookInterstitialAd.show();
							} else if (interstitialAd != null && interstitialAd.isLoaded()) {
								interstitialAd.show();
							}
						}
						break;
					case "track page":
						// Before the billing callback sets adLoaded, each tracked page creates a
						// new AdMob interstitial; after that, only the banner is reloaded.
						if (adsEnabled && !adLoaded) {
							loadAdMobInterstitial();
						} else if (adsEnabled) {
							adView.loadAd(adRequest);
						}
						trackedPageCount++;
						break;
					case "reload":
						loadPageWithParams(webUrl);
						break;
					case "close app":
						showCloseDialog();
						break;
					case "close app forzar":
						finish();
						break;
					case "ask for device info":
						break;
					case "ask for publi":
						// The boolean is inserted as the literal true or false in the call to the
						// page's setShowPubli function.
						webView.loadUrl("javascript: setShowPubli(" + adsEnabled + ")");
						break;
					case "favorito":
						showFavoriteDialog();
						break;
					case "valorar":
						// Marks the user as having voted before opening the store, so the rating
						// dialogs won't appear again.
						SharedPreferences prefs = getSharedPreferences("App", MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("Voted", true);
						editor.apply();
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
						} catch (ActivityNotFoundException anfe) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
						}
						break;
					case "contactar":
						Intent shareIntent = new Intent(Intent.ACTION_SENDTO);
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mailDialogSubject).replace("%s", getString(R.string.app_name)));
						shareIntent.putExtra(Intent.EXTRA_TEXT, "");
						shareIntent.setData(Uri.fromParts("mailto", "contact@mail.example", null));
						startActivity(Intent.createChooser(shareIntent, getString(R.string.mailDialogSend)));
						break;
					case "shouldDisablePubli":
						if (adsEnabled) {
							fetchPublicityPrice();
						}
						break;
					case "clear cache":
						// Sizes are whole megabytes (1048576 bytes) with integer division. A cache
						// under 1 MB is left alone. With 2 MB or less free, the cache is always
						// cleared. From 3 to 49 MB free, it is cleared only when twice the cache
						// exceeds free space: with 40 free, 25 MB used clears and 15 MB does not.
						// With 50 MB or more free, it is never cleared.
						long free = appContext.getFilesDir().getFreeSpace() / 1048576;
						long filesUsed = CacheUtil.getDirectorySize(appContext.getCacheDir()) / 1048576;

						if (filesUsed == 0) {
							break;
						}
						if (free > 2) {
							if (free < 50 && (filesUsed * 2 > free)) {
								webView.loadUrl("javascript: analyticsEvent('Cache clear', '" + filesUsed + "mb used, " + free + "mb free')");
								new CacheUtil.ClearCacheTask().execute(getApplication());
							}
						} else {
							webView.loadUrl("javascript: analyticsEvent('Cache clear', '" + filesUsed + "mb used, " + free + "mb free')");
							new CacheUtil.ClearCacheTask().execute(getApplication());
						}
						break;
					default:
						// matches needs the whole message to fit, so a prefix must start the
						// message. Each prefix is checked on its own, and a message matching none
						// is ignored.
						if (message.matches("download pdf: (.*)")) {
							Pattern p = Pattern.compile("^download pdf: (.*)");
							Matcher m = p.matcher(message);
							if (m.find()) {
								PushRegistrar.openUrl(m.group(1), appContext);
							}
						}
						if (message.matches("share: (.*)")) {
							Pattern p = Pattern.compile("^share: (.*)");
							Matcher m = p.matcher(message);
							if (m.find()) {
								String checkText = m.group(1);
								String[] shareValues = checkText.split(";:;");
								String textToShare;
								if (shareValues.length == 2) {
									textToShare = shareValues[0] + " - " + shareValues[1];
								} else {
									textToShare = shareValues[0];
								}
								Intent sharingIntent = new Intent(Intent.ACTION_SEND);
								sharingIntent.setType("text/plain");
								sharingIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
								sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
								startActivity(Intent.createChooser(sharingIntent, getText(R.string.share_options)));
							}
						}
						if (message.matches("abrir: (.*)")) {
							Pattern p = Pattern.compile("^abrir: (.*)");
							Matcher m = p.matcher(message);
							if (m.find()) {
								Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(m.group(1)));
								try {
									startActivity(viewIntent);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(WebActivity.this, "No app found", Toast.LENGTH_SHORT).show();
								}
							}
						}
						if (message.matches("video: (.*)")) {
							Pattern p = Pattern.compile("^video: (.*)");
							Matcher m = p.matcher(consoleMessage.message());
							if (m.find()) {
								try {
									Intent intent = new Intent(WebActivity.this, YoutubeView.class);
									intent.putExtra("video", m.group(1));
									// The video id after the prefix goes to YoutubeView. If
									// starting it throws, an error dialog is shown instead.
									startActivityForResult(intent, 3001);
								} catch (Exception ex) {
									new AlertDialog.Builder(WebActivity.this)
										.setTitle(getString(R.string.youtubeErrorTitle))
										.setMessage(getString(R.string.youtubeErrorMessage))
										.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
											}
										})
										.setIcon(android.R.drawable.ic_dialog_alert)
										.show();
								}
							}
						}
						if (message.matches("selectPicture: (.*)")) {
							// Needs "name;:;path", and the greedy first group makes the last
							// separator decide the split: "a;:;b;:;c" gives name "a;:;b" and path
							// "c". A message with no separator passes matches but fails find, so
							// nothing happens.
							Pattern p = Pattern.compile("^selectPicture: (.*);:;(.*)");
							Matcher m = p.matcher(consoleMessage.message());
							if (m.find()) {
								pictureName = m.group(1);
								picturePath = m.group(2);
								Intent intent = new Intent();
								intent.setType("image/*");
								intent.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(Intent.createChooser(intent, "Seleccionar imagen"), 2001);
							}
						}
						if (message.matches("capturePicture: (.*)")) {
							// Without storage permission, the message is kept and permission is
							// asked for with request code 1; the capture itself starts only when
							// the message is replayed.
							if (ContextCompat.checkSelfPermission(WebActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
								ActivityCompat.requestPermissions(WebActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
								pendingScript = message;
							} else {
								Pattern p = Pattern.compile("^capturePicture: (.*);:;(.*)");
								Matcher m = p.matcher(consoleMessage.message());
								if (m.find()) {
									pictureName = m.group(1);
									picturePath = m.group(2);

									Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									// Checks that some app can take pictures before a temporary
									// file is created for it.
									if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
										captureFile = null;
										try {
											captureFile = CameraFiles.createCaptureFile(appContext);
										} catch (IOException ioe) {
											Toast.makeText(getApplicationContext(), "No se puede acceder a las carpetas temporales", Toast.LENGTH_LONG).show();
										}
										if (captureFile != null) {
											// The camera writes the full image to this file;
											// onActivityResult reads it back under request code
											// 2002.
											takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
											startActivityForResult(takePictureIntent, 2002);
										}
									} else {
										Toast.makeText(getApplicationContext(), "No se puede acceder a la c\u00e1mara", Toast.LENGTH_LONG).show();
									}
								}
							}
						}
						break;
				}
				return true;
			}
		});
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setScrollContainer(false);
		// JavaScript must stay on for the console bridge and the javascript: callbacks. Pages load
		// without cache, file access is off and DOM storage is on.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		webView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Skipped for the first page, which loads while the WebView is not yet attached,
				// so the spinner only covers later navigations.
				if (pageLoaded) {
					progressDialog.show();
				}
			}

			public void onPageFinished(WebView view, String url) {
				// The first finished page moves the WebView into the container, detaching it from
				// any earlier parent. Failure to attach finishes the activity.
				if (!pageLoaded) {
					ViewGroup vg = (ViewGroup) webView.getParent();
					if (vg != null) {
						vg.removeView(webView);
					}
					try {
						container.addView(webView);
						webView.bringToFront();
					} catch (Exception ex) {
						finish();
					}
					pageLoaded = true;
				} else {
					progressDialog.hide();
				}
			}

			// Shows a bundled error page in the device language when one exists. For language
			// "es", error-es.html is used, otherwise error.html, also used if listing the assets
			// throws.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				try {
					List<String> assets = Arrays.asList(getResources().getAssets().list(""));
					if (assets.contains("error-" + language + ".html")) {
						webView.loadUrl("file:///android_asset/error-" + language + ".html");
					} else {
						webView.loadUrl("file:///android_asset/error.html");
					}
				} catch (Exception e) {
					webView.loadUrl("file:///android_asset/error.html");
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@TargetApi(23)
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Only main-frame failures replace the page; errors in images, scripts and other
				// subresources are ignored.
				if (!request.isForMainFrame()) {
					return;
				}
				try {
					List<String> assets = Arrays.asList(getResources().getAssets().list(""));
					if (assets.contains("error-" + language + ".html")) {
						webView.loadUrl("file:///android_asset/error-" + language + ".html");
					} else {
						webView.loadUrl("file:///android_asset/error.html");
					}
				} catch (Exception e) {
					webView.loadUrl("file:///android_asset/error.html");
				}
				super.onReceivedError(view, request, error);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// whatsapp: links go to an outside app, and returning true keeps the WebView from
				// trying to load them; every other URL loads in place.
				if (url != null && url.startsWith("whatsapp://")) {
					try {
						view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						Toast.makeText(WebActivity.this, "No app found", Toast.LENGTH_SHORT).show();
					}
					return true;
				} else {
					return false;
				}
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Every download is handed to a viewer as application/pdf, whatever mimetype the
				// server reported.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), "application/pdf");
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(WebActivity.this, "No app found", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Check whether we're recreating a previously destroyed instance
		if (savedInstanceState != null) {
			// A recreated activity restores the saved WebView history instead of loading the start
			// page again.
			webView.restoreState(savedInstanceState);
		} else {
			loadPageWithParams(webUrl);
		}

		PushRegistrar.recordOpen(appContext);
	}

	/**
	 * The WebView history browser buttons listener
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Once a page has loaded, Back is passed to the page's androidBack function and consumed;
		// before that, Back closes the activity.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if (pageLoaded) {
						webView.loadUrl("javascript:androidBack()");
					} else {
						finish();
					}
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with activateApp in onResume, so Facebook app events only count time in the
		// foreground.
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Logging the saved message from the page sends it back through
					// onConsoleMessage, where capturePicture now finds the permission granted.
					webView.loadUrl("javascript:console.log('" + pendingScript + "')");
				} else {
					webView.loadUrl("javascript:noPermission()");
				}
				return;
			}
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
	}

	/**
	 * Stores the state of the WebView in the bundle
	 *
	 * @param outstate The output bundle
	 */
	@Override
	protected void onSaveInstanceState(Bundle outstate) {
		// Only the WebView state is written; onCreate passes it to restoreState.
		webView.saveState(outstate);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Resetting pageLoaded makes the next finished page take the first-load path again, and
		// Back closes the activity until then. Both the WebView cache and the app's cache are
		// cleared on every stop.
		pageLoaded = false;
		if (webView != null) {
			webView.clearCache(true);
		}
		CacheUtil.clearCache(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The connection is unbound only while the service reference is set; after a disconnect it
		// is skipped.
		if (billingService != null) {
			unbindService(billingConnection);
		}
	}
}
