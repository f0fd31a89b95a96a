/*
 * No-op default long-click callback for the feed image adapter, shared as one instance; it ignores
 * the position and the requested selection and returns Unit.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.adapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class FeedAdapterDefaultLongClickHandler implements Function2<Integer, Boolean, Unit> {
    public static final FeedAdapterDefaultLongClickHandler INSTANCE = new FeedAdapterDefaultLongClickHandler();

    FeedAdapterDefaultLongClickHandler() {
    }

    @Override
    public Unit invoke(Integer index, Boolean select) {
        return Unit.INSTANCE;
    }
}
