/*
 * Cancellation hook registered by SharkCoroutines.sendDataForResult. It holds no state, so one
 * INSTANCE is shared, and its Function1 bridge casts the cause and returns Unit.
 */
package com.tencent.gallerymanager.net.http;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SendResultCancelHandler extends Lambda implements Function1 {
  public static final SendResultCancelHandler INSTANCE = new SendResultCancelHandler();

  @Override
  public Object invoke(Object throwable) {
    this.invoke((Throwable) throwable);
    return Unit.INSTANCE;
  }

  public final void invoke(Throwable throwable) {}

  SendResultCancelHandler() {
    super(1);
  }
}
