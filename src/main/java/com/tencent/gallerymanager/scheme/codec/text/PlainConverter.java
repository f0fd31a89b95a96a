/*
 * Builds a String from the bytes with the platform default charset, or returns null for null.
 */
package com.tencent.gallerymanager.scheme.codec.text;

public class PlainConverter implements StringConverter {
    @Override
    public String toText(byte[] data) {
        if (data != null) {
            return new String(data);
        }
        return null;
    }
}
