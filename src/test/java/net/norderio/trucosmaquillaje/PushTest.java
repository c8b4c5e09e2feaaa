/*
 * Covers the push side of WebActivity and the push package: registration when Play services is
 * present and its tie to the app version, opening a push URL inside or outside the site, cache
 * clearing, PDF downloads, and pictures from the gallery and camera reaching PushServer and the
 * page. PushServer's registrations, pushOpens, pictures and opens record what the app posted.
 * AppTest.host clears them before each test.
 */
package net.norderio.trucosmaquillaje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import net.norderio.trucosmaquillaje.push.CacheUtil;
import net.norderio.trucosmaquillaje.push.PushRegistrar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import pushserver.PushServer;

public class PushTest extends AppTest {
	@Test
	public void registersOnceWithPlayServicesAndRecordsTheOpen() {
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		// A package with this name is all that isPlayServicesAvailable looks for.
		shadowOf(app.getPackageManager()).installPackage(playServices);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d1");
		start(null);
		// The first start registers device d1 and stores the returned reg-1 together with the
		// current version.
		assertEquals(Map.of("d1", "reg-1"), PushServer.registrations);
		assertEquals("reg-1", PushRegistrar.getRegistrationId(app));
		assertEquals(1, PushServer.opens);

		PushServer.registrations.clear();
		controller.pause().stop().destroy();
		// The second start finds the id stored for the same version and so does not register
		// again, but each start still records an open.
		start(null);
		assertTrue(PushServer.registrations.isEmpty());
		assertEquals(2, PushServer.opens);
	}

	@Test
	public void registrationIdBelongsToTheAppVersion() {
		assertEquals("", PushRegistrar.getRegistrationId(app));
		// Version 1 is expected to equal the build's versionCode, and 0 to differ from it.
		app.getSharedPreferences("Push", Context.MODE_PRIVATE).edit().putString("registrationId", "r").putInt("appVersion", 1).commit();
		assertEquals("r", PushRegistrar.getRegistrationId(app));
		app.getSharedPreferences("Push", Context.MODE_PRIVATE).edit().putInt("appVersion", 0).commit();
		assertEquals("", PushRegistrar.getRegistrationId(app));
	}

	@Test
	public void pushInsideTheDomainLoadsAndIsCounted() {
		// A push brings url and push_id. The loaded URL gains the app parameters, and push 7 is
		// counted once.
		start(new Intent().putExtra("url", "https://trucosmaquillaje.example.com/p").putExtra("push_id", "7"));
		assertTrue(lastUrl().startsWith("https://trucosmaquillaje.example.com/p?appSo=android"));
		assertEquals(Map.of("7", 1), PushServer.pushOpens);
	}

	@Test
	public void pushOutsideTheDomainIsHandedOnAndEnds() {
		start(new Intent().putExtra("url", "https://other.example.org/").putExtra("push_id", "8"));
		// A URL outside the domain is handed to another app. With none installed, a toast says so
		// and the activity finishes.
		assertEquals("No app found", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// The domain appearing only in the query still counts as outside.
		start(new Intent().putExtra("url", "https://other.example.org/?from=trucosmaquillaje.example.com"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cacheIsClearedInTheBackgroundAndOnStop() throws Exception {
		start(null);
		page("clear cache");
		// Only the start URL was loaded: clear cache loads nothing into the page.
		assertEquals(1, PageLoads.urls.size());

		File nested = new File(app.getCacheDir(), "a/b");
		nested.mkdirs();
		Files.write(new File(nested, "c").toPath(), new byte[3]);
		Files.write(new File(app.getCacheDir(), "d").toPath(), new byte[4]);
		// 3 + 4 bytes, including the file two folders deep.
		assertEquals(7, CacheUtil.getDirectorySize(app.getCacheDir()));
		new CacheUtil.ClearCacheTask().execute(app);
		// With the inline executor the task has finished here, and folders a and b are gone along
		// with their files.
		assertEquals(0, app.getCacheDir().list().length);

		new File(app.getCacheDir(), "e").createNewFile();
		// Stopping the activity clears both the cache folder and the WebView's cache.
		controller.pause().stop();
		assertEquals(0, app.getCacheDir().list().length);
		assertTrue(shadowOf(WebActivity.webView).wasClearCacheCalled());
	}

	@Test
	public void pdfDownloadOpensTheUrl() {
		start(null);
		page("download pdf: https://trucosmaquillaje.example.com/a.pdf");
		assertEquals(Uri.parse("https://trucosmaquillaje.example.com/a.pdf"), started().getData());
	}

	@Test
	public void pickedPictureReachesTheServerAndThePage() throws Exception {
		start(null);
		page("selectPicture: foto;:;/upload/");
		// The pick starts under 2001, and its result is fed back under the same code.
		assertEquals(2001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		File picture = new File(app.getCacheDir(), "p.jpg");
		Files.write(picture.toPath(), new byte[] {1, 2, 3});
		shadowOf(activity).callOnActivityResult(2001, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// Runs onPostExecute, which hands the picture to the page after the upload.
		idle();
		// The name foto and path /upload/ are expected to be recorded as /upload/foto.
		String sent = PushServer.pictures.get("/upload/foto");
		// The page receives exactly the Base64 text the server got.
		assertEquals("javascript:putPicture('" + sent + "')", lastUrl());

		// A cancelled pick with no data makes the page's noPermission run.
		shadowOf(activity).callOnActivityResult(2001, Activity.RESULT_CANCELED, null);
		assertEquals("javascript:noPermission()", lastUrl());
	}

	@Test
	public void capturePictureAsksForStorageThenStartsTheCamera() {
		start(null);
		page("capturePicture: foto;:;/upload/");
		// Without WRITE_EXTERNAL_STORAGE, the first command asks for it under request code 1
		// instead of starting the camera.
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new android.content.pm.ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "Camera";
		// A camera activity has to resolve before the capture intent is started.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		app.getApplicationInfo().targetSdkVersion = 30; // else Android hands the file to the media scanner, which this host lacks
		page("capturePicture: foto;:;/upload/");
		var capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(2002, capture.requestCode);
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output URI points at the file createCaptureFile already made: a .jpg that exists
		// before any camera writes to it.
		assertTrue(output.getPath().endsWith(".jpg"));
		assertTrue(new File(output.getPath()).exists());
	}
}
