/*
 * Shows a list of ThumbItem thumbnails in a RecyclerView, with every cell the same size and bound
 * through ThumbViewHolder using the shared Glide loader. Rows arrive either directly through
 * setItems or through the BaseTaskAdapter task path. On that path, runTask takes the ArrayList
 * carried in an ItemTag's tag, adopts it as the row list and stores a copy in extra.
 * onTaskFinished later refills the row list from that copy and then empties it. The cell width
 * comes from the screen width and the height from ThumbLayoutConfig, both computed once in the
 * constructor.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.viewholder.ThumbItem;
import com.tencent.gallerymanager.ui.viewholder.ThumbViewHolder;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.UiUtils;

import java.util.ArrayList;

public class CloudMiniShareAdapter extends BaseTaskAdapter<ThumbItem> {
    private Context context;
    private GlideImageLoader<ThumbItem> glideListener;
    private ArrayList<ThumbItem> items;
    private int w = 0;
    private int h = 0;

    public CloudMiniShareAdapter(Context context2, GlideImageLoader<ThumbItem> listener) {
        this.context = context2;
        this.glideListener = listener;
        // The width is a quarter of the screen width less 3 dp, passed through Math.ceil, plus one
        // pixel. It is computed only here, so a later change in screen width does not resize
        // cells.
        this.w = (int) Math.ceil((ScreenUtils.getScreenWidth(this.context) - GalleryActionUtils.dpToPxNoActivity(3.0f)) / 4) + 1;
        this.h = ThumbLayoutConfig.getInstance(this.context).getCardWidthAlt();
    }

    /**
     * Returns null unless the tag is an ArrayList. On success, the items field becomes that same
     * list object, and extra receives a separate copy for onTaskFinished to read.
     */
    private ItemTag wrapList(ItemTag item, String msg) {
        if (!(item == null || !(item.tag instanceof ArrayList))) {
            this.items = (ArrayList<ThumbItem>) ((ArrayList) item.tag);
            item.extra = new ArrayList(this.items);
            return item;
        }
        return null;
    }

    public void setItems(ArrayList<ThumbItem> items2) {
        this.items = items2;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        new StringBuilder().append("kestrel:CloudMiniShareAdapter:").append(this.items == null ? -1 : this.items.size()).toString();
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View itemView = holder.itemView;
        ViewGroup.LayoutParams itemLayoutparam = itemView.getLayoutParams();
        // Each cell gets the constructor's width and height, which override the sizes in the
        // inflated layout.
        itemLayoutparam.width = this.w;
        itemLayoutparam.height = this.h;
        itemView.setLayoutParams(itemLayoutparam);
        // When the context is no longer alive, the cell is still resized but is not rebound, so it
        // keeps whatever it showed before.
        if (UiUtils.isContextAlive(this.context)) {
            ((ThumbViewHolder) holder).bindData(this.items.get(position), this.glideListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_cloud_mini_share, parent, false), this.clickListener, this.longClickListener, this.h);
    }

    @Override
    void onTaskFinished(ItemTag item) {
        // Tags without a list in extra are ignored. items must already be non-null here, which
        // wrapList or setItems ensures. Once its contents are copied into items, the extra list is
        // emptied so the tag no longer holds the snapshot.
        if (item != null && (item.extra instanceof ArrayList)) {
            ArrayList<ThumbItem> list = (ArrayList) item.extra;
            this.items.clear();
            this.items.addAll(list);
            notifyDataSetChanged();
            list.clear();
        }
    }

    @Override
    ItemTag runTask(ItemTag item, BaseTaskAdapter.ProgressListener listener) {
        return wrapList(item, item.title);
    }
}
