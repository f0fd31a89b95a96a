/*
 * Shows face-cluster heads in a RecyclerView, ordered by photo count with the largest first. Each
 * FaceClusterHeadData row reports its own item type: type 1 becomes a circular head image, and any
 * other type, including the 0 used for a missing row, becomes an empty padding view. When built
 * with fromAll, head cells get a fixed size and a photo-count label. That size is computed in the
 * HeadViewHolder constructor, stored in the adapter's itemWidth and itemHeight, and applied later
 * by onBindViewHolder, so holder creation must come before binding. Tapping a head passes its data
 * to the listener given at construction.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.n;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cloudspace.facecluster.FaceClusterHead;
import com.tencent.gallerymanager.ui.main.cloudspace.facecluster.FaceClusterHeadData;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FaceClusterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set by HeadViewHolder's constructor and read only when bFromAll is set; both stay 0 until
     * the first head holder exists.
     */
    private int itemWidth;
    private int itemHeight;


    /**
     * Callback for a tap on a head cell, called with that cell's data.
     */
    public abstract static class FaceClusterHeadListener {
        public abstract void onHeadClick(FaceClusterHeadData head);
    }

    private Context context;
    private GlideImageLoader<FaceClusterHead> imageLoader;
    private List<FaceClusterHeadData> headList;
    /**
     * May be null, in which case taps do nothing.
     */
    private FaceClusterHeadListener clickListener;
    /**
     * Set once in the constructor; it turns on fixed cell sizing and the photo-count label.
     */
    private boolean bFromAll = false;

    public FaceClusterAdapter(Context context, boolean fromAll, FaceClusterHeadListener headListener) {
        this.context = context;
        imageLoader = new GlideImageLoader<>(context);
        headList = new ArrayList<>();
        clickListener = headListener;
        bFromAll = fromAll;
    }

    /**
     * Sorts the caller's list in place, so that list is itself reordered, then copies its entries;
     * a null list just empties the adapter. No notify call is made here, so the caller must
     * refresh the view.
     */
    public void setHeadList(List<FaceClusterHeadData> list) {
        headList.clear();
        if (list != null) {
            // most photos first
            Collections.sort(list, new Comparator<FaceClusterHeadData>() {
                @Override
                public int compare(FaceClusterHeadData head1, FaceClusterHeadData head2) {
                    // Subtracting head1's count from head2's sorts in descending order: counts 3
                    // and 10 give 10 - 3 = 7, which is positive, so the 10-photo head comes first.
                    return FaceClusterHeadData.getPhotoCount(head2) - FaceClusterHeadData.getPhotoCount(head1);
                }
            });
            headList.addAll(list);
        }
    }

    public FaceClusterHeadData getHeadData(int position) {
        // Returns null for an empty list or an out-of-range position, and getItemViewType maps
        // that null to type 0.
        if (headList != null && !headList.isEmpty()) {
            if (position >= 0 && position < headList.size()) {
                return headList.get(position);
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return headList != null ? headList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        final FaceClusterHeadData head = getHeadData(position);
        return head == null ? 0 : head.getItemType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Padding rows have nothing to bind.
        if (viewHolder instanceof HeadViewHolder) {
            if (bFromAll) {
                ViewGroup.LayoutParams lp = viewHolder.itemView.getLayoutParams();
                lp.width = itemWidth;
                lp.height = itemHeight;
                viewHolder.itemView.setLayoutParams(lp);
            }
            final FaceClusterHeadData head = getHeadData(position);
            ((HeadViewHolder) viewHolder).bind(head);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than 1 gets a padding view.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_cloud_face_cluser_frag_head_item, parent,
                false);
            return new HeadViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_cloud_face_cluser_frag_padding_item, parent,
                false);
            return new PaddingViewHolder(view);
        }
    }

    private class HeadViewHolder extends RecyclerView.ViewHolder {
        public HeadViewHolder(View itemView) {
            super(itemView);
            headImage = itemView.findViewById(R.id.head_circle_image);
            // The border color is chosen once, when the holder is created, so a change in the
            // privilege check shows only on holders made afterwards.
            headImage.setBorderColor(AccountInfoManager.getInstance().hasPrivilege(2) ? GalleryActionUtils.getColorCompat(R.color.pure_black) : GalleryActionUtils.getColorCompat(R.color.head_circle_image_border_color));
            headImage.setBorderWidth(GalleryActionUtils.dpToPxNoActivity(1.0F));
            if (bFromAll) {
                // Four cells share the screen width less 50dp. On a 1080px screen where 50dp is
                // 150px, (1080 - 150) / 4 = 232 after integer division, and adding 20dp, say 60px,
                // gives a height of 292.
                itemWidth = (ScreenUtils.getScreenWidth(context) - GalleryActionUtils.dpToPxNoActivity(50.0F)) / 4;
                itemHeight = itemWidth + GalleryActionUtils.dpToPxNoActivity(20.0F);
                // The count label is looked up and shown only in this mode, which matches the
                // bFromAll check in bind.
                countText = itemView.findViewById(R.id.photo_count_text);
                countText.setVisibility(View.VISIBLE);
            }
        }

        private CircleImageView headImage;

        private TextView countText;

        public void bind(FaceClusterHeadData data) {
            if (data == null) {
                return;
            }
            if (imageLoader != null && !TextUtils.isEmpty(data.headUrl)) {
                // A new CloudImageInfo carries the head URL and name so the adapter's loader can
                // display it as a thumbnail.
                CloudImageInfo info = new CloudImageInfo();
                info.originalUrl = data.headUrl;
                info.displayName = data.displayName;
                info.signFlag = 1;
                info.encrypted = false;
                info.cloudFileType = 0;
                imageLoader.displayThumbnail(headImage, info);
            }
            if (bFromAll) {
                int count = FaceClusterHeadData.getPhotoCount(data);
                countText.setText(count + "张");
            }
            // The listener is replaced on every bind, so a recycled holder always reports the data
            // it was last bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onHeadClick(data);
                    }
                }
            });
        }
    }

    private class PaddingViewHolder extends RecyclerView.ViewHolder {
        public PaddingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
