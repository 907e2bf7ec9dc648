/*
 * Decodes images for the ImageWorker base class: processBitmap treats its input as a path and
 * reads it either from the app's assets or from the file system, passing the stored target width
 * and height to Utility.decodeFile.
 */
package com.elberio.mememaker.imgutils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.elberio.mememaker.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageLoader extends ImageWorker {

	private boolean isAssetResource;
	private int width;
	private int height;

	private AssetManager assetManager;

	public ImageLoader(Context mContext, boolean isLoadingFromAssets,
			int targetWidth, int targetHeight) {
		super(mContext);
		isAssetResource = isLoadingFromAssets;
		width = targetWidth;
		height = targetHeight;
		assetManager = mContext.getAssets();
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		// Any object is accepted and its toString value is the path; an IOException leaves the
		// result null.
		String imgPath = data.toString();
		Bitmap bitmap = null;
		try {
			if (isAssetResource) {
				InputStream is = assetManager.open(imgPath);
				bitmap = Utility.decodeFile(is, width, height);
			} else {
				bitmap = Utility.decodeFile(new File(imgPath), width, height);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
