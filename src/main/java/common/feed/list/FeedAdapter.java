package common.feed.list;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A RecyclerView adapter over a list of mixed items: each item class is registered with the
 * ItemBinder that draws it and the view type its rows get.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Map<Class<?>, Integer> typeOfClass = new HashMap<>();
    private final SparseArray<ItemBinder> binderOfType = new SparseArray<>();
    private List<FeedListItem> items = new ArrayList<>();

    public <T> void register(Class<T> itemClass, ItemBinder<?, ? super T> binder, int viewType) {
        typeOfClass.put(itemClass, viewType);
        binderOfType.put(viewType, binder);
    }

    public List<FeedListItem> getItems() {
        return items;
    }

    public void setItems(List<? extends FeedListItem> newItems) {
        items = newItems == null ? new ArrayList<>() : new ArrayList<>(newItems);
    }

    public List<FeedListItem> getData() {
        return getItems();
    }

    public void setData(List<? extends FeedListItem> newItems) {
        setItems(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** The type registered for the item's class, or for its nearest registered superclass. */
    @Override
    public int getItemViewType(int position) {
        Class<?> cls = items.get(position).getClass();
        while (cls != null) {
            Integer type = typeOfClass.get(cls);
            if (type != null) {
                return type;
            }
            cls = cls.getSuperclass();
        }
        throw new IllegalStateException("No ItemBinder registered for " + items.get(position).getClass());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return binderOfType.get(viewType).onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        binderOfType.get(holder.getItemViewType()).onBindViewHolder(holder, items.get(position));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        ItemBinder binder = binderOfType.get(holder.getItemViewType());
        if (binder != null) {
            binder.onViewAttachedToWindow(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        ItemBinder binder = binderOfType.get(holder.getItemViewType());
        if (binder != null) {
            binder.onViewDetachedFromWindow(holder);
        }
    }
}
