package com.tencent.gallerymanager.service.remotecore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Hands out a list in consecutive chunks, each a new ArrayList, so every chunk can be sent in one
 * request or one binder call. The list is copied when the iterator is made.
 */
public class ChunkIterator<T> implements Iterator<ArrayList<T>> {

    /** Chunk size when none is given: small enough for one binder transaction. */
    public static final int DEFAULT_CHUNK_SIZE = 200;

    private final List<T> items;
    private final int chunkSize;
    private int position;

    public ChunkIterator(Collection<? extends T> items) {
        this(items, DEFAULT_CHUNK_SIZE);
    }

    public ChunkIterator(Collection<? extends T> items, int chunkSize) {
        this.items = items != null ? new ArrayList<T>(items) : new ArrayList<T>();
        this.chunkSize = Math.max(1, chunkSize);
    }

    @Override
    public boolean hasNext() {
        return position < items.size();
    }

    @Override
    public ArrayList<T> next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        int end = Math.min(items.size(), position + chunkSize);
        ArrayList<T> chunk = new ArrayList<>(items.subList(position, end));
        position = end;
        return chunk;
    }

    /** True once the last chunk has been handed out (and for an empty list). */
    public boolean isAtEnd() {
        return position >= items.size();
    }
}
