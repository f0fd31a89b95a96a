package com.tencent.gifmaker;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Host stand-in for the GIF encoder's native library (libgifflen, not in the sources): a shadow of
 * Giffle, named in robolectric.properties, whose Init, AddFrame and Close write the GIF through
 * Square's gifencoder (Maven Central). One GIF at a time per Giffle, as the app uses it; the handle
 * is 1, and 0 when the file can't be opened. Frames loop forever, each shown for the delay (in
 * hundredths of a second) given to Init.
 */
@Implements(Giffle.class)
public class ShadowGiffle {
    private OutputStream out;
    private GifEncoder encoder;
    private int width;
    private int delay;

    @Implementation
    protected long Init(String filePath, int w, int h, int color, int quality, int delay) {
        try {
            out = new BufferedOutputStream(new FileOutputStream(filePath));
            encoder = new GifEncoder(out, w, h, 0);
            width = w;
            this.delay = delay;
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    @Implementation
    protected int AddFrame(long gif, int[] pixels) {
        try {
            encoder.addImage(pixels, width, new ImageOptions().setDelay(delay * 10L, TimeUnit.MILLISECONDS));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected void Close(long gif) {
        try {
            encoder.finishEncoding();
            out.close();
        } catch (IOException e) {
            // the file stays short; the caller checks what it got
        }
    }
}
