// Stand-in for the sync client library's EncryptUtil (com.tencent.wscl.wslib.common): encrypt gives the lower-case MD5 hex of the text.
package com.tencent.wscl.wslib.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class EncryptUtil {

    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
