/*
 * Turns bytes into uppercase hex text, two digits per byte, reading each byte unsigned. For
 * example, (byte) -1 becomes 255, which gives HEX[15] twice, "FF". A null array gives an empty
 * string.
 */
package stat.heaterlibrary.help;

public class ByteHelp {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String bytes2HexString(byte[] bs) {
        if (bs == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bs) {
            int i = byteToInt(b);
            sb.append(HEX[i / 16]).append(HEX[i % 16]);
        }
        return sb.toString();
    }

    /**
     * Reads a byte as unsigned, 0..255.
     */
    public static int byteToInt(byte b) {
        return b & 0xff;
    }
}
