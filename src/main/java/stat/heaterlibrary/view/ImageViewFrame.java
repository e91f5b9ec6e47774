/*
 * Draws the image as usual, then a stroked rectangle over it in the paint's colour and width. Each
 * setter calls invalidate, so a change shows at once.
 */
package stat.heaterlibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with a border around it, in a colour and width that can be set.
 */
public class ImageViewFrame extends ImageView {
    private final Paint paint = new Paint();

    public ImageViewFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setColour(int colour) {
        paint.setColor(colour);
        invalidate();
    }

    public void setBorderWidth(int width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the rectangle is inset by half the width. With width
        // 4 it runs from 2 to width − 2, and the whole border stays inside the view.
        float half = paint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
    }
}
