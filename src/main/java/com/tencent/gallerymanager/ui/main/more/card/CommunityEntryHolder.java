/*
 * Fills a community entry card with the first story from CommunityManager: its topic title with a
 * topic-colored background, icon and text, its content, and one or two photos, plus a badge with
 * the new-message count. The constructor binds the views and calls refresh at once; refresh sets
 * the entry's visibility and, only when comments are open, goes on to bind the story, update the
 * badge and ask CommunityManager to sync. Taps on the entry or the more-stories area open the
 * community main page through FlutterBridgeActivity, and taps on the message icon or badge pass
 * through a login prompt before opening the message page.
 */
package com.tencent.gallerymanager.ui.main.more.card;

import DrabeLor.PhotoItem;
import DrabeLor.StoryItem;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.community.CommunityManager;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.moment.templatesquare.fluttermodule.FlutterBridgeActivity;
import com.tencent.gallerymanager.ui.view.roundedimageview.RoundedImageView;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.analytics.report.ReportFacade;

public class CommunityEntryHolder implements View.OnClickListener {
    private View communityEntry;

    private ImageView msgIcon;   // 消息图标
    private TextView msgRedDot;   // 消息小红点

    private LinearLayout storyTitleLayout;
    private ImageView storyTitleIcon;
    private TextView storyTitle;  // 话题
    private TextView storyContent; // 内容

    private View moreStoryView; // Story 更多布局
    private RoundedImageView storyImage1; // 图片1
    private RoundedImageView storyImage2; // 图片2

    private Activity activity;

    public CommunityEntryHolder(Activity activity, View root) {
        this.activity = activity;
        bindViews(root);
    }

    /**
     * This lookup and the next two share the same six topic color names, and each returns the blue
     * resource for any other name; color must not be null, because a switch on a null String
     * throws NullPointerException.
     */
    @DrawableRes
    private int topicBgResource(String color) {
        switch (color) {
            case "红色":
                return R.drawable.topic_bg_red;
            case "紫色":
                return R.drawable.topic_bg_purple;
            case "黄色":
                return R.drawable.topic_bg_yellow;
            case "绿色":
                return R.drawable.topic_bg_green;
            case "橙色":
                return R.drawable.topic_bg_orange;
            case "蓝色":
                return R.drawable.topic_bg_blue;
            default:
                return R.drawable.topic_bg_blue;
        }
    }

    @DrawableRes
    private int topicIconResource(String color) {
        switch (color) {
            case "红色":
                return R.drawable.topic_icon_red;
            case "紫色":
                return R.drawable.topic_icon_purple;
            case "黄色":
                return R.drawable.topic_icon_yellow;
            case "绿色":
                return R.drawable.topic_icon_green;
            case "橙色":
                return R.drawable.topic_icon_orange;
            case "蓝色":
                return R.drawable.topic_icon_blue;
            default:
                return R.drawable.topic_icon_blue;
        }
    }

    @ColorRes
    private int topicColorResource(String color) {
        switch (color) {
            case "红色":
                return R.color.topic_color_red;
            case "紫色":
                return R.color.topic_color_purple;
            case "黄色":
                return R.color.topic_color_yellow;
            case "绿色":
                return R.color.topic_color_green;
            case "橙色":
                return R.color.topic_color_orange;
            case "蓝色":
                return R.color.topic_color_blue;
            default:
                return R.color.topic_color_blue;
        }
    }

    /**
     * 绑定UI
     */
    private void bindViews(View root) {
        // With a null root nothing is bound and refresh is not called; later refresh paths
        // null-check the views they touch.
        if (root == null) {
            return;
        }

        communityEntry = root.findViewById(R.id.community_entry);
        msgIcon = root.findViewById(R.id.img_msg);
        msgRedDot = root.findViewById(R.id.tv_story_msg_red);
        storyTitle = root.findViewById(R.id.tv_story_item_title);
        storyTitleLayout = root.findViewById(R.id.ll_story_item_title);
        storyTitleIcon = root.findViewById(R.id.img_story_item_title);
        storyContent = root.findViewById(R.id.tv_story_item_content);

        moreStoryView = root.findViewById(R.id.ll_more_story);
        storyImage1 = root.findViewById(R.id.story_image1);
        storyImage2 = root.findViewById(R.id.story_image2);

        // These four views are assumed present in root, since their listeners are set without null
        // checks; the method ends by calling refresh so the card shows current data right away.
        communityEntry.setOnClickListener(this);
        msgRedDot.setOnClickListener(this);
        msgIcon.setOnClickListener(this);
        moreStoryView.setOnClickListener(this);

        refresh();
    }

    /**
     * 是否存在 story
     */
    public boolean hasStory() {
        // Only checks whether comments are open; whether a first story exists is checked
        // separately in updateEntryVisibility and bindStory.
        if (CommunityManager.getInstance().isCommentOpen()) {
            return true;
        }
        return false;
    }

    public void refresh() {
        // Visibility is set before the early return so the entry is hidden whenever comments are
        // closed; the sync is requested after binding, so the views first show the data
        // CommunityManager already holds.
        updateEntryVisibility();

        if (!hasStory()) {
            return;
        }
        // 绑定数据
        bindStory();
        // 更新小红点
        updateMsgBadge();
        // 同步数据
        CommunityManager.getInstance().syncAllCommunityData();
    }

    /**
     * 绑定 story 数据
     */
    public void bindStory() {
        // A null activity stops all binding, because the color lookups and Glide both need it.
        if (activity == null) {
            return;
        }

        StoryItem firstStory = CommunityManager.getInstance().getFirstStory();
        //  展示入口
        if (null != firstStory) {
            //  上报
            ReportFacade.addItem(85134);

            // 话题
            if (null != storyTitle && null != firstStory.topic) {
                // Every # is removed, so a title such as #Travel# shows as Travel; text color,
                // background and icon all follow the topic's color name.
                storyTitle.setText(firstStory.topic.title.replaceAll("#", ""));
                storyTitle.setTextColor(activity.getResources().getColor(topicColorResource(firstStory.topic.color)));
                if (null != storyTitleLayout) {
                    storyTitleLayout.setBackgroundResource(topicBgResource(firstStory.topic.color));
                }
                if (null != storyTitleIcon) {
                    storyTitleIcon.setImageResource(topicIconResource(firstStory.topic.color));
                }
            }
            // 内容
            if (null != storyContent) {
                storyContent.setText(firstStory.content);
            }
            // 查看更多UI显示
            if (null != storyImage1 && null != storyImage2) {
                // With exactly one photo the second image is hidden and all four corners of the
                // first are rounded to 8dp; with two or more the second image shows, the first
                // keeps only corners 0 and 3 rounded, and photos past the second are ignored. An
                // empty list changes neither image.
                if (firstStory.photoList != null) {
                    // 布局1
                    if (firstStory.photoList.size() == 1) {
                        storyImage2.setVisibility(View.GONE);
                        storyImage1.setCornerRadius(0,
                                GalleryActionUtils.dpToPxNoActivity(8.0F));
                        storyImage1.setCornerRadius(1,
                                GalleryActionUtils.dpToPxNoActivity(8.0F));
                        storyImage1.setCornerRadius(3,
                                GalleryActionUtils.dpToPxNoActivity(8.0F));
                        storyImage1.setCornerRadius(2,
                                GalleryActionUtils.dpToPxNoActivity(8.0F));

                        //  image
                        PhotoItem photoItem1 = firstStory.photoList.get(0);
                        if (null != photoItem1) {
                            // Glide loads the photo URL resized to 145dp by 110dp; a null photo
                            // entry leaves the image as it was.
                            Glide.with(activity)
                                    .load(photoItem1.url)
                                    .override(GalleryActionUtils.dpToPxNoActivity(145.0F),
                                            GalleryActionUtils.dpToPxNoActivity(110.0F))
                                    .into(storyImage1);
                        }
                    }
                    // 布局2
                    else if (firstStory.photoList.size() >= 2) {
                        storyImage2.setVisibility(View.VISIBLE);
                        storyImage1.setCornerRadius(0,
                                GalleryActionUtils.dpToPxNoActivity(8.0F));
                        storyImage1.setCornerRadius(1,
                                0.0F);
                        storyImage1.setCornerRadius(3,
                                GalleryActionUtils.dpToPxNoActivity(8.0F));
                        storyImage1.setCornerRadius(2,
                                0.0F);
                        // 图片 1
                        PhotoItem photoItem1 = firstStory.photoList.get(0);
                        if (null != photoItem1) {
                            Glide.with(activity)
                                    .load(photoItem1.url)
                                    .override(GalleryActionUtils.dpToPxNoActivity(145.0F),
                                            GalleryActionUtils.dpToPxNoActivity(110.0F))
                                    .into(storyImage1);
                        }
                        // 图片 2
                        PhotoItem photoItem2 = firstStory.photoList.get(1);
                        if (null != photoItem2) {
                            Glide.with(activity)
                                    .load(photoItem2.url)
                                    .override(GalleryActionUtils.dpToPxNoActivity(145.0F),
                                            GalleryActionUtils.dpToPxNoActivity(110.0F))
                                    .into(storyImage2);
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新 story 入口
     */
    public void updateEntryVisibility() {
        // Shown only when comments are open and a first story exists; otherwise the whole entry is
        // gone.
        if (communityEntry == null) {
            return;
        }
        if (CommunityManager.getInstance().isCommentOpen() && CommunityManager.getInstance().getFirstStory() != null) {
            communityEntry.setVisibility(View.VISIBLE);
        } else {
            communityEntry.setVisibility(View.GONE);
        }
    }

    public void updateMsgBadge() {
        if (activity == null) {
            return;
        }
        // Counts above 99 show ..., counts from 1 to 99 show the number, for example 7 shows 7,
        // and 0 or a negative count hides the badge.
        int msgNums = CommunityManager.getInstance().getNewMsgNum();
        if (null != msgRedDot) {
            //  显示消息数量
            if (msgNums > 99) {
                msgRedDot.setText("...");
                msgRedDot.setVisibility(View.VISIBLE);
            } else if (msgNums > 0) {
                msgRedDot.setText(String.valueOf(msgNums));
                msgRedDot.setVisibility(View.VISIBLE);
            } else {
                msgRedDot.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 进入故事话题列表页面
            case R.id.community_entry:
            // The entry and its more-stories area both open the community main page directly, with
            // no login step.
            case R.id.ll_more_story: {
                ReportFacade.addItem(85135);
                FlutterBridgeActivity.start(activity, 0, "community_main");
                break;
            }
            // 进入消息页面
            case R.id.img_msg:
            case R.id.tv_story_msg_red: {
                // The message page opens from the login callback whatever its result, so it starts
                // even if login fails; the report item is added as soon as the prompt is shown.
                LoginPrompt.fromActivity(activity).show(new LoginCallback() {
                    @Override
                    public void onLoginResult(boolean success) {
                        FlutterBridgeActivity.start(activity, 0, "community_msg");
                    }
                });
                ReportFacade.addItem(85136);
                break;
            }
            default:
                break;
        }
    }
}
