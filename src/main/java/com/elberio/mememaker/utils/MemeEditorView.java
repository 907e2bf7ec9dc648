/*
 * Hosts a meme editor as a custom view: a grid of up to two panels per row, movable image and text
 * entities, and freehand strokes. In edit mode 1 touches go to a MultiTouchController, which calls
 * back into getDraggableObjectAtPoint, selectObject, getPositionAndScale and setPositionAndScale
 * to pick, raise and move entities. In edit mode 2 touchStart, touchMove and touchUp build a
 * stroke that is committed to an off-screen bitmap and kept in allFPPaths so refreshFPCanvas can
 * replay it. renderFinalImage redraws panels, entities and strokes at export size, and
 * saveEditorState and resumePrevState persist the same fields in the same order.
 */
package com.elberio.mememaker.utils;

import a.a.a.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.elberio.mememaker.MainEditor;
import com.elberio.mememaker.R;
import com.elberio.mememaker.utils.MultiTouchController.MultiTouchObjectCanvas;
import com.elberio.mememaker.utils.MultiTouchController.PointInfo;
import com.elberio.mememaker.utils.MultiTouchController.PositionAndScale;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Custom View for Meme editor
 * Popup
 * Touch Interaction
 * 
 */
public class MemeEditorView extends View implements MultiTouchObjectCanvas {

	public static final String STATE_FILE = "meme_editor_view.dat";

	/**
	 * With two panels per row this caps the layout at 12 panels; addPanel rejects the 13th because
	 * ceil(13 / 2.0) = 7.
	 */
	private static final int MAX_ROWS = 6;

	private static final int MIN_STROKE_WIDTH = 3;

	/**
	 * Bit flags read by getPositionAndScale: bit 2 picks separate x/y scaling over one averaged
	 * scale, and bit 1 sets the angle flag; the constructor's value 1 gives averaged scale plus
	 * angle.
	 */
	private int uiMode;
	// App edit mode: 1=general edit mode, 2=free draw mode
	private int editMode;
	// row count of the layout
	private int numRows;
	private int numPanels;
	/**
	 * Stays 0 until onMeasure first sees a parent height above 0, which fixes panelHeight once.
	 */
	private int measuredHeight;

	private int panelHeight;
	/**
	 * Drawn in list order, so the last entity is painted on top; selectObject relies on this to
	 * raise an entity.
	 */
	List<Entity> allEntities;

	/**
	 * The stroke being drawn now; it also carries the color, width and eraser flag that later
	 * strokes inherit.
	 */
	private SerializablePath fPaintPath;

	/**
	 * Strokes live on their own transparent bitmap so eraser strokes clear only ink, not the
	 * panels or entities beneath.
	 */
	private Bitmap bitmapFP;
	private List<SerializablePath> allFPPaths;
	private Paint paintFP;
	/**
	 * Used only to replay stored paths, so replaying never changes paintFP's eraser mode or color.
	 */
	private Paint paintFPBu;

	private Paint paintPanel;
	private Paint paintBitmap;

	private float fPaintX;
	/**
	 * Last accepted touch point, which touchMove uses as the curve's control point.
	 */
	private float fPaintY;

	private Canvas mainCanvas;

	private Context context;

	MultiTouchController touchController;
	Vibrator vibrator;
	d quickActionImage, quickActionText;
	/**
	 * Set by selectObject and used by the long-click handler, getSelectedEntity and
	 * removeSelectedEntity.
	 */
	int selectedIndex;

	public MemeEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		uiMode = 1;
		editMode = 1;
		numRows = 2;
		panelHeight = 0;
		numPanels = 4;
		measuredHeight = 0;

		allEntities = new ArrayList<Entity>();

		fPaintPath = new SerializablePath();
		allFPPaths = new ArrayList<SerializablePath>();
		paintFP = new Paint();
		paintFP.setAntiAlias(true);
		paintFP.setDither(true);
		paintFP.setColor(Color.BLACK);
		paintFP.setStyle(Paint.Style.STROKE);
		paintFP.setStrokeJoin(Paint.Join.ROUND);
		paintFP.setStrokeCap(Paint.Cap.ROUND);
		paintFP.setStrokeWidth(MIN_STROKE_WIDTH);

		paintFPBu = new Paint();
		paintFPBu.setAntiAlias(true);
		paintFPBu.setDither(true);
		paintFPBu.setColor(Color.BLACK);
		paintFPBu.setStyle(Paint.Style.STROKE);
		paintFPBu.setStrokeJoin(Paint.Join.ROUND);
		paintFPBu.setStrokeCap(Paint.Cap.ROUND);
		paintFPBu.setStrokeWidth(MIN_STROKE_WIDTH);

		paintPanel = new Paint();
		paintBitmap = new Paint(Paint.DITHER_FLAG);

		// initialize touch handling class
		touchController = new MultiTouchController(this);

		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		setHapticFeedbackEnabled(false);

		// initialize pop up windows
		quickActionImage = new d(context);

		quickActionText = new d(context);

		// Long clicks are handled only while exactly one object is held and has not moved, so a
		// drag never opens the menu.
		setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (touchController.dragOccurred()) {
					return true;
				}

				// only react while a single object is being held (drag mode)
				if (touchController.getMode() != MultiTouchController.MODE_DRAG) {
					return true;
				}

				vibrator.vibrate(30);

				Entity selectedEntity = allEntities.get(selectedIndex);

				if (selectedEntity instanceof ImageEntity) {
					// The entity's bounding box, truncated to ints, anchors the image or text
					// object before it is shown.
					quickActionImage.setAnchor(new Rect((int) selectedEntity.getMinX(),
							(int) selectedEntity.getMinY(),
							(int) selectedEntity.getMaxX(),
							(int) selectedEntity.getMaxY()));
					// Show Image Options
					quickActionImage.show(v);

				} else if (selectedEntity instanceof TextEntity) {
					quickActionText.setAnchor(new Rect((int) selectedEntity.getMinX(),
							(int) selectedEntity.getMinY(),
							(int) selectedEntity.getMaxX(),
							(int) selectedEntity.getMaxY()));
					// Show Text Options
					quickActionText.show(v);
				}

				// Returning false after showing leaves the long click unconsumed.
				return false;
			}
		});
	}

	/**
	 * draw panels to get all partions of the meme
	 * 
	 * @param canvas
	 * @param forRendering
	 */
	private void drawPanels(Canvas canvas, boolean forRendering) {
		// With forRendering the row height comes from the target canvas, so the grid scales to the
		// export bitmap rather than to panelHeight.
		paintPanel.setColor(Color.BLACK);
		paintPanel.setStrokeWidth(2);

		int w, h;
		if (forRendering) {
			w = canvas.getWidth();
			h = canvas.getHeight() / numRows;
		} else {
			w = getWidth();
			h = panelHeight;
		}

		// draw horizontal line
		for (int i = 1; i <= numRows; i++) {
			canvas.drawLine(0, i * h, w, (i * h), paintPanel);
		}

		// With an odd panel count the last row holds one full-width panel, so the middle divider
		// stops a row early; for 5 panels, 3 rows and h = 100, it runs from 0 to 200.
		int m = numPanels % 2 == 1 ? 1 : 0;
		int nh = numRows * h;
		if (m == 1) {
			nh = nh - h;
		}

		// vertical line
		canvas.drawLine(w / 2f, 0, w / 2f, nh, paintPanel);
	}

	// Watermark drawing is currently disabled
	private void drawWatermark(Canvas canvas) {
	}

	private void touchMove(float x, float y) {
		float dx = Math.abs(x - fPaintX);
		float dy = Math.abs(y - fPaintY);
		// Moves under 1 pixel on both axes are ignored, so the path doesn't fill with tiny
		// segments.
		if (dx >= 1 || dy >= 1) {
			// Smooths the line by curving to the midpoint with the previous point as control; from
			// (10,10) to (14,12) the curve ends at (12,11).
			fPaintPath.quadTo(fPaintX, fPaintY, (x + fPaintX) / 2, (y + fPaintY) / 2);
			fPaintPath.addPoints(new float[] { fPaintX, fPaintY,
					(fPaintX + x) / 2, (fPaintY + y) / 2 });
			fPaintX = x;
			fPaintY = y;

		}

	}

	private void touchStart(float x, float y) {
		fPaintPath.addPoints(new float[] { x, y });
		// The path geometry is reset before moveTo, so each stroke starts fresh at the touch
		// point.
		fPaintPath.reset();
		fPaintPath.moveTo(x, y);
		fPaintX = x;
		fPaintY = y;
	}

	private void touchUp() {
		// The lineTo closes the gap between the last midpoint and the finger's final position.
		fPaintPath.lineTo(fPaintX, fPaintY);
		fPaintPath.setColor(paintFP.getColor());
		// Committing to mainCanvas makes the stroke part of bitmapFP, which onDraw then shows
		// instead of the live path.
		mainCanvas.drawPath(fPaintPath, paintFP);
		allFPPaths.add(new SerializablePath(fPaintPath));
		// A new object replaces fPaintPath before removePoints and reset, so neither is the copy
		// just stored in allFPPaths.
		fPaintPath = new SerializablePath(fPaintPath);
		fPaintPath.removePoints();
		fPaintPath.reset();
		((MainEditor) context).undoAction(View.VISIBLE);
	}

	public void addEntity(Entity entity) {
		allEntities.add(entity);

		// if multi touch is not supported
		if (!MainEditor.isSupportedMultiTouch) {
			for (Entity tempEntity : allEntities) {
				tempEntity.setLastSelected(false);
				tempEntity.setSelected(false);
			}
			// just selected new entity
			entity.setLastSelected(true);
			entity.setSelected(true);
		}
		invalidate();
	}

	/**
	 * Add new panel
	 */
	public void addPanel() {
		numPanels++;
		// Two panels per row, rounded up: 5 panels need 3 rows.
		int tempNumRows = (int) Math.ceil(numPanels / 2.0);
		if (tempNumRows > MAX_ROWS) {
			Utility.toast(context, context.getString(R.string.max_limit_panels));
			numPanels--;
		} else {
			numRows = tempNumRows;
			// The view grows by whole rows of the fixed panelHeight, and the stroke bitmap is
			// rebuilt to the new height.
			setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (panelHeight * numRows)));
			refreshFPCanvas();
			invalidate();
		}
	}

	public boolean disableEraser() {
		paintFP.setXfermode(null);
		fPaintPath.setEraserMode(false);
		return true;
	}

	public boolean enableEraser() {
		// CLEAR makes paintFP erase pixels of bitmapFP; the path's flag makes refreshFPCanvas and
		// renderFinalImage repeat the erase on replay.
		paintFP.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		fPaintPath.setEraserMode(true);
		return true;
	}

	// Handle touch events on an object
	// Can be anything if MultiTouchObject is implemented
	@Override
	public Entity getDraggableObjectAtPoint(PointInfo touchPoint) {
		float px = touchPoint.getX();
		float py = touchPoint.getY();

		Entity entity = null;

		// Every entity is deselected, and the last one in the list containing the point wins,
		// which is the topmost as drawn.
		for (Entity tempEntity : allEntities) {
			tempEntity.setSelected(false);
			tempEntity.setLastSelected(false);

			if (tempEntity.within(px, py)) {
				// Stops a parent container from taking over the gesture once an entity is under
				// the finger.
				getParent().requestDisallowInterceptTouchEvent(true);
				entity = tempEntity;
			}
		}

		invalidate();
		return entity;
	}

	public int getEditMode() {
		return editMode;
	}

	// These callbacks must work together to set the correct position
	// and scale, from the original position, scale and angle, and
	// the original and new touch points.
	// If this is improperly implemented, the object will jump around the
	// screen.
	public void getPositionAndScale(Entity entity, PositionAndScale objPosAndScaleOut) {
		// With uiMode 1 the averaged scale flag is true, the separate x/y flag false and the angle
		// flag true.
		objPosAndScaleOut.set(
				entity.getCenterX(),
				entity.getCenterY(), (uiMode & 2) == 0, (entity.getScaleX() + entity.getScaleY()) / 2, (uiMode & 2) != 0,
				entity.getScaleX(),
				entity.getScaleY(), (uiMode & 1) != 0, entity.getAngle());
	}
	
	/**
	 * Each Object overload casts to Entity, so only Entity instances may be handed to the
	 * controller.
	 */
	@Override
	public void getPositionAndScale(Object obj, PositionAndScale objPosAndScaleOut) {
		getPositionAndScale((Entity) obj, objPosAndScaleOut);
	}

	public d getQuickActionImage() {
		return quickActionImage;
	}

	public d getQuickActionText() {
		return quickActionText;
	}

	public Entity getSelectedEntity() {
		return allEntities.get(selectedIndex);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	protected void onDraw(Canvas canvas) {
		// draw the panels
		drawPanels(canvas, false);

		// iterate through entities and draw
		for (Entity entity : allEntities) {
			entity.draw(canvas, false);
		}

		// The first draw after layout creates the stroke bitmap, since it needs the measured
		// width.
		if (mainCanvas == null) {
			refreshFPCanvas();
		}
		canvas.drawBitmap(bitmapFP, 0, 0, paintBitmap);

		// draw the stroke currently being painted
		paintFP.setColor(fPaintPath.getColor());
		paintFP.setStrokeWidth(fPaintPath.getStrokeWidth());
		canvas.drawPath(fPaintPath, paintFP);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onMeasure(int, int)
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int containerHeight = ((LinearLayout) getParent()).getHeight();
		// The first positive parent height fixes the layout: a height of 800 with 2 rows gives
		// panelHeight 400, and later passes use panelHeight * numRows so added rows extend the
		// view.
		if (containerHeight > 0 && measuredHeight == 0) {
			measuredHeight = containerHeight;
			panelHeight = measuredHeight / numRows;
			setMeasuredDimension(getMeasuredWidth(), measuredHeight);
		} else {
			setMeasuredDimension(getMeasuredWidth(), panelHeight * numRows);
		}
	}

	// process touch events for this view
	public boolean onTouchEvent(MotionEvent event) {
		if (editMode == 1) {
			// pass the events to the MultiTouch handler first,
			// then to the default view handling.
			touchController.onTouchEvent(event);
			// super.onTouchEvent still runs after the controller, which keeps the long-click
			// listener working.
			return super.onTouchEvent(event);
		} else if (editMode == 2) {
			// do free hand work: capture touch event and draw the stroke
			getParent().requestDisallowInterceptTouchEvent(true);
			float x = event.getX();
			float y = event.getY();
			// In draw mode every event is consumed and the parent is barred from intercepting, so
			// scrolling doesn't steal strokes.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchStart(x, y);
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					touchMove(x, y);
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					touchUp();
					invalidate();
					break;
			}
		}
		// Any other edit mode also consumes the event and does nothing.
		return true;
	}

	// Handle touch events on an object
	// Can be anything if MultiTouchObject is implemented
	public boolean pointInObjectGrabArea(PointInfo touchPoint, Entity entity) {
		if (entity.grabAreaWithinPoint(touchPoint.getX(), touchPoint.getY())) {
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean pointInObjectGrabArea(PointInfo touchPoint, Object obj) {
		return pointInObjectGrabArea(touchPoint, (Entity) obj);
	}
	
	public void refreshFPCanvas() {
		if (bitmapFP != null) {
			bitmapFP.recycle();
		}

		// All stored strokes are replayed in order onto a new bitmap, each with its own color,
		// width and eraser mode, so this also redraws after allFPPaths changes.
		bitmapFP = Bitmap.createBitmap(getMeasuredWidth(), panelHeight * numRows, Bitmap.Config.ARGB_8888);
		mainCanvas = new Canvas(bitmapFP);
		for (SerializablePath tempPath : allFPPaths) {
			if (tempPath.isEraserMode()) {
				paintFPBu.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			} else {
				paintFPBu.setXfermode(null);
			}
			paintFPBu.setColor(tempPath.getColor());
			paintFPBu.setStrokeWidth(tempPath.getStrokeWidth());
			mainCanvas.drawPath(tempPath, paintFPBu);
		}
	}

	/**
	 * Only the list changes here; the visible ink changes after refreshFPCanvas replays what
	 * remains.
	 */
	public boolean removeLastStroke() {
		if (allFPPaths.isEmpty()) {
			return false;
		}
		allFPPaths.remove(allFPPaths.size() - 1);
		return true;
	}

	/**
	 * Remove last panel
	 */
	public void removePanel() {
		int tempNumPanels = numPanels - 1;
		// At least one panel is kept: going from 3 to 2 panels drops numRows to 1.
		if (tempNumPanels > 0) {
			numPanels--;
			numRows = (int) Math.ceil(numPanels / 2.0);
			setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (panelHeight * numRows)));
			invalidate();
		}
	}

	public void removeSelectedEntity() {
		Entity entity = allEntities.get(selectedIndex);
		if (entity instanceof ImageEntity) {
			// Image entities hand their resource back to ResourceHelper before leaving the list.
			ResourceHelper.getInstance(context).releaseDrawable(((ImageEntity) entity).getResourcePath());
		}
		allEntities.remove(selectedIndex);
	}

	public Bitmap renderFinalImage(float pixelWidth, float pixelHeight) {
		float viewWidth = getWidth();
		float viewHeight = panelHeight * numRows;

		// pixelHeight is treated as the height of two panels: with pixelHeight 1000 and
		// panelHeight 400 the scale is 1.25, so each row is 500 pixels tall.
		float tempScale = pixelHeight / 2 / panelHeight;
		float tempHeight = panelHeight * tempScale;

		Bitmap bitmap = Bitmap.createBitmap(
				(int) (pixelWidth),
				(int) (tempHeight) * numRows,
				Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);
		canvas.drawARGB(0xFF, 0xFF, 0xFF, 0xFF);
		drawPanels(canvas, true);

		for (Entity entity : allEntities) {
			// Entities get the view's on-screen size so they can map their own coordinates to the
			// output canvas.
			entity.drawWithScale(canvas, viewWidth, viewHeight);
		}

		// now draw the painted strokes
		Bitmap bitmapFP = Bitmap.createBitmap(
				(int) pixelWidth,
				(int) (tempHeight) * numRows,
				Bitmap.Config.ARGB_8888);

		Canvas fpCanvas = new Canvas(bitmapFP);
		Matrix VSMatrix = new Matrix();
		// Scales screen coordinates to output pixels on each axis independently.
		VSMatrix.setScale(canvas.getWidth() / viewWidth, canvas.getHeight() / viewHeight);

		for (SerializablePath tempPath : allFPPaths) {
			Path transformedPath = new Path();
			tempPath.transform(VSMatrix, transformedPath);

			paintFPBu.setColor(tempPath.getColor());

			paintFPBu.setStrokeWidth(tempPath.getStrokeWidth());
			paintFPBu.setXfermode(null);
			if (tempPath.isEraserMode()) {
				paintFPBu.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			} else {
				paintFPBu.setXfermode(null);
			}
			fpCanvas.drawPath(transformedPath, paintFPBu);
		}

		drawWatermark(canvas);
		// The stroke layer is composited on top of the panels and entities last.
		canvas.drawBitmap(bitmapFP, 0, 0, null);
		return bitmap;
	}

	public void resumePrevState() {
		try {
			ObjectInputStream input = new ObjectInputStream(context.openFileInput(STATE_FILE));
			// The reads must follow saveEditorState's order: both lists first, then the four ints.
			allEntities = (List<Entity>) input.readObject();
			allFPPaths = (List<SerializablePath>) input.readObject();

			panelHeight = input.readInt();
			measuredHeight = input.readInt();
			numRows = input.readInt();
			numPanels = input.readInt();

			for (SerializablePath tempPath : allFPPaths) {
				tempPath.loadPathPoints();
			}

			// Entities are reloaded through the iterator so any that fail can be removed during
			// the loop.
			for (Iterator<Entity> iterator = allEntities.iterator(); iterator.hasNext();) {
				Entity tempEntity = iterator.next();
				try {
					tempEntity.reload(context);
				} catch (Exception e) {
					// An entity that can't load, such as a picture deleted since, is left out.
					e.printStackTrace();
					iterator.remove();
				}
			}
			// Close the ObjectInputStream
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A state read only in part is dropped, so the editor starts empty.
			allEntities = new ArrayList<Entity>();
			allFPPaths = new ArrayList<SerializablePath>();
		}
	}

	public void saveEditorState() {
		try {
			ObjectOutputStream output = new ObjectOutputStream(
					context.openFileOutput(STATE_FILE, Context.MODE_PRIVATE));
			// The write order here defines the file format that resumePrevState reads back.
			output.writeObject(allEntities);
			output.writeObject(allFPPaths);
			output.writeInt(panelHeight);
			output.writeInt(measuredHeight);
			output.writeInt(numRows);
			output.writeInt(numPanels);
			output.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	// Select an object
	public void selectObject(Entity entity, PointInfo touchPoint) {
		if (entity != null) {
			entity.setSelected(true);
			// if not multitouch then display the selected image
			// alone
			if (!MainEditor.isSupportedMultiTouch) {
				entity.setLastSelected(true);
			}

			// whenever user selects another image
			// make it as the top most by removing & re-adding it
			if (!entity.isLocked()) {
				// Moving an unlocked entity to the end of the list draws it on top; locked ones
				// keep their place.
				allEntities.remove(entity);
				allEntities.add(entity);
			}
			// The index is taken after the reorder so it points at the entity's new position.
			selectedIndex = allEntities.indexOf(entity);
		} else {
			// if device supports multitouch
			// then don't have anything selected
			// selectedIndex may be past the end once the held entity was deleted.
			if (MainEditor.isSupportedMultiTouch && selectedIndex < allEntities.size()) {
				Entity selectedEntity = allEntities.get(selectedIndex);
				selectedEntity.setSelected(false);
			}
		}
		invalidate();
	}
	
	@Override
	public void selectObject(Object o, PointInfo touchPoint) {
		selectObject((Entity)o, touchPoint);
	}

	public void setEditMode(int editMode) {
		this.editMode = editMode;
	}

	public void setFPStrokeWidth(int width) {
		// Widths below the minimum are raised to it: a request of 1 becomes 3.
		if (width < MIN_STROKE_WIDTH) {
			width = MIN_STROKE_WIDTH;
		}
		fPaintPath.setStrokeWidth(width);
	}

	public void setFPaintColor(int color) {
		fPaintPath.setColor(color);
	}

	public boolean setPositionAndScale(Entity entity,
			MultiTouchController.PositionAndScale newObjPosAndScale, PointInfo touchPoint) {
		// if the image is not locked; then only we can do scale & pan
		if (!entity.isLocked()) {
			// Locked entities ignore moves but still return true.
			entity.setPosition(newObjPosAndScale);
			invalidate();
		}
		return true;
	}

	@Override
	public boolean setPositionAndScale(Object o, PositionAndScale newObjPosAndScale, PointInfo touchPoint) {
		return setPositionAndScale((Entity) o, newObjPosAndScale, touchPoint);
	}
	
}
