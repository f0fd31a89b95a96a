/*
 * Binds a section header in the cloud photo classify list: the title, a coloured triangle mark
 * chosen by the item's position, and, for position 6 only, a share-space tip row with up to three
 * member avatars. The three avatar views are looked up once in the constructor and used by index
 * in bind. Because holders are reused, every bind sets the tip row and avatar visibility again for
 * the new item.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.cards;

import BELNONOR.MemberSSInfo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.cloudspace.classify.CloudPhotoClassifyItem;
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceManager;
import com.tencent.gallerymanager.ui.main.sharespace.introduce.ShareSpaceIntroActivity;
import com.tencent.gallerymanager.ui.main.sharespace.manager.ShareSpaceMgrActivity;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.List;

public class SectionViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;
    private ImageView markIcon;
    private View classifyHolder;
    private View tipsBackground;
    private TextView shareTitleView;
    /**
     * Exactly three avatar slots; bind never shows more than three members.
     */
    private ImageView[] avatarViews = new ImageView[3];

    public SectionViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_section_title);
        markIcon = (ImageView) itemView.findViewById(R.id.iv_section_icon_mark);
        classifyHolder = itemView.findViewById(R.id.rl_classify_holder);
        tipsBackground = itemView.findViewById(R.id.v_tips_bg);
        avatarViews[2] = (ImageView) itemView.findViewById(R.id.iv_user_img_3);
        avatarViews[1] = (ImageView) itemView.findViewById(R.id.iv_user_img_2);
        avatarViews[0] = (ImageView) itemView.findViewById(R.id.iv_user_img_1);
        shareTitleView = (TextView) itemView.findViewById(R.id.tv_share_title_tips);
    }

    public void bind(CloudPhotoClassifyItem cloudPhotoClassifyItem) {
        // The null check on titleView makes bind return early when the inflated layout has no
        // title view.
        if (cloudPhotoClassifyItem == null || titleView == null) {
            return;
        }
        classifyHolder.setBackgroundColor(isNightMode() ? GalleryActionUtils.getColorCompat(R.color.cloud_night_back_gold_color)
                : GalleryActionUtils.getColorCompat(R.color.standard_white));
        titleView.setTextColor(isNightMode() ? GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color)
                : GalleryActionUtils.getColorCompat(R.color.cloud_night_back_gold_color));
        titleView.setText(cloudPhotoClassifyItem.title);
        // Before filling the share tip row, all avatars are hidden, so slots left over from an
        // earlier bind with more members do not stay visible.
        if (cloudPhotoClassifyItem.position == 6) {
            tipsBackground.setVisibility(View.VISIBLE);
            shareTitleView.setVisibility(View.VISIBLE);
            avatarViews[0].setVisibility(View.GONE);
            avatarViews[1].setVisibility(View.GONE);
            avatarViews[2].setVisibility(View.GONE);
            // This default click opens the introduction screen; when members exist it is replaced
            // below by the manager screen.
            tipsBackground.setOnClickListener(v -> ShareSpaceIntroActivity.Launcher.start(v.getContext()));
            // 加载成员头像
            List<MemberSSInfo> members = ShareSpaceManager.getMembers();
            // getMembers is used with no null check, so bind relies on it returning a list.
            if (members.isEmpty()) {
                shareTitleView.setText(R.string.cloud_album_share_no_open);
            } else {
                tipsBackground.setOnClickListener(v -> ShareSpaceMgrActivity.launch(v.getContext()));
                // The loop stops at three; with five members, slots 0 to 2 show the first three
                // members.
                for (int i = 0; i < members.size(); i++) {
                    if (i >= 3) {
                        break;
                    }
                    avatarViews[i].setVisibility(View.VISIBLE);
                    // Glide is given the member's iconBase64 field as its model and shows the
                    // placeholder colour until that loads.
                    RequestBuilder request = Glide.with(avatarViews[i])
                            .load(members.get(i).iconBase64)
                            .placeholder(R.color.gray_trans_colors);
                    request.into(avatarViews[i]);
                }

                // Tip text is the member count followed by tips2; above three members tips1 is put
                // in front, so 5 members give tips1 + "5" + tips2, while 2 members give "2" +
                // tips2.
                String tips = members.size() + GalleryActionUtils.getStringRes(R.string.cloud_album_share_tips2);
                if (members.size() > 3) {
                    tips = GalleryActionUtils.getStringRes(R.string.cloud_album_share_tips1) + tips;
                }
                shareTitleView.setText(tips);
            }
        } else {
            tipsBackground.setVisibility(View.GONE);
            shareTitleView.setVisibility(View.GONE);
            avatarViews[0].setVisibility(View.GONE);
            avatarViews[1].setVisibility(View.GONE);
            avatarViews[2].setVisibility(View.GONE);
        }
        // Positions 4 and 6 use the yellow mark, 5 red, 0 green and 2 blue; any other position
        // leaves the mark's background as it was, which on a reused holder is the last item's.
        switch (cloudPhotoClassifyItem.position) {
            case 4:
            case 6:
                markIcon.setBackgroundResource(R.mipmap.ic_tri_lite_yellow);
                break;
            case 5:
                markIcon.setBackgroundResource(R.mipmap.ic_tri_lite_red);
                break;
            case 0:
                markIcon.setBackgroundResource(R.mipmap.ic_tri_lite_green);
                break;
            case 2:
                markIcon.setBackgroundResource(R.mipmap.ic_tri_lite_blue);
                break;
            default:
                break;
        }
    }

    /**
     * Always false, so the day colours are always used.
     */
    private boolean isNightMode() {
        return false;
    }
}
