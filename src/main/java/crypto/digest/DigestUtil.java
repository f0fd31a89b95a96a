/*
 * Computes MD5 digests of UTF-8 strings, byte arrays and files, reading files in 1 KB chunks.
 * toHexString turns a digest into uppercase hex text. Failures come back as null, and the hex
 * methods pass a null digest on as null.
 */
package crypto.digest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * 摘要算法工具类－Md5
 *
 */
public class DigestUtil {

	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static byte[] stringMd5Bytes(String string) {
		try {
			return bytesMd5(string.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			String str = e.getMessage();
		}
		return null;
	}

	public static byte[] bytesMd5(byte[] bytes) {
		try {
			// Each call gets a fresh MessageDigest, because instances are not thread-safe.
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(bytes);
			return digest.digest();
		} catch (NoSuchAlgorithmException e) {
			String str = "encrypt():" + e.toString();
		}
		return null;
	}

	public static String bytesMd5Hex(byte[] bytes) {
		byte[] bt = bytesMd5(bytes);
		return toHexString(bt);
	}

	public static byte[] fileMd5Bytes(final File file) {
		if (file == null)
			return null;

		if (!file.exists())
			return null;

		byte[] md5_target;
		FileInputStream is = null;

		try {
			is = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			MessageDigest digest = MessageDigest.getInstance("MD5");
			int numRead;
			// read returns -1 at end of file, and the numRead > 0 check skips empty reads.
			do {
				numRead = is.read(buffer);
				if (numRead > 0) {
					digest.update(buffer, 0, numRead);
				}
			} while (numRead != -1);
			md5_target = digest.digest();
		} catch (Exception e) {
			String str = e.toString();
			return null;

		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return md5_target;
	}

	public static byte[] pathMd5Bytes(String filePath) {
		return fileMd5Bytes(new File(filePath));
	}

	public static String pathMd5Hex(String filePath) {
		return toHexString(pathMd5Bytes(filePath));
	}

	public static String stringMd5Hex(String string) {
		return toHexString(stringMd5Bytes(string));
	}

	public static String toHexString(byte[] bt) {
		if (bt == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder(bt.length * 3);
		for (byte b : bt) {
			// Masking with 0xff makes the byte unsigned before it is split; e.g. byte -61 gives bi
			// 195, whose high nibble 12 maps to 'c' and low nibble 3 maps to '3'.
			int bi = b & 0xff;
			int c = bi >> 4;
			sb.append(HEX_DIGITS[c]);
			c = bi & 0xf;
			sb.append(HEX_DIGITS[c]);
		}
		// The table is lowercase but the result is uppercased, e.g. "C3"; Locale.US keeps
		// locale-specific case rules out.
		return sb.toString().toUpperCase(Locale.US);
	}
}
