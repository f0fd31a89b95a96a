/*
 * Adapts a Kotlin two-argument function to ViewClickCallback by passing the clicked view and its
 * boxed position. The function's result is only checked for null and then dropped.
 */
package com.tencent.gallerymanager.ui.main.cleanup.ui.cache;

import android.view.View;

import com.tencent.gallerymanager.ui.callback.ViewClickCallback;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

final class FunctionClickListener implements ViewClickCallback {
    private final Function2 function;

    FunctionClickListener(Function2 function) {
        this.function = function;
    }

    @Override
    public final void onItemClick(View view, int i) {
        Object invoke = this.function.invoke(view, Integer.valueOf(i));
        Intrinsics.checkNotNullExpressionValue(invoke, "invoke(...)");
    }
}
