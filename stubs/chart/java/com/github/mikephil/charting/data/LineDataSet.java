/*
 * Stand-in for MPAndroidChart's LineDataSet (the library is served by no registry reachable here):
 * the entries of one line and how LineChart draws it. Only the members this app calls.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;

public class LineDataSet {
    public final ArrayList<Entry> entries;
    public final String label;
    public float lineWidth = 1f;
    public int color = Color.BLACK;
    public boolean cubic;
    public boolean filled;
    public int fillColor = Color.BLACK;
    public int fillAlpha = 85;

    public LineDataSet(ArrayList<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDrawCubic(boolean cubic) {
        this.cubic = cubic;
    }

    public void setDrawFilled(boolean filled) {
        this.filled = filled;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    /** Circles at the points are not drawn by this stand-in. */
    public void setCircleSize(float size) {
    }

    public void setCircleColor(int color) {
    }

    /** Nothing is highlighted by this stand-in. */
    public void setHighLightColor(int color) {
    }
}
