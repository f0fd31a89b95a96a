/*
 * Receives one call per range operation replayed by DiffResult.dispatchToListener.
 */
package com.tencent.gallerymanager.util.diff;

public interface ListUpdateListener {

    void onInserted(int position, int count);

    void onRemoved(int position, int count);

    void onChanged(int position, int count, Object payload);
}
