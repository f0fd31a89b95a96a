/*
 * Runs the moment video editor inside StoryMomentActivity. It loads the session's photos and
 * template on a worker thread, downloads template resources, builds a renderer and starts playback
 * with music in MomentVideoPlayer. A tab bar opens template, photo, music, text, sticker and
 * filter editors. Player messages and taps move the screen between four edit modes held in
 * editMode (200 bar, 100 sub-panel, 300 sticker tools, 301 time range), with slide animations and
 * player resizing. Edits mark the session as preparing, which makes exit ask about saving; saving
 * passes a template/privilege gate before MomentSaveFragment is added. The host activity must be a
 * StoryMomentActivity, because several methods cast to it.
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.operation.CloudOperationReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.business.wechatmedia.model.WxStoryItem;
import com.tencent.gallerymanager.coupon.CouponManager;
import com.tencent.gallerymanager.story.WxStoryDao;
import com.tencent.gallerymanager.classify.model.IntBox;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.MomentMusicInfo;
import com.tencent.gallerymanager.nicevideoplayer.NiceVideoUtils;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager.DialogBuilder;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.VipUpgradeDialog;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.moment.LogUtil;
import com.tencent.gallerymanager.ui.main.moment.MomentVideoPlayer;
import com.tencent.gallerymanager.ui.main.moment.MomentRenderState;
import com.tencent.gallerymanager.ui.main.moment.PlayerCallback;
import com.tencent.gallerymanager.ui.main.moment.VideoSizes;
import com.tencent.gallerymanager.ui.main.moment.data.IndexHolder;
import com.tencent.gallerymanager.ui.main.moment.data.MomentStateHolder;
import com.tencent.gallerymanager.ui.main.moment.editable.DrawableData;
import com.tencent.gallerymanager.ui.main.moment.editable.ResultCodeUtils;
import com.tencent.gallerymanager.ui.main.moment.imagecut.MomentTemplatePhotoSelectActivity;
import com.tencent.gallerymanager.ui.main.moment.model.ContentInfo;
import com.tencent.gallerymanager.ui.main.moment.model.MomentSession;
import com.tencent.gallerymanager.ui.main.moment.model.ShareInfo;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;
import com.tencent.gallerymanager.ui.main.moment.music.TabViewHolder;
import com.tencent.gallerymanager.ui.main.moment.music.MusicDataManager;
import com.tencent.gallerymanager.ui.main.moment.preview.GifCache;
import com.tencent.gallerymanager.ui.main.moment.preview.VideoThumbnailRetriever;
import com.tencent.gallerymanager.ui.main.moment.report.StoryReport;
import com.tencent.gallerymanager.ui.main.moment.template.BaseMomentRenderer;
import com.tencent.gallerymanager.ui.main.moment.template.MomentTemplateSelector;
import com.tencent.gallerymanager.ui.main.moment.template.TemplateApplier;
import com.tencent.gallerymanager.ui.main.moment.template.TemplateBuilder;
import com.tencent.gallerymanager.ui.main.moment.template.TemplateSquareCache;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager;
import com.tencent.gallerymanager.ui.main.story.moment.MomentResourceManager;
import com.tencent.gallerymanager.ui.main.story.moment.StoryMomentActivity;
import com.tencent.gallerymanager.ui.main.story.moment.bean.MomentInfo;
import com.tencent.gallerymanager.ui.main.story.moment.bean.MomentMessageListener;
import com.tencent.gallerymanager.ui.main.story.moment.bean.MulPhotosMomentInfo;
import com.tencent.gallerymanager.ui.main.story.moment.bean.StoreMomentInfo;
import com.tencent.gallerymanager.ui.main.story.moment.bean.StoryMomentInfo;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;
import com.tencent.gallerymanager.ui.view.EdgeSpacingDecoration;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.CollectionUtils;

import app.lib.crash.report.CrashReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also the click listener for every view wired in initViews, initEditBar and showCloseButton;
 * onClick routes by view id.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MomentEditFragment extends BaseFragment2 implements
        View.OnClickListener {

    private static final String TAG = MomentEditFragment.class.getSimpleName();

    /**
     * Taken in initViews; selectTab commits its sub-editor replacements through it.
     */
    FragmentManager fragmentManager;
    /**
     * Created lazily by showCloseButton and attached to the activity's content root rather than to
     * this fragment's own view.
     */
    ImageView closeButton = null;
    private TextView shareText;
    private ImageView shareIcon;
    /**
     * True from the moment openSaveFragment adds the save screen until one of its callbacks fires;
     * onResume skips resumePlayer while it is set.
     */
    boolean saving = false;
    private MomentVideoPlayer videoPlayer;
    /**
     * Shared thumbnail retriever; preloaded with video paths in loadSelectedImages and cleared in
     * onDestroyView.
     */
    private VideoThumbnailRetriever photoManager;
    private CardView playerCard;
    private MomentInfo momentInfo;
    /**
     * Session object shared with the activity and the player; holds images, template, music and
     * the preparing/exporting flags that drive the save prompt.
     */
    private MomentSession momentData;
    /**
     * Sub-editor placed in moment_edit_ly by selectTab, or null when the last action opened an
     * activity or dialog instead. onKeyDown offers back presses to it first.
     */
    private MomentVideoView currentSubFragment;
    private RecyclerView tabRecyclerView;
    private RecyclerView.Adapter tabAdapter;
    private NCLinearLayoutManager tabLayoutManager;
    // 编辑界面
    private View editBarView;
    /**
     * Panel that hosts the sub-editors; visible in mode 100 and slid in and out by
     * animateEditRootIn/Out.
     */
    private View editRootView;
    // 绘图编辑
    private View timeLayout;
    /**
     * Sticker tool row (time, change sticker, text, OK), visible in mode 300.
     */
    private View drawableEditLayout;
    private View bedeckLayout;
    private View textLayout;
    private TimeChoseView timeChoseView;
    private View playIcon;
    private MomentEditMusicFragment musicFragment;
    private BedeckDialogFragment bedeckFragment;
    /**
     * Mirrors the last showBottomBar value passed to resizePlayer, so switchEditMode animates a
     * resize only when the layout really has to change.
     */
    private boolean bottomBarShown;
    /**
     * Sticker picked on the video through event 400. Its width and height fields hold the start
     * and length of its visible range at 30 units per second; see the time chooser listener in
     * initEditBar.
     */
    private DrawableData selectedEditable;
    /**
     * Set through setEditType before loading; values 8 and 13 each add one extra template report
     * in loadMomentData.
     */
    private int editType;
    /**
     * Added in startPlayerWithMusic. Callbacks may arrive off the main thread, so loading changes
     * go through runOnUiThread; each one ignores any player other than the current one and a dead
     * activity.
     */
    PlayerCallback playerListener = new PlayerCallback() {

        @Override
        public void onPrepared(MomentVideoPlayer player) {
            // Prepared playback ends the loading shown by initMomentData or by onPaused.
            if (player == videoPlayer && isActivityAlive()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                });
            }
        }

        @Override
        public void onStarted(MomentVideoPlayer player) {
            if (player == videoPlayer && isActivityAlive()) {}
        }

        @Override
        public void onPaused(MomentVideoPlayer player) {
            // A pause reported by the player shows the loading indicator until onPrepared or
            // onReleased dismisses it.
            if (player == videoPlayer && isActivityAlive()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(null);
                    }
                });
            }
        }

        @Override
        public void onCompleted(MomentVideoPlayer player) {
            // Playback loops: completion resumes the player and counts a completion against the
            // template id.
            if (videoPlayer != null) {
                // 回到开始位置
                videoPlayer.resumeWithCallback(null);
                ReportFacade.addIntParamValues(83710, momentData.getTemplateId());
            }
        }

        @Override
        public void onBuffering(MomentVideoPlayer player) {
            if (player == videoPlayer && isActivityAlive()) {}
        }

        @Override
        public void onSeeked(MomentVideoPlayer player) {
            // Registers a one-shot pre-draw listener that removes itself on the first draw after
            // the seek and lets that draw go ahead by returning true.
            videoPlayer.getTextureView().getViewTreeObserver()
                    .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            videoPlayer.getTextureView().getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                    });
        }

        @Override
        public void onReleased(MomentVideoPlayer player) {
            // Release also dismisses loading, so an indicator shown by onPaused does not stay
            // behind.
            if (player == videoPlayer && isActivityAlive()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                });
            }
        }
    };
    /**
     * Set by loadMomentData once dataReady() passes; startPlayerWithMusic does nothing while it is
     * false, and initMomentData clears it before every load.
     */
    private boolean dataReady = false;
    /**
     * Template id hint, where -1 means none. Set by setStartIndex or parsed from a label in
     * loadMomentData, then passed to MomentTemplateSelector.
     */
    private int startIndex = -1;
    /**
     * Bar position highlighted by EditBarAdapter and centred by scrollTabIntoView; changed only by
     * tabs that open a sub-fragment.
     */
    private int tabIndex = 0;
    /**
     * Current screen state: 200 edit bar, 100 sub-editor panel, 300 sticker tools, 301 sticker
     * time range. After an animated switch it changes only when the slide-out ends.
     */
    private int editMode = 200;
    /**
     * Added in initViews, before any renderer exists, so drawable events from the player reach
     * onDrawableEditEvent. Message 0 carries the current frame in arg1; message 1 carries a
     * MomentStateHolder.
     */
    PlayerCallback messageListener = new PlayerCallback() {

        int lastSecond = -1;

        @Override
        public void onMessage(MomentVideoPlayer player, Message message) {
            switch (message.what) {
                case 0:
                    int currentTime = message.arg1;
                    // While a sticker's time range is being edited, playback is held inside that
                    // range. Example: width 60 and height 90 cover units 60 to 149, so the player
                    // pauses once 149 is reached.
                    if (editMode == 301 && selectedEditable != null) {
                        // 编辑贴纸的时候需要截停，只允许显示当前帧
                        if (currentTime >= selectedEditable.width + selectedEditable.height - 1) {
                            pausePlayer();
                        } else if (videoPlayer != null && videoPlayer.getDirector() != null
                                && currentTime >= videoPlayer.getDirector().getPosition() - 4L) {
                            // 时间滑动条向后移动的时候，进度走到当前位置时截停
                            pausePlayer();
                        }
                    }
                    // Integer division by 30 turns the frame count into whole seconds, so frame 95
                    // is second 3; lastSecond only records the latest value.
                    int currentSecond = currentTime / 30;
                    if (currentSecond != lastSecond) {
                        lastSecond = currentSecond;
                    }
                    break;
                case 1:
                    MomentStateHolder holder = (MomentStateHolder) message.obj;
                    onDrawableEditEvent(holder);
                    break;
            }
        }
    };
    private boolean fromStory = false;
    private boolean clickLocked = false;
    /**
     * Shared by every tab view holder. Tapping position 2 clears the "M_M_N_S_H" preference, which
     * hides the hot badge EditBarAdapter draws on that tab.
     */
    private ViewClickCallback tabClickListener = new ViewClickCallback() {
        @Override
        public void onItemClick(View view, int position) {
            if (position == 2) {
                PrefStore.getInstance().putBoolean("M_M_N_S_H", false);
            }
            selectTab(position);
            scrollTabIntoView();
        }
    };

    /**
     * A fragment recreated by the framework comes through this constructor, so fromStory is false
     * in that case.
     */
    public MomentEditFragment() {
    }

    /**
     * fromStory makes back exit at once and opens the save flow right after the data loads.
     */
    public MomentEditFragment(boolean fromStory) {
        this.fromStory = fromStory;
    }

    /**
     * Collects only the paths of video items and hands them to the shared retriever for
     * preloading. The retriever is taken before the empty check, so onDestroyView can clear its
     * cache even when there were no images.
     */
    private void loadSelectedImages(List<ImageInfo> imageInfos) {
        photoManager = VideoThumbnailRetriever.getInstance();
        if (imageInfos == null || imageInfos.isEmpty()) {
            return;
        }
        List<String> preloads = new ArrayList<>();
        for (ImageInfo info : imageInfos) {
            if (ImageInfoUtils.isVideo(info)) {
                preloads.add(info.path);
            }
        }
        photoManager.preload(preloads);
    }

    /**
     * 初始化控件，获取内容
     */
    private void initViews(View rootView) {
        // StoryMomentActivity owns the moment info and the session. Without moment info the view
        // is left unwired, and loadMomentData then returns early too.
        momentInfo = ((StoryMomentActivity) getActivity()).getMomentInfo();
        if (momentInfo == null) {
            return;
        }
        momentData = ((StoryMomentActivity) getActivity()).getContentModel();
        videoPlayer = (MomentVideoPlayer) rootView.findViewById(R.id.moment_video_player);

        // The player shares the activity's session object, so later changes to momentData are
        // visible to it.
        videoPlayer.setMomentData(momentData);
        tabRecyclerView = rootView.findViewById(R.id.rv_moment_edit_tab);
        tabLayoutManager = new NCLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        tabLayoutManager.setModuleName("moment_edit_tab");
        tabRecyclerView.setLayoutManager(tabLayoutManager);
        int space = GalleryActionUtils.dpToPxNoActivity(10.0F);
        // Inner spacing of 10dp with a negative 12dp third value passed to EdgeSpacingDecoration.
        tabRecyclerView.addItemDecoration(new EdgeSpacingDecoration(space, 0,
                -GalleryActionUtils.dpToPxNoActivity(12.0F), 0));
        tabAdapter = new EditBarAdapter();
        tabRecyclerView.setAdapter(tabAdapter);
        tabRecyclerView.setNestedScrollingEnabled(false);
        ViewGroup layout = (ViewGroup) rootView;
        fragmentManager = getFragmentManager();

        shareText = rootView.findViewById(R.id.tv_share);
        shareText.setOnClickListener(this);
        shareIcon = rootView.findViewById(R.id.iv_share);
        shareIcon.setOnClickListener(this);
        editBarView = rootView.findViewById(R.id.rel_edit_bar);
        editBarView.setVisibility(View.VISIBLE);
        playerCard = (CardView) rootView.findViewById(R.id.cv_player);
        playerCard.setOnClickListener(this);
        editRootView = rootView.findViewById(R.id.rel_edit_root);

        // Type 2 moments may carry a custom save-button image whose URL comes from the label's
        // ShareInfo; once it loads, it replaces the text button.
        if (momentInfo != null && momentInfo.getType() == 2) {
            MulPhotosMomentInfo mulPhotosMomentInfo = (MulPhotosMomentInfo) momentInfo;
            ShareInfo shareInfo = ShareInfo.parse(mulPhotosMomentInfo.label);
            if (shareInfo != null && !TextUtils.isEmpty(shareInfo.momentSaveBtn)) {
                Glide.with(this)
                        .asBitmap()
                        .load(shareInfo.momentSaveBtn)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource,
                                                        Transition<? super Bitmap> transition) {
                                // Marking the bitmap as 320 dpi makes the ImageView scale it as an
                                // xhdpi asset instead of at the screen density.
                                resource.setDensity(320);
                                shareIcon.setImageBitmap(resource);
                                shareIcon.setVisibility(View.VISIBLE);
                                shareText.setVisibility(View.GONE);
                            }
                        });
            }
        }

        videoPlayer.addListener(messageListener);
        // Initial layout has no open panel and no animation; the card is sized from the playback
        // index's HD rect.
        resizePlayer(false, false);
        // Must come after playerCard and the other views are looked up; it inflates the time stub,
        // which works only once per view.
        initEditBar(rootView);

        showCloseButton();
    }

    /**
     * True for any mode in the 300s: 300 and 301 divide to 3, while 100 and 200 divide to 1 and 2.
     */
    private boolean isTemplateMode(int mode) {
        return mode / 100 == 3;
    }

    /**
     * Compares the session's current images with the original multi-photo moment. A different
     * count counts as a change at once (5 originally and 4 now gives true); otherwise every
     * current path must appear in the stored WxStoryItem tags. With no stored item or no tags,
     * only the count is compared.
     */
    private boolean hasPhotosChanged() {
        if (momentInfo != null && momentInfo instanceof MulPhotosMomentInfo) {
            MulPhotosMomentInfo mulPhotosMomentInfo = (MulPhotosMomentInfo) this.momentInfo;
            ArrayList<ImageInfo> list = momentData.getImages();
            if (list != null && mulPhotosMomentInfo != null) {
                if (list.size() != mulPhotosMomentInfo.images.size()) {
                    return true;
                }
                WxStoryItem item = WxStoryDao.getInstance().queryById(mulPhotosMomentInfo.mode);
                if (item != null && item.tags != null) {
                    for (ImageInfo imageInfo : list) {
                        if (!item.tags.contains(imageInfo.path)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs on the GL thread (see onPhotoPicked). Re-applies the template, parsed from its cached
     * source JSON, to the director with the new contents and restores the title layer config. It
     * then posts postResume to this fragment's handler, which queues resume on the player thread.
     * If any step throws, no resume is posted.
     */
    private void applyDirectorAndRefresh(ArrayList contents,
                                         MomentRenderState renderState) {
        try {
            TemplateApplier.apply(videoPlayer.getDirector(),
                    new org.json.JSONObject(TemplateSquareCache.getSourceKey(videoPlayer.getMomentData())), videoPlayer.getRotate(), contents);
            videoPlayer.getDirector().getTitleLayer().setConfig(renderState);
            handler.post(() -> postResume());
        } catch (Exception e) {
        }
    }

    /**
     * Runs on a worker thread started by initMomentData. Fills momentData's images and template
     * according to the moment type, falls back to an automatic template pick, drops missing files,
     * and starts playback once images and a template are present.
     */
    private void loadMomentData(long startTime) {
        if (momentInfo == null) {
            return;
        }
        // Type 2, multi-photo: a template id parsed from the label overrides any startIndex set
        // earlier.
        if (momentInfo.getType() == 2) {
            MulPhotosMomentInfo mulPhotosMomentInfo = (MulPhotosMomentInfo) momentInfo;
            if (!TextUtils.isEmpty(mulPhotosMomentInfo.label)) {
                startIndex = MomentResourceManager.getInstance().parseTemplateId(mulPhotosMomentInfo.label);
            }
            momentData.setImages(momentInfo.getImages());
            momentData.setTemplateItem(MomentTemplateSelector.selectTemplate(momentInfo.getImages(), startIndex));
        } else if (momentInfo.getType() == 1) {
            // Type 1, story: uses the story's own photo list, or picks from all images by the
            // current item's position, and its own template, or one found by id from the item's
            // remark when no startIndex was given.
            if (momentInfo instanceof StoryMomentInfo) {
                StoryMomentInfo storyMomentInfo = (StoryMomentInfo) momentInfo;
                StoryDbItem dbItem = storyMomentInfo.getCurrentItem();
                List<ImageInfo> images = storyMomentInfo.getImages2();
                if (images == null || images.isEmpty()) {
                    images = MomentResourceManager.getChosenPhotos(momentInfo.getImages(), dbItem.position);
                }
                TemplateConfigItem templateConfigItem = storyMomentInfo.getTemplate();
                if (templateConfigItem == null) {
                    String labelStr = dbItem.remark;
                    if (startIndex == -1) {
                        startIndex = MomentResourceManager.getInstance().parseTemplateId(labelStr);
                    }
                    templateConfigItem = MomentTemplateSelector.getTemplateById(startIndex);
                }
                // Copied into a new list so filtering the session's images does not change the
                // story's list.
                ArrayList<ImageInfo> selectImageList = new ArrayList<>(images);
                momentData.setImages(selectImageList);
                momentData.setTemplateItem(templateConfigItem);
            }

        } else if (momentInfo.getType() == 3) {
            momentData.setImages(momentInfo.getImages());
            momentData.filterValidContents(((StoreMomentInfo) momentInfo).contents);
            momentData.setTemplateItem(((StoreMomentInfo) momentInfo).template);
        } else {
            // Any other type picks a template from the images and refreshes it.
            momentData.setImages(momentInfo.getImages());
            momentData.setTemplateItem(MomentTemplateSelector.selectTemplate(momentInfo.getImages(), startIndex));
            momentData.refreshTemplate();
        }
        // Fallback for every branch: a missing template is chosen from the moment's images.
        if (momentData.getTemplateItem() == null) {
            momentData.setTemplateItem(MomentTemplateSelector.selectTemplate(momentInfo.getImages(), startIndex));
        }
        // Must run before dataReady(): removing missing files can empty the list, and then
        // playback must not start.
        filterInvalidImages();
        if (dataReady()) {
            dataReady = true;
            startPlayerWithMusic();
        }
        // fromStory opens the save flow as soon as the data is loaded; it runs on the UI thread
        // because it shows dialogs or fragments.
        if (fromStory) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> startPlaybackPost());
            }
        }
        ReportFacade.addIntParamValues(83705, momentData.getTemplateId());
        loadSelectedImages(momentData.getImages());
        MusicDataManager.getInstance().registerListCallback(null);
        // 上报模板点击
        if (editType == 8) {
            StoryReport.reportTemplateOperation(34,
                    0, momentData.getTemplateId(),
                    momentData.getTemplateItem() != null ? momentData.getTemplateItem().name : "");
        } else if (editType == 13) {
            StoryReport.reportTemplateOperation(51,
                    0, momentData.getTemplateId(),
                    momentData.getTemplateItem() != null ? momentData.getTemplateItem().name : "");
        }
        StoryReport.reportTemplateOperation(38,
                0,
                momentData.getTemplateId(),
                momentData.getTemplateItem() != null ? momentData.getTemplateItem().name : "");
    }

    private void startPlaybackPost() {
        checkVipAndSave(false);
    }

    /**
     * Resume must run on the player's own handler thread; this only queues it there.
     */
    private void postResume() {
        videoPlayer.getPlayerHandler()
                .post(videoPlayer::resume);
    }

    /**
     * Package-visible so SaveLoginCallback can call it after login; every other caller comes
     * through checkVipAndSave. Type 1 story moments use newInstance with the item's position,
     * count and total. All other types, including a missing momentInfo, use newInstanceFromStory,
     * with the label as title for type 2.
     */
    final void openSaveFragment(boolean overwrite) {
        ReportFacade.addIntParamValues(83711, momentData.getTemplateId());
        if (momentInfo == null || momentInfo.getType() != 1) {
            String title = null;
            if (momentInfo != null && momentInfo.getType() == 2) {
                MulPhotosMomentInfo mulPhotosMomentInfo = (MulPhotosMomentInfo) momentInfo;
                title = mulPhotosMomentInfo.label;
                // When the user chose to overwrite, the stored WxStoryItem record is updated with
                // the current photo paths first.
                if (overwrite) {
                    syncWxStoryPhotos(mulPhotosMomentInfo);
                }
            }
            // All three outcomes do the same work: resume playback, unmute the director, show the
            // close button and clear saving, so onResume resumes normally again.
            MomentSaveFragment.SaveCallback callback = new MomentSaveFragment.SaveCallback() {
                @Override
                public void onSaveStart() {
                    if (videoPlayer != null) {
                        videoPlayer.resumeWithCallback(null);
                        if (videoPlayer.getDirector() != null) {
                            videoPlayer.getDirector().setMuted(false);
                        }
                    }
                    showCloseButton();
                    saving = false;
                }

                @Override
                public void onSaveSuccess() {
                    if (videoPlayer != null) {
                        videoPlayer.resumeWithCallback(null);
                        if (videoPlayer.getDirector() != null) {
                            videoPlayer.getDirector().setMuted(false);
                        }
                    }
                    showCloseButton();
                    saving = false;
                }

                @Override
                public void onSaveCancel() {
                    if (videoPlayer != null) {
                        videoPlayer.resumeWithCallback(null);
                        if (videoPlayer.getDirector() != null) {
                            videoPlayer.getDirector().setMuted(false);
                        }
                    }
                    showCloseButton();
                    saving = false;
                }
            };
            MomentSaveFragment mSaveFragment =
                    MomentSaveFragment.newInstanceFromStory(callback, null == momentInfo ? 0 : momentInfo.getType(), title, ((StoryMomentActivity) getActivity()).sceneFrom, false,
                            fromStory);
            mSaveFragment.setPlayer(videoPlayer);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // Added over the editor with a back-stack entry, so back pops the save screen.
            // commitAllowingStateLoss lets the commit go through even after the activity state was
            // saved.
            ft.add(R.id.moment_edit_fragment_hold, mSaveFragment, "save");
            ft.addToBackStack(mSaveFragment.getTag());
            ft.commitAllowingStateLoss();
            // The close button stays hidden while the save screen is up.
            hideCloseButton();
            saving = true;
        } else {
            StoryMomentInfo info = (StoryMomentInfo) momentInfo;
            MomentSaveFragment.SaveCallback callback = new MomentSaveFragment.SaveCallback() {
                @Override
                public void onSaveStart() {
                    if (videoPlayer != null) {
                        videoPlayer.resumeWithCallback(null);
                        if (videoPlayer.getDirector() != null) {
                            videoPlayer.getDirector().setMuted(false);
                        }
                    }
                    showCloseButton();
                    saving = false;
                }

                @Override
                public void onSaveSuccess() {
                    if (videoPlayer != null) {
                        videoPlayer.resumeWithCallback(null);
                        if (videoPlayer.getDirector() != null) {
                            videoPlayer.getDirector().setMuted(false);
                        }
                    }
                    showCloseButton();
                    saving = false;
                }

                @Override
                public void onSaveCancel() {
                    if (videoPlayer != null) {
                        videoPlayer.resumeWithCallback(null);
                        if (videoPlayer.getDirector() != null) {
                            videoPlayer.getDirector().setMuted(false);
                        }
                    }
                    showCloseButton();
                    saving = false;
                }
            };
            MomentSaveFragment mSaveFragment =
                    MomentSaveFragment.newInstance(callback, info.getCurrentItem().position,
                            info.getCurrentItem().count,
                            info.getCurrentItem().total,
                            momentData.getTemplateId(),
                            momentInfo == null ? 0 : momentInfo.getType(),
                            null,
                            editType,
                            false,
                            fromStory);
            mSaveFragment.setPlayer(videoPlayer);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.add(R.id.moment_edit_fragment_hold, mSaveFragment, "save");
            ft.addToBackStack(mSaveFragment.getTag());
            ft.commitAllowingStateLoss();
            // Checked before exporting is cleared below, so this report is sent only when the
            // session was already flagged as exporting on entry.
            if (momentData.isExporting()) {
                // 已经导出
                CloudOperationReporter.getInstance().reportSave(getContext(), 18, info.getCurrentItem().position,
                        info.getCurrentItem().count,
                        info.getCurrentItem().total,
                        momentData.getTemplateId());
            }
            saving = true;
            hideCloseButton();
        }
        // Both flags reset once the save screen opens; with preparing cleared, exitEditor no
        // longer asks about saving until the next edit sets it again.
        momentData.setPreparing(false);
        momentData.setExporting(false);
        ReportFacade.addItem(82283);
        ReportFacade.addParamValues(82285,
                ReportKeys.buildEventKey(momentData.getTemplateId()));
    }

    /**
     * Gate in front of openSaveFragment. A template without a maxImageCount above zero, or an
     * active template, saves at once. Otherwise a VipUpgradeDialog (type 63) is shown, unless
     * shouldShowPrompt() is true and privilege 8 is already held. In the branch where
     * shouldShowPrompt() is false, the dialog's upgrade button goes through LoginClickListener,
     * and SaveLoginCallback then chooses between saving and payment.
     */
    private void checkVipAndSave(boolean overwrite) {
        if (momentData.getTemplateItem() == null || momentData.getTemplateItem().maxImageCount <= 0) {
            openSaveFragment(overwrite);
        } else if (momentData.isTemplateActive()) {
            openSaveFragment(overwrite);
            ReportFacade.addItem(83218);
            ReportFacade.addItem(83217);
        } else {
            if (LoginPrompt.fromActivity(getActivity()).shouldShowPrompt()) {
                if (AccountInfoManager.getInstance().hasPrivilege(8)) {
                    openSaveFragment(overwrite);
                } else {
                    DialogBuilder dialogBuilder = new DialogBuilder(getActivity(), getActivity().getClass());
                    dialogBuilder.setTitle(getString(R.string.be_vip_yout_can_heihei));
                    dialogBuilder.setMessage(getString(R.string.be_vip_yout_can_heihei));
                    // The negative button is the upgrade button here: it starts payment for
                    // "moment_square" and does not save afterwards.
                    dialogBuilder.setNegativeButton(getString(R.string.to_be_vip), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // buy
                            PaymentManager.getInstance().startPay(getActivity(), "moment_square");
                            ReportFacade.addItem(83221);
                            ReportFacade.addItem(83216);
                        }
                    });
                    // Declining or cancelling only resets the coupon push flag; nothing is saved.
                    dialogBuilder.setPositiveButton(getString(R.string.let_me_think_think), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ReportFacade.addItem(83222);
                            CouponManager.resetPushFlag();
                        }
                    });
                    dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            CouponManager.resetPushFlag();
                        }
                    });
                    VipUpgradeDialog dialog = (VipUpgradeDialog) dialogBuilder.createDialog(63);
                    // Back can close the dialog, while taps outside it are ignored.
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    ReportFacade.addItem(83220);
                }
            } else {
                DialogBuilder dialogBuilder = new DialogBuilder(getActivity(), getActivity().getClass());
                dialogBuilder.setTitle(getString(R.string.be_vip_yout_can_heihei));
                dialogBuilder.setMessage(getString(R.string.be_vip_yout_can_heihei));
                // Passes overwrite along so the save after login keeps the choice made in
                // showOverwriteDialog.
                dialogBuilder.setNegativeButton(getString(R.string.to_be_vip), new LoginClickListener(this, overwrite));
                dialogBuilder.setPositiveButton(getString(R.string.let_me_think_think), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReportFacade.addItem(83213);
                        CouponManager.resetPushFlag();
                    }
                });
                dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ReportFacade.addItem(83214);
                        CouponManager.resetPushFlag();
                    }
                });
                VipUpgradeDialog dialog = (VipUpgradeDialog) dialogBuilder.createDialog(63);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                ReportFacade.addItem(83212);
            }
            ReportFacade.addItem(83219);
            ReportFacade.addItem(83217);
        }
    }

    /**
     * Sends edit event 401 to the player. The fragment's own handling of 401, leaving the sticker
     * modes for 200, is in onDrawableEditEvent and runs when such an event arrives through
     * messageListener.
     */
    private void confirmEdit() {
        MomentStateHolder holder = new MomentStateHolder();
        holder.first = 401;
        if (videoPlayer != null) {
            videoPlayer.onDrawableEditEvent(holder);
        }
    }

    /**
     * Fits the player card to the video's aspect ratio within the screen width and the height left
     * by the bar or panel. Example: a 720x1280 rect has scale 0.5625; with width 1080 and
     * maxHeight 1800, maxScale 0.6 is larger, so height decides: width 0.5625*1800 = 1012, height
     * 1800, then 1799 after the decrement.
     */
    private void resizePlayer(boolean showBottomBar, boolean animated) {
        RectF sizeF = VideoSizes.getHdRect(momentData.getPlaybackIndex());
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();
        final int bottomBarHeight = (int) getResources().getDimension(
                R.dimen.moment_edit_bottom_bar_height);
        final int bottomHeight = (int) getResources().getDimension(
                R.dimen.moment_edit_bottom_height);

        // An open panel reserves moment_edit_bottom_height; the bar alone reserves only
        // moment_edit_bottom_bar_height.
        int maxHeight = showBottomBar ? screenHeight - bottomHeight : screenHeight
                - bottomBarHeight;
        this.bottomBarShown = showBottomBar;
        float scale = (float) sizeF.width() / (float) sizeF.height();
        float maxScale = (float) screenWidth / (float) maxHeight;
        int displayFitWidth = screenWidth;
        int displayFitHeight = maxHeight;
        if (maxScale > scale) {
            // used for height
            displayFitWidth = (int) (scale * (maxHeight));
        } else {
            // used for width
            displayFitHeight = (int) (screenWidth / scale);
        }
        --displayFitHeight;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playerCard.getLayoutParams();
        // The animated path only scales the card relative to its current layout size and leaves
        // the layout params as they are; pivot Y 0 keeps the top edge in place while it shrinks or
        // grows.
        if (animated) {
            AnimatorSet animatorSet = new AnimatorSet();
            float scaleXTo = (float) displayFitWidth / (float) (lp.width);
            float scaleYTo = (float) displayFitHeight / (float) (lp.height);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(playerCard, "scaleX", playerCard.getScaleX(),
                    scaleXTo);
            scaleX.setInterpolator(new LinearInterpolator());
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(playerCard, "scaleY", playerCard.getScaleY(),
                    scaleYTo);
            scaleY.setInterpolator(new LinearInterpolator());
            animatorSet.setDuration(300L);
            animatorSet.play(scaleX).with(scaleY);
            playerCard.setPivotY(0);
            animatorSet.start();
        } else {
            lp.width = displayFitWidth;
            lp.height = displayFitHeight;
            playerCard.requestLayout();
        }
        // The close button shows only with the plain bar layout.
        if (showBottomBar) {
            hideCloseButton();
        } else {
            showCloseButton();
        }
    }

    /**
     * Reuses one BedeckDialogFragment. Its dismiss listener restarts playback, which selectTab 4
     * paused. Pending transactions run first, so isAdded reflects earlier commits before the
     * dialog is shown again.
     */
    private void showBedeckDialog(boolean portraint) {
        currentSubFragment = null;
        if (bedeckFragment == null) {
            bedeckFragment = new BedeckDialogFragment();
        }
        bedeckFragment.setPortraitMode(portraint);
        bedeckFragment.setVideoPlayer(videoPlayer);
        bedeckFragment.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (videoPlayer != null) {
                    videoPlayer.restartPlaybackWithCallback(null);
                }
            }
        });
        if (!bedeckFragment.isAdded() && !bedeckFragment.isVisible()) {
            getFragmentManager().executePendingTransactions();
            bedeckFragment.show(getFragmentManager(), "allDedeck");
        }
    }

    /**
     * Builds the 35dp back button once, with 10dp top and left margins, inside the activity's
     * content root; later calls only make it visible. Its id iv_close routes taps to exitEditor
     * through onClick.
     */
    private void showCloseButton() {
        if (closeButton == null) {
            ViewGroup rootView =
                    (ViewGroup) NiceVideoUtils.getWindowRoot(getActivity())
                            .findViewById(android.R.id.content);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(GalleryActionUtils.dpToPxNoActivity(35.0F),
                    GalleryActionUtils.dpToPxNoActivity(35.0F));
            layoutParams.topMargin = GalleryActionUtils.dpToPxNoActivity(10.0F);
            layoutParams.leftMargin = GalleryActionUtils.dpToPxNoActivity(10.0F);
            closeButton = new ImageView(getActivity());
            closeButton.setId(R.id.iv_close);
            closeButton.setOnClickListener(this);
            closeButton.setImageResource(R.mipmap.title_icon_back_round_grap_bg);
            closeButton.setScaleType(ImageView.ScaleType.CENTER);
            rootView.addView(closeButton, layoutParams);
        }
        closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * The negative "yes" button saves with overwrite and the positive "no" button saves without
     * it; both still pass through the privilege gate.
     */
    private void showOverwriteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("是否覆盖之前的视频？");
        builder.setNegativeButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                checkVipAndSave(true);
            }
        });
        builder.setPositiveButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                checkVipAndSave(false);
            }
        });
        builder.create().show();
    }

    /**
     * Slides the time layout from its current Y to one panel height below the screen bottom over
     * 300 ms; the listener lets switchEditMode change visibility only after the slide ends.
     */
    private void animateBottomBarOut(final Animator.AnimatorListener listener) {
        int screenHeight = ScreenUtils.getScreenHeight();
        int bottomHeight = (int) getResources().getDimension(R.dimen.moment_edit_bottom_height);
        final float fromY = timeLayout.getY();
        final float toY = screenHeight + bottomHeight;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(timeLayout, "Y", fromY, toY);
        if (listener != null) {
            objectAnimator.addListener(listener);
        }
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    /**
     * Starts just below the screen and stops with the panel's top at screenHeight minus the panel
     * height, so it sits flush with the bottom edge.
     */
    private void animateBottomBarIn() {
        int screenHeight = ScreenUtils.getScreenHeight();
        int bottomHeight = (int) getResources().getDimension(R.dimen.moment_edit_bottom_height);
        final float fromY = screenHeight;
        final float toY = screenHeight - bottomHeight;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(timeLayout, "Y", fromY, toY);
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    /**
     * Also clears currentSubFragment, so back presses stop going to the sub-editor as soon as the
     * slide starts.
     */
    private void animateEditRootOut(final Animator.AnimatorListener listener) {
        int screenHeight = ScreenUtils.getScreenHeight();
        int bottomHeight = (int) getResources().getDimension(R.dimen.moment_edit_bottom_height);
        currentSubFragment = null;
        final float fromY = editRootView.getY();
        final float toY = screenHeight + bottomHeight;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(editRootView, "Y", fromY, toY);
        if (listener != null) {
            objectAnimator.addListener(listener);
        }
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    private void animateEditRootIn() {
        int screenHeight = ScreenUtils.getScreenHeight();
        int bottomHeight = (int) getResources().getDimension(R.dimen.moment_edit_bottom_height);
        final float fromY = screenHeight;
        final float toY = screenHeight - bottomHeight;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(editRootView, "Y", fromY, toY);
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    /**
     * Called after loading and from resumePlayer, both on worker threads. Without images or a
     * template it shows an error and finishes the activity on the UI thread. Otherwise it
     * downloads the template resources, builds the renderer when the download succeeds, and on the
     * player's thread installs it, picks default music and starts playback.
     */
    private void startPlayerWithMusic() {
        if (!dataReady) {
            return;
        }
        if (CollectionUtils.isCollectionEmpty(momentData.getImages())
                || momentData.getTemplateItem() == null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showBottomTipByRes(R.string.template_resource_load_error,
                                ToastUtils.TipType.TYPE_ORANGE);
                        String message = "imagesInfo is empty = " + CollectionUtils.isCollectionEmpty(momentData.getImages())
                                + ";MomentConfigItem =" + momentData.getTemplateItem();
                        ((CrashReporter) null).report(new Thread(),
                                new IllegalArgumentException("start play error message = " + message),
                                null, null);
                        getActivity().finish();
                    }
                });
            }
            return;
        }
        if (videoPlayer == null) {
            return;
        }
        videoPlayer.addListener(playerListener);
        // Captured once, so the callbacks use the player and session current at this call even if
        // the fields change later.
        final MomentVideoPlayer player = videoPlayer;
        final MomentSession session = momentData;
        if (session != null) {
            MomentResourceManager.getInstance()
                    .downloadTemplateAsync(session.getTemplateItem(), new MomentMessageListener() {
                        @Override
                        public void onFailed(Message msg) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        ToastUtils.showBottomTipByRes(R.string.template_resource_load_error,
                                                ToastUtils.TipType.TYPE_ORANGE);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onSucceeded(Message msg) {
                            // The renderer is built on the download callback's thread; when it
                            // comes back null, playback is not started.
                            BaseMomentRenderer gl = TemplateBuilder.buildSession(session);
                            if (gl != null) {
                                player.getPlayerHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        player.setDirector(gl);
                                        LogUtil.logDebug("MomentMusic", "call MomentData.setDefaultMusic()");
                                        // Default music is chosen only after the director is set,
                                        // and setMusicAudio runs only when the session then has
                                        // music info.
                                        momentData.chooseDefaultMusic();
                                        MomentMusicInfo data = session.getMusicInfo();
                                        if (data != null) {
                                            player.setMusicAudio(data);
                                            try {
                                                String name = !TextUtils.isEmpty(data.name) ? data.name : data.previewUrl;
                                                LogUtil.logDebug("MomentMusic",
                                                        "musicInfo: [name" + (TextUtils.isEmpty(name) ?
                                                                "" : name) + ";" + "TMESongId:"
                                                                + (TextUtils.isEmpty(data.musicId) ?
                                                                "" : data.musicId) + ";"

                                                                + "id:" + data.type + ";" + "path:" + (TextUtils
                                                                .isEmpty(data.fileUrl) ? "" : data.fileUrl)
                                                                + ";" + "]");
                                            } catch (Exception e) {
                                            }
                                        } else {
                                            LogUtil.logError("MomentMusic", "musicInfo is null");
                                        }
                                        // Both run on the player thread, startPlayback first and
                                        // then resume.
                                        player.startPlayback();
                                        player.resume();
                                    }
                                });
                                FragmentActivity fragmentActivity = getActivity();
                                if (fragmentActivity != null && fragmentActivity instanceof StoryMomentActivity) {
                                    StoryReport.reportType20And13(((StoryMomentActivity) fragmentActivity).sceneFrom,
                                            momentData.getTemplateId(),
                                            momentData.getTemplateItem() != null ? momentData.getTemplateItem().name : "");
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Overwrites the stored WxStoryItem's tags with the session's current paths and posts
     * IntBox(2) on EventBus for subscribers. The record is looked up by the moment's mode field;
     * an empty image list or a missing record changes nothing.
     */
    private void syncWxStoryPhotos(MulPhotosMomentInfo momentInfo) {
        ArrayList<ImageInfo> list = momentData.getImages();
        if (momentInfo == null || list == null) {
            return;
        }
        ArrayList<String> pathList = new ArrayList<>();
        for (ImageInfo info : list) {
            pathList.add(info.path);
        }
        if (!(pathList.size() > 0)) {
            return;
        }
        WxStoryItem item = WxStoryDao.getInstance().queryById(momentInfo.mode);
        if (item != null) {
            item.tags = pathList;
            WxStoryDao.getInstance().replace(item);
            IntBox intBox = new IntBox(2);
            EventBus.getDefault().post(intBox);
        }
    }

    /**
     * Moves between the four screens by toggling editBarView, editRootView, drawableEditLayout and
     * timeLayout. Leaving 100 for 200 or 300, or 301 for 200, waits for the slide-out, so editMode
     * keeps its old value for those 300 ms. Entering 100 or 301 sets it at once. A resize animates
     * only when bottomBarShown differs from what the target needs.
     */
    private void switchEditMode(int newMode) {
        switch (newMode) {
            case 200: {
                if (bottomBarShown) {
                    resizePlayer(false, true);
                }
                if (editMode == 100) {
                    animateEditRootOut(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            editBarView.setVisibility(View.VISIBLE);
                            editRootView.setVisibility(View.GONE);
                            drawableEditLayout.setVisibility(View.GONE);
                            timeLayout.setVisibility(View.GONE);
                            editMode = 200;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                } else if (editMode == 301) {
                    animateBottomBarOut(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            editBarView.setVisibility(View.VISIBLE);
                            editRootView.setVisibility(View.GONE);
                            drawableEditLayout.setVisibility(View.GONE);
                            timeLayout.setVisibility(View.GONE);
                            editMode = 200;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                } else {
                    editBarView.setVisibility(View.VISIBLE);
                    editRootView.setVisibility(View.GONE);
                    drawableEditLayout.setVisibility(View.GONE);
                    timeLayout.setVisibility(View.GONE);
                    editMode = 200;
                }
                break;
            }
            case 100: {
                editBarView.setVisibility(View.GONE);
                editRootView.setVisibility(View.VISIBLE);
                drawableEditLayout.setVisibility(View.GONE);
                timeLayout.setVisibility(View.GONE);
                animateEditRootIn();
                if (!bottomBarShown) {
                    resizePlayer(true, true);
                }
                editMode = 100;
                break;
            }
            case 300: {
                if (bottomBarShown) {
                    resizePlayer(false, true);
                }
                if (editMode == 100) {
                    animateEditRootOut(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            editBarView.setVisibility(View.GONE);
                            editRootView.setVisibility(View.GONE);
                            drawableEditLayout.setVisibility(View.VISIBLE);
                            timeLayout.setVisibility(View.GONE);
                            editMode = 300;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                } else {
                    editBarView.setVisibility(View.GONE);
                    editRootView.setVisibility(View.GONE);
                    drawableEditLayout.setVisibility(View.VISIBLE);
                    timeLayout.setVisibility(View.GONE);

                    editMode = 300;
                }
                break;
            }

            case 301: {
                editBarView.setVisibility(View.GONE);
                editRootView.setVisibility(View.GONE);
                drawableEditLayout.setVisibility(View.GONE);
                timeLayout.setVisibility(View.VISIBLE);
                if (!bottomBarShown) {
                    resizePlayer(true, true);
                }
                animateBottomBarIn();
                editMode = 301;
                break;
            }
        }
    }

    /**
     * Event 400 selects a sticker when the payload is a DrawableData with a drawable, opens its
     * tools and loads its range into the time chooser. Event 401 clears the selection and returns
     * to the bar, but only from a 300-range mode.
     */
    private void onDrawableEditEvent(MomentStateHolder holder) {
        switch (holder.first) {
            case 400: {
                Object data = holder.payload;
                if (data instanceof DrawableData) {
                    DrawableData editable = (DrawableData) data;
                    if (editable != null && editable.drawable != null) {
                        this.selectedEditable = editable;
                        showDrawableEditor(editable.layerType);
                        refreshTimeChoseView();
                    }
                }
                break;
            }
            case 401: {
                if (isTemplateMode(editMode)) {
                    switchEditMode(200);
                    selectedEditable = null;
                }
                break;
            }
        }
    }

    /**
     * Category 2 shows the change-sticker button and category 1 the text button; any other
     * category leaves both as they were.
     */
    private void showDrawableEditor(int layerType) {
        drawableEditLayout.setVisibility(View.VISIBLE);
        timeLayout.setVisibility(View.GONE);
        int codeCategory = ResultCodeUtils.getCodeCategory(layerType);
        if (codeCategory == 2) {
            bedeckLayout.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.GONE);
        } else if (codeCategory == 1) {
            bedeckLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.VISIBLE);
        }
        switchEditMode(300);
    }

    /** Playback can start once the session has photos and a template. */
    private boolean dataReady() {
        return momentData != null && !CollectionUtils.isCollectionEmpty(momentData.getImages())
                && momentData.getTemplateItem() != null;
    }

    /**
     * Removes in place every image whose file no longer exists from the list momentData returns. A
     * story moment (type 1) left with no images gets photos picked from all of the moment's
     * images. Returns true when anything was removed or replaced. Synchronized because it runs
     * both on the loader thread and from resumePlayer.
     */
    private synchronized boolean filterInvalidImages() {
        boolean changed = false;
        ArrayList<ImageInfo> images = momentData.getImages();
        if (!CollectionUtils.isCollectionEmpty(images)) {
            Iterator<ImageInfo> imageInfoIterator = images.iterator();
            while (imageInfoIterator != null && imageInfoIterator.hasNext()) {
                ImageInfo info = imageInfoIterator.next();
                if (!ImageInfoUtils.isFileExisting(info)) {
                    imageInfoIterator.remove();
                    changed = true;
                }
            }
        }
        if (momentInfo.getType() == 1 && CollectionUtils.isCollectionEmpty(images)) {
            // 以防用户没有图片
            List<ImageInfo> imageInfoList = MomentResourceManager.pickPhotosForStory(momentInfo.getImages());
            if (!CollectionUtils.isCollectionEmpty(imageInfoList) && momentData != null) {
                momentData.setImages(new ArrayList<>(imageInfoList));
                return true;
            }
        }
        return changed;
    }

    /**
     * @see com.tencent.gallerymanager.ui.main.moment.imagecut.MomentTemplatePhotoSelectActivity
     */
    private void onPhotoPicked(int requestCode, int resultCode, Intent data) {
        // Handles request 102 from the photo picker. The chosen contents come through a static
        // holder on its companion, which is cleared right after reading so a later result is not
        // confused with this one. Contents without an imageInfo stay in the director's list but
        // are left out of the image list. Cancelling just restarts playback.
        if (resultCode == Activity.RESULT_OK) {
            // 选择了
            MomentTemplatePhotoSelectActivity.Companion companion = MomentTemplatePhotoSelectActivity.Companion;
            ArrayList<ContentInfo> pendingList = companion.getResultContents();
            companion.setResultContents(null);
            if (!CollectionUtils.isCollectionEmpty(pendingList)) {
                momentData.filterValidContents(pendingList);
                final ArrayList<ImageInfo> imageInfos = new ArrayList<>();
                for (ContentInfo info : pendingList) {
                    if (info.imageInfo != null) {
                        imageInfos.add(info.imageInfo);
                    }
                }
                momentData.setImages(imageInfos);

                if (videoPlayer != null) {
                    final MomentRenderState playerConfig = videoPlayer.getPlayerConfig();
                    if (playerConfig != null) {
                        if (playerConfig.stage != null) {
                            // Re-applying the template touches GL state, so it runs on the stage's
                            // GL thread; without a stage it is skipped, but playback still resumes
                            // below.
                            playerConfig.stage.runOnGlThread(() -> {
                                applyDirectorAndRefresh(pendingList, playerConfig);
                            });
                        }
                    }
                    // Marks unsaved changes, so exitEditor will ask about saving.
                    videoPlayer.getMomentData().setPreparing(true);
                    videoPlayer.resumeWithCallback(null);
                }
            }
        } else {
            if (videoPlayer != null) {
                videoPlayer.restartPlaybackWithCallback(null);
            }
        }
    }

    /**
     * Handles request 40003 from the text editor. Playback restarts first. Result 101 with text
     * type 100 or 101 sends event 200 or 201; result 100 sends 300 or 301. Each event carries a
     * TextConfig with the texts, the translation flag and the language. Any other text type or
     * result only restarts playback.
     */
    private void onTextResult(int requestCode, int resultCode, Intent data) {
        if (videoPlayer != null) {
            videoPlayer.restartPlaybackWithCallback(null);
        }
        switch (resultCode) {
            case 101:
                if (data != null) {
                    try {
                        int textType = data.getIntExtra("text_type", -1);
                        if (textType == 100 || textType == 101) {
                            ArrayList<String> localTexts =
                                    data.getStringArrayListExtra("text_with_trans");
                            if (localTexts != null && !localTexts.isEmpty()) {
                                // use input texts
                                boolean showTranslate = data.getBooleanExtra("show_trans", false);
                                String lang = data.getStringExtra("lang");
                                final MomentStateHolder holder = new MomentStateHolder();
                                if (textType == 100) {
                                    holder.first = 200;
                                } else {
                                    holder.first = 201;
                                }
                                DrawableData.TextConfig config = new DrawableData.TextConfig();
                                config.showTrans = showTranslate;
                                config.texts = localTexts;
                                config.lang = lang;
                                holder.payload = config;
                                if (videoPlayer != null) {
                                    videoPlayer.onDrawableEditEvent(holder);
                                }
                            } else {
                                // add empty string means delete
                                try {
                                    // Goes through the sticker layer's edit callback; a missing
                                    // director ends in the catch and the sticker stays.
                                    if (videoPlayer != null) {
                                        videoPlayer.getDirector().getStickerLayer().getEditCallback()
                                                .onDelete();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The pause and redraw are queued on the player thread after the
                            // restart above, so the edited frame stays on screen; preparing marks
                            // the change as unsaved.
                            if (videoPlayer != null) {
                                final MomentVideoPlayer player = videoPlayer;
                                player.getPlayerHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        player.pause();
                                        player.requestRedraw();
                                    }
                                });
                                player.getMomentData().setPreparing(true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Result 100 has no delete branch: an empty text list changes nothing except the
            // restart.
            case 100:
                if (data != null) {
                    try {
                        int textType = data.getIntExtra("text_type", -1);
                        if (textType == 100 || textType == 101) {
                            ArrayList<String> localTexts =
                                    data.getStringArrayListExtra("text_with_trans");
                            if (localTexts != null && !localTexts.isEmpty()) {
                                // use input texts
                                boolean showTranslate = data.getBooleanExtra("show_trans", false);
                                String lang = data.getStringExtra("lang");
                                final MomentStateHolder holder = new MomentStateHolder();
                                if (textType == 100) {
                                    holder.first = 300;
                                } else {
                                    holder.first = 301;
                                }
                                DrawableData.TextConfig config = new DrawableData.TextConfig();
                                config.showTrans = showTranslate;
                                config.texts = localTexts;
                                config.lang = lang;
                                holder.payload = config;
                                if (videoPlayer != null) {
                                    videoPlayer.onDrawableEditEvent(holder);
                                    final MomentVideoPlayer player = videoPlayer;
                                    player.getPlayerHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            player.pause();
                                            player.requestRedraw();
                                        }
                                    });
                                    player.getMomentData().setPreparing(true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * INVISIBLE rather than GONE; the button is not part of a layout that needs its space freed.
     */
    private void hideCloseButton() {
        if (closeButton != null) {
            closeButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Wires the sticker tool row and the time panel. It must run once per view, because the time
     * stub is consumed by its first inflation.
     */
    private void initEditBar(View rootView) {
        drawableEditLayout = rootView.findViewById(R.id.rl_drawable_edit_main_layout);
        drawableEditLayout.findViewById(R.id.ll_edit_time).setOnClickListener(this);
        bedeckLayout = drawableEditLayout.findViewById(R.id.ll_edit_change_bedeck);
        bedeckLayout.setOnClickListener(this);
        textLayout = drawableEditLayout.findViewById(R.id.ll_edit_text);
        textLayout.setOnClickListener(this);
        drawableEditLayout.findViewById(R.id.tv_edit_ok).setOnClickListener(this);
        drawableEditLayout.setVisibility(View.GONE);

        ViewStub stub = (ViewStub) rootView.findViewById(R.id.moment_drawable_edit_time_vs);
        // After inflation the stub is no longer in the layout, so a second findViewById for it
        // would return null.
        timeLayout = stub.inflate();
        timeChoseView = timeLayout.findViewById(R.id.time_chose_view);
        // The chooser reports milliseconds, while the sticker stores 30 units per second: start
        // 2000 ms and duration 3000 ms become 60 and 90. Event 402 passes the raw start and end in
        // milliseconds to the player.
        timeChoseView.setOnTimeChangedListener(new TimeChoseView.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(int start, int duration) {
                if (selectedEditable != null) {
                    selectedEditable.width = start * 30 / 1000;
                    selectedEditable.height = duration * 30 / 1000;
                }
                MomentStateHolder holder = new MomentStateHolder();
                holder.first = 402;
                holder.second = start;
                holder.third = start + duration;
                if (videoPlayer != null) {
                    videoPlayer.onDrawableEditEvent(holder);
                }
            }
        });
        playIcon = timeLayout.findViewById(R.id.icon_play);
        playIcon.setOnClickListener(this);
        timeLayout.setVisibility(View.GONE);
        refreshTimeChoseView();
    }

    /**
     * Converts back: 60 and 90 become 2000 and 3000 ms. When no director exists yet, as in the
     * call from initEditBar, only the range is set, and only if a sticker is selected.
     */
    private void refreshTimeChoseView() {
        if (videoPlayer != null && videoPlayer.getDirector() != null) {
            ArrayList<ContentInfo> contentInfos = videoPlayer.getDirector().getContents();
            int currentPosition = (int) videoPlayer.getDirector().getPosition();
            timeChoseView.setContents(contentInfos, currentPosition, 7, true);
        }
        if (selectedEditable != null) {
            int start = (int) (selectedEditable.width * 1000f / 30f);
            int duration = (int) (selectedEditable.height * 1000f / 30f);
            timeChoseView.setRange(start, duration);
        }
    }

    /**
     * Shows loading and loads off the main thread; the indicator is later dismissed by the
     * player's onPrepared or onReleased, or by a download failure.
     */
    private void initMomentData() {
        dataReady = false;
        showLoading("");
        final long startTime = SystemClock.uptimeMillis();
        ThreadPoolManager.getInstance().submitCommon(() -> {
            loadMomentData(startTime);
        }, "initMomentData");
    }

    public void pausePlayer() {
        if (videoPlayer != null) {
            videoPlayer.pauseWithCallback(null);
        }
    }

    /**
     * When filtering removed or replaced images, the renderer is rebuilt from scratch on a worker
     * thread; otherwise the current renderer is redrawn and restarted.
     */
    public void resumePlayer() {
        if (videoPlayer != null) {
            if (filterInvalidImages()) {
                ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                    @Override
                    public void run() {
                        startPlayerWithMusic();
                    }
                });
            } else if (videoPlayer != null) {
                videoPlayer.requestRedraw();
                videoPlayer.restart();
            }
        }
    }

    /**
     * 滑动选中的tabItem
     */
    public void scrollTabIntoView() {
        // Centres the selected tab. Example: tabIndex 3 with first visible 1 uses child 2; if its
        // centre is at 500 on a 1080-wide screen, it scrolls by 500 - 540 = -40. When that child
        // is not laid out, it falls back to scrolling to the position.
        if (tabRecyclerView != null) {
            int firstPosition = tabLayoutManager.findFirstVisibleItemPosition();
            View selectedView = tabRecyclerView.getChildAt(tabIndex - firstPosition);
            if (selectedView != null) {
                int right = selectedView.getRight();
                int left = selectedView.getLeft();
                int center = (right + left) / 2;
                tabRecyclerView.smoothScrollBy(center - ScreenUtils.getScreenWidth() / 2, 0);
            } else {
                tabRecyclerView.smoothScrollToPosition(tabIndex);
            }
        }
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setEditType(int editType) {
        this.editType = editType;
    }

    /**
     * Tabs 0, 2 and 5 host a sub-fragment in moment_edit_ly, update tabIndex and open panel mode
     * 100. Tabs 1, 3 and 4 open the photo picker, text editor or sticker dialog and leave tabIndex
     * and mode as they were. The previous sub-fragment is first told it is hidden.
     */
    public void selectTab(int position) {
        if (currentSubFragment != null) {
            currentSubFragment.setUserVisibleHint(false);
        }
        switch (position) {
            case 0: {
                MomentTemplateFragment fragment = new MomentTemplateFragment();
                fragment.onTopicChanged(editType);
                currentSubFragment = fragment;
                ReportFacade.addItem(82824);
            }
            break;
            case 1: {
                currentSubFragment = null;
                // Photo selection needs a template and a built director; before that, the tap only
                // sends its report.
                if (momentData.getTemplateItem() != null && videoPlayer.getDirector() != null) {
                    MomentTemplatePhotoSelectActivity.startForResult(getActivity(), momentData.getTemplateItem(), videoPlayer.getDirector().getValidContents(),
                            ((StoryMomentActivity) getActivity()).sceneFrom);
                }
                ReportFacade.addItem(82825);
            }
            break;
            case 2: {
                if (musicFragment == null) {
                    musicFragment = new MomentEditMusicFragment();
                }
                if (videoPlayer != null) {
                    // A copy of the player's current music is passed so the music editor starts
                    // from the current choice.
                    musicFragment.setSelectedMusic(new MomentMusicInfo(videoPlayer.getMusicInfo()));
                }
                currentSubFragment = musicFragment;
                ReportFacade.addItem(82826);
            }
            break;
            case 3: {
                currentSubFragment = null;
                boolean autoEnglish = true;
                if (videoPlayer != null) {
                    MomentSession data = videoPlayer.getMomentData();
                    if (data != null) {
                        autoEnglish = data.isAutoMusic();
                    }
                }
                MomentTextActivity.startAddForResult(getActivity(), "en", autoEnglish, 100);
                ReportFacade.addItem(82827);
            }
            break;
            case 4: {
                currentSubFragment = null;
                showBedeckDialog(true);
                if (videoPlayer != null) {
                    videoPlayer.pauseWithCallback(null);
                }
                ReportFacade.addItem(82828);
            }
            break;
            case 5: {
                currentSubFragment = new FilterDialogFragment();
                ReportFacade.addItem(82829);
            }
            break;
            default:
                break;
        }

        // Only sub-fragment tabs reach this block; the visible hint is set after the replace is
        // committed.
        if (currentSubFragment != null) {
            tabIndex = position;
            currentSubFragment.setPlayer(videoPlayer);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.moment_edit_ly, currentSubFragment);
            ft.commitAllowingStateLoss();
            tabAdapter.notifyDataSetChanged();
            currentSubFragment.setUserVisibleHint(true);
            switchEditMode(100);
        }
    }

    /**
     * Only requests 40003 (text) and 102 (photos) are handled; other results go only to the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 40003) {
            onTextResult(requestCode, resultCode, data);
        } else if (requestCode == 102) {
            onPhotoPicked(requestCode, resultCode, data);
        }
    }

    /**
     * All clicks share one lock that the handler releases 500 ms later, so a second tap on any
     * wired view inside that window is dropped.
     */
    @Override
    public void onClick(View view) {
        // 快速点击设置
        if (clickLocked) {
            return;
        }
        clickLocked = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        }, 500);
        switch (view.getId()) {
            // 保存
            case R.id.tv_share:
            case R.id.iv_share:
                // Scene 6 asks about overwriting only when the photo set differs from the stored
                // one.
                if (((StoryMomentActivity) getActivity()).sceneFrom == 6) {
                    if (hasPhotosChanged()) {
                        showOverwriteDialog();
                    } else {

                        checkVipAndSave(false);
                    }
                } else {
                    checkVipAndSave(false);
                }
                break;
            case R.id.cv_player:
                switchEditMode(200);
                break;
            case R.id.icon_play:
                // Play on the time panel seeks to the sticker's start unit and resumes;
                // messageListener then pauses at the end of its range.
                if (videoPlayer != null && selectedEditable != null) {
                    videoPlayer.seekTo(selectedEditable.width);
                    postResume();
                }
                break;
            case R.id.ll_edit_change_bedeck:
                showBedeckDialog(false);
                break;
            case R.id.tv_edit_ok:
                confirmEdit();
                break;
            case R.id.ll_edit_text: {
                // The texts are copied before being handed over; a sticker whose tag is not a
                // TextConfig ignores the tap.
                if (selectedEditable != null) {
                    Object tag = selectedEditable.tag;
                    if (tag instanceof DrawableData.TextConfig) {
                        DrawableData.TextConfig config = (DrawableData.TextConfig) tag;
                        ArrayList<String> texts =
                                config.texts == null || config.texts.isEmpty() ? new ArrayList<String>() :
                                        new ArrayList<>(config.texts);
                        MomentTextActivity.startEditForResult(getActivity(), config.lang, texts,
                                config.showTrans, 100);
                        ReportFacade.addItem(82850);
                    }
                }
                break;
            }
            case R.id.ll_edit_time: {
                switchEditMode(301);
                break;
            }
            case R.id.iv_close:
                exitEditor();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check keeps a second onCreate from registering this fragment twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_moment_edit, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Both listeners are detached and the player is released along with the view; thumbnail and
     * GIF caches are cleared too. EventBus stays registered until onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (videoPlayer != null) {
            videoPlayer.removeListener(playerListener);
            videoPlayer.release();
            videoPlayer.removeListener(messageListener);
        }
        if (photoManager != null) {
            photoManager.clearCache();
        }
        GifCache.getInstance().clear();
    }

    /**
     * Delivered on the main thread. Event 1000 opens the filter tab, 1007 the template tab, and
     * 1001 to 1006 return to the bar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IndexHolder holder) {
        if (holder != null) {
            switch (holder.index) {
                case 1000:
                    selectTab(5);
                    break;
                case 1001:
                case 1002:
                case 1003:
                case 1004:
                    switchEditMode(200);
                    break;
                case 1005:
                case 1006:
                    switchEditMode(200);
                    break;
                case 1007:
                    selectTab(0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Back order: fromStory exits at once; otherwise full screen is left first; then the
     * sub-fragment may consume the press; then a visible sub-fragment panel closes to the bar, a
     * sticker mode confirms the edit, and only otherwise does the editor exit. Back is always
     * consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromStory) {
                exitEditor();
            } else if (videoPlayer != null && videoPlayer.isFullScreenMode()) {
                videoPlayer.exitFullScreen();
                ((BaseFragmentTintBarActivity) getActivity()).setTintEnabled(true);
            } else {
                if (currentSubFragment != null && currentSubFragment.onKeyDown(keyCode, event)) {
                    return true;
                }
                if (currentSubFragment != null && currentSubFragment.getUserVisibleHint2()) {
                    switchEditMode(200);
                } else if (isTemplateMode(editMode)) {
                    confirmEdit();
                } else {
                    exitEditor();
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the save screen is up, its callbacks resume playback, so onResume leaves the
        // player alone.
        if (getUserVisibleHint() && !saving) {
            resumePlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Loading starts after initViews has run in onCreateView, so the player and session are wired
     * before loadMomentData needs them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initMomentData();
    }

    /**
     * With unsaved changes (preparing), a dialog that cannot be cancelled offers save or leave:
     * the negative save button goes through checkVipAndSave, and the positive button finishes the
     * activity. Without changes, the activity finishes at once.
     */
    public void exitEditor() {
        if (momentData.isPreparing()) {
            DialogParams params = new DialogParams(getActivity());
            params.cancelable = false;
            params.title = GalleryActionUtils.getStringRes(R.string.story_moment_exit_save);
            params.message = GalleryActionUtils.getStringRes(R.string.story_moment_exit_or_not);
            params.positiveText = GalleryActionUtils.getStringRes(R.string.do_not_save);
            params.negativeText = GalleryActionUtils.getStringRes(R.string.save);
            params.negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    checkVipAndSave(false);
                }
            };
            params.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isActivityAlive()) {
                        getActivity().finish();
                    }
                }
            };
            new ButtonDialog(getActivity(), params).show();
        } else {
            if (isActivityAlive()) {
                getActivity().finish();
            }
        }
    }

    /**
     * Five tabs built from parallel title and icon arrays, which must keep the same length and
     * order. Each position is the index passed to selectTab, so tab 5 (filter) has no bar entry
     * and is reached only through event 1000.
     */
    public class EditBarAdapter extends RecyclerView.Adapter<TabViewHolder> {

        private String[] titles = {"模版", "选图", "音乐", "文字", "贴纸"};
        private int[] icons = new int[]{
                R.mipmap.icon_moment_edit_bar_template_b,
                R.mipmap.icon_moment_edit_bar_addpic_b,
                R.mipmap.icon_moment_edit_bar_music_b,
                R.mipmap.icon_moment_edit_bar_zi_b,
                R.mipmap.icon_moment_edit_bar_face_b};

        private int textColor = R.color.title_text;

        @Override
        public int getItemCount() {
            return titles.length;
        }

        @Override
        public void onBindViewHolder(@NonNull TabViewHolder holder, int position) {
            Drawable rightIcon = null;
            // The hot badge shows on tab 2 until tapping that tab clears the "M_M_N_S_H"
            // preference, which defaults to true.
            boolean show = PrefStore.getInstance().getBoolean("M_M_N_S_H", true);
            if (show && position == 2) {
                rightIcon = GalleryActionUtils.getDrawableRes(R.mipmap.hot);
            }
            holder.bind(titles[position], textColor, icons[position], tabIndex == position, rightIcon);
        }

        @NonNull
        @Override
        public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.holder_edit_bar_item, parent, false);
            return new TabViewHolder(view, tabClickListener);
        }
    }
}
