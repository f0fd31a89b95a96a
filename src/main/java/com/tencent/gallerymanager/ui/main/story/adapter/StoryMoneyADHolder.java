/*
 * Binds a video advertisement to a card and drives its playback. bind accepts only ad models with
 * templateType 145. For a model with a video URL, it creates a controller whose play-state
 * callback calls updateViews, which sets the play button, thumbnail, loading spinner and end icon
 * to match the player state. When the player's window becomes visible and the item is checked,
 * playVideo starts playback only on Wi-Fi; any other visibility change pauses it. Every click is
 * forwarded to the shared callback with the holder's layout position.
 */
package com.tencent.gallerymanager.ui.main.story.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.nicevideoplayer.NiceVideoPlayer;
import com.tencent.gallerymanager.nicevideoplayer.NiceVideoPlayerController;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.view.CustomLoadingView;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdReporter;


public class StoryMoneyADHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private static final String TAG = StoryMoneyADHolder.class.getSimpleName();

    /**
     * Receives every click from this card; may be null, in which case clicks are ignored.
     */
    private ViewClickCallback clickListener;

    private View closeView;

    private NiceVideoPlayer videoPlayer;
    private ImageView playButton;
    private TextView titleView;
    private TextView adCustomView;
    private ImageView videoThumb;
    private ImageView videoShadow;
    private ImageView endIcon;
    private CustomLoadingView loadingView;

    /**
     * Recreated on each bind that has a video. Its play-state callback keeps the overlay views in
     * step with the player.
     */
    private NiceVideoPlayerController playerController;

    public StoryMoneyADHolder(View itemView, ViewClickCallback clickListener) {
        super(itemView);
        this.clickListener = clickListener;

        videoPlayer = itemView.findViewById(R.id.video_view);
        closeView = itemView.findViewById(R.id.iv_ad_close);
        playButton = itemView.findViewById(R.id.iv_play_btn);
        titleView = itemView.findViewById(R.id.title_tv);
        adCustomView = itemView.findViewById(R.id.ad_custom_tv);
        videoThumb = itemView.findViewById(R.id.iv_video_thumb);
        videoShadow = itemView.findViewById(R.id.iv_video_shadow);
        endIcon = itemView.findViewById(R.id.iv_end_icon);
        loadingView = itemView.findViewById(R.id.view_loading);

        // The root layout, the item view, the play button and the close button all route through
        // onClick, so the callback tells them apart by the view it receives.
        itemView.findViewById(R.id.rel_root).setOnClickListener(this);
        itemView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    /**
     * Auto-play depends on both visibility and the item's checked flag. Any change that fails
     * either condition, such as becoming invisible or being unchecked, pauses the player.
     */
    private void onWindowVisibleChanged(StoryAdapterItem lltem, int visible) {
        if (visible == View.VISIBLE && lltem.checked) {
            // autoplay only on Wi-Fi
            if (NetworkUtils.getNetType(itemView.getContext()) == NetworkUtils.NetworkType2.WIFI) {
                playVideo(lltem);
            }
        } else {
            videoPlayer.pause();
        }
    }

    private void updateViews(AdDisplayModel adModel, StoryAdapterItem lltem, GlideImageLoader<StoryAdapterItem> imageLoader) {
        // An unchecked item is paused and its overlays are left as they are.
        if (!lltem.checked) {
            videoPlayer.pause();
            return;
        }
        // The branches are tested in order, so a paused player whose ad reports the video ended
        // shows the end icon, even if a later state check would also match.
        if (videoPlayer.isPaused() && adModel.isVideoEnded()) {
            loadingView.setVisibility(View.INVISIBLE);
            AdDisplayModel ad = lltem.adModel;
            if (ad != null && ad.iconUrl != null) {
                endIcon.setVisibility(View.VISIBLE);

                imageLoader.displayUrlPriority(endIcon, lltem.adModel.iconUrl);
            } else {
                endIcon.setVisibility(View.INVISIBLE);
            }
        } else if (videoPlayer.isCompleted()) {
            // On completion the card returns to its poster state: play button, title, custom text
            // and thumbnail are shown, and the ad image is reloaded as the thumbnail.
            loadingView.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            adCustomView.setVisibility(View.VISIBLE);
            videoThumb.setVisibility(View.VISIBLE);
            videoShadow.setVisibility(View.INVISIBLE);

            AdDisplayModel ad = lltem.adModel;
            if (ad != null) {
                String url = ad.imageUrl;
                if (url != null)
                    imageLoader.displayUrlPriority(videoThumb, url);
            }
        } else if (videoPlayer.isPreparing()) {
            // While the player prepares, the spinner shows over the ad image and the play button
            // is hidden, so the card cannot be started twice.
            loadingView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.INVISIBLE);
            videoThumb.setVisibility(View.VISIBLE);
            videoShadow.setVisibility(View.INVISIBLE);
            endIcon.setVisibility(View.INVISIBLE);

            AdDisplayModel ad = lltem.adModel;
            if (ad != null) {
                String url = ad.imageUrl;
                if (url != null)
                    imageLoader.displayUrlPriority(videoThumb, url);
            }
        } else if (videoPlayer.isBufferingPlaying()) {
            // Buffering keeps the spinner visible and removes every overlay that would hide the
            // video.
            playButton.setVisibility(View.INVISIBLE);
            videoThumb.setVisibility(View.INVISIBLE);
            videoShadow.setVisibility(View.INVISIBLE);
            endIcon.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
        } else if (videoPlayer.isPlaying()) {
            // During playback all overlays, including the spinner, are hidden.
            playButton.setVisibility(View.INVISIBLE);
            videoThumb.setVisibility(View.INVISIBLE);
            videoShadow.setVisibility(View.INVISIBLE);
            endIcon.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
        } else {
            // Any other state, such as idle or paused before the video ended, shows the play
            // button over the ad image.
            playButton.setVisibility(View.VISIBLE);
            videoThumb.setVisibility(View.VISIBLE);
            videoShadow.setVisibility(View.INVISIBLE);
            endIcon.setVisibility(View.INVISIBLE);

            AdDisplayModel ad = lltem.adModel;
            if (ad != null) {
                String url = ad.imageUrl;
                if (url != null)
                    imageLoader.displayUrlPriority(videoThumb, url);
            }
        }
    }

    /**
     * Does nothing when either argument is null or the model's template is not 145, leaving the
     * views as a previous bind set them.
     */
    public void bind(final StoryAdapterItem lltem, final GlideImageLoader<StoryAdapterItem> imageLoader) {
        if (lltem == null || imageLoader == null) return;

        AdDisplayModel adModel = lltem.adModel;
        if (adModel == null || adModel.templateType != 145) {
            return;
        }

        if (!TextUtils.isEmpty(adModel.videoUrl)) {
            // The anonymous controller captures this bind's model, item and loader, so each state
            // change redraws with the data bound at that moment.
            playerController = new NiceVideoPlayerControllerImpl(itemView.getContext()) {
                @Override
                protected void onPlayModeChanged(int playMode) {
                }

                @Override
                protected void onPlayStateChanged(int playState) {
                    updateViews(adModel, lltem, imageLoader);
                }
            };
            videoPlayer.setVisibility(View.VISIBLE);
            videoPlayer.setPlayerType(222);
            videoPlayer.setController(playerController);
            videoPlayer.setUp(adModel.videoUrl, null);
            // The visibility listener is replaced on every bind so that auto-play decisions use
            // the current item's checked flag.
            videoPlayer.setOnWindowVisibleChangedListener(visibility -> onWindowVisibleChanged(lltem, visibility));

            // Called once right away so that the overlays match the player's state before any
            // callback arrives.
            updateViews(adModel, lltem, imageLoader);
        } else {
            // Without a video URL the card has nothing to play, so the player and its controls are
            // hidden.
            playButton.setVisibility(View.INVISIBLE);
            videoPlayer.setVisibility(View.INVISIBLE);;
            videoShadow.setVisibility(View.INVISIBLE);
        }


        // Custom text and title use INVISIBLE rather than GONE when empty, so the layout keeps its
        // space.
        if (!TextUtils.isEmpty(adModel.customText)) {
            adCustomView.setVisibility(View.VISIBLE);
            adCustomView.setText(adModel.customText);
        } else {
            adCustomView.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(adModel.title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(adModel.title);
        } else {
            titleView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Picks the start method from the player state: completed seeks to 0 and restarts, paused
     * restarts, and anything else starts fresh. The player then loops and is muted.
     */
    public void playVideo(StoryAdapterItem lltem) {
        if (videoPlayer != null) {
            if (videoPlayer.isCompleted()) {
                videoPlayer.seekTo(0L);
                videoPlayer.restart();
            } else if (videoPlayer.isPaused()) {
                videoPlayer.restart();
            } else {
                videoPlayer.start();
            }
            videoPlayer.requestFocus();
            videoPlayer.setRepeat(true);
            if (lltem != null && lltem.adModel != null) {
                AdDisplayModel adModel = lltem.adModel;
                // Reports action code 11 for the ad each time playback is triggered here,
                // including automatic starts.
                AdReporter.reportAction(adModel.positionId, adModel.extraData, 11);
            }
            videoPlayer.setMute(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // getLayoutPosition gives the row as currently laid out, which can differ from the
            // adapter position while updates are pending.
            clickListener.onItemClick(v, getLayoutPosition());
        }

    }

    /**
     * Turns the remaining controller hooks into no-ops, so the card shows no progress, volume,
     * brightness, seek or title UI of its own. Each bind supplies only the play-mode and
     * play-state handlers.
     */
    abstract class NiceVideoPlayerControllerImpl extends NiceVideoPlayerController {
        public NiceVideoPlayerControllerImpl(Context context) {
            super(context);
        }

        @Override
        protected void reset() {
        }

        @Override
        protected void updateProgress() {
        }

        @Override
        protected void hideChangePosition() {

        }

        @Override
        protected void hideChangeVolume() {
        }

        @Override
        protected void showChangeVolume(int duration) {

        }

        @Override
        protected void showChangePosition(long percentage, int uselessPosition) {

        }

        @Override
        protected void showChangeBrightness(int duration) {

        }

        @Override
        protected void hideChangeBrightness() {

        }

        @Override
        public void setLength(long length) {

        }

        @Override
        public void setImage(int resId) {

        }

        @Override
        public void setTitle(String title) {

        }

    }
}
