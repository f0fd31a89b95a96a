/*
 * Runs SM2 public-key encryption through a native routine. encrypt checks both 32-byte coordinates
 * and a non-empty payload, lets the native call fill an AtomicReference and return a status code,
 * and packs both into a CryptoResult.
 */
package com.tencent.tmf.gm;

import java.util.concurrent.atomic.AtomicReference;

public class Sm2 extends CryptoBase {
  public static CryptoResult encrypt(byte[] x, byte[] y, byte[] data) {
    CryptoResult result = new CryptoResult();
    if (!checkLength(x, 32) || !checkLength(y, 32)) {
      result.code = ERR_INVALID_LENGTH;
      return result;
    }

    if (data == null || data.length == 0) {
      result.code = ERR_EMPTY_INPUT;
      return result;
    }

    // Throwable is caught so that native-side failures become ERR_EXCEPTION instead of escaping,
    // including UnsatisfiedLinkError when the native library is not loaded.
    try {
      AtomicReference<byte[]> atomicOutput = new AtomicReference<byte[]>();
      result.code = doSm2Encrypt2(x, y, data, atomicOutput);
      // data is read even when the code is non-zero, and the reference starts null, so data may be
      // null; callers must test code first.
      result.data = atomicOutput.get();
    } catch (Throwable e) {
      result.code = ERR_EXCEPTION;
    }
    return result;
  }

  private static native int doSm2Encrypt(byte[] x, byte[] y, byte[] data,
                                        AtomicReference<byte[]> outC1,
                                        AtomicReference<byte[]> outC2,
                                        AtomicReference<byte[]> outC3);

  private static native int doSm2Encrypt2(byte[] x, byte[] y, byte[] data,
                                        AtomicReference<byte[]> result);

  private static native int doSm2Decrypt(byte[] privateKey, byte[] cipherC1, byte[] cipherC2, byte[] cipherC3,
                                        AtomicReference<byte[]> output);

  private static native int doSm2Decrypt2(byte[] privateKey, byte[] cipher, AtomicReference<byte[]> output);
}
