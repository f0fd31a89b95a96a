/*
 * Cancellation hook that SharkCoroutines.sendBigDataSuspend registers through
 * invokeOnCancellation. It holds no state, so one shared INSTANCE serves every call.
 */
package com.tencent.gallerymanager.net.http;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class BigDataCancelHandler extends Lambda implements Function1 {
  public static final BigDataCancelHandler INSTANCE = new BigDataCancelHandler();

  @Override
  public Object invoke(Object throwable) {
    // Function1 bridge that casts the raw argument to Throwable and returns Unit, as a Kotlin
    // lambda must.
    this.invoke((Throwable) throwable);
    return Unit.INSTANCE;
  }

  public final void invoke(Throwable throwable) {
    String logMessage = "sendSharkData cancel expt: " + throwable;
  }

  BigDataCancelHandler() {
    super(1);
  }
}
