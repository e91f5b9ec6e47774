/*
 * Stand-in for the heater's Bluetooth LE module (a device, not to be had here), for runs under
 * Robolectric. It advertises its name and address to the phone's LE scans, answers connectGatt with
 * the ffe0 service and its ffe1 characteristic (write and notify), reports the connection, sends
 * its whole state in 20-byte notifications once notifications are switched on, keeps a whole state
 * the app writes as its new state, and answers the history request with its history. The state and
 * history it starts with come from its caller; with none it stays silent.
 */
package heater;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;

public class Heater {
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** The history request, and the length of a whole state written in protocol B. */
    static final byte[] HISTORY_REQUEST = {(byte) 0xAA, 0x3C};
    static final int WRITE_LENGTH_B = 102;

    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final byte[] state;
    private final byte[] history;
    private final int writeLength;

    public Heater(String name, String address, byte[] state, byte[] history) {
        this.state = state;
        this.history = history;
        writeLength = name.contains("TepHeatB") ? WRITE_LENGTH_B : state == null ? 0 : state.length;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
    }

    /** Shows the heater to every LE scan running now. */
    public void advertise() {
        byte[] name = device.getName().getBytes();
        byte[] record = new byte[name.length + 2];
        record[0] = (byte) (name.length + 1);
        record[1] = 0x09; // complete local name
        System.arraycopy(name, 0, record, 2, name.length);
        for (BluetoothAdapter.LeScanCallback callback
                : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, -60, record);
        }
    }

    /** The state the heater holds now. */
    public byte[] getState() {
        return state == null ? null : state.clone();
    }

    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
                if (d.getUuid().equals(CONFIG)
                        && Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    written.reset();
                    send(app, g, d.getCharacteristic(), state);
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue();
                if (written.size() == 0 && Arrays.equals(value, HISTORY_REQUEST)) {
                    send(app, g, c, history);
                } else {
                    written.write(value, 0, value.length);
                    if (writeLength > 0 && written.size() >= writeLength) {
                        System.arraycopy(written.toByteArray(), 0, state, 0, writeLength);
                        written.reset();
                    }
                }
                app.onCharacteristicWrite(g, c, status);
            }
        });
        main.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    /** Notifies the bytes in pieces of 20, later on the main looper, as the radio would. */
    private void send(BluetoothGattCallback app, BluetoothGatt gatt,
                      BluetoothGattCharacteristic characteristic, byte[] bytes) {
        if (bytes == null) {
            return;
        }
        main.post(() -> {
            for (int i = 0; i < bytes.length; i += 20) {
                characteristic.setValue(Arrays.copyOfRange(bytes, i, Math.min(i + 20, bytes.length)));
                app.onCharacteristicChanged(gatt, characteristic);
            }
        });
    }
}
