/*
 * Contract for decoding buffered bytes into a Frame, which pairs an integer type with a payload
 * byte array.
 */
package net.melvilin;

public interface FrameCodec {

    Frame decode(int loadedBytes, byte[] intBuffer, int peekIntPosition, int bytesRead);

    class Frame {

        public final int type;
        public final byte[] payload;

        /**
         * The payload array is stored as given, without a copy, so later changes by the caller
         * show through.
         */
        public Frame(int type, byte[] payload) {
            this.type = type;
            this.payload = payload;
        }

        public static Frame create(int type, byte[] payload) {
            return new Frame(type, payload);
        }

    }
}
