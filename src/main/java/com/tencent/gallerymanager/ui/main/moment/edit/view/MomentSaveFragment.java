/*
 * Builds the screen that saves a moment video and then offers sharing. When the view is created,
 * initViews reads the arguments and takes the session from the host activity; it needs that
 * session to hold at least one image. It then sizes the preview and starts encoding on a pool
 * thread through startMakeVideo. Encoder callbacks post handler messages: 1 means saved, 2 means
 * failed and 3 means progress. onMessage applies them on the UI side through setViewState, which
 * switches between the saving, saved and failed layouts. After a save, the share rows hand the
 * one-item imageList to ShareHelper, a grid recommends other templates, and exitPage either asks
 * for confirmation or pops the back stack and notifies SaveCallback.
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.report.operation.CloudOperationReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;
import com.tencent.gallerymanager.cloudconfig.configfile.advertise.OperateConfig;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.MomentMusicInfo;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.CloudShareDialog;
import com.tencent.gallerymanager.ui.main.FrameActivityLauncher;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.classification.ClassifyDetailSpanndActivity;
import com.tencent.gallerymanager.ui.main.moment.MomentTemplateCache;
import com.tencent.gallerymanager.ui.main.moment.MomentVideoEncoder;
import com.tencent.gallerymanager.ui.main.moment.MomentVideoPlayer;
import com.tencent.gallerymanager.ui.main.moment.VideoSizes;
import com.tencent.gallerymanager.ui.main.moment.banner.TemplateViewHolder;
import com.tencent.gallerymanager.ui.main.moment.model.MomentSession;
import com.tencent.gallerymanager.ui.main.moment.model.ShareInfo;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;
import com.tencent.gallerymanager.ui.main.moment.music.MusicDataManager;
import com.tencent.gallerymanager.ui.main.moment.report.StoryReport;
import com.tencent.gallerymanager.ui.main.story.moment.StoryMomentActivity;
import com.tencent.gallerymanager.ui.main.timeline.jump.JumpDispatcher;
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity;
import com.tencent.gallerymanager.ui.view.ProgressImageView;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.util.share.ShareHelper;
import com.tencent.gallerymanager.videoplay.OnlineVideoPlayActivity;

import common.foundation.platform.app.base.context.AppContextHolder;
import common.foundation.network.http.HttpClient;
import common.foundation.network.http.request.HttpRequestBuilder;
import common.foundation.network.http.request.ParamRequestBuilder;
import crypto.digest.DigestUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Response;

/**
 * 描述：保存视频页
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class MomentSaveFragment extends MomentVideoView implements
        View.OnClickListener, ViewClickCallback {
    /**
     * Argument keys that newInstance writes and initViews reads back. A missing value falls back
     * to 0, an empty string or false.
     */
    public static final String EXTRA_ALBUM_ID = "extra_album_id";
    public static final String EXTRA_TAG_ID = "extra_tag_id";
    public static final String EXTRA_EVENT_TYPE = "extra_event_type";
    public static final String EXTRA_TEMPLATE_ID = "extra_template_id";
    public static final String EXTRA_MOMENT_TYPE = "momentType";
    public static final String EXTRA_TEMPLATE_JSON = "template_json_info";
    public static final String EXTRA_SCENE_FROM = "scene_from";
    public static final String EXTRA_MARKET = "extra_is_market";
    public static final String EXTRAS_IS_FROM_STORY_TAB_SHARE = "extra_is_from_story_tab_share";
    private static final String TAG = MomentSaveFragment.class.getSimpleName();
    private View rootView;
    /**
     * Stays null until setViewState(1) rebuilds it as a single ImageInfo for the saved file. Every
     * share row passes this list, so the rows only have content after a save.
     */
    private ArrayList<ImageInfo> imageList;
    private ShareInfo shareInfo;
    /**
     * Stays -1 until a share row is clicked while its configured icon is visible. onResume shows
     * the share-back button only when this is 0 or more.
     */
    private int selectedShareIndex = -1;
    /**
     * Toggled between 1 and 0 by the share_level_group row; 0 pairs with the checked box image.
     * Both cloud-link share methods pass it through.
     */
    private int shareLevel = 1;
    /**
     * Holds the four icon views at indexes 0 to 3 in a fixed order. Configured icon indexes in
     * showShareIcons and the selectedShareIndex checks in onClick index into this list.
     */
    private ArrayList<ImageView> shareIcons;
    private int albumId;
    private int tagId;
    private int eventType;
    private int templateId;
    private int momentType;
    private String templateJson;
    private int sceneFrom;
    private boolean isMarket;
    private boolean isFromStoryShare = false;
    private SaveCallback callback;
    private ImageView shareBackImage;
    private TextView shareTips;
    /**
     * True while encoding runs, set by state 0 and by a non-thumb startMakeVideo, and false again
     * in state 1 or 2. While it is true, exitPage shows the confirm dialog instead of leaving.
     */
    private boolean isSaving = false;
    /**
     * The latest encoder percentage. The onProgress callback writes it before posting message 3,
     * and onMessage case 3 and state 0 read it to build the saving text.
     */
    private int savingProgress = 0;
    /**
     * Set from message 1 before setViewState(1) runs. State 1 builds the video Uri and imageList
     * from it, and the "more" share row sends it directly.
     */
    private String savedVideoPath = null;
    private VideoView videoView;
    private View saveShareView;
    private TextView saveSuccessText;
    private TextView savingText;
    private View mainWrap;
    private ProgressImageView previewImage;

    private EditText editText;
    private ImageView checkbox;
    private ViewGroup shareLevelGroup;

    private TextView middleTitle;
    private View recommendTitle;
    private RecyclerView recommendRecycler;
    private TemplateAdapter adapter;
    private MomentTemplateCache templateLoader;
    private GlideImageLoader imageLoader;

    private View shareInfoView;
    private ImageView shareBg;
    private View shareLayout;
    /**
     * Preview box height for playback index 0; the preview width is derived from it as 9/16 of it.
     */
    private int portraitHeight;
    private View makeVideoBanner;
    private ImageView bannerImage;
    private ImageView bannerClose;
    /**
     * Kept in a field so the banner click listener can read jumpPath after initViews returns.
     */
    private OperateConfig bannerConfig;
    /**
     * Session from the host activity that supplies the images, template id and cover and music
     * flags. Nearly every step from here on dereferences it.
     */
    private MomentSession momentInfo;

    /**
     * Sets up the whole page in one pass: arguments, share configuration, the optional banner,
     * preview sizing, the encoding start and the recommended templates. It returns early and
     * finishes the activity when there is no session, no images or a null first image. Views
     * looked up after such an exit stay null.
     */
    private void initViews() {
        // Any Throwable here is swallowed, for example from a failed cast when the host is not
        // StoryMomentActivity, or from null arguments. Fields then keep their defaults, and the
        // null-session check below ends the page.
        try {
            momentInfo = ((StoryMomentActivity) getActivity()).getContentModel();
            albumId = getArguments().getInt(EXTRA_ALBUM_ID, 0);
            tagId = getArguments().getInt(EXTRA_TAG_ID, 0);
            eventType = getArguments().getInt(EXTRA_EVENT_TYPE, 0);
            templateId = getArguments().getInt(EXTRA_TEMPLATE_ID, 0);
            // The session's template id replaces the argument. This is why newInstanceFromStory
            // can pass 0 for the template.
            if (momentInfo != null) templateId = momentInfo.getTemplateId();
            momentType = getArguments().getInt(EXTRA_MOMENT_TYPE, 0);
            templateJson = getArguments().getString(EXTRA_TEMPLATE_JSON, "");
            sceneFrom = getArguments().getInt(EXTRA_SCENE_FROM, 0);
            isMarket = getArguments().getBoolean(EXTRA_MARKET, false);
            isFromStoryShare = getArguments().getBoolean(EXTRAS_IS_FROM_STORY_TAB_SHARE, false);
            // Scenes 8 and 10 each add their own entry report item; other scenes add none here.
            if (8 == sceneFrom) {
                ReportFacade.addItem(83961);
            } else if (10 == sceneFrom) {
                ReportFacade.addItem(83866);
            }
        } catch (Throwable E) {
        }
        // Without a session there is nothing to encode or share, so the activity is finished
        // before any view is wired.
        if (null == momentInfo) {
            getActivity().finish();
            return;
        }

        // The order of these four lookups fixes the meaning of indexes 0 to 3 used by
        // showShareIcons and onClick. All four start hidden, and an icon becomes visible only when
        // its configured bitmap loads.
        shareIcons = new ArrayList<>();
        shareIcons.add((ImageView) rootView.findViewById(R.id.hb_qq));
        shareIcons.add((ImageView) rootView.findViewById(R.id.hb_wx));
        shareIcons.add((ImageView) rootView.findViewById(R.id.hb_pyq));
        shareIcons.add((ImageView) rootView.findViewById(R.id.hb_gd));
        for (ImageView iv : shareIcons) {
            iv.setVisibility(View.GONE);
        }

        // When parsing yields null, the share-info panel, tips and back image are never looked up.
        // showShareTips and onResume guard against that by checking shareInfo first.
        shareInfo = ShareInfo.parse(templateJson);

        if (shareInfo != null) {
            shareInfoView = rootView.findViewById(R.id.rel_share_info);
            shareBg = (ImageView) rootView.findViewById(R.id.iv_share_bg);
            shareBackImage = (ImageView) rootView.findViewById(R.id.iv_share_back);
            shareTips = (TextView) rootView.findViewById(R.id.tv_share_tips);

            // The panel appears only after the background bitmap has loaded, so a failed load or
            // an empty URL leaves it hidden.
            if (!TextUtils.isEmpty(shareInfo.shareBg)) {
                Glide.with(this).asBitmap().apply(RequestOptions
                        .diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .load(Uri.parse(shareInfo.shareBg))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                shareInfoView.setVisibility(View.VISIBLE);
                                shareBg.setImageBitmap(resource);
                            }
                        });
            }
            showShareIcons();
        }

        bannerConfig = ConfigFileAccessor.getOperateConfig();
        boolean hasCloseBanner = PrefStore.getInstance().getBoolean("has_close_make_video_banner", false);
        long now = System.currentTimeMillis();
        // The banner is built only when all of these hold: it was never closed before, a config
        // exists with its switch on, and the current time lies strictly between startTime and
        // endTime. A time exactly at either bound keeps it off. Note that the banner stays hidden
        // here; setViewState(1) shows it.
        if (!hasCloseBanner && bannerConfig != null && bannerConfig.isSwitch
                && now > bannerConfig.startTime && now < bannerConfig.endTime) {
            makeVideoBanner = rootView.findViewById(R.id.make_video_banner);
            makeVideoBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportFacade.addItem(85188);
                    JumpDispatcher.jump(getContext(), bannerConfig.jumpPath, 0);
                }
            });
            bannerImage = (ImageView) rootView.findViewById(R.id.image_banner);
            bannerClose = (ImageView) rootView.findViewById(R.id.tv_close);
            Glide.with(this).asBitmap().apply(RequestOptions
                    .diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .load(bannerConfig.contentUrl)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // The alive check stops a late load from touching views after the
                            // fragment's view is gone. The new height keeps the bitmap's aspect
                            // ratio across the screen width. For example, a 1080×360 bitmap on a
                            // 1440-pixel-wide screen gives 360*1440/1080 = 480.
                            if (isViewAlive()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int height = resource.getHeight() * ScreenUtils.getScreenWidth() / resource.getWidth();
                                        ViewGroup.LayoutParams lp = bannerImage.getLayoutParams();
                                        lp.height = height;
                                        bannerImage.setLayoutParams(lp);
                                        bannerImage.setImageBitmap(resource);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
            // Closing hides the banner and stores the flag, so the check above skips the banner on
            // every later visit.
            bannerClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeVideoBanner.setVisibility(View.GONE);
                    PrefStore.getInstance().putBoolean("has_close_make_video_banner", true);
                }
            });
            // The close button is shown only when the config allows closing; otherwise the banner
            // cannot be dismissed.
            if (bannerConfig.canClose) {
                bannerClose.setVisibility(View.VISIBLE);
            }
        }

        GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.story_moment_save_height_h);
        portraitHeight = GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.story_moment_save_height_v);
        imageLoader = new GlideImageLoader<>(this);
        shareLayout = rootView.findViewById(R.id.share_layout);
        // With share info present, the share layout gets the second bottom margin to make room for
        // the share-info panel.
        if (shareInfo != null) {
            ((RelativeLayout.LayoutParams) shareLayout.getLayoutParams()).bottomMargin = GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.story_moment_save_share_margin_bottom2);
        }
        rootView.findViewById(R.id.ly_share_more).setOnClickListener(this);
        previewImage = (ProgressImageView) rootView.findViewById(R.id.iv_preview);
        mainWrap = rootView.findViewById(R.id.rl_wrap_main);
        savingText = (TextView) rootView.findViewById(R.id.tv_saving);
        saveShareView = rootView.findViewById(R.id.detail_photo_save_share);

        recommendTitle = rootView.findViewById(R.id.recommand_title);
        // A two-column grid for recommended templates. Clicks reach onItemClick through this
        // fragment as ViewClickCallback.
        NCGridLayoutManager layoutManager = new NCGridLayoutManager(getActivity(), 2);
        adapter = new TemplateAdapter();
        adapter.setItemClickListener(this);
        recommendRecycler = (RecyclerView) rootView.findViewById(R.id.recommand_rv);
        recommendRecycler.setLayoutManager(layoutManager);
        recommendRecycler.setHasFixedSize(true);
        recommendRecycler.setAdapter(adapter);

        editText = rootView.findViewById(R.id.edit_text);
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){
                ReportFacade.addItem(84026);
            }
        });
        // Prefills the share description from the template when it has one; both cloud-link shares
        // read this field.
        if (momentInfo != null && momentInfo.getTemplateItem() != null && !TextUtils.isEmpty(momentInfo.getTemplateItem().shareDescription)) {
            editText.setText(momentInfo.getTemplateItem().shareDescription);
        }

        middleTitle = (TextView) rootView.findViewById(R.id.middle_title);

        rootView.findViewById(R.id.detail_photo_back_btn).setOnClickListener(this);
        //分享
        rootView.findViewById(R.id.ly_share_mini_programe).setOnClickListener(this);
        rootView.findViewById(R.id.ly_share_wxtimeline).setOnClickListener(this);
        rootView.findViewById(R.id.ly_share_qqsession).setOnClickListener(this);
        ReportFacade.addItem(82484);
        saveShareView.setOnClickListener(this);

        saveSuccessText = (TextView) rootView.findViewById(R.id.tv_save_success);
        TextView checkBoxText = (TextView) rootView.findViewById(R.id.check_xmh_tv);

        checkbox = (ImageView) rootView.findViewById(R.id.iv_checkbox);
        shareLevelGroup = (ViewGroup) rootView.findViewById(R.id.share_level_group);
        shareLevelGroup.setOnClickListener(this);

        // The first image becomes the preview cover, so an empty image list or a null first entry
        // ends the page.
        if (CollectionUtils.isCollectionEmpty(momentInfo.getImages())) {
            getActivity().finish();
            return;
        }
        ImageInfo coverPath = (ImageInfo) momentInfo.getImages().get(0);
        if (null == coverPath) {
            getActivity().finish();
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainWrap.getLayoutParams();
        // Playback index 0 uses a fixed portrait box; for example, a portraitHeight of 640 gives a
        // thumbnail 640*9/16 = 360 wide. Any other index uses a 16:9 landscape box sized to the
        // screen width.
        if (momentInfo.getPlaybackIndex() == 0) {
            lp.height = portraitHeight;
            lp.topMargin = GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.story_moment_save_margin_top_v);
            imageLoader.displayThumbnailSized(previewImage, coverPath, (int) (portraitHeight * 9.0F / 16.0F),
                    portraitHeight, false);
        } else {
            int mMainPadding = GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.story_moment_save_margin_top_h);
            if (shareInfo != null)
                mMainPadding = GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.story_moment_save_margin_top_h2);
            // The width is the real screen width minus two side margins, and the height is 9/16 of
            // that in integer math. For example, 1080 - 2*32 = 1016 gives 1016*9/16 = 571.
            int width = ScreenUtils.getRealScreenWidth(AppContextHolder.appContext)
                    - GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.story_moment_save_margin_side) * 2;
            int height = width * 9 / 16;
            // Drops the top margin to 0 when the margin plus the box height would exceed the
            // screen height minus 400dp. This keeps room for the controls below.
            lp.topMargin = mMainPadding + height > ScreenUtils.getScreenHeight()
                    - GalleryActionUtils.dpToPxNoActivity(400.0F) ? 0 : mMainPadding;
            lp.width = width;
            lp.height = height;
            imageLoader.displayThumbnailSized(previewImage, coverPath, width, height, false);
        }
        if (PrefStore.getInstance().getBoolean("S_O_S_X_F", true)) {
            shareLevelGroup.setVisibility(View.VISIBLE);
        } else {
            shareLevelGroup.setVisibility(View.GONE);
        }

        videoView = (VideoView) rootView.findViewById(R.id.vv);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });

        // Start time for the elapsed-milliseconds values reported from onSaved and onCancel.
        final long startTime = System.currentTimeMillis();

        // Shows the saving layout and sets isSaving before encoding starts, so a back press during
        // the first frames already asks for confirmation.
        setViewState(0);
        // false selects the full-size output path and the higher bit rate in startMakeVideo.
        startMakeVideo(false, new MomentVideoEncoder.EncodeCallback() {
            @Override
            public void onProgress(final int progress) {
                // The preview's progress ring is set straight from the callback. The saving text
                // is refreshed through message 3 in onMessage.
                previewImage.setProgress(progress);
                savingProgress = progress;
                handler.obtainMessage(3).sendToTarget();
            }

            @Override
            public void onSaved(String path) {
                // Registers the new file, with its metadata loaded, in ImageManager before message
                // 1 hands the path to the UI.
                ImageInfo temp = new ImageInfo();
                temp.path = path;
                ImageInfoUtils.loadMetadata(temp, false);
                ImageManager.getInstance().addOrUpdateImage(temp);
                handler.obtainMessage(1, path).sendToTarget();

                ReportFacade.addItem(82314);
                // The elapsed encoding time in milliseconds, sent as a string value.
                String key = ReportKeys.buildVersionedKey(29, 4,
                        String.valueOf(System.currentTimeMillis() - startTime));
                ReportFacade.addParamValues(80154, key);

                StoryReport.reportType22And15(sceneFrom, momentInfo.getTemplateId(), (momentInfo.getTemplateItem() != null) ? momentInfo.getTemplateItem().context : "");

                if (isMarket) {
                    ReportFacade.addItem(83193);
                }
                if (10 == sceneFrom) {
                    ReportFacade.addItem(83867);
                }
                if (12 == sceneFrom) {
                    ReportFacade.addItem(84119);
                }

                if (ClassifyDetailSpanndActivity.isBabyAlbum) {
                    ReportFacade.addItem(84185);
                }

            }

            @Override
            public void onError(int error, String msg, Throwable t) {
                // Message 2 carries the error code in arg1 and {msg, t} in obj, which onMessage
                // unpacks for the failure text. Two reports follow: first "E:" plus the code
                // alone, then the same text extended with the message and, when present, the stack
                // trace.
                handler.obtainMessage(2, error, 0, new Object[]{msg, t}).sendToTarget();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("E:").append(error);
                ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(29, 3, stringBuilder.toString()));
                stringBuilder.append(';').append(msg);
                if (t != null) {
                    stringBuilder.append("\n").append(Log.getStackTraceString(t));
                }
                ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(29, 7, stringBuilder.toString()));
            }

            @Override
            public void onCancel() {
                ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(29, 5, String.valueOf(System.currentTimeMillis() - startTime)));
            }
        });

        // These setup reports run once, and only when a player is available. The cover flag is
        // true when the session has no cover paths or either of them is non-empty.
        if (player != null && momentInfo != null) {
            MomentVideoPlayer mP = player.get();
            if (mP != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    BeaconReporter.reportMomentSave(momentInfo.getTemplateId(),
                            mP.getMusicInfo() == null ? 0 : mP.getMusicInfo().type,
                            momentInfo.isAutoMusic(),
                            momentInfo.getCoverPaths() == null || !TextUtils.isEmpty(momentInfo.getCoverPaths().first) || !TextUtils.isEmpty(momentInfo.getCoverPaths().second));
                }
                ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(29, 0, ""));

                if (null != momentInfo.getTemplateItem()) {
                    StoryReport.reportType21And14(sceneFrom, momentInfo.getTemplateId(), momentInfo.getTemplateItem().context);
                }
            }
        }

        // Called last so a cached template list can fill the adapter right away.
        loadTemplates();
    }

    /**
     * Creates the template cache once. Its callback pushes lists that arrive later, and a list
     * already available from getTemplates is pushed immediately. A null list is ignored on both
     * paths. The grid itself becomes visible only in setViewState(1), and only when the cache
     * reports templates.
     */
    private void loadTemplates() {
        if (templateLoader == null) {
            templateLoader = new MomentTemplateCache(getActivity(), new Function1<ArrayList<TemplateConfigItem>, Unit>() {
                @Override
                public Unit invoke(ArrayList<TemplateConfigItem> templateConfigItems) {
                    if (null != templateConfigItems) {
                        updateTemplateList(templateConfigItems);
                    }
                    return null;
                }
            });
        }
        ArrayList<TemplateConfigItem> templates = templateLoader.getTemplates(templateId);
        if (null != templates) {
            updateTemplateList(templates);
        }
    }

    /**
     * Replaces the adapter's list by reference and redraws every row; this is a no-op before the
     * adapter exists.
     */
    private void updateTemplateList(ArrayList<TemplateConfigItem> templates) {
        if (null != adapter) {
            adapter.setData(templates);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 上报视频保存成功
     */
    private void reportSavedVideo() {

        // Fills the four parameters from AccountInfoManager depending on login type. isQqLoggedIn
        // is checked first, so with both logins that branch wins. The sign is a digest of the two
        // ids, a fixed separator and the millisecond timestamp. With neither login, sign stays
        // empty and no request is sent.
        String unionID = "";
        String openId = "";
        String t = "";
        String sign = "";
        if (AccountInfoManager.getInstance().isQqLoggedIn()) {
            unionID = AccountInfoManager.getInstance().getHeadUrl();
            openId = AccountInfoManager.getInstance().getOpenId();
            t = String.valueOf(System.currentTimeMillis());
            sign = ((DigestUtil) null).stringMd5Hex(unionID + "_" + openId + "_SIGN_SALT_PLACEHOLDER_" + t);
        } else if (AccountInfoManager.getInstance().isWxLoggedIn()) {
            unionID = AccountInfoManager.getInstance().getWxOpenId();
            openId = AccountInfoManager.getInstance().getQqOpenId();
            t = String.valueOf(System.currentTimeMillis());
            sign = ((DigestUtil) null).stringMd5Hex(unionID + "_" + openId + "_SIGN_SALT_PLACEHOLDER_" + t);
        }
        if (!TextUtils.isEmpty(sign)) {
            final String UnionID = unionID;
            final String OpenId = openId;
            final String T = t;
            final String Sign = sign;
            // Sends the request on a pool thread named reportH5SaveVideo so setViewState(1) does
            // not block. Any exception is printed and dropped, and the response is closed after a
            // success check.
            ThreadPoolManager.getInstance().submitCommon(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpRequestBuilder requestBuilder = ((HttpClient) null).newRequestBuilder();
                        requestBuilder.setUrl("https://api.gallery.example/api/public/minigood/photoGalleryVideoMake");
                        ParamRequestBuilder paramBuilder = (ParamRequestBuilder) requestBuilder;
                        paramBuilder.addParam("unionId", UnionID);
                        paramBuilder.addParam("openId", OpenId);
                        paramBuilder.addParam("t", T);
                        paramBuilder.addParam("sign", Sign);

                        Response response = paramBuilder.build().execute();
                        if (response.isSuccessful()) {
                            String body = response.body().string();
                        }
                        response.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, "reportH5SaveVideo");

        }
    }

    /**
     * Scenes 8 and 13 each add their own operation code before the general one, which is always
     * sent. The context is "" when the session has no template item.
     */
    private void reportShareExposure() {
        if (8 == sceneFrom) {
            StoryReport.reportTemplateOperation(35, 0,
                    templateId, (momentInfo.getTemplateItem() != null) ? momentInfo.getTemplateItem().context : "");
        } else if (13 == sceneFrom) {
            StoryReport.reportTemplateOperation(52, 0,
                    templateId, (momentInfo.getTemplateItem() != null) ? momentInfo.getTemplateItem().context : "");
        }
        StoryReport.reportTemplateOperation(39, 0,
                momentInfo.getTemplateId(), (momentInfo.getTemplateItem() != null) ? momentInfo.getTemplateItem().context : "");
    }

    /**
     * Runs from the encoder's onSaved wrapper in startMakeVideo. Scenes 8 and 13 add scene codes,
     * and the general code follows in every case.
     */
    private void reportSaveComplete() {
        if (8 == sceneFrom) {
            StoryReport.reportTemplateOperation(36, 0,
                    templateId, (momentInfo.getTemplateItem() != null) ? momentInfo.getTemplateItem().context : "");
        } else if (13 == sceneFrom) {
            StoryReport.reportTemplateOperation(53, 0,
                    templateId, (momentInfo.getTemplateItem() != null) ? momentInfo.getTemplateItem().context : "");
        }
        StoryReport.reportTemplateOperation(40, 0,
                templateId, (momentInfo.getTemplateItem() != null) ? momentInfo.getTemplateItem().context : "");
    }

    /**
     * Called at the start of each share-row click. It follows the same rule of scene-specific
     * codes plus one general code.
     */
    private void reportShareClick() {
        if (8 == sceneFrom) {
            StoryReport.reportTemplateOperation(37, 0,
                    templateId, (momentInfo.getTemplateItem() != null) ? momentInfo.getTemplateItem().context : "");
        } else if (13 == sceneFrom) {
            StoryReport.reportTemplateOperation(54, 0,
                    templateId, (momentInfo.getTemplateItem() != null) ? momentInfo.getTemplateItem().context : "");
        }
        StoryReport.reportTemplateOperation(41, 0,
                templateId, (momentInfo.getTemplateItem() != null) ? momentInfo.getTemplateItem().context : "");
    }

    /**
     * Called by the mini-program, session and timeline share rows, but not by the "more" row.
     */
    private void reportMakeVideo() {
        CloudOperationReporter.getInstance().reportOperation(getActivity(),
                17, albumId, tagId, eventType, templateId);
        StoryReport.reportType23And16(sceneFrom, momentInfo.getTemplateId(), (momentInfo.getTemplateItem() != null) ? momentInfo.getTemplateItem().context : "");
        ReportFacade.addIntParamValues(83713, momentInfo.getTemplateId());
    }

    /**
     * Only reports a music segment with arguments (1, 2) on the player, when there is one and the
     * API is 18 or higher. Playback itself is left as it is.
     */
    private void pauseMomentPlayer() {
        MomentVideoPlayer mP = player.get();
        if (mP != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mP.reportMusicSegment(1, 2);
        }
    }

    /**
     * Set only through newInstance; otherwise callback stays null, and exitPage checks for that
     * before every call.
     */
    private void setCallback(SaveCallback callback) {
        this.callback = callback;
    }

    /**
     * Switches the layout: 0 is saving, 1 is saved and 2 is failed. Each case sets isSaving, and
     * every case sets the visibility of most of the same views, so switching between states leaves
     * no leftovers.
     */
    private void setViewState(int state) {
        switch (state) {
            case 0:
                isSaving = true;
                shareLevelGroup.setVisibility(View.GONE);
                shareLayout.setVisibility(View.GONE);
                middleTitle.setVisibility(View.GONE);
                saveShareView.setVisibility(View.GONE);
                saveSuccessText.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                savingText.setVisibility(View.VISIBLE);
                showSavingProgress(savingProgress);
                recommendRecycler.setVisibility(View.GONE);
                recommendTitle.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                mainWrap.setVisibility(View.GONE);
                break;
            case 1:
                isSaving = false;
                // Rebuilds imageList as a single entry for savedVideoPath, so every share row
                // after a save sends exactly the new video.
                imageList = new ArrayList<>();
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.path = savedVideoPath;
                ImageInfoUtils.loadMetadata(imageInfo, true);
                imageList.add(imageInfo);

                Uri uri = Uri.fromFile(new File(savedVideoPath));
                videoView.setVisibility(View.VISIBLE);

                // Playback starts from the prepared listener set in onResume, which starts the
                // video and loops it. onResume normally runs before the save finishes, so that
                // listener is in place by this point.
                videoView.setVideoURI(uri);
                previewImage.setVisibility(View.GONE);
                mainWrap.setVisibility(View.VISIBLE);
                middleTitle.setVisibility(View.VISIBLE);
                saveSuccessText.setVisibility(View.VISIBLE);
                savingText.setVisibility(View.GONE);
                shareLevelGroup.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.VISIBLE);
                // The banner exists only when initViews passed its config and time checks, and it
                // is shown only after a successful save.
                if (makeVideoBanner != null) {
                    makeVideoBanner.setVisibility(View.VISIBLE);
                    ReportFacade.addItem(85187);
                }
                saveShareView.setVisibility(View.VISIBLE);
                // Recommendations appear only when the cache reports templates; otherwise the grid
                // and its title stay hidden.
                if (templateLoader != null && templateLoader.hasTemplates()) {
                    recommendRecycler.setVisibility(View.VISIBLE);
                    recommendTitle.setVisibility(View.VISIBLE);
                }
                editText.setVisibility(View.VISIBLE);
                // Sends the account-linked save report each time the saved state is entered.
                reportSavedVideo();
                break;
            case 2:
                isSaving = false;
                shareLevelGroup.setVisibility(View.GONE);
                middleTitle.setVisibility(View.GONE);
                shareLayout.setVisibility(View.GONE);
                mainWrap.setVisibility(View.GONE);
                saveShareView.setVisibility(View.GONE);
                saveSuccessText.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                savingText.setVisibility(View.GONE);
                recommendRecycler.setVisibility(View.GONE);
                recommendTitle.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                break;
        }

        //保存加载过程中的文案展示
        showShareTips(state);
    }

    /**
     * 以云分享链接形式分享
     *
     * @param radioParams 音乐
     */
    private void shareToQq(MusicDataManager.MusicUrlParams radioParams) {
        // Reads the description typed by the user; a non-empty one adds its own report item.
        String desc = editText.getText().toString();
        if (!TextUtils.isEmpty(desc)){
            ReportFacade.addItem(84027);
        }
        // Shares a cloud link with the saved video, album, collected tag ids, share level,
        // template and optional online-music parameters. Only onShareFinished(true) adds a report;
        // the other listener methods do nothing.
        ShareHelper.shareCloudLinkToFriend(getActivity(),
                imageList,
                albumId,
                desc,
                collectTagIds(),
                shareLevel,
                templateId,
                radioParams,
                new CloudShareDialog.CloudShareListener() {
                    @Override
                    public void onProgress() {
                    }

                    @Override
                    public void onShareFinished(boolean success) {
                        if (success)
                            ReportFacade.addItem(83957);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    /**
     * 分享到朋友圈
     *
     * @param radioParams 音乐
     */
    private void shareToWeChat(MusicDataManager.MusicUrlParams radioParams) {
        // Same flow as shareToQq but through the timeline link call, with a different success
        // report item.
        String desc = editText.getText().toString();
        if (!TextUtils.isEmpty(desc)){
            ReportFacade.addItem(84027);
        }
        ShareHelper.shareCloudLinkToTimeline(getActivity(),
                imageList,
                albumId,
                desc,
                collectTagIds(),
                shareLevel,
                templateId,
                radioParams,
                new CloudShareDialog.CloudShareListener() {
                    @Override
                    public void onProgress() {
                    }

                    @Override
                    public void onShareFinished(boolean success) {
                        if (success)
                            ReportFacade.addItem(83959);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError() {
                    }
                });
    }


    /**
     * Runs only when the config lists icon indexes. It first hides all four share rows, then
     * parses each entry. An index from 0 to 3 re-shows its row (0 session, 1 mini program, 2
     * timeline, 3 more) and, when a background URL is set, loads that image into the matching
     * icon. For example, ["1","3"] leaves only the mini-program and more rows.
     */
    private void showShareIcons() {
        if (shareInfo != null && shareInfo.iconAttachsIndexes != null
                && shareInfo.iconAttachsIndexes.length > 0) {
            rootView.findViewById(R.id.ly_share_qqsession).setVisibility(View.GONE);
            rootView.findViewById(R.id.ly_share_mini_programe).setVisibility(View.GONE);
            rootView.findViewById(R.id.ly_share_wxtimeline).setVisibility(View.GONE);
            rootView.findViewById(R.id.ly_share_more).setVisibility(View.GONE);
            for (int i = 0; i < shareInfo.iconAttachsIndexes.length; i++) {
                String iconIndexStr = shareInfo.iconAttachsIndexes[i];
                if (!TextUtils.isEmpty(iconIndexStr)) {
                    try {
                        // A non-numeric entry throws here, and the catch skips just that entry. An
                        // index outside 0 to 3 neither loads an icon nor shows a row.
                        final int iconIndex = Integer.parseInt(iconIndexStr);
                        if (iconIndex >= 0 && iconIndex < shareIcons.size()
                                && !TextUtils.isEmpty(shareInfo.iconAttachsBg)) {
                            Glide.with(this).asBitmap()
                                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                                    .load(shareInfo.iconAttachsBg)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            shareIcons.get(iconIndex).setImageBitmap(resource);
                                            shareIcons.get(iconIndex).setVisibility(View.VISIBLE);
                                        }
                                    });
                        }
                        if (iconIndex == 0) {
                            rootView.findViewById(R.id.ly_share_qqsession).setVisibility(View.VISIBLE);
                        } else if (iconIndex == 1) {
                            rootView.findViewById(R.id.ly_share_mini_programe).setVisibility(View.VISIBLE);
                        } else if (iconIndex == 2) {
                            rootView.findViewById(R.id.ly_share_wxtimeline).setVisibility(View.VISIBLE);
                        } else if (iconIndex == 3) {
                            rootView.findViewById(R.id.ly_share_more).setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The side spacers are shown whenever config indexes exist, even if no entry parsed.
            rootView.findViewById(R.id.view_left_space).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.view_right_space).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only for state 0: it shows the configured saving wording in place of the back button.
     * Other states leave the tips as they were.
     */
    private void showShareTips(int state) {
        if (shareInfo == null) return;
        if (state == 0) {
            shareTips.setVisibility(View.VISIBLE);
            shareTips.setText(shareInfo.savingWording);
            shareBackImage.setVisibility(View.GONE);
        }
    }

    /**
     * Inserts the percent into the resource's format placeholder; for example, progress 42 becomes
     * "42%".
     */
    private void showSavingProgress(int progress) {
        String savingStr = String.format(GalleryActionUtils.getStringRes(R.string.saving_video), progress + "%");
        savingText.setText(savingStr);
    }

    /**
     * While saving, asks for confirmation in a dialog that cannot be cancelled. The negative
     * button only dismisses, so encoding continues. The positive button calls onSaveStart, pops
     * this fragment and also finishes the activity for story-tab shares. Encoding is cancelled
     * later in onDestroy.
     */
    private void exitPage(boolean isSaveComplete) {
        if (isSaving) {
            DialogParams params = new DialogParams(getActivity());
            params.cancelable = false;
            params.title = GalleryActionUtils.getStringRes(R.string.moment_save_exit_save);
            params.message = GalleryActionUtils.getStringRes(R.string.moment_save_exit_or_not);
            params.positiveText = GalleryActionUtils.getStringRes(R.string.moment_save_exit_save);
            params.negativeText = GalleryActionUtils.getStringRes(R.string.moment_save_continue_save);
            params.negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            params.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) callback.onSaveStart();
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().getSupportFragmentManager().popBackStack();
                        if (isFromStoryShare) {
                            getActivity().finish();
                        }
                    }
                }
            };

            new ButtonDialog(getActivity(), params).show();
        } else {
            // When not saving, the keyboard is hidden and the back stack popped before the
            // callback is chosen. A completed save in scene 9 finishes the activity instead of
            // calling onSaveSuccess, and leaving without a completed save calls onSaveCancel. With
            // a null callback, none of these run.
            hideKeyboard();
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
            if (null != callback) {
                if (isSaveComplete) {
                    if (sceneFrom == 9) {
                        getActivity().finish();
                    } else {
                        callback.onSaveSuccess();
                    }
                } else {
                    callback.onSaveCancel();
                }
            }
            if (isFromStoryShare) {
                getActivity().finish();
            }
        }
    }

    /**
     * Merges the tag ids of all session images into a HashSet, so duplicates collapse and the
     * order is undefined. For example, images tagged {1,2} and {2,3} give three ids. No images
     * gives an empty list.
     */
    private ArrayList<Integer> collectTagIds() {
        Set<Integer> tags = new HashSet<>();
        if (momentInfo.getImages() != null) {
            for (ImageInfo imageInfo : momentInfo.getImages()) {
                if (imageInfo.tagIds != null && imageInfo.tagIds.size() > 0) {
                    tags.addAll(imageInfo.tagIds);
                }
            }
        }
        return new ArrayList<Integer>(tags);
    }

    /**
     * Packs every setting into the argument bundle so initViews can read it back, and stores the
     * callback directly. Any failure is swallowed, and the fragment is always returned.
     */
    public static MomentSaveFragment newInstance(SaveCallback callback,
                                                 int albumId,
                                                 int tagId,
                                                 int eventType, int templateId, int momentType, String templateJson,
                                                 int sceneFrom,
                                                 boolean isMarket,
                                                 boolean isFromStoryTabShare) {
        MomentSaveFragment fragment = new MomentSaveFragment();
        try {
            Bundle bundle = new Bundle();
            bundle.putInt(EXTRA_ALBUM_ID, albumId);
            bundle.putInt(EXTRA_TAG_ID, tagId);
            bundle.putInt(EXTRA_EVENT_TYPE, eventType);
            bundle.putInt(EXTRA_TEMPLATE_ID, templateId);
            bundle.putInt(EXTRA_MOMENT_TYPE, momentType);
            bundle.putString(EXTRA_TEMPLATE_JSON, templateJson);
            bundle.putInt(EXTRA_SCENE_FROM, sceneFrom);
            bundle.putBoolean(EXTRA_MARKET, isMarket);
            bundle.putBoolean(EXTRAS_IS_FROM_STORY_TAB_SHARE, isFromStoryTabShare);
            fragment.setArguments(bundle);

            fragment.setCallback(callback);
        } catch (Throwable E) {
        }
        return fragment;
    }

    public static MomentSaveFragment newInstanceFromStory(SaveCallback callback,
                                                          int momentType, String templateJson,
                                                          int sceneFrom, boolean isMarket,
                                                          boolean isFromStoryTabShare) {
        // Album, tag, event and template are all 0. The template id is later taken from the
        // session in initViews.
        return newInstance(callback, 0, 0, 0, 0, momentType, templateJson, sceneFrom, isMarket, isFromStoryTabShare);
    }

    private void hideKeyboard() {
        // Hides the soft keyboard by the decor view's window token, so focus in editText does not
        // matter.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Encodes on a pool thread and returns early without a player holder. isThumb selects the
     * compress temp path and 2,500,000 bps; otherwise a new video path and 5,000,000 bps are used.
     * The output rectangle comes from the playback index in both cases, and any existing file at
     * the path is deleted first.
     */
    public void startMakeVideo(final boolean isThumb, final MomentVideoEncoder.EncodeCallback callback) {
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            public void run() {
                if (player == null) return;
                if (!isThumb) {
                    isSaving = true;
                }
                int momentImageCount = momentInfo.getImages().size();
                // Buckets the image count into 1 to 9, 10 to 30 and 31 to 50; the last two share
                // one item. A count of 0 or above 50 reports nothing.
                if (momentImageCount > 0 && momentImageCount <= 9) {
                    ReportFacade.addItem(82294);
                } else if (9 < momentImageCount && momentImageCount <= 30) {
                    ReportFacade.addItem(82293);
                } else if (30 < momentImageCount && momentImageCount <= 50) {
                    ReportFacade.addItem(82293);
                }

                MomentVideoPlayer mP = player.get();
                if (mP != null) {
                    String saveFullPath = isThumb ? StoragePaths.getCompressTempPath() : StoragePaths.newVideoFilePath();
                    RectF rectF = isThumb ? new RectF(VideoSizes.getSdRect(momentInfo.getPlaybackIndex())) : new RectF(VideoSizes.getSdRect(momentInfo.getPlaybackIndex()));
                    int bitRate = isThumb ? 2500000 : 5000000;
                    if (FileUtils.fileExists(saveFullPath)) {
                        new File(saveFullPath).delete();
                    }
                    try {
                        // An exception from saveVideo shows the failure state, and the exposure
                        // report is sent only if it returns normally.
                        mP.saveVideo(rectF, bitRate, saveFullPath,
                                new MomentVideoEncoder.EncodeCallback() {
                                    // Forwards each encoder event to the caller's callback.
                                    // onSaved additionally reports completion and the template id
                                    // after the caller has handled the path.
                                    @Override
                                    public void onProgress(int progress) {
                                        callback.onProgress(progress);
                                    }

                                    @Override
                                    public void onSaved(String file) {
                                        callback.onSaved(file);
                                        reportSaveComplete();
                                        ReportFacade.addIntParamValues(83712, momentInfo.getTemplateId());
                                    }

                                    @Override
                                    public void onError(int code, String msg, Throwable e) {
                                        callback.onError(code, msg, e);
                                    }

                                    @Override
                                    public void onCancel() {
                                        callback.onCancel();
                                    }
                                });
                        reportShareExposure();
                    } catch (Throwable e) {
                        // Posts the same message 2 as an encoder error, with {message, throwable},
                        // so the failure layout appears. arg1 is left at 0.
                        handler.obtainMessage(2, new Object[]{e.getMessage(), e}).sendToTarget();
                    }
                    // Image-list statistics are reported after every attempt, whether saveVideo
                    // returned or threw. The duration term is 0 when the player has no director.
                    ReportFacade.addParamValues(82402,
                            ReportKeys.buildImageListReport(
                                    mP.getMusicInfo() == null ? 0 : mP.getMusicInfo().type,
                                    momentInfo.getCoverPaths() == null || !TextUtils.isEmpty(momentInfo.getCoverPaths().first) || !TextUtils.isEmpty(momentInfo.getCoverPaths().second),
                                    momentInfo.getTemplateId(),
                                    momentInfo.isAutoMusic(),
                                    momentType == 1,
                                    momentInfo.getImages().size(), momentInfo.getImages(),
                                    mP != null && mP.getDirector() != null ? mP.getDirector().getTimelineLayer().getDuration() * 33 : 0L,
                                    momentInfo.getPlaybackIndex(),
                                    momentInfo.getTemplateIndex()));
                }
                // Reports the playback orientation even when the player reference was empty.
                if (momentInfo.getPlaybackIndex() == 0) {
                    ReportFacade.addItem(82282);
                } else {
                    ReportFacade.addItem(82281);
                }
            }
        });
    }

    /**
     * btn_make_video downloads the template with source 13. item_make_moment opens the online
     * preview with source 13, but only on a network connection; otherwise it shows a no-network
     * tip. The final report item is added for every click, including other view ids.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (view.getId() == R.id.btn_make_video) {
            TemplateConfigItem item = adapter.getItem(position);
            if (item != null) {
                StoryReport.reportTemplateOperation(50, 0, item.templateId, item.context);
                GalleryActionUtils.downloadTemplate((BaseFragmentActivity) getActivity(), item, 13);
            }
        } else if (view.getId() == R.id.item_make_moment) {
            if (NetworkUtils.isNetConnected(getContext())) {
                TemplateConfigItem item = adapter.getItem(position);
                if (item != null) {
                    StoryReport.reportTemplateOperation(48, 0, item.templateId, item.context);
                    OnlineVideoPlayActivity.launchWithTemplate(getContext(), item, 13);
                }
            } else {
                ToastUtils.showBottomTipByRes(R.string.no_network_go_to_check, ToastUtils.TipType.TYPE_ORANGE);
            }
        }
        ReportFacade.addItem(84028);
    }

    /**
     * Dismisses on the UI thread, and only while the dialog is showing and both the activity and
     * the view are alive. Clearing the field makes repeated calls do nothing.
     */
    @Override
    public void dismissLoading() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null && isActivityAlive() && isViewAlive()
                            && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            });
        }
    }

    /**
     * Runs the posted encoder events in order of arrival: 1 with the saved path, 2 with failure
     * details and 3 to refresh the progress text.
     */
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The path must be stored before setViewState(1), which builds the Uri and
                // imageList from it.
                savedVideoPath = (String) msg.obj;
                setViewState(1);
                middleTitle.setVisibility(View.VISIBLE);
                saveSuccessText.setText(R.string.save_ok);
                break;
            case 2:
                middleTitle.setVisibility(View.INVISIBLE);
                setViewState(2);
                // Both error paths post an Object[] of {message, throwable}. Any other object type
                // is ignored, and cast failures are caught, so the failed layout still stands
                // without text.
                if (msg.obj != null) {
                    try {
                        if (msg.obj instanceof Object[]) {
                            String msgString = (String) ((Object[]) msg.obj)[0];
                            Throwable t = ((Object[]) msg.obj)[1] == null ? null : (Throwable) ((Object[]) msg.obj)[1];
                            String errorMsg = msgString + (t != null ? "\n" + Log.getStackTraceString(t) : "");
                            saveSuccessText.setText(msgString);
                            saveSuccessText.setVisibility(View.VISIBLE);
                            ToastUtils.showBottomTip("保存失败，请重新保存哦", ToastUtils.TipType.TYPE_ORANGE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 3:
                showSavingProgress(savingProgress);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Music parameters are built only for online music, with the title falling back to the
        // author when it is empty. The same parameters serve every share row below.
        MomentVideoPlayer mP = player != null ? player.get() : null;
        MomentMusicInfo musicInfo = mP != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                mP.getMusicInfo() : null;

        MusicDataManager.MusicUrlParams radioParams = null;
        if (musicInfo != null && musicInfo.isOnline()) {
            radioParams = MusicDataManager.createParams(musicInfo.musicId,
                    TextUtils.isEmpty(musicInfo.title) ? musicInfo.author : musicInfo.title);
        }

        switch (view.getId()) {
            case R.id.detail_photo_back_btn:
                exitPage(false);
                break;
            case R.id.detail_photo_save_share:
                // In scene 8, the save button opens frame tab 5 instead of leaving through
                // exitPage.
                if (8 == sceneFrom) {
                    FrameActivityLauncher.startFrameTab(getActivity(), 5);
                } else {
                    exitPage(true);
                }
                break;
            // 分享小程序
            case R.id.ly_share_mini_programe:
                // The index is recorded only when the configured icon is visible, so the
                // share-back button in onResume appears only for configured shares.
                if (shareIcons.get(1).getVisibility() == View.VISIBLE) {
                    selectedShareIndex = 1;
                }
                reportShareClick();

                // The stored flag, default true, chooses between the two paths. When it is false,
                // the row uses shareCloudToWeChat with false; otherwise it uses shareToQq.
                if (!PrefStore.getInstance().getBoolean("S_O_S_X_T", true)) {
                    ShareHelper.shareCloudToWeChat(getActivity(), imageList, false, templateId, shareInfo, radioParams);
                } else {
                    shareToQq(radioParams);
                }
                if (isMarket) {
                    ReportFacade.addItem(83205);
                }
                ReportFacade.addItem(82316);
                ReportFacade.addItem(82315);
                reportMakeVideo();
                pauseMomentPlayer();

                break;
            case R.id.ly_share_more:
                if (shareIcons.get(3).getVisibility() == View.VISIBLE) {
                    selectedShareIndex = 3;
                }
                reportShareClick();
                ShareHelper.shareVideo(getActivity(), savedVideoPath);
                ReportFacade.addItem(82485);
                if (isMarket) {
                    ReportFacade.addItem(83205);
                }
                pauseMomentPlayer();
                break;
            case R.id.ly_share_qqsession:
                // The index is recorded only when the share call returns true and the configured
                // icon is visible.
                if (ShareHelper.shareImagesToQq(getActivity(), imageList)) {
                    if (shareIcons.get(0).getVisibility() == View.VISIBLE) {
                        selectedShareIndex = 0;
                    }
                }
                reportShareClick();
                if (isMarket) {
                    ReportFacade.addItem(83205);
                }
                ReportFacade.addItem(82317);
                ReportFacade.addItem(82315);
                reportMakeVideo();
                pauseMomentPlayer();
                break;
            case R.id.ly_share_wxtimeline:
                if (shareIcons.get(2).getVisibility() == View.VISIBLE) {
                    selectedShareIndex = 2;
                }
                reportShareClick();

                // When the flag is false, this row uses shareCloudToWeChat with true and reports
                // success immediately. Otherwise shareToWeChat reports success from its listener.
                if (!PrefStore.getInstance().getBoolean("S_O_S_X_T", true)) {
                    ShareHelper.shareCloudToWeChat(getActivity(), imageList, true, templateId, shareInfo, radioParams);
                    ReportFacade.addItem(83959);
                } else {
                    shareToWeChat(radioParams);
                }
                if (isMarket) {
                    ReportFacade.addItem(83205);
                }
                ReportFacade.addItem(83958);
                ReportFacade.addItem(82315);
                reportMakeVideo();
                pauseMomentPlayer();
                break;
            case R.id.share_level_group:
                if (getActivity() != null) {
                    // Flips between 1 and 0 and swaps the checkbox image to match. Any other value
                    // is left unchanged.
                    if (shareLevel == 1) {
                        shareLevel = 0;
                        checkbox.setImageResource(R.mipmap.ic_check_box_true);
                    } else if (shareLevel == 0) {
                        shareLevel = 1;
                        checkbox.setImageResource(R.mipmap.ic_check_box_false);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's own layout parameters are not applied.
        // initViews runs before the view is returned, even when it ends the activity.
        rootView = inflater.inflate(R.layout.activity_story_moment_save, null);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops playback and cancels any save still running on the player, so the encoder stops
        // after the page is gone. Each step swallows its own exceptions.
        super.onDestroy();
        try {
            if (null != videoView) {
                videoView.stopPlayback();
            }
        } catch (Exception e) {
        }

        try {
            MomentVideoPlayer mP = player.get();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && mP != null && mP.getMomentSave() != null) {
                mP.getMomentSave().cancel();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through exitPage(false) and is consumed; all other keys are reported
        // unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage(false);
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Pauses the saved-video preview; a failure from the video view is swallowed.
            if (videoView != null) videoView.pause();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            // The listener set here starts the video and loops it once it is prepared. It is
            // installed on each resume before resume() is called.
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
            videoView.resume();
        }
        // After a configured share click, shows the share-back button in place of the tips,
        // provided a back URL exists. The button image comes from shareBackBtn and the click
        // target from shareBackUrl. The bitmap is marked xhdpi so it is scaled for that density
        // when drawn. Clicking opens the web page and finishes the activity.
        if (selectedShareIndex >= 0 && shareInfo != null && !TextUtils.isEmpty(shareInfo.shareBackUrl)) {
            Glide.with(this).asBitmap()
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .load(Uri.parse(shareInfo.shareBackBtn))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            shareTips.setVisibility(View.GONE);
                            shareBackImage.setVisibility(View.VISIBLE);
                            resource.setDensity(DisplayMetrics.DENSITY_XHIGH);
                            shareBackImage.setImageBitmap(resource);
                        }
                    });
            shareBackImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SecureWebViewActivity.startWithFlags(getActivity(), 0, "", shareInfo.shareBackUrl,
                            true, false, 0);
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * Events sent by exitPage. onSaveStart fires when the user confirms leaving mid-save.
     * onSaveSuccess fires when leaving a saved page, except in scene 9. onSaveCancel fires when
     * leaving without a completed save.
     */
    public interface SaveCallback {
        void onSaveStart();

        void onSaveSuccess();

        void onSaveCancel();
    }

    /**
     * Adapter for the recommended-template grid. It shares one selectedIds array with every holder
     * it creates and forwards clicks through the listener, which must be set before the first
     * holder is created. setData only swaps the list, so callers must notify.
     */
    private static class TemplateAdapter extends RecyclerView.Adapter<TemplateViewHolder> {
        private ArrayList<TemplateConfigItem> templates;
        /**
         * One array instance is passed to every holder, so whatever the holders write into it is
         * visible to all of them.
         */
        private Integer[] selectedIds = {-1, -1};
        private ViewClickCallback itemClickListener;

        private TemplateAdapter() {
        }

        @Override
        public int getItemCount() {
            return templates == null ? 0 : templates.size();
        }

        public TemplateConfigItem getItem(int index) {
            // Returns null for indexes outside the list, so click handlers skip stale positions.
            if (index > -1 && index < templates.size()) {
                return templates.get(index);
            } else {
                return null;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
            if (GalleryActionUtils.isValidIndex(position, templates)) {
                TemplateConfigItem item = templates.get(position);
                if (null != item) {
                    holder.bind(item, position, false);
                    // An exposure operation is reported on every bind, so scrolling back over a
                    // row reports it again.
                    StoryReport.reportTemplateOperation(47, 0, item.templateId, item.context);
                }
            }
        }

        @NonNull
        @Override
        public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_make_moment, parent, false);
            return new TemplateViewHolder(itemView, itemClickListener, selectedIds);
        }

        public void setItemClickListener(ViewClickCallback itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public void setData(ArrayList<TemplateConfigItem> templates) {
            this.templates = templates;
        }

    }
}
