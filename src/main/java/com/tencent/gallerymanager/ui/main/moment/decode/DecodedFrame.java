package com.tencent.gallerymanager.ui.main.moment.decode;

/**
 * One decoded video frame held in a GL texture: its presentation time and codec flags (1 marks the
 * end of the stream).
 */
public class DecodedFrame {
    public final int textureId;
    public long presentationTimeUs = -1;
    public int flags;

    public DecodedFrame(int textureId) {
        this.textureId = textureId;
    }
}
