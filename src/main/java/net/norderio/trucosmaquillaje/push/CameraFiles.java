/*
 * Makes sure the shared Pictures folder exists, then has createTempFile make an empty, uniquely
 * named IMG_…jpg file in it for the camera to fill.
 */
package net.norderio.trucosmaquillaje.push;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class CameraFiles {
	/**
	 * @return A new .jpg file in the public pictures folder for the camera to write
	 */
	public static File createCaptureFile(Context context) throws IOException {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// mkdirs also returns false when the folder already exists. If the folder is still
		// missing, createTempFile throws IOException.
		dir.mkdirs();
		return File.createTempFile("IMG_", ".jpg", dir);
	}
}
