/*
 * Contract for a byte stream read at a given long offset and written without one; all calls but
 * isReady may throw StreamException.
 */
package com.tencent.gallerymanager.filestream;

public interface SeekableStream {

    void complete() throws StreamException;

    void close() throws StreamException;

    int read(byte[] buffer, long offset, int length) throws StreamException;

    void write(byte[] buffer, int length) throws StreamException;

    long available() throws StreamException;

    boolean isReady();
}
