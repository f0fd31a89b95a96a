/*
 * Binds one treasure reward card: tag icon and button background by reward type, a remote picture,
 * name and amount. Tapping the card flags the main screen for refresh, logs report item 83293 and
 * opens the reward's link in the secure web view after rewriting its host prefix. Nothing opens
 * when the link is empty.
 */
package com.tencent.goldsystem.baopi.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.gold.model.TaskReward;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity;
import com.tencent.goldsystem.baopi.GoldSystemMainActivity;

public class TreasureItemViewHolder extends RecyclerView.ViewHolder {
    private ImageView tagIcon;
    private ImageView picture;
    private TextView title;
    private TextView subTitle;
    private TextView todoButton;
    private View root;

    public TreasureItemViewHolder(@NonNull View itemView) {
        super(itemView);

        tagIcon = itemView.findViewById(R.id.iv_tag);
        picture = itemView.findViewById(R.id.iv_pic);
        title = itemView.findViewById(R.id.tv_title);
        subTitle = itemView.findViewById(R.id.tv_sub_title);
        todoButton = itemView.findViewById(R.id.tv_todo_btn);

        this.root = itemView;
    }

    public void bindTreasureItem(final TaskReward reward) {
        // Defaults for any reward type other than 1.
        int imgResId = R.mipmap.treasure_item_waitting_tag;
        int bgResId = R.drawable.bg_gray_round_btn;
        if (reward.rewardType == 1) {
            imgResId = R.mipmap.treasure_item_doing_tag;
            bgResId = R.drawable.bg_gold_round_btn;
        }
        tagIcon.setImageResource(imgResId);
        todoButton.setBackgroundResource(bgResId);
        Glide.with(picture).load(reward.rewardIcon).into(picture);
        title.setText(reward.rewardName);
        // Amount is shown with a yuan sign prefix.
        subTitle.setText("¥" + reward.rewardAmount);

        // Rebound on every bind so a recycled card opens the link of the reward it now shows.
        root.setOnClickListener(v -> onItemClicked(reward, v));
    }

    private void onItemClicked(TaskReward task, View v) {
        openTreasureLink(task);
    }

    // 打开藏宝链接
    private void openTreasureLink(TaskReward task) {
        // Null or empty link makes the tap a no-op.
        if (!TextUtils.isEmpty(task.rewardDesc)) {
            GoldSystemMainActivity.needsRefresh = true;
            ReportFacade.addItem(83293);
            // Replaces every occurrence of the first prefix with the second; other URLs pass
            // unchanged.
            String url = task.rewardDesc.replace("https://img.legacy-cdn.example/webapp_scan", "https://cdn.static-web.example/webcdn");
            SecureWebViewActivity.startBasic(tagIcon.getContext(), 0, "", url);
        }
    }
}
