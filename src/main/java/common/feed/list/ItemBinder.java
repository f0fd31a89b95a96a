package common.feed.list;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Creates and fills the rows of one item class in a FeedAdapter.
 */
public interface ItemBinder<VH extends RecyclerView.ViewHolder, T> {

    VH onCreateViewHolder(ViewGroup parent, int viewType);

    void onBindViewHolder(VH holder, T item);

    default void onViewAttachedToWindow(VH holder) {
    }

    default void onViewDetachedFromWindow(VH holder) {
    }
}
