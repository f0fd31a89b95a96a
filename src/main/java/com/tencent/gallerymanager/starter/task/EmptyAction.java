/*
 * Shared Kotlin no-argument function that does nothing and returns Unit. TaskItem uses it as the
 * default action.
 */
package com.tencent.gallerymanager.starter.task;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class EmptyAction extends Lambda<Unit>
        implements Function0<Unit> {
  public static final EmptyAction INSTANCE = new EmptyAction();

  public Unit invoke() {
    invokeVoid();
    return Unit.INSTANCE;
  }

  EmptyAction() {
    // Arity 0 tells the Kotlin Lambda base class that invoke takes no arguments.
    super(0);
  }

  public final void invokeVoid() {
  }
}
