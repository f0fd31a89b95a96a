/*
 * Packs primitive arrays into raw bytes and unpacks them, using fixed-width two's-complement
 * layouts: eight bytes per long and four per int or float, with each float carried as its IEEE 754
 * bit pattern. Each array method returns null for a null input and otherwise allocates a new
 * result. The offset-based bytesToFloat and writeFloat work in place on a caller's buffer and need
 * four bytes available from the given position.
 */
package com.tencent.gallerymanager.util;

/**
 * Converts the input value to a byte array, or the other way around.
 * Longs use big-endian order; ints and floats use little-endian order.
 */
public class ByteConverter {

    /**
     * Converts a byte array (in network byte order) to an array of longs.
     *
     * @param array bytes to read, eight per long
     * @return null if the array is null, else the long values
     */
    public static long[] bytesToLongs(byte[] array) {
        if (array == null) {
            return null;
        }
        // Integer division drops a trailing partial group: a 12-byte input yields one long and
        // ignores the last four bytes.
        int len = array.length / 8;
        long[] result = new long[len];

        for (int i = 0; i < len; i++) {
            // Masking with 0xFFL before shifting stops a negative byte from sign-extending into
            // the higher bits; byte 0 lands in bits 56 to 63.
            result[i] = ((array[i * 8 + 0] & 0xFFL) << 56) | ((array[i * 8 + 1] & 0xFFL) << 48)
                    | ((array[i * 8 + 2] & 0xFFL) << 40) | ((array[i * 8 + 3] & 0xFFL) << 32)
                    | ((array[i * 8 + 4] & 0xFFL) << 24) | ((array[i * 8 + 5] & 0xFFL) << 16)
                    | ((array[i * 8 + 6] & 0xFFL) << 8) | ((array[i * 8 + 7] & 0xFFL) << 0);
        }
        return result;
    }

    public static float bytesToFloat(byte[] b, int offset) {
        // Shift binds tighter than &, so each middle byte is shifted and then masked, which clears
        // the sign-extended bits: byte 0x80 at offset+1 gives 0xFFFF8000 & 0xFFFF = 0x8000. The
        // top byte needs no mask because its sign bit becomes the int's sign bit.
        int i = b[offset + 0] & 0xFF | b[offset + 1] << 8 & 0xFFFF | b[offset + 2] << 16 & 0xFFFFFF | b[offset + 3] << 24;
        return Float.intBitsToFloat(i);
    }

    public static int[] bytesToInts(byte[] array) {
        if (array == null) {
            return null;
        }
        // As with longs, any bytes left over past a multiple of four are ignored.
        int len = array.length / 4;
        int[] result = new int[len];

        for (int i = 0; i < len; i++) {
            int value = (array[i * 4 + 0] & 0xFF
                    | array[i * 4 + 1] << 8 & 0xFFFF
                    | array[i * 4 + 2] << 16 & 0xFFFFFF)
                    | array[i * 4 + 3] << 24;
            result[i] = value;
        }
        return result;
    }

    public static float[] bytesToFloats(byte[] array) {
        if (array == null) {
            return null;
        }
        int len = array.length / 4;
        float[] result = new float[len];

        for (int i = 0; i < len; i++) {
            int value = (array[i * 4 + 0] & 0xFF
                    | array[i * 4 + 1] << 8 & 0xFFFF
                    | array[i * 4 + 2] << 16 & 0xFFFFFF)
                    | array[i * 4 + 3] << 24;
            result[i] = Float.intBitsToFloat(value);
        }
        return result;
    }

    public static byte[] floatsToBytes(float[] floats) {
        if (floats == null) {
            return null;
        }
        byte[] data = new byte[floats.length * 4];
        for (int i = 0; i < floats.length; i++) {
            // floatToIntBits keeps negative zero distinct from zero but turns every NaN into one
            // canonical NaN pattern.
            int value = Float.floatToIntBits(floats[i]);
            for (int k = 0; k < 4; k++) {
                // Takes the low eight bits first and then shifts the next byte down, so 1.0f
                // (0x3F800000) becomes 00 00 80 3F.
                data[i * 4 + k] = new Integer(value).byteValue();
                value >>= 8;
            }
        }
        return data;
    }

    /**
     * Writes the same little-endian layout as floatsToBytes into bytes[pos] to bytes[pos+3]. If
     * the buffer is shorter than pos+4, it writes the bytes that fit and then throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void writeFloat(byte[] bytes, float value, int pos) {
        int data = Float.floatToIntBits(value);
        for (int k = 0; k < 4; k++) {
            bytes[pos + k] = new Integer(data).byteValue();
            data >>= 8;
        }
    }

    public static byte[] intsToBytes(int[] i) {
        if (i == null) {
            return null;
        }
        byte[] data = new byte[i.length * 4];
        for (int a = 0; a < i.length; a++) {
            int v = i[a];
            for (int k = 0; k < 4; k++) {
                // The cast keeps only the low byte, so the sign fill from the arithmetic shift
                // never reaches the output.
                data[a * 4 + k] = (byte) v;
                v >>= 8;
            }
        }
        return data;
    }

    public static byte[] longsToBytes(long[] longs) {
        if (longs == null) {
            return null;
        }
        byte[] result = new byte[longs.length * 8];
        for (int i = 0; i < longs.length; i++) {
            // Big-endian, the mirror of bytesToLongs: the most significant byte is written first.
            result[i * 8 + 0] = (byte) (longs[i] >> 56);
            result[i * 8 + 1] = (byte) (longs[i] >> 48);
            result[i * 8 + 2] = (byte) (longs[i] >> 40);
            result[i * 8 + 3] = (byte) (longs[i] >> 32);
            result[i * 8 + 4] = (byte) (longs[i] >> 24);
            result[i * 8 + 5] = (byte) (longs[i] >> 16);
            result[i * 8 + 6] = (byte) (longs[i] >> 8);
            result[i * 8 + 7] = (byte) (longs[i] >> 0);
        }
        return result;
    }
}
