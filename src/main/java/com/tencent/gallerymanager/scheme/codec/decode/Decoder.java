/*
 * Turns a text payload into bytes. The implementations here return an empty array instead of null.
 */
package com.tencent.gallerymanager.scheme.codec.decode;

public interface Decoder {

    byte[] get(String content);

}
