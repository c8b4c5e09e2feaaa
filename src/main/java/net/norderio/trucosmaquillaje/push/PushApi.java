/*
 * Talks to the push server through HTTP POSTs of URL-encoded forms. post builds the body from
 * name/value pairs and resolves the path against the push_url string. It returns the whole answer,
 * or null on IOException. postInBackground runs post in an AsyncTask and drops the answer.
 * sendImage compresses and encodes on the caller's thread, uploads in the background, and then, on
 * the main thread, hands the same Base64 text to WebActivity.
 */
package net.norderio.trucosmaquillaje.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import net.norderio.trucosmaquillaje.R;
import net.norderio.trucosmaquillaje.WebActivity;

/**
 * Calls to the push server, whose address is the push_url setting
 */
public class PushApi {
	/**
	 * Reports that the user opened the push
	 */
	public static void sendStats(String pushId, Context context) {
		postInBackground(context, "stats", "push_id", pushId);
	}

	/**
	 * Uploads the picture as a Base64 JPEG to the page's path, under the page's name,
	 * then hands it to the page
	 */
	public static void sendImage(Bitmap bitmap, final String name, final String path, final Context context) {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
		// NO_WRAP keeps the Base64 text on one line. That same string is both the form value and
		// what the page receives.
		final String picture = Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return post(context, path, "name", name, "picture", picture);
			}

			@Override
			protected void onPostExecute(String answer) {
				// The server's answer is ignored: the page gets the picture even when post
				// returned null.
				WebActivity.sendPictureToPage(picture);
			}
		}.execute();
	}

	static String deviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	static void postInBackground(final Context context, final String path, final String... fields) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return post(context, path, fields);
			}
		}.execute();
	}

	/**
	 * Posts the form fields (name, value, name, value...) to the path of the push server
	 *
	 * @return The server's answer, or null when it can't be reached
	 */
	static String post(Context context, String path, String... fields) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < fields.length; i += 2) {
				// Fields go in pairs: for example ("name", "a b") gives name=a+b. Values pass
				// through String.valueOf, so a null value is sent as null. Names are not encoded.
				// An odd count throws ArrayIndexOutOfBoundsException, which the IOException catch
				// does not take.
				form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
			}
			// The path resolves relative to push_url. "stats" replaces the last segment of the
			// base path, while "/upload/" replaces the whole path.
			HttpURLConnection connection = (HttpURLConnection) new URL(new URL(context.getString(R.string.push_url)), path).openConnection();
			connection.setDoOutput(true);
			connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
			// With the \A delimiter, next() returns the entire stream as one token. An empty body
			// has no token, hence "".
			Scanner answer = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
			return answer.hasNext() ? answer.next() : "";
		} catch (IOException e) {
			Log.w("PushApi", "Push server: " + e);
			return null;
		}
	}
}
