package stat.heaterlibrary.implements1;

/**
 * What BluetoothService reports about the link to the heater.
 */
public interface GetBluetoothDataImplements {
    /** The heater's whole state arrived. */
    void getData(byte[] bs);

    /** The link is up but no whole state arrived in time. */
    void noData();

    void sendSuccess();

    void sendFailure();

    void linkOk();

    void linkError();

    /** The heater's history arrived (null when it did not). */
    void getData3K(byte[] bs);
}
