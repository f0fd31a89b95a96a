/*
 * Thin wrapper over TccTeaEncryptDecrypt. encryptBytes, decryptBytes, encryptString and
 * decryptToString use the library's built-in key, while the WithKey methods call its XXTEA
 * routines with a key from the caller. The string variants convert through UTF-8. The keyed and
 * string methods report bad input and errors by returning null rather than throwing.
 */
package app.storage;

import com.tencent.tccsync.TccTeaEncryptDecrypt;

/**
 * 调用TEA加解密算法接口。
 *
 */
public class TeaCrypto
{


	/**
	 * 解密.TEA加密，用自带的KEY。
	 */
	public static byte[] decryptBytes(byte [] in)
	{
		byte [] out = TccTeaEncryptDecrypt.decrypt(in);
		return out;
	}
	
	/**
	 * 解密
	 */
	public static byte[] decryptWithKey(byte [] in, byte[] key)
	{
		// A null argument gives null; empty input is returned as the same array.
		if (null == in || null == key) 
		{
			return null;
		}
		else 
		{
			if (in.length == 0) 
			{
				return in;
			}
			// Input whose length is not a multiple of 4 returns null before the library is called;
			// e.g. 10 bytes give null, while 12 bytes are passed on.
			if (in.length % 4 != 0) 
			{
				String msg = "decrypt(): data.length " + in.length;
				return null;
			}
			
			byte[] ret = null;
			try 
			{
				// ret stays null if the library throws, so any exception becomes a null result.
				ret = TccTeaEncryptDecrypt.tccXXTeaDecrypt(in, key);
			}
			catch (Exception e) {
				e.printStackTrace();
				String msg = "decrypt data length " + in.length + ", err:" + e.getMessage();
			}
			return ret;
		}
	}
	
	/* 把二进制数据解密成字符串 */
	public static String decryptToString(byte[] in) {
		if (null == in) 
		{	
			return null;
		}
		String out = null;
		// Decrypts with the built-in key; a null result from the library is passed on as null.
		byte[] data = TccTeaEncryptDecrypt.decrypt(in);
		if (data == null)
		{
			return null;
		}
		try 
		{
			// Decoding the plaintext as UTF-8 replaces malformed sequences instead of throwing.
			out = new String(data, "UTF-8");
		} catch (Exception e) 
		{
			out = null;
			String msg = "decryptBytesToString Bytes to string e = " + e.toString();
		}
		return out;
	}
	
	public static String decryptToStringWithKey(byte[] in, byte[] key) {
		if (null == key || null == in) 
		{	
			return null;
		}
		String s = null;
		// Goes through decryptWithKey, so its null, empty and multiple-of-4 rules apply; empty
		// input decodes to "".
		byte[] data = decryptWithKey(in, key);
		if (data == null) 
		{
			return null;
		}
		try 
		{
			s = new String(data, "UTF-8");
		} catch (Exception e) 
		{
			s = null;
			String msg = "decryptBytesToString Bytes to string e = " + e.toString();
		}
		return s;
	}
	
	/**
	 * TEA加密，用自带的KEY。
	 */
	public static byte[] encryptBytes(byte[] in)
	{
		byte[] out= TccTeaEncryptDecrypt.encrypt(in);
		return out;
	}
	
	/**
	 * 加密。
	 */
	public static byte[] encryptWithKey(byte[] in, byte[] key)
	{
		if (null == in || null == key) {
			return null;
		} else {
			if (in.length == 0) {
				// Empty plaintext is returned unchanged, without calling the library.
				return in;
			}
			try {
				// Any exception during encryption becomes null.
				return TccTeaEncryptDecrypt.tccXXTeaEncrypt(in, key);
			} catch (Exception e) {
				String msg = "encrypt data length " + in.length + ", err:"
						+ e.toString();
				return null;
			}
		}
	}
	
	/* 把字符串加密成二进制数据 */
	public static byte[] encryptString(String text) 
	{
		byte[] original;
		if (text == null) 
		{
			return null;
		}
		try 
		{
			// Text is encoded as UTF-8 and then encrypted with the built-in key.
			original = text.getBytes("UTF-8");
		} catch (Exception e) 
		{
			original = null;
			String msg = "encryptString string TO Bytes e = " + e.toString();
			return null;
		}
		return TccTeaEncryptDecrypt.encrypt(original);
	}
	
	
	
}
