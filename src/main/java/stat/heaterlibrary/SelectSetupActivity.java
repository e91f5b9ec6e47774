/*
 * A menu screen built from the select_setup layout, whose handlers each start one settings screen
 * and wait for no result. Every handler has the public void method(View) signature that a layout's
 * android:onClick attribute calls.
 */
package stat.heaterlibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The settings menu that MainActivity.toSelectSetup opens.
 */
public class SelectSetupActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first, as Android requires of every onCreate override, before the
        // layout is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_setup);
    }

    public void toProgram(View view) {
        startActivity(new Intent(this, ProgramActivity.class));
    }

    public void toPreSetTemp(View view) {
        startActivity(new Intent(this, PreSetTempActivity.class));
    }

    public void toMp(View view) {
        startActivity(new Intent(this, MpActivity.class));
    }

    public void toProgramData(View view) {
        startActivity(new Intent(this, ProgramDataActivity.class));
    }

    public void toHoliday(View view) {
        startActivity(new Intent(this, HolidayActivity.class));
    }
}
