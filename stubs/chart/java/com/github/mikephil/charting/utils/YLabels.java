/*
 * Stand-in for MPAndroidChart's YLabels (the library is served by no registry reachable here):
 * how LineChart writes the y labels. Only the members this app calls.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Typeface;

public class YLabels {
    public Typeface typeface;
    public int labelCount = 6;

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setLabelCount(int count) {
        labelCount = count;
    }
}
