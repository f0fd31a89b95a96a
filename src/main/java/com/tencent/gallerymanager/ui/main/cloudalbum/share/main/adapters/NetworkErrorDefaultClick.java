/*
 * No-op retry callback that NetworkErrorAdapter starts with, shared as one INSTANCE. invoke runs
 * the empty invokeDefault and returns Unit.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.main.adapters;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Network errorHolde items 默认点击事件
 */
final class NetworkErrorDefaultClick
extends Lambda
implements Function0 {
    public static final NetworkErrorDefaultClick INSTANCE = new NetworkErrorDefaultClick();

    NetworkErrorDefaultClick() {
        super(0);
    }

    public final void invokeDefault() {
    }

    @Override
    public Object invoke() {
        this.invokeDefault();
        return Unit.INSTANCE;
    }
}
