package com.elberio.mememaker.utils;

import android.view.MotionEvent;

/**
 * Turns touches into moves of the object under the finger: one finger drags it, or resizes it from
 * its grab area, and two fingers scale it by their spread and turn it by their turn, about its
 * centre. Angles are in radians.
 */
public class MultiTouchController {

	public interface MultiTouchObjectCanvas {

		Object getDraggableObjectAtPoint(PointInfo touchPoint);

		void getPositionAndScale(Object obj, PositionAndScale objPosAndScaleOut);

		boolean setPositionAndScale(Object obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

		void selectObject(Object obj, PointInfo touchPoint);

		boolean pointInObjectGrabArea(PointInfo touchPoint, Object obj);
	}

	public static class PointInfo {
		private int numPoints;
		private float x, y, x2, y2;

		// Takes the first two fingers that stay down; a finger going up is left out.
		private void set(MotionEvent event) {
			int upIndex = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
			numPoints = 0;
			for (int i = 0; i < event.getPointerCount() && numPoints < 2; i++) {
				if (i == upIndex) {
					continue;
				}
				if (numPoints == 0) {
					x = event.getX(i);
					y = event.getY(i);
				} else {
					x2 = event.getX(i);
					y2 = event.getY(i);
				}
				numPoints++;
			}
		}

		// distance and angle from the first finger to the second
		private float spread() {
			return (float) Math.hypot(x2 - x, y2 - y);
		}

		private float angle() {
			return (float) Math.atan2(y2 - y, x2 - x);
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}
	}

	public static class PositionAndScale {
		private float xOff, yOff, scale, scaleX, scaleY, angle;
		private boolean updateScale, updateScaleXY, updateAngle;

		/**
		 * What the flags leave out stays neutral: scale 1 and angle 0.
		 */
		public void set(float xOff, float yOff, boolean updateScale, float scale,
				boolean updateScaleXY, float scaleX, float scaleY, boolean updateAngle, float angle) {
			this.xOff = xOff;
			this.yOff = yOff;
			this.updateScale = updateScale;
			this.scale = updateScale ? scale : 1.0f;
			this.updateScaleXY = updateScaleXY;
			this.scaleX = updateScaleXY ? scaleX : 1.0f;
			this.scaleY = updateScaleXY ? scaleY : 1.0f;
			this.updateAngle = updateAngle;
			this.angle = updateAngle ? angle : 0.0f;
		}

		public float getXOff() {
			return xOff;
		}

		public float getYOff() {
			return yOff;
		}

		public float getScale() {
			return scale;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public float getAngle() {
			return angle;
		}
	}

	// 0: nothing held, 1: one finger holds an object, 2: two fingers hold it
	private static final int MODE_NOTHING = 0;
	static final int MODE_DRAG = 1;
	private static final int MODE_PINCH = 2;

	private MultiTouchObjectCanvas objectCanvas;
	private PointInfo currPt = new PointInfo();
	private PositionAndScale startPosAndScale = new PositionAndScale();
	private PositionAndScale currPosAndScale = new PositionAndScale();
	private Object selectedObject;
	private int mode = MODE_NOTHING;
	private boolean isResizing;
	private boolean dragOccurred;

	// Where the gesture started: the first finger, the fingers' spread (for a resize, the finger's
	// distance from the centre) and the fingers' angle.
	private float startX, startY, startSpread, startAngle;

	public MultiTouchController(MultiTouchObjectCanvas objectCanvas) {
		this.objectCanvas = objectCanvas;
	}

	public boolean dragOccurred() {
		return dragOccurred;
	}

	public int getMode() {
		return mode;
	}

	public boolean onTouchEvent(MotionEvent event) {
		currPt.set(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				dragOccurred = false;
				selectedObject = objectCanvas.getDraggableObjectAtPoint(currPt);
				if (selectedObject != null) {
					objectCanvas.selectObject(selectedObject, currPt);
					isResizing = objectCanvas.pointInObjectGrabArea(currPt, selectedObject);
					anchor(MODE_DRAG);
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				// The gesture starts again from the fingers that are down now.
				if (selectedObject != null) {
					isResizing = false;
					anchor(currPt.numPoints == 2 ? MODE_PINCH : MODE_DRAG);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (selectedObject != null) {
					move();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (selectedObject != null) {
					objectCanvas.selectObject(null, currPt);
					selectedObject = null;
				}
				mode = MODE_NOTHING;
				break;
		}
		return selectedObject != null;
	}

	private void anchor(int newMode) {
		mode = newMode;
		objectCanvas.getPositionAndScale(selectedObject, startPosAndScale);
		startX = currPt.x;
		startY = currPt.y;
		if (mode == MODE_PINCH) {
			startSpread = currPt.spread();
			startAngle = currPt.angle();
		} else {
			startSpread = (float) Math.hypot(startX - startPosAndScale.xOff, startY - startPosAndScale.yOff);
		}
	}

	private void move() {
		PositionAndScale start = startPosAndScale;
		float xOff = start.xOff;
		float yOff = start.yOff;
		float factor = 1.0f;
		float angle = start.angle;
		if (mode == MODE_PINCH) {
			factor = currPt.spread() / startSpread;
			angle += currPt.angle() - startAngle;
		} else if (isResizing) {
			factor = (float) Math.hypot(currPt.x - xOff, currPt.y - yOff) / startSpread;
		} else {
			xOff += currPt.x - startX;
			yOff += currPt.y - startY;
		}
		if (currPt.x != startX || currPt.y != startY) {
			dragOccurred = true;
		}
		currPosAndScale.set(xOff, yOff, start.updateScale, start.scale * factor, start.updateScaleXY,
				start.scaleX * factor, start.scaleY * factor, start.updateAngle, angle);
		objectCanvas.setPositionAndScale(selectedObject, currPosAndScale, currPt);
	}
}
