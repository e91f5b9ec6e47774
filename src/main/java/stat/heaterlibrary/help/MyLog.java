/*
 * Sends debug lines and error lines with their stack traces to Android's log, all under one tag so
 * they can be filtered together.
 */
package stat.heaterlibrary.help;

import android.util.Log;

public class MyLog {
    private static final String TAG = "heaterlibrary";

    public static void log(String s) {
        Log.d(TAG, s);
    }

    public static void log(String s, Throwable e) {
        Log.e(TAG, s, e);
    }
}
