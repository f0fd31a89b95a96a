/*
 * Receives each batch of records that a BaseLoader resolves; in a non-async load the list may be
 * null.
 */
package com.tencent.gallerymanager.loader;

import java.util.ArrayList;

public interface ResultCallback<OUT> {
    void onResult(ArrayList<OUT> outs);
}
