package com.tencent.gallerymanager.ui.view.gifview;

/**
 * Progress of a {@link GifDecoder}, called on the decoder's thread: (true, n) once frame n
 * (counted from 1) is ready, (true, -1) when all frames are, (false, -1) when the data is no GIF
 * or is broken.
 */
public interface GifDecodeListener {
    void onDecoded(boolean success, int frameIndex);
}
