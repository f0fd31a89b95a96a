/*
 * Shows a story card: the cover image is the first image's path, loaded as a bitmap with Glide
 * into an image view with 8dp rounded corners, and the story title appears below it. Only a tap on
 * the image reports the layout position to the callback.
 */
package com.tencent.gallerymanager.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;
import com.tencent.gallerymanager.ui.view.roundedimageview.RoundedImageView;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class StoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private RoundedImageView storyImage;
    private TextView nameText;
    private ViewClickCallback listener;

    public StoryHolder(View itemView, ViewClickCallback listener) {
        super(itemView);
        this.listener = listener;
        storyImage = (RoundedImageView) itemView.findViewById(R.id.our_story_iv);
        nameText = (TextView) itemView.findViewById(R.id.story_name_tv);
        storyImage.setCornerRadius(GalleryActionUtils.dp2px(8.0f));
        storyImage.setOnClickListener(this);
    }

    public void bindStory(StoryDbItem item) {
        // A null item or an empty image list leaves both views untouched.
        if (item != null && !CollectionUtils.isCollectionEmpty(item.images)) {
            Glide.with(storyImage.getContext()).asBitmap().load(item.images.get(0).path).into(storyImage);
            // An empty title leaves the text view untouched, so it keeps the text it had before
            // this bind.
            if (!TextUtils.isEmpty(item.title)) {
                nameText.setText(item.title);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v, getLayoutPosition());
        }
    }
}
