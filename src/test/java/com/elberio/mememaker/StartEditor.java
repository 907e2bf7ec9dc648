/*
 * Smoke test that starts MainEditor, lets the main looper run its queued work, draws the whole
 * window into a bitmap and writes it out as a PNG.
 */
package com.elberio.mememaker;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts MainEditor under Robolectric and writes a screenshot of its window to
 * target/screenshot.png. Run it by name: mvn test -Dtest=StartEditor
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartEditor {

	@Test
	public void start() throws Exception {
		MainEditor editor = Robolectric.setupActivity(MainEditor.class);
		// Runs the posted requestLayout and other queued main-thread work, so the picture shows
		// the settled layout.
		shadowOf(Looper.getMainLooper()).idle();
		View window = editor.getWindow().getDecorView();
		Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screenshot));
		// The path is relative to the working directory, so the target folder must already exist
		// or FileOutputStream throws.
		FileOutputStream output = new FileOutputStream("target/screenshot.png");
		screenshot.compress(Bitmap.CompressFormat.PNG, 100, output);
		output.close();
	}
}
