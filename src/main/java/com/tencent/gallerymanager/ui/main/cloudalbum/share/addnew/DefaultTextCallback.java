/*
 * A no-op one-argument Kotlin function: invoke checks that the CharSequence is non-null, does
 * nothing else and returns Unit, and the single shared INSTANCE is what FeedTextAdapter's watcher
 * calls until a real listener is set.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

@Metadata
final class DefaultTextCallback extends Lambda implements Function1 {
    public static final DefaultTextCallback INSTANCE = new DefaultTextCallback();

    @Override
    public Object invoke(Object o) {
        invoke((CharSequence) o);
        return Unit.INSTANCE;
    }

    public final void invoke(CharSequence it) {
        Intrinsics.checkNotNullParameter(it, "it");
    }

    DefaultTextCallback() {
        super(1);
    }
}
