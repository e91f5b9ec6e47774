/*
 * Edits the weekly heating schedule: onCreate sets MyLineView.canChange, selects block 0 and,
 * after a short delay, loads Monday into two TimeView rulers covering hours 0–12 and 12–24. The
 * user picks one of five heating blocks through change0 to change4, which highlights its image and
 * gives its line colour to both rulers, then drags across a ruler. onTouchEvent forwards the touch
 * to the ruler, which calls back showData with the hour span, recorded by save in ints_temp, and
 * showUiBinId, which moves the hour label. turbo collects the 24 hourly bytes from the rulers,
 * stores them for every checked day toggle, then finishes the activity.
 */
package stat.heaterlibrary;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import stat.heaterlibrary.Bin.UiBin;
import stat.heaterlibrary.help.MyLog;
import stat.heaterlibrary.interface1.ShowDataInterfacel;
import stat.heaterlibrary.service.DataService;
import stat.heaterlibrary.view.ImageViewFrame;
import stat.heaterlibrary.view.MyLineView;
import stat.heaterlibrary.view.TimeView;

/**
 * 加热模块设置
 */
public class ProgramSettingActivity extends MyActivity {
    /**
     * Heating blocks from DataService. closeAll and change index this list from 0 to 4 in step
     * with list_imageView.
     */
    private List<UiBin> list_uiBin;
    private List<ToggleButton> list_toggleButton;
    private DataService dataService;
    private int[] ints;
    private List<ImageViewFrame> list_imageView;
    private TextView time_textView;
    private TimeView timeView_1;
    private TimeView timeView_2;
    /**
     * 保存一天24小时的设置数据
     */
    private int[] ints_temp;
    /**
     * Last touch x, set in onTouchEvent and used by getX to place the hour label.
     */
    float x;
    /**
     * Index of the day currently loaded into the rulers, or -1 when none. showData(int) uses it to
     * skip reloading the same day.
     */
    int showW = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.program_setting);
        MyLineView.canChange = true;
        // initData runs first so that list_uiBin exists before initStatus calls closeAll and
        // change.
        initData();

        initView();

        initListener();

        initStatus();

    }

    private void initListener() {

        timeView_1.setShowDataListener(new ShowDataInterfacel() {
            @Override
            public void showData(UiBin uiBin, int start, int stop) {
                save(start, stop, uiBin);
            }

            @Override
            public void showUiBinId(int id, int min_temp) {
                showImage(id, min_temp);
                float x2 = getX(x, time_textView, timeView_1);
                moveTime(x2, timeView_1.getY() - timeView_1.getHeight() / 2);
            }


        });
        timeView_2.setShowDataListener(new ShowDataInterfacel() {
            @Override
            public void showData(UiBin uiBin, int start, int stop) {
                // The second ruler counts hours from noon, so its span is shifted by 12 before it
                // is recorded; 2 to 4 is stored as 14 to 16.
                save(start + 12, stop + 12, uiBin);
            }

            @Override
            public void showUiBinId(int id, int min_temp) {
                showImage(id + 12, min_temp);
                float x2 = getX(x, time_textView, timeView_2);
                moveTime(x2, timeView_2.getY() - timeView_2.getHeight() / 2);
            }

        });


        for (int i = 0; i < list_toggleButton.size(); i++) {
            ToggleButton toggleButton = list_toggleButton.get(i);
            toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every day toggle reloads the display from the first checked day, which need
                    // not be the one clicked.
                    showData();
                }
            });
        }


    }

    /**
     * 获取文本框X轴的坐标，因为x坐标的判断使用不能在非活动区
     */
    protected float getX(float x, TextView time_textView, TimeView timeView) {
        // Holds x between getLeft2 and getRight2, then subtracts half the label width (integer
        // division) so the label centres on it.
        float x0 = timeView.getLeft2();
        float x1 = timeView.getRight2();
        if (x >= x1) {
            x = x1;
        }
        if (x <= x0) {
            x = x0;
        }
        return x - time_textView.getWidth() / 2;
    }

    private void moveTime(float x, float y) {
        time_textView.setX(x);
        time_textView.setY(y);
    }

    private void showImage(int id, int min_temp) {
        // Only the hour is shown here; min_temp is not used.
        time_textView.setText(id + ":00");
    }


    private void showData() {
        // Only the lowest checked day is displayed. With no day checked, the rulers and toggles
        // are cleared.
        for (int i = 0; i < list_toggleButton.size(); i++) {
            ToggleButton toggleButton = list_toggleButton.get(i);
            if (toggleButton.isChecked()) {
                MyLog.log("i:" + i);
                showData(i);
                return;
            }
        }
        showW = -1;
        clear();
    }

    private void save(int i1, int i2, UiBin uiBin) {
        int x0, y0;
        // The endpoints may come in either order; the span runs from the smaller to the larger,
        // inclusive.
        if (i1 < i2) {
            x0 = i1;
            y0 = i2;
        } else {
            x0 = i2;
            y0 = i1;
        }
        int id;
        for (int x = x0; x <= y0; x++) {
            // Hour x is stored at index x - 1, so a span from 0 to 3 skips hour 0 and writes
            // indexes 0 to 2 with the block id. Hours past 24 are skipped, and ids of 24 or more
            // are not stored.
            int x2 = x - 1;
            if (x2 < ints_temp.length) {
                id = uiBin.getId();
                MyLog.log(x - 1 + ":" + id);
                if (x - 1 >= ints_temp.length) {
                    MyLog.log("------" + (x - 1) + ":" + id);
                    return;
                }
                if (x - 1 < 0 || id >= ints_temp.length) {
                } else {
                    ints_temp[x - 1] = uiBin.getId();
                }
            }

        }
    }

    public void turbo(View view) {
        // Day indices 0 (Monday) to 6 whose toggles are on.
        List<Integer> list_integer = getChecks();
        if (list_integer.size() <= 0) {
             /*弹出一个小弹框提示:无星期*/
            Toast.makeText(this, R.string.no_week, Toast.LENGTH_LONG).show();
        } else {
            byte t_bytes[] = getTempBytes();
            // getTempBytes returns null when either ruler gives null bytes.
            if (t_bytes == null) {
                 /*弹出一个小弹框提示:无温度*/
                Toast.makeText(this, R.string.no_temp, Toast.LENGTH_LONG).show();
            } else {
                for (Integer week : list_integer) {
                    String s = "";
                    for (int i = 0; i < t_bytes.length; i++) {

                        int temp = t_bytes[i];
                        // Uses the same layout the loaders read: day w starts at 6 + 24·w, so
                        // Tuesday (week 1) fills addresses 30 to 53.
                        int w = 24 * week + i + 6;
                        s += w + "," + temp + "---";
                        dataService.setTemp(w, temp);
                    }
                    // finish() does not stop this method, so the loop still writes every checked
                    // day and the success toast is still shown.
                    finish();
                    MyLog.log(s);

                }
                Toast.makeText(this, R.string.SuccessfullyModified, Toast.LENGTH_LONG).show();
            }

        }
    }

    private byte[] getTempBytes() {
        byte[] bytes1 = timeView_1.getTempBytes();
        byte[] bytes2 = timeView_2.getTempBytes();
        byte[] bytes;
        if (bytes1 == null || bytes2 == null)
            bytes = null;
        else {
            bytes = new byte[24];
            // The first ruler's bytes fill from index 0 and the second's from index 12; each ruler
            // is expected to give 12.
            for (int i = 0; i < bytes1.length; i++) {
                bytes[i] = bytes1[i];
            }
            for (int i = 0; i < bytes2.length; i++) {
                bytes[i + 12] = bytes2[i];
            }
        }
        return bytes;
    }

    /**
     * Unchecks all days, empties both rulers and forgets the loaded day, so the next showData(int)
     * call reloads.
     */
    public void clear() {
        closeWeek();
        timeView_1.clear();
        timeView_2.clear();
        showW = -1;
    }

    private void closeWeek() {
        for (ToggleButton tb : list_toggleButton) {
            tb.setChecked(false);
        }
    }

    private boolean haveTemp() {
        boolean b = false;
        // True as soon as any hour holds a non-zero block id.
        for (int i : ints_temp) {
            if (i != 0) {
                b = true;
                break;
            }
        }
        return b;
    }

    private List<Integer> getChecks() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < list_toggleButton.size(); i++) {
            ToggleButton toggleButton = list_toggleButton.get(i);
            if (toggleButton.isChecked()) {
                list.add(i);
            }
        }
        return list;
    }

    private void initStatus() {
        // closeAll and then change(0) highlight block 0 and set the ruler colour before any day is
        // shown.
        closeAll();
        change(0);
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(200);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // setChecked does not fire the click listener, so showData is called
                            // directly to load Monday.
                            list_toggleButton.get(0).setChecked(true);
                            showData();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Resets all five block images to their off image with a white frame, so list_imageView and
     * list_uiBin must hold at least five entries.
     */
    private void closeAll() {
        for (int i = 0; i < 5; i++) {
            ImageViewFrame imageViewFrame = list_imageView.get(i);
            int id = list_uiBin.get(i).getOff_image();
            imageViewFrame.setImageResource(id);
            imageViewFrame.setColour(0xFFFFFFFF);
            imageViewFrame.setBorderWidth(10);
        }
    }

    public void change4(View view) {
        change(4);
    }

    public void change0(View view) {
        change(0);
    }

    public void change1(View view) {
        change(1);
    }

    public void change2(View view) {
        change(2);
    }

    public void change3(View view) {
        change(3);
    }

    /**
     * i must be 0 to 4. Every block is reset first, so only the chosen one keeps the red frame.
     */
    private void change(int i) {
        closeAll();
        UiBin uiBin = list_uiBin.get(i);
        ImageViewFrame imageViewFrame = list_imageView.get(i);
        imageViewFrame.setImageResource(uiBin.getOn_image());
        imageViewFrame.setColour(0xFFFF0000);
        imageViewFrame.setBorderWidth(10);
        timeView_1.setLineColor(uiBin);
        timeView_2.setLineColor(uiBin);

    }

    private void initData() {
        dataService = DataService.GetBin(this);
        // ints_temp holds one block id for each hour of a day.
        list_uiBin = dataService.getUiBin();
        ints = new int[168];
        ints_temp = new int[24];
    }

    private void initView() {
        time_textView = (TextView) findViewById(R.id.time_textView);
        timeView_1 = (TimeView) findViewById(R.id.timeView_1);
        timeView_2 = (TimeView) findViewById(R.id.timeView_2);
        timeView_2.setTime(new String[]{"12:00", "15:00", "18:00", "21:00", "24:00"});
        list_imageView = new ArrayList<>();
        list_imageView.add((ImageViewFrame) findViewById(R.id.imageView00));
        list_imageView.add((ImageViewFrame) findViewById(R.id.imageView11));
        list_imageView.add((ImageViewFrame) findViewById(R.id.imageView22));
        list_imageView.add((ImageViewFrame) findViewById(R.id.imageView33));
        list_imageView.add((ImageViewFrame) findViewById(R.id.imageView44));
        list_toggleButton = new ArrayList<>();
        list_toggleButton.add((ToggleButton) findViewById(R.id.toggleButton_1));
        list_toggleButton.add((ToggleButton) findViewById(R.id.toggleButton_2));
        list_toggleButton.add((ToggleButton) findViewById(R.id.toggleButton_3));
        list_toggleButton.add((ToggleButton) findViewById(R.id.toggleButton_4));
        list_toggleButton.add((ToggleButton) findViewById(R.id.toggleButton_5));
        list_toggleButton.add((ToggleButton) findViewById(R.id.toggleButton_6));
        list_toggleButton.add((ToggleButton) findViewById(R.id.toggleButton_7));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        x = event.getX();
        float y = event.getY();
        // Each touch re-runs initRuler and clearBs on both rulers. The event then goes to
        // whichever ruler's horizontal bounds contain it, and the superclass result is returned
        // regardless.
        timeView_1.initRuler();
        timeView_2.initRuler();
        timeView_1.clearBs();
        timeView_2.clearBs();
        if (timeView_1.isInTimeViewLeftRight(x, y))
            timeView_1.onTouchEvent(event);
        if (timeView_2.isInTimeViewLeftRight(x, y))
            timeView_2.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * 显示星期中某一天的数据
     */
    private void showData(int w) {
        // Selecting the same day again returns early, so the rulers are not reloaded.
        if (showW == w) {
            MyLog.log("showW == w");
            return;
        }
        showW = w;
        timeView_1.initRuler();
        timeView_2.initRuler();
        // Wednesday (w = 2) starts at 54. The 24 bytes are split into hours 0–11 for the first
        // ruler and 12–23 for the second.
        int start = 6 + w * 24;
        byte[] bs = dataService.getBs(start);
        byte[] bs1 = new byte[12];
        byte[] bs2 = new byte[12];
        for (int i = 0; i < 12; i++) {
            bs1[i] = bs[i];
        }
        for (int i = 0; i < 12; i++) {
            bs2[i] = bs[i + 12];
        }
        timeView_1.setBytes(bs1);
        timeView_2.setBytes(bs2);
    }


}
