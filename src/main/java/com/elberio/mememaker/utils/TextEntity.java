/*
 * Models a block of multi-line text that can be placed, rotated, mirrored, drawn and hit-tested on
 * a canvas. load splits the text into lines, sizes the block from the longest line and the line
 * count, and sets its position from a centre point. Custom serialization writes only the text,
 * size, color, angle, first-load flag and font name, and readObject rebuilds the Paint. The lines
 * are not written, so load must run after deserializing and before drawing. drawWithScale
 * temporarily moves and resizes the text to the canvas scale, then puts it back.
 */
package com.elberio.mememaker.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.elberio.mememaker.MainApp;
import com.elberio.mememaker.R;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class TextEntity extends Entity {

	private static final long serialVersionUID = 1L;
	/**
	 * Padding added to the computed width and height and around both the selection box and the
	 * touch rectangle.
	 */
	private static final int RECT_PADDING = 10;
	private transient Rect textRect;
	private String text;
	private int textSize;
	private int color;
	private String fontStyle;
	/**
	 * Filled by load from text; draw iterates it and mirror rewrites it in place.
	 */
	private List<String> textLines = new ArrayList<String>();

	public TextEntity(Resources res, String hint) {
		super(res);
		textRect = new Rect();
		textSize = PrefHelper.textSize;
		color = PrefHelper.textColor;

		text = hint;
		fontStyle = PrefHelper.fontStyle;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		paint.setColor(color);
		paint.setTypeface(Typeface.createFromAsset(res.getAssets(),
				PrefHelper.FONT_FOLDER + fontStyle));

	}

	public TextEntity(Resources res, TextEntity te) {
		super(res);
		textRect = new Rect();
		textSize = te.textSize;
		color = te.color;

		text = te.text;
		fontStyle = te.fontStyle;

		// Takes the same list object as te, so mirroring either entity also changes the other's
		// lines.
		textLines = te.textLines;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(te.textSize);
		paint.setColor(te.color);
		paint.setTypeface(Typeface.createFromAsset(res.getAssets(),
				PrefHelper.FONT_FOLDER + te.fontStyle));
	}

	/**
	 * Picks the line with the most characters, not the widest in pixels, and multiplies one line's
	 * bound height by the line count: bounds 200x40 over 3 lines give width 210 and height 130;
	 * textLines must hold at least one line.
	 */
	private void calculateBounds() {
		textRect = new Rect();

		String longest = getLongestStr(textLines);
		paint.getTextBounds(longest, 0, longest.length(), textRect);

		width = textRect.width() + RECT_PADDING;
		height = textRect.height() * textLines.size() + RECT_PADDING;

	}

	/**
	 * Reads fields in exactly the order writeObject writes them; the font asset is loaded through
	 * the application context because no Resources are at hand here.
	 */
	private void readObject(ObjectInputStream aInputStream)
			throws IOException, ClassNotFoundException {
		text = aInputStream.readObject().toString();
		textSize = aInputStream.readInt();
		color = aInputStream.readInt();
		angle = aInputStream.readFloat();
		isFirstLoad = aInputStream.readBoolean();
		fontStyle = aInputStream.readObject().toString();

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		paint.setColor(color);
		paint.setTypeface(Typeface.createFromAsset(MainApp.getContext()
				.getAssets(), PrefHelper.FONT_FOLDER + fontStyle));
	}

	/**
	 * The box extends a full width and height on each side of the centre: centre 100 with width 50
	 * gives minX 50 and maxX 150, so its midpoint equals the centre.
	 */
	private void setPosition(float centerX, float centerY, float angle) {
		this.minX = centerX - width;
		this.minY = centerY - height;
		this.maxX = centerX + width;
		this.maxY = centerY + height;
		this.centerX = centerX;
		this.centerY = centerY;
		this.angle = angle;
	}

	private void writeObject(ObjectOutputStream aOutputStream)
			throws IOException {
		aOutputStream.writeObject(text);
		aOutputStream.writeInt(textSize);
		aOutputStream.writeInt(color);
		aOutputStream.writeFloat(angle);
		aOutputStream.writeBoolean(isFirstLoad);
		aOutputStream.writeObject(fontStyle);
	}

	@Override
	public void draw(Canvas canvas, boolean hideLock) {
		canvas.save();

		float drawX = (minX + maxX) / 2;
		float drawY = (minY + maxY) / 2;

		canvas.translate(drawX, drawY);
		// The angle is in radians and is converted to degrees, rotating about the midpoint.
		canvas.rotate(180 * angle / (float) Math.PI);
		canvas.translate(-drawX, -drawY);

		// Taken before the loop moves drawY down, so it marks the top edge of the selection box.
		int top = (int) drawY;

		for (String line : textLines) {
			// The baseline moves down one font spacing before each line, so the first baseline
			// sits one spacing below the centre.
			drawY += paint.getFontSpacing();
			canvas.drawText(line, drawX, drawY, paint);
		}

		if (isSelected) {
			int bottom = (int) drawY;
			// draw bounding box
			Rect rect = new Rect((int) drawX - RECT_PADDING,
					top - RECT_PADDING, (int) drawX + width + RECT_PADDING,
					bottom + RECT_PADDING);
			canvas.drawRect(rect, boundingPaint);
		}

		if (isLocked && !hideLock) {
			// Drawn while the rotation is active, so the icon turns with the text, its bottom
			// aligned to maxY.
			canvas.drawBitmap(lockedIcon, maxX, (int) maxY
					- lockedIcon.getHeight(), paint);
		}
		
		canvas.restore();
	}

	@Override
	public void drawWithScale(Canvas canvas, float displayWidth, float displayHeight) {
		float canvasWidth = canvas.getWidth();
		float canvasHeight = canvas.getHeight();
		
		// Maps the center into canvas space: a 1080-wide canvas with displayWidth 540 doubles
		// centerX.
		float scaledCenterX = canvasWidth / displayWidth * centerX;
		float scaledCenterY = canvasHeight / displayHeight * centerY;
		
		// Scales by the paint's current horizontal text scale as well as the canvas-to-display
		// ratio.
		float textSizeFactor = canvasWidth / displayWidth * paint.getTextScaleX();
		float oldScale = paint.getTextScaleX();
		
		float screenCenterX = centerX;
		float screenCenterY = centerY;
		
        setPosition(scaledCenterX, scaledCenterY, angle);
        paint.setTextSize(textSizeFactor * textSize);
        this.draw(canvas, true);
        
        // Restores the text size and the on-screen position kept above, so the on-screen entity
        // is unchanged after the scaled draw.
        paint.setTextSize(oldScale * textSize);
        setPosition(screenCenterX, screenCenterY, angle);
	}

	public int getColor() {
		return color;
	}

	public String getFontStyle() {
		return fontStyle;
	}

	/**
	 * Ties keep the earliest line because the comparison is strictly greater; an empty list throws
	 * on get(0).
	 */
	public String getLongestStr(List<String> strs) {
		String maxStr = strs.get(0);
		for (String str : strs) {
			maxStr = str.length() > maxStr.length() ? str : maxStr;
		}

		return maxStr;
	}

	public String getText() {
		return text;
	}

	public int getTextSize() {
		return textSize;
	}
	
	@Override
	public void load(Context context, float x, float y) {
		Resources res = context.getResources();
		
		calculateDimension(res);

		startMidX = x;
		startMidY = y;

		lockedIcon = BitmapFactory
				.decodeResource(res, R.drawable.lock_icon);
		
		textLines = new ArrayList<String>();
		// Trailing empty pieces are dropped, so "\n" yields no lines and the position is left
		// unchanged.
		String[] lines = text.split("\\n");

		if (lines.length != 0) {

			for (int j = 0; j < lines.length; j++)
				textLines.add(lines[j]);

			calculateBounds();

			float newAngle;
			// The first load places the text unrotated at x,y; later loads keep the stored centre
			// and angle.
			if (isFirstLoad) {
				newAngle = 0;
				isFirstLoad = false;
			} else {

				// load bounding paint
				boundingPaint = new Paint();
				boundingPaint.setColor(Color.RED);
				boundingPaint.setStyle(Style.STROKE);
				boundingPaint.setStrokeWidth(3);

				x = centerX;
				y = centerY;
				newAngle = angle;
			}

			setPosition(x, y, newAngle);
		}
	}

	@Override
	public void mirror() {
		// Only the lines are reversed; text keeps its order, so the next load restores it.
		for (int i = 0; i < textLines.size(); i++)
			textLines.set(i, new StringBuffer(textLines.get(i)).reverse()
					.toString());
	}

	public void setColor(int color) {
		this.color = color;
		paint.setColor(color);
	}

	public void setFontStyle(Context context, String fontStyle) {
		this.fontStyle = fontStyle;
		paint.setTypeface(Typeface.createFromAsset(context.getAssets(),
				PrefHelper.FONT_FOLDER + fontStyle));
		calculateBounds();
	}

	@Override
	protected void setPosition(MultiTouchController.PositionAndScale newImgPosAndScale) {
		setPosition(newImgPosAndScale.getXOff(), newImgPosAndScale.getYOff(),
				newImgPosAndScale.getAngle());
	}

	public void setText(String text) {
		// The new text is split into lines only on the next load.
		this.text = text;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
		paint.setTextSize(textSize);
		calculateBounds();
	}

	@Override
	public void unload() {
	}

	@Override
	public boolean within(float x, float y) {
		// Builds an unrotated rectangle from the midpoint down by one font spacing per line,
		// matching the area draw fills.
		float drawX = (maxX + minX) / 2;
		float drawY = (minY + maxY) / 2;
		float h = drawY + paint.getFontSpacing() * textLines.size();

		Rect rect = new Rect((int) drawX - RECT_PADDING, (int) drawY
				- RECT_PADDING, (int) drawX + width + RECT_PADDING, (int) h
				+ RECT_PADDING);
		return rect.contains((int) x, (int) y);
	}
	
	@Override
	public void setLastSelected(boolean selected) {
	}

}
