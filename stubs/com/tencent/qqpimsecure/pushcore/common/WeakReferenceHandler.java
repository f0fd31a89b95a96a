// Stand-in for the push core's handler that holds its owner weakly (com.tencent.qqpimsecure.pushcore.common.WeakReferenceHandler).
package com.tencent.qqpimsecure.pushcore.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakReferenceHandler<T> extends Handler {
    private final WeakReference<T> reference;

    public WeakReferenceHandler(T owner, Looper looper) {
        super(looper);
        reference = new WeakReference<T>(owner);
    }

    protected abstract void handleMessage(T owner, Message msg);

    @Override
    public final void handleMessage(Message msg) {
        handleMessage(reference.get(), msg);
    }
}
