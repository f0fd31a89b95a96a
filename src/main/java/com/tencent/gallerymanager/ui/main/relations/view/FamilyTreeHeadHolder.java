/*
 * Lays out and fills the family-tree header, which has seven avatar slots. Each slot has a
 * container, a circular image and a name view, placed at fixed spots scaled from a 360-wide design
 * to the screen width. The constructor looks up the views in one shared index order, so index i
 * means the same slot in every array, and it makes each image clickable. It then positions
 * everything once; bindAvatars later only swaps the images.
 */
package com.tencent.gallerymanager.ui.main.relations.view;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.holder.BaseViewHolder;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.main.relations.groups.CountedCluster;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.util.ScreenUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FamilyTreeHeadHolder extends BaseViewHolder<CountedCluster> {

    /**
     * Holds one entry per avatar slot, in the same order as the view arrays; the constructor wraps
     * it into levels.
     */
    private static final Integer[] relationTypes = new Integer[]{1, 2, 3, 4, 5, 5, 5};
    /**
     * Indexed 0 to 6 in the order the constructor looks the views up; the position and size tables
     * below follow the same order.
     */
    private CircleImageView[] avatars = new CircleImageView[7];
    private TextView[] nameViews = new TextView[7];
    private View[] avatarContainers = new View[7];
    private View backgroundView;

    // Positions and sizes are given relative to a layout 360 units wide
    private static final double[] topPositions = new double[]{141.5, 150.5, 35, 0, 247.5, 333.5, 277.5};
    private static final double[] leftPositions = new double[]{120.5, 273, 37, 215.5, 20.5, 150.5, 240};
    private static final double[] avatarSizes = new double[]{120, 65, 90, 90, 90, 65, 90};

    /**
     * Read once when the holder is created; every margin and size below scales from it.
     */
    private int screenWidth = ScreenUtils.getScreenWidth(AppContextHolder.appContext);

    private List<Integer> levels;

    public FamilyTreeHeadHolder(View itemView, ViewClickCallback listener) {
        super(itemView, listener, null);
        backgroundView = itemView.findViewById(R.id.iv_bgn);
        avatars[0] = itemView.findViewById(R.id.iv_me);
        avatars[1] = itemView.findViewById(R.id.iv_lover);
        avatars[2] = itemView.findViewById(R.id.iv_dad);
        avatars[3] = itemView.findViewById(R.id.iv_mum);
        avatars[4] = itemView.findViewById(R.id.iv_baby1);
        avatars[5] = itemView.findViewById(R.id.iv_baby2);
        avatars[6] = itemView.findViewById(R.id.iv_baby3);

        nameViews[0] = itemView.findViewById(R.id.tv_me);
        nameViews[1] = itemView.findViewById(R.id.tv_lover);
        nameViews[2] = itemView.findViewById(R.id.tv_dad);
        nameViews[3] = itemView.findViewById(R.id.tv_mum);
        nameViews[4] = itemView.findViewById(R.id.tv_baby1);
        nameViews[5] = itemView.findViewById(R.id.tv_baby2);
        nameViews[6] = itemView.findViewById(R.id.tv_baby3);

        avatarContainers[0] = itemView.findViewById(R.id.rl_me);
        avatarContainers[1] = itemView.findViewById(R.id.rl_lover);
        avatarContainers[2] = itemView.findViewById(R.id.rl_dad);
        avatarContainers[3] = itemView.findViewById(R.id.rl_mum);
        avatarContainers[4] = itemView.findViewById(R.id.rl_baby1);
        avatarContainers[5] = itemView.findViewById(R.id.rl_baby2);
        avatarContainers[6] = itemView.findViewById(R.id.rl_baby3);

        // The holder itself is the click listener for every avatar image.
        for (int i = 0; i < avatars.length; i++) {
            avatars[i].setOnClickListener(this);
        }
        levels = Arrays.asList(relationTypes);
        // Positioning runs only here because the coordinates depend on the screen width alone, not
        // on bound data.
        layoutAvatars();
    }

    private void layoutAvatars() {
        for (int i = 0; i < 7; i++) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) avatarContainers[i].getLayoutParams();
            // Each design value is divided by 360, multiplied by the screen width, then truncated.
            // At 1080 pixels wide, slot 0 gets top 141.5 / 360 * 1080 = 424.5 → 424, left 361.5 →
            // 361 and size 120 / 360 * 1080 = 360.
            layoutParams.topMargin = (int) (topPositions[i] / 360 * screenWidth);
            layoutParams.leftMargin = (int) (leftPositions[i] / 360 * screenWidth);
            layoutParams.width = (int) (avatarSizes[i] / 360 * screenWidth);
            // Only the container's width is set; the image inside gets a square of that same size.
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) avatars[i].getLayoutParams();
            layoutParams2.width = (int) (avatarSizes[i] / 360 * screenWidth);
            layoutParams2.height = (int) (avatarSizes[i] / 360 * screenWidth);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backgroundView.getLayoutParams();
        // Background margins and size are fixed fractions of the screen width; at 1080 pixels the
        // top margin is (int) 148.5 = 148.
        layoutParams.topMargin = (int) (0.1375 * screenWidth);
        layoutParams.leftMargin = (int) (0.23055555555555557 * screenWidth);
        layoutParams.width = (int) (0.6569444444444444 * screenWidth);
        layoutParams.height = (int) (0.8847222222222222 * screenWidth);
    }

    public void bindAvatars(ArrayList<CountedCluster> items, GlideImageLoader<CountedCluster> loader) {
        // Loops over items, not over the seven slots, so items must be non-null with at most seven
        // entries. Slots beyond its size keep whatever image they had before.
        for (int i = 0; i < items.size(); i++) {
            CountedCluster clusterItem = items.get(i);
            // A null entry, an entry flagged selected, or an entry without a cluster shows the
            // small placeholder head instead of a cover.
            if (clusterItem == null || clusterItem.selected || clusterItem.cluster == null) {
                avatars[i].setImageResource(R.mipmap.bg_head_small);
            } else {
                loader.displayUrl(avatars[i], clusterItem.cluster.coverPath);
            }
        }
    }
}
