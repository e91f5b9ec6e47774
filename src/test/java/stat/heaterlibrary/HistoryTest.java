/*
 * Robolectric tests of the history screen MpActivity after Host.link. The week of samples must be
 * fetched, the wait dialog closed, and today's day selected and drawn, and picking another day
 * must redraw. Without history, the wait ends in the failure toast. Native graphics mode draws
 * real pixels, so the charts can be checked by colour.
 */
package stat.heaterlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import heater.Heater;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {

    @Before
    public void setUp() throws Exception {
        // Clears the app's singletons before each test, so no state carries over from one test to
        // the next.
        Host.reset();
    }

    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Checks every pixel for an exact colour match and returns true at the first one.
     */
    private static boolean shows(Bitmap bitmap, int colour) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The heater's week of history is fetched through the main screen and drawn by day. */
    @Test
    public void historyCharts() throws Exception {
        // day d (Sunday first): room 15 + d, set 20 °C, opening 12.5 d %
        byte[] history = new byte[3024];
        // Sample i belongs to day i / 144. For example, sample 300 is day 2, with bytes 34, 40 and
        // 2, which the comment above reads as 17 °C, 20 °C and 25 %.
        for (int i = 0; i < 1008; i++) {
            history[3 * i] = (byte) (30 + 2 * (i / 144));
            history[3 * i + 1] = 40;
            history[3 * i + 2] = (byte) (i / 144);
        }
        Host.link(new Heater(Host.NAME_A, Host.ADDRESS, Host.stateA(), history));
        MpActivity mp = Robolectric.buildActivity(MpActivity.class).setup().get();
        Host.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the wait is over

        // Calendar numbers the days from Sunday 1 to Saturday 7, so subtracting 1 gives the
        // Sunday-first index used by the buttons and the history.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        int[] ids = {R.id.radioButton_0, R.id.radioButton_1, R.id.radioButton_2, R.id.radioButton_3,
                R.id.radioButton_4, R.id.radioButton_5, R.id.radioButton_6};
        int[] names = {R.string.Sunday, R.string.Monday, R.string.Tuesday, R.string.Wednesday,
                R.string.Thursday, R.string.Friday, R.string.Saturday};
        RadioButton[] days = new RadioButton[7];
        for (int i = 0; i < 7; i++) {
            days[i] = mp.findViewById(ids[i]);
        }
        assertEquals(mp.getString(names[today]), days[today].getText().toString());
        Bitmap temperatures = drawn(mp.findViewById(R.id.lineChart));
        assertTrue(shows(temperatures, Color.rgb(50, 254, 50)));
        assertTrue(shows(temperatures, Color.rgb(50, 50, 254)));
        Bitmap opening = drawn(mp.findViewById(R.id.lineChart_2));
        // Sunday's opening is 0 in this history, and the test expects no red pixels on Sunday and
        // some on any other day.
        assertEquals(today > 0, shows(opening, Color.rgb(254, 50, 50)));

        // Moving three days on, wrapping after Saturday, so other is never today.
        int other = (today + 3) % 7;
        days[other].performClick();
        assertEquals(mp.getString(names[other]), days[other].getText().toString());
        // Each day has a different room temperature, so the temperature chart must change.
        assertFalse(temperatures.sameAs(drawn(mp.findViewById(R.id.lineChart))));
        assertFalse(ShadowToast.showedToast(mp.getString(R.string.failure)));
    }

    /** A heater without history: the wait ends with the failure toast. */
    @Test
    public void noHistory() throws Exception {
        Host.link(new Heater(Host.NAME_A, Host.ADDRESS, Host.stateA(), null));
        MpActivity mp = Robolectric.buildActivity(MpActivity.class).setup().get();
        // Moves the main looper's clock on 10 s without real waiting, so delayed posts due in that
        // time run.
        Host.later(10);
        assertEquals(mp.getString(R.string.failure), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After the failed fetch, the stored history is still null.
        assertNull(stat.heaterlibrary.service.DataService.GetBin(mp).get3k());
    }
}
