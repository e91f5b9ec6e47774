/*
 * A horizontal slider widget picks a whole number from 0 to 199 by dragging a cursor over a ruler
 * image inflated from temp_holiday_layout. The first layout pass fixes the ruler's pixel bounds
 * and the pixels-per-unit factor, then parks the cursor at the left end with the fill line
 * collapsed. Touches within the view's vertical band go to touchEvent, which moves the label,
 * marker and line image, turns the finger x into a value and reports it to the TemptListener.
 * setData goes the other way: it places the cursor and label for a given value without reporting
 * it.
 */
package stat.heaterlibrary.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import stat.heaterlibrary.R;

/**
 * 自定制温度view
 *
 */

@SuppressLint("NewApi")
public class HolidayView extends LinearLayout {

    /**
     * 游标
     */
    private TextView cursor_textView;
    /**
     * 游标的竖线
     */
    private ImageView cursor_ImageView;
    /**
     * 刻度
     */
    private ImageView ruler_imageView;

    /**
     * Usable track bounds in pixels: the ruler image's left and right edges shifted by half the
     * cursor label width.
     */
    private int left;
    private int right;
    private TemptListener onT;
    /**
     * Pixels per unit across 199 steps.
     */
    private float coefficient;
    /**
     * Label width, captured once at the first layout for positioning in touchEvent.
     */
    private int cursor_textView_w;

    private ImageView line_imageView;

    public interface TemptListener {
        public void getTemp(int t);
    }

    public HolidayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.temp_holiday_layout, this);
        initView();
    }

    public HolidayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HolidayView(Context context) {
        super(context);
        init(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // initRuler must run before initCursor, because initCursor positions the cursor from left.
        initRuler();
        initCursor();
    }

    private void initCursor() {
        // The label ends at left, and the marker image is centered under it using the widths from
        // the layout params.
        cursor_textView.setX(left - cursor_textView.getWidth());
        float x = cursor_textView.getX();
        ViewGroup.LayoutParams layoutParams = cursor_textView.getLayoutParams();
        float w = layoutParams.width;
        ViewGroup.LayoutParams cursor_ImageView_lp = this.cursor_ImageView.getLayoutParams();
        int imageWidth = cursor_ImageView_lp.width;
        cursor_ImageView.setX(x + w / 2 - imageWidth / 2);
        line_imageView.setRight(0);
    }

    private void initView() {
        cursor_ImageView = (ImageView) findViewById(R.id.cursor_ImageView);
        cursor_textView = (TextView) findViewById(R.id.cursor_textView);
        ruler_imageView = (ImageView) findViewById(R.id.ruler_imageView);
        line_imageView = (ImageView) findViewById(R.id.line_imageView);
    }

    private int top, bottom;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        boolean isFlag = false;

        // Only y is checked against the stored band, because touchEvent clamps x itself.
        if (y > top && y < bottom) {
            isFlag = true;
        }

        if (isFlag) {
            touchEvent(event);
        }

        return super.onTouchEvent(event);
    }

    private void initRuler() {
        // All-zero bounds mean the ruler has not been measured yet. Once they are set, later
        // layouts keep them.
        if (left == 0 && right == 0 && top == 0 && bottom == 0) {
            int[] l = new int[2];
            this.getLocationInWindow(l);
            int x1 = l[0];
            int y1 = l[1];
            left = ruler_imageView.getLeft() + cursor_textView.getWidth() / 2;
            right = ruler_imageView.getRight() + cursor_textView.getWidth() / 2;
            top = y1;
            bottom = y1 + this.getHeight();

            // Example: a 995 px span gives 5 px per unit.
            coefficient = (float) ((right - left) / 199.0);

            cursor_textView_w = cursor_textView.getWidth();
        }
    }

    private void touchEvent(MotionEvent event) {
        float x = event.getX();
        // Clamping to the span caps the value: at right, (right - left) / coefficient is 199, so
        // the rounded value needs no upper clamp.
        if (x >= right) {
            x = right;
        } else if (x <= left) {
            x = left;
        }

        // The label is drawn to the left of the finger. The marker and the line end sit a quarter
        // label width in from the label's left edge.
        float x2 = x - cursor_textView_w;

        if (x2 < 0) {
            x2 = 0;
        }

        if (x2 > right) {
            x2 = right;
        }
        cursor_textView.setX(x2);
        cursor_ImageView.setX(x2 + cursor_textView_w / 4);
        line_imageView.setRight((int) x2 + cursor_textView_w / 4);
        // Example: with left 40 and coefficient 5, a finger at 540 gives 500 / 5 = 100.
        x = x - left;
        if (x < 0) {
            x = 0;
        }
        float i = 0;
        if (x != 0) {
            i = x / coefficient;
        }

        int round = Math.round(i);
        cursor_textView.setText("" + round);

        if (onT != null) {
            onT.getTemp(round);
        }
    }

    public void setTempListener(TemptListener onT) {
        this.onT = onT;
    }

    public void setData(int round) {
        // Maps the value back to x, using the marker width as the offset, and sets the text first.
        // The line image is left as it was and the listener is not called.
        float x = round * coefficient + cursor_ImageView.getWidth();
        cursor_textView.setText("" + round);
        cursor_textView.setX(x);
        float x2 = cursor_textView.getX();
        cursor_ImageView.setX(x2 + cursor_textView.getWidth() / 4);
    }
}
