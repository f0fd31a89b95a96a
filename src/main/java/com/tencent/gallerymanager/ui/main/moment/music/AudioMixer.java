/*
 * Mixes several 16-bit PCM segment files into one stream, 1024 bytes at a time. mix opens every
 * segment's file and pads each segment with silence up to its start offset. It then reads one
 * block from each segment per pass, hands the blocks to mixFrames and passes each mixed block to
 * the MixListener. The loop ends with onComplete once every stream has reached end of file, with
 * onError(1) on any exception, or with no callback when the cancel flag is set. The streams are
 * closed in all three cases.
 */
package com.tencent.gallerymanager.ui.main.moment.music;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.tencent.gallerymanager.ui.main.story.video.audio.AudioSegment;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 音频合成的抽象父类
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public abstract class AudioMixer {

    /**
     * Receives mixed blocks and the end or error signal; when null, mixing still runs but its
     * output is dropped.
     */
    private MixListener listener;

    /**
     * The weights pair with the segments given to mix by index, so their count must equal the
     * segment count; otherwise every mixFrames call returns null and onData is never called.
     */
    public static AudioMixer create(float[] weights) {
        return new WeightedAudioMixer(weights);
    }

    public void mix(List<AudioSegment> segmentSortList, AtomicBoolean isCancel) {
        // A null or empty list returns without any listener callback.
        if (segmentSortList == null || segmentSortList.size() <= 0) return;
        byte[] buffer = new byte[1024];
        //各列的音频输入流
        FileInputStream[] fileInputStream = new FileInputStream[segmentSortList.size()];
        //所有列的数据
        byte[][] sourceColumns = new byte[segmentSortList.size()][];
        //需要读取的列文件，如果读完则rollFiles[j]=true
        boolean[] rollFiles = new boolean[segmentSortList.size()];
        //音频文件比较的样本，主要是获取音频的总大小，需要预先读取一个音频
        FileInputStream sampleInputStream;
        if (isCancel != null && isCancel.get()) return;

        int[] mesic_offsets = new int[segmentSortList.size()];
        for (int j = 0; j < segmentSortList.size(); j++) {
            // Turns each start time into a byte count of silence for 16-bit stereo at 44100 Hz: a
            // startTimeUs of 1000 gives 1000*2*2*44100/1000 = 176400 bytes.
            mesic_offsets[j] = (int) (segmentSortList.get(j).startTimeUs * 16L / 8L * 2L * 44100L / 1000L); // 16 bit, 2 channels, 44100 sample rate
            if (isCancel != null && isCancel.get())
                return;
        }

        try {

            for (int j = 0; j < segmentSortList.size(); j++) {
                fileInputStream[j] = new FileInputStream(segmentSortList.get(j).outputPath);
                if (isCancel != null && isCancel.get())
                    return;
            }

            sampleInputStream = fileInputStream[0];
            // Bytes still available from the first segment's stream before any read; the same
            // figure goes out as totalSize with every block.
            int tatolSize = sampleInputStream.available();

            while (true) {
                if (isCancel != null && isCancel.get())
                    return;
                for (int j = 0; j < segmentSortList.size(); j++) {
                    if (isCancel != null && isCancel.get())
                        return;
                    // 音频段需要等待则应该填充静音
                    FileInputStream fileStream = fileInputStream[j];
                    int index = mesic_offsets[j];
                    // Padding larger than a block yields a whole silent block. With an offset of
                    // 2500, two silent blocks leave 452, and the third block holds 452 zero bytes
                    // followed by 572 bytes read from the file.
                    if (index >= buffer.length) {
                        sourceColumns[j] = new byte[buffer.length];
                        mesic_offsets[j] -= buffer.length;
                    } else if (index > 0 && index < buffer.length) {
                        byte[] temp = new byte[buffer.length];
                        byte[] head = new byte[temp.length - index];
                        fileStream.read(head);
                        System.arraycopy(head, 0, temp, index, head.length);
                        sourceColumns[j] = temp;
                        mesic_offsets[j] = 0;
                    } else {
                        int read = 0;
                        // Once a stream returns -1 its flag stays set, so it is not read again and
                        // adds only silence. A column still in its padding phase has no flag set,
                        // so it keeps the loop running.
                        if (rollFiles[j] || (read = fileStream.read(buffer)) == -1) {
                            rollFiles[j] = true;
                            sourceColumns[j] = new byte[buffer.length];
                        } else {
                            // A short read leaves stale bytes from the previous column in the
                            // shared buffer, so the tail is zeroed. The copy is needed because the
                            // buffer is reused for the next column.
                            Arrays.fill(buffer, read, buffer.length, (byte) 0);
                            sourceColumns[j] = Arrays.copyOf(buffer, buffer.length);
                        }
                    }
                }

                // A null result drops this block but does not end the loop.
                byte[] mixData = mixFrames(sourceColumns);
                if (mixData != null && listener != null) {
                    listener.onData(mixData, tatolSize);
                }

                if (isCancel != null && isCancel.get())
                    return;

                // The loop finishes only when every segment has reached end of file, and the block
                // read on that last pass has already been sent.
                boolean isWriteOver = true;
                for (int j = 0; j < segmentSortList.size(); j++) {
                    boolean mRawReadStoped = rollFiles[j];
                    if (isCancel != null && isCancel.get())
                        return;
                    if (!mRawReadStoped) {
                        isWriteOver = false;
                    }
                }

                if (isWriteOver) {
                    if (listener != null)
                        listener.onComplete();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null)
                listener.onError(1);
        } finally {
            try {
                for (int k = 0; k < segmentSortList.size(); k++) {
                    if (fileInputStream[k] != null)
                        fileInputStream[k].close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setListener(MixListener listener) {
        this.listener = listener;
    }

    /**
     * Receives one equal-length block per segment, in segment order, and returns the mixed block
     * or null to drop it.
     */
    public abstract byte[] mixFrames(byte[][] sourceColumns);

    public interface MixListener {

        void onData(byte[] data, int totalSize) throws IOException;

        void onError(int code);

        void onComplete();

    }

    private static class WeightedAudioMixer extends AudioMixer {

        private float[] weights;

        public WeightedAudioMixer(float[] weights) {
            this.weights = weights;
        }

        @Override
        public byte[] mixFrames(byte[][] sourceColumns) {
            if (sourceColumns == null || sourceColumns.length == 0 || weights == null) return null;
            float[] w = weights;
            if (w.length != sourceColumns.length) return null;

            // The mix is written in place into the first column's array; mix allocates new column
            // arrays on each pass, so no other block is affected.
            byte[] bufOut = sourceColumns[0];

            // A lone column with a weight of 0.5 or more is returned unscaled; a lower weight goes
            // through the scaling below.
            if (sourceColumns.length == 1 && w[0] >= 0.5f)
                return bufOut;

            // 检查各个buf的合法性
            for (int i = 0; i < sourceColumns.length; i++) {
                // Columns of unequal length make the method return null.
                if (sourceColumns[i].length != bufOut.length) {
                    String errorMsg = "column of the road of audio + " + i + " is diffrent.";
                    return null;
                }

            }

            short[][] bufShort = new short[sourceColumns.length][bufOut.length / 2];
            for (int i = 0; i < sourceColumns.length; i++) {
                for (int index = 0; index < bufOut.length / 2; index++) {
                    int offset = index * 2;
                    // Decodes little-endian 16-bit samples: bytes 0x34 then 0x12 give 0x1234.
                    bufShort[i][index] = (short) ((sourceColumns[i][offset] & 0xFF) | ((sourceColumns[i][offset + 1] & 0xFF) << 8));
                }
            }

            int bufSize = bufShort[0].length;
            short[] totalShort = new short[bufSize];
            for (int i = 0; i < bufSize; i++) {
                int tmpValue = 0;
                for (int j = 0; j < bufShort.length; j++) {
                    // The compound assignment casts each partial sum back to int: weights 0.5 and
                    // 0.5 with samples 1000 and 3000 give 500, then 2000.
                    tmpValue += (bufShort[j][i] * w[j]);
                }
                totalShort[i] = (short) tmpValue;
            }

            //最后转回byte
            for (int i = 0; i < totalShort.length; i++) {
                int offset = i * 2;
                bufOut[offset] = (byte) (totalShort[i] & 0xff);
                // Writes each sample back low byte first, matching the decoding above.
                bufOut[offset + 1] = (byte) ((totalShort[i] & 0xff00) >> 8);
            }

            return bufOut;
        }
    }
}
