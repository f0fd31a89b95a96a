/*
 * No-op default click callback for the feed image adapter: it accepts a position and a requested
 * selection state, does nothing, and returns Unit.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.adapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class FeedAdapterDefaultClickHandler implements Function2<Integer, Boolean, Unit> {
    public static final FeedAdapterDefaultClickHandler INSTANCE = new FeedAdapterDefaultClickHandler();

    FeedAdapterDefaultClickHandler() {
    }

    @Override
    public Unit invoke(Integer index, Boolean select) {
        return Unit.INSTANCE;
    }
}
