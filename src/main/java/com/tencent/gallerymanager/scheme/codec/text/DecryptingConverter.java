/*
 * Decrypts the bytes with TeaCrypto.decryptWithKey and builds a String from the result with the
 * platform default charset. The key is made by Base64-decoding a fixed embedded string and passing
 * it through TeaCrypto.decryptBytes. Null input or a null decryption result returns null.
 */
package com.tencent.gallerymanager.scheme.codec.text;

import app.storage.TeaCrypto;

import com.tencent.gallerymanager.util.Base64Util;

public class DecryptingConverter implements StringConverter {
    @Override
    public String toText(byte[] data) {
        if (data == null) {
            return null;
        }
        byte[] buff = TeaCrypto.decryptWithKey(data, TeaCrypto.decryptBytes(Base64Util.decode("vSz6qCAvBMaMV9yf")));
        if (buff == null) {
            return null;
        }
        return new String(buff);
    }

}
