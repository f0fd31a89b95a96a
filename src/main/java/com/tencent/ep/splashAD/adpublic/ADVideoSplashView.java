/*
 * Plays a video splash ad from the path ADFileManager gives for its URL and routes clicks much
 * like the image splash. setMetaData wires the VideoView, pauses other music and starts playback.
 * It then attaches the view, handles festival data, the logo, the show report and the click
 * listeners. The completed flag is shared: the completion listener sets it after resuming music,
 * and from then on onPause and onResume leave the finished video alone. Across activity pauses the
 * playback position is kept in savedPosition.
 */
package com.tencent.ep.splashAD.adpublic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.tencent.ep.splashAD.R;
import com.tencent.ep.splashAD.adpublic.SplashADListener.StyleID;
import com.tencent.ep.splashAD.inner.ADFileManager;
import com.tencent.ep.splashAD.inner.ADSplashBaseView;
import com.tencent.ep.splashAD.inner.AdButtonUtil;
import com.tencent.ep.splashAD.inner.Log;
import com.tencent.ep.splashAD.inner.SDKUtil;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdReporter;
import com.tencent.qqpim.discovery.AdSlot;
import com.tencent.qqpim.discovery.internal.model.ClickDataModel;

public class ADVideoSplashView extends ADSplashBaseView {
    private VideoView videoView;
    private boolean completed = false;
    /**
     * Position in milliseconds captured in onPause and restored in onResume; paused at 2300 ms,
     * playback resumes by seeking to 2300.
     */
    private int savedPosition = 0;
    private AudioManager audioManager;
    /**
     * Set only when pauseMusicIfActive actually sent its events, so resumeMusic does not start
     * music that was never playing.
     */
    private boolean hasMusicPaused;
    private ViewGroup buttonContainer;
    private FestvalOBJ festivalAd;

    public ADVideoSplashView(Context context) {
        super(context, null);
    }

    public ADVideoSplashView(Context context, AttributeSet as) {
        super(context, as);
    }

    public ADVideoSplashView(Context context, AttributeSet as, int def) {
        super(context, as, def);
    }

    /**
     * Requires setMetaData to have run, since videoView is only assigned there.
     */
    public void onPause() {
        if (!this.completed) {
            this.savedPosition = this.videoView.getCurrentPosition();
            this.videoView.pause();
        }
    }

    public void onResume() {
        if (!this.completed) {
            this.videoView.seekTo(this.savedPosition);
            this.videoView.start();
        }
    }

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        @Override // android.media.MediaPlayer.OnErrorListener
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d("ADVideoSplashView", "error：" + what + ", extra: " + extra);
            // Returning false tells the player the error was not handled here, leaving its own
            // error handling in place.
            return false;
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override // android.media.MediaPlayer.OnCompletionListener
        public void onCompletion(MediaPlayer mp) {
            ADVideoSplashView.this.resumeMusic();
            ADVideoSplashView.this.completed = true;
        }
    };

    public void setMetaData(Activity activity, AdDisplayModel adModel, AdSlot adController, SplashADListener listener,
                            ViewGroup rootView, View logoView) {
        // Reset so that a view given new metadata can pause and resume again after an earlier
        // completion.
        this.completed = false;
        this.videoView = (VideoView) findViewById(R.id.nomalvideo);
        this.buttonContainer = (ViewGroup) findViewById(R.id.button);
        this.videoView.setClickable(false);
        MediaController mediaController = new MediaController(super.getContext());
        // The controller is attached but hidden, so no playback controls appear.
        mediaController.setVisibility(View.GONE);
        this.videoView.setMediaController(mediaController);
        this.videoView.setOnErrorListener(this.errorListener);
        this.videoView.setOnCompletionListener(this.completionListener);
        // Playback reads the path ADFileManager returns for the ad's video URL, not the URL
        // itself.
        this.videoView.setVideoURI(Uri.parse(ADFileManager.getInstance().getFilePath(adModel.videoUrl)));
        // Other music is paused right before playback starts; resumeMusic undoes this when the
        // video completes.
        pauseMusicIfActive();
        this.videoView.start();
        super.setMetaData(adModel, listener);

        rootView.addView(this);
        // Unlike the image view, the festival data is parsed after super.setMetaData, but still
        // before addLogoView and the click listeners read it.
        if(adModel.styleId==StyleID.TYPE_FESTIVAL_AD){ // 节日开屏挂件
            festivalAd = new FestvalOBJ(adModel.festivalData); // 数据解析
            this.listener.onFestvalADLoaded(festivalAd);
        }
        if (adModel.showLogo) {
            addLogoView(activity, logoView);
        }
        adController.reportShow(adModel);
        // Two listener instances are created, one for the whole view and one for the optional
        // button, with the same behaviour.
        setOnClickListener(createClickListener(adModel, adController));

        AdButtonUtil.checkAndShowButton(activity, adModel, this, buttonContainer, createClickListener(adModel, adController));
    }

    private View.OnClickListener createClickListener(final AdDisplayModel adModel, final AdSlot adController) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                com.tencent.ep.splashAD.inner.Log.d("ClickTest", "ClickingVideo:" + ADVideoSplashView.this.adModel.styleId);

                // 节日开屏挂件
                if (adModel.styleId==StyleID.TYPE_FESTIVAL_AD){
                    // viewId takes precedence over jumpurl; with neither set, the click does
                    // nothing and the splash stays.
                    if(festivalAd.viewId>0){
                        ADVideoSplashView.this.listener.onInnerADJump(festivalAd.viewId);
                        ADVideoSplashView.this.listener.onADClicked();
                        AdReporter.reportClick(adModel.reportInfo, new ClickDataModel());
                        ADVideoSplashView.super.dismiss();
                    }else if(!TextUtils.isEmpty(festivalAd.jumpurl)){
                        ADVideoSplashView.this.listener.onFestvalADJump(festivalAd.jumpurl);
                        ADVideoSplashView.this.listener.onADClicked();
                        AdReporter.reportClick(adModel.reportInfo, new ClickDataModel());
                        ADVideoSplashView.super.dismiss();
                    }
                } else {
                    // Every non-festival style goes to the AdSlot's click handling, unlike the
                    // image view, which checks an explicit list of styles.
                    adController.handleClick(adModel);
                    ADVideoSplashView.super.dismiss();
                }
            }
        };
    }

    private void addLogoView(Activity activity, View logoView) {
        if (logoView != null) {
            if (adModel.styleId == StyleID.TYPE_FESTIVAL_AD && festivalAd != null){
                if(!festivalAd.showAppLogo){ // 无logo返回
                    return ;
                }
            }
            ViewGroup bottomView = (ViewGroup) findViewById(R.id.bottom_view);
            LogoFloatView view = createLogoView(activity, logoView);
            // Flags the logo view as belonging to a video splash; the image splash never sets
            // this.
            view.setVideo(true);
            bottomView.addView(view);
        }
    }

    private void pauseMusicIfActive() {
        // Below the checked version the method returns without sending anything, leaving
        // hasMusicPaused false so resumeMusic does nothing.
        if (SDKUtil.getSDKVersion() < 11) {
            return;
        }
        if (this.audioManager == null) {
            this.audioManager = (AudioManager) super.getContext().getSystemService("audio");
        }
        // Only when music is active does it send a press and then a release as ordered
        // MEDIA_BUTTON broadcasts, and then it records that it did so.
        if (this.audioManager.isMusicActive()) {
            KeyEvent keyEvent = new KeyEvent(0, 127);
            Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
            intent.putExtra("android.intent.extra.KEY_EVENT", keyEvent);
            super.getContext().sendOrderedBroadcast(intent, null);
            KeyEvent keyEvent2 = new KeyEvent(1, 127);
            Intent intent2 = new Intent("android.intent.action.MEDIA_BUTTON");
            intent2.putExtra("android.intent.extra.KEY_EVENT", keyEvent2);
            super.getContext().sendOrderedBroadcast(intent2, null);
            this.hasMusicPaused = true;
        }
    }

    private void resumeMusic() {
        if (this.hasMusicPaused) {
            // Sends a down/up pair of KEYCODE_MEDIA_PLAY, and only after pauseMusicIfActive
            // has sent its pause pair.
            KeyEvent keyEvent = new KeyEvent(0, KeyEvent.KEYCODE_MEDIA_PLAY);
            Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
            intent.putExtra("android.intent.extra.KEY_EVENT", keyEvent);
            super.getContext().sendOrderedBroadcast(intent, null);
            KeyEvent keyEvent2 = new KeyEvent(1, KeyEvent.KEYCODE_MEDIA_PLAY);
            Intent intent2 = new Intent("android.intent.action.MEDIA_BUTTON");
            intent2.putExtra("android.intent.extra.KEY_EVENT", keyEvent2);
            super.getContext().sendOrderedBroadcast(intent2, null);
        }
    }
}
