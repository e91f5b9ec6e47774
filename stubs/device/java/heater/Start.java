/*
 * The start example: plays the Android system for the app under Robolectric. It sets up a phone
 * with Bluetooth LE switched on and location on and allowed, puts the heater stand-in in range,
 * launches MainActivity as the launcher does and starts the finder that it asks for. It saves a
 * PNG of each screen under target/ and prints what the screens show. No taps: the user's part is
 * left out. Run: mvn -q test -Dtest=Start
 */
package heater;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stat.heaterlibrary.FindBluetoothActivity;
import stat.heaterlibrary.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** A phone with Bluetooth LE switched on, and location on and allowed to the app. */
    public static void phone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager location = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void start() throws Exception {
        phone();
        // A heater speaking protocol A: auto mode, comfort preset at 22 °C, comfort from 7:00 to
        // 22:00 and eco at night every day, presets 21, 19, 17 and 7 °C.
        byte[] state = new byte[188];
        state[2] = 44;
        state[3] = 4;
        for (int hour = 0; hour < 168; hour++) {
            state[6 + hour] = (byte) (hour % 24 >= 7 && hour % 24 < 22 ? 4 : 2);
        }
        state[180] = 42;
        state[181] = 38;
        state[182] = 34;
        state[183] = 14;
        Heater heater = new Heater("TepHeat_01", "20:91:48:00:00:01", state, null);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        show("main", main);

        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        FindBluetoothActivity finder = Robolectric.buildActivity(FindBluetoothActivity.class, asked).setup().get();
        heater.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        show("finder", finder);
    }

    /** Saves the screen as target/NAME.png and prints its texts. */
    static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        texts(root, texts);
        System.out.println(activity.getClass().getSimpleName() + " (" + file + "):" + texts);
    }

    private static void texts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
