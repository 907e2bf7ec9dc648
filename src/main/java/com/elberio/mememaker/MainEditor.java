/*
 * Runs the editor screen: menu items and quick actions become calls on the meme view, and dialogs
 * collect texts, colours, sizes, fonts, stickers and pictures. The view's state is resumed at
 * creation when its state file exists, and saved on every pause. Picking pictures, saving and
 * sharing all pass through withStoragePermission. It either acts at once or asks for storage
 * access, and onRequestPermissionsResult later carries on with the same request code, so the code
 * alone decides which action runs. Pen and text choices go both to the view or the selected entity
 * and to PrefHelper.
 */
package com.elberio.mememaker;

import a.a.a.d;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.elberio.mememaker.imgutils.ImageLoader;
import com.elberio.mememaker.utils.Entity;
import com.elberio.mememaker.utils.ImageEntity;
import com.elberio.mememaker.utils.MemeEditorView;
import com.elberio.mememaker.utils.PermissionUtils;
import com.elberio.mememaker.utils.PrefHelper;
import com.elberio.mememaker.utils.ResourceHelper;
import com.elberio.mememaker.utils.TextEntity;
import com.elberio.mememaker.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor screen: the meme view under the action bar, its menu and the quick actions.
 */
public class MainEditor extends AppCompatActivity {

	// Size of the saved meme: its width, and the height of two panel rows
	private static final int OUTPUT_WIDTH = 800;
	private static final int OUTPUT_HEIGHT = 1000;
	/**
	 * Side of each square grid cell in pixels, also handed to ImageLoader as its target width and
	 * height.
	 */
	private static final int THUMBNAIL_SIZE = 150;

	/**
	 * Public and static, so it is read without a reference to the activity; it is set again on
	 * every onCreate.
	 */
	public static boolean isSupportedMultiTouch;

	private MemeEditorView editorView;
	private ScrollView scrollView;
	private PrefHelper prefHelper;
	/**
	 * Set only once the options menu is created, and undoAction uses it, so undoAction must not
	 * run before then.
	 */
	private MenuItem undoItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the layout is inflated, so the meme view already sees the flag while it is
		// being built.
		isSupportedMultiTouch = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
		setContentView(R.layout.main_editor);
		prefHelper = PrefHelper.getInstance(this);
		scrollView = findViewById(R.id.scroll_view);
		editorView = findViewById(R.id.meme_editor_view);
		// The view takes its panel height from its container, which has a height only after the
		// first layout, so it is measured again then.
		editorView.post(new Runnable() {
			@Override
			public void run() {
				editorView.requestLayout();
			}
		});
		// A saved state is resumed only if its file exists in the app's private storage, where
		// saveEditorState runs on each pause.
		if (getFileStreamPath(MemeEditorView.STATE_FILE).exists()) {
			editorView.resumePrevState();
		}
		// Filled once per activity; the Runnables look up the selected entity only when tapped,
		// not now.
		fillQuickActions();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause keeps the state file at the latest edit, which the next onCreate
		// reads back.
		editorView.saveEditorState();
	}

	@Override
	public void onBackPressed() {
		// Once rated, back works as usual; until then every back press asks, and both buttons
		// finish the activity.
		if (prefHelper.isRated()) {
			super.onBackPressed();
			return;
		}
		new AlertDialog.Builder(this)
				.setMessage(R.string.rate_question)
				.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stored before the store page opens, so the question is not asked again.
						prefHelper.setRated(true);
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + getPackageName())));
						finish();
					}
				})
				.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_editor, menu);
		// Kept so undoAction can show or hide Undo later, after strokes are drawn.
		undoItem = menu.findItem(R.id.undo);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.undo:
				// Undo takes three calls in this order: the stroke is removed, the stroke canvas
				// is refreshed, and only then is the view redrawn.
				editorView.removeLastStroke();
				editorView.refreshFPCanvas();
				editorView.invalidate();
				return true;
			case R.id.add_panel:
				editorView.addPanel();
				return true;
			case R.id.remove_panel:
				editorView.removePanel();
				return true;
			case R.id.add_text:
				showTextDialog(null);
				return true;
			case R.id.add_sticker:
				showCategories();
				return true;
			case R.id.add_picture:
				// Picture picking, saving and sharing each pass their own request code, which
				// onStoragePermitted reads to pick the action.
				withStoragePermission(PermissionUtils.REQ_STORAGE_PERMISSION_CODE);
				return true;
			case R.id.draw_mode:
				// The item is toggled by hand. The first tap checks it and sets mode 2, and the
				// next tap unchecks it and sets mode 1.
				item.setChecked(!item.isChecked());
				editorView.setEditMode(item.isChecked() ? 2 : 1);
				return true;
			case R.id.pen_color:
				final String[] colors = getResources().getStringArray(R.array.colors);
				showChoices(R.string.pen_color, colors, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each entry of the colors array must be a form Color.parseColor accepts,
						// such as #RRGGBB, or the tap throws IllegalArgumentException.
						int color = Color.parseColor(colors[which]);
						prefHelper.setPenColor(color);
						editorView.setFPaintColor(color);
					}
				});
				return true;
			case R.id.pen_size:
				final String[] sizes = getResources().getStringArray(R.array.pen_sizes);
				showChoices(R.string.pen_size, sizes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each pen_sizes entry must parse as an integer, or the tap throws
						// NumberFormatException.
						int size = Integer.parseInt(sizes[which]);
						prefHelper.setPenSize(size);
						editorView.setFPStrokeWidth(size);
					}
				});
				return true;
			case R.id.eraser:
				// Toggled like draw mode: a checked item turns the eraser on, and an unchecked one
				// turns it off.
				item.setChecked(!item.isChecked());
				if (item.isChecked()) {
					editorView.enableEraser();
				} else {
					editorView.disableEraser();
				}
				return true;
			case R.id.save:
				withStoragePermission(PermissionUtils.REQ_STORAGE_WRITE_PERMISSION_CODE);
				return true;
			case R.id.share:
				withStoragePermission(PermissionUtils.REQ_STORAGE_WRITE_AND_SHARE_PERMISSION_CODE);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only a grant carries on. On denial nothing happens, and the user must pick the menu item
		// again.
		if (PermissionUtils.isPermissionGranted(grantResults)) {
			onStoragePermitted(requestCode);
		}
	}

	/**
	 * Called by the view after each stroke with View.VISIBLE, which shows the Undo item.
	 */
	public void undoAction(int visibility) {
		undoItem.setVisible(visibility == View.VISIBLE);
	}

	// Places the entity in the middle of the part of the panels on screen.
	private void addEntity(Entity entity) {
		// The x is half the view's width. The y is the scroll offset plus half the visible height,
		// so scrolled by 400 in a 600-high scroll view it is 700 in view coordinates.
		entity.load(this, editorView.getWidth() / 2f,
				scrollView.getScrollY() + scrollView.getHeight() / 2f);
		editorView.addEntity(entity);
	}

	private void fillQuickActions() {
		// The casts to TextEntity below hold because these first four Runnables are added only to
		// the list from getQuickActionText.
		d textActions = editorView.getQuickActionText();
		textActions.addItem(getString(R.string.edit), new Runnable() {
			@Override
			public void run() {
				showTextDialog((TextEntity) editorView.getSelectedEntity());
			}
		});
		textActions.addItem(getString(R.string.color), new Runnable() {
			@Override
			public void run() {
				final String[] colors = getResources().getStringArray(R.array.colors);
				showChoices(R.string.color, colors, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int color = Color.parseColor(colors[which]);
						((TextEntity) editorView.getSelectedEntity()).setColor(color);
						// Applied to the selected text and also stored through PrefHelper as the
						// text colour.
						prefHelper.setTextColor(color);
						editorView.invalidate();
					}
				});
			}
		});
		textActions.addItem(getString(R.string.size), new Runnable() {
			@Override
			public void run() {
				final String[] sizes = getResources().getStringArray(R.array.text_sizes);
				showChoices(R.string.size, sizes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int size = Integer.parseInt(sizes[which]);
						((TextEntity) editorView.getSelectedEntity()).setTextSize(size);
						prefHelper.setTextSize(size);
						editorView.invalidate();
					}
				});
			}
		});
		textActions.addItem(getString(R.string.font), new Runnable() {
			@Override
			public void run() {
				final String[] fonts;
				try {
					// The choices are the file names under the fonts asset folder. If listing
					// fails, no dialog opens.
					fonts = getAssets().list("fonts");
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				showChoices(R.string.font, fonts, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((TextEntity) editorView.getSelectedEntity()).setFontStyle(MainEditor.this, fonts[which]);
						prefHelper.setFontStyle(fonts[which]);
						editorView.invalidate();
					}
				});
			}
		});

		// Copy, Mirror, Lock and Delete go on both lists, so they must handle image and text
		// entities alike.
		for (d actions : new d[] { editorView.getQuickActionImage(), textActions }) {
			actions.addItem(getString(R.string.copy), new Runnable() {
				@Override
				public void run() {
					Entity entity = editorView.getSelectedEntity();
					// Anything that is not an ImageEntity is taken as a TextEntity, since only
					// these two lists get this action.
					if (entity instanceof ImageEntity) {
						// reload keeps the original's place and size
						ImageEntity copy = new ImageEntity(getResources(), (ImageEntity) entity);
						try {
							copy.reload(MainEditor.this);
						} catch (Exception e) {
							// the picture's file is gone, so there is nothing to copy
							e.printStackTrace();
							return;
						}
						editorView.addEntity(copy);
					} else {
						TextEntity copy = new TextEntity(getResources(), (TextEntity) entity);
						// Loaded at the original's centre, so the copy lands exactly over it.
						copy.load(MainEditor.this, entity.getCenterX(), entity.getCenterY());
						editorView.addEntity(copy);
					}
				}
			});
			actions.addItem(getString(R.string.mirror), new Runnable() {
				@Override
				public void run() {
					editorView.getSelectedEntity().mirror();
					editorView.invalidate();
				}
			});
			actions.addItem(getString(R.string.lock), new Runnable() {
				@Override
				public void run() {
					Entity entity = editorView.getSelectedEntity();
					// It flips the flag, so the same item both locks and unlocks.
					entity.setLocked(!entity.isLocked());
					editorView.invalidate();
				}
			});
			actions.addItem(getString(R.string.delete), new Runnable() {
				@Override
				public void run() {
					Entity entity = editorView.getSelectedEntity();
					// The entity is held before removal so it can still be unloaded after the view
					// drops it.
					editorView.removeSelectedEntity();
					entity.unload();
					editorView.invalidate();
				}
			});
		}
	}

	// Adds the image files in the folder and its sub-folders.
	private void findPictures(File folder, List<String> paths) {
		// listFiles returns null for a missing or unreadable folder, which ends this branch
		// instead of throwing.
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Lower-cased, so .PNG and .JPG match too. Every sub-folder is searched, with no depth
			// limit.
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				findPictures(file, paths);
			} else if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")) {
				paths.add(file.getAbsolutePath());
			}
		}
	}

	private void onStoragePermitted(int requestCode) {
		// Only the read code picks pictures. Any other granted code saves, and it also shares when
		// the code is the share code.
		if (requestCode == PermissionUtils.REQ_STORAGE_PERMISSION_CODE) {
			List<String> paths = new ArrayList<String>();
			findPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), paths);
			showImageGrid(paths, false);
		} else {
			saveMeme(requestCode == PermissionUtils.REQ_STORAGE_WRITE_AND_SHARE_PERMISSION_CODE);
		}
	}

	private void saveMeme(boolean share) {
		File folder = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
		folder.mkdirs();
		// The millisecond timestamp gives each save its own file rather than overwriting an
		// earlier one.
		File file = new File(folder, "meme_" + System.currentTimeMillis() + ".png");
		// Rendered at the fixed 800x1000 output size, whatever the screen size.
		Bitmap bitmap = editorView.renderFinalImage(OUTPUT_WIDTH, OUTPUT_HEIGHT);
		try {
			FileOutputStream output = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
			// On a write error there is no toast, no share and no preview.
			return;
		}
		Utility.toast(this, getString(R.string.saved_to, file.getAbsolutePath()));
		// The bitmap already in memory feeds the preview, so the file is not read back.
		if (share) {
			shareMeme(file);
		} else {
			showPreview(file, bitmap);
		}
	}

	private void shareMeme(File file) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		// The stream is a file Uri pointing at the saved file in the public Pictures folder.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		startActivity(Intent.createChooser(intent, getString(R.string.share)));
	}

	private void showCategories() {
		final ResourceHelper resourceHelper = ResourceHelper.getInstance(this);
		// The tapped index picks the category name, whose images are then loaded from assets
		// (fromAssets true).
		final String[] categories = resourceHelper.getCategoryList().toArray(new String[0]);
		showChoices(R.string.add_sticker, categories, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showImageGrid(resourceHelper.getImageList(categories[which]), true);
			}
		});
	}

	private void showChoices(int titleId, String[] choices, DialogInterface.OnClickListener listener) {
		// Every list dialog goes through here. The listener gets the tapped index, and each caller
		// uses it on the same array it passed in.
		new AlertDialog.Builder(this).setTitle(titleId).setItems(choices, listener).show();
	}

	// The images of a sticker category, or the user's pictures; the tapped one is added.
	private void showImageGrid(final List<String> paths, boolean fromAssets) {
		// One loader per grid dialog. AUTO_FIT lays out as many THUMBNAIL_SIZE columns as the
		// dialog's width holds.
		final ImageLoader imageLoader = new ImageLoader(this, fromAssets, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
		GridView gridView = new GridView(this);
		gridView.setNumColumns(GridView.AUTO_FIT);
		gridView.setColumnWidth(THUMBNAIL_SIZE);
		// Resource id 0 works because getView builds each cell itself and never inflates one.
		gridView.setAdapter(new ArrayAdapter<String>(this, 0, paths) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused as it is, and only its image is loaded again.
				ImageView imageView = (ImageView) convertView;
				if (imageView == null) {
					imageView = new ImageView(MainEditor.this);
					imageView.setLayoutParams(new GridView.LayoutParams(THUMBNAIL_SIZE, THUMBNAIL_SIZE));
				}
				imageLoader.loadImage(paths.get(position), imageView);
				return imageView;
			}
		});
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(gridView).show();
		// Set after show so it can close the shown dialog before adding the picked image at the
		// middle of the visible panels.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				addEntity(new ImageEntity(getResources(), paths.get(position)));
			}
		});
	}

	// The saved meme, zoomable; a long press shares it and a fling closes it.
	private void showPreview(final File file, Bitmap bitmap) {
		ImageView imageView = new ImageView(this);
		imageView.setImageBitmap(bitmap);
		final AlertDialog preview = new AlertDialog.Builder(this).setView(imageView).show();
		// LongPressAndFlingListener passes a fling to w only while the image is not zoomed in, so
		// a zoomed preview stays open.
		uk.co.senab.photoview.d attacher = new uk.co.senab.photoview.d(imageView);
		attacher.u = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				shareMeme(file);
				return true;
			}
		};
		attacher.w = new uk.co.senab.photoview.d.OnFlingListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				preview.dismiss();
				return true;
			}
		};
	}

	// An empty text changes nothing. A new text is added; an edited one keeps its place.
	private void showTextDialog(final TextEntity textEntity) {
		final EditText editText = new EditText(this);
		// Null means a new text. A TextEntity passed in is edited in place.
		if (textEntity != null) {
			editText.setText(textEntity.getText());
		}
		new AlertDialog.Builder(this)
				.setTitle(textEntity == null ? R.string.add_text : R.string.edit)
				.setView(editText)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = editText.getText().toString();
						// Only a zero-length text is dropped; a text of spaces is still added.
						if (text.length() == 0) {
							return;
						}
						if (textEntity == null) {
							addEntity(new TextEntity(getResources(), text));
						} else {
							textEntity.setText(text);
							// reload runs after setText, so it works on the new text.
							textEntity.reload(MainEditor.this);
							editorView.invalidate();
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private void withStoragePermission(int requestCode) {
		// With access already held, the action runs at once. Otherwise the request code goes with
		// the request, the read code with the read rationale, and save and share with the write
		// one.
		if (PermissionUtils.hasRequiredStoragePermissions(this)) {
			onStoragePermitted(requestCode);
		} else {
			PermissionUtils.requestStoragePermissions(this, requestCode, getString(
					requestCode == PermissionUtils.REQ_STORAGE_PERMISSION_CODE
							? R.string.storage_read_rationale : R.string.storage_write_rationale));
		}
	}
}
