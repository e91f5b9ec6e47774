/*
 * Stand-in for MPAndroidChart's Entry (the library is served by no registry reachable here): one
 * value at an index of the chart's x labels. Only the members this app calls.
 */
package com.github.mikephil.charting.data;

public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
