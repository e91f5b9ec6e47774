/*
 * Shows a lone HolidayView, echoes each value it reports into temp_textView and forwards the
 * activity's touch events to it; the value is only displayed and is not written anywhere.
 * toProgramReview opens ProgramActivity.
 */
package stat.heaterlibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import stat.heaterlibrary.view.HolidayView;

public class HolidayActivity extends MyActivity {
    private HolidayView holidayView;
    private TextView temp_textView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.holiday);
        initView();
        initListener();
    }

    public void toProgramReview(View view) {
        startActivity(new Intent(this, ProgramActivity.class));
    }

    private void initListener() {
        holidayView.setTempListener(new HolidayView.TemptListener() {
            @Override
            public void getTemp(int temp) {
                temp_textView.setText(""+temp);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every touch on the activity goes to holidayView, and its return value becomes this
        // method's result.
        return holidayView.onTouchEvent(ev);
    }

    private void initView() {
        holidayView = (HolidayView) findViewById(R.id.holidayView);
        temp_textView = ((TextView) findViewById(R.id.temp_textView));
    }
}
