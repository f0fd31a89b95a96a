/*
 * Adapts a Kotlin one-argument function into a click listener, calling it with the clicked view
 * and discarding its return value.
 */
package com.tencent.gallerymanager.ui.main.cloudspace;

import android.view.View;

final class FunctionClickListener implements View.OnClickListener {
    private final kotlin.jvm.functions.Function1 callback;

    FunctionClickListener(kotlin.jvm.functions.Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        callback.invoke(v);
    }
}
