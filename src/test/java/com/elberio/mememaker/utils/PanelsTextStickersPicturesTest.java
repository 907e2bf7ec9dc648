/*
 * Robolectric tests of the editor's add and remove menu items. Panels grow and shrink the view one
 * row at a time, from one panel up to twelve. A text takes the PrefHelper defaults. A sticker is
 * picked from a category list and then a thumbnail grid. A picture is picked from the public
 * Pictures folder only after the storage request with code 1001 is granted. picture writes each
 * test image to disk before the menu opens, and thumbnail waits for the grid's background load
 * before a bitmap is read.
 */
package com.elberio.mememaker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import com.elberio.mememaker.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Panels, text, stickers and your own pictures from the menu. */
public class PanelsTextStickersPicturesTest extends EditorTestCase {

	@Test
	public void panelsGoTwoARowUpToTwelveAndOneAlwaysStays() {
		start(false);
		// The editor starts with four panels in two rows, so half the view's height is one row; a
		// fifth panel needs a third row.
		int panelHeight = view.getHeight() / 2;
		menu(R.id.add_panel);
		assertEquals(3 * panelHeight, view.getHeight());
		// Eight more presses: seven of them reach twelve panels, and the eighth is refused with
		// the limit toast, leaving six rows.
		for (int panels = 5; panels < 13; panels++) {
			menu(R.id.add_panel);
		}
		assertEquals(6 * panelHeight, view.getHeight());
		assertEquals(editor.getString(R.string.max_limit_panels), ShadowToast.getTextOfLatestToast());
		// Twelve removals starting from twelve panels: eleven reach one panel and the last is
		// refused, so one row is left.
		for (int panels = 12; panels > 0; panels--) {
			menu(R.id.remove_panel);
		}
		assertEquals(panelHeight, view.getHeight());
	}

	@Test
	public void aTextTakesTheDefaultStyleAndAnEmptyOneAddsNothing() {
		start(false);
		TextEntity text = text("Hi");
		assertEquals("Hi", text.getText());
		assertEquals(PrefHelper.textColor, text.getColor());
		assertEquals(PrefHelper.textSize, text.getTextSize());
		assertEquals(PrefHelper.fontStyle, text.getFontStyle());
		assertTrue(dark(screen(), (int) text.getCenterX(), (int) text.getCenterY(), 30));
		// An empty text adds no entity, so only the "Hi" text is counted.
		text("");
		assertEquals(1, view.allEntities.size());
	}

	@Test
	public void aStickerComesFromACategoryGridWithThumbnails() throws Exception {
		start(false);
		menu(R.id.add_sticker);
		assertEquals("Faces", dialog().getListView().getItemAtPosition(0));
		assertEquals("Reactions", dialog().getListView().getItemAtPosition(1));
		choose("Reactions");
		assertEquals(120, thumbnail(0).getWidth());
		click(grid(), "triangle.png");
		ImageEntity triangle = (ImageEntity) last();
		assertEquals("RageCollections/Reactions/triangle.png", triangle.getResourcePath());
		// The triangle fills its lower left, so a pixel three in from that corner is green.
		assertTrue(near(screen().getPixel((int) triangle.getMinX() + 3, (int) triangle.getMaxY() - 3), GREEN));
	}

	@Test
	public void yourOwnPicturesComeFromThePicturesFolderOnceStorageIsGranted() throws Exception {
		start(false);
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		picture(new File(pictures, "red.png"), 640, RED);
		// 1280x320: wider than the display's longer side, even sub-sampled
		picture(new File(pictures, "saved/blue.jpg"), 1280, BLUE);
		// The grid is expected to hold only the two images, so the nested saved folder is searched
		// and notes.txt is left out.
		new File(pictures, "notes.txt").createNewFile();
		menu(R.id.add_picture);
		// No picture dialog may open before the permission answer, and the request must carry code
		// 1001.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(1001, shadowOf(editor).getLastRequestedPermission().requestCode);
		storage(1001, true);
		assertEquals(2, grid().getCount());
		// sub-sampled to about the thumbnail size: 640x640 by 4, 1280x320 by 2; so too for the entity
		assertEquals(160, thumbnail(0).getHeight());
		click(grid(), "blue.jpg");
		assertEquals(640, last().getWidth());
		// A picture's resource path is its absolute file path, unlike the asset path of a sticker.
		assertEquals(new File(pictures, "saved/blue.jpg").getAbsolutePath(), ((ImageEntity) last()).getResourcePath());
		assertTrue(near(screen().getPixel((int) last().getCenterX(), (int) last().getCenterY()), BLUE));
	}

	@Test
	public void aPictureDeletedMeanwhileGivesNoCopyAndIsLeftOutOfTheRestoredWork() throws Exception {
		start(false);
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "red.png");
		picture(file, 640, RED);
		TextEntity text = text("Kept");
		menu(R.id.add_picture);
		storage(1001, true);
		click(grid(), "red.png");
		// With the file gone, Copy adds nothing; after recreate the picture is dropped and only
		// the text is restored.
		file.delete();
		quickAction(last(), "Copy");
		assertEquals(2, view.allEntities.size());
		recreate();
		assertEquals(1, view.allEntities.size());
		assertEquals("Kept", ((TextEntity) last()).getText());
		assertTrue(dark(screen(), (int) text.getCenterX(), (int) text.getCenterY(), 30));
	}

	@Test
	public void deniedStorageOpensNothingAndTheRationaleComesFirstNextTime() {
		start(false);
		menu(R.id.add_picture);
		storage(1001, false);
		assertNull(ShadowDialog.getLatestDialog());
		// With a rationale due, the next menu press makes no new request, since the last request
		// stays the same object; confirming with ok() then makes a fresh 1001 request.
		shadowOf(editor.getPackageManager()).setShouldShowRequestPermissionRationale(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		ShadowActivity.PermissionsRequest denied = shadowOf(editor).getLastRequestedPermission();
		menu(R.id.add_picture);
		assertSame(denied, shadowOf(editor).getLastRequestedPermission());
		ok();
		assertNotSame(denied, shadowOf(editor).getLastRequestedPermission());
		assertEquals(1001, shadowOf(editor).getLastRequestedPermission().requestCode);
	}

	private static void picture(File file, int width, int color) throws Exception {
		file.getParentFile().mkdirs();
		// The height keeps the area at 640 x 640 pixels: width 640 gives 640 rows and width 1280
		// gives 320. The file extension picks PNG or JPEG at quality 100, and mkdirs lets a
		// subfolder such as saved/ hold the file.
		Bitmap bitmap = Bitmap.createBitmap(width, 640 * 640 / width, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream output = new FileOutputStream(file);
		bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, output);
		output.close();
	}

	// The thumbnail that the grid loads in the background for the item.
	private Bitmap thumbnail(int position) throws Exception {
		GridView grid = grid();
		ImageView imageView = (ImageView) grid.getAdapter().getView(position, null, grid);
		// Polls up to 100 times, 20 ms apart (about two seconds), idling between polls so the
		// loaded bitmap can be delivered. If no bitmap arrives, the drawable stays null and
		// getBitmap throws, which fails the test.
		for (int wait = 0; wait < 100 && imageView.getDrawable() == null; wait++) {
			Thread.sleep(20);
			idle();
		}
		return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
	}
}
