/*
 * Runs the bytes through TeaCrypto.decryptBytes without a separate key and builds a String with
 * the platform default charset. Null input or output gives null.
 */
package com.tencent.gallerymanager.scheme.codec.text;

import app.storage.TeaCrypto;

public class LibraryConverter implements StringConverter {
    @Override
    public String toText(byte[] data) {
        if (data == null) {
            return null;
        }
        byte[] buff = TeaCrypto.decryptBytes(data);
        if (buff == null) {
            return null;
        }
        return new String(buff);
    }

}
