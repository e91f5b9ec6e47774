/*
 * Keeps one process-wide protocol type, chosen from a Bluetooth device name, and the expected data
 * length for that type.
 */
package stat.heaterlibrary.service;

import stat.heaterlibrary.help.MyLog;

public class DataTypeService {
    private static DataTypeService bin;

    private int type;


    private final int dataLengthA=188;
    private final int dataLengthB=105;

    private DataTypeService() {

    }

    public static DataTypeService getBin() {
        if (bin == null) {
            bin = new DataTypeService();
        }
        return bin;
    }

    /**
     * A name containing "TepHeatB" selects type 2 and any other non-empty name selects type 1;
     * null or empty leaves the type unchanged, which is 0 at start.
     */
    public void setType(String bluetoothName) {
        MyLog.log("setType:"+bluetoothName);
        if(bluetoothName==null || "".equals(bluetoothName)){
            MyLog.log("setType:"+bluetoothName);
        }else{
            if(bluetoothName.indexOf("TepHeatB")>=0 ){
                type=2;
            }else {
                type=1;
            }
            MyLog.log("--setType:"+bluetoothName+",type:"+type);
        }
    }
    /**
     * 188 bytes for type 1, 105 for type 2, 0 while no type is set.
     */
    public int getDataLength() {
        switch (type) {
            case 1:
                return dataLengthA;
            case 2:
                return dataLengthB;
        }
        return 0;
    }

    public int getType() {
        return type;
    }
}
