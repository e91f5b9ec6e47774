/*
 * A 12-segment color bar lets the user paint segments by dragging, and each segment holds a byte
 * id whose color comes from DataService. Committed ids live in bs and pending ids in tempBs, where
 * -1 means unset, and onDraw paints a pending id over the committed one. Touch down and rightward
 * drags write the current UiBin's id into tempBs, and leftward drags clear entries. Release copies
 * pending entries into bs, and each down or move reports the segment under the finger to the
 * ShowDataInterfacel. setLAndR must be called before use because it sets the track bounds and the
 * segment width d.
 */
package stat.heaterlibrary.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import stat.heaterlibrary.Bin.UiBin;
import stat.heaterlibrary.help.MyLog;
import stat.heaterlibrary.interface1.ShowDataInterfacel;
import stat.heaterlibrary.service.DataService;

@SuppressLint("NewApi")
public class MyLineView extends LinearLayout {

    private ShowDataInterfacel showDataInterfacel;
    private boolean isClear;
    private Paint mPaint;
    private float startX;
    private float stopX;
    /**
     * Committed segment ids: 12 entries, with -1 meaning empty.
     */
    private byte bs[];
    /**
     * Segment width in pixels, a twelfth of the span from setLAndR. It is zero until then, which
     * makes every drawn segment zero length.
     */
    private float d;
    private int height;
    private float left;
    private float right;
    /**
     * Pending ids, laid over bs during drawing and in getTempBytes.
     */
    private byte[] tempBs;

    private float mLastX;
    public boolean IsOnLineView;

    private UiBin uiBin;
    private Context context;

    public MyLineView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // tempBs is still null here, so getTempBs gives it a fresh all -1 array.
        tempBs = getTempBs();
        dataService = DataService.GetBin(context);
        bs = getBs();
        mPaint = new Paint();
        mPaint.setColor(0xffff0000);
        mPaint.setStrokeWidth(5);
        setBackgroundColor(Color.BLACK);
    }

    public MyLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private Bitmap mBitmap;
    private float mCurrX;
    DataService dataService;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int mWidth = getWidth();
        int mHeight = getHeight();
        // When isClear is set, a blank bitmap replaces the cached one and the paint color goes
        // back to the current UiBin's color.
        if (isClear) {
            isClear = false;
            mBitmap = Bitmap.createBitmap(mWidth, mHeight, Config.ARGB_8888);
            mPaint.setColor(Color.BLUE);
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);
            if (uiBin != null) {
                mPaint.setColor(uiBin.getColor());
            }
        } else {
            int i = mHeight / 2;
            // While the height field stays 0, the stroke width equals the view height, so each
            // line fills the full band.
            setStrokeWidth(mHeight);
            if (mBitmap == null) {
                mBitmap = Bitmap.createBitmap(mWidth, mHeight, Config.ARGB_8888);
            }
            if (bs != null) {
                Canvas tmpCanvas = new Canvas(mBitmap);
                // Segment j spans j*d to (j+1)*d, measured from x 0. It is drawn on a bitmap that
                // persists between frames, and the bitmap is then copied to the screen.
                for (int j = 0; j < bs.length; j++) {
                    float startX = j * d;
                    float stopX = (j + 1) * d;
                    if (tempBs[j] != -1) {
                        mPaint.setColor(getColor(tempBs[j]));
                    } else {
                        mPaint.setColor(getColor(bs[j]));
                    }
                    tmpCanvas.drawLine(startX, i, stopX, i, mPaint);
                }
                canvas.drawBitmap(mBitmap, 0, 0, mPaint);
            }
        }
    }

    private int getColor(byte b) {
        return dataService.getColor(b);
    }

    private void setStrokeWidth(int h) {
        if (height == 0) {
            mPaint.setStrokeWidth(h);
        }
    }

    public float getIndex(float mCurrX) {
        // Truncated segment number, one segment to the left of the finger. Example: d 50 and x 175
        // give (175 - 50) / 50 = 2.5, truncated to 2.
        float i = (int) ((mCurrX - d) / d);
        MyLog.log("i:" + i);
        return i;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamping to the track keeps the indexes near 0..11.
        mCurrX = (int) event.getX();
        if (mCurrX >= right) {
            mCurrX = right;
        } else if (mCurrX <= left) {
            mCurrX = left;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                startX = mCurrX;
                float index = getIndex(mCurrX);
                MyLog.log("index" + index);
                // uiIndex is rounded before clamping, and it is the value the listener receives.
                int uiIndex = Math.round(index);
                if (index < 0) {
                    index = 0;
                } else if (index >= 12) {
                    index = 12 - 1;
                }
                // A touch within the first segment past left counts as index 0 and resets startX
                // to 0.
                if (startX <= d + left) {
                    startX = 0;
                    index = 0;
                }
                if (uiBin != null) {
                    int tempId = uiBin.getId();
                    int id;
                    // The id written is index - 1, floored at 0. Example: index 2 writes
                    // tempBs[1].
                    if (index > 0) {
                        id = (int) (index - 1);
                    } else {
                        id = 0;
                    }
                    MyLog.log("id:" + id);
                    tempBs[id] = (byte) tempId;
                }
                // Reports the committed id under the finger, not the pending one. The listener
                // must be set before any touch, because it is called here without a null check.
                int id = getUiBinId(mCurrX);
                showDataInterfacel.showUiBinId(uiIndex, id);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP:
                // Pending edits are copied into bs on release. tempBs is not reset, so it keeps
                // overriding. The release point ends the span that showData reports.
                stopX = mCurrX;
                for (int i = 0; i < bs.length; i++) {
                    if (tempBs[i] != -1) {
                        bs[i] = tempBs[i];
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                try {
                    int tempId;
                    int id;
                    float indexf = getIndex(mCurrX);
                    MyLog.log("index:" + indexf);
                    int uiIndex2 = Math.round(indexf);
                    // id comes from the unclamped index. indexf is clamped to 0..11 afterwards and
                    // is used for clearing.
                    if (indexf > 0) {
                        id = (int) (indexf - 1);
                    } else {
                        id = 0;
                    }
                    if (indexf < 0) {
                        indexf = 0;
                    } else if (indexf >= 12) {
                        indexf = 12 - 1;
                    }
                    // Direction is taken from the movement since the previous event, because
                    // startX is moved forward at the end of each move.
                    int c = (int) (mCurrX - startX);
                    MyLog.log(mCurrX + ":" + startX + "c:" + c);
                    if (c > 0) {
                        MyLog.log("向右滑动");
                        if (uiBin != null) {
                            tempId = uiBin.getId();
                            if (tempBs != null && id < tempBs.length) {
                                tempBs[id] = (byte) tempId;
                            }
                        }
                    } else if (c < 0) {
                        // A leftward drag clears the pending entry at indexf, not at id, so the
                        // cleared segment can differ from the one a rightward drag would paint.
                        tempBs[(int) indexf] = -1;
                        MyLog.log("向左滑动");
                    } else if (c == 0) {
                        // A motionless event pinned at either end still paints or clears, so
                        // holding at an edge keeps working.
                        if (mCurrX == left) {
                            tempBs[(int) indexf] = -1;
                            MyLog.log("向左滑动");
                        } else if (mCurrX == right) {
                            if (uiBin != null) {
                                tempId = uiBin.getId();
                                if (tempBs != null && id < tempBs.length) {
                                    tempBs[id] = (byte) tempId;
                                }
                            }
                        }
                    }
                    startX = mCurrX;
                    MyLog.log("id3:" + id);
                    id = getUiBinId(mCurrX);
                    showDataInterfacel.showUiBinId(uiIndex2, id);
                    invalidate();
                } catch (Exception e) {
                    MyLog.log("", e);
                }
                break;
        }
        // Always consumes the event, so the later MOVE and UP events of the gesture keep arriving.
        return true;
    }

    private byte[] getTempBs() {
        if (tempBs == null) {
            tempBs = getBs();
        }
        return tempBs;
    }

    private int getUiBinId(float mCurrX) {
        // Same index as getIndex, clamped to a valid position in bs.
        int i = (int) ((mCurrX - d) / d);
        if (i < 0) {
            i = 0;
        }
        if (i >= bs.length) {
            i = bs.length - 1;
        }
        return bs[i];
    }

    public void showData() {
        // Skipped when either end is still 0, for example after a down in the first segment.
        if (startX != 0 && stopX != 0) {
            // Turns x positions into segment numbers. Example: with d 50, startX 120 gives
            // (int)(2.4 - 1) = 1 and stopX 400 gives (int)(8 - 1) = 7. A start of 0 or less is
            // raised to 1.
            int start = (int) ((startX / d) - 1);
            int stop = (int) ((stopX / d) - 1);
            if (start <= 0) {
                start = 1;
            }
            if (showDataInterfacel != null) {
                showDataInterfacel.showData(uiBin, start, stop);
            }

        }
    }

    /**
     * The UiBin chosen here supplies the id that later touches write.
     */
    public void setLineColor(UiBin uiBin) {
        mPaint.setColor(uiBin.getColor());
        this.uiBin = uiBin;
    }

    public void setLAndR(float left, float right) {
        this.right = right;
        this.left = left;
        // Example: left 0 and right 600 give d 50.
        d = (right - left) / 12;
    }

    public void setShowDataListener(ShowDataInterfacel showDataInterfacel) {
        this.showDataInterfacel = showDataInterfacel;
    }

    /**
     * Resets bs and drops the pending values in tempBs.
     */
    public void clear() {
        bs = getBs();
        tempBs = getBs();
        invalidate();
    }

    private byte[] getBs() {
        byte[] bs = new byte[12];
        for (int i = 0; i < bs.length; i++) {
            bs[i] = -1;
        }
        return bs;
    }

    public void setBytes(byte[] bs) {
        // Stores the caller's array itself as bs, then redraws.
        this.bs = bs;
        String s = "";
        for (byte b : bs) {
            s += b + ",";
        }
        MyLog.log("bs:" + s);
        invalidate();
    }

    public void clearBs() {

    }

    /**
     * Merges into a new array: a pending entry wins, otherwise the committed one is used.
     */
    public byte[] getTempBytes() {
        byte bs[] = new byte[12];
        for (int i = 0; i < bs.length; i++) {
            byte b = tempBs[i];
            if (b != -1) {
                bs[i] = b;
            } else {
                bs[i] = this.bs[i];
            }
        }
        return bs;
    }

    static public boolean canChange;
}
