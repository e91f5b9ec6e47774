package stat.heaterlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import heater.Heater;
import heater.Start;
import stat.heaterlibrary.service.DataService;
import stat.heaterlibrary.service.DataTypeService;
import stat.heaterlibrary.sql.SetupData;

/**
 * Plays the Android system for the tests: a phone with Bluetooth LE and location on, the
 * activities the app asks for, the results they hand back, and the main looper.
 */
class Host {
    static final String NAME_A = "TepHeat_A";
    static final String NAME_B = "TepHeatB_1";
    static final String ADDRESS = "20:91:48:00:00:01";
    static final String ADDRESS_2 = "20:91:48:00:00:02";

    /** Forgets the app's singletons, so no test sees another's state, and sets up the phone. */
    static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{DataService.class, DataTypeService.class, SetupData.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    if (f.get(null) instanceof SetupData) {
                        ((SetupData) f.get(null)).close();
                    }
                    f.set(null, null);
                }
            }
        }
        Start.phone();
    }

    /** A protocol A state: auto on a manual preset, presets 21/19/17/7 °C, hour h's block h % 5. */
    static byte[] stateA() {
        byte[] bs = new byte[188];
        bs[1] = 0x10;
        for (int i = 0; i < 168; i++) {
            bs[6 + i] = (byte) (i % 5);
        }
        bs[180] = 42;
        bs[181] = 38;
        bs[182] = 34;
        bs[183] = 14;
        return bs;
    }

    /** Starts the activity that `from` asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Hands the result of the finished `to` back to `from`, which asked for it last. */
    static void result(Activity from, Activity to) {
        settle();
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(asked.intent, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        settle();
    }

    /** Lets the app's short background waits end and runs what they post. */
    static void settle() {
        for (int i = 0; i < 3; i++) {
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The drawable resource an ImageView shows. */
    static int image(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the view that shows the text. */
    static void click(Activity activity, int text) {
        View view = find(activity.getWindow().getDecorView(), activity.getString(text));
        if (view == null) {
            throw new AssertionError("no " + activity.getString(text));
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A finger on the screen across the view: down at the first fraction of its width, moving
     * through the others, up at the last.
     */
    static void drag(Activity activity, View view, float... fractions) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        for (int i = 0; i < fractions.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == fractions.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = at[0] + fractions[i] * view.getWidth();
            activity.dispatchTouchEvent(MotionEvent.obtain(0, i, action, x, y, 0));
        }
    }

    static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Launches the app with the heater in range and taps it in the finder: linked and read. */
    static MainActivity link(Heater heater) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FindBluetoothActivity finder = next(main);
        heater.advertise();
        settle();
        android.widget.ListView list = finder.findViewById(R.id.listView);
        list.getChildAt(list.getChildCount() - 1).performClick();
        settle();
        result(main, finder);
        return main;
    }
}
