/*
 * Drives WebActivity in Robolectric as a scripted session and prints what it does. run starts
 * PushServer at push_url, makes AsyncTasks run inline, sets a fixed ANDROID_ID, installs a Play
 * services package and binds a PlayStore selling publi. It then builds the activity, fires
 * onPageFinished, and plays each item of the items property. After every step, report prints new
 * URLs, dialogs, toasts and started activities. The dialog and toast fields remember what was
 * already printed.
 */
package net.norderio.trucosmaquillaje;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.widget.Button;
import android.widget.Toast;

import com.android.vending.PlayStore;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pushserver.PushServer;

/**
 * The start: WebActivity under Robolectric on a phone with Play services and the Play Store
 * (its stand-in bound, selling "publi"), with the push server stand-in running. It plays the
 * items of -Ditems, split at '|': a page console message, or the user's "back", "positive",
 * "negative" or "neutral", and prints what the app did after each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoads.class)
public class Start {
	private static final List<String> BUTTONS = List.of("positive", "negative", "neutral");
	private final Application app = RuntimeEnvironment.getApplication();
	private AlertDialog dialog;
	private Toast toast;

	@Test
	public void run() throws Exception {
		PushServer.start(app.getString(R.string.push_url));
		// doInBackground now runs synchronously on the calling thread. Work posted back to the
		// main thread waits for the looper idle in report.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(playServices);
		new PlayStore(app, "publi", "1,99 €").bind();
		WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
		// Robolectric's WebView loads nothing, so the end of the first load is signalled by hand
		// with the URL already requested.
		shadowOf(WebActivity.webView).getWebViewClient().onPageFinished(WebActivity.webView, WebActivity.webView.getUrl());
		report(activity, "start");
		// An absent property gives "", which splits into one empty item. That item only triggers a
		// report.
		for (String item : System.getProperty("items", "").split("\\|")) {
			if (item.equals("back")) {
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			} else if (BUTTONS.contains(item)) {
				// BUTTON_POSITIVE, NEGATIVE and NEUTRAL are -1, -2 and -3, so -1 minus the list
				// index picks the button: "neutral" gives -1 - 2 = -3. The button comes from the
				// last dialog reported, which is null before any dialog has shown.
				dialog.getButton(DialogInterface.BUTTON_POSITIVE - BUTTONS.indexOf(item)).performClick();
			} else if (!item.isEmpty()) {
				shadowOf(WebActivity.webView).getWebChromeClient().onConsoleMessage(new ConsoleMessage(item, "", 0, ConsoleMessage.MessageLevel.LOG));
			}
			report(activity, item);
		}
		System.out.println("push server: " + PushServer.records());
	}

	private void report(WebActivity activity, String item) {
		// Runs what the step posted to the main thread, including AsyncTask results, before
		// anything is printed.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("> " + item);
		for (String loaded : PageLoads.urls) {
			System.out.println("  loaded: " + loaded);
		}
		PageLoads.urls.clear();
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		// Only a dialog not printed yet and still showing is reported. It then becomes the target
		// of later button items.
		if (latest != null && latest != dialog && latest.isShowing()) {
			dialog = latest;
			StringBuilder buttons = new StringBuilder();
			// Counts down from -1 to -3, so buttons print in positive, negative, neutral order,
			// and hidden or absent ones are skipped.
			for (int which = DialogInterface.BUTTON_POSITIVE; which >= DialogInterface.BUTTON_NEUTRAL; which--) {
				Button button = latest.getButton(which);
				buttons.append(button != null && button.getVisibility() == Button.VISIBLE ? " [" + button.getText() + "]" : "");
			}
			System.out.println("  dialog: " + shadowOf(latest).getTitle() + " / " + shadowOf(latest).getMessage() + buttons);
		}
		// Comparing against the toast kept from the last report prints each new toast once.
		if (ShadowToast.getLatestToast() != toast) {
			toast = ShadowToast.getLatestToast();
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		// Drains every activity started since the last report. A wrapping intent, such as a
		// chooser's, carries its target in EXTRA_INTENT, whose extras are printed too.
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
			Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
			System.out.println("  started: " + started + " " + started.getExtras() + (inner == null ? "" : " " + inner.getExtras()));
		}
		if (activity.isFinishing()) {
			System.out.println("  finished");
		}
	}
}
