// Stand-in for the native security library "tensec" (libtensec.so, not in the sources and not served):
// the app's com.tencent.security.Security only declares its two native methods, so this copy does
// their work in Java. generateSHA: SHA-1 of the file at the path (null when it can't be read);
// getDMCK: the one-byte disk-cache key folded from the seed.
package com.tencent.security;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Security {

    public byte[] generateSHA(String input) {
        try (InputStream in = new FileInputStream(input)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return digest.digest();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static int getDMCK(long value) {
        int key = 0;
        for (int i = 0; i < 8; i++) {
            key ^= (int) (value >>> (i * 8)) & 0xff;
        }
        return key;
    }
}
