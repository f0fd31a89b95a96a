/*
 * Listener that filters an item batch, returning a boolean, and receives step and progress status.
 */
package com.tencent.gallerymanager.cloud.core.cache.callback;

import java.util.ArrayList;

public interface ItemListener<T> {
    boolean filter(ArrayList<T> items);

    void onStep(int step);

    void onStatus(boolean finished, int total, int current, int step);
}
