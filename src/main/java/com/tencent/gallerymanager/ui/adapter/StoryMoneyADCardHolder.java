/*
 * Shows a story ad card whose overlays follow a video player's state. On each state change,
 * PlayStateController calls bindPlayState, which reads the player's current state and the section.
 * It sets the visibility of the cover, loading spinner, play and replay icons, ad text and ad
 * image, and reloads the cover or ad icon through the image loader where needed.
 * NiceVideoPlayerControllerImpl gives empty bodies to the player controller's hooks, so a subclass
 * only handles play mode and play state.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.ImageSection;
import com.tencent.gallerymanager.nicevideoplayer.NiceVideoPlayer;
import com.tencent.gallerymanager.nicevideoplayer.NiceVideoPlayerController;
import com.tencent.gallerymanager.ui.holder.BaseViewHolder;
import com.tencent.gallerymanager.ui.view.CustomLoadingView;
import com.tencent.qqpim.discovery.AdDisplayModel;

public class StoryMoneyADCardHolder extends BaseViewHolder<ImageSection> {

    static final String TAG = StoryMoneyADCardHolder.class.getSimpleName();


    private ImageView coverImage;
    private CustomLoadingView loadingView;
    private ImageView playIcon;
    private TextView timeText;
    private TextView titleText;
    private TextView adTextView;
    private ImageView adImage;
    private NiceVideoPlayer videoPlayer;
    private ImageView replayIcon;


    /**
     * Branches are tested in order and the first match wins, so a paused player with an ended ad
     * video gets the end card before the completed, preparing, buffering and playing checks are
     * tried. Any view that a branch does not touch keeps the visibility set by an earlier call.
     */
    final void bindPlayState(AdDisplayModel adDisplayModel, ImageSection section, GlideImageLoader<ImageSection> imageLoader){
            // A disabled section only pauses playback and leaves every view as it was.
            if (!section.enabled) {
                videoPlayer.pause();
                return;
            }
            // End-card state changes only the spinner, ad text and ad image. Only the ended flag
            // comes from adDisplayModel; the URLs come from section.adModel.
            if (videoPlayer.isPaused() && adDisplayModel.isVideoEnded()) {
                loadingView.setVisibility(View.INVISIBLE);
                adTextView.setVisibility(View.VISIBLE);
                // Both adModel and its iconUrl must be non-null to show the ad image; otherwise it is
                // hidden so a rebound holder does not show an older one.
                if (section.adModel != null && section.adModel.iconUrl != null) {
                    adImage.setVisibility(View.VISIBLE);

                    imageLoader.displayUrlPriority(adImage, section.adModel.iconUrl);

                } else {
                    adImage.setVisibility(View.INVISIBLE);
                }


            } else if (videoPlayer.isCompleted()){
                loadingView.setVisibility(View.INVISIBLE);
                playIcon.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                coverImage.setVisibility(View.VISIBLE);
                replayIcon.setVisibility(View.INVISIBLE);

                // When adModel or its imageUrl is null the cover is shown but not reloaded, so it keeps
                // whatever image was bound before.
                if(section.adModel!=null&&section.adModel.imageUrl!=null){
                    imageLoader.displayUrlPriority(coverImage, section.adModel.imageUrl);

                }

            } else if (videoPlayer.isPreparing()){
                loadingView.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.INVISIBLE);
                coverImage.setVisibility(View.VISIBLE);
                replayIcon.setVisibility(View.INVISIBLE);
                adTextView.setVisibility(View.INVISIBLE);
                adImage.setVisibility(View.INVISIBLE);

                if(section.adModel!=null&&section.adModel.imageUrl!=null){
                    imageLoader.displayUrlPriority(coverImage, section.adModel.imageUrl);

                }
            } else if (videoPlayer.isBufferingPlaying()) {
                playIcon.setVisibility(View.INVISIBLE);
                coverImage.setVisibility(View.INVISIBLE);
                replayIcon.setVisibility(View.INVISIBLE);
                adTextView.setVisibility(View.INVISIBLE);
                adImage.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.VISIBLE);
            } else if (videoPlayer.isPlaying()) {
                playIcon.setVisibility(View.INVISIBLE);
                coverImage.setVisibility(View.INVISIBLE);
                replayIcon.setVisibility(View.INVISIBLE);
                adTextView.setVisibility(View.INVISIBLE);
                adImage.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.INVISIBLE);

            }else {
                playIcon.setVisibility(View.VISIBLE);
                coverImage.setVisibility(View.VISIBLE);
                adTextView.setVisibility(View.INVISIBLE);
                replayIcon.setVisibility(View.INVISIBLE);
                adImage.setVisibility(View.INVISIBLE);

                if(section.adModel!=null&&section.adModel.imageUrl!=null){
                    imageLoader.displayUrlPriority(coverImage, section.adModel.imageUrl);

                }
            }

    }

    /**
     * Empty overrides of the controller hooks, which leave only play-mode and play-state handling
     * to subclasses such as PlayStateController.
     */
    public static abstract class NiceVideoPlayerControllerImpl extends NiceVideoPlayerController {

        public NiceVideoPlayerControllerImpl(Context context) {
            super(context);
        }

        @Override
        public void setTitle(String title) {

        }

        @Override
        public void setImage(int resId) {

        }

        @Override
        public void setLength(long length) {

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
        protected void showChangeVolume(int playMode) {

        }

        @Override
        protected void showChangePosition(long duration, int position) {

        }

        @Override
        protected void showChangeBrightness(int duration) {

        }

        @Override
        protected void hideChangeVolume() {


        }

        @Override
        protected void hideChangeBrightness() {

        }
    }

    protected StoryMoneyADCardHolder() {
        super(null, null, null);
    }
}
