package com.tencent.gallerymanager.business.wechatmedia.ui.adapter.delegate;

import android.util.SparseArray;

/**
 * The delegates of a MultiTypeAdapter, one per view type.
 */
public class DelegateManager<T> {
    private final SparseArray<ItemDelegate<T>> delegates = new SparseArray<>();

    /** A later registration for the same view type replaces the earlier one. */
    public void registerDelegate(int itemViewType, ItemDelegate<T> delegate) {
        delegates.put(itemViewType, delegate);
    }

    /** Throws for a view type nothing was registered for, since no layout can be made for it. */
    public ItemDelegate<T> getDelegate(int itemViewType) {
        ItemDelegate<T> delegate = delegates.get(itemViewType);
        if (delegate == null) {
            throw new IllegalArgumentException("no delegate for view type " + itemViewType);
        }
        return delegate;
    }

    /** Binds the item with the delegate of its own view type. */
    @SuppressWarnings("unchecked")
    public void convertItem(CommonViewHolder holder, ItemViewType item, int position) {
        getDelegate(item.getItemViewType()).convert(holder, (T) item, position);
    }
}
