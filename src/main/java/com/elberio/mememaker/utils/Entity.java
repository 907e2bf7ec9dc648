/*
 * Holds the shared placement state of an item drawn on the editing canvas: center, scale and
 * angle, plus the unrotated bounds and a bottom-right grab square that setPosition derives from
 * width and height. The hit tests in within and grabAreaWithinPoint read only those derived
 * fields, so they are current only after setPosition has run. Subclasses supply load, draw, mirror
 * and unload, and reload calls load with the stored center after clearing isFirstLoad. Paints and
 * bitmaps are transient, so they are not serialized and must be rebuilt after deserialization.
 */
package com.elberio.mememaker.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.elberio.mememaker.MainEditor;

import java.io.Serializable;

public abstract class Entity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Rotation in radians; ImageEntity converts it to degrees when drawing.
	 */
	protected float angle;
	protected transient Bitmap lockedIcon;

	protected float centerX;
	protected float centerY;

	protected int displayHeight;

	protected int displayWidth;

	/**
	 * Corners of the 40-pixel grab square, set by setPosition.
	 */
	protected float grabX1;
	protected float grabX2;
	protected float grabY1;

	protected float grabY2;

	protected int height;

	protected boolean isAreaSelected;

	/**
	 * True until the first load; ImageEntity uses it to choose a default scale instead of the
	 * stored one.
	 */
	protected boolean isFirstLoad;
	protected boolean isLastSelected;
	protected boolean isLocked;
	protected boolean isSelected;
	protected float maxX;
	protected float maxY;
	protected float minX;
	protected float minY;
	protected transient Paint paint;
	protected transient Paint boundingPaint;

	protected float scaleX;
	protected float scaleY;

	protected float startMidX;
	protected float startMidY;

	/**
	 * Bit flags; both constructors set 1, and bit 2 selects independent x and y scaling in
	 * setPosition.
	 */
	protected int uiMode;
	protected int width;

	public Entity(Resources res) {
		isFirstLoad = true;
		isLocked = false;
		isLastSelected = false;
		isSelected = false;
		isAreaSelected = false;
		uiMode = 1;
		paint = new Paint();
		boundingPaint = new Paint();
		boundingPaint.setColor(Color.RED);
		boundingPaint.setStyle(Paint.Style.STROKE);
		boundingPaint.setStrokeWidth(3);
		calculateDimension(res);
	}

	/**
	 * Unlike the Resources constructor, this one does not measure the display, so displayWidth and
	 * displayHeight stay zero.
	 */
	public Entity() {
		isFirstLoad = true;
		isLocked = false;
		isLastSelected = false;
		isSelected = false;
		isAreaSelected = false;
		uiMode = 1;
		paint = new Paint();
		boundingPaint = new Paint();
		boundingPaint.setColor(Color.RED);
		boundingPaint.setStyle(Paint.Style.STROKE);
		boundingPaint.setStrokeWidth(3);
	}

	protected void calculateDimension(Resources res) {
		DisplayMetrics dm = res.getDisplayMetrics();
		// Width is the larger metric in landscape and the smaller otherwise: metrics of 1080 by
		// 1920 in landscape give 1920 wide and 1080 high.
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			displayWidth = Math.max(dm.widthPixels, dm.heightPixels);
			displayHeight = Math.min(dm.widthPixels, dm.heightPixels);
		} else {
			displayWidth = Math.min(dm.widthPixels, dm.heightPixels);
			displayHeight = Math.max(dm.widthPixels, dm.heightPixels);
		}
	}

	abstract public void draw(Canvas canvas, boolean forSaving);

	abstract public void drawWithScale(Canvas canvas, float displayWidth,
			float displayHeight);

	public float getAngle() {
		return angle;
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public int getHeight() {
		return height;
	}

	public float getMaxX() {
		return maxX;
	}

	public float getMaxY() {
		return maxY;
	}

	public float getMinX() {
		return minX;
	}

	public float getMinY() {
		return minY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Answers true only on devices without multitouch support; the test is inclusive on all edges.
	 */
	public boolean grabAreaWithinPoint(float x, float y) {
		if (!MainEditor.isSupportedMultiTouch) {
			if (x >= grabX1 && x <= grabX2) {
				if (y >= grabY1 && y <= grabY2) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isAreaSelected() {
		return isAreaSelected;
	}

	public boolean isLocked() {
		return isLocked;
	}

	abstract public void load(Context mContext, float centerX, float centerY);

	public abstract void mirror();

	public void reload(Context mContext) {
		isFirstLoad = false;
		load(mContext, centerX, centerY);
	}

	public void setAreaSelected(boolean areaSelected) {
		isAreaSelected = areaSelected;
	}

	public void setLastSelected(boolean isLastSelected) {
		this.isLastSelected = isLastSelected;
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}

	/**
	 * width / 2 is integer division before scaling, so width 101 at scale 2 gives a half width of
	 * 100, not 101. Center 500, width 200 and scale 1.5 give minX 350 and maxX 650. The bounds
	 * ignore angle.
	 */
	protected void setPosition(float centerX, float centerY, float scaleX,
			float scaleY, float angle) {
		float scaledHalfWidth = width / 2 * scaleX;
		float scaledHalfHeight = height / 2 * scaleY;
		minX = centerX - scaledHalfWidth;
		minY = centerY - scaledHalfHeight;
		maxX = centerX + scaledHalfWidth;
		maxY = centerY + scaledHalfHeight;
		this.centerX = centerX;
		this.centerY = centerY;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.angle = angle;

		// Grab area in the bottom-right corner
		grabX1 = maxX - 40;
		grabY1 = maxY - 40;
		grabX2 = maxX;
		grabY2 = maxY;

	}

	protected void setPosition(MultiTouchController.PositionAndScale newImgPos) {
		// Bit 2 of uiMode enables independent x/y stretching
		float newScaleX = (uiMode & 2) != 0 ? newImgPos
				.getScaleX() : newImgPos.getScale();
		float newScaleY = (uiMode & 2) != 0 ? newImgPos
				.getScaleY() : newImgPos.getScale();
		setPosition(newImgPos.getXOff(), newImgPos.getYOff(), newScaleX,
				newScaleY, newImgPos.getAngle());
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	abstract public void unload();

	/**
	 * Inclusive test against the unrotated bounds from the last setPosition call.
	 */
	public boolean within(float x, float y) {
		if (x >= minX && x <= maxX) {
			if (y >= minY && y <= maxY) {
				return true;
			}
		}
		return false;
	}

}
