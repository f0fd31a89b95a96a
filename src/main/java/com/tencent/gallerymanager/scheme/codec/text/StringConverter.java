/*
 * Turns bytes back into text. The implementations here return null when given null.
 */
package com.tencent.gallerymanager.scheme.codec.text;

public interface StringConverter {

    String toText(byte[] data);

}
