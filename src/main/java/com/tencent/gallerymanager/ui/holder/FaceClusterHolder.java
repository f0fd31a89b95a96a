/*
 * Shows one face cluster as a circle-cropped cover image and reports taps on that image to the
 * click callback, with the holder's layout position.
 */
package com.tencent.gallerymanager.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;

public class FaceClusterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ViewClickCallback clickListener;
    private ImageView friendImage;// 照片

    public FaceClusterHolder(View itemView, ViewClickCallback clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        this.friendImage = itemView.findViewById(R.id.friend_iv);
        // The listener is set on the image view rather than on the whole item view.
        friendImage.setOnClickListener(this);
    }

    public void bindFace(ClusterItem clusterItem) {
        // With a null item or an empty cover path nothing is loaded, so the view keeps whatever it
        // last showed.
        if (clusterItem != null && !TextUtils.isEmpty(clusterItem.coverPath)) {
            Glide.with(friendImage.getContext()).load(clusterItem.coverPath).apply(RequestOptions.circleCropTransform()).into(friendImage);
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onItemClick(v, getLayoutPosition());
        }
    }
}
