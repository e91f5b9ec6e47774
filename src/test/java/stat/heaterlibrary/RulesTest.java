/*
 * Checks the data layer on its own: DataService's conversion of the two state layouts, status
 * nibbles, cycles, preset temperatures, history parsing and clock stamp, plus DataTypeService's
 * protocol choice, SetupData storage and two screens that read that data. Each test resets Host
 * and takes DataService for the Robolectric application, so state set through it is seen by the
 * activities it builds. Layout 1 uses 188 bytes and layout 2 (names with "TepHeatB") uses 105;
 * setBs with 2 expands a B array into the A layout that getBs returns.
 */
package stat.heaterlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import heater.Heater;
import stat.heaterlibrary.service.DataService;
import stat.heaterlibrary.service.DataTypeService;
import stat.heaterlibrary.sql.SetupData;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private Application app;
    private DataService data;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        app = RuntimeEnvironment.getApplication();
        data = DataService.GetBin(app);
    }

    @Test
    public void bPackingRoundTrips() {
        // Each byte gets i % 5 in its high nibble and i % 3 in its low one, so every position
        // carries a value the mapping can be traced through; byte 6 is 1 * 16 + 0 = 16.
        byte[] b = new byte[105];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (i % 5 * 16 + i % 3);
        }
        b[0] = 1;
        b[3] = 0;
        // The clone keeps b as written for the later comparisons and the second setBs call,
        // whatever setBs does with its argument.
        data.setBs(b.clone(), 2);
        byte[] a = data.getBs();
        assertEquals(3, a[0]);          // B's 1 is A's 3
        assertEquals(4, a[3]);          // B's 0 is A's 4
        // One B byte holds two hourly slots as nibbles, each turned into 4 minus the nibble: b[6]
        // = 16 gives a[6] = 4 - 0 = 4 and a[7] = 4 - 1 = 3.
        assertEquals(4 - b[6] % 16, a[6]);
        assertEquals(4 - b[6] / 16, a[7]);
        // b[97] is 2 * 16 + 1 = 33 and b[98] is 3 * 16 + 2 = 50, so the swap is visible.
        assertEquals(b[97], a[182]);    // 97 and 98 swap
        assertEquals(b[98], a[181]);
        // The room temperature is byte 101 halved: 1 * 16 + 2 = 18 gives 9.0.
        assertEquals(b[101] / 2.0, data.getRoomTemp(), 0);
        // Converting back to type 2 must return the first 102 bytes of the B array as given.
        assertArrayEquals(Arrays.copyOf(b, 102), data.getBs4type(2));

        data.setBs(b, 1);
        // Loaded as type 1, the same bytes give no room temperature, and type 3 asks for 184
        // bytes.
        assertEquals(0, data.getRoomTemp(), 0);
        assertEquals(184, data.getBs4type(3).length);
    }

    @Test
    public void statusNibbles() {
        data.setBs(new byte[188], 1);
        data.set2L(3);
        data.set2H(2);
        // set2L writes the low nibble and set2H the high one, so 3 and 2 make 0x23; the next set2H
        // changes only the high nibble.
        assertEquals(0x23, data.get2());
        data.set2H(1);
        assertEquals(0x13, data.get2());
        data.set5(0);
        data.set6(0);
        // change2L derives the low nibble from bytes 5 and 6: both 0 gives 0, hold hours give 2,
        // holiday days give 3, and getHold_holiday returns its first, second or third argument to
        // match.
        data.change2L();
        assertEquals(0x10, data.get2());
        assertEquals(7, data.getHold_holiday(7, 8, 9));
        data.set5(4);
        data.change2L();
        assertEquals(0x12, data.get2());
        assertEquals(8, data.getHold_holiday(7, 8, 9));
        data.set6(200);
        data.change2L();
        assertEquals(0x13, data.get2());
        assertEquals(200, data.get6());
        assertEquals(9, data.getHold_holiday(7, 8, 9));
    }

    @Test
    public void cyclesWrapAround() {
        data.setBs(new byte[188], 1);
        data.set1(3);
        assertEquals(0, data.getNext1());
        assertEquals(R.drawable.turbo, data.next1());
        // An out-of-range mode index gives -1, while the preset index 5 falls back to the launcher
        // icon.
        assertEquals(-1, data.get1Image(4));
        data.set4(4);
        // Preset 4 is the last, so the next one wraps to 0.
        assertEquals(0, data.next4Data());
        assertEquals(R.drawable.ic_launcher, data.get4Image(5));
    }

    @Test
    public void presetTemperatures() {
        data.setBs(new byte[188], 1);
        data.set12(44);
        data.set13(9);
        data.set14(10);
        assertEquals(44, data.getModeData(4));
        assertEquals(10, data.getModeData(3)); // below 10 reads as 10
        assertEquals(10, data.getModeData(2));
        // Preset 1 was left at 0 and also reads as 10; preset 0 and the out-of-range 7 read 0.
        assertEquals(10, data.getModeData(1));
        assertEquals(0, data.getModeData(0));
        assertEquals(0, data.getModeData(7));
    }

    @Test
    public void historyParsing() {
        data.set3k(new byte[]{45, 40, 8, (byte) 200, 0, (byte) 255, 1, 2});
        // Room and set temperatures come out as half-degree values, 45 as 22.5 and 40 as 20.0.
        assertEquals(Arrays.asList(22.5, 100.0), data.get3k().getList_room());
        assertEquals(Arrays.asList(20.0, 0.0), data.get3k().getList_set());
        assertEquals(Arrays.asList(100.0, 3187.5), data.get3k().getList_kai());
    }

    @Test
    public void clockStamp() {
        data.setBs(new byte[188], 1);
        data.addTime();
        Calendar now = Calendar.getInstance();
        byte[] bs = data.getBs();
        assertEquals(now.get(Calendar.YEAR) % 100, bs[174]);
        // Calendar months start at 0, so one is added to store January as 1.
        assertEquals(now.get(Calendar.MONTH) + 1, bs[175]);
        assertEquals(now.get(Calendar.DATE), bs[176]);
        assertEquals((now.get(Calendar.DAY_OF_WEEK) + 5) % 7, bs[177]); // Monday 0 .. Sunday 6
        assertEquals(now.get(Calendar.HOUR_OF_DAY), bs[178]);
    }

    /** STAT_n labels: the highest number plus one, and each device keeps its own across starts. */
    @Test
    public void labelsKeptAcrossStarts() throws Exception {
        // One saved device already carries STAT_3 and another a name of its own, so new labels
        // must continue from 3.
        SetupData.getSetupData(app).save("Bins", "[{\"name\":\"TepHeat_x\",\"address\":\"20:91:48:00:00:07\",\"showName\":\"STAT_3\"},"
                + "{\"name\":\"TepHeat_y\",\"address\":\"20:91:48:00:00:08\",\"showName\":\"Kitchen\"}]");
        for (int start = 0; start < 2; start++) {
            // The stored labels outlive the reset, so the second start sees the labels the first
            // one gave.
            Host.reset();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            FindBluetoothActivity finder = Host.next(main);
            // The advertising order of the two new addresses is swapped on the second start, yet
            // each must keep its label.
            new Heater(Host.NAME_A, start == 0 ? Host.ADDRESS : Host.ADDRESS_2, null, null).advertise();
            new Heater(Host.NAME_A, start == 0 ? Host.ADDRESS_2 : Host.ADDRESS, null, null).advertise();
            new Heater("TepHeat_x", "20:91:48:00:00:07", null, null).advertise();
            Host.settle();
            ListView list = finder.findViewById(R.id.listView);
            String[] labels = new String[3];
            for (int i = 0; i < 3; i++) {
                labels[i] = ((TextView) list.getChildAt(i)).getText().toString();
            }
            // On the first start the new addresses get 4 and 5 in the order they appear; on the
            // second, the list order changes but the numbers stay with their addresses.
            String[] expected = start == 0 ? new String[]{"STAT_4", "STAT_5", "STAT_3"}
                    : new String[]{"STAT_5", "STAT_4", "STAT_3"};
            assertArrayEquals(expected, labels);
        }
    }

    /** Byte 184 opens as its toggles; 3 switched off goes back to 1; 2 needs 1 and 4 needs 3. */
    @Test
    public void programDataToggles() {
        int[] ids = {R.id.toggleButton_1, R.id.toggleButton_2, R.id.toggleButton_3, R.id.toggleButton_4};
        // Each value is paired with the toggle pattern it must open as: 0 lights only the third
        // toggle, 1 the first, 3 the first two, 4 the last two.
        int[] values = {0, 1, 3, 4};
        String[] shown = {"0010", "1000", "1100", "0011"};
        data.setBs(new byte[188], 1);
        for (int v = 0; v < values.length; v++) {
            data.set(184, values[v]);
            // A fresh screen is built for each value so it reads byte 184 when it opens.
            ProgramDataActivity screen = Robolectric.buildActivity(ProgramDataActivity.class).setup().get();
            StringBuilder s = new StringBuilder();
            for (int id : ids) {
                s.append(((ToggleButton) screen.findViewById(id)).isChecked() ? 1 : 0);
            }
            assertEquals(shown[v], s.toString());
            if (values[v] == 4) {
                screen.findViewById(R.id.toggleButton_3).performClick();
                // Switching toggle 3 off from value 4 leaves 1, and adding toggle 2 then gives 3.
                assertEquals(1, data.get(184));
                screen.findViewById(R.id.toggleButton_2).performClick();
                assertEquals(3, data.get(184));
                screen.findViewById(R.id.toggleButton_4).performClick(); // 4 needs 3
                assertEquals(3, data.get(184));
            }
        }
    }

    @Test
    public void protocolFromName() {
        DataTypeService type = DataTypeService.getBin();
        // A fresh instance reports no data length until a name sets the type.
        assertEquals(0, type.getDataLength());
        type.setType("TepHeatB_12");
        assertEquals(2, type.getType());
        assertEquals(105, type.getDataLength());
        type.setType("");
        // An empty name still reads type 2, the value from the previous call.
        assertEquals(2, type.getType());
        type.setType("TepHeat_12");
        assertEquals(188, type.getDataLength());
        type.setType(null);
        // A null name selects type 1, the 188-byte layout.
        assertEquals(1, type.getType());
    }

    @Test
    public void settingsStored() throws Exception {
        SetupData setup = SetupData.getSetupData(app);
        assertNull(setup.read("name"));
        setup.save("name", "first");
        // The second save replaces the first, and the quote and semicolon must come back as plain
        // text.
        setup.save("name", "it's; DROP TABLE setup");
        setup.save("address", "20:91:48:00:00:01");
        // A new SetupData after the reset reads the values back, so they were stored, not held in
        // the object.
        Host.reset();
        SetupData again = SetupData.getSetupData(app);
        assertEquals("it's; DROP TABLE setup", again.read("name"));
        assertEquals("20:91:48:00:00:01", again.read("address"));
    }
}
