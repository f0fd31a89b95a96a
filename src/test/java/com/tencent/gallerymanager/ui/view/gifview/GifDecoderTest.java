package com.tencent.gallerymanager.ui.view.gifview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifDecoderTest {
    /** 2x1 GIF, colours red and blue: frame 1 red|blue (200 ms), frame 2 blue|transparent (50 ms). */
    private static final byte[] TWO_FRAMES = {71, 73, 70, 56, 57, 97, 2, 0, 1, 0, -128, 0, 0, -1, 0, 0, 0, 0, -1,
            33, -7, 4, 0, 20, 0, 0, 0, 44, 0, 0, 0, 0, 2, 0, 1, 0, 0, 2, 2, 68, 10, 0,
            33, -7, 4, 1, 5, 0, 0, 0, 44, 0, 0, 0, 0, 2, 0, 1, 0, 0, 2, 2, 12, 10, 0, 59};
    /** 1x4 interlaced GIF, rows red, green, blue, white (stored in the order rows 0, 2, 1, 3). */
    private static final byte[] INTERLACED = {71, 73, 70, 56, 57, 97, 1, 0, 4, 0, -127, 0, 0,
            -1, 0, 0, 0, -1, 0, 0, 0, -1, -1, -1, -1, 33, -7, 4, 0, 10, 0, 0, 0,
            44, 0, 0, 0, 0, 1, 0, 4, 0, 64, 2, 3, -124, 50, 5, 0, 59};

    private final List<Integer> calls = new ArrayList<>();
    private boolean lastSuccess;

    private GifDecoder decode(byte[] data) throws InterruptedException {
        GifDecoder decoder = new GifDecoder();
        decoder.decode(new ByteArrayInputStream(data), (success, frameIndex) -> {
            calls.add(frameIndex);
            lastSuccess = success;
        });
        decoder.start();
        decoder.join();
        return decoder;
    }

    @Test
    public void decodesFramesWithDelaysAndTransparency() throws Exception {
        GifDecoder decoder = decode(TWO_FRAMES);

        assertEquals(2, decoder.getFrameCount());
        GifFrame first = decoder.getFrame(0);
        assertEquals(200, first.delay);
        assertEquals(Color.RED, first.bitmap.getPixel(0, 0));
        assertEquals(Color.BLUE, first.bitmap.getPixel(1, 0));
        GifFrame second = decoder.getFrame(1);
        assertEquals(50, second.delay);
        // the transparent pixel keeps what the frame before showed
        assertEquals(Color.BLUE, second.bitmap.getPixel(0, 0));
        assertEquals(Color.BLUE, second.bitmap.getPixel(1, 0));
        // progress per frame, then -1 at the end
        assertEquals(List.of(1, 2, -1), calls);
        assertEquals(true, lastSuccess);
        assertNull(decoder.getFrame(2));
    }

    @Test
    public void drawsEveryRowOfAShortInterlacedFrame() throws Exception {
        GifDecoder decoder = decode(INTERLACED);

        GifFrame frame = decoder.getFrame(0);
        assertEquals(Color.RED, frame.bitmap.getPixel(0, 0));
        assertEquals(Color.GREEN, frame.bitmap.getPixel(0, 1));
        assertEquals(Color.BLUE, frame.bitmap.getPixel(0, 2));
        assertEquals(Color.WHITE, frame.bitmap.getPixel(0, 3));
    }

    @Test
    public void reportsFailureForDataThatIsNoGif() throws Exception {
        GifDecoder decoder = decode(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14});

        assertEquals(0, decoder.getFrameCount());
        assertEquals(List.of(-1), calls);
        assertFalse(lastSuccess);
    }
}
