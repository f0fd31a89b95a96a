/*
 * Drives a reward video ad screen whose playback gates a countdown and then an optional "more"
 * countdown. setUpView inflates the layout, may replace the default 5-second countdown with a
 * configured wait time, and wires all clicks to onClick. When the player reports the playing
 * state, startCountdownTick posts message 1 once a second through ControllerHandler, and pause or
 * buffering states cancel it. When the countdown reaches zero, the callback's onCountdownFinished
 * runs. When playback completes and the task has more than one point, message 2 runs a 3-second
 * countdown that ends in onMoreCountdownFinished and finishes the activity. The back button opens
 * an exit dialog until the countdown is done.
 */
package com.tencent.gallerymanager.business.advertisement.videoad;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads.GoldManager;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloudconfig.configfile.tellelix.TelleLixConfig;
import com.tencent.gallerymanager.nicevideoplayer.NiceVideoPlayerController;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.view.CustomLoadingView;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.lang.ref.WeakReference;

/**
 * 软件赚钱自动播放视频的广告
 */
public class SoftwareVideoController extends NiceVideoPlayerController implements View.OnClickListener {
    private ImageView initPicView;//初始图片
    private View playButton;//视频播放开始按钮
    private CustomLoadingView loadingView;/*视频load中布局*/
    private ImageView backButton;//返回按钮
    private ImageView muteButton;//声音开关布局
    private TextView moreTitleView;//更多界面标题
    private TextView moreSubtitleView;//更多界面倒计时副标题

    /**
     * Both countdowns share this handler. Message 1 is the main countdown and message 2 the "more"
     * countdown, so closeAd removes both.
     */
    private ControllerHandler timerHandler;
    private Activity activity;
    private int adPosition;
    /**
     * Remaining seconds of the main countdown. It can go below zero when another tick is scheduled
     * after it reaches 0, and showExitDialog treats any value up to 0 as finished.
     */
    private int countdownSeconds = 5;// 倒计时
    private int moreSeconds = 3;//更多
    private VideoAdCallback callback;
    private VideoEventListener eventListener;
    /**
     * Starts true, so the first preparing state forces the volume to 0 before anything plays.
     */
    private boolean muted;
    private boolean hasMorePages;//是否有更多页面

    /**
     * 广告播放事件接口
     */
    public interface VideoAdCallback{
        /* 倒计时结束回调 */
        void onCountdownFinished();
        /*更多页面结束回调*/
        void onMoreCountdownFinished();
    }

    public interface VideoEventListener {
        void onPause();
        void onResume();
    }

    /**
     * Runs on the main looper and holds the controller only weakly. Messages that arrive after the
     * controller has been collected are dropped, not delivered.
     */
    private static class ControllerHandler extends Handler {
        private WeakReference<SoftwareVideoController> controllerRef;
        public ControllerHandler(SoftwareVideoController obj){
            super(Looper.getMainLooper());
            controllerRef = new WeakReference<>(obj);
        }

        protected void dispatchMessage(SoftwareVideoController controller, Message msg) {
            switch (msg.what) {
                case 1: controller.tickCurrentCountdown();
                break;
                case 2: controller.tickMoreCountdown();
                break;
            }
        }

        @Override
        public final void handleMessage(Message msg) {
            SoftwareVideoController controller = controllerRef.get();
            if (controller == null) {
                return;
            }

            dispatchMessage(controller, msg);
        }
    }


    /**
     * 暂停计时器
     */
    private void pauseCountdown(){
        // Only the main countdown is cancelled. A pending "more" countdown message keeps running.
        timerHandler.removeMessages(1);
        if(eventListener != null){
            eventListener.onPause();
        }
    }

    /**
     * 倒计时
     */
    private void tickCurrentCountdown() {
        // Each tick takes one second off. With the default of 5, the callback fires on the fifth
        // tick, about five seconds of playback after the playing state.
        countdownSeconds--;

        if(countdownSeconds > 0){
            /* 倒计时 */
            timerHandler.removeMessages(1);
            startCountdownTick();
        }else if(countdownSeconds == 0){
            if(callback != null){
                callback.onCountdownFinished();
            }
        }
    }

    /**
     * 启动倒计时
     */
    private void startCountdownTick(){
        // Schedules the next tick in one second. The listener's onResume is called only while
        // seconds remain, so resuming after the countdown ends does not report it.
        timerHandler.sendEmptyMessageDelayed(1, 1000);
        if(eventListener != null && countdownSeconds > 0){
            eventListener.onResume();
        }
    }

    /**
     * Counts 3 down to 0 once a second. The subtitle shows 2 and then 1, and at 0 the callback is
     * told.
     */
    private void tickMoreCountdown(){
        moreSeconds--;
        if(moreSeconds > 0){
            /* 倒计时 */
            moreSubtitleView.setText(Html.fromHtml(String.format(getContext()
                            .getString(R.string.video_ad_more_subtitle), moreSeconds)));

            timerHandler.removeMessages(2);
            timerHandler.sendEmptyMessageDelayed(2, 1000);
        }else if(moreSeconds == 0){
            if(callback != null){
                callback.onMoreCountdownFinished();
                // The activity is finished only when a callback is set, because this check sits
                // inside the callback check.
                if(activity != null){
                    activity.finish();
                }
            }
        }

    }

    /**
     * 关闭广告，并进入主界面
     */
    private void closeAd() {
        timerHandler.removeMessages(1);//停止倒计时
        timerHandler.removeMessages(2);//停止倒计时
        videoPlayer.release();
        activity.finish();
    }

    /**
     * Passes no config, so the countdown stays at the default 5 seconds.
     */
    public SoftwareVideoController(Activity context, int adPosition, VideoAdCallback callback) {
        super(context);
        setUpView(context, adPosition, null, callback);
    }



    public SoftwareVideoController(Activity context, int adPosition, TelleLixConfig telleLixConfig, VideoAdCallback callback) {
        super(context);
        setUpView(context, adPosition, telleLixConfig, callback);
    }

    private void setUpView(Activity context, int adPosition, TelleLixConfig telleLixConfig, VideoAdCallback callback){

        // The configured wait time is used only when the current time is strictly between the
        // enable and disable times. It is divided by 1000, so for example 15000 becomes 15
        // seconds.
        if(telleLixConfig != null){
            long currentTime = System.currentTimeMillis();
            if(currentTime > telleLixConfig.getGoldVideoTaskEnableTime() && currentTime <telleLixConfig.getGoldVideoTaskDisableTime()){
                countdownSeconds = (int) (telleLixConfig.getGoldVideoTaskWaitTime()/1000);
            }
        }


        this.activity = context;
        this.adPosition = adPosition;
        this.callback = callback;
        LayoutInflater.from(context).inflate(R.layout.view_software_auto_video_player, this, true);
        initPicView = findViewById(R.id.video_init_pic);
        playButton = findViewById(R.id.play_button);
        loadingView = findViewById(R.id.loading_view);
        backButton = findViewById(R.id.back_btn);
        muteButton = findViewById(R.id.video_mute_btn);
        moreTitleView = findViewById(R.id.video_more_title);
        moreTitleView.setText(String.format(GalleryActionUtils.getStringRes(R.string.video_ad_more_title),
                GoldManager.getInstance().getTaskProgress(adPosition)));
        moreSubtitleView = findViewById(R.id.video_more_subtitle);
        moreSubtitleView.setText(Html.fromHtml(String.format(GalleryActionUtils.getStringRes(R.string.video_ad_more_subtitle), moreSeconds)));

        timerHandler =  new ControllerHandler(this);

        initPicView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        this.setOnClickListener(this);

        // The "more" overlay and its countdown are used only when the task reports more than one
        // point.
        hasMorePages = GoldManager.getInstance().getTaskPoints(adPosition) >1;
        muted = true;
    }

    /**
     * 根据当前音量刷新静音按钮图标
     */
    public void refreshVolumeIcon(){
        if(videoPlayer.getVolume() != 0){
            muteButton.setImageResource(R.mipmap.ad_voice_on);
            muted = false;
        }else{
            muteButton.setImageResource(R.mipmap.ad_voice_off);
            muted = true;
        }
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        switch (playState) {
            case 1:
                //视频准备中
                if(muted){
                    videoPlayer.setVolume(0);
                    muteButton.setImageResource(R.mipmap.ad_voice_off);
                }else{
                    muteButton.setImageResource(R.mipmap.ad_voice_on);
                }
                muteButton.setVisibility(GONE);
                loadingView.show();
                break;
            case 3:
                //视频播放中

                if(videoPlayer.getVideoHeight() > videoPlayer.getVideoWidth()){
                    videoPlayer.setHeight((int) (com.tencent.gallerymanager.nicevideoplayer.NiceVideoUtils.getScreenHeight(getContext())*0.5));
                }
                loadingView.hide();
                initPicView.setVisibility(GONE);
                playButton.setVisibility(GONE);
                muteButton.setVisibility(VISIBLE);
                // This is the only place that starts the main countdown, so it advances only while
                // the video is actually playing.
                startCountdownTick();
                break;
            case 4:
                //视频暂停播放
                playButton.setVisibility(VISIBLE);
                // Pausing, buffering and paused-while-buffering all stop the countdown, so time
                // spent not playing does not count.
                pauseCountdown();

                break;
            case 5:
                //视频缓冲中
                loadingView.show();
                pauseCountdown();
                break;
            case 6:
                //视频缓冲中暂停播放
                loadingView.show();
                playButton.setVisibility(VISIBLE);
                pauseCountdown();
                break;
            case 7:
                //视频播放完成
                initPicView.setVisibility(VISIBLE);
                muteButton.setVisibility(GONE);
                // With more pages, the "more" countdown starts. Otherwise the player rewinds to 0
                // and the play button is shown so the ad can be watched again.
                if(hasMorePages){
                    moreTitleView.setVisibility(VISIBLE);
                    moreSubtitleView.setVisibility(VISIBLE);
                    timerHandler.sendEmptyMessageDelayed(2, 1000);
                }else{
                    playButton.setVisibility(VISIBLE);
                    videoPlayer.seekTo(0);
                }

                break;
        }

    }

    /**
     * These base-controller hooks for volume, brightness, position, progress, image, title,
     * length, reset and play mode are all no-ops here. This view reacts only to play states and
     * clicks.
     */
    @Override
    protected void showChangeVolume(int percent) {
    }

    @Override
    protected void showChangeBrightness(int pos) {
    }

    @Override
    protected void cancelUpdateProgressTimer() {
    }

    @Override
    protected void startUpdateProgressTimer() {
    }

    @Override
    protected void showChangePosition(long position, int duration) {
    }

    @Override
    protected void hideChangePosition() {
    }

    @Override
    public void setImage(int resId) {
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void setLength(long length) {
    }

    @Override
    protected void hideChangeVolume() {
    }

    @Override
    protected void reset() {
    }

    @Override
    protected void onPlayModeChanged(int visibility) {
    }

    @Override
    protected void updateProgress() {
    }

    @Override
    protected void hideChangeBrightness() {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.video_init_pic:
            case R.id.play_button:
                // The cover image and the play button act the same way: start from idle, or
                // restart when paused or paused while buffering. Other states are ignored.
                if(videoPlayer.isIdle()){
                    videoPlayer.start();
                }else if(videoPlayer.isBufferingPaused() || videoPlayer.isPaused()){
                    videoPlayer.restart();
                }
                break;
            case R.id.video_mute_btn:
                if(muted){
                    muted = false;
                    muteButton.setImageResource(R.mipmap.ad_voice_on);
                    // Unmuting sets the volume to 30% of the maximum, truncated. For a maximum of
                    // 15 this is (int) 4.5 = 4.
                    videoPlayer.setVolume((int) (videoPlayer.getMaxVolume() * 0.3));
                }else{
                    muted = true;
                    muteButton.setImageResource(R.mipmap.ad_voice_off);
                    videoPlayer.setVolume(0);
                }
                break;
            case R.id.back_btn:
                showExitDialog();
                break;
            default:
                // A tap on the controller itself toggles pause and resume. It resumes only from
                // the plain paused state, not from paused while buffering.
                if (v == this) {//点击播放/暂停
                    if (videoPlayer.isPlaying()) {
                        videoPlayer.pause();
                    } else{
                        if(videoPlayer.isPaused()){
                            videoPlayer.restart();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Shows a confirmation only while countdown seconds remain. Once the countdown has reached 0
     * or below, the ad closes at once.
     */
    public void showExitDialog(){
        ReportFacade.addItem(83227);
        if(countdownSeconds <= 0){//倒计时已结束，则直接关闭
            closeAd();
        }else{
            // The countdown and the video are both paused before the dialog appears, so the
            // remaining seconds shown in the message stay fixed while it is open.
            pauseCountdown();
            videoPlayer.pause();

            DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(activity, activity.getClass());
            String title = String.format(GalleryActionUtils.getStringRes(R.string.video_ad_dlg_title), GoldManager.getInstance().getTaskProgress(adPosition));
            dialogBuilder.setTitle(title);
            dialogBuilder.setMessage(String.format(GalleryActionUtils.getStringRes(R.string.video_ad_dlg_text), countdownSeconds));
            // The negative slot holds the resume action and the positive slot the exit action.
            // Each slot's label string is the one that matches its action, so moving a label
            // changes which button resumes.
            dialogBuilder.setNegativeButton(R.string.video_ad_dlg_positive, (dialog, which) -> onResumeConfirmed(dialog, which));
            dialogBuilder.setPositiveButton(R.string.video_ad_dlg_negative, (dialog, which) -> onExitConfirmed(dialog, which));
            dialogBuilder.setCanceledOnTouchOutside(false);
            dialogBuilder.createDialog(2).show();
            ReportFacade.addItem(83226);
        }
    }

    /*继续看广告*/
    private void onResumeConfirmed(DialogInterface dialog, int which) {
        // Only the player is restarted here. The countdown is rescheduled only by the
        // playing-state branch of onPlayStateChanged.
        videoPlayer.restart();
        ReportFacade.addItem(83228);
    }

    /*退出看广告*/
    private void onExitConfirmed(DialogInterface dialog, int which) {
        closeAd();
        ReportFacade.addItem(83229);
    }

    /**
     * The listener's onPause is called whenever the countdown is paused, and onResume whenever a
     * tick is scheduled while seconds remain. It may be left null.
     */
    public void setVideoEventListener(VideoEventListener listener){
        eventListener = listener;
    }
}
