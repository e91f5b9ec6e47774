package stat.heaterlibrary.Bin;

/**
 * A heater seen in the scan: its Bluetooth name and address, and the label the finder gives it.
 */
public class BluetoothBin {
    private String name;
    private String address;
    private String showName;

    public BluetoothBin(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    /**
     * The same device: equal name and equal address.
     */
    public boolean MyEquals(BluetoothBin bin) {
        return bin != null && equal(name, bin.name) && equal(address, bin.address);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
