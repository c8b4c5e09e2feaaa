/*
 * Measures and empties folder trees by recursing over listFiles. getDirectorySize sums file
 * lengths. deleteContents removes each child's contents before the child itself. clearCache and
 * ClearCacheTask apply this to the app's cache folder, on the calling thread or in an AsyncTask.
 */
package net.norderio.trucosmaquillaje.push;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

public class CacheUtil {
	/**
	 * @return The bytes of the files under the folder
	 */
	public static long getDirectorySize(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		// listFiles gives null for a plain file or a missing path, so such a path counts as 0
		// bytes.
		if (files != null) {
			for (File file : files) {
				size += file.isDirectory() ? getDirectorySize(file) : file.length();
			}
		}
		return size;
	}

	/**
	 * Empties the app's cache folder
	 */
	public static void clearCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Children are emptied first because File.delete fails on a folder that still has
				// entries.
				deleteContents(file);
				file.delete();
			}
		}
	}

	public static class ClearCacheTask extends AsyncTask<Context, Void, Void> {
		@Override
		protected Void doInBackground(Context... contexts) {
			clearCache(contexts[0]);
			return null;
		}
	}
}
