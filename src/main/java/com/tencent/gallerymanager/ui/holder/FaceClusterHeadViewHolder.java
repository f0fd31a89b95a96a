/*
 * Binds the header at the top of a face cluster's photo list. It loads the person's head image
 * from its URL and shows the photo count. It also shows the name or a fallback string, and the
 * relation label or a prompt string. A tap on the relation area opens the naming dialog when the
 * host is a FaceClusterPhotosActivity.
 */
package com.tencent.gallerymanager.ui.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.main.cloudspace.facecluster.FaceClusterHeadData;
import com.tencent.gallerymanager.ui.main.cloudspace.facecluster.FaceClusterPhotosActivity;
import com.tencent.gallerymanager.ui.main.cloudspace.facecluster.FacePhotoItem;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationLabels;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class FaceClusterHeadViewHolder extends BaseViewHolder<FacePhotoItem> {
    private CircleImageView headImage;
    private LinearLayout relationLayout;
    private TextView nameText;
    private TextView photoCountText;
    private TextView relationText;

    /**
     * Used to reach the hosting screen's naming dialog; with any other Activity type the tap does
     * nothing.
     */
    private Activity activity;

    public FaceClusterHeadViewHolder(Activity activity, View itemView, ViewClickCallback clickListener) {
        super(itemView, clickListener, null);
        this.activity = activity;

        headImage = (CircleImageView) itemView.findViewById(R.id.iv_head);
        headImage.setBorderColor(GalleryActionUtils.getColorCompat(R.color.head_circle_image_border_color));
        headImage.setBorderWidth(GalleryActionUtils.dpToPxNoActivity(1.0f));
        relationLayout = (LinearLayout) itemView.findViewById(R.id.relation_layout);
        // Only until the first bind: bind replaces this with a lambda, after which the click
        // callback no longer receives taps on this layout.
        relationLayout.setOnClickListener(this);
        nameText = (TextView) itemView.findViewById(R.id.tv_name);
        photoCountText = (TextView) itemView.findViewById(R.id.tv_photo_count);
        relationText = (TextView) itemView.findViewById(R.id.tv_relation);
    }

    public void bind(FacePhotoItem item, GlideImageLoader<FacePhotoItem> imageLoader, boolean inEditMode, OptionType optionType,
                     SelectionMatcher selectionMatcher) {
        // only head items (type 5) are bound here
        if (item == null || item.itemType != 5) {
            return;
        }
        // A type 5 item without head data also leaves the views untouched.
        final FaceClusterHeadData data = item.getHeadData();
        if (data == null) {
            return;
        }

        // A null loader or an empty headUrl skips loading, and the image view keeps whatever it
        // held.
        if (imageLoader != null && !TextUtils.isEmpty(data.headUrl)) {
            CloudImageInfo headInfo = new CloudImageInfo();
            headInfo.originalUrl = data.headUrl;
            headInfo.path = data.path;
            // The image info is built with fixed flag values; only the URL and path come from the
            // head data.
            headInfo.signFlag = 1;
            headInfo.encrypted = false;
            headInfo.orientation = 0;
            imageLoader.displayThumbnail(headImage, headInfo);
        }

        // The count from getPhotoCount gets a fixed suffix, so 12 displays as "12" plus that
        // suffix.
        photoCountText.setText(FaceClusterHeadData.getPhotoCount(data) + "张");

        if (!TextUtils.isEmpty(data.name)) {
            nameText.setText(data.name);
        } else {
            nameText.setText(R.string.who_is_this);
        }

        // A null or empty label falls back to the prompt string.
        String relationStr = RelationLabels.getLabelName(data.relation);
        if (!TextUtils.isEmpty(relationStr)) {
            relationText.setText(relationStr);
        } else {
            relationText.setText(R.string.is_this_your_friend);
        }

        // Captures this bind's data, so a recycled holder opens the dialog for the item it now
        // shows.
        relationLayout.setOnClickListener(v -> onHeadClick(data, v));
    }

    private void onHeadClick(FaceClusterHeadData headerData, View v) {
        if (activity != null && activity instanceof FaceClusterPhotosActivity) {
            FaceClusterPhotosActivity faceClusterPhotosActivity = (FaceClusterPhotosActivity) activity;
            faceClusterPhotosActivity.showNameDialog(headerData);
        }
    }
}
