/*
 * A RecyclerView adapter for one feed entry: a user title row followed by a grid of images. The
 * constructor flattens a FeedTitleAndImgBean into FeedItem rows tagged type 1 (title) or type 2
 * (image). getItemViewType returns that tag, onCreateViewHolder picks a layout from it, and
 * onBindViewHolder dispatches on the holder class. Select mode is shared state: setSelectMode
 * stores it, clears image selection flags when leaving it, and rebinds every row so the check
 * icons update. Click and long-click callbacks receive the adapter position captured at bind time.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.FeedTitleAndImgBean;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.FeedTitleBean;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Caches the four title-row views so each bind avoids repeated lookups.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        TextView nameView;
        TextView selectView;
        TextView feedTextView;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);

            this.avatarView = itemView.findViewById(R.id.iv_user_img);
            this.nameView = itemView.findViewById(R.id.tv_name);
            this.selectView = itemView.findViewById(R.id.tv_select);
            this.feedTextView = itemView.findViewById(R.id.tv_feed_text);
        }
    }

    /**
     * A type 1 row uses only `user`, and a type 2 row uses only `image`. The other field stays
     * null.
     */
    public class FeedItem {
        public FeedTitleAndImgBean.ImgItem image;
        public FeedTitleBean user;
        public int type;
    }

    /**
     * The flattened rows: the title, if present, at position 0, then the images in source order.
     */
    private ArrayList<FeedItem> items = new ArrayList<>();
    private GlideImageLoader imageLoader;
    private ViewClickCallback clickListener;
    private ViewLongClickCallback longClickListener;
    private Context context;

    /**
     * When true, image rows show a selection icon that reflects each image's select flag.
     */
    private boolean selectMode = false;

    /**
     * A null info leaves the list empty and imageLoader unset, so the adapter reports zero items.
     */
    public FeedAdapter(Context context, FeedTitleAndImgBean info) {
        this.context = context;
        if(info == null) {
            return;
        }

        imageLoader = new GlideImageLoader<>(context);
        FeedTitleBean user = info.getTitle();
        if(user != null) {
            FeedItem item = new FeedItem();
            item.user = user;
            item.type = 1;
            items.add(item);
        }
        List<FeedTitleAndImgBean.ImgItem> imageList = info.getImgs();
        // A null or empty image list adds no image rows, which can leave only the title row.
        if(imageList != null && !imageList.isEmpty()) {
            for(FeedTitleAndImgBean.ImgItem info2 : imageList) {
                FeedItem item = new FeedItem();
                item.image = info2;
                item.type = 2;
                items.add(item);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The returned type is 1 or 2, matching the cases in onCreateViewHolder.
        FeedItem info = getItem(position);
        return info.type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder == null) {
            return;
        }

        FeedItem info = getItem(position);
        // The holder class, not the stored type, chooses the bind path. A holder of another class
        // is left unbound.
        if(holder instanceof FeedImageAdapter.FeedImageViewHolder) {
            bindImageItem((FeedImageAdapter.FeedImageViewHolder)holder, info.image, position);
        } else if(holder instanceof TitleViewHolder) {
            bindTitleItem((TitleViewHolder)holder, info.user);
        }
    }

    private void bindTitleItem(TitleViewHolder holder, FeedTitleBean item) {
        // The default account image shows while the avatar loads, or stays if the load fails.
        RequestBuilder image = Glide.with(holder.avatarView).load(item.getUserImg());
        ((RequestBuilder) image.placeholder(R.mipmap.account_default)).into(holder.avatarView);

        String name;
        // With no user name, the numeric creator id is shown. Concatenating it with "" turns the
        // number into a string.
        if(TextUtils.isEmpty(item.getUserName())) {
            name = "" + item.getCreateUin();
        } else {
            name = item.getUserName();
        }
        holder.nameView.setText(name);
        if(item.isSelect()) {
            holder.selectView.setVisibility(View.VISIBLE);
            holder.selectView.setText(item.getSelectStr());
        } else {
            holder.selectView.setVisibility(View.GONE);
        }

        if(TextUtils.isEmpty(item.getText())) {
            holder.feedTextView.setVisibility(View.GONE);
        } else {
            holder.feedTextView.setVisibility(View.VISIBLE);
            holder.feedTextView.setText(item.getText());
        }
    }

    private void bindImageItem(FeedImageAdapter.FeedImageViewHolder holder, FeedTitleAndImgBean.ImgItem info, final int position) {
        ViewGroup vg = (ViewGroup)holder.getImage().getParent();
        ViewGroup.LayoutParams params = vg.getLayoutParams();

        // Only the scaled margin is subtracted, because multiply and divide bind first. For
        // example, a 300px item width with 20dp equal to 60px gives 300 - 60*2/3 = 300 - 40 = 260.
        int width = ThumbLayoutConfig.getInstance(context).getTimelineItemWidth()
                - GalleryActionUtils.dpToPxNoActivity(20.0F) * 2 / 3;

        // Width and height are set to the same value, so every image cell is square.
        params.width = params.height = width;
        vg.setLayoutParams(params);

        if (info.isGif()) {
            holder.getMediaTypeView().setVisibility(View.VISIBLE);
        } else {
            holder.getMediaTypeView().setVisibility(View.GONE);
        }
        if(info.isVideo()) {
            holder.getVideoIcon().setVisibility(View.VISIBLE);
        } else {
            holder.getVideoIcon().setVisibility(View.GONE);
        }

        imageLoader.displayPreviewWithPlaceholder(holder.getImage(), info.getUrl(), R.drawable.img_share_ex_new);
        // `position` is fixed when the row is bound. If rows move without a rebind, the callbacks
        // still report the old index.
        holder.getImage().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(longClickListener != null) {
                    longClickListener.onItemLongClick(v, position);
                    // The long press is reported as consumed when a listener handled it.
                    return true;
                }
                return false;
            }
        });

        holder.getImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null) {
                    clickListener.onItemClick(v, position);
                }
            }
        });

        // The icon is set in both branches, so a recycled holder never keeps a checkmark from
        // another image.
        if(selectMode) {
            if(info.isSelect()) {
                holder.getSelectIcon().setImageDrawable(GalleryActionUtils.getDrawableRes(R.mipmap.icon_blue_enable));
            } else {
                holder.getSelectIcon().setImageDrawable(null);
            }
            holder.getSelectIcon().setVisibility(View.VISIBLE);
        } else {
            holder.getSelectIcon().setVisibility(View.GONE);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than 1 or 2 falls through to return null.
        switch (viewType) {
            case 1: {
                // 用户信息模块
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.share_feed_title, parent, false);
                return new TitleViewHolder(view);
            }
            case 2: {
                // 图片模块
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.share_item_feed_img_item, parent, false);
                return new FeedImageAdapter.FeedImageViewHolder(view);
            }
        }
        return null;
    }

    /**
     * Only image rows are reset, and no rebind happens here. setSelectMode calls
     * notifyDataSetChanged afterwards.
     */
    public void clearSelection() {
        if(items == null) {
            return;
        }

        for(FeedItem item : items) {
            if(item.image != null && item.image.isSelect()) {
                item.image.setSelect(false);
            }
        }
    }

    /**
     * The type 2 check comes before `item.image` is used, because title rows have a null image.
     * With nothing selected, the result is an empty list.
     */
    public ArrayList<CloudImageInfo> getSelectedImages() {
        if(items != null) {
            ArrayList<CloudImageInfo> list = new ArrayList<>();
            for(FeedItem item : items) {
                if(item != null && item.type == 2 && item.image.isSelect()) {
                    list.add(item.image.getUrl());
                }
            }
            return list;
        } else {
            return null;
        }
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException from ArrayList.get.
     */
    public FeedItem getItem(int position) {
        if(items != null) {
            return items.get(position);
        } else {
            return null;
        }
    }

    public void setOnItemClickListener(ViewClickCallback clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemLongClickListener(ViewLongClickCallback longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Leaving select mode clears every select flag before the full rebind, so re-entering starts
     * with nothing checked.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if(!selectMode) {
            clearSelection();
        }
        notifyDataSetChanged();
    }


}
