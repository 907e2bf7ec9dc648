package com.elberio.mememaker.utils;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elberio.mememaker.MainEditor;
import com.elberio.mememaker.R;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts MainEditor and drives it as a user would: menu items, dialogs, popups and touches on the
 * meme view (in its own coordinates).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class EditorTestCase {

	// the colours of the sticker placeholders
	static final int RED = Color.rgb(220, 30, 30), BLUE = Color.rgb(30, 60, 220), GREEN = Color.rgb(30, 170, 60);

	ActivityController<MainEditor> controller;
	MainEditor editor;
	MemeEditorView view;
	private long downTime;

	void start(boolean multiTouch) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, multiTouch);
		controller = Robolectric.buildActivity(MainEditor.class).setup();
		started();
	}

	void recreate() {
		controller.recreate();
		started();
	}

	private void started() {
		editor = controller.get();
		idle();
		view = (MemeEditorView) editor.findViewById(R.id.meme_editor_view);
		screen();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The view as drawn on screen, over a white window.
	Bitmap screen() {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	void menu(int id) {
		((Toolbar) editor.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(id, 0);
		idle();
	}

	AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	// Taps the item of the newest list dialog whose text ends so.
	void choose(String item) {
		click(dialog().getListView(), item);
	}

	static void click(AdapterView items, String item) {
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItemAtPosition(i).toString().endsWith(item)) {
				items.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(item + " is no choice");
	}

	void ok() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	GridView grid() {
		return find(dialog().getWindow().getDecorView(), GridView.class);
	}

	Entity sticker(String category, String image) {
		menu(R.id.add_sticker);
		choose(category);
		click(grid(), image);
		return last();
	}

	TextEntity text(String text) {
		menu(R.id.add_text);
		find(dialog().getWindow().getDecorView(), EditText.class).setText(text);
		ok();
		return (TextEntity) last();
	}

	Entity last() {
		return (Entity) view.allEntities.get(view.allEntities.size() - 1);
	}

	// A point on the entity: for an image, off its corner grab area.
	static float[] on(Entity entity) {
		return entity instanceof TextEntity ? new float[] { entity.getCenterX() + 5, entity.getCenterY() + 5 }
				: new float[] { entity.getMinX() + 5, entity.getMinY() + 5 };
	}

	// A long press on the entity, without moving, opens its popup.
	PopupWindow longPress(Entity entity) {
		touch(MotionEvent.ACTION_DOWN, on(entity));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(MotionEvent.ACTION_UP, on(entity));
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	void quickAction(Entity entity, String title) {
		ViewGroup items = (ViewGroup) longPress(entity).getContentView();
		for (int i = 0; i < items.getChildCount(); i++) {
			if (title.equals(((TextView) items.getChildAt(i)).getText().toString())) {
				items.getChildAt(i).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError(title + " is not in the popup");
	}

	// Drags the entity by dx, dy.
	void drag(Entity entity, float dx, float dy) {
		float[] at = on(entity);
		drag(at[0], at[1], at[0] + dx, at[1] + dy);
	}

	void drag(float fromX, float fromY, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		touch(MotionEvent.ACTION_UP, toX, toY);
	}

	// Draw mode on, in the pen colour.
	void pen(String color) {
		menu(R.id.draw_mode);
		menu(R.id.pen_color);
		choose(color);
	}

	// The answer to the storage request.
	void storage(int requestCode, boolean granted) {
		editor.onRequestPermissionsResult(requestCode, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
		idle();
	}

	// A stroke in draw mode through the points, with a frame drawn after the finger goes down.
	void stroke(float... xy) {
		touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		screen();
		for (int i = 2; i < xy.length; i += 2) {
			touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		}
		touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}

	void touch(int action, float... xy) {
		touchOn(view, action, xy);
	}

	// One pointer for each x, y pair; a new gesture starts at ACTION_DOWN.
	void touchOn(View target, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = SystemClock.uptimeMillis();
		}
		target.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// Whether the pixel is near the colour, each channel within 40.
	static boolean near(int pixel, int color) {
		return Math.abs(Color.red(pixel) - Color.red(color)) < 40
				&& Math.abs(Color.green(pixel) - Color.green(color)) < 40
				&& Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
	}

	// Whether a dark pixel lies within the square of that size from x, y.
	static boolean dark(Bitmap bitmap, int x, int y, int size) {
		for (int i = x; i < x + size; i++) {
			for (int j = y; j < y + size; j++) {
				if (near(bitmap.getPixel(i, j), Color.BLACK)) {
					return true;
				}
			}
		}
		return false;
	}
}
