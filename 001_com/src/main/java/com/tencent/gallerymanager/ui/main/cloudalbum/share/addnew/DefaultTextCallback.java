package com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew;

import g.Metadata;
import g.Unit;
import g.d0.c.Function1;
import g.d0.d.Intrinsics;
import g.d0.d.Lambda;

/**
 * No-op default listener, so textChangedListener is never null. It only checks that its argument
 * is non-null.
 */
@Metadata
final class DefaultTextCallback extends Lambda implements Function1 {
    public static final DefaultTextCallback INSTANCE = new DefaultTextCallback();

    @Override
    public Object invoke(Object o) {
        invoke((CharSequence) o);
        return Unit.INSTANCE;
    }

    public final void invoke(CharSequence it) {
        Intrinsics.e(it, "it");
    }

    DefaultTextCallback() {
        super(1);
    }
}
