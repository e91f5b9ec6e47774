package stat.heaterlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import heater.Heater;
import stat.heaterlibrary.service.DataService;
import stat.heaterlibrary.sql.SetupData;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    /** Job 2: the tapped heater is linked, its state read and shown, its name kept. */
    @Test
    public void linkAndReadA() throws Exception {
        byte[] state = Host.stateA();
        state[1] = 0x02; // hold
        Heater heater = new Heater(Host.NAME_A, Host.ADDRESS, state, null);
        MainActivity main = Host.link(heater);

        assertEquals(main.getString(R.string.ValueConnectSuccesfllyStartReading), ShadowToast.getTextOfLatestToast());
        assertEquals("STAT_1", ((TextView) main.findViewById(R.id.blue_textView)).getText().toString());
        assertArrayEquals(state, DataService.GetBin(main).getBs());
        assertEquals(R.drawable.auto, shadowOf(((ImageView) main.findViewById(R.id.switch_imageView)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.hold_holday_2, shadowOf(((ImageView) main.findViewById(R.id.imageView_hold)).getDrawable()).getCreatedFromResId());
        assertEquals("___", ((TextView) main.findViewById(R.id.roomTemp_textView)).getText().toString());
        assertEquals(Host.NAME_A, SetupData.getSetupData(main).read("name"));
        assertEquals(Host.ADDRESS, SetupData.getSetupData(main).read("address"));
    }
}
