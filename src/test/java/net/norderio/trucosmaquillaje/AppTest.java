/*
 * Base for the WebActivity tests. host resets the static state shared between tests: pageLoaded,
 * the recorded URLs, and PushServer's maps and counter. It also starts PushServer at push_url and
 * makes AsyncTasks run inline. The helpers start the activity, feed page messages, click dialog
 * buttons and read results. Each helper that acts idles the main looper so that posted work is
 * done before assertions.
 */
package net.norderio.trucosmaquillaje;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pushserver.PushServer;

/** WebActivity as the app joins it, with the push server stand-in, the page's messages and the user's clicks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoads.class)
public abstract class AppTest {
	final Application app = RuntimeEnvironment.getApplication();
	ActivityController<WebActivity> controller;
	WebActivity activity;

	@Before
	public void host() throws Exception {
		// These live in static fields that outlive a test in the same JVM, so each test clears
		// them first.
		WebActivity.pageLoaded = false;
		PageLoads.urls.clear();
		PushServer.start(app.getString(R.string.push_url));
		PushServer.registrations.clear();
		PushServer.pushOpens.clear();
		PushServer.pictures.clear();
		PushServer.opens = 0;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	WebActivity start(Intent intent) {
		// setup takes the activity through create, start and resume. A null intent lets
		// Robolectric supply a default one.
		controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
		idle();
		return activity = controller.get();
	}

	WebViewClient client() {
		return shadowOf(WebActivity.webView).getWebViewClient();
	}

	void pageFinished() {
		client().onPageFinished(WebActivity.webView, lastUrl());
	}

	void page(String message) {
		// Page commands reach the activity through the WebChromeClient's onConsoleMessage, so
		// tests send them as log-level console messages.
		shadowOf(WebActivity.webView).getWebChromeClient().onConsoleMessage(new ConsoleMessage(message, "", 0, ConsoleMessage.MessageLevel.LOG));
		idle();
	}

	void click(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	AlertDialog dialog() {
		// The latest dialog across the whole app, which may already be dismissed.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	String lastUrl() {
		return shadowOf(WebActivity.webView).getLastLoadedUrl();
	}

	Intent started() {
		// Each call takes the next started activity off Robolectric's queue. A second call returns
		// a later one, or null.
		return shadowOf(app).getNextStartedActivity();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
