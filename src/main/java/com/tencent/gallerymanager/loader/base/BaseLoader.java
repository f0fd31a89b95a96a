/*
 * Base for loaders that turn id lists into records. Subclasses supply queryItems, the batch size
 * and the way shells map to ids. loadIdsAsync runs the queries on the executor that
 * ThreadPoolManager gives for the loader's PhotoStatus, so callbacks run on that background
 * thread, not on the caller's.
 */
package com.tencent.gallerymanager.loader.base;

import com.tencent.gallerymanager.download.ThreadPoolManager;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.loader.ResultCallback;
import com.tencent.gallerymanager.service.remotecore.ChunkIterator;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLoader<OUT, SHELL> {
    private PhotoStatus type;

    protected abstract int getBatchSize();

    protected abstract ArrayList<OUT> queryItems(List<Integer> list);

    public abstract void loadItems(ArrayList<SHELL> shells, boolean async, ResultCallback<OUT> callback);

    public BaseLoader(PhotoStatus type) {
        this.type = type;
    }

    public PhotoStatus getType() {
        return type;
    }

    /**
     * Returns as soon as the task is submitted. With async true, the ids are split into chunks of
     * getBatchSize, and each non-empty chunk result is delivered separately, so one call can
     * produce several callbacks or none. With async false, queryItems sees all ids at once and the
     * callback fires once, even with a null result. Null ids give one callback with null.
     */
    protected void loadIdsAsync(final ArrayList<Integer> ids, final boolean async, final ResultCallback<OUT> callback) {
        ThreadPoolManager.getInstance().getShellExecutor(getType()).submit(new Runnable() {
            @Override
            public void run() {
                if (ids != null) {
                    if (async) {
                        // deliver results chunk by chunk
                        ChunkIterator<Integer> ci = new ChunkIterator(ids, getBatchSize());
                        while (ci.hasNext()) {
                            List<Integer> chunk = ci.next();
                            ArrayList<OUT> result = queryItems(chunk);
                            if (result != null && result.size() > 0 && callback != null) {
                                callback.onResult(result);
                            }
                        }
                    } else {
                        if (callback != null) {
                            ArrayList<OUT> result = queryItems(ids);
                            callback.onResult(result);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                }
            }
        });
    }
}
