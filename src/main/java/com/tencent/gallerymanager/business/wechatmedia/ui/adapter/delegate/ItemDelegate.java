/*
 * Declares the contract for one row type: its layout id, a test on item and position, binding into
 * a CommonViewHolder, and a creation hook.
 */
package com.tencent.gallerymanager.business.wechatmedia.ui.adapter.delegate;

import android.view.View;

public interface ItemDelegate<T> {
    int getLayoutId();

    boolean isForViewType(T t, int position);

    void convert(CommonViewHolder vh, T item, int position);

    void onViewCreated(CommonViewHolder vh, View v);
}
