/*
 * Places a resource image on the canvas. load fetches the drawable for resourcePath through
 * ResourceHelper, takes its intrinsic size and either picks a default scale or reuses the stored
 * placement, and draw then rotates the drawable about the center of its bounds. drawWithScale
 * redraws it for a canvas of another size by repositioning it for that call. mirror flips the
 * bitmap and toggles isMirrored, which is serialized so that a later load can flip the new
 * drawable again.
 */
package com.elberio.mememaker.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.elberio.mememaker.R;

public class ImageEntity extends Entity {

	private static final long serialVersionUID = 1L;
	private transient BitmapDrawable drawable;
	private String resourcePath;
	private transient ResourceHelper resHelper;
	private boolean isMirrored = false;

	/**
	 * The drawable reference is shared with the source, and display size is not measured here.
	 * isMirrored is copied, so that load mirrors the copy's fresh drawable again.
	 */
	public ImageEntity(Resources res, ImageEntity imageEntity) {
		super();
		this.drawable = imageEntity.drawable;
		this.resourcePath = imageEntity.resourcePath;
		this.scaleX = imageEntity.scaleX;
		this.scaleY = imageEntity.scaleY;
		this.centerX = imageEntity.centerX;
		this.centerY = imageEntity.centerY;
		this.angle = imageEntity.angle;
		this.isMirrored = imageEntity.isMirrored;
	}

	/**
	 * Only stores the path; the drawable and size stay unset until load runs.
	 */
	public ImageEntity(Resources res, String resourcePath) {
		super(res);
		this.resourcePath = resourcePath;
	}

	@Override
	public void draw(Canvas canvas, boolean forSaving) {
		// save and the final restore keep the rotation from affecting later drawing on the same
		// canvas. drawable must be loaded, and lockedIcon too when the entity is locked.
		canvas.save();
		final float cx = (maxX + minX) / 2;
		final float cy = (maxY + minY) / 2;
		drawable.setBounds((int) minX, (int) minY, (int) maxX, (int) maxY);

		// Rotate the canvas at center
		canvas.translate(cx, cy);
		// Radians to degrees: an angle of pi/2 rotates by 90.
		canvas.rotate(angle * 180.0f / (float) Math.PI);
		canvas.translate(-cx, -cy);

		if (isSelected)
			canvas.drawRect(drawable.getBounds(), boundingPaint);
		drawable.draw(canvas);

		// Draw grab area
		if (isLastSelected) {
			Rect rect = new Rect((int) grabX1, (int) grabY1, (int) grabX2,
					(int) grabY2);
			canvas.drawRect(rect, boundingPaint);
		}

		// The lock icon sits inside the bottom-right corner of the bounds and is left out of saved
		// output.
		if (isLocked && !forSaving) {
			canvas.drawBitmap(lockedIcon, (int) maxX - lockedIcon.getWidth(),
					(int) maxY - lockedIcon.getHeight(), paint);
		}

		canvas.restore();
	}

	@Override
	public void drawWithScale(Canvas canvas, float displayWidth,
			float displayHeight) {
		// The factors map screen coordinates onto the target canvas: a 2000-pixel canvas for a
		// 1000-pixel display gives 2, so center x 300 becomes 600 and scale 0.5 becomes 1.0.
		float scaleXFactor = canvas.getWidth() / displayWidth;
		float scaleYFactor = canvas.getHeight() / displayHeight;

		float adjustedScaleX = scaleXFactor * scaleX;
		float adjustedScaleY = scaleYFactor * scaleY;

		float adjXOff = centerX * scaleXFactor;
		float adjYOff = centerY * scaleYFactor;
		float screenCenterX = centerX;
		float screenCenterY = centerY;
		float screenScaleX = scaleX;
		float screenScaleY = scaleY;
		setPosition(adjXOff, adjYOff, adjustedScaleX, adjustedScaleY, angle);
		draw(canvas, true);
		// Restores the on-screen position kept above, because setPosition overwrote the center,
		// scale and bounds used for hit tests.
		setPosition(screenCenterX, screenCenterY, screenScaleX, screenScaleY, angle);
	}

	public String getResourcePath() {
		return resourcePath;
	}

	@Override
	public void load(Context mContext, float centerX, float centerY) {
		this.startMidX = centerX;
		this.startMidY = centerY;
		resHelper = ResourceHelper.getInstance(mContext);
		drawable = resHelper.getResourceDrawable(resourcePath);
		lockedIcon = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.lock_icon);
		// Width and height must be set before setPosition, which derives the bounds from them.
		width = drawable.getIntrinsicWidth();
		height = drawable.getIntrinsicHeight();

		float newScaleX = 1.0f;
		float newScaleY = 1.0f;
		// The longer image side becomes about 15% of the longer display side: display 1920, image
		// 400x200 gives 1920/400 = 4.8, scale 0.72.
		if (isFirstLoad) {
			newScaleX = (float) (0.15 * ((float) Math.max(displayWidth, displayHeight) / Math
					.max(width, height)));
			newScaleY = newScaleX;
			isFirstLoad = false;
		} else {
			// boundingPaint is transient, so it is rebuilt here; the centerX and centerY arguments
			// are replaced by the stored center, and the stored scale is kept.
			boundingPaint = new Paint();
			boundingPaint.setColor(Color.RED);
			boundingPaint.setStyle(Paint.Style.STROKE);
			boundingPaint.setStrokeWidth(3);

			centerX = this.centerX;
			centerY = this.centerY;
			newScaleX = scaleX;
			newScaleY = scaleY;
			if (isMirrored)
				reMirror();
		}
		setPosition(centerX, centerY, newScaleX, newScaleY, angle);
	}

	@Override
	public void mirror() {
		Matrix m1 = new Matrix();
		// Row-major matrix with x scale -1, a horizontal flip; createBitmap applies it with
		// filtering to a new bitmap.
		float[] mValues = { -1, 0, 0, 0, 1, 0, 0, 0, 1 };
		m1.setValues(mValues);

		Bitmap bmp = Bitmap.createBitmap(drawable.getBitmap(), 0, 0, drawable
				.getBitmap().getWidth(), drawable.getBitmap().getHeight(), m1,
				true);
		drawable = new BitmapDrawable(bmp);
		// Because this toggles, two calls return the image to its original orientation.
		isMirrored = !isMirrored;
	}

	/**
	 * Same flip as mirror, but leaves isMirrored unchanged, so load can reapply a stored mirror
	 * state.
	 */
	protected void reMirror() {
		Matrix m1 = new Matrix();
		float[] mValues = { -1, 0, 0, 0, 1, 0, 0, 0, 1 };
		m1.setValues(mValues);

		Bitmap bmp = Bitmap.createBitmap(drawable.getBitmap(), 0, 0, drawable
				.getBitmap().getWidth(), drawable.getBitmap().getHeight(), m1,
				true);
		drawable = new BitmapDrawable(bmp);
	}

	@Override
	public void unload() {
		// Only the drawable is dropped; load must run again before draw.
		drawable = null;
	}

}
