package com.tencent.gallerymanager.ui.main.moment.music.resample;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Converts a stream of little-endian 16-bit PCM from one sample rate to another by linear
 * interpolation. The whole conversion runs in the constructor: it reads at most length bytes of
 * input and writes the converted frames to out. gain is in dB (0 keeps the level); dither and
 * twoPass are accepted for the callers' signature, this converter works in one pass without
 * dither. Only 2-byte samples are supported.
 */
public class SampleRateConverter {

    public SampleRateConverter(InputStream in, OutputStream out, int srcRate, int dstRate,
                               int srcBytesPerSample, int dstBytesPerSample, int channels,
                               int length, double gain, int dither, boolean twoPass) throws IOException {
        if (srcBytesPerSample != 2 || dstBytesPerSample != 2 || channels < 1 || srcRate <= 0 || dstRate <= 0) {
            throw new IOException("unsupported format");
        }
        double factor = Math.pow(10.0, gain / 20.0);
        int frameBytes = 2 * channels;
        short[] previous = null;
        short[] current = new short[channels];
        // Position of the next output frame, in input frames, relative to the previous frame.
        double pos = 0.0;
        double step = (double) srcRate / (double) dstRate;
        byte[] frame = new byte[frameBytes];
        byte[] outFrame = new byte[frameBytes];
        long remaining = length < 0 ? Long.MAX_VALUE : length;
        while (remaining >= frameBytes && readFully(in, frame)) {
            remaining -= frameBytes;
            for (int c = 0; c < channels; c++) {
                current[c] = (short) ((frame[2 * c] & 0xff) | (frame[2 * c + 1] << 8));
            }
            if (previous == null) {
                previous = current.clone();
                continue;
            }
            // Emit every output frame that falls between the previous and the current input frame.
            while (pos < 1.0) {
                for (int c = 0; c < channels; c++) {
                    double v = (previous[c] + (current[c] - previous[c]) * pos) * factor;
                    int s = (int) Math.round(Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v)));
                    outFrame[2 * c] = (byte) s;
                    outFrame[2 * c + 1] = (byte) (s >> 8);
                }
                out.write(outFrame);
                pos += step;
            }
            pos -= 1.0;
            System.arraycopy(current, 0, previous, 0, channels);
        }
        out.flush();
    }

    private static boolean readFully(InputStream in, byte[] buffer) throws IOException {
        int off = 0;
        while (off < buffer.length) {
            int n = in.read(buffer, off, buffer.length - off);
            if (n < 0) {
                return false;
            }
            off += n;
        }
        return true;
    }
}
