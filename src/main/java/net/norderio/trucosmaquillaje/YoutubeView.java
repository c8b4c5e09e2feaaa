/*
 * Builds a full-screen WebView with JavaScript and a WebChromeClient, then loads the YouTube embed
 * page for the intent's video id with autoplay=1.
 */
package net.norderio.trucosmaquillaje;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Plays the YouTube video whose id comes in the "video" extra, on its embed page
 */
public class YoutubeView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView player = new WebView(this);
		player.getSettings().setJavaScriptEnabled(true);
		player.setWebChromeClient(new WebChromeClient());
		setContentView(player);
		// A missing "video" extra does not throw here: Java string concatenation turns null into
		// the text null inside the URL.
		player.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("video") + "?autoplay=1");
	}
}
