/*
 * A drawing stroke that extends Path and also keeps its raw points, colour, width and eraser flag,
 * so the stroke can be stored and later rebuilt with loadPathPoints. Colour and width start from
 * PrefHelper's pen settings at the moment the path is created.
 */
package com.elberio.mememaker.utils;

import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SerializablePath extends Path implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<float[]> points = new ArrayList<float[]>();
    private int color = PrefHelper.penColor;

    private boolean isEraserMode = false;
    private int strokeWidth = PrefHelper.penSize;

    public SerializablePath() {
        super();
    }

    /**
     * The copy shares the same points list object, so addPoints on either path affects both until
     * removePoints gives one of them a new list.
     */
    public SerializablePath(SerializablePath another) {
        super(another);
        this.points = another.points;
        this.color = another.color;
        this.isEraserMode = another.isEraserMode;
        this.strokeWidth = another.strokeWidth;
    }

    public void addPoints(float[] points) {
        this.points.add(points);
    }

    public int getColor() {
        return color;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public boolean isEraserMode() {
        return isEraserMode;
    }

    // The first entry is the start point, every later entry holds a quadratic segment
    public void loadPathPoints() {
        // The list needs at least one entry. Calling this again appends the same segments after a
        // fresh moveTo. Each later array holds four values: control x and y, then end x and y.
        float[] firstPoint = points.get(0);
        moveTo(firstPoint[0], firstPoint[1]);

        for (int i = 1; i < points.size(); i++) {
            float[] nextPoint = points.get(i);
            quadTo(nextPoint[0], nextPoint[1], nextPoint[2], nextPoint[3]);
        }
    }

    public void removePoints() {
        this.points = new ArrayList<float[]>();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setEraserMode(boolean isEraserMode) {
        this.isEraserMode = isEraserMode;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
