/*
 * No-op item-click callback that ShareListAlbumAdapter starts with, shared as one INSTANCE. The
 * generic invoke casts its argument to Number and passes the int to the empty overload; a
 * non-Number argument throws ClassCastException.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.main.adapters;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Share albumItems 默认点击事件
 * 下标为 position 对应 itemPosition，注意多布局时候要考虑到同类型item的position
 */
final class AlbumItemDefaultClick
extends Lambda
implements Function1 {
    public static final AlbumItemDefaultClick INSTANCE = new AlbumItemDefaultClick();

    AlbumItemDefaultClick() {
        super(1);
    }

    @Override
    public Object invoke(Object o) {
        invoke(((Number) o).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(int n) {
    }
}
