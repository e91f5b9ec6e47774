/*
 * Runs one GATT connection. init picks the adapter, connect opens the link and sets the protocol
 * by name, and the callback then enables notifications on the ffe1 characteristic. Incoming pieces
 * pile up in one buffer until the expected length is there: the protocol's state length, or the
 * fixed history length while get3k is pending. Two main-looper timers report noData, or a missing
 * history, when nothing whole arrives in 5 s. Writes are split and chained through
 * onCharacteristicWrite, so only one writeBytes may be in progress at a time.
 */
package stat.heaterlibrary.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;

import stat.heaterlibrary.help.MyLog;
import stat.heaterlibrary.implements1.GetBluetoothDataImplements;
import stat.heaterlibrary.sql.SetupData;

/**
 * The Bluetooth LE link to the heater. Once notifications are on, the heater sends its whole state
 * (DataTypeService.getDataLength() bytes) in pieces; writes go out in 20-byte pieces, each after
 * the previous one is confirmed.
 */
public class BluetoothService {
    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor; writing the enable value to it
     * makes the heater push notifications.
     */
    public static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** The request for the history: 7 days of 144 samples of room, set and opening. */
    public static final byte[] GET_3K = {(byte) 0xAA, 0x3C};
    /**
     * 7 days × 144 samples × 3 values at one byte each gives 3024 bytes.
     */
    public static final int LENGTH_3K = 7 * 144 * 3;
    /**
     * Each write carries at most 20 bytes, the payload that fits the default LE MTU of 23.
     */
    private static final int PIECE = 20;
    private static final long WAIT = 5000;

    private final Context context;
    private final GetBluetoothDataImplements callback;
    /**
     * Both timers run on the main looper, so noData and no3k reach the callback on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One buffer serves both the state and the history. A new connection and get3k reset it, so
     * each read starts from empty.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    private String address;
    private String name;
    /**
     * Set by close, so the disconnect that follows is not reported as linkError.
     */
    private boolean link;
    private boolean closed;
    private boolean reading3k;
    /**
     * The bytes of the write in progress and how many of them have gone out; writeNext moves sent
     * forward.
     */
    private byte[] sending;
    private int sent;

    private final Runnable noData = new Runnable() {
        @Override
        public void run() {
            callback.noData();
        }
    };
    /**
     * Fires when the history is not complete in time. It clears reading3k, so later bytes count
     * toward the state again, and reports null.
     */
    private final Runnable no3k = new Runnable() {
        @Override
        public void run() {
            reading3k = false;
            callback.getData3K(null);
        }
    };

    public BluetoothService(Context context, GetBluetoothDataImplements callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * False when the phone has no Bluetooth adapter or it is off.
     */
    public boolean init() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // getSystemService can return null, and then adapter stays null. connect relies on init
        // having returned true.
        adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * The name picks the protocol (DataTypeService), so the state's length follows it.
     */
    public void connect(String address, String name) {
        this.address = address;
        this.name = name;
        closed = false;
        // The protocol is set before connecting, so the state length is known when the first piece
        // arrives.
        DataTypeService.getBin().setType(name);
        // With autoConnect false, this tries the device once, directly; the outcome arrives in
        // gattCallback.
        gatt = adapter.getRemoteDevice(address).connectGatt(context, false, gattCallback);
    }

    public boolean isLink() {
        return link;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public void writeBytes(byte[] bs) {
        // The characteristic exists only after services are discovered, so an earlier write fails
        // at once.
        if (gatt == null || characteristic == null) {
            callback.sendFailure();
            return;
        }
        sending = bs;
        sent = 0;
        writeNext();
    }

    /**
     * reading3k and the empty buffer must be in place before the request goes out, so that the
     * reply's first piece already counts toward the 3024 bytes.
     */
    public void get3k() {
        reading3k = true;
        received.reset();
        handler.postDelayed(no3k, WAIT);
        writeBytes(GET_3K);
    }

    public void close() {
        closed = true;
        link = false;
        // Both timers are cancelled so no noData or history report follows a close.
        handler.removeCallbacks(noData);
        handler.removeCallbacks(no3k);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    private void writeNext() {
        // Reached once the last piece is confirmed. An empty array reports success at once,
        // without any write.
        if (sent >= sending.length) {
            callback.sendSuccess();
            return;
        }
        // Example: 45 bytes go out as pieces of 20, 20 and 5, and sent becomes 20, then 40, then
        // 45.
        byte[] piece = Arrays.copyOfRange(sending, sent, Math.min(sent + PIECE, sending.length));
        sent += piece.length;
        characteristic.setValue(piece);
        // A write that is refused reports failure and ends the chain, because no
        // onCharacteristicWrite follows a refused write.
        if (!gatt.writeCharacteristic(characteristic)) {
            callback.sendFailure();
        }
    }

    private void received(byte[] value) {
        received.write(value, 0, value.length);
        // While get3k is pending the target is the history's 3024 bytes; otherwise it is the
        // protocol's state length.
        int length = reading3k ? LENGTH_3K : DataTypeService.getBin().getDataLength();
        // A length of 0 never completes. Bytes past the length in the same burst are dropped by
        // the reset. With a 188-byte state sent in 20-byte notifications, the tenth piece brings
        // the buffer to 200 bytes, 188 are kept and 12 are discarded.
        if (length > 0 && received.size() >= length) {
            byte[] bs = Arrays.copyOf(received.toByteArray(), length);
            received.reset();
            if (reading3k) {
                reading3k = false;
                handler.removeCallbacks(no3k);
                callback.getData3K(bs);
            } else {
                handler.removeCallbacks(noData);
                callback.getData(bs);
            }
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            MyLog.log("onConnectionStateChange:" + status + "," + newState);
            // The noData timer starts at connection, so its 5 s also covers service discovery and
            // the enabling of notifications.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                link = true;
                SetupData setupData = SetupData.getSetupData(context);
                setupData.save("name", name);
                setupData.save("address", address);
                received.reset();
                handler.postDelayed(noData, WAIT);
                callback.linkOk();
                g.discoverServices();
            } else if (!closed) {
                link = false;
                handler.removeCallbacks(noData);
                callback.linkError();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE);
            // Without the ffe0 service nothing is enabled and characteristic stays null, so writes
            // fail and noData fires later.
            if (service == null) {
                MyLog.log("no service " + SERVICE);
                return;
            }
            characteristic = service.getCharacteristic(CHARACTERISTIC);
            g.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CONFIG);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // Writing to the descriptor turns on notifications at the heater;
            // setCharacteristicNotification only routes them on the phone.
            g.writeDescriptor(descriptor);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            received(c.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // Each confirmed piece sends the next one, so pieces never overlap.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                writeNext();
            } else {
                callback.sendFailure();
            }
        }
    };
}
