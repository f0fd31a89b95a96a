/*
 * Callback that reports an int code with a list of SHELL-typed items.
 */
package com.tencent.gallerymanager.cloud.core.cache.callback;

import java.util.ArrayList;

public interface ShellListCallback<SHELL> {
    void onResult(int code, ArrayList<SHELL> items);
}
