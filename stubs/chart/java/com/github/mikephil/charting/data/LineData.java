/*
 * Stand-in for MPAndroidChart's LineData (the library is served by no registry reachable here):
 * the x labels and the lines drawn over them. Only the members this app calls.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class LineData {
    private final ArrayList<String> xVals;
    private final ArrayList<LineDataSet> dataSets;

    public LineData(ArrayList<String> xVals, ArrayList<LineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public ArrayList<String> getXVals() {
        return xVals;
    }

    public ArrayList<LineDataSet> getDataSets() {
        return dataSets;
    }
}
