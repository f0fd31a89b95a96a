/*
 * Shows one banner page as a Glide-loaded image, a looping muted video or a plain colour fill,
 * depending on which URLs the Banner bean carries. The holder is also the player pool's selector:
 * the constructor hands itself to the player with the module name, so select can be consulted for
 * a player slot per position.
 */
package com.tencent.gallerymanager.ui.main.moment.banner;

import BELNONOR.Banner;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.poormanvideoplayer.PoorManPlayer;
import com.tencent.gallerymanager.poormanvideoplayer.pool.MediaPlayerPool;
import com.tencent.gallerymanager.ui.view.bannerview.BaseBannerViewHolder;
import com.tencent.gallerymanager.util.UIUtil;

/**
 * banner的viewHolder
 */

public final class BannerViewHolder extends BaseBannerViewHolder<Banner> implements MediaPlayerPool.PlayerSelector {

    private final ImageView imageView;
    private final PoorManPlayer player;

    public BannerViewHolder(View itemView) {
        super(itemView);
        ImageView imageView = itemView.findViewById(R.id.banner_img);
        this.imageView = imageView;
        PoorManPlayer poorManPlayer = itemView.findViewById(R.id.banner_player);
        this.player = poorManPlayer;
        // Passes this holder in as the PlayerSelector, which is why the class implements that
        // interface.
        player.setModuleListener("banner", this, 1);
    }

    /**
     * The image URL wins over the video URL. When both are empty, the image is cleared, the player
     * is hidden and the background colour is shown. A null bean leaves the views untouched.
     */
    public void bind(Banner bean, int pos, int total) {
        if (bean == null) return;
        // 优先显示图片，其次视频，最后直接展示纯色背景
        if (!TextUtils.isEmpty(bean.imgUrl)) {
            imageView.setVisibility(View.VISIBLE);
            player.setVisibility(View.INVISIBLE);
            Glide.with(imageView.getContext()).asDrawable().load(bean.imgUrl)
                    .into(imageView);
        } else if (!TextUtils.isEmpty(bean.videoUrl)) {
            player.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
            // Page position and URL are set before any start or restart call below.
            player.setPositionInfo(pos, bean.videoUrl);

            // A paused or finished player is restarted with restart2; a player in neither state
            // gets start.
            if (player.isPaused()) {
                player.restart2();
            } else if (player.isCompleted()) {
                player.restart2();
            } else player.start();
            // Focus, looping and mute are reapplied on every bind of a video page, not only the
            // first.
            player.requestFocus();
            player.setLooping();
            player.mute();
        } else {
            // Clearing cancels any Glide load still pending for this recycled view, so an earlier
            // image can't land on a page that now has no URL.
            Glide.with(imageView.getContext()).clear(imageView);
            imageView.setVisibility(View.VISIBLE);
            player.setVisibility(View.INVISIBLE);
            imageView.setBackgroundColor(UIUtil.getColor(R.color.black_gray));
        }
    }

    @Override
    public int getItemType(int position) {
        // Every position reports the same item type, 1.
        return 1;
    }

    /** Banner pages alternate between the pool's two players, so neighbouring pages never share one. */
    @Override
    public int select(int pos) {
        return pos % 2;
    }
}
