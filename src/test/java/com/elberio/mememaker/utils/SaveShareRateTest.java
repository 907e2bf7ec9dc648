/*
 * Robolectric tests of saving, sharing and the rate question asked on back. save presses a menu
 * item, checks its storage request code and grants it, and assertShared checks the chooser started
 * after the grant. saved names the "Meme Editor" folder under Pictures where files land. Saved
 * images are checked at a fixed 800x1000 size by scaling view coordinates, and the rate question
 * is followed across three starts of the editor.
 */
package com.elberio.mememaker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elberio.mememaker.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

/** Save with its preview, share, and the rate question. */
public class SaveShareRateTest extends EditorTestCase {

	private static File saved() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Meme Editor");
	}

	@Test
	public void saveWritesTheMemeAtTheFixedSizeWithEverythingInPlace() throws Exception {
		start(false);
		Entity circle = sticker("Faces", "circle.png");
		drag(circle, -100, -100);
		Entity square = sticker("Faces", "square.png");
		drag(square, 100, 100);
		TextEntity text = text("MEME");
		pen("red");
		menu(R.id.pen_size);
		choose("20");
		// A red stroke, 20 wide, through three points along y 380 from x 40 to x 280.
		stroke(40, 380, 160, 380, 280, 380);
		float circleX = circle.getCenterX(), squareY = square.getCenterY(), textX = text.getCenterX();

		save(R.id.save, 1002);
		// Only one file is saved, so the first listing is that file.
		File file = saved().listFiles()[0];
		assertEquals(editor.getString(R.string.saved_to, file.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
		Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(file));
		assertEquals(800, saved.getWidth());
		assertEquals(1000, saved.getHeight());
		// For example, on a 400-wide view x doubles in the file.
		float scaleX = 800f / view.getWidth(), scaleY = 1000f / view.getHeight();
		// The circle is sampled red, the square blue, the stroke red at x 100, and the text dark
		// within 80 pixels.
		assertTrue(near(saved.getPixel((int) (circleX * scaleX), (int) (circle.getCenterY() * scaleY)), RED));
		assertTrue(near(saved.getPixel((int) (square.getCenterX() * scaleX), (int) (squareY * scaleY)), BLUE));
		assertTrue(near(saved.getPixel((int) (100 * scaleX), (int) (380 * scaleY)), Color.RED));
		assertTrue(dark(saved, (int) (textX * scaleX), (int) (text.getCenterY() * scaleY), 80));
		// Saving renders to its own bitmap and leaves the entity positions in the view unchanged.
		assertEquals(circleX, circle.getCenterX(), 0.01);
		assertEquals(squareY, square.getCenterY(), 0.01);
		assertEquals(textX, text.getCenterX(), 0.01);
	}

	@Test
	public void thePreviewSharesOnALongPressAndClosesOnAFling() {
		start(false);
		save(R.id.save, 1002);
		AlertDialog preview = dialog();
		ImageView image = (ImageView) ((ViewGroup) preview.findViewById(R.id.custom)).getChildAt(0);
		// Down, a one-second hold and up on the preview image make a long press, which shares the
		// saved file.
		touchOn(image, MotionEvent.ACTION_DOWN, 50, 50);
		shadowOf(editor.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touchOn(image, MotionEvent.ACTION_UP, 50, 50);
		assertShared(saved().listFiles()[0]);
		touchOn(image, MotionEvent.ACTION_DOWN, 50, 50);
		// A 200-pixel horizontal swipe is a fling, which closes the preview.
		touchOn(image, MotionEvent.ACTION_MOVE, 150, 50);
		touchOn(image, MotionEvent.ACTION_UP, 250, 50);
		assertFalse(preview.isShowing());
	}

	@Test
	public void shareSavesAndOffersTheFile() {
		start(false);
		save(R.id.share, 1003);
		assertShared(saved().listFiles()[0]);
	}

	@Test
	public void deniedStorageWritesNothing() {
		start(false);
		menu(R.id.save);
		storage(1002, false);
		// listFiles returns null when the folder does not exist, so a denial creates not even the
		// folder.
		assertNull(saved().listFiles());
	}

	@Test
	public void savingKeepsThePenWhenTheLastStrokeWasErased() {
		start(false);
		pen("black");
		menu(R.id.eraser);
		// The eraser is on for one stroke only; after saving and dismissing the preview, a new
		// stroke must still draw black.
		stroke(50, 50, 100, 50, 150, 50);
		menu(R.id.eraser);
		save(R.id.save, 1002);
		dialog().dismiss();
		stroke(50, 100, 100, 100, 150, 100);
		assertTrue(near(screen().getPixel(100, 100), Color.BLACK));
	}

	@Test
	public void backAsksToRateUntilRatedAndLaterJustLeaves() {
		start(false);
		editor.onBackPressed();
		idle();
		assertFalse(editor.isFinishing());
		// The first back shows the rate question and keeps the editor open; the negative button
		// closes it without opening the store.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(editor.isFinishing());
		assertNull(shadowOf(editor).getNextStartedActivity());
		start(false);
		editor.onBackPressed();
		idle();
		// On the next start, back asks again, and ok opens the store page for the package and
		// finishes.
		ok();
		Intent store = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.elberio.mememaker"), store.getData());
		assertTrue(editor.isFinishing());
		start(false);
		AlertDialog question = dialog();
		// After rating, back finishes at once and the latest dialog is still the earlier one, so
		// no question was shown.
		editor.onBackPressed();
		assertTrue(editor.isFinishing());
		assertTrue(question == dialog());
	}

	// The menu item asks for storage, which is granted.
	private void save(int item, int requestCode) {
		menu(item);
		assertEquals(requestCode, shadowOf(editor).getLastRequestedPermission().requestCode);
		// Clearing here leaves for assertShared only the activities started after the grant.
		shadowOf(editor).clearNextStartedActivities();
		storage(requestCode, true);
	}

	private void assertShared(File file) {
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a SEND intent that carries the file's URI as an image stream.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
