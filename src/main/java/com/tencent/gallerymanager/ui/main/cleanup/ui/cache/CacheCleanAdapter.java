/*
 * Feeds a RecyclerView from a list of CacheCleanItem rows and picks a view by each item's type
 * field: type 2 rows get a CacheCleanViewHolder bound as a title, and every other type gets a
 * CacheCleanHolder. setItems replaces the whole list and redraws everything. The click listener
 * set through setItemClickListener reaches a holder only when that holder is created. Until
 * setItems is called, the count and bind paths throw Kotlin's
 * UninitializedPropertyAccessException, while the view-type lookup falls back to 1.
 */
package com.tencent.gallerymanager.ui.main.cleanup.ui.cache;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.ui.callback.ViewClickCallback;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class CacheCleanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Unset until setItems; the list passed in is stored by reference.
     */
    private ArrayList<CacheCleanItem> items;
    /**
     * Read once per holder in onCreateViewHolder, so holders created before setItemClickListener
     * keep a null callback.
     */
    private Function2<? super View, ? super Integer, Unit> itemClickListener;

    @Override
    public int getItemCount() {
        ArrayList<CacheCleanItem> arrayList = this.items;
        if (arrayList != null) {
            // An empty list yields 0, so no row is created or bound.
            return (arrayList.isEmpty()) || arrayList == null ? 0 : arrayList.size();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mList");
            throw null;
        }
    }

    @Override
    public int getItemViewType(int i) {
        // Any failure, including an index outside the list or the uninitialized-list exception
        // thrown inside the try, is caught and reported as type 1, the regular item row.
        try {
            ArrayList<CacheCleanItem> arrayList = this.items;
            if (arrayList != null) {
                return arrayList.get(i).type;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mList");
            throw null;
        } catch (Exception unused) {
            return 1;
        }
    }

    /**
     * Only affects holders created afterwards, because onCreateViewHolder captures the listener at
     * creation time.
     */
    public final void setItemClickListener(Function2<? super View, ? super Integer, Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.itemClickListener = listener;
    }

    /**
     * Replaces the list wholesale and calls notifyDataSetChanged, so every visible row is rebound
     * and no per-item change animation is dispatched.
     */
    public final void setItems(ArrayList<CacheCleanItem> arrayList) {
        Intrinsics.checkNotNullParameter(arrayList, "list");
        this.items = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        ArrayList arrayList = this.items;
        if (arrayList == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mList");
            throw null;
        }
        if (arrayList.isEmpty()) {
            return;
        }
        // Positions outside 0..size-1 are ignored rather than thrown on; for example, position 5
        // with 5 items binds nothing.
        if (i >= 0) {
            ArrayList<CacheCleanItem> arrayList2 = this.items;
            if (arrayList2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mList");
                throw null;
            }
            if (i < arrayList2.size()) {
                // Types other than 1 and 2 bind nothing here, even though onCreateViewHolder built
                // a CacheCleanHolder for them.
                int itemViewType = getItemViewType(i);
                if (itemViewType == 1) {
                    // The cast relies on onCreateViewHolder having built a CacheCleanHolder for
                    // type 1.
                    CacheCleanHolder cacheCleanHolder = (CacheCleanHolder) viewHolder;
                    ArrayList<CacheCleanItem> arrayList3 = this.items;
                    if (arrayList3 != null) {
                        cacheCleanHolder.bind(arrayList3.get(i));
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mList");
                        throw null;
                    }
                } else if (itemViewType == 2) {
                    CacheCleanViewHolder cacheCleanViewHolder = (CacheCleanViewHolder) viewHolder;
                    ArrayList<CacheCleanItem> arrayList4 = this.items;
                    if (arrayList4 != null) {
                        CacheCleanItem cacheCleanItem = arrayList4.get(i);
                        Intrinsics.checkNotNullExpressionValue(cacheCleanItem, "mList[position]");
                        cacheCleanViewHolder.bindTitleView(cacheCleanItem);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mList");
                        throw null;
                    }
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // View type 1 and every type other than 2 produce a CacheCleanHolder; the function
        // listener is wrapped in FunctionClickListener, or passed as null when none was set.
        if (i == 1) {
            Function2<? super View, ? super Integer, Unit> listener = this.itemClickListener;
            ViewClickCallback callback = null;
            if (listener != null) {
                callback = new FunctionClickListener(listener);
            }
            CacheCleanHolder holder = CacheCleanHolder.newInstance(viewGroup, callback);
            Intrinsics.checkNotNullExpressionValue(holder, "CacheCleanHolder.newInst\u2026arent, itemClickListener)");
            return holder;
        } else if (i != 2) {
            Function2<? super View, ? super Integer, Unit> listener2 = this.itemClickListener;
            ViewClickCallback callback2 = null;
            if (listener2 != null) {
                callback2 = new FunctionClickListener(listener2);
            }
            CacheCleanHolder holder2 = CacheCleanHolder.newInstance(viewGroup, callback2);
            Intrinsics.checkNotNullExpressionValue(holder2, "CacheCleanHolder.newInst\u2026arent, itemClickListener)");
            return holder2;
        } else {
            // The title holder receives the raw function, which is null if no listener was set
            // yet.
            return CacheCleanViewHolder.Companion.create(viewGroup, this.itemClickListener);
        }
    }
}
