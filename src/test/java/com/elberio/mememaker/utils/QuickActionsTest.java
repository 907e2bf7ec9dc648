/*
 * Robolectric tests of the popup that a long press opens on an entity. They check the item list,
 * the vibration, and what Copy, Mirror, Lock/Unlock and Delete and the text items Edit, Colour,
 * Size and Font do on screen, in a saved render and after recreate. Each test adds a sticker or a
 * text and reaches the items through quickAction or a raw long press. titles reads the popup's
 * buttons in order, and blank renders the editor after recreate for comparison.
 */
package com.elberio.mememaker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

/** The popups that a long press opens, and their items. */
public class QuickActionsTest extends EditorTestCase {

	@Test
	public void aLongPressOpensThePopupOfTheEntityButNotAfterADrag() {
		start(false);
		Entity square = sticker("Faces", "square.png");
		drag(square, -100, 0);
		PopupWindow popup = longPress(square);
		assertEquals("Copy Mirror Lock/Unlock Delete", titles(popup));
		// The shadow vibrator records the 30 ms buzz made by the long press.
		assertEquals(30, shadowOf((Vibrator) editor.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		popup.dismiss();
		TextEntity text = text("Hi");
		popup = longPress(text);
		assertEquals("Edit Colour Size Font Copy Mirror Lock/Unlock Delete", titles(popup));
		popup.dismiss();
		// The press moves 30 pixels and is then held past the long-press delay, which counts as a
		// drag, so the popup must not be showing.
		float[] at = on(text);
		touch(MotionEvent.ACTION_DOWN, at);
		touch(MotionEvent.ACTION_MOVE, at[0] + 30, at[1]);
		shadowOf(editor.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(MotionEvent.ACTION_UP, at[0] + 30, at[1]);
		assertFalse(popup.isShowing());
	}

	@Test
	public void aCopyOfAMirroredImageIsMirroredOnScreenAndSaved() {
		start(false);
		Entity triangle = sticker("Reactions", "triangle.png");
		quickAction(triangle, "Mirror");
		quickAction(triangle, "Copy");
		Entity copy = last();
		// The copy keeps the mirrored scale and the centre X. Moving it up 100 pixels keeps the
		// original's triangle away from the sampled points.
		assertEquals(triangle.getScaleX(), copy.getScaleX(), 0.01);
		assertEquals(triangle.getCenterX(), copy.getCenterX(), 0.01);
		drag(copy, 0, -100);
		// mirrored, the right triangle fills the lower right, not the lower left
		Bitmap screen = screen();
		assertTrue(near(screen.getPixel((int) copy.getMaxX() - 3, (int) copy.getMinY() + 24), GREEN));
		assertFalse(near(screen.getPixel((int) copy.getMinX() + 3, (int) copy.getMaxY() - 20), GREEN));
		// These factors map view coordinates into the 640x1000 render; for example, on a 400-wide
		// view, x 300 becomes 480.
		float scaleX = 640f / view.getWidth(), scaleY = 1000f / view.getHeight();
		Bitmap saved = view.renderFinalImage(640, 1000);
		assertTrue(near(saved.getPixel((int) ((copy.getMaxX() - 3) * scaleX), (int) ((copy.getMinY() + 24) * scaleY)), GREEN));
		assertFalse(near(saved.getPixel((int) ((copy.getMinX() + 3) * scaleX), (int) ((copy.getMaxY() - 20) * scaleY)), GREEN));
	}

	@Test
	public void aCopyOfATextKeepsItsSizeAndColourWhenSavedAndRestored() {
		start(false);
		TextEntity text = text("Big");
		quickAction(text, "Size");
		choose("50");
		quickAction(text, "Colour");
		choose("blue");
		// The defaults are reset after styling, so the copy must take its style from the text, not
		// from PrefHelper.
		PrefHelper.getInstance(editor).setTextSize(18);
		PrefHelper.getInstance(editor).setTextColor(Color.BLACK);
		quickAction(text, "Copy");
		TextEntity copy = (TextEntity) last();
		assertEquals(text.getCenterY(), copy.getCenterY(), 0.01);
		// recreate rebuilds the entities, so the copy is fetched again from the restored list.
		recreate();
		copy = (TextEntity) last();
		assertEquals("Big", copy.getText());
		assertEquals(50, copy.getTextSize());
		assertEquals(Color.BLUE, copy.getColor());
	}

	@Test
	public void theTextStyleItemsApplyAndBecomeTheDefaults() {
		start(false);
		TextEntity text = text("Style");
		quickAction(text, "Colour");
		choose("red");
		quickAction(text, "Size");
		choose("35");
		quickAction(text, "Font");
		choose("CourierBold.ttf");
		assertEquals(Color.RED, text.getColor());
		assertEquals(35, text.getTextSize());
		assertEquals("CourierBold.ttf", text.getFontStyle());
		// The popup choices became the defaults, so a new text starts with them.
		TextEntity next = text("Next");
		assertEquals(Color.RED, next.getColor());
		assertEquals(35, next.getTextSize());
		assertEquals("CourierBold.ttf", next.getFontStyle());
	}

	@Test
	public void editChangesTheTextInPlace() {
		start(false);
		TextEntity text = text("Old");
		float x = text.getCenterX();
		quickAction(text, "Edit");
		// The edit dialog's field starts with the current text, and ok applies the new text
		// without moving the entity.
		EditText field = find(dialog().getWindow().getDecorView(), EditText.class);
		assertEquals("Old", field.getText().toString());
		field.setText("New");
		ok();
		assertEquals("New", text.getText());
		assertEquals(x, text.getCenterX(), 0.01);
	}

	@Test
	public void mirrorFlipsTheImage() {
		start(false);
		Entity triangle = sticker("Reactions", "triangle.png");
		// A point 3 pixels in and 20 up from the lower-left corner is green before mirroring and
		// not after.
		int lowerLeftX = (int) triangle.getMinX() + 3, lowerLeftY = (int) triangle.getMaxY() - 20;
		assertTrue(near(screen().getPixel(lowerLeftX, lowerLeftY), GREEN));
		quickAction(triangle, "Mirror");
		assertFalse(near(screen().getPixel(lowerLeftX, lowerLeftY), GREEN));
	}

	@Test
	public void aLockedEntityStaysUnderADragUntilUnlocked() {
		start(false);
		Entity circle = sticker("Faces", "circle.png");
		float x = circle.getCenterX();
		quickAction(circle, "Lock/Unlock");
		assertTrue(circle.isLocked());
		// While locked, the sticker ignores the drag; a second Lock/Unlock frees it.
		drag(circle, 40, 0);
		assertEquals(x, circle.getCenterX(), 0.01);
		quickAction(circle, "Lock/Unlock");
		drag(circle, 40, 0);
		assertEquals(x + 40, circle.getCenterX(), 0.01);
	}

	@Test
	public void deleteRemovesTheEntityEvenWhileAFingerHoldsIt() {
		start(true);
		Entity circle = sticker("Faces", "circle.png");
		TextEntity text = text("Gone");
		quickAction(circle, "Delete");
		// a second finger taps Delete, the last item, before the first lets go of the text
		touch(MotionEvent.ACTION_DOWN, on(text));
		// Holding past the long-press delay opens the text's popup, whose last button is Delete.
		shadowOf(editor.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ViewGroup items = (ViewGroup) shadowOf(editor.getApplication()).getLatestPopupWindow().getContentView();
		items.getChildAt(items.getChildCount() - 1).performClick();
		touch(MotionEvent.ACTION_UP, on(text));
		// The held text is removed even though its finger lifts only after Delete, and the screen
		// must match that of an emptied editor.
		assertTrue(view.allEntities.isEmpty());
		assertTrue(screen().sameAs(blank()));
	}

	private Bitmap blank() {
		// In the caller, screen() runs before this recreate, because Java evaluates the receiver
		// before the arguments, so the compared bitmap comes from the tested editor.
		recreate();
		return screen();
	}

	private static String titles(PopupWindow popup) {
		ViewGroup items = (ViewGroup) popup.getContentView();
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < items.getChildCount(); i++) {
			// Joins the titles with single spaces in button order, with no leading space.
			titles.append(i == 0 ? "" : " ").append(((TextView) items.getChildAt(i)).getText());
		}
		return titles.toString();
	}
}
