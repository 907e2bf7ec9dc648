package com.elberio.mememaker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utility {

	/**
	 * Decodes the stream sub-sampled to about the target size; null when it is no image.
	 */
	public static Bitmap decodeFile(InputStream is, int targetWidth, int targetHeight) throws IOException {
		// The bounds and the pixels are two passes, so the stream is read into memory once.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int count; (count = is.read(buffer)) != -1;) {
			bytes.write(buffer, 0, count);
		}
		is.close();
		byte[] data = bytes.toByteArray();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// The largest power of two that keeps both sides at least the target, e.g. 1000x800 for
		// 150x150 gives 4 (250x200).
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= targetWidth
				&& options.outHeight / (sampleSize * 2) >= targetHeight) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	public static Bitmap decodeFile(File file, int targetWidth, int targetHeight) throws IOException {
		return decodeFile(new FileInputStream(file), targetWidth, targetHeight);
	}

	public static void toast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
