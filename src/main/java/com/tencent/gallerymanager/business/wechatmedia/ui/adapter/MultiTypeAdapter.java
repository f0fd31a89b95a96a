/*
 * Generic RecyclerView adapter that picks each row's layout from the item's own view type code.
 * onCreateViewHolder looks that type up in a DelegateManager, inflates the delegate's layout, lets
 * the delegate set up the view, then adds click and long-click listeners. Binding goes back
 * through the same manager with the item and the holder's position. View creation finds the
 * delegate by type, so each type that appears in the list needs a registered delegate.
 */
package com.tencent.gallerymanager.business.wechatmedia.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.business.wechatmedia.ui.adapter.delegate.CommonViewHolder;
import com.tencent.gallerymanager.business.wechatmedia.ui.adapter.delegate.DelegateManager;
import com.tencent.gallerymanager.business.wechatmedia.ui.adapter.delegate.ItemDelegate;
import com.tencent.gallerymanager.business.wechatmedia.ui.adapter.delegate.ItemViewType;

import java.util.List;

public class MultiTypeAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {

    protected Context context;

    /**
     * Stored by reference and read on every count, type and bind call, so changes to the caller's
     * list show after a notify call.
     */
    protected List<? extends ItemViewType> items;
    protected DelegateManager delegates;

    protected OnItemClickListener itemListener;

    public MultiTypeAdapter(Context context, List<? extends ItemViewType> items) {
        this.context = context;
        this.items = items;
        delegates = new DelegateManager<T>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemViewType();
    }

    /**
     * Returns this so registrations can be chained.
     */
    public MultiTypeAdapter registerDelegate(int itemViewType, ItemDelegate<T> delegate) {
        delegates.registerDelegate(itemViewType, delegate);
        return this;
    }

    /**
     * The position given to the delegate is read from the holder rather than passed in, so it is
     * the holder's current adapter position.
     */
    public void bindItem(CommonViewHolder holder, ItemViewType mediaItem) {
        delegates.convertItem(holder, mediaItem, holder.getAdapterPosition());
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        bindItem(holder, items.get(position));
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemDelegate itemDelegate = delegates.getDelegate(viewType);
        int layoutId = itemDelegate.getLayoutId();
        CommonViewHolder holder = CommonViewHolder.create(context, parent, layoutId);
        bindViewHolder(holder, holder.getRootView(), itemDelegate);
        setItemClickListeners(parent, holder, viewType);
        return holder;
    }

    public void bindViewHolder(CommonViewHolder holder, View view, ItemDelegate delegate) {
        delegate.onViewCreated(holder, view);
    }

    protected void setItemClickListeners(ViewGroup parent, final CommonViewHolder holder, int viewType) {
        // Listeners are set once per holder, when it is created. Both listeners read itemListener
        // and the adapter position only at click time, so a listener assigned later still works,
        // and so do rows that have moved since creation. Long click returns false when there is no
        // listener, which leaves the event unconsumed.
        if (!isClickable(viewType)) return;
        holder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    int position = holder.getAdapterPosition();
                    itemListener.onItemClick(view, holder, position);
                }
            }
        });
        holder.getRootView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemListener != null) {
                    int position = holder.getAdapterPosition();
                    return itemListener.onItemLongClick(view, holder, position);
                }
                return false;
            }
        });
    }

    /**
     * Subclasses can return false for a view type so that its rows get no click handlers.
     */
    protected boolean isClickable(int viewType) {
        return true;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position);
    }
}
