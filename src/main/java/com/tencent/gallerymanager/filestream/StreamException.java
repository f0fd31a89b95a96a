package com.tencent.gallerymanager.filestream;

/**
 * Thrown by {@link SeekableStream} operations when the underlying stream fails.
 */
public class StreamException extends Exception {
    public StreamException(String message) {
        super(message);
    }

    public StreamException(String message, Throwable cause) {
        super(message, cause);
    }
}
