/*
 * Saves a story moment as an MP4 on a worker thread, shows encoding progress over a cover image,
 * then plays the saved file in a loop and offers share buttons. Intent extras supply momentTag,
 * the key every step uses to read the moment's images, template, orientation and audio from
 * MomentModel. Encoder callbacks post messages 1 or 2 to the activity handler, and handleMessage
 * turns them into updateViewState calls, which set the shared isSaving flag that back navigation
 * reads. Below Android M, saving waits for a ready MomentEvent or a bounded poll, and the moment
 * is released in onDestroy. Share buttons can carry badge images whose URLs and positions come
 * from a JSON config on the moment's share ad.
 */
package com.tencent.gallerymanager.ui.main.story.moment;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.EGL14;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.advertisement.ads.MomentShareHongbaoAd;
import com.tencent.gallerymanager.business.image.ImageInfoManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.config.ImagePathUtils;
import com.tencent.gallerymanager.event.MomentEvent;
import com.tencent.gallerymanager.glide.GlideRequestManager;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.report.moment.MomentReporter;
import com.tencent.gallerymanager.report.share.ShareReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.stat.params.StatParams;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.dialog.ConfirmDialog;
import com.tencent.gallerymanager.ui.dialog.DialogBuilder;
import com.tencent.gallerymanager.ui.main.moment.MomentVideoEncoder;
import com.tencent.gallerymanager.ui.main.moment.MomentRectHelper;
import com.tencent.gallerymanager.ui.main.moment.model.MomentModel;
import com.tencent.gallerymanager.ui.main.moment.template.MomentTemplate;
import com.tencent.gallerymanager.ui.main.moment.template.MomentTemplateFactory;
import com.tencent.gallerymanager.ui.view.ProgressImageView;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.AppUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.ResUtils;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.share.ShareUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.wscl.common.log.LogUtils;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that encodes one moment to video and then shares it; it can only work with a non-zero
 * momentTag whose MomentModel has at least one image.
 */
@Deprecated
public class StoryMomentSaveActivity extends BaseActivity implements View.OnClickListener {
    private static final String logTag = StoryMomentSaveActivity.class.getSimpleName();

    /**
     * Shows the first image while encoding and receives progress values; it is hidden once the
     * video is saved.
     */
    private ProgressImageView previewImage;
    /**
     * Plays the saved file; it stays hidden until save succeeds and loops once prepared.
     */
    private VideoView videoView;

    private View mainImageLayout;
    /**
     * Key for every MomentModel.get call; zero means the extra was absent, and the activity then
     * finishes at once.
     */
    private int momentTag;
    /**
     * albumId, tagId, eventType and templateId are read only to be passed to reportShare.
     */
    private int albumId;
    private int tagId;
    private int eventType;
    private int templateId;
    /**
     * Five badge views in fixed order, 0 to 4, matching the mini-program, timeline, QQ-session,
     * weibo-layout and more buttons in onClick; ad config positions index into this list.
     */
    private ArrayList<ImageView> shareIcons;
    /**
     * Position of the last clicked share button whose badge was visible; -1 until such a click.
     */
    private int selectedShareIndex = -1;
    private View weiboLayout;
    private View shareMoreLayout;
    private ImageView wxSessionImage;
    private int momentType;
    private TextView shareSaveText; // 保存并分享
    private TextView movieNameText;
    private TextView saveSuccessText;

    private View editBtnLayout;

    private GlideRequestManager glideManager;

    /**
     * True from state 0 until an encoder callback or state 1 or 2; written from both the worker
     * and the main thread, and read by exitWithConfirm to decide whether leaving needs
     * confirmation.
     */
    private boolean isSaving = false;

    /**
     * Path of the encoded file, null until the success message arrives; sharing to weibo and
     * "more" passes it as is.
     */
    private String videoPath = null;
    /**
     * Polls left before saving starts without the ready event: with 10 and 200 ms spacing the
     * callback runs at most 11 times, so saving starts no later than about 2200 ms after setup.
     */
    private int retryCount = 10;

    private int horizontalHeight;
    private int verticalHeight;
    private MomentShareHongbaoAd shareHongbaoAd;
    /**
     * Set by onEvent when a MomentEvent of type 1 arrives; only the pre-M polling loop reads it.
     */
    private boolean isSaveReady = false;
    /**
     * Single-item list holding the saved video, built in state 1 and passed to the WeChat and QQ
     * share helpers.
     */
    private ArrayList<ImageInfo> imageInfos;
    /**
     * Created by the worker and cleared by its callbacks; onDestroy releases it under the same
     * monitor the worker uses when creating it.
     */
    private MomentVideoEncoder encoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup happens in initView, which may finish the activity before a layout is set.
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Reads extras, lays out the preview by orientation, starts or schedules encoding, reports the
     * save, and loads ad badge images; each early return leaves the activity finishing with no
     * encoding started.
     */
    private void initView() {

        // Any failure reading extras is swallowed, leaving the affected fields at zero, so a bad
        // intent ends in the momentTag check below.
        try {
            momentTag = getIntent().getIntExtra("extra_moment_tag", 0);
            albumId = getIntent().getIntExtra("extra_album_id", 0);
            tagId = getIntent().getIntExtra("extra_tag_id", 0);
            eventType = getIntent().getIntExtra("extra_event_type", 0);
            templateId = getIntent().getIntExtra("extra_template_id", 0);
            momentType = getIntent().getIntExtra("momentType", 0);
        } catch (Throwable th) {
        }

        // Checked before setContentView, so no views exist when finishing here.
        if (momentTag == 0) {
            StoryMomentSaveActivity.this.finish();
            return;
        }
        horizontalHeight = ResUtils.getDimen(R.dimen.story_moment_save_height_h);
        verticalHeight = ResUtils.getDimen(R.dimen.story_moment_save_height_v);

        glideManager = new GlideRequestManager<>(this);
        setContentView(R.layout.activity_story_moment_save);

        // Badges start hidden; only a successful ad image load in the Glide listener below makes
        // one visible.
        shareIcons = new ArrayList<>();
        shareIcons.add((ImageView) findViewById(R.id.hb_wx));
        shareIcons.add((ImageView) findViewById(R.id.hb_pyq));
        shareIcons.add((ImageView) findViewById(R.id.hb_qq));
        shareIcons.add((ImageView) findViewById(R.id.hb_wb));
        shareIcons.add((ImageView) findViewById(R.id.hb_gd));
        for (ImageView iv : shareIcons) {
            iv.setVisibility(View.GONE);
        }
        weiboLayout = findViewById(R.id.ly_share_weibo);
        wxSessionImage = (ImageView) findViewById(R.id.draw_share_wxsession_img);
        editBtnLayout = findViewById(R.id.ly_share_edit_btn);
        shareMoreLayout = findViewById(R.id.ly_share_more);
        previewImage = (ProgressImageView) findViewById(R.id.iv_preview);
        mainImageLayout = findViewById(R.id.rl_main_img);
        saveSuccessText = (TextView) findViewById(R.id.tv_save_success);
        shareSaveText = (TextView) findViewById(R.id.detail_photo_save_share);
        findViewById(R.id.detail_photo_back_btn).setOnClickListener(this);
        findViewById(R.id.ly_share_mini_programe).setOnClickListener(this);
        findViewById(R.id.ly_share_wxtimeline).setOnClickListener(this);
        findViewById(R.id.ly_share_qqsession).setOnClickListener(this);

        ReportFacade.report(82484);
        shareMoreLayout.setOnClickListener(this);
        shareSaveText.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
        movieNameText = (TextView) findViewById(R.id.tv_photo_movie_name);
        // Hides the weibo entry when that package is not installed; onResume repeats the check,
        // since the app may be installed or removed while this screen is in the background.
        if (!AppUtils.isAppInstalled(this, "com.sina.weibo")) {
            weiboLayout.setVisibility(View.GONE);
        } else {
            ReportFacade.report(82480);
            weiboLayout.setVisibility(View.VISIBLE);
        }

        // A moment with no images cannot be encoded or previewed, so the screen closes.
        if (CollectionUtils.isEmpty(MomentModel.get(momentTag).getImageList())) {
            finish();
            return;
        }
        // The first image is the preview cover; a null entry also closes the screen.
        ImageInfo mainImgInfo = MomentModel.get(momentTag).getImageList().get(0);
        if (mainImgInfo == null) {
            finish();
            return;
        }


        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainImageLayout.getLayoutParams();
        // orientation 0 is a vertical (portrait) video
        if (MomentModel.get(momentTag).getOrientation() == 0) {
            lp.height = verticalHeight;
            lp.topMargin = ResUtils.getDimen(R.dimen.story_moment_save_margin_top_v);
            // Portrait preview is sized 9:16 from its height: with verticalHeight 640 the decode
            // width is 640 * 9 / 16 = 360.
            glideManager.loadImage(previewImage, mainImgInfo, (int) (verticalHeight * 9.f / 16.f), verticalHeight, false);
        } else {
            lp.height = horizontalHeight;
            lp.topMargin = ResUtils.getDimen(R.dimen.story_moment_save_margin_top_h);
            // Landscape preview fills the screen width less a margin on each side, for example
            // 1080 - 2 * 48 = 984 pixels wide at horizontalHeight.
            int imgWidth = ScreenUtils.getScreenWidth(AppContextHolder.context) - ResUtils.getDimen(R.dimen.story_moment_save_margin_side) * 2;
            glideManager.loadImage(previewImage, mainImgInfo, imgWidth, horizontalHeight, false);
        }

        videoView = (VideoView) findViewById(R.id.vv);
        // Nothing happens on completion; repeating is handled by setLooping in the prepared
        // listener set in onResume.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
        // Below Android O the video surface is put on top of the window so it is not hidden behind
        // other views.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
            videoView.setZOrderOnTop(true);
        // 0: saving in progress
        updateViewState(0);
        // On M and later encoding starts immediately; earlier versions first wait for isSaveReady,
        // polling every 200 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startSaving();
        } else {
            // wait for the ready event, polling up to retryCount times before saving anyway
            getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stops the polling chain once the activity is no longer alive, so no encoder
                    // starts for a closed screen.
                    if (!isAlive()) return;
                    if (isSaveReady) {
                        startSaving();
                    } else if (retryCount-- > 0) {
                        getMainHandler().postDelayed(this, 200);
                    } else {
                        startSaving();
                    }
                }
            }, 200);
        }


        // The last argument is true when either the title or the subtitle of the moment is
        // non-empty.
        MomentReporter.reportSave(MomentModel.get(momentTag).getTemplateId(),
                MomentModel.get(momentTag).getDrawMoment().id,
                MomentModel.get(momentTag).getStyleId(),
                !TextUtils.isEmpty(MomentModel.get(momentTag).getTitleInfo().title) ||
                        !TextUtils.isEmpty(MomentModel.get(momentTag).getTitleInfo().subTitle));
        ReportFacade.report(80154, StatParams.build(29, 0, ""));


        // The ad is looked up by the moment's template id and is also kept for the weibo share
        // title.
        shareHongbaoAd = MomentModel.get(momentTag).getShareHongbaoAd(MomentModel.get(momentTag).getTemplateId());
        if (shareHongbaoAd != null && !TextUtils.isEmpty(shareHongbaoAd.iconConfig)) {
            JSONArray jsonArray = null;
            // A malformed config leaves jsonArray null and no badges are loaded.
            try {
                jsonArray = new JSONObject(shareHongbaoAd.iconConfig).optJSONArray("urls");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    String imgUrl = jsonObject.optString("url");
                    String indexString = jsonObject.optString("index");
                    if (!TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(indexString)) {
                        // The index field is a comma list of badge positions, so "0, 3" yields
                        // positions 0 and 3 after trim; entries that are not integers are skipped.
                        String[] indexs = indexString.split(",");
                        if (!CollectionUtils.isEmpty(indexs)) {
                            for (String item : indexs) {
                                int position;
                                try {
                                    position = Integer.parseInt(item.trim());
                                } catch (NumberFormatException e) {
                                    continue;
                                }
                                // Positions outside 0 to 4 are ignored, so a config cannot index
                                // past the five badges.
                                if (position >= 0 && position < shareIcons.size()) {
                                    // Copied into a final local so the listener refers to the
                                    // position of this iteration.
                                    final int index = position;
                                    com.bumptech.glide.Glide.with(this)
                                            .asBitmap()
                                            .apply(RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC))
                                            .listener(new com.bumptech.glide.request.RequestListener<Bitmap>() {
                                                // Shows the bitmap on its badge; returning false
                                                // lets Glide still deliver the result to the target
                                                // below.
                                                @Override
                                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                                    shareIcons.get(index).setImageBitmap(resource);
                                                    shareIcons.get(index).setVisibility(View.VISIBLE);
                                                    return false;
                                                }

                                                @Override
                                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                    return false;
                                                }
                                            })
                                            .load(Uri.parse(imgUrl))
                                            .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                                @Override
                                                public void onLoadFailed(Drawable errorDrawable) {
                                                    super.onLoadFailed(errorDrawable);
                                                }

                                                @Override
                                                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                                }
                                            });

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread; only event type 1 matters, marking the moment ready for the pre-M
     * save path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MomentEvent event) {
        if (event == null) return;
        if (event.type == 1)
            isSaveReady = true;
    }

    /**
     * Starts background encoding and turns its results into handler messages, so the view changes
     * in updateViewState run on the main thread; startTime lets success and cancel reports carry
     * elapsed milliseconds.
     */
    private void startSaving() {
        final long startTime = System.currentTimeMillis();
        startVideoSave(new MomentVideoEncoder.EncodeCallback() {
            @Override
            public void onSuccess(String resultPath) {
                // Message 1 carries the result path for handleMessage.
                handler.obtainMessage(1, resultPath).sendToTarget();
                ReportFacade.report(82314);
                ReportFacade.report(80154,
                        StatParams.build(29, 4, String.valueOf(System.currentTimeMillis() - startTime)));
            }

            @Override
            public void onFail(int errorId, String msg, Throwable throwable) {
                LogUtils.i(logTag, "onSaveFail errorId = " + errorId);
                // Message 2 carries the error id boxed as an Integer; handleMessage does not read
                // it.
                handler.obtainMessage(2, errorId).sendToTarget();
                ReportFacade.report(80154,
                        StatParams.build(29, 3, "E:" + errorId));
            }

            @Override
            public void onProgress(int progress) {
                // Progress goes straight to the preview view rather than through the handler.
                previewImage.setProgress(progress);
            }

            @Override
            public void onCancel() {
                ReportFacade.report(80154,
                        StatParams.build(29, 5, String.valueOf(System.currentTimeMillis() - startTime)));
            }
        });
        // Reported right after the worker is queued, before encoding finishes; the report id
        // depends only on orientation.
        if (MomentModel.get(momentTag).getOrientation() == 0)
            ReportFacade.report(82282);
        else
            ReportFacade.report(82281);
    }

    /**
     * Handler messages from the encoder callbacks: 1 stores the path and shows the success state,
     * 2 shows the failure state; other codes are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // save succeeded
                videoPath = (String) msg.obj;
                // videoPath must be set before state 1, which builds the share list and the video
                // URI from it.
                updateViewState(1);
                break;
            case 2: // save failed
                updateViewState(2);
                break;
        }
    }

    /**
     * Switches the screen among three states: 0 saving, 1 saved, 2 failed; state 1 needs videoPath
     * to be non-null.
     */
    private void updateViewState(int state) {
        switch (state) {
            case 0: // saving
                // Marks saving so back navigation asks for confirmation, and hides edit, share and
                // video views until a result arrives.
                isSaving = true;
                editBtnLayout.setVisibility(View.GONE);
                shareSaveText.setVisibility(View.GONE);
                movieNameText.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                saveSuccessText.setText(R.string.light_is_ready);
                saveSuccessText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                saveSuccessText.setTextColor(ResUtils.getColor(R.color.standard_font_sub_color));
                break;
            case 2: // save failed
                // On failure the preview stays visible with failure text and the share buttons
                // stay hidden, so nothing refers to a missing file.
                isSaving = false;
                editBtnLayout.setVisibility(View.GONE);
                shareSaveText.setVisibility(View.GONE);
                movieNameText.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                saveSuccessText.setText(R.string.save_fail);
                saveSuccessText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                saveSuccessText.setTextColor(ResUtils.getColor(R.color.dialog_title_color));
                break;
            case 1: // save succeeded
                isSaving = false;
                // Builds the share list from the saved file, with its info filled in by
                // ImageInfoUtils.updateInfo.
                imageInfos = new ArrayList<>();
                ImageInfo img = new ImageInfo();
                img.path = videoPath;
                ImageInfoUtils.updateInfo(img, true);
                imageInfos.add(img);

                // Setting the URI prepares the video; the prepared listener installed in onResume
                // then starts and loops it.
                Uri uri = Uri.fromFile(new File(videoPath));
                videoView.setVisibility(View.VISIBLE);
                videoView.setVideoURI(uri);
                previewImage.setVisibility(View.GONE);
                // The share text, edit and share views appear only once a file exists.
                movieNameText.setText(R.string.share_to_you_friend_and_wish_like);
                movieNameText.setVisibility(View.VISIBLE);

                editBtnLayout.setVisibility(View.VISIBLE);
                shareSaveText.setVisibility(View.VISIBLE);
                saveSuccessText.setText(R.string.save_ok);
                saveSuccessText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                saveSuccessText.setTextColor(ResUtils.getColor(R.color.dialog_title_color));
                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // A failure while pausing playback is ignored.
        try {
            if (videoView != null)
                videoView.pause();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped first; errors here and in releasing the encoder are ignored so
        // teardown continues.
        try {
            if (videoView != null)
                videoView.stopPlayback();
        } catch (Exception e) {
        }
        try {
            // Holds the monitor the worker uses for its isAlive check and encoder creation, so the
            // two steps do not interleave with this release.
            synchronized (this) {
                if (encoder != null)
                    encoder.release();
            }
        } catch (Exception e) {
        }
        // Only on versions before M is the moment released here, matching the versions that waited
        // for the ready event.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) MomentModel.release(momentTag);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            // Reinstalled on each resume; the player starts and loops as soon as it is prepared,
            // and errors are ignored.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        mp.start();
                        mp.setLooping(true);
                    } catch (Exception e) {
                    }
                }
            });
            // Resumes playback after onPause paused it.
            videoView.resume();
        }
        if (!AppUtils.isAppInstalled(this, "com.sina.weibo")) {
            weiboLayout.setVisibility(View.GONE);
        } else {
            weiboLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        exitWithConfirm();
    }

    /**
     * While saving, asks before leaving: the positive button only closes the dialog, and the
     * negative one finishes with RESULT_CANCELED; when not saving it finishes with RESULT_OK.
     */
    private void exitWithConfirm() {
        if (isSaving) {
            DialogBuilder customBuilder = new DialogBuilder(this);
            // The dialog cannot be dismissed without choosing a button.
            customBuilder.cancelable = false;
            customBuilder.title = ResUtils.getString(R.string.moment_save_exit_save);
            customBuilder.message = ResUtils.getString(R.string.moment_save_exit_or_not);
            customBuilder.negativeText = ResUtils.getString(R.string.moment_save_exit_save);
            customBuilder.positiveText = ResUtils.getString(R.string.moment_save_continue_save);
            customBuilder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            customBuilder.negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StoryMomentSaveActivity.this.setResult(RESULT_CANCELED);
                    StoryMomentSaveActivity.this.finish();
                }
            };
            new ConfirmDialog(this, customBuilder).show();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }


    /**
     * Sends the share report with the ids read from the intent extras.
     */
    private void reportShare() {
        ShareReporter.getInstance().reportShare(this,
                17,
                albumId,
                tagId,
                eventType,
                templateId
        );
    }

    /**
     * Back and the save-and-share text both go through exitWithConfirm; each share branch records
     * its badge position only if that badge is showing, then calls the matching share helper and
     * reports.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_photo_back_btn:
            case R.id.detail_photo_save_share:
                exitWithConfirm();
                break;
            case R.id.ly_share_wxtimeline:
                if (shareIcons.get(1).getVisibility() == View.VISIBLE) {
                    selectedShareIndex = 1;
                }

                // The template id is passed as the moment index, and the share ad is looked up
                // again for it; the boolean argument differs between the timeline and mini-program
                // buttons.
                int momentIndex = MomentModel.get(momentTag).getTemplateId();
                ShareUtils.shareToWeChat(this, imageInfos, true, momentIndex,
                        MomentModel.get(momentTag).getShareHongbaoAd(momentIndex));
                ReportFacade.report(82315);
                ReportFacade.report(82318);

                reportShare();
                break;
            case R.id.ly_share_mini_programe:
                if (shareIcons.get(0).getVisibility() == View.VISIBLE) {
                    selectedShareIndex = 0;
                }

                int momentIndex2 = MomentModel.get(momentTag).getTemplateId();
                ShareUtils.shareToWeChat(this, imageInfos, false, momentIndex2,
                                MomentModel.get(momentTag).getShareHongbaoAd(momentIndex2));
                ReportFacade.report(82315);
                ReportFacade.report(82316);

                reportShare();
                break;
            case R.id.ly_share_qqsession:
                // The badge position is recorded only when shareToQQ returns true; the reports are
                // sent either way.
                if (ShareUtils.shareToQQ(this, imageInfos)) {
                    if (shareIcons.get(2).getVisibility() == View.VISIBLE) {
                        selectedShareIndex = 2;
                    }
                }
                ReportFacade.report(82315);
                ReportFacade.report(82317);

                reportShare();
                break;
            case R.id.ly_share_weibo:
                // Installation is checked again at click time; if the app is gone a toast is shown
                // and the entry is hidden.
                if (AppUtils.isAppInstalled(this, "com.sina.weibo")) {
                    if (shareIcons.get(3).getVisibility() == View.VISIBLE) {
                        selectedShareIndex = 3;
                    }

                    // Uses the ad's weibo title when present, otherwise the stored preference
                    // string, falling back to the default resource.
                    String shareContent = shareHongbaoAd != null && !TextUtils.isEmpty(shareHongbaoAd.weiboShareTitle) ? shareHongbaoAd.weiboShareTitle : PrefStore.getInstance().getString("S_M_V_2_W_T", ResUtils.getString(R.string.share_moment_video_2_weibo_default_title));
                    ShareUtils.shareToWeibo(this, videoPath, shareContent);
                    ReportFacade.report(82481);
                    ReportFacade.report(82315);

                    reportShare();
                } else {
                    ToastUtils.show(R.string.no_weibo, ToastUtils.TipType.TYPE_ORANGE);
                    weiboLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.ly_share_more:
                if (shareIcons.get(4).getVisibility() == View.VISIBLE) {
                    selectedShareIndex = 4;
                }

                // Shares the raw video path, which is still null if saving has not succeeded.
                ShareUtils.shareToMore(this, videoPath);
                ReportFacade.report(82485);
                break;
        }
    }

    /**
     * Encodes the current moment on the thread pool and forwards each encoder event to callback,
     * which may be null; on success the file is also added to ImageInfoManager.
     */
    public void startVideoSave(final MomentVideoEncoder.EncodeCallback callback) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void run() {
                LogUtils.i("orin", "saveVideo");
                isSaving = true;
                // Bucketed report by image count: 1 to 9 and 10 to 50 send different ids, and 0 or
                // more than 50 send nothing.
                int imageCount = MomentModel.get(momentTag).getImageList().size();
                if (0 < imageCount && imageCount <= 9)
                    ReportFacade.report(82294);
                else if (9 < imageCount && imageCount <= 30)
                    ReportFacade.report(82293);
                else if (30 < imageCount && imageCount <= 50)
                    ReportFacade.report(82293);
                LogUtils.i("orin", "MomentTemplateFactory create");
                MomentTemplate momentTemplate = MomentTemplateFactory.create(
                        MomentModel.get(momentTag).getTemplateId(),
                        MomentModel.get(momentTag).getImageList(),
                        MomentModel.get(momentTag).getOrientation(),
                        momentTag
                );
                // Aborts if the activity has died while the template was built; otherwise the
                // encoder is created under the monitor onDestroy uses.
                synchronized (StoryMomentSaveActivity.this) {
                    if (!isAlive()) return;
                    encoder = new MomentVideoEncoder(StoryMomentSaveActivity.this, momentTemplate);
                }
                // Copies the orientation's video rect so scaling does not change the rect the
                // helper returned.
                RectF matrixSize = new RectF(MomentRectHelper.getVideoRect(MomentModel.get(momentTag).getOrientation()));
                // encode at a higher resolution on large screens
                if (ScreenUtils.getScreenWidth(AppContextHolder.context) > 1080) {
                    matrixSize.right *= 1.5f;
                    matrixSize.bottom *= 1.5f;
                }
                // Output path comes from the draw moment, and the cover path is derived from the
                // first image and the template id.
                String outPutPath = MomentModel.get(momentTag).getDrawMoment().outputPath;
                String coverPath = ImagePathUtils.getCoverPath(MomentModel.get(momentTag).getImageList().get(0),
                        MomentModel.get(momentTag).getTemplateId());
                LogUtils.i("orin", "startEncodeToMp4");
                // Encodes H.264 ("video/avc") with no shared EGL context at the scaled size; the
                // duration is widened to long before being multiplied by 1000, so large values do
                // not overflow int.
                encoder.encodeToMp4(EGL14.EGL_NO_CONTEXT,
                        coverPath,
                        "video/avc",
                        outPutPath,
                        (int) matrixSize.right,
                        (int) matrixSize.bottom,
                        MomentModel.get(momentTag).getAudioPath(),
                        MomentModel.get(momentTag).getAudioStartTime(),
                        MomentModel.get(momentTag).getDrawMoment().duration * 1000L,
                        new MomentVideoEncoder.EncodeCallback() {
                            @Override
                            public void onSuccess(String resultPath) {
                                // Clears isSaving before forwarding, then registers the new file
                                // in ImageInfoManager and drops the encoder reference.
                                isSaving = false;
                                if (callback != null)
                                    callback.onSuccess(resultPath);
                                ImageInfo img = new ImageInfo();
                                img.path = resultPath;
                                ImageInfoUtils.updateInfo(img, true);
                                ImageInfoManager.getInstance().addImage(img);
                                encoder = null;
                            }

                            @Override
                            public void onFail(int errorId, String msg, Throwable throwable) {
                                LogUtils.i(logTag, "onSaveFail");
                                // Failure and cancel also clear isSaving and the encoder
                                // reference, so a later back press exits without a dialog.
                                isSaving = false;
                                if (callback != null)
                                    callback.onFail(errorId, msg, throwable);
                                encoder = null;
                            }

                            @Override
                            public void onProgress(int progress) {
                                if (callback != null)
                                    callback.onProgress(progress);
                            }

                            @Override
                            public void onCancel() {
                                LogUtils.i(logTag, "onCancel");
                                isSaving = false;
                                if (callback != null)
                                    callback.onCancel();
                                encoder = null;
                            }
                        });

                // The length value is the template's frame count times 40, for example 250 frames
                // giving 10000; it is 0 when no template was created.
                ReportFacade.report(82402,
                                StatParams.buildSaveParams(MomentModel.get(momentTag).getDrawMoment().id,
                                        !TextUtils.isEmpty(MomentModel.get(momentTag).getTitleInfo().title) || !TextUtils.isEmpty(MomentModel.get(momentTag).getTitleInfo().subTitle),
                                        MomentModel.get(momentTag).getTemplateId(),
                                        MomentModel.get(momentTag).getStyleId(),
                                        momentType == 1,
                                        MomentModel.get(momentTag).getImageList().size(),
                                        MomentModel.get(momentTag).getImageList(),
                                        momentTemplate != null ? (momentTemplate.getFrameCount() * 40L) : 0L,
                                        MomentModel.get(momentTag).getOrientation(),
                                        0
                                )
                );
            }
        });
    }
}
