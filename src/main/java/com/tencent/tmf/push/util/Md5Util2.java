/*
 * Computes MD5 digests of strings or file contents and renders them as lower-case hex, 32
 * characters for the 16-byte digest.
 */
package com.tencent.tmf.push.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 helpers.
 */
public class Md5Util2 {

	/**
	 * MD5 digest of a string as lower-case hex; empty for empty input.
	 */
	public static String md5(String text) {

		String result = "";
		if (TextUtils.isEmpty(text)) {
			return result;
		}
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] buf = md5.digest(text.getBytes());

			result = bytesToHex(buf);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * MD5 digest of a file's content as lower-case hex; null on read failure.
	 */
	public static String md5File(File f) {
		String result = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			

			FileInputStream fis = null;
			// Reads in 8192-byte blocks and feeds each block to the digest, so the whole file is
			// never held in memory. A read failure yields null.
			try {
				fis = new FileInputStream(f);
				byte[] buffer = new byte[8192];
				int len = 0;
				while ((len = fis.read(buffer)) != -1) {
					digest.update(buffer, 0, len);
				}

				result = bytesToHex(digest.digest());
			} catch (IOException e) {
				result = null;
			} finally {
				// A failure while closing is ignored and does not change a result already
				// computed.
				if (null != fis) {
					try {
						fis.close();
					} catch (IOException e) {
						fis = null;
					}
				}
			}

		} catch (NoSuchAlgorithmException e) {
			result = null;
		}
		return result;
	}

	private static String bytesToHex(byte[] bytes) {
		String md5str = "";
		int digital;
		for (int i = 0; i < bytes.length; i++) {
			// Bytes are signed, so -1 becomes 255 ("ff"). Values under 16 get a leading zero, e.g.
			// 10 becomes "0a", so every byte yields exactly two characters.
			digital = bytes[i];
			if (digital < 0) {
				digital += 256;
			}

			if (digital < 16) {
				md5str += "0";
			}

			md5str += Integer.toHexString(digital);
		}
		return md5str;
	}
}
