/*
 * Drives the main screen of a linked heater through Robolectric and checks both what it shows and
 * the state bytes it writes. Each test starts from Host.reset and a heater built from state A with
 * byte 3 set to 4, then clicks, drags or opens the hold screen. Host.settle is called where text
 * or images are read after queued work. In these checks byte 0 is the mode, byte 1 packs two
 * status nibbles, byte 2 the set temperature in half degrees, byte 3 the preset, bytes 4 and 5
 * hold hours and holiday days, and the weekly program's hourly presets start at byte 6.
 */
package stat.heaterlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import heater.Heater;
import stat.heaterlibrary.service.DataService;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MainActivity main;
    /**
     * The tests read this array after each click, so they rely on the screen's writes landing in
     * the array returned here.
     */
    private byte[] bs;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        byte[] state = Host.stateA();
        // Preset 4 is the last in the cycle, so nextPreset's first click wraps to 0, then goes to
        // 1 and 2.
        state[3] = 4;
        main = Host.link(new Heater(Host.NAME_A, Host.ADDRESS, state, null));
        bs = DataService.GetBin(main).getBs();
    }

    /** The mode cycles 1, 2, 3, 0, each shown, with its bytes. */
    @Test
    public void switchMode() {
        Host.click(main, R.string.mode);
        assertEquals(1, bs[0]);
        assertEquals(R.drawable.turbo, Host.image(main, R.id.switch_imageView));
        // 60 half degrees is 30 degrees, yet turbo shows "--" instead of a temperature.
        assertEquals(60, bs[2]);
        assertEquals("--", Host.text(main, R.id.temp_textView));

        Host.click(main, R.string.mode);
        assertEquals(2, bs[0]);
        assertEquals(R.drawable.off, Host.image(main, R.id.switch_imageView));
        assertEquals(0, bs[2]);
        assertEquals(0, bs[3]);

        Host.click(main, R.string.mode);
        Host.settle();
        assertEquals(3, bs[0]);
        assertEquals(R.drawable.antifro_pre, Host.image(main, R.id.switch_imageView));
        // Antifrost keeps 14 half degrees, shown as "7.0".
        assertEquals(14, bs[2]);
        assertEquals(1, bs[3]);
        assertEquals("7.0", Host.text(main, R.id.temp_textView));

        // auto on the program: this hour's slot gives the preset and its temperature
        Host.click(main, R.string.mode);
        Host.settle();
        Calendar now = Calendar.getInstance();
        // DAY_OF_WEEK runs Sunday 1 to Saturday 7, so adding 5 mod 7 gives Monday 0 to Sunday 6;
        // times 24 plus the hour gives the hour of the week, 0 to 167. Tuesday at 3:00 gives (3 +
        // 5) % 7 = 1, so 24 + 3 = 27, and the slot is bs[33].
        int hour = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 * 24 + now.get(Calendar.HOUR_OF_DAY);
        int preset = bs[hour + 6];
        assertEquals(0, bs[0]);
        assertEquals(R.drawable.auto, Host.image(main, R.id.switch_imageView));
        assertEquals(preset, bs[3]);
        // In auto, byte 2 takes the preset's own temperature from getModeData rather than a fixed
        // value.
        assertEquals(DataService.GetBin(main).getModeData(preset), bs[2]);
    }

    /** The preset cycles, its image and temperature shown; in auto it becomes manual. */
    @Test
    public void nextPreset() {
        Host.click(main, R.string.preset);
        Host.settle();
        // From the preset 4 set in setUp, one click wraps to 0, shown as off with "--".
        assertEquals(0, bs[3]);
        assertEquals(R.drawable.off, Host.image(main, R.id.preset_imageView));
        assertEquals("--", Host.text(main, R.id.temp_textView));

        Host.click(main, R.string.preset);
        Host.settle();
        assertEquals(1, bs[3]);
        assertEquals(14, bs[2]);
        assertEquals(R.drawable.antifro_pre, Host.image(main, R.id.preset_imageView));
        assertEquals("7.0", Host.text(main, R.id.temp_textView));

        Host.click(main, R.string.preset);
        Host.settle();
        assertEquals(2, bs[3]);
        // Eco keeps 34 half degrees, shown as "17.0".
        assertEquals(34, bs[2]);
        assertEquals(R.drawable.ecoon_pre, Host.image(main, R.id.preset_imageView));
        assertEquals("17.0", Host.text(main, R.id.temp_textView));
        // The high nibble of byte 1 reads 1 after a preset change, matching the manual image on
        // the mode switch.
        assertEquals(1, bs[1] / 16);
        assertEquals(R.drawable.manual, Host.image(main, R.id.switch_imageView));
    }

    /** A drag on the dial shows the temperature and keeps it, in half degrees, as manual. */
    @Test
    public void setTemperature() {
        Host.drag(main, main.findViewById(R.id.tempSetupView), 0.3f, 0.3f);
        float low = Float.parseFloat(Host.text(main, R.id.temp_textView));
        // The shown degrees times two, cast to a byte, must equal byte 2; 30.5 doubled is 61,
        // which still fits.
        assertEquals((byte) (low * 2), bs[2]);
        Host.drag(main, main.findViewById(R.id.tempSetupView), 0.8f, 0.8f);
        float high = Float.parseFloat(Host.text(main, R.id.temp_textView));
        assertEquals((byte) (high * 2), bs[2]);
        // The two drag points must give rising values inside the dial's 5 to 30.5 range.
        assertTrue(5 <= low && low < high && high <= 30.5);
        // A dial drag puts 2 in the high nibble of byte 1, unlike the 1 a preset change gives.
        assertEquals(2, bs[1] / 16);
        assertEquals(R.drawable.manual, Host.image(main, R.id.switch_imageView));
        assertEquals(R.drawable.manual, Host.image(main, R.id.preset_imageView));
    }

    /** Hours and days are dragged, kept in bytes 4 and 5, and the hold icon follows. */
    @Test
    public void holdAndHoliday() throws Exception {
        main.findViewById(R.id.imageView_hold).performClick();
        // Host.next returns the activity that the click on the hold icon started.
        HoldActivity hold = Host.next(main);
        Host.settle();
        assertEquals(hold.getString(R.string.hours), Host.text(hold, R.id.day_textView));
        Host.drag(hold, hold.findViewById(R.id.holdView), 1f, 1f);
        assertEquals("90", Host.text(hold, R.id.temp_textView));
        // A full drag on the hold dial gives 90 hours, stored as 90 in byte 4 and marked by 2 in
        // the low nibble of byte 1.
        assertEquals(90, bs[4]);
        assertEquals(2, bs[1] % 16);

        hold.findViewById(R.id.radioButton2).performClick();
        Host.settle();
        assertEquals(hold.getString(R.string.days), Host.text(hold, R.id.day_textView));
        Host.drag(hold, hold.findViewById(R.id.holidayView), 1f, 1f);
        assertEquals("199", Host.text(hold, R.id.temp_textView));
        // 199 does not fit a signed Java byte, so the days are read through get6 rather than
        // straight from the array.
        assertEquals(199, DataService.GetBin(main).get6());
        // Holiday days set the low nibble of byte 1 to 3, where hold hours gave 2.
        assertEquals(3, bs[1] % 16);

        Host.click(hold, R.string.back);
        // The hold screen's result is handed back to the main screen before its hold icon is
        // checked.
        Host.result(main, hold);
        assertEquals(R.drawable.hold_holday_2, Host.image(main, R.id.imageView_hold));
    }
}
