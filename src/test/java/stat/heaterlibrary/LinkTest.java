/*
 * Robolectric tests of finding, linking to, reading from and writing to a heater, driven through
 * MainActivity and FindBluetoothActivity while Heater objects advertise and answer. They cover the
 * scan filter and its labels, the auto-link to a saved heater, and missing LE, adapter, Bluetooth,
 * location or permission. They also cover the timeouts when nothing is found or nothing is sent,
 * the two protocols' unpacking and packing, switching heaters, and the state read back at the next
 * start. Host launches the screens, passes results and runs the waits.
 */
package stat.heaterlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;

import heater.Heater;
import stat.heaterlibrary.service.DataService;
import stat.heaterlibrary.sql.SetupData;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    /** The scan lists only TepHeat devices, each with its own STAT_n label. */
    @Test
    public void findListsHeaters() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FindBluetoothActivity finder = Host.next(main);
        // The same heater twice, a device that is not a heater, and a second heater: the list must
        // drop both the repeat and the non-heater.
        new Heater(Host.NAME_A, Host.ADDRESS, null, null).advertise();
        new Heater("Headphones", "20:91:48:00:00:09", null, null).advertise();
        new Heater(Host.NAME_B, Host.ADDRESS_2, null, null).advertise();
        new Heater(Host.NAME_A, Host.ADDRESS, null, null).advertise();
        Host.settle();

        ListView list = finder.findViewById(R.id.listView);
        assertEquals(2, list.getChildCount());
        // Labels follow the order of finding: the first heater is STAT_1 and the next STAT_2.
        assertEquals("STAT_1", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("STAT_2", ((TextView) list.getChildAt(1)).getText().toString());
        // The heaters found are also stored as a JSON array under "Bins", one entry for each
        // distinct heater.
        assertEquals(2, new JSONArray(SetupData.getSetupData(finder).read("Bins")).length());
        // With nothing saved, finding heaters does not close the finder; it waits for a tap.
        assertFalse(finder.isFinishing());
    }

    /** In auto mode the saved heater is linked as soon as it is seen. */
    @Test
    public void findLinksSavedHeaterAtOnce() throws Exception {
        // A saved name and address stand for an earlier link to this heater.
        SetupData.getSetupData(RuntimeEnvironment.getApplication()).save("name", Host.NAME_A);
        SetupData.getSetupData(RuntimeEnvironment.getApplication()).save("address", Host.ADDRESS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FindBluetoothActivity finder = Host.next(main);
        // The finder is checked right after advertise, with no settle, so the match must have
        // finished it already.
        new Heater(Host.NAME_A, Host.ADDRESS, Host.stateA(), null).advertise();

        assertTrue(finder.isFinishing());
        Intent result = shadowOf(finder).getResultIntent();
        // Result id 4 marks a heater found; the "bin" extra carries the device as text that
        // contains its address.
        assertEquals(4, result.getIntExtra("id", 0));
        assertTrue(result.getStringExtra("bin").contains(Host.ADDRESS));
        Host.result(main, finder);
        assertEquals(Host.NAME_A, MainActivity.lineName);
        // The whole state being read shows that the saved heater was connected, not only chosen.
        assertArrayEquals(Host.stateA(), DataService.GetBin(main).getBs());
    }

    /** No LE feature gives id 1, no adapter id 2; the main screen then closes. */
    @Test
    public void findWithoutBluetooth() throws Exception {
        // With no LE feature, the finder answers at once with id 1.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FindBluetoothActivity finder = Host.next(main);
        assertEquals(1, shadowOf(finder).getResultIntent().getIntExtra("id", 0));
        Host.result(main, finder);
        // The main screen reacts to id 1 with the nobluetooth toast and finishes.
        assertEquals(main.getString(R.string.nobluetooth), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // With LE present but no adapter, the answer becomes id 2; this time only the finder's
        // answer is checked.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        finder = Host.next(main);
        assertEquals(2, shadowOf(finder).getResultIntent().getIntExtra("id", 0));
    }

    /** No TepHeat device within 10 s: a toast and the finder closes. */
    @Test
    public void findNothing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FindBluetoothActivity finder = Host.next(main);
        // A device that is not a heater does not count, so the 10 s timeout still runs.
        new Heater("Headphones", "20:91:48:00:00:09", null, null).advertise();
        // Checking at 9 s and again 1 s later pins the timeout between them: the finder is open at
        // 9 s and closed, with a toast, by 10 s.
        Host.later(9);
        assertFalse(finder.isFinishing());
        Host.later(1);
        assertEquals(finder.getString(R.string.nobluetooth), ShadowToast.getTextOfLatestToast());
        assertTrue(finder.isFinishing());
    }

    /** With Bluetooth off at start, the scan has its 10 s from when the user switches it on. */
    @Test
    public void findAfterBluetoothSwitchedOn() throws Exception {
        // With Bluetooth off, the finder asks the system to switch it on through an activity
        // result.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FindBluetoothActivity finder = Host.next(main);
        Intent ask = shadowOf(finder).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        // Three seconds pass before the user agrees. If the 10 s had started at launch, the finder
        // would already be closed after the next 8 s, since 3 + 8 = 11.
        Host.later(3);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(finder).receiveResult(ask, Activity.RESULT_OK, null);
        Host.later(8);
        // 11 s after launch but only 8 s after Bluetooth came on, the finder is still open.
        assertFalse(finder.isFinishing());
        new Heater(Host.NAME_A, Host.ADDRESS, null, null).advertise();
        Host.settle();
        assertEquals(1, ((ListView) finder.findViewById(R.id.listView)).getChildCount());
    }

    /** Location off at start opens its settings; switched on but not allowed, the app asks. */
    @Test
    public void findAfterLocationSwitchedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager location = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // Both providers off counts as location off, and the permissions are denied too, so the
        // finder meets both checks in turn.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        String[] allowed = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(app).denyPermissions(allowed);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FindBluetoothActivity finder = Host.next(main);
        Intent ask = shadowOf(finder).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, ask.getAction());
        // Only GPS comes on, and the settings screen returns CANCELED, yet the finder goes on to
        // ask for permission, so the result code does not stop it.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(finder).receiveResult(ask, Activity.RESULT_CANCELED, null);
        // Real time passes before the request is checked: 1 s here, plus settle's three 250 ms
        // sleeps.
        Thread.sleep(1000);
        Host.settle();
        ShadowActivity.PermissionsRequest request = shadowOf(finder).getLastRequestedPermission();
        assertArrayEquals(allowed, request.requestedPermissions);

        shadowOf(app).grantPermissions(allowed);
        // The permission result is delivered by hand. new int[2] holds two zeros, and 0 is
        // PERMISSION_GRANTED.
        finder.onRequestPermissionsResult(request.requestCode, allowed, new int[2]);
        new Heater(Host.NAME_A, Host.ADDRESS, null, null).advertise();
        Host.settle();
        assertEquals(1, ((ListView) finder.findViewById(R.id.listView)).getChildCount());
    }

    /** The tapped heater is linked, its state read and shown, its name kept. */
    @Test
    public void linkAndReadA() throws Exception {
        byte[] state = Host.stateA();
        state[1] = 0x12; // a manual preset, on hold
        state[3] = 4;    // comfort
        state[4] = 5;
        MainActivity main = Host.link(new Heater(Host.NAME_A, Host.ADDRESS, state, null));

        // The latest toast must be the one saying the link is up and reading has begun, so no
        // later toast may follow.
        assertEquals(main.getString(R.string.ValueConnectSuccesfllyStartReading), ShadowToast.getTextOfLatestToast());
        assertEquals("STAT_1", Host.text(main, R.id.blue_textView));
        assertArrayEquals(state, DataService.GetBin(main).getBs());
        assertEquals(R.drawable.manual, Host.image(main, R.id.switch_imageView));
        assertEquals(R.drawable.comf_pre, Host.image(main, R.id.preset_imageView));
        assertEquals(R.drawable.hold_holday_2, Host.image(main, R.id.imageView_hold));
        // For protocol A the room temperature is expected as a placeholder, while the B test below
        // expects a number.
        assertEquals("___", Host.text(main, R.id.roomTemp_textView));
        // The link keeps the heater's name and address in SetupData for the next start.
        assertEquals(Host.NAME_A, SetupData.getSetupData(main).read("name"));
        assertEquals(Host.ADDRESS, SetupData.getSetupData(main).read("address"));
    }

    /** A TepHeatB heater sends 105 bytes, unpacked to the A layout, with the room temperature. */
    @Test
    public void linkAndReadB() throws Exception {
        // B's 105 bytes are widened to A's 186-byte layout. The 84 bytes filled below, indices 6
        // to 89, give 168 hourly blocks, two for each byte.
        byte[] state = new byte[105];
        state[0] = 3;       // B's off mode, A's 1
        state[1] = 0x03;    // on holiday
        state[5] = 7;
        state[3] = 0;       // B's preset 0, A's 4
        Arrays.fill(state, 6, 90, (byte) 0x21); // each hour pair: A blocks 3 then 2
        state[96] = 42;
        // 45 half-degrees is the 22.5°c expected below.
        state[101] = 45;    // room 22.5
        MainActivity main = Host.link(new Heater(Host.NAME_B, Host.ADDRESS, state, null));

        byte[] bs = DataService.GetBin(main).getBs();
        assertEquals(186, bs.length);
        assertEquals(1, bs[0]);
        assertEquals(3, bs[6]);
        assertEquals(2, bs[7]);
        // B's byte 96 lands at A's 180, the first preset, where Host.stateA keeps 42 for 21 °C.
        assertEquals(42, bs[180]);
        assertEquals("22.5°c", Host.text(main, R.id.roomTemp_textView));
        // B's off mode becomes A's mode 1, which shows the turbo image.
        assertEquals(R.drawable.turbo, Host.image(main, R.id.switch_imageView));
        assertEquals(R.drawable.hold_holday_2, Host.image(main, R.id.imageView_hold));
    }

    /** The heater sends nothing: a toast, the saved name cleared, the link closed. */
    @Test
    public void heaterSilent() throws Exception {
        // A heater with no state never answers once linked.
        MainActivity main = Host.link(new Heater(Host.NAME_A, Host.ADDRESS, null, null));
        assertEquals(Host.NAME_A, SetupData.getSetupData(main).read("name"));
        // 5 s is BluetoothService's wait for the state.
        Host.later(5);
        assertEquals(main.getString(R.string.UnableToGetBluetoothData), ShadowToast.getTextOfLatestToast());
        // The saved name is overwritten with an empty string, not deleted.
        assertEquals("", SetupData.getSetupData(main).read("name"));
        // After the failure, ok opens the finder instead of sending.
        Host.click(main, R.string.ok);
        assertEquals(FindBluetoothActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Pressing ok while unlinked opens the finder instead of sending. */
    @Test
    public void sendWhileUnlinked() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes the finder started at launch off the queue, so the next started activity is the
        // one ok opens.
        shadowOf(main).getNextStartedActivity();
        Host.click(main, R.string.ok);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FindBluetoothActivity.class.getName(), intent.getComponent().getClassName());
        // The finder opened by ok is in auto mode, unlike the one opened for another heater below.
        assertTrue(intent.getBooleanExtra("IsAuto", false));
        // While unlinked, no wait dialog is ever shown.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    /** Pressing ok sends the state stamped with the clock, keeps it and reads the heater again. */
    @Test
    public void sendSettingsA() throws Exception {
        Heater heater = new Heater(Host.NAME_A, Host.ADDRESS, Host.stateA(), null);
        MainActivity main = Host.link(heater);
        // stateA's byte 0 is 0; one tap on mode changes it to 1, the value the heater must
        // receive.
        Host.click(main, R.string.mode);
        Host.click(main, R.string.ok);
        Host.settle();
        // The wait dialog is up while sending and must be gone after the 1.5 s sleep and settle.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Thread.sleep(1500);
        Host.settle();

        byte[] sent = heater.getState();
        assertEquals(1, sent[0]);
        // Bytes 174 and 175 carry the two-digit year and the month; Calendar.MONTH counts from 0,
        // hence the +1.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) % 100, sent[174]);
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, sent[175]);
        assertArrayEquals(sent, DataService.GetBin(main).getBs());
        // The kept copy is the raw bytes as ISO-8859-1 text, one char per byte, under "BsString".
        assertEquals(new String(sent, StandardCharsets.ISO_8859_1), SetupData.getSetupData(main).read("BsString"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A TepHeatB heater gets the state packed to its 102 bytes. */
    @Test
    public void sendSettingsB() throws Exception {
        byte[] state = new byte[105];
        state[1] = 0x10;    // auto on a manual preset
        Arrays.fill(state, 6, 90, (byte) 0x21);
        Heater heater = new Heater(Host.NAME_B, Host.ADDRESS, state, null);
        MainActivity main = Host.link(heater);
        Host.click(main, R.string.preset);
        // Taken after the preset tap and before ok, then compared with what the heater got over
        // the first 90 bytes, because from byte 90 on the send adds the clock.
        byte[] packed = DataService.GetBin(main).getBs4type(2).clone();
        Host.click(main, R.string.ok);
        Thread.sleep(1500);
        Host.settle();
        assertArrayEquals(Arrays.copyOf(packed, 90), Arrays.copyOf(heater.getState(), 90));
        // For B the year sits at byte 90, just after the compared bytes.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) % 100, heater.getState()[90]);
        assertEquals(4, heater.getState()[3]); // preset 4 went round to A's 0, B's 4
    }

    /** Another heater: the link closes, the finder lists both, the tapped one links. */
    @Test
    public void otherHeater() throws Exception {
        Heater first = new Heater(Host.NAME_A, Host.ADDRESS, Host.stateA(), null);
        byte[] state2 = Host.stateA();
        // Byte 2 differs, so the two heaters' states can be told apart.
        state2[2] = 40;
        Heater second = new Heater(Host.NAME_A, Host.ADDRESS_2, state2, null);
        MainActivity main = Host.link(first);
        Host.click(main, R.string.other_heater);
        FindBluetoothActivity finder = Host.next(main);
        // Opened for another heater, the finder is not in auto mode, so the saved first heater is
        // listed instead of linked at once.
        assertFalse(finder.getIntent().getBooleanExtra("IsAuto", true));
        first.advertise();
        second.advertise();
        Host.settle();
        assertFalse(finder.isFinishing());
        ListView list = finder.findViewById(R.id.listView);
        assertEquals(2, list.getChildCount());
        // Tapping the second row links the second heater, labelled STAT_2.
        list.getChildAt(1).performClick();
        Host.result(main, finder);

        assertEquals("STAT_2", Host.text(main, R.id.blue_textView));
        assertArrayEquals(state2, DataService.GetBin(main).getBs());
        // The saved address now belongs to the second heater.
        assertEquals(Host.ADDRESS_2, SetupData.getSetupData(main).read("address"));
    }

    /** The state sent by ok is read back when the app starts again. */
    @Test
    public void settingsKept() throws Exception {
        byte[] state = Host.stateA();
        state[1] = 0x13;
        // (byte) 150 is −106 as a Java byte; only an unsigned read gives back 150.
        state[5] = (byte) 150; // on holiday for 150 days
        MainActivity main = Host.link(new Heater(Host.NAME_A, Host.ADDRESS, state, null));
        Host.click(main, R.string.mode);
        Host.click(main, R.string.ok);
        Thread.sleep(1500);
        Host.settle();
        // Cloned so the comparison uses the bytes as they were before the restart.
        byte[] sent = DataService.GetBin(main).getBs().clone();

        Host.reset(); // a new start: the app's singletons are gone, its storage stays
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The new MainActivity must load the state from storage, byte for byte as it was sent.
        assertArrayEquals(sent, DataService.GetBin(again).getBs());
    }
}
