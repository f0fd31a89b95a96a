/*
 * Shows a row of circular head photos loaded from a list of image paths and forwards taps on a
 * photo to an OnHeadPhotoClickListener with the tapped position. There are two looks: in wechat
 * style each cell uses a different layout and gets a coloured border plus a check mark when it is
 * the chosen one; otherwise photos are shown plainly. The style flag must be set before holders
 * are created, since the holder looks up the mark only then. Selection is one position plus an
 * on/off flag, and setSelected rebinds every cell.
 */
package com.tencent.gallerymanager.ui.main.moment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.facecluster.OneFaceClusterInfo;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class HeadPhotoAdapter extends RecyclerView.Adapter<HeadPhotoAdapter.HeadPhotoViewHolder> {

    private Boolean wechatStyle = false;

    private Context context;

    private ArrayList<String> paths;

    private GlideImageLoader imageLoader;

    private OnHeadPhotoClickListener listener = null;

    /**
     * Position that setSelected marked; the highlight appears only while selected is also true.
     */
    private int selectedPos = 0;

    private Boolean selected = false;

    public void setSelected(int pos, boolean select) {
        selectedPos = pos;
        selected = select;
        notifyDataSetChanged();
    }

    class HeadPhotoViewHolder extends RecyclerView.ViewHolder {

        CircleImageView headImage;


        ImageView selectedMark;

        public HeadPhotoViewHolder(View itemView) {
            super(itemView);
            headImage = (CircleImageView) itemView.findViewById(R.id.head_photo_iv_first);
            // The mark view is looked up only in wechat style; holders made in the other style
            // keep it null, and updateSelectState would then fail on it.
            if (wechatStyle) {
                selectedMark = (ImageView) itemView.findViewById(R.id.head_photo_selected);
            }
        }
    }

    /**
     * Starts with an empty path list, so getItemCount is zero until setPaths supplies data.
     */
    public HeadPhotoAdapter(Context context, GlideImageLoader imageLoader, ConcurrentHashMap<Integer, HashSet<OneFaceClusterInfo>> faceMap) {
        this.context = context;
        this.paths = new ArrayList<String>();
        this.imageLoader = imageLoader;
    }

    @Override

    public HeadPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (wechatStyle) {
            view = LayoutInflater.from(context).inflate(R.layout.item_wechat_media_head_photo_layout, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_popup_head_photo, parent, false);
        }
        return new HeadPhotoAdapter.HeadPhotoViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final HeadPhotoViewHolder holder, final int position) {

        // The handler captures the position at bind time and calls the listener with no null
        // check, so register a listener before cells can be tapped.
        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });

        if (!CollectionUtils.isCollectionEmpty(paths)) {
            final String TAG = "" + paths.size();
            if (wechatStyle) {
                // Wechat style loads a sized image with the default account image resource and
                // refreshes the selection look on every bind.
                imageLoader.displayUrlSized(holder.headImage, paths.get(position),
                        R.mipmap.account_default, 0);
                updateSelectState(position, holder, selected);
            } else {

                imageLoader.displayUrl(holder.headImage, paths.get(position));
            }
        }

    }

    /**
     * The border is 2dp in every case; only the chosen position with select true gets the blue
     * border and a visible mark. Example: selectedPos 3 and select true give item 3 a blue border
     * with the mark, and all other items the line colour with the mark gone.
     */
    private void updateSelectState(int position, final HeadPhotoViewHolder holder, Boolean select) {
        if (position == selectedPos) {
            String TAG = "select:" + select + "pos:" + position;
            // item被选中
            if (select) {
                holder.headImage.setBorderWidth(GalleryActionUtils.dpToPxNoActivity(2));
                holder.headImage.setBorderColor(GalleryActionUtils.getColorCompat(R.color.moment_blue));
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.headImage.setBorderWidth(GalleryActionUtils.dpToPxNoActivity(2));
                holder.headImage.setBorderColor(GalleryActionUtils.getColorCompat(R.color.standard_line_bg));
                holder.selectedMark.setVisibility(View.GONE);
            }
        } else {
            holder.headImage.setBorderColor(GalleryActionUtils.getColorCompat(R.color.standard_line_bg));
            holder.headImage.setBorderWidth(GalleryActionUtils.dpToPxNoActivity(2));
            holder.selectedMark.setVisibility(View.GONE);
        }
    }


    public void setWechatStyle(boolean wechatStyle) {
        this.wechatStyle = wechatStyle;
    }

    @Override
    public int getItemCount() {
        if (!CollectionUtils.isCollectionEmpty(paths)) {
            return paths.size();
        }
        return 0;
    }


    /**
     * Sends the position stored in the view's tag, only when a listener is registered.
     */
    public void onClick(View v) {

        if (listener != null) {
            // 获得list中的哪一项
            listener.onItemClick(v, (Integer) v.getTag());
        }
    }

    /**
     * Null or empty input clears the current list; otherwise the adapter keeps its own copy, so
     * later changes to the caller's list are not seen. Either way every cell is rebound.
     */
    public void setPaths(ArrayList<String> path) {
        if (CollectionUtils.isCollectionEmpty(path)) {
            if (paths != null)
                paths.clear();
        } else
            paths = new ArrayList<>(path);
        notifyDataSetChanged();
    }

    /**
     * Returns an empty string when there are no paths; a position outside the list throws from
     * ArrayList.get.
     */
    public String getPath(int pos) {
        if (CollectionUtils.isCollectionEmpty(paths)) {
            return "";
        } else {
            String path = paths.get(pos);
            final String TAG = "currentClipPath: " + path + pos;
            return path;
        }
    }

    /**
     * 单击事件回调接口
     */
    public interface OnHeadPhotoClickListener {
        void onItemClick(View v, int pos);
    }

    /**
     * 设置回调监听
     *
     * @param listener
     */
    public void setOnHeadPhotoClickListener(final OnHeadPhotoClickListener listener) {
        this.listener = listener;
    }
}
