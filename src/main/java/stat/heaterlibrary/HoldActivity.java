/*
 * Lets the user set a hold value (hours) or a holiday value (days) with two custom views switched
 * by a radio group, while a header shows the temperature passed in the Temp extra. Switching mode
 * reads the current value from DataService through get5 or get6, shows it in temp_textView and
 * hands it to the visible view after a short delay. Values the user picks come back through each
 * view's TemptListener, are written back with set5 or set6, and are followed by change2L. isHold
 * tracks the mode so that activity touch events go to the visible view.
 */
package stat.heaterlibrary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import stat.heaterlibrary.help.MyLog;
import stat.heaterlibrary.service.DataService;
import stat.heaterlibrary.view.HoldView;
import stat.heaterlibrary.view.HolidayView;

public class HoldActivity extends MyActivity {
    private HolidayView holidayView;
    private HoldView holdView;
    private DataService dataService;
    private RadioButton radioButton1, radioButton2;
    private RadioGroup radioGroup;
    private TextView day_textView, mainTemp_textView, temp_textView;
    /**
     * From the Temp extra, 0 when absent; it is only shown in mainTemp_textView.
     */
    private float temp;
    protected static final String Temp = "Temp";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hold);
        // Order matters: initViewStatus needs the views from initView and the DataService from
        // initService.
        initData();
        initService();
        initView();
        initListener();
        initViewStatus();
        initStatusThread();
    }

    private void initData() {
        temp=getIntent().getFloatExtra(Temp,0);
    }

    private void initViewStatus() {
        day_textView.setText(R.string.hours);
        // ARGB colors: 0x22ffffff is a faint translucent white marking the selected button, and
        // 0xffffff has alpha 0, so it is fully transparent.
        radioButton1.setBackgroundColor(0x22ffffff);
        radioButton2.setBackgroundColor(0xffffff);
        showView(0);
        toHold();
    }

    /**
     * 1 shows the holiday view; any other value shows the hold view, and the other view is hidden.
     */
    private void showView(int i) {
        if(i==1){
            holidayView.setVisibility(View.VISIBLE);
            holdView.setVisibility(View.GONE);
        }else{
            holdView.setVisibility(View.VISIBLE);
            holidayView.setVisibility(View.GONE);
        }

    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message 0 writes the Temp value with a ℃ suffix.
            switch (msg.what){
                case 0:
                    mainTemp_textView.setText(temp+"℃");
                    break;
            }
        }
    };
    private void initStatusThread() {
       // Posts message 0 once, so the header is filled on a later pass of the main loop.
       mHandler.sendEmptyMessage(0);
    }
    /**
     * True in hold mode and false in holiday mode; it picks which view receives touch events.
     */
    private boolean isHold;
    private void toHoliday() {
        isHold=false;
        // The value is captured when the mode is chosen; holidayView gets it about 200 ms later,
        // on the UI thread, from a short-lived background thread.
        final int i=dataService.get6();
        temp_textView.setText(""+i);
        new Thread(){
            public void run() {
                try {
                    sleep(200);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holidayView.setData(i);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    private void toHold() {
        isHold=true;
        final int i= dataService.get5();
        temp_textView.setText(""+i);
        new Thread(){
            public void run() {
                try {
                    sleep(200);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holdView.setData(i);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    private void initService() {
        dataService= DataService.GetBin(this);
        dataService.showBs();
    }

    public void toProgramReview(View view) {
        startActivity(new Intent(this,ProgramActivity.class));
    }

    private void initListener() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch relabels the unit, swaps the highlight, shows the matching view and
                // loads its stored value.
                if(checkedId==R.id.radioButton1){
                    day_textView.setText(R.string.hours);
                    radioButton1.setBackgroundColor(0x22ffffff);
                    radioButton2.setBackgroundColor(0xffffff);
                    showView(0);
                    toHold();
                }else if(checkedId==R.id.radioButton2){
                    day_textView.setText(R.string.days);
                    radioButton2.setBackgroundColor(0x22ffffff);
                    radioButton1.setBackgroundColor(0xffffff);
                    showView(1);
                    toHoliday();
                }
            }
        });
        holdView.setTempListener(new HoldView.TemptListener() {
            @Override
            public void getTemp(int temp) {
                temp_textView.setText(""+temp);
                // The new value is stored with set5 before change2L is called; the holiday
                // listener does the same with set6.
                dataService.set5(temp);
                dataService.change2L();
                MyLog.log("holdView"+temp);
            }
        });
        holidayView.setTempListener(new HolidayView.TemptListener() {
            @Override
            public void getTemp(int temp) {
                temp_textView.setText(""+temp);
                dataService.set6(temp);
                dataService.change2L();
                MyLog.log("holidayView:"+temp);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches on the activity are forwarded to whichever view matches isHold.
        return isHold? holdView.onTouchEvent(ev):holidayView.onTouchEvent(ev);
    }

    private void initView() {
        mainTemp_textView = ((TextView) findViewById(R.id.mainTemp_textView));
        day_textView = ((TextView) findViewById(R.id.day_textView));
        radioButton1 = ((RadioButton) findViewById(R.id.radioButton1));
        radioButton2 = ((RadioButton) findViewById(R.id.radioButton2));
        holidayView = (HolidayView) findViewById(R.id.holidayView);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        holdView = (HoldView) findViewById(R.id.holdView);
        temp_textView = ((TextView) findViewById(R.id.temp_textView));
    }
}
