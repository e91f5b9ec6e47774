/*
 * Lets four toggle buttons edit one stored setting at index 184 of the shared DataService, which
 * onCreate fetches before the views are wired. initStatus turns the stored number into a toggle
 * pattern. Each click listener first forces the toggles into an allowed pattern, then saveData
 * turns that pattern back into a number and writes it. The allowed patterns are button 1 alone
 * (1), buttons 1 and 2 (3), button 3 alone (0) and buttons 3 and 4 (4). Buttons 1 and 3 are kept
 * apart, button 2 depends on 1 and button 4 on 3.
 */
package stat.heaterlibrary;

import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import stat.heaterlibrary.help.MyLog;
import stat.heaterlibrary.service.DataService;

/**
 * PD文件设置
 */
public class ProgramDataActivity extends MyActivity {

    private DataService dataService;
    private ToggleButton toggleButton_1;
    private ToggleButton toggleButton_2;
    private ToggleButton toggleButton_3;
    private ToggleButton toggleButton_4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.program_data);
        dataService = DataService.GetBin(this);

        // initView must run first because the listener and status steps use the toggle fields.
        initView();

        initListener();

        initStatus();
    }

    private void saveData() {
        boolean checked1 = toggleButton_1.isChecked();
        boolean checked2 = toggleButton_2.isChecked();
        boolean checked3 = toggleButton_3.isChecked();
        boolean checked4 = toggleButton_4.isChecked();
        // Any pattern not matched below, such as all four off, is stored as 0, the same value as
        // button 3 alone.
        int i = 0;
        if (checked1 && !checked2 && !checked3 && !checked4)
            i = 1;
        if (checked1 && checked2 && !checked3 && !checked4)
            i = 3;

        if (!checked1 && !checked2 && checked3 && !checked4)
            i = 0;
        if (!checked1 && !checked2 && checked3 && checked4)
            i = 4;
        MyLog.log("i" + i);
        dataService.set(184, i);
    }

    private void initStatus() {
        // Stored values other than 0, 1, 3 and 4 match no case and leave the toggles as the layout
        // set them.
        switch (dataService.get(184)) {
            case 0:
                toggleButton_1.setChecked(false);
                toggleButton_2.setChecked(false);
                toggleButton_3.setChecked(true);
                toggleButton_4.setChecked(false);
                break;
            case 1:
                toggleButton_1.setChecked(true);
                toggleButton_2.setChecked(false);
                toggleButton_3.setChecked(false);
                toggleButton_4.setChecked(false);
                break;
            case 3:
                toggleButton_1.setChecked(true);
                toggleButton_2.setChecked(true);
                toggleButton_3.setChecked(false);
                toggleButton_4.setChecked(false);
                break;
            case 4:
                toggleButton_1.setChecked(false);
                toggleButton_2.setChecked(false);
                toggleButton_3.setChecked(true);
                toggleButton_4.setChecked(true);
                break;
        }
    }

    private void initListener() {

        toggleButton_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already holds the new state inside onClick. Turning button 1 off
                // switches to the 3-and-4 pattern (value 4). Turning it on clears 3 and 4 and
                // keeps 2, giving 1 or 3.
                boolean b = toggleButton_1.isChecked();
                if (!b) {
                    toggleButton_2.setChecked(false);
                    toggleButton_3.setChecked(true);
                    toggleButton_4.setChecked(true);
                } else {
                    toggleButton_3.setChecked(false);
                    toggleButton_4.setChecked(false);
                }
                saveData();
            }
        });
        toggleButton_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button 2 may only stay on while button 1 is on; otherwise the click is undone.
                boolean b = toggleButton_1.isChecked();
                if (!b) {
                    toggleButton_2.setChecked(false);
                }
                saveData();
            }
        });
        toggleButton_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button 4 follows button 3, so turning 3 on yields value 4. Turning it off moves
                // to button 1, which gives value 1 while 2 is off.
                boolean checked = toggleButton_3.isChecked();
                toggleButton_4.setChecked(checked);
                if (!checked) {
                    toggleButton_1.setChecked(true);
                } else {
                    toggleButton_1.setChecked(false);
                    toggleButton_2.setChecked(false);
                }
                saveData();
            }
        });
        toggleButton_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button 4 may only stay on while button 3 is on; turning 4 off alone gives the
                // value 0 pattern.
                boolean checked = toggleButton_3.isChecked();
                if (!checked) {
                    toggleButton_4.setChecked(false);
                }
                saveData();
            }
        });


    }

    private void initView() {
        toggleButton_1 = (ToggleButton) findViewById(R.id.toggleButton_1);
        toggleButton_2 = (ToggleButton) findViewById(R.id.toggleButton_2);
        toggleButton_3 = (ToggleButton) findViewById(R.id.toggleButton_3);
        toggleButton_4 = (ToggleButton) findViewById(R.id.toggleButton_4);
    }


}
