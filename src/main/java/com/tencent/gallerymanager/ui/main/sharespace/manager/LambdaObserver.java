/*
 * Adapts a Kotlin one-argument function into a LiveData Observer: each change is passed to the
 * function, and a null result from it throws.
 */
package com.tencent.gallerymanager.ui.main.sharespace.manager;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

final class LambdaObserver implements Observer {
  private final Function1 callback;

  LambdaObserver(Function1 callback) {
    this.callback = callback;
  }

  @Override
  public final void onChanged(Object value) {
    Object result = callback.invoke(value);
    Intrinsics.checkNotNullExpressionValue(result, "invoke(...)");
  }
}
