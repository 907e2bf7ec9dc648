/*
 * Robolectric tests of the editor's start layout, touch editing of stickers, pen and eraser
 * strokes with undo, and restoring work after recreate. Each test starts the editor with
 * start(true), after which MainEditor.isSupportedMultiTouch is expected to hold, or with
 * start(false). It then acts through the inherited menu, sticker, drag, touch and stroke helpers
 * and checks entity geometry or screen pixels.
 */
package com.elberio.mememaker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;

import com.elberio.mememaker.MainEditor;
import com.elberio.mememaker.R;

import org.junit.Test;

/** Start, touch editing, drawing, keeping work. */
public class StartTouchDrawKeepTest extends EditorTestCase {

	@Test
	public void startShowsFourPanelsInTwoRowsBelowTheActionBar() {
		start(true);
		assertTrue(MainEditor.isSupportedMultiTouch);
		View actionBar = editor.findViewById(R.id.action_bar);
		int[] barAt = new int[2], viewAt = new int[2];
		actionBar.getLocationOnScreen(barAt);
		view.getLocationOnScreen(viewAt);
		// The view's top lies at or below the bar's bottom, and the view fills its parent's
		// height.
		assertTrue(viewAt[1] >= barAt[1] + actionBar.getHeight());
		assertEquals(((View) view.getParent()).getHeight(), view.getHeight());
		Bitmap screen = screen();
		int w = view.getWidth(), h = view.getHeight();
		// Black dividers cross at the centre: the vertical line is sampled in both rows and the
		// horizontal line once, while a panel's inside at the quarter point is not black.
		assertTrue(near(screen.getPixel(w / 2, h / 4), Color.BLACK));
		assertTrue(near(screen.getPixel(w / 2, 3 * h / 4), Color.BLACK));
		assertTrue(near(screen.getPixel(w / 4, h / 2), Color.BLACK));
		assertFalse(near(screen.getPixel(w / 4, h / 4), Color.BLACK));
	}

	@Test
	public void oneFingerDragsTheEntityUnderItToTheTop() {
		start(false);
		Entity circle = sticker("Faces", "circle.png");
		float x = circle.getCenterX(), y = circle.getCenterY();
		Entity square = sticker("Faces", "square.png");
		// The square, added last, is dragged alone; dragging the circle afterwards also moves it
		// to the end of the entity list.
		drag(square, 80, 0);
		assertEquals(x + 80, square.getCenterX(), 0.01);
		drag(circle, 0, 50);
		assertEquals(y + 50, circle.getCenterY(), 0.01);
		assertSame(circle, last());
	}

	@Test
	public void twoFingersScaleAndRotateAboutTheCentre() {
		start(true);
		Entity square = sticker("Faces", "square.png");
		float x = square.getCenterX(), y = square.getCenterY(), scale = square.getScaleX();
		// Pointer index 1, shifted into the action bits, marks the second finger's down and up.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_POINTER_DOWN | second, x, y, x + 20, y);
		// The fingers start 20 apart along x, and the second moves to 40 below the first. The gap
		// doubles, so the scale doubles, and it turns a quarter turn (π/2); the first finger stays
		// at the centre.
		touch(MotionEvent.ACTION_MOVE, x, y, x, y + 40);
		touch(MotionEvent.ACTION_POINTER_UP | second, x, y, x, y + 40);
		touch(MotionEvent.ACTION_UP, x, y);
		assertEquals(2 * scale, square.getScaleX(), 0.01);
		assertEquals(Math.PI / 2, square.getAngle(), 0.01);
		assertEquals(x, square.getCenterX(), 0.01);
		assertEquals(y, square.getCenterY(), 0.01);
	}

	@Test
	public void withoutMultiTouchTheCornerGrabAreaResizes() {
		start(false);
		Entity square = sticker("Faces", "square.png");
		float x = square.getCenterX(), y = square.getCenterY(), scale = square.getScaleX();
		float cornerX = square.getMaxX() - 2, cornerY = square.getMaxY() - 2;
		// The drag grabs 2 pixels inside the lower-right corner and moves to twice that point's
		// offset from the centre, for example from (250,350) to (300,400) with the centre at
		// (200,300). This doubles the scale about a fixed centre.
		drag(cornerX, cornerY, 2 * cornerX - x, 2 * cornerY - y);
		assertEquals(2 * scale, square.getScaleX(), 0.01);
		assertEquals(x, square.getCenterX(), 0.01);
	}

	@Test
	public void aStrokeInPenColourAndSizeShowsUndoWhichRemovesIt() {
		start(false);
		pen("red");
		menu(R.id.pen_size);
		choose("20");
		stroke(50, 50, 100, 50, 150, 50);
		assertTrue(((Toolbar) editor.findViewById(R.id.action_bar)).getMenu().findItem(R.id.undo).isVisible());
		// With width 20, a pixel 8 below the line at y 50 still falls on the stroke.
		assertTrue(near(screen().getPixel(100, 58), Color.RED));
		menu(R.id.undo);
		// Undo removes the stroke; after a second undo the spot is exactly white.
		assertFalse(near(screen().getPixel(100, 50), Color.RED));
		menu(R.id.undo);
		assertEquals(Color.WHITE, screen().getPixel(100, 50));
	}

	@Test
	public void theEraserClearsStrokesUntilItIsTurnedOff() {
		start(false);
		pen("black");
		stroke(50, 50, 100, 50, 150, 50);
		menu(R.id.eraser);
		// The vertical erase crosses the first stroke at x 100 and clears it there, while 60,50
		// stays black; once the eraser is off, strokes draw again.
		stroke(100, 20, 100, 50, 100, 80);
		menu(R.id.eraser);
		stroke(50, 100, 100, 100, 150, 100);
		Bitmap screen = screen();
		assertFalse(near(screen.getPixel(100, 50), Color.BLACK));
		assertTrue(near(screen.getPixel(60, 50), Color.BLACK));
		assertTrue(near(screen.getPixel(100, 100), Color.BLACK));
		// After draw_mode is chosen from the menu, a one-finger drag moves the sticker.
		menu(R.id.draw_mode);
		Entity circle = sticker("Faces", "circle.png");
		float x = circle.getCenterX();
		drag(circle, 30, 0);
		assertEquals(x + 30, circle.getCenterX(), 0.01);
	}

	@Test
	public void reopeningRestoresPanelsEntitiesAndStrokes() {
		start(false);
		menu(R.id.add_panel);
		int height = view.getHeight();
		Entity triangle = sticker("Reactions", "triangle.png");
		drag(triangle, -100, -100);
		quickAction(triangle, "Mirror");
		quickAction(triangle, "Lock/Unlock");
		TextEntity text = text("Kept");
		pen("black");
		stroke(50, 300, 100, 300, 150, 300);

		// recreate rebuilds the activity. The checks cover the five-panel height, entity order,
		// lock, centre, mirrored scale, text and the black stroke at 75,300.
		recreate();
		assertEquals(height, view.getHeight());
		assertEquals(2, view.allEntities.size());
		Entity image = (Entity) view.allEntities.get(0);
		TextEntity restoredText = (TextEntity) view.allEntities.get(1);
		assertTrue(image.isLocked());
		assertEquals(triangle.getCenterX(), image.getCenterX(), 0.01);
		assertEquals(triangle.getScaleX(), image.getScaleX(), 0.01);
		assertEquals("Kept", restoredText.getText());
		assertEquals(text.getCenterY(), restoredText.getCenterY(), 0.01);
		Bitmap screen = screen();
		// mirrored, the right triangle fills the lower right
		assertTrue(near(screen.getPixel((int) image.getMaxX() - 3, (int) image.getMinY() + 24), GREEN));
		assertTrue(near(screen.getPixel(75, 300), Color.BLACK));
	}
}
