// Stand-in for the discovery ad SDK's helpers (com.tencent.qqpim.discovery.internal.adrequest.AdUtils): MD5 of a key, its lower-case hex, and the device parameters 100004/100005 (none known here: 0).
package com.tencent.qqpim.discovery.internal.adrequest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

class AdUtils {
    static byte[] hash(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new byte[0];
        }
    }

    static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static int getParam100004() {
        return 0;
    }

    static int getParam100005() {
        return 0;
    }
}
