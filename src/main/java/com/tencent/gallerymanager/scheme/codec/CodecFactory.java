/*
 * Maps a numeric mode to a matched pair: a Decoder that turns text into bytes and a
 * StringConverter that turns bytes back into text. Modes 0, 1 and any unknown value use plain
 * UTF-8 bytes and a plain string. Mode 2 pairs Base64 decoding with key-based TeaCrypto
 * decryption. Mode 3 pairs URL-then-Base64 decoding with TeaCrypto.decryptBytes.
 */
package com.tencent.gallerymanager.scheme.codec;

import com.tencent.gallerymanager.scheme.codec.decode.Base64Decoder;
import com.tencent.gallerymanager.scheme.codec.decode.Decoder;
import com.tencent.gallerymanager.scheme.codec.decode.UrlBase64Decoder;
import com.tencent.gallerymanager.scheme.codec.decode.Utf8Decoder;
import com.tencent.gallerymanager.scheme.codec.text.DecryptingConverter;
import com.tencent.gallerymanager.scheme.codec.text.LibraryConverter;
import com.tencent.gallerymanager.scheme.codec.text.PlainConverter;
import com.tencent.gallerymanager.scheme.codec.text.StringConverter;

public class CodecFactory {

    public static Decoder createDecoder(int mode) {
        switch (mode) {
            case 0:
            case 1:
                return new Utf8Decoder();
            case 2:
                return new Base64Decoder();
            case 3:
                return new UrlBase64Decoder();
            default:
                return new Utf8Decoder();
        }
    }

    /**
     * The returned converter is the bytes-to-text side of the same mode numbering. For example,
     * mode 2 decrypts before building the string.
     */
    public static StringConverter createEncoder(int mode) {
        switch (mode) {
            case 0:
            case 1:
                return new PlainConverter();
            case 2:
                return new DecryptingConverter();
            case 3:
                return new LibraryConverter();
            default:
                return new PlainConverter();
        }
    }

}
