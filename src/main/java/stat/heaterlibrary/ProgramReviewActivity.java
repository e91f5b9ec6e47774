/*
 * Shows a weekly heating schedule without letting it be edited: onCreate clears
 * MyLineView.canChange. Each day's 24 hourly bytes are read from DataService and split between two
 * TimeView rulers, the first for hours 0–12 and the second for 12–24. Checking one of seven day
 * radio buttons runs showTemp, which labels that day in full and the rest in short form, and loads
 * its bytes through showData. Touches are passed to whichever ruler contains them. The ruler calls
 * back showUiBinId with an hour and a block number, and the activity shows that block's image and
 * a floating label with the hour and the block's temperature.
 */
package stat.heaterlibrary;

import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import stat.heaterlibrary.Bin.UiBin;
import stat.heaterlibrary.interface1.ShowDataInterfacel;
import stat.heaterlibrary.service.DataService;
import stat.heaterlibrary.view.MyLineView;
import stat.heaterlibrary.view.TimeView;

/**
 * 回显加热模块启停组合
 */
public class ProgramReviewActivity extends MyActivity {
    private ImageView imageView;
    private TextView time_textView;
    private List<RadioButton> list_RadioButton;
    private List<String> list_week_1;
    private List<String> list_week_2;
    private RadioGroup radioGroup;
    private DataService dataService;
    /**
     * Last touch x in activity coordinates, written by onTouchEvent and read by the ruler
     * callbacks to position the label.
     */
    float x;
    private TimeView timeView_1;
    private TimeView timeView_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.program_review);
        MyLineView.canChange = false;
        timeView_1 = (TimeView) findViewById(R.id.timeView_1);
        timeView_2 = (TimeView) findViewById(R.id.timeView_2);
        dataService = DataService.GetBin(this);

        // initView and initData must run before initListener and initStatus, which use the radio
        // button list and the day name lists.
        initView();

        initData();

        initListener();

        initStatus();
    }

    private void showTemp() {
        // Assumes seven buttons and seven names in each list, indexed from Monday 0 to Sunday 6.
        for (int i = 0; i < 7; i++) {
            RadioButton radioButton = list_RadioButton.get(i);
            if (radioButton.isChecked()) {
                radioButton.setText(list_week_1.get(i));//全写
                showData(i);
            } else {
                radioButton.setText(list_week_2.get(i));//简写
            }
        }
    }

    private void initStatus() {
        for (int i = 0; i < 7; i++) {
            RadioButton radioButton = list_RadioButton.get(i);
            radioButton.setText(list_week_2.get(i));
        }
        timeView_2.setTime(new String[]{"12:00", "15:00", "18:00", "21:00", "24:00"});
        // The first day is checked 200 ms later on the UI thread through runOnUiThread. Checking
        // it fires the group listener registered in initListener, which loads Monday's data.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(200);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            list_RadioButton.get(0).setChecked(true);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void initListener() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTemp();
            }
        });
        timeView_1.setShowDataListener(new ShowDataInterfacel() {
            @Override
            public void showUiBinId(int id, int min_temp) {
                showImage(id, min_temp);
                // The label is raised by half the ruler height above the ruler's top.
                time_textView.setY(timeView_1.getY() - timeView_1.getHeight() / 2);
                float x2 = getX(x, time_textView, timeView_1);
                time_textView.setX(x2);
            }

            @Override
            public void showData(UiBin uiBin, int x1, int x2) {

            }
        });
        timeView_2.setShowDataListener(new ShowDataInterfacel() {
            @Override
            public void showUiBinId(int id, int min_temp) {
                // The second ruler reports hours counted from noon. Clamping to 12 and adding 12
                // keeps the label at 24:00 or below.
                if (id > 12) {
                    id = 12;
                }
                showImage(id + 12, min_temp);
                float x2 = getX(x, time_textView, timeView_2);
                time_textView.setX(x2);
                time_textView.setY(timeView_2.getY() - timeView_2.getHeight() / 2);
            }

            @Override
            public void showData(UiBin uiBin, int x1, int x2) {

            }
        });
    }

    /**
     * 获取文本框X轴的坐标，因为x坐标的判断使用不能在非活动区
     */
    protected float getX(float x, TextView time_textView, TimeView timeView) {
        // Clamps x into the ruler's range from getLeft2 to getRight2, then subtracts half the
        // label width so the label is centred on that point. For example, with the range 100 to
        // 500, a touch at 50 and a 60-pixel label, the result is 70. Half the width uses integer
        // division.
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

    private void showImage(int id, int min_temp) {
        // min_temp is cast to a byte to choose the image shown for that block.
        int ui_onImageId = dataService.getUIBinImageOn((byte) min_temp);
        imageView.setImageResource(ui_onImageId);
        time_textView.setText(id + ":00" + "--" + getTemp(min_temp) + "℃");
    }

    private float getTemp(int min_temp) {
        float temp = 0;
        // Block numbers 1 to 4 read get15 down to get12 and halve the raw value, so a raw 41 shows
        // as 20.5. Any other number shows 0.0.
        switch (min_temp) {
            case 1:
                temp = dataService.get15() / 2f;
                break;
            case 2:
                temp = dataService.get14() / 2f;
                break;
            case 3:
                temp = dataService.get13() / 2f;
                break;
            case 4:
                temp = dataService.get12() / 2f;
                break;
        }
        return temp;
    }

    private void showData(int w) {
        timeView_1.initRuler();
        timeView_2.initRuler();
        // Each day takes 24 bytes after an offset of 6, so Wednesday (w = 2) starts at 54. getBs
        // must return at least 24 bytes from there.
        int start = 6 + w * 24;
        byte bs[] = dataService.getBs(start);
        byte bs1[] = new byte[12];
        byte bs2[] = new byte[12];
        for (int i = 0; i < 12; i++) {
            bs1[i] = bs[i];
        }
        for (int i = 0; i < 12; i++) {
            bs2[i] = bs[i + 12];
        }
        timeView_1.setBytes(bs1);
        timeView_2.setBytes(bs2);
    }

    private void initData() {
        list_week_1 = new ArrayList<String>();
        list_week_1.add(getString(R.string.Monday));
        list_week_1.add(getString(R.string.Tuesday));
        list_week_1.add(getString(R.string.Wednesday));
        list_week_1.add(getString(R.string.Thursday));
        list_week_1.add(getString(R.string.Friday));
        list_week_1.add(getString(R.string.Saturday));
        list_week_1.add(getString(R.string.Sunday));
        list_week_2 = new ArrayList<String>();
        list_week_2.add(getString(R.string.MO));
        list_week_2.add(getString(R.string.TU));
        list_week_2.add(getString(R.string.WE));
        list_week_2.add(getString(R.string.TH));
        list_week_2.add(getString(R.string.FR));
        list_week_2.add(getString(R.string.SA));
        list_week_2.add(getString(R.string.SU));
    }

    private void initView() {
        time_textView = (TextView) findViewById(R.id.time_textView);
        imageView = (ImageView) findViewById(R.id.imageView);
        list_RadioButton = new ArrayList<RadioButton>();
        list_RadioButton.add((RadioButton) findViewById(R.id.radioButton_0));
        list_RadioButton.add((RadioButton) findViewById(R.id.radioButton_1));
        list_RadioButton.add((RadioButton) findViewById(R.id.radioButton_2));
        list_RadioButton.add((RadioButton) findViewById(R.id.radioButton_3));
        list_RadioButton.add((RadioButton) findViewById(R.id.radioButton_4));
        list_RadioButton.add((RadioButton) findViewById(R.id.radioButton_5));
        list_RadioButton.add((RadioButton) findViewById(R.id.radioButton_6));
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both rulers' initRuler is called on every touch, before the hit test.
        x = event.getX();
        float y = event.getY();
        timeView_1.initRuler();
        timeView_2.initRuler();
        if (timeView_1.isInTimeView(x, y))
            timeView_1.onTouchEvent(event);
        if (timeView_2.isInTimeView(x, y))
            timeView_2.onTouchEvent(event);
        // The result is the superclass's, whatever the rulers do with the event.
        return super.onTouchEvent(event);
    }


}
