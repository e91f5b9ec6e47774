/*
 * Walks the settings screens with Robolectric against a heater linked from state A, checking which
 * screens open, what they show and which state bytes they write. Screens are reached through the
 * menus or built directly with open, and started reads the next activity a screen launched.
 * Program bytes are found at 6 + 24 * day + hour with Monday as day 0, preset temperatures from
 * byte 180 on in half degrees, and the program-data choice in byte 184. Back and home are checked
 * for which activities they finish.
 */
package stat.heaterlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import heater.Heater;
import stat.heaterlibrary.service.DataService;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private MainActivity main;
    private byte[] bs;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        main = Host.link(new Heater(Host.NAME_A, Host.ADDRESS, Host.stateA(), null));
        bs = DataService.GetBin(main).getBs();
    }

    private static String started(Activity a) {
        // Robolectric's shadow pops the next started intent, so each call sees only the launch
        // that came after the one before.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private <T extends Activity> T open(Class<T> c) {
        // setup runs the activity through create, start and resume, so it opens on the linked
        // heater's data without the menus.
        return Robolectric.buildActivity(c).setup().get();
    }

    /** The settings menu opens each settings screen. */
    @Test
    public void settingsMenu() throws Exception {
        Host.click(main, R.string.settings);
        SelectSetupActivity menu = Host.next(main);
        int[] buttons = {R.string.program, R.string.preset_temperatures, R.string.history,
                R.string.program_data, R.string.holiday};
        // Screens must stay in the same order as their buttons; the loop pairs them by index.
        Class<?>[] screens = {ProgramActivity.class, PreSetTempActivity.class, MpActivity.class,
                ProgramDataActivity.class, HolidayActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            Host.click(menu, buttons[i]);
            assertEquals(screens[i].getName(), started(menu));
        }
    }

    /** The program menu opens review and setting, and home closes it with RESULT_OK. */
    @Test
    public void programMenu() {
        ProgramActivity program = open(ProgramActivity.class);
        Host.click(program, R.string.review);
        assertEquals(ProgramReviewActivity.class.getName(), started(program));
        Host.click(program, R.string.setting);
        assertEquals(ProgramSettingActivity.class.getName(), started(program));
        Host.click(program, R.string.ok);
        // Home on the program menu finishes it with RESULT_OK, the result its caller receives.
        assertEquals(Activity.RESULT_OK, shadowOf(program).getResultCode());
        assertTrue(program.isFinishing());
    }

    /** A day's 24 blocks on the rulers; a touch shows the hour, temperature and image. */
    @Test
    public void programReview() {
        ProgramReviewActivity review = open(ProgramReviewActivity.class);
        Host.settle();
        RadioButton monday = review.findViewById(R.id.radioButton_0);
        // The selected day shows its full name; after another day is chosen it falls back to the
        // short form.
        assertEquals(review.getString(R.string.Monday), monday.getText().toString());
        // hour 3 of Monday holds block 3 (semi, 19 °C)
        Host.drag(review, review.findViewById(R.id.timeView_1), 4.5f / 12, 4.5f / 12);
        assertEquals("3:00--19.0℃", Host.text(review, R.id.time_textView));
        assertEquals(R.drawable.semi_pre, Host.image(review, R.id.imageView));

        review.findViewById(R.id.radioButton_1).performClick();
        assertEquals(review.getString(R.string.Tuesday), Host.text(review, R.id.radioButton_1));
        assertEquals(review.getString(R.string.MO), monday.getText().toString());
        // hour 3 of Tuesday is hour 27 of the week: block 2 (eco, 17 °C)
        Host.drag(review, review.findViewById(R.id.timeView_1), 4.5f / 12, 4.5f / 12);
        assertEquals("3:00--17.0℃", Host.text(review, R.id.time_textView));
        assertEquals(R.drawable.ecoon_pre, Host.image(review, R.id.imageView));
    }

    /** A block dragged over Monday's first hours is written to each checked day. */
    @Test
    public void programSetting() {
        ProgramSettingActivity setting = open(ProgramSettingActivity.class);
        Host.settle();
        // Monday opens checked, so the edit goes to Monday unless it is switched off.
        assertTrue(((ToggleButton) setting.findViewById(R.id.toggleButton_1)).isChecked());
        setting.findViewById(R.id.imageView22).performClick(); // eco, id 2
        setting.findViewById(R.id.toggleButton_3).performClick(); // and Wednesday
        float d = 1 / 12f;
        // The drag moves through the first hours of the ruler in steps of one twelfth of its width
        // and ends on the same point twice.
        Host.drag(setting, setting.findViewById(R.id.timeView_1),
                0.5f * d, 1.5f * d, 2.5f * d, 3.5f * d, 4.5f * d, 5.5f * d, 6.5f * d, 6.5f * d);
        // The button named turbo saves the edited day to every checked day, shows the success
        // toast and closes the screen.
        Host.click(setting, R.string.turbo);

        assertEquals(setting.getString(R.string.SuccessfullyModified), ShadowToast.getTextOfLatestToast());
        assertTrue(setting.isFinishing());
        for (int day : new int[]{0, 2}) {
            for (int hour = 0; hour < 5; hour++) {
                // Monday is byte 6 + hour and Wednesday 6 + 48 + hour, so both days' first five
                // hours must now hold eco, 2.
                assertEquals(2, bs[6 + 24 * day + hour]);
            }
            assertEquals(0, bs[6 + 24 * day + 5]); // Monday's hour 5, on both days
            assertEquals(3, bs[6 + 24 * day + 23]); // Monday's hour 23
        }
        // Byte 30 is Tuesday's first hour, which must keep the 4 from state A.
        assertEquals(4, bs[6 + 24]); // Tuesday untouched
    }

    /** With no day checked, turbo writes nothing and says so, and the ruler's edits go. */
    @Test
    public void programSettingWithoutDay() {
        ProgramSettingActivity setting = open(ProgramSettingActivity.class);
        Host.settle();
        byte[] before = bs.clone();
        setting.findViewById(R.id.imageView22).performClick(); // eco
        Host.drag(setting, setting.findViewById(R.id.timeView_1), 0.5f / 12, 3.5f / 12, 3.5f / 12);
        setting.findViewById(R.id.toggleButton_1).performClick();
        Host.click(setting, R.string.turbo);
        assertEquals(setting.getString(R.string.no_week), ShadowToast.getTextOfLatestToast());
        assertFalse(setting.isFinishing());
        // The failed save leaves every state byte as it was.
        assertTrue(java.util.Arrays.equals(before, bs));

        setting.findViewById(R.id.toggleButton_1).performClick(); // Monday again, as it was
        Host.click(setting, R.string.turbo);
        assertTrue(setting.isFinishing());
        // Saving with Monday checked again writes the day as it opened, so the ruler edits made
        // before are gone.
        assertTrue(java.util.Arrays.equals(before, bs));
    }

    /** The presets cycle with their scale, and save keeps the dialled one ×2. */
    @Test
    public void presetTemperatures() {
        PreSetTempActivity preset = open(PreSetTempActivity.class);
        Host.settle();
        assertEquals("21.0", Host.text(preset, R.id.temp_textView));
        assertEquals(R.drawable.comf_pre, Host.image(preset, R.id.imageView));
        Host.click(preset, R.string.save);
        // Saving comfort stores 21.0 doubled, 42, in byte 180.
        assertEquals(42, bs[180]);

        Host.click(preset, R.string.change);
        Host.settle();
        assertEquals("19.0", Host.text(preset, R.id.temp_textView));
        assertEquals(R.drawable.semi_pre, Host.image(preset, R.id.imageView));
        Host.click(preset, R.string.change);
        Host.click(preset, R.string.change);
        Host.settle();
        // Antifrost's scale stops at 10 degrees, the lowest maximum of the presets.
        assertEquals("10℃", Host.text(preset, R.id.maxNumber_textView));
        assertEquals(R.drawable.antifro_pre, Host.image(preset, R.id.imageView));

        Host.drag(preset, preset.findViewById(R.id.tempSetupView), 0.5f, 0.5f);
        float dialled = Float.parseFloat(Host.text(preset, R.id.temp_textView));
        Host.click(preset, R.string.save);
        assertEquals(preset.getString(R.string.SavedSuccessfully), ShadowToast.getTextOfLatestToast());
        // The dialled value is stored doubled in byte 183, the antifrost slot.
        assertEquals((int) (dialled * 2), bs[183]);
        // Byte 181 holds semi's 19.0 doubled, 38.
        assertEquals(38, bs[181]);

        Host.click(preset, R.string.change);
        // The next change wraps from antifrost back to a preset whose scale reaches 30 degrees.
        assertEquals("30℃", Host.text(preset, R.id.maxNumber_textView));
    }

    /** The four toggles set byte 184. */
    @Test
    public void programData() {
        ProgramDataActivity data = open(ProgramDataActivity.class);
        data.findViewById(R.id.toggleButton_1).performClick();
        assertEquals(1, bs[184]);
        data.findViewById(R.id.toggleButton_2).performClick();
        assertEquals(3, bs[184]);
        data.findViewById(R.id.toggleButton_3).performClick();
        // Switching toggle 3 on from 3 gives 4, which turns on toggle 4 and turns off toggle 1.
        assertEquals(4, bs[184]);
        assertTrue(((ToggleButton) data.findViewById(R.id.toggleButton_4)).isChecked());
        assertFalse(((ToggleButton) data.findViewById(R.id.toggleButton_1)).isChecked());
    }

    /** A drag on the holiday picker shows the days. */
    @Test
    public void holidayPicker() {
        HolidayActivity holiday = open(HolidayActivity.class);
        Host.settle();
        Host.drag(holiday, holiday.findViewById(R.id.holidayView), 1f, 1f);
        assertEquals("199", Host.text(holiday, R.id.temp_textView));
        Host.drag(holiday, holiday.findViewById(R.id.holidayView), 0.5f, 0.5f);
        int days = Integer.parseInt(Host.text(holiday, R.id.temp_textView));
        // The loose bounds allow for rounding, since a half drag need not land exactly on 100
        // days.
        assertTrue(50 < days && days < 150);
    }

    /** Back closes the screen, home every screen opened since. */
    @Test
    public void homeAndBack() throws Exception {
        Host.click(main, R.string.settings);
        SelectSetupActivity menu = Host.next(main);
        Host.click(menu, R.string.program);
        ProgramActivity program = Host.next(menu);
        Host.click(program, R.string.review);
        ProgramReviewActivity review = Host.next(program);
        Host.click(review, R.string.back);
        // Back finishes only the review screen; the program menu under it stays open.
        assertTrue(review.isFinishing());
        assertFalse(program.isFinishing());

        Host.click(program, R.string.setting);
        ProgramSettingActivity setting = Host.next(program);
        Host.click(setting, R.string.home);
        // Home finishes the setting screen and every screen opened from the settings menu, but
        // leaves the main screen open.
        assertTrue(setting.isFinishing());
        assertTrue(program.isFinishing());
        assertTrue(menu.isFinishing());
        assertFalse(main.isFinishing());
    }
}
