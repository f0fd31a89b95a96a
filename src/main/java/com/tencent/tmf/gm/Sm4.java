/*
 * Provides SM4 ECB encryption and decryption with a 16-byte key via native calls. Both public
 * methods follow one shape: a key length check, an empty-data check, then a native call. That call
 * writes its output into an AtomicReference and returns the status stored in the CryptoResult.
 */
package com.tencent.tmf.gm;

import java.util.concurrent.atomic.AtomicReference;

public class Sm4 extends CryptoBase {

  public static CryptoResult encryptEcb(byte[] key, byte[] data) {
    CryptoResult result = new CryptoResult();
    // The key is checked before the data, so a bad key with empty data reports ERR_INVALID_LENGTH,
    // not ERR_EMPTY_INPUT.
    if (!checkLength(key, 16) ) {
      result.code = ERR_INVALID_LENGTH;
      return result;
    }

    if (data == null || data.length == 0) {
      result.code = ERR_EMPTY_INPUT;
      return result;
    }

    try {
      AtomicReference<byte[]> atomicOutput = new AtomicReference<byte[]>();
      result.code = doSm4EncryptECB(key, data, atomicOutput);
      result.data = atomicOutput.get();
    } catch (Throwable e) {
      result.code = ERR_EXCEPTION;
    }
    return result;
  }

  public static CryptoResult decryptEcb(byte[] key, byte[] data) {
    CryptoResult result = new CryptoResult();
    if (!checkLength(key, 16) ) {
      result.code = ERR_INVALID_LENGTH;
      return result;
    }

    if (data == null || data.length == 0) {
      result.code = ERR_EMPTY_INPUT;
      return result;
    }

    // As in encryptEcb, any Throwable from the native call, such as an unloaded library, becomes
    // ERR_EXCEPTION, and data stays null.
    try {
      AtomicReference<byte[]> atomicOutput = new AtomicReference<byte[]>();
      result.code = doSm4DecryptECB(key, data, atomicOutput);
      result.data = atomicOutput.get();
    } catch (Throwable e) {
      result.code = ERR_EXCEPTION;
    }
    return result;
  }

  private static native int doSm4EncryptECB(byte[] key, byte[] data,
                                         AtomicReference<byte[]> output);

  private static native int doSm4DecryptECB(byte[] key, byte[] data,
                                         AtomicReference<byte[]> output);

  private static native int doSm4EncryptCBC(byte[] key, byte[] iv, byte[] data,
                                         AtomicReference<byte[]> output);

  private static native int doSm4DecryptCBC(byte[] key, byte[] iv, byte[] data,
                                            AtomicReference<byte[]> output);
}
