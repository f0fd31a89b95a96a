package com.tencent.gallerymanager.ui.view.gifview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes a GIF (87a/89a) into full-size frames on its own thread (a still picture into its one frame): set the data with
 * {@link #decode}, then {@link #start()}. Frames become readable as they are decoded.
 */
public class GifDecoder extends Thread {
    private static final int MAX_STACK_SIZE = 4096;
    private static final int DEFAULT_DELAY_MS = 100;

    private InputStream input;
    private GifDecodeListener listener;
    private final ArrayList<GifFrame> frames = new ArrayList<>();

    private byte[] data;
    private int pos;
    private int width;
    private int height;
    private int[] globalTable;
    // graphic control of the next image
    private int dispose;
    private int lastDispose;
    private boolean transparency;
    private int transIndex;
    private int delay;
    private int[] canvas;
    private int[] previousCanvas;
    private int lastX, lastY, lastW, lastH;
    private final byte[] block = new byte[256];

    public void decode(InputStream inputStream, GifDecodeListener decodeListener) {
        this.input = inputStream;
        this.listener = decodeListener;
    }

    @Override
    public void run() {
        boolean ok;
        try {
            data = readAll(input);
            ok = readContents();
        } catch (Exception e) {
            ok = false;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) {
            }
        }
        data = null;
        if (listener != null) {
            listener.onDecoded(ok, -1);
        }
    }

    public synchronized int getFrameCount() {
        return frames.size();
    }

    /** @return the frame at index, or null outside 0..getFrameCount()-1 */
    public synchronized GifFrame getFrame(int index) {
        return index >= 0 && index < frames.size() ? frames.get(index) : null;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Recycles the frames' bitmaps and forgets them. */
    public synchronized void release() {
        for (GifFrame frame : frames) {
            if (frame.bitmap != null && !frame.bitmap.isRecycled()) {
                frame.bitmap.recycle();
            }
        }
        frames.clear();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private int read() {
        return pos < data.length ? data[pos++] & 0xff : -1;
    }

    private int readShort() {
        return read() | (read() << 8);
    }

    /** Reads one data sub-block into block; returns its size (0 at a terminator). */
    private int readBlock() {
        int size = read();
        if (size <= 0) {
            return 0;
        }
        int n = Math.min(size, data.length - pos);
        System.arraycopy(data, pos, block, 0, n);
        pos += n;
        return n;
    }

    private void skipBlocks() {
        int size;
        while ((size = read()) > 0) {
            pos += size;
        }
    }

    private int[] readColorTable(int entries) {
        int[] table = new int[256];
        for (int i = 0; i < entries; i++) {
            int r = read(), g = read(), b = read();
            if (b < 0) {
                return null;
            }
            table[i] = 0xff000000 | (r << 16) | (g << 8) | b;
        }
        return table;
    }

    private boolean readContents() {
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            return readStill();
        }
        pos = 6;
        width = readShort();
        height = readShort();
        int packed = read();
        read(); // background colour index
        read(); // pixel aspect ratio
        if ((packed & 0x80) != 0) {
            globalTable = readColorTable(2 << (packed & 7));
            if (globalTable == null) {
                return false;
            }
        }
        if (width <= 0 || height <= 0) {
            return false;
        }
        canvas = new int[width * height];
        while (true) {
            int code = read();
            if (code == 0x2C) {
                if (!readImage()) {
                    return false;
                }
            } else if (code == 0x21) {
                if (read() == 0xF9) {
                    read(); // block size, 4
                    int gce = read();
                    dispose = (gce & 0x1c) >> 2;
                    transparency = (gce & 1) != 0;
                    delay = readShort() * 10;
                    transIndex = read();
                    read(); // terminator
                } else {
                    skipBlocks();
                }
            } else if (code == 0x3B) {
                return !frames.isEmpty();
            } else {
                // end of data or an unknown block: keep what was decoded
                return !frames.isEmpty();
            }
        }
    }

    /** A still picture (JPEG, PNG ...) decodes as its one frame; data no decoder reads fails. */
    private boolean readStill() {
        Bitmap still = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (still == null) {
            return false;
        }
        width = still.getWidth();
        height = still.getHeight();
        synchronized (this) {
            frames.add(new GifFrame(still, DEFAULT_DELAY_MS));
        }
        if (listener != null) {
            listener.onDecoded(true, 1);
        }
        return true;
    }

    private boolean readImage() {
        int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
        int packed = read();
        boolean interlace = (packed & 0x40) != 0;
        int[] table = globalTable;
        if ((packed & 0x80) != 0) {
            table = readColorTable(2 << (packed & 7));
        }
        if (table == null || iw <= 0 || ih <= 0) {
            return false;
        }
        byte[] pixels = decodePixels(iw * ih);
        skipBlocks();

        // undo the previous frame as its disposal says
        if (lastDispose == 2) {
            for (int y = lastY; y < Math.min(height, lastY + lastH); y++) {
                for (int x = lastX; x < Math.min(width, lastX + lastW); x++) {
                    canvas[y * width + x] = 0;
                }
            }
        } else if (lastDispose == 3 && previousCanvas != null) {
            System.arraycopy(previousCanvas, 0, canvas, 0, canvas.length);
        }
        if (dispose == 3) {
            previousCanvas = canvas.clone();
        }

        int pass = 1, inc = 8, line = 0;
        for (int i = 0; i < ih; i++) {
            int row = i;
            if (interlace) {
                while (line >= ih) {
                    pass++;
                    switch (pass) {
                        case 2:
                            line = 4;
                            break;
                        case 3:
                            line = 2;
                            inc = 4;
                            break;
                        default:
                            line = 1;
                            inc = 2;
                            break;
                    }
                }
                row = line;
                line += inc;
            }
            int y = iy + row;
            if (y >= height) {
                continue;
            }
            for (int x = 0; x < iw && ix + x < width; x++) {
                int index = pixels[i * iw + x] & 0xff;
                if (transparency && index == transIndex) {
                    continue;
                }
                canvas[y * width + ix + x] = table[index];
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
        int frameCount;
        synchronized (this) {
            frames.add(new GifFrame(bitmap, delay > 0 ? delay : DEFAULT_DELAY_MS));
            frameCount = frames.size();
        }
        lastDispose = dispose;
        lastX = ix;
        lastY = iy;
        lastW = iw;
        lastH = ih;
        dispose = 0;
        transparency = false;
        delay = 0;
        if (listener != null) {
            listener.onDecoded(true, frameCount);
        }
        return true;
    }

    /** LZW decoding of one image's data sub-blocks into colour indices. */
    private byte[] decodePixels(int pixelCount) {
        byte[] pixels = new byte[pixelCount];
        int dataSize = read();
        if (dataSize < 1 || dataSize > 11) {
            return pixels;
        }
        int clear = 1 << dataSize;
        int endOfInfo = clear + 1;
        int available = clear + 2;
        int oldCode = -1;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        short[] prefix = new short[MAX_STACK_SIZE];
        byte[] suffix = new byte[MAX_STACK_SIZE];
        byte[] pixelStack = new byte[MAX_STACK_SIZE + 1];
        for (int code = 0; code < clear; code++) {
            suffix[code] = (byte) code;
        }
        int datum = 0, bits = 0, count = 0, first = 0, top = 0, pi = 0, bi = 0;
        while (pi < pixelCount) {
            if (top == 0) {
                if (bits < codeSize) {
                    if (count == 0) {
                        count = readBlock();
                        if (count <= 0) {
                            pos--; // leave the terminator for skipBlocks
                            break;
                        }
                        bi = 0;
                    }
                    datum += (block[bi] & 0xff) << bits;
                    bits += 8;
                    bi++;
                    count--;
                    continue;
                }
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                if (code > available || code == endOfInfo) {
                    break;
                }
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                if (oldCode == -1) {
                    pixelStack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                if (code == available) {
                    pixelStack[top++] = (byte) first;
                    code = oldCode;
                }
                while (code > clear) {
                    pixelStack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                if (available >= MAX_STACK_SIZE) {
                    break;
                }
                pixelStack[top++] = (byte) first;
                prefix[available] = (short) oldCode;
                suffix[available] = (byte) first;
                available++;
                if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                    codeSize++;
                    codeMask += available;
                }
                oldCode = inCode;
            }
            top--;
            pixels[pi++] = pixelStack[top];
        }
        return pixels;
    }
}
