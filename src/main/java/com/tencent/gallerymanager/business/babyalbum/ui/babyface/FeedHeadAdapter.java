/*
 * Binds a HeadBean into a header row with up to ten overlapping member avatars, a more marker when
 * there are over ten, a creator icon and an invite guide. Each bind clears and rebuilds the
 * avatars inside numbersLayout, because the holder is recycled and would otherwise keep the
 * previous data's views. Clicks go to two listeners held by the binder. The more listener serves
 * the avatar row and the more marker, and the delete listener serves the creator icon and the
 * guide. Both setters should run before binding, because the avatar row takes the more listener's
 * value at bind time.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babyface;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.HeadBean;
import com.tencent.gallerymanager.ui.view.roundedimageview.RoundedImageView;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.List;

import common.feed.list.ItemBinder;

public class FeedHeadAdapter implements ItemBinder<FeedHeadAdapter.FeedHeadHolder, HeadBean> {
    private View.OnClickListener deleteClickListener;
    private View.OnClickListener moreClickListener;

    /**
     * Caches the header's views; the avatar container is filled on each bind.
     */
    public static class FeedHeadHolder extends RecyclerView.ViewHolder {
        private final LinearLayout numbersLayout;
        private final ImageView creatorImage;
        private final View moreView;
        private final View guideView;

        public FeedHeadHolder(@NonNull View itemView) {
            super(itemView);
            numbersLayout = itemView.findViewById(R.id.feed_share_numbers);
            creatorImage = itemView.findViewById(R.id.tv_create_user);
            moreView = itemView.findViewById(R.id.v_more_user);
            guideView = itemView.findViewById(R.id.feed_share_numbers_guide);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull FeedHeadHolder holder, @NonNull HeadBean data) {
        List<String> list = data.getUserList();
        // With no users the avatar row is hidden and the method returns before the guide or any
        // listener is touched, so those keep whatever a previous bind left.
        if (list.isEmpty()) {
            holder.numbersLayout.setVisibility(View.GONE);
            return;
        }
        holder.numbersLayout.setVisibility(View.VISIBLE);
        // The creator icon shows only to the owner of a group with fewer than 30 users; INVISIBLE
        // keeps its space otherwise.
        holder.creatorImage.setVisibility(data.isOwner() && list.size()<30 ? View.VISIBLE : View.INVISIBLE);
        holder.numbersLayout.removeAllViews();
        int shouldCreateAvatarSize = list.size();
        // Caps the avatars at 10: 14 users draw users 0 to 9 and show the more marker, while 10 or
        // fewer draw all and hide it.
        if (shouldCreateAvatarSize > 10) {
            holder.moreView.setVisibility(View.VISIBLE);
            shouldCreateAvatarSize = 10;
        } else {
            holder.moreView.setVisibility(View.GONE);
        }
        for (int n = 0; n < shouldCreateAvatarSize; n++) {
            RoundedImageView avatar = createAvatar(n, shouldCreateAvatarSize, holder.numbersLayout);
            String shareParams = list.get(n);
            loadAvatar(avatar, shareParams);
        }
        // Passes the listener object as it is now, unlike the more marker's wrapper, which reads
        // the field at click time.
        holder.numbersLayout.setOnClickListener(moreClickListener);
        if (data.isShowInvitedText()) {
            holder.guideView.setVisibility(View.VISIBLE);
        } else {
            holder.guideView.setVisibility(View.GONE);
        }
        // Hides the guide after notifying, but only on screen; the next bind shows it again if
        // isShowInvitedText is still true.
        holder.guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteClickListener != null) {
                    deleteClickListener.onClick(v);
                }
                holder.guideView.setVisibility(View.GONE);
            }
        });
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreClickListener != null) {
                    moreClickListener.onClick(v);
                }
            }
        });
        holder.creatorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteClickListener != null) {
                    deleteClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Glide is tied to the image view and shows the default account image until the list entry's
     * image loads.
     */
    private void loadAvatar(ImageView imageView, String shareParams) {
        RequestBuilder request = (RequestBuilder) Glide.with(imageView).load(shareParams).placeholder(com.tencent.gallerymanager.R.mipmap.account_default);
        request.into(imageView);
    }

    /**
     * Each avatar is inserted at index 0, so child order is reversed: with 3 users the children
     * are user 2, user 1, user 0. Only user 2, where n equals the count minus one, gets leftMargin
     * 0. Every other avatar gets -8dp, so it overlaps the view before it. All avatars are 26dp
     * square.
     */
    private RoundedImageView createAvatar(int n, int alreadyCreateAvatarSize, @NonNull LinearLayout layout) {
        // View ids are 10000 plus n, so they run from 10000 to 10009.
        RoundedImageView avatar = createAvatarView(n + 10000, layout.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(GalleryActionUtils.dpToPxNoActivity(26.0F), GalleryActionUtils.dpToPxNoActivity(26.0F));
        if (n == alreadyCreateAvatarSize - 1) {
            params.leftMargin = 0;
        } else {
            params.leftMargin = GalleryActionUtils.dpToPxNoActivity(-8.0F);
        }
        layout.addView(avatar, 0, params);
        return avatar;
    }

    @Override
    @NonNull
    public FeedHeadHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_head, parent, false);
        return new FeedHeadHolder(view);
    }

    @NonNull
    private RoundedImageView createAvatarView(int n, @NonNull Context context) {
        RoundedImageView avatar = new RoundedImageView(context);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatar.setBorderWidth((float) GalleryActionUtils.dpToPxNoActivity(1.0F));
        avatar.setCornerRadius(GalleryActionUtils.dpToPxNoActivity(13.0F));
        avatar.setBorderColor(Color.parseColor("#B2B2B2"));
        avatar.setId(n);
        return avatar;
    }

    public void setDeleteClickListener(@NonNull View.OnClickListener clickListener) {
        deleteClickListener = clickListener;
    }

    public void setMoreClickListener(@NonNull View.OnClickListener clickListener) {
        moreClickListener = clickListener;
    }
}
