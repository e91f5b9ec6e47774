/*
 * Stand-in for MPAndroidChart's LineChart (the library is served by no registry reachable here): a
 * View that keeps its LineData and draws each data set's line in its colour over the x labels,
 * with y labels in the chart's unit. No animation, touch or legend. Only the members this app
 * calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.util.List;

/**
 * Unlike MPAndroidChart's LineChart, this stub takes no touch input, so there is no zoom, drag or
 * highlight on tap.
 */
public class LineChart extends View {
    private static final float LABEL_SIZE = 18f;
    private final XLabels xLabels = new XLabels();
    private final YLabels yLabels = new YLabels();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String description = "";
    private String unit = "";
    private boolean drawYValues = true;
    private boolean drawVerticalGrid;
    private boolean drawGridBackground = true;
    private boolean drawLegend = true;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /** Draws the data at once. */
    public void animateX(int millis) {
        invalidate();
    }

    public void setDrawYValues(boolean draw) {
        drawYValues = draw;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawVerticalGrid(boolean draw) {
        drawVerticalGrid = draw;
    }

    public void setDrawGridBackground(boolean draw) {
        drawGridBackground = draw;
    }

    public void setDrawLegend(boolean draw) {
        drawLegend = draw;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public XLabels getXLabels() {
        return xLabels;
    }

    public YLabels getYLabels() {
        return yLabels;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = LABEL_SIZE * 3;
        float top = LABEL_SIZE;
        float right = getWidth() - LABEL_SIZE;
        float bottom = getHeight() - LABEL_SIZE * 2;
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        paint.setTextSize(LABEL_SIZE);
        paint.setColor(Color.GRAY);
        if (data == null || data.getXVals().size() < 2) {
            return;
        }
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.entries) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (min > max) {
            return;
        }
        if (max == min) {
            max = min + 1;
        }
        List<String> xVals = data.getXVals();
        float stepX = (right - left) / (xVals.size() - 1);
        float scaleY = (bottom - top) / (max - min);

        // x labels, at most about one per 80 px, with the vertical grid lines
        paint.setTypeface(xLabels.typeface);
        paint.setStyle(Paint.Style.FILL);
        int every = Math.max(1, (int) Math.ceil(80 / stepX));
        for (int i = 0; i < xVals.size(); i += every) {
            float x = left + i * stepX;
            float w = xLabels.centerText ? paint.measureText(xVals.get(i)) / 2 : 0;
            canvas.drawText(xVals.get(i), x - w, getHeight() - LABEL_SIZE / 2, paint);
            if (drawVerticalGrid) {
                canvas.drawLine(x, top, x, bottom, paint);
            }
        }
        // y labels in the chart's unit
        paint.setTypeface(yLabels.typeface);
        for (int i = 0; i < yLabels.labelCount; i++) {
            float v = min + (max - min) * i / Math.max(1, yLabels.labelCount - 1);
            canvas.drawText(String.format("%.1f", v) + unit, 0, bottom - (v - min) * scaleY, paint);
        }
        // The description is written at the top right here, while MPAndroidChart writes it at the
        // bottom right of the chart.
        if (description.length() > 0) {
            canvas.drawText(description, right - paint.measureText(description), top, paint);
        }
        for (LineDataSet set : data.getDataSets()) {
            Path path = new Path();
            float lastX = 0;
            float lastY = 0;
            for (int i = 0; i < set.entries.size(); i++) {
                Entry e = set.entries.get(i);
                float x = left + e.getXIndex() * stepX;
                float y = bottom - (e.getVal() - min) * scaleY;
                if (i == 0) {
                    path.moveTo(x, y);
                } else if (set.cubic) {
                    // A smooth line is built from quadratic curves through the midpoints between
                    // entries, where MPAndroidChart draws cubic Bézier curves.
                    path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
                } else {
                    path.lineTo(x, y);
                }
                lastX = x;
                lastY = y;
                if (drawYValues) {
                    canvas.drawText(String.valueOf(e.getVal()), x, y, paint);
                }
            }
            if (set.cubic) {
                path.lineTo(lastX, lastY);
            }
            if (set.filled && !set.entries.isEmpty()) {
                Path fill = new Path(path);
                fill.lineTo(lastX, bottom);
                fill.lineTo(left + set.entries.get(0).getXIndex() * stepX, bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.fillColor);
                paint.setAlpha(set.fillAlpha);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.lineWidth);
            paint.setColor(set.color);
            canvas.drawPath(path, paint);
        }
        // The legend here is only each set's label written in its colour along the top edge, while
        // MPAndroidChart draws a coloured shape beside each label below the chart.
        if (drawLegend) {
            float x = left;
            paint.setStyle(Paint.Style.FILL);
            for (LineDataSet set : data.getDataSets()) {
                paint.setColor(set.color);
                canvas.drawText(set.label, x, top, paint);
                x += paint.measureText(set.label) + LABEL_SIZE;
            }
        }
    }
}
