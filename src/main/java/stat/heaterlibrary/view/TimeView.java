/*
 * Wraps a line chart (MyLineView) and five text labels from an inflated layout, and forwards data,
 * color, listener and clearing calls straight to the chart. On each touch it first works out the
 * chart's bounds in window coordinates once, then passes the horizontal bounds to the chart.
 * Touches whose y lies inside the vertical band are forwarded to the chart. A release always asks
 * the chart to show its data.
 */
package stat.heaterlibrary.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import stat.heaterlibrary.Bin.UiBin;
import stat.heaterlibrary.R;
import stat.heaterlibrary.help.MyLog;
import stat.heaterlibrary.interface1.ShowDataInterfacel;

public class TimeView extends LinearLayout {

    private MyLineView myLineView;
    /**
     * Together with right, top and bottom, this stays at zero until initRuler runs; all four at
     * zero means the bounds are not yet computed.
     */
    private float left;
    private float right;
    private float top;
    private float bottom;
    private TextView[] textViews;
    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimeView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.time_layout, this);
        initView();
    }

    private void initView() {
        myLineView = (MyLineView) findViewById(R.id.myLineView);
        // Exactly five labels are created, and setTime writes one string to each.
        textViews = new TextView[5];
        textViews[0] = (TextView) findViewById(R.id.textView1);
        textViews[1] = (TextView) findViewById(R.id.textView2);
        textViews[2] = (TextView) findViewById(R.id.textView3);
        textViews[3] = (TextView) findViewById(R.id.textView4);
        textViews[4] = (TextView) findViewById(R.id.textView5);
    }

    public float  getLeft2() {
        return left;
    }

    public void setTime(String [] strs) {
        // Arrays shorter than five are ignored whole; longer arrays show only their first five
        // entries.
        if (strs==null||strs.length<5){
            return;
        }
        for (int i = 0; i < textViews.length; i++) {
            MyLog.log("strs[i]:"+strs[i]);
            textViews[i].setText(strs[i]);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    // Computes the ruler bounds in window coordinates once, while they are still unset.
    @SuppressLint("NewApi")
    public void initRuler() {
        // Example: with this view at window (20,100) and height 80, and the chart at x 10 with
        // width 300, left is 30, right 330, top 100 and bottom 180.
        if(left == 0 && right == 0 && top==0 && bottom==0) {
            int[] leftAndTop = new int[2];
            getLocationInWindow(leftAndTop);
            float myLeft = leftAndTop[0];
            float myTop = leftAndTop[1];
            int myWidth = getWidth();
            int myHeight = getHeight();

            float ruleX = myLineView.getX();
            float ruleY = myLineView.getY();
            int ruleWidth = myLineView.getWidth();
            int ruleHeight = myLineView.getHeight();

            left = myLeft + ruleX;
            right = left + ruleWidth;
            top=myTop;
            bottom=top+myHeight;
            // Only the horizontal bounds go to the chart; the vertical range stays here for the
            // hit test.
            myLineView.setLAndR(left,right);

        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This runs on every touch, but computes only while all bounds are zero, so sizes are
        // taken after layout.
        initRuler();
        float x = event.getX();
        float y = event.getY();
        boolean isTouch =
        isInTimeView(x, y);
        if(isTouch) {
            invalidate();
            MyLog.log(left+":"+right);
            myLineView.onTouchEvent(event);
        }else{
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                // A down press outside the band clears the chart's flag, so the chart no longer
                // treats the gesture as on the line.
                myLineView.IsOnLineView=false;
            }
        }
        // This check runs whether or not the touch was inside the band.
        if (MotionEvent.ACTION_UP ==event.getAction()){
            myLineView.showData();
        }
        return false;
    }
    public boolean isInTimeView(float x, float y) {

        // Only the vertical band is checked; x is ignored.
        return y > top&&y<bottom ;
    }

    public void setLineColor(UiBin uiBin) {
        myLineView.setLineColor(uiBin);
    }

    public boolean isInTimeViewLeftRight(float x, float y) {


        // Same vertical-only test as isInTimeView.
        return y > top && y<bottom;
    }

    public void setShowDataListener(ShowDataInterfacel showData) {
        myLineView.setShowDataListener(showData);
    }
    public void clear(){
        myLineView.clear();
    }
    public void setBytes(byte[] bytes) {
        myLineView.setBytes(bytes);
    }
    public void clearBs(){
        myLineView.clearBs();
    }

    public byte[] getTempBytes() {
        return myLineView.getTempBytes();
    }

    public float getRight2() {
        return right;
    }
}
