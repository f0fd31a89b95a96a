package app.lanvalio;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Text digests for the patch config file: LanvaLioFileStore stores and checks a 40-character
 * SHA-1 hex string beside the encrypted config.
 */
public class TextCodec {

    /** Lower-case SHA-1 hex of {@code len} bytes from {@code off}; null if SHA-1 is unavailable. */
    public static String hashHex(byte[] data, int off, int len) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(data, off, len);
            byte[] hash = digest.digest();
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
