/*
 * Stand-in for MPAndroidChart's XLabels (the library is served by no registry reachable here):
 * how LineChart writes the x labels. Only the members this app calls.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Typeface;

public class XLabels {
    public enum XLabelPosition {
        BOTTOM
    }

    public boolean centerText;
    public XLabelPosition position = XLabelPosition.BOTTOM;
    public Typeface typeface;

    public void setCenterXLabelText(boolean center) {
        centerText = center;
    }

    public void setPosition(XLabelPosition position) {
        this.position = position;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
