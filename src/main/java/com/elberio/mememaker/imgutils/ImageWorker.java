package com.elberio.mememaker.imgutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

/**
 * Loads bitmaps off the UI thread and sets them on ImageViews. The subclass says how a bitmap is
 * made from the data.
 */
public abstract class ImageWorker {

	private Handler uiHandler;

	protected ImageWorker(Context context) {
		uiHandler = new Handler(context.getMainLooper());
	}

	public void loadImage(final Object data, final ImageView imageView) {
		// A grid reuses its views, so the result is set only while the view still shows this data.
		imageView.setTag(data);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = processBitmap(data);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (data.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}

	protected abstract Bitmap processBitmap(Object data);
}
