/*
 * Byte-level PCM helpers: convertSampleWidth and convertChannels reshape decoded 8-bit or 16-bit
 * chunks, mixTwoSamples, shortToBytes and bytesToShort pack samples in the byte order given by the
 * shared bigEndian flag, and resamplePcmFile rewrites a file at 44100 Hz through a sibling copy
 * that replaceFile moves over the original. Conversions outside the supported cases return the
 * input array unchanged.
 */
package com.tencent.gallerymanager.ui.main.moment.music;

import android.text.TextUtils;

import com.tencent.gallerymanager.ui.main.moment.music.resample.SampleRateConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * pcm工具
 */
public class PcmUtils {
    /**
     * Static and shared by all callers; left false, samples are read and written little-endian.
     */
    public static boolean bigEndian;

    /**
     * Halves each sample before adding so the sum stays within a short: 30000 and 30000 mix to
     * 15000 + 15000 = 30000 instead of overflowing.
     */
    public static byte[] mixTwoSamples(byte b1, byte b2, byte b3, byte b4, boolean bigEndian) {
        short i1 = bytesToShort(b1, b2, bigEndian);
        short i2 = bytesToShort(b3, b4, bigEndian);
        short mixed = (short) ((i1 / 2) + (i2 / 2));
        return shortToBytes(mixed, bigEndian);
    }

    /**
     * 1 8-bit
     * 2 signed 16-bit
     *
     * @param byte_width byte长度
     * @param newWidth   转变后byte长度
     * @param pcm        数据
     * @return 改变byte长度后的数据
     */
    public static byte[] convertSampleWidth(int byte_width, int newWidth, byte[] pcm) {
        // Matching widths return the same array, not a copy.
        if (byte_width == newWidth) {
            // no changes
            return pcm;
        }
        int length = pcm.length;
        byte[] result = pcm;
        int i;
        if (byte_width == 1 && newWidth == 2) {
            result = new byte[length * 2];
            // from 8-bit to signed 16-bit
            int v;
            for (i = 0; i < length; i++) {
                v = pcm[i];
                // Each signed 8-bit value is scaled by 256: 127 becomes 32512 and -128 becomes
                // -32768.
                byte[] bytes = shortToBytes((short) (v * 256), bigEndian);
                result[i * 2] = bytes[0];
                result[i * 2 + 1] = bytes[1];
            }
        } else if (byte_width == 2 && newWidth == 1) {
            result = new byte[length / 2];
            for (i = 0; i < length / 2; i++) {
                int sample = bytesToShort(pcm[i * 2], pcm[i * 2 + 1], bigEndian);
                // Integer division by 256 keeps the high part: 32767 gives 127, -32768 gives -128,
                // and anything from -255 to 255 gives 0.
                result[i] = (byte) (sample / 256);
            }
        }
        // Width pairs other than 1 to 2 and 2 to 1 fall through to here with the input unchanged.
        return result;
    }

    public static byte[] convertChannels(int channels, int newChannels, int byte_width, byte[] pcm) {
        if (channels == newChannels) {
            return pcm;
        }
        // Only 1-byte and 2-byte samples are handled; channel pairs other than 1 to 2 and 2 to 1
        // also return the input as is.
        if (byte_width != 1 && byte_width != 2) {
            return pcm;
        }

        int length = pcm.length;
        byte[] result = pcm;
        int i;
        if (channels == 1 && newChannels == 2) { // mono to stereo
            result = new byte[length * 2];
            switch (byte_width) {
                case 1:
                    for (i = 0; i < length; i++) {
                        result[i * 2] = pcm[i];
                        result[i * 2 + 1] = pcm[i];
                    }
                    break;
                case 2:
                    // Steps one 2-byte sample at a time and writes it twice at twice the offset:
                    // the sample in bytes 2 and 3 fills bytes 4 to 7.
                    for (i = 0; i < length; i += 2) {
                        result[i * 2] = pcm[i];
                        result[i * 2 + 1] = pcm[i + 1];
                        result[i * 2 + 2] = pcm[i];
                        result[i * 2 + 3] = pcm[i + 1];
                    }
                    break;
            }
        } else if (channels == 2 && newChannels == 1) { // stereo to mono
            result = new byte[length / 2];
            switch (byte_width) {
                case 1:
                    for (i = 0; i < length / 2; i++) {
                        // Adds the two signed bytes and shifts right, an average rounded down: 3
                        // and 4 give 3, -3 and -4 give -4.
                        result[i] = (byte) ((pcm[i * 2] + pcm[i * 2 + 1]) >> 1);
                    }
                    break;
                case 2:
                    // i counts output bytes in steps of 2 while the stereo frame is read at i * 2:
                    // with 8 input bytes, i = 0 mixes bytes 0 to 3 into output 0 and 1, and i = 2
                    // mixes bytes 4 to 7 into output 2 and 3.
                    for (i = 0; i < length / 2; i += 2) {
                        byte[] bytes = mixTwoSamples(pcm[i * 2], pcm[i * 2 + 1], pcm[i * 2 + 2], pcm[i * 2 + 3], bigEndian);
                        result[i] = bytes[0];
                        result[i + 1] = bytes[1];
                    }
                    break;
            }
        }

        return result;
    }

    /**
     * Deletes whatever is at output and renames tmpPath onto it; an empty path on either side does
     * nothing.
     */
    public static void replaceFile(String tmpPath, String output) {
        if (TextUtils.isEmpty(tmpPath) || TextUtils.isEmpty(output)) {
            return;
        }
        // 不为null
        File cacheAudioFile = new File(output);
        if (cacheAudioFile.exists()) {
            //存在文件
            cacheAudioFile.delete();
        }
        File tmpFile = new File(tmpPath);
        if (tmpFile.exists()) {
            try {
                tmpFile.renameTo(new File(output));
            } catch (Exception e) {
            }
        }
    }

    /**
     * 将pcm文件重采样为44100Hz
     *
     * @param tmpPath pcm文件路径
     */
    public static void resamplePcmFile(int originSampleRate, String tmpPath) {
        // The converter writes to a sibling file with a new suffix, which then replaces the
        // original; an IOException or Error before that point is swallowed and the original file
        // stays in place.
        String newTmpPath = tmpPath + "new";
        FileOutputStream fileOutputStream = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(new File(tmpPath));
            fileOutputStream = new FileOutputStream(new File(newTmpPath));
            new SampleRateConverter(fileInputStream, fileOutputStream, originSampleRate, 44100,
                    2, 2, 1, Integer.MAX_VALUE, 0.0, 0, true);
            // 替换文件
            replaceFile(newTmpPath, tmpPath);
        } catch (IOException e) {
        } catch (Error e) {
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Masks each byte out of the short; with bigEndian false, 0x1234 becomes {0x34, 0x12}.
     */
    public static byte[] shortToBytes(short n, boolean bigEndian) {
        byte[] bytes = new byte[2];
        if (bigEndian) {
            bytes[1] = (byte) (n & 0xff);
            bytes[0] = (byte) (((n) >> 8) & 0xff);
        } else {
            bytes[0] = (byte) (n & 0xff);
            bytes[1] = (byte) (((n) >> 8) & 0xff);
        }
        return bytes;
    }

    /**
     * Masking with 0xff stops a negative byte from sign-extending over the other; little-endian
     * {0x34, 0x12} gives 0x1234.
     */
    public static short bytesToShort(byte b1, byte b2, boolean bigEndian) {
        if (bigEndian) {
            return (short) (((b1 & 0xff) << 8) | b2 & 0xff);
        } else {
            return (short) ((b1 & 0xff) | ((b2 & 0xff) << 8));
        }
    }
}
