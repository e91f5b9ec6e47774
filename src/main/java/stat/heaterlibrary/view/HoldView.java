/*
 * A horizontal slider widget picks a whole number from 0 to 90 by dragging a cursor along a ruler
 * image inflated from a layout. On the first layout pass, initRuler records the ruler's pixel span
 * and pixels per unit, and then initCursor parks the cursor at the left end. Touches inside the
 * view's vertical band go to touchEvent. touchEvent moves the cursor label, its marker image and
 * the line image, converts the x position into a value and pushes it to the registered
 * TemptListener. setData places the cursor for a given value and does not notify the listener.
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
import stat.heaterlibrary.help.MyLog;

//自定制时间保持view
@SuppressLint("NewApi")
public class HoldView extends LinearLayout {
    /**
     * Label that moves with the finger and shows the current value as text.
     */
    private TextView cursor_textView;

    private ImageView cursor_ImageView;

    private ImageView ruler_imageView;

    /**
     * Pixel x bounds of the usable ruler span: the ruler edges shifted right by half the cursor
     * label width. Both stay 0 until the first layout.
     */
    private int left;
    private int right;

    private TemptListener onT;
    /**
     * Pixels per unit, which is the span divided by 90, so a distance from left divided by it
     * gives the value.
     */
    private float coefficient;
    /**
     * Cursor label width, cached at the first layout and used for all later touch placement.
     */
    private int cursor_textView_w;
    private ImageView line_imageView;

    /**
     * Callback that receives each value chosen by touch.
     */
    public interface TemptListener {
        public void getTemp(int t);
    }

    public HoldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.time_hold_layout, this);

        initView();
    }

    public HoldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HoldView(Context context) {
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
        // Puts the label's right edge on left, then centers the marker image under the label using
        // the widths from the layout params rather than measured widths.
        cursor_textView.setX(left - cursor_textView.getWidth());
        float x = cursor_textView.getX();
        ViewGroup.LayoutParams layoutParams = cursor_textView.getLayoutParams();
        float w = layoutParams.width;
        ViewGroup.LayoutParams cursor_ImageView_lp = this.cursor_ImageView.getLayoutParams();
        int imageWidth = cursor_ImageView_lp.width;
        cursor_ImageView.setX(x + w / 2 - imageWidth / 2);
        // Collapses the line image to zero width so no span shows as filled.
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
        boolean flag = false;
        // Only the vertical band set by initRuler is tested here, because touchEvent clamps x
        // later. The super result is returned either way.
        if (y > top && y < bottom) {
            flag = true;
        }
        if (flag) {
            touchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    private void initRuler() {

        // Runs only while all four bounds are still zero, so later layout passes keep the first
        // measurements.
        if (left == 0 && right == 0 && top == 0 && bottom == 0) {
            int[] l = new int[2];
            this.getLocationInWindow(l);
            int x1 = l[0];
            int y1 = l[1];
            left = ruler_imageView.getLeft()+ cursor_textView.getWidth() / 2;
            right = ruler_imageView.getRight()+ cursor_textView.getWidth()/2;
            top = y1;
            bottom = y1 + this.getHeight();

            // Example: left 50 and right 950 give 900 px over 90 units, which is 10 px per unit.
            coefficient = (float) ((right - left) / 90.0);

            cursor_textView_w = cursor_textView.getWidth();
        }
    }

    private void touchEvent(MotionEvent event) {
        float x = event.getX();
        // Clamping the finger to the ruler span keeps the value within 0..90 and keeps the cursor
        // on the track.
        if (x >= right) {
            x = right;
        } else if (x <= left) {
            x = left;
        }

        // The label sits to the left of the finger. Its marker and the line end are placed a
        // quarter label width right of the label's left edge.
        float x2 = x - cursor_textView_w;
        if (x2 < 0) {
            x2 = 0;
        }

       if (x2 >= right) {
            x2 = right;
        }
        cursor_textView.setX(x2);
        cursor_ImageView.setX(x2 + cursor_textView_w / 4);
        line_imageView.setRight((int) x2+cursor_textView_w/4);
        // Worked value: with left 50 and coefficient 10, a touch at x 500 gives 450 / 10 = 45.
        x = x - left;
        if (x < 0) {
            x = 0;
        }
        float i = 0;
        if (x != 0) {
            i = x / coefficient;
        }

        int round = Math.round(i);
        // Keeps the rounded value inside the ends of the scale.
        if(round<0){
            round=0;
        }else if(round>90){
            round=90;
        }
        cursor_textView.setText("" + round);
        if (onT != null) {
            onT.getTemp(round);
        }
    }

    public void setTempListener(TemptListener onT) {
        this.onT = onT;
    }

    public void setData(int round) {
        MyLog.log("coefficient:" + coefficient);
        // Inverse of touchEvent's mapping, but offset by the marker image width instead of left.
        // It moves the label and marker, leaves the line image unchanged and does not call the
        // listener.
        float x = round * coefficient + cursor_ImageView.getWidth() ;
        cursor_textView.setX(x);
        float x2 = cursor_textView.getX();
        cursor_ImageView.setX(x2+cursor_textView.getWidth()/4);
        cursor_textView.setText(round+"");
    }
}
