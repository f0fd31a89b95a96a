package com.tencent.sharpP;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for the SharpP image decoder's native library (libSharpPDec, not in the sources): a
 * shadow of SharpPDecoder, named in robolectric.properties. No SharpP picture can be decoded here,
 * so the header parse answers 2, the decoder's own code for a picture it can't read, and the callers
 * show nothing; the other native methods answer Robolectric's defaults (a 0 handle: no decoder).
 */
@Implements(SharpPDecoder.class)
public class ShadowSharpPDecoder {
    @Implementation
    protected int ParseHeader(byte[] data, SharpPDecoder.SharpPFeature feature) {
        return 2;
    }

    @Implementation
    protected int ParseHeader2(String path, SharpPDecoder.SharpPFeature feature) {
        return 2;
    }
}
