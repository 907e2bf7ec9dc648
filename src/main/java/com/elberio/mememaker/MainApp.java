package com.elberio.mememaker;

import android.app.Application;
import android.content.Context;

import com.elberio.mememaker.utils.PrefHelper;

public class MainApp extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// Loaded before any view exists, so new strokes take the saved pen settings.
		PrefHelper.getInstance(this);
	}

	public static Context getContext() {
		return context;
	}
}
