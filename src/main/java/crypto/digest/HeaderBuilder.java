package crypto.digest;

/**
 * Builds the length header that FileLogger writes before each encrypted record.
 */
public class HeaderBuilder {

    /** The value as 4 bytes, most significant first. */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /** The inverse of intToBytes: the first 4 bytes, most significant first. */
    public static int readInt(byte[] bytes) {
        return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
    }
}
