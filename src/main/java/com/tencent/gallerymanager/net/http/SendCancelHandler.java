/*
 * Cancellation hook that SharkCoroutines.sendDataSuspend registers on its continuation. It holds
 * no state, so INSTANCE is shared by all calls.
 */
package com.tencent.gallerymanager.net.http;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SendCancelHandler extends Lambda implements Function1 {
  public static final SendCancelHandler INSTANCE = new SendCancelHandler();

  @Override
  public Object invoke(Object throwable) {
    // Function1 bridge that casts the raw argument and returns Unit.
    this.invoke((Throwable) throwable);
    return Unit.INSTANCE;
  }

  public final void invoke(Throwable throwable) {
    String logMessage = "sendSharkData cancel expt: " + throwable;
  }

  SendCancelHandler() {
    super(1);
  }
}
