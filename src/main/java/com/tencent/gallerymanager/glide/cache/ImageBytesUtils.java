/*
 * Reverses the cache transform from GlideRequestHelper. Data that starts with the dmc marker loses
 * the marker and has up to its first 5120 bytes XORed again with DmcKey.key; anything else gives
 * null, so callers fall back to the raw bytes.
 */
package com.tencent.gallerymanager.glide.cache;

import java.nio.ByteBuffer;

public class ImageBytesUtils {
    public static byte[] decodeDmcBuffer(ByteBuffer buffer) {
        // Reads from the buffer's current position and leaves it moved, so callers that reuse the
        // buffer must rewind it.
        if (buffer.remaining() < 3) {
            return null;
        }
        byte[] header = new byte[3];
        //获取前3个字节判断是是否需要对图片数据解密
        buffer.get(header, 0, 3);
        // The marker match ignores case. Example: 4000 bytes after the marker are all XORed, while
        // 9000 bytes give 5120 XORed bytes plus 3880 copied bytes.
        if (new String(header).equalsIgnoreCase("dmc") && buffer.remaining() > 0) {
            int decodeLen = Math.min(buffer.remaining(), 5120);
            byte[] decryptBytes = new byte[decodeLen];
            buffer.get(decryptBytes, 0, decodeLen);
            for (int i = 0; i < decodeLen; i++) {
                decryptBytes[i] = (byte) (decryptBytes[i] ^ DmcKey.key);
            }
            int leftLen = buffer.remaining();
            byte[] decodeBuffer = new byte[decodeLen + leftLen];
            if (decodeLen>0){
                System.arraycopy(decryptBytes, 0, decodeBuffer, 0, decodeLen);
            }
            if (leftLen>0){
                buffer.get(decodeBuffer, decodeLen, leftLen);
            }

            return decodeBuffer;
        }
        return null;
    }

    /**
     * This array version always XORs a full 5120 bytes, so it expects at least 5123 bytes
     * including the marker.
     */
    public static byte[] decodeDmcBytes(byte[] imageBytes) {
        byte[] header = new byte[3];
        System.arraycopy(imageBytes, 0, header, 0, 3);
        if (new String(header).equalsIgnoreCase("dmc")) {
            byte[] decryptBytes = new byte[5120];
            System.arraycopy(imageBytes, 3, decryptBytes, 0, 5120);
            for (int i = 0; i < 5120; i++) {
                decryptBytes[i] = (byte) (decryptBytes[i] ^ DmcKey.key);
            }
            int leftLen = imageBytes.length - 3 - 5120;
            byte[] decodeBuffer = new byte[imageBytes.length - 3];
            System.arraycopy(decryptBytes, 0, decodeBuffer, 0, 5120);
            System.arraycopy(imageBytes, 3 + 5120, decodeBuffer, 5120, leftLen);
            return decodeBuffer;
        }
        return null;
    }
}
