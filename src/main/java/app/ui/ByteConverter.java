package app.ui;

/**
 * Bytes as text: two lower-case hex digits a byte, e.g. {0x0f, (byte) 0xa0} gives "0fa0".
 */
public final class ByteConverter {

    private ByteConverter() {
    }

    public static String bytesToString(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
