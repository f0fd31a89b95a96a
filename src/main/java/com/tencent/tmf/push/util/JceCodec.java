package com.tencent.tmf.push.util;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Converts between JCE structs and byte arrays, with UTF-8 set as the stream encoding. Each method
 * returns null instead of throwing, whether on null input or on any failure.
 */
public class JceCodec {

	private static final String ENCODING = "UTF-8";

	private static JceInputStream toJceInputStream(byte[] buffer) {
		JceInputStream localJceInputStream = new JceInputStream(buffer);
		localJceInputStream.setServerEncoding(ENCODING);
		return localJceInputStream;
	}

	/**
	 * With aInit true, a fresh instance from newInit is filled and aStruct is left as it was. With
	 * aInit false, aStruct itself is reset by recyle and then overwritten.
	 */
	public static <T extends JceStruct> T decodeStruct(byte[] aBuffer, T aStruct, boolean aInit) {
		if ((aBuffer == null) || (aStruct == null)) {
			return null;
		}
		try {
			T result = aStruct;
			if (aInit) {
				result = (T) aStruct.newInit();
			}
			result.recyle();
			result.readFrom(toJceInputStream(aBuffer));
			return result;
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * A Throwable from writeTo yields null rather than a partial array.
	 */
	public static byte[] encodeStruct(JceStruct aStruct) {
		if (aStruct == null) {
			return null;
		}
		try {
			JceOutputStream JceOutputStream = new JceOutputStream();
			JceOutputStream.setServerEncoding(ENCODING);
			aStruct.writeTo(JceOutputStream);
			return JceOutputStream.toByteArray();
		} catch (Throwable localThrowable) {
			return null;
		}
	}
}
