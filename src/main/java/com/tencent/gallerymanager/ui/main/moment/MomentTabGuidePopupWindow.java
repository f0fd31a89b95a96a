/*
 * Shows a one-time, full-screen guide popup on the moment tab that either plays an auto-built
 * video from the user's own photos or loops a remote template demo. The nested GuideHelper loads a
 * candidate banner template and today's active template on a pool thread, then posts a
 * GuideTriggerEvent. scheduleShowGuide runs showGuide off the UI thread, which picks photos by the
 * banner's tags and posts the chosen guide back to the anchor view. The guideShown flag, showType
 * and templateItem are shared by the show paths and the click handlers. Every dismissal releases
 * both players.
 */
package com.tencent.gallerymanager.ui.main.moment;

import BELNONOR.GetBannerListReq;
import BELNONOR.GetBannerListResp;
import BELNONOR.TopicBanner;

import android.animation.ValueAnimator;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.lifecycle.Lifecycle;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.business.phototemplate.database.TemplateDao;
import com.tencent.gallerymanager.business.phototemplate.model.TemplateInfo;
import com.tencent.gallerymanager.classify.ClassifyManager;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.MomentMusicInfo;
import com.tencent.gallerymanager.nicevideoplayer.NiceVideoPlayer;
import com.tencent.gallerymanager.nicevideoplayer.NiceVideoPlayerController;
import com.tencent.gallerymanager.prefs.VersionStateHelper;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.main.moment.template.BaseMomentRenderer;
import com.tencent.gallerymanager.ui.main.moment.template.TemplateBuilder;
import com.tencent.gallerymanager.ui.main.moment.template.TemplateSquareCache;
import com.tencent.gallerymanager.ui.main.moment.f0.c.CodeEvent;
import com.tencent.gallerymanager.ui.main.moment.imagecut.MomentTemplatePhotoSelectActivity;
import com.tencent.gallerymanager.ui.main.moment.layer2.PagLibrary;
import com.tencent.gallerymanager.ui.main.moment.model.MomentSession;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;
import com.tencent.gallerymanager.ui.main.story.moment.MomentResourceManager;
import com.tencent.gallerymanager.ui.main.story.moment.StoryMomentActivity;
import com.tencent.gallerymanager.ui.main.story.moment.bean.MomentMessageListener;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NumberUtils;
import com.tencent.gallerymanager.util.TimeUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.videoplay.OnlineVideoPlayActivity;
import com.tencent.gallerymanager.videoplay.VideoProxyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MomentTabGuidePopupWindow {

    /**
     * Public and initialised to true, but in the shown code it is only read to build an unused
     * debug string.
     */
    public Boolean canShow = true;
    private BaseFragmentActivity activity;
    private PopupWindow popupWindow;

    private ImageView playerBg;
    private TextView makeVideoButton;
    private TextView titleView;
    private View playerHolder;
    /**
     * The three player views are stacked inside playerHolder. Only one of momentPlayer and
     * demoPlayer is made visible, depending on which guide is shown.
     */
    private MomentVideoPlayer momentPlayer;

    private NiceVideoPlayer demoPlayer;
    private NiceVideoPlayerController demoController;

    private ImageView closeButton;

    /**
     * Set by whichever show path runs. The click handlers and downloadTemplate read it to decide
     * what to open.
     */
    private TemplateConfigItem templateItem;
    private StoryDbItem storyItem;

    /**
     * Created lazily and never recreated, so the cover fade runs at most once per popup instance.
     */
    private ValueAnimator fadeAnimator;

    /**
     * Written on both the pool thread and the UI thread, hence atomic. Once true, showGuide and
     * the posted runnables stop, so the guide appears at most once per instance.
     */
    private AtomicBoolean guideShown = new AtomicBoolean(false);

    private int showType;//0代表展示故事，1代表照片生成的视频，2代表模板演示
    /**
     * Static, so setDisplayMode affects every instance. getGuideType reads it only when the two
     * GuideHelper candidates are both null or both present.
     */
    private static int displayMode;

    /**
     * Keeps scheduleShowGuide from queuing a second showGuide while one is still running on the
     * pool.
     */
    private AtomicBoolean refreshing = new AtomicBoolean(false);


    /**
     * The popup covers the screen. A background drawable plus focusable
     * lets the popup receive back presses. Outside touches do not dismiss it.
     */
    public MomentTabGuidePopupWindow(BaseFragmentActivity activity) {
        // Views must be bound before the PopupWindow wraps rootView, because initViews also
        // installs the click listeners.
        this.activity = activity;
        View rootView = LayoutInflater.from(activity).inflate(R.layout.moment_tab_guide_pop, null);
        initViews(rootView);
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOutsideTouchable(false);
        popupWindow.update();
        Animation popAnim = AnimationUtils.loadAnimation(activity, R.anim.activity_fade_in);
        rootView.setAnimation(popAnim);
        // Every dismissal, whether by the close button, a click handler or a back press, goes
        // through onDismiss and releases the players.
        popupWindow.setOnDismissListener(MomentTabGuidePopupWindow.this::onDismiss);
    }

    /**
     * Process-wide holder of the guide candidates: bannerItem comes from the server banner list or
     * a local default, and latestTemplate is an active template labelled with today's date. Both
     * stay cached until cleared or replaced.
     */
    public static class GuideHelper {

        private static GuideHelper instance;

        public TemplateConfigItem bannerItem;

        public TemplateInfo latestTemplate;

        /**
         * Registers itself so CodeEvent posts reach onEvent. The isRegistered check stops a second
         * construction from registering twice.
         */
        public GuideHelper() {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }

        /**
         * Lazy singleton with no locking, so it should be first used from a single thread.
         */
        public static GuideHelper getInstance() {
            if (instance == null) {
                instance = new GuideHelper();
            }
            return instance;
        }

        /**
         * Runs fetches on a pool thread and fills only the fields that are still null, so a cached
         * candidate is kept until showGuide clears bannerItem. The trigger event is posted even
         * when both stay null.
         */
        public void refreshGuideData() {
            ThreadPoolManager.getInstance()
                    .addTask(new Runnable() {
                        @Override
                        public void run() {
                            if (bannerItem == null) {
                                bannerItem = fetchBannerTemplate();
                                if (bannerItem == null) {
                                    // The local default is used only when the server gives nothing
                                    // usable, or when it returns the template id that was already
                                    // shown.
                                    bannerItem = pickDefaultTemplate();
                                }
                            }

                            if (latestTemplate == null) {
                                latestTemplate = getLatestTemplate();
                            }

                            EventBus.getDefault().post(new GuideTriggerEvent());
                        }
                    }, "GuideHelper");
        }

        /**
         * Delivered on the main thread, but the actual loading still happens on the pool thread
         * via refreshGuideData. Codes other than 3 are ignored.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(CodeEvent event) {
            if (event.code == 3) {
                refreshGuideData();
            }
        }

        /**
         * Returns the active template only when its label parses as a long and TimeUtils judges it
         * to be today. A missing label or a parse failure gives null, and the exception is only
         * printed.
         */
        private TemplateInfo getLatestTemplate(){
            TemplateInfo templateInfo =  TemplateDao.getInstance(AppManager.getInstance().application).getActiveTemplate();
            if(templateInfo!=null){
                String date = templateInfo.label;

                 if(!TextUtils.isEmpty(date)){
                     try {
                         if(TimeUtils.isToday(Long.valueOf(date),"yyyy-MM-dd")){
                             return templateInfo;
                         }
                     }catch (Exception e){
                         e.printStackTrace();
                     }
                 }
            }
            return null;
        }

        /**
         * Blocking network call, so it must stay off the UI thread. It requests the first 100
         * banners, index 0 onward, with command 7637.
         */
        private static TemplateConfigItem fetchBannerTemplate() {
            GetBannerListReq req = new GetBannerListReq();
            req.index = 0;
            req.pageSize = 100;
            req.mobileInfo = DeviceInfoUtil.getMobileInfo();

            GetBannerListResp response = SharkSender.sendData(7637, req, new GetBannerListResp());

            TemplateConfigItem bannerItem = null;

            // A null response, a non-zero retCode or an empty list all lead to a null return.
            if (response != null && response.retCode == 0 && response.topicBanners != null && response.topicBanners.size() > 0) {
                for (TopicBanner banner : response.topicBanners) {
                    // Only the first banner of type 2 that carries templates is used, and only its
                    // first template. The break stops the scan at that banner.
                    if (banner.bannerType == 2 && banner.templates != null && banner.templates.size() > 0) {
                        bannerItem = TemplateConfigItem.fromTemplate(banner.templates.get(0));

                        if (!TextUtils.isEmpty(banner.bannerTag)) {
                            bannerItem.singleImageTags = new ArrayList<>();
                            // The tag string is split on a literal '|' and empty pieces are
                            // dropped. For example, "12||34" yields the tags "12" and "34".
                            String[] tags = banner.bannerTag.split("\\|");
                            if (tags != null && tags.length > 0) {
                                for (String tag : tags) {
                                    if (!TextUtils.isEmpty(tag)) {
                                        bannerItem.singleImageTags.add(tag);
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }

            if (bannerItem != null) {
                // The stored id is written by showGuide after a guide is shown. A banner whose
                // template id equals it is rejected, so the same banner template is not offered
                // twice; -1 means nothing has been stored yet.
                int lastTendCode = PrefStore.getInstance().getInt("M_T_P_G_L_P_T", -1);

                if (lastTendCode == -1 || (lastTendCode != bannerItem.templateId)) {
                    return bannerItem;

                }

            }

            return null;
        }

        /**
         * Only new installs get a default template, and it comes from the cached template square
         * list.
         */
        private static TemplateConfigItem pickDefaultTemplate() {
            if (!VersionStateHelper.isNewInstall()) {
                return null;
            }

            ArrayList<TemplateConfigItem> list = TemplateSquareCache.getInstance().getTemplates();
            if (list == null) return null;
            // When the PAG library check fails, only an item whose isLatestVersion is false may be
            // picked, matching the check in showGuide that refuses latest-version items without
            // the library.
            if (!PagLibrary.checkLoaded(4, true)) {
                for (TemplateConfigItem item : list) {
                    if (!item.isLatestVersion()) {
                        return item;
                    }
                }
                return null;
            } else {
                return list != null && list.size() > 0 ? list.get(0) : null;
            }
        }

        /**
         * When the two candidates are both null or both set, displayMode decides: 1 gives 0, 2
         * gives 1, anything else gives 0. Otherwise the result is 1 if only latestTemplate is set
         * and 0 if only bannerItem is set. For example, a banner only with displayMode 2 still
         * returns 0.
         */
        public static int getGuideType() {

            if ((getInstance().bannerItem == null && getInstance().latestTemplate == null) ||
                    (getInstance().bannerItem != null && getInstance().latestTemplate != null)) {
                if (displayMode == 1) return 0;
                if (displayMode == 2) return 1;

                return 0;
            } else if (getInstance().latestTemplate != null) return 1;
            else return 0;
        }

        public static void setDisplayMode(int mode) {
            displayMode = mode;
        }

        /**
         * Returns false within 24 hours of the timestamp stored under that key; a missing key
         * reads as 0, so the first check passes. After that, a new install or any cached candidate
         * allows the guide.
         */
        public static boolean shouldShowGuide() {
            long lastTime = PrefStore.getInstance().getLong("M_T_P_G_D", 0L);
            long current = System.currentTimeMillis();
            long span = current - lastTime;

            if (span < TimeUnit.DAYS.toMillis(1)) return false;

            if (VersionStateHelper.isNewInstall()
                    || getInstance().bannerItem != null
                    || getInstance().latestTemplate != null
            ) {
                return true;
            }
            return false;
        }
    }

    /**
     * Runs on a pool thread and posts the visible work to the anchor's UI thread. It returns true
     * when the guide is already shown or when a guide was chosen. It returns true even if the
     * fragment is not resumed and nothing is posted.
     */
    private boolean showGuide(BaseFragment2 mFragment, View anchor) {
        if(guideShown.get()) return true;

        TemplateConfigItem item = GuideHelper.getInstance().bannerItem;

        // Latest-version templates need the PAG library loaded; without it no guide is offered
        // from this item.
        if(item!=null && item.isLatestVersion() && !PagLibrary.checkLoaded(4, true)){
            return false;
        }

        List<AbsImageInfo> mImages = null;
        //按标签检索图片
        if(item!=null && item.singleImageTags!=null){
            // Tags that are not integers become -1 and are skipped. The first tag whose image set
            // has at least maxImageCount images is sampled down to exactly that many.
            for (String tag:item.singleImageTags) {
                int tagId;
                try {
                    tagId = Integer.valueOf(tag);
                } catch (Exception e) {
                    e.printStackTrace();
                    tagId = -1;
                }

                if(tagId==-1){
                    continue;
                }

                mImages = ClassifyManager.getInstance().getImagesByTag(tagId);

                if(!CollectionUtils.isCollectionEmpty(mImages) && mImages.size()>=item.maxImageCount){
                    mImages = sampleImages(mImages, item.maxImageCount);
                    break;
                }
            }
        }

        // A non-empty image list means the banner item was present, since mImages is only assigned
        // inside the tag loop.
        if(!CollectionUtils.isCollectionEmpty(mImages)){
            MomentSession moment = new MomentSession();
            ArrayList<ImageInfo> imageInfos = new ArrayList<>();
            for (AbsImageInfo temp: mImages) {
                // The cast assumes every image returned by the classifier is an ImageInfo.
                imageInfos.add((ImageInfo) temp);
            }
            moment.setImages(new ArrayList<>(imageInfos));

            int type = MomentResourceManager.getInstance().getResourceState(item, true);
            // The video guide is built only when the template's resource state is TYPE_SHORT_FOUR;
            // any other state falls through to return false.
            if (type == TemplateConfigItem.TYPE_SHORT_FOUR) {
                if (item != null) {
                    moment.setTemplateItem(item);

                    // A default music track is chosen when the session has none, or when the file
                    // at its path does not exist. The logging is wrapped so a failure there cannot
                    // stop the guide.
                    if (moment.getMusicInfo() == null || !(new File(moment.getMusicInfo().path).exists())) {
                        LogUtil.logDebug("MomentMusic", "call MomentData.setDefaultMusic()");
                        moment.chooseDefaultMusic();
                        if (moment.getMusicInfo() != null) {
                            MomentMusicInfo thisInfo = moment.getMusicInfo();
                            try {
                                String name = !TextUtils.isEmpty(thisInfo.name) ? thisInfo.name : thisInfo.title;
                                LogUtil.logDebug("MomentMusic", "musicInfo: " + "[" + "name" + (TextUtils.isEmpty(name) ? "" : name) + ";" + "TMESongId:" + (TextUtils.isEmpty(thisInfo.musicId) ? "" : thisInfo.musicId) + ";" + "id:" + thisInfo.type + ";" + "path:" + (TextUtils.isEmpty(thisInfo.path) ? "" : thisInfo.path) + ";" + "]");
                            } catch (Exception e) {

                            }
                        } else {
                            LogUtil.logError("MomentMusic", "musicInfo is null" );
                        }
                    }
                }

                if (mFragment != null && mFragment.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    // The 50 ms post moves to the UI thread. The fragment state and guideShown are
                    // checked again because either may change before the runnable runs.
                    anchor.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mFragment == null || mFragment.getLifecycle().getCurrentState()!= Lifecycle.State.RESUMED) {
                                return;
                            }
                            if(guideShown.get()) return;
                            String debug = "isCanShow=" + canShow;

                            showVideoGuide(mFragment,anchor,moment);

                            //stat
                            ReportFacade.report(84002);
                            // Storing the shown template id makes fetchBannerTemplate reject it
                            // next time, and clearing bannerItem lets refreshGuideData fetch a new
                            // one.
                            PrefStore.getInstance().putInt("M_T_P_G_L_P_T", item.templateId);
                            GuideHelper.getInstance().bannerItem = null;

                        }
                    }, 50);
                }
                return true;
            }
        }else {
            // With no usable photos but a banner item, the template demo guide is shown instead.
            if(item!=null){
                if (mFragment != null && mFragment.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    anchor.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mFragment == null || mFragment.getLifecycle().getCurrentState()!= Lifecycle.State.RESUMED) {
                                return;
                            }
                            if(guideShown.get()) return;
                            String debug = "isCanShow=" + canShow;

                            showTemplateGuide(mFragment,anchor,item);

                            //stat
                            ReportFacade.report(84002);
                            PrefStore.getInstance().putInt("M_T_P_G_L_P_T", item.templateId);
                            GuideHelper.getInstance().bannerItem= null;
                        }
                    }, 50);
                }
                return true;
            }
        }
        return false;


    }

    /**
     * The caller guarantees at least one image, so get(0) is safe to use as the cover behind the
     * player until rendering starts.
     */
    private void showVideoGuide(BaseFragment2 mFragment, View anchor,MomentSession momentData) {
        showType = 1;
        templateItem = momentData.getTemplateItem();

        titleView.setText(GalleryActionUtils.getString(R.string.moment_guide_make_video_for_you));
        makeVideoButton.setText(GalleryActionUtils.getString(R.string.goto_see));

        AbsImageInfo imageInfo = momentData.getImages().get(0);
        Glide.with(mFragment)
                .asDrawable()
                .load(imageInfo.path)
                .into(playerBg);
        playerBg.setVisibility(View.VISIBLE);

        momentPlayer.setVisibility(View.VISIBLE);
        momentPlayer.addListener(playerListener);
        momentPlayer.setMomentData(momentData);
        // guideShown is set only if a renderer could be built, yet the popup is shown either way.
        BaseMomentRenderer director = TemplateBuilder.buildSession(momentData);
        if (director != null) {
            guideShown.set(true);
            // Director, music and playback are set up on the player's own handler thread, not the
            // UI thread.
            momentPlayer.getPlayerHandler().post(new Runnable() {
                @Override
                public void run() {
                    momentPlayer.setDirector(director);
                    MomentMusicInfo musicInfo = momentData.getMusicInfo();
                    if (musicInfo != null) {
                        momentPlayer.setMusicAudio(musicInfo);
                    }
                    momentPlayer.startPlayback();
                    momentPlayer.resume();
                }
            });
        }

        popupWindow.showAtLocation(anchor, Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * guideShown is set first, before any view work, so the posted runnables in showGuide cannot
     * show a second guide.
     */
    private void showTemplateGuide(BaseFragment2 mFragment, View anchor, TemplateConfigItem item) {
        guideShown.set(true);
        showType = 2;
        templateItem = item;

        Glide.with(mFragment)
                .asDrawable()
                .load(item.coverUrl)
                .into(playerBg);
        playerBg.setVisibility(View.VISIBLE);

        titleView.setText(GalleryActionUtils.getString(R.string.moment_guide_found_hot_template));
        makeVideoButton.setText(GalleryActionUtils.getString(R.string.goto_select_pic));

        demoPlayer.setVisibility(View.VISIBLE);
        demoPlayer.setPlayerType(222);
        // The demo URL is routed through the video proxy before being given to the player.
        String url = VideoProxyManager.getVideoProxy(mFragment.getContext()).getProxyUrl(item.demoUrl);
        demoPlayer.setUp(url, null);
        // Only onPlayStateChanged does anything; every other controller callback is left empty, so
        // the demo has no on-screen controls.
        demoController = new NiceVideoPlayerController(mFragment.getContext()) {
            @Override
            protected void showChangeBrightness(int progress) {

            }

            @Override
            protected void updateProgress() {

            }

            @Override
            protected void showChangeVolume(int progress) {

            }

            @Override
            protected void showChangePosition(long position, int duration) {

            }

            @Override
            protected void hideChangePosition() {

            }

            @Override
            protected void onPlayModeChanged(int state) {

            }

            @Override
            protected void onPlayStateChanged(int state) {
                // When the player reports state 3, the cover image fades out to reveal the video.
                if (state == 3){
                    fadeOutPlayerBg();
                }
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
            protected void hideChangeBrightness() {

            }
        };

        demoPlayer.setController(demoController);
        demoPlayer.start();
        // Repeat is enabled after start, so the demo loops until the popup is dismissed.
        demoPlayer.setRepeat(true);

        popupWindow.showAtLocation(anchor, Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Needs templateItem set by a show path, and does nothing if the activity is gone. A loading
     * dialog stays up until either callback dismisses it.
     */
    private void downloadTemplate() {
        if (templateItem == null) return;
        if (activity != null && activity.isActivityAlive()) {
            activity.showLoading(GalleryActionUtils.getString(R.string.resource_downloading));

            MomentResourceManager.getInstance().downloadTemplateAsync(templateItem, new MomentMessageListener() {

                @Override
                public void onFailed(Message msg) {
                    if (activity != null && activity.isActivityAlive()) {
                        // The download callbacks may arrive off the UI thread. The activity is
                        // checked again inside the runnable because it may have died in between.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (activity != null && activity.isActivityAlive()) {
                                    activity.dismissLoadingDialog();
                                    ToastUtils.show(activity.getString(R.string.moment_download_error_check_net), ToastUtils.TipType.TYPE_ORANGE);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onSucceeded(Message msg) {
                    if (activity != null && activity.isActivityAlive()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (activity != null && activity.isActivityAlive()) {
                                    ReportFacade.report(84004);

                                    // The photo picker is started with the template and request
                                    // value 11 before the loading dialog is removed.
                                    MomentTemplatePhotoSelectActivity.start(activity, templateItem, 11);
                                    activity.dismissLoadingDialog();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Picks min(max, size) distinct random images. For example, 10 images with max 4 gives 4
     * images at distinct indexes in 0..9. If the helper returns null, the list comes back empty.
     */
    private ArrayList<AbsImageInfo> sampleImages(List<AbsImageInfo> tag, int max) {

        if (tag == null) return null;

        int selectNum = max;
        if (selectNum > tag.size()) {
            selectNum = tag.size();
        }

        ArrayList<AbsImageInfo> imageList = new ArrayList<>(selectNum);

        int[] idxes = NumberUtils.randomDistinctInts(0, tag.size() - 1, selectNum);
        if (idxes != null) {
            for (int idx : idxes) {
                imageList.add(tag.get(idx));
            }
        }

        return imageList;
    }

    /**
     * Fades the cover alpha from 1 to 0 over 1000 ms. Later calls are no-ops while fadeAnimator is
     * non-null, even after releasePlayers cancels it.
     */
    private void fadeOutPlayerBg(){
        if (fadeAnimator == null) {
            fadeAnimator = ValueAnimator.ofFloat(1.f, 0.f);
            fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    playerBg.setAlpha((Float) animation.getAnimatedValue());
                }
            });
            fadeAnimator.setDuration(1000);
            fadeAnimator.start();
        }
    }

    private void initViews(View rootView) {
        closeButton = (ImageView) rootView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(v -> onCloseClick(v));
        playerBg = (ImageView) rootView.findViewById(R.id.iv_player_bg);

        makeVideoButton = (TextView) rootView.findViewById(R.id.tv_makevideo);
        makeVideoButton.setOnClickListener(v -> onMakeVideoClick(v));

        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        TextView descView = (TextView) rootView.findViewById(R.id.tv_desc);

        playerHolder = rootView.findViewById(R.id.rel_player_holder);
        momentPlayer = (MomentVideoPlayer) rootView.findViewById(R.id.moment_player);
        demoPlayer = (NiceVideoPlayer) rootView.findViewById(R.id.demo_player);

        // Each outline is sized from playerHolder rather than from the view itself, so the cover
        // and both players clip to the same rounded rectangle with an 8 dp radius.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            playerBg.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int w = playerHolder.getWidth();
                    int h = playerHolder.getHeight();
                    outline.setRoundRect(new Rect(0, 0, w, h), GalleryActionUtils.dp2px(8.0F));
                }
            });
            playerBg.setClipToOutline(true);

            momentPlayer.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int w = playerHolder.getWidth();
                    int h = playerHolder.getHeight();
                    outline.setRoundRect(new Rect(0, 0, w, h), GalleryActionUtils.dp2px(8.0F));
                }
            });
            momentPlayer.setClipToOutline(true);

            demoPlayer.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int w = playerHolder.getWidth();
                    int h = playerHolder.getHeight();
                    outline.setRoundRect(new Rect(0, 0, w, h), GalleryActionUtils.dp2px(8.0F));
                }
            });
            demoPlayer.setClipToOutline(true);
        }

        // Tapping anywhere on the player area opens the full content instead of the make-video
        // action.
        playerHolder.setOnClickListener(v -> onPlayerClick(v));

    }

    private void onCloseClick(View view) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Acts on showType; for type 2 the popup is dismissed while the download continues in the
     * background. The early returns leave the popup open.
     */
    private void onMakeVideoClick(View view) {
        if(showType==0){
            if (storyItem == null) return;

            ReportFacade.report(84003);


            ArrayList<StoryDbItem> list = new ArrayList<StoryDbItem>();
            list.add(storyItem);

            // The story branch depends on storyItem, and the from value is taken from the moment
            // player's current session.
            StoryMomentActivity.startFromStoryItems(activity, list, 0, momentPlayer.getMomentData().getFrom());
        }else if(showType==2){
            downloadTemplate();
        }else if (showType == 1) {
            if (templateItem == null) return;

            StoryMomentActivity.startWithImagesTemplate(activity, momentPlayer.getMomentData().getImages(), momentPlayer.getMomentData().getFrom(), 11);
        }
        popupWindow.dismiss();
    }

    /**
     * For type 2 the template video is opened in the online player. For types 0 and 1 the moment
     * editor is opened. The popup is dismissed at the end unless a branch returns early.
     */
    private void onPlayerClick(View view) {

        if (showType == 2) {
            if (templateItem != null) {
                OnlineVideoPlayActivity.launchWithTemplate(activity, templateItem, 11);
                ReportFacade.report(84005);
                popupWindow.dismiss();
            }
        }

        if(showType == 0){
            if (storyItem == null) return;
            ReportFacade.report(84003);


            ArrayList<StoryDbItem> list = new ArrayList<StoryDbItem>();
            list.add(storyItem);

            StoryMomentActivity.startFromStoryItems(activity, list, 0, 11);
        }else if (showType == 1) {
            if(templateItem ==null && momentPlayer!=null && momentPlayer.getMomentData()!=null) {
                return;
            }

            StoryMomentActivity.startWithImagesTemplate(activity, momentPlayer.getMomentData().getImages(), momentPlayer.getMomentData().getFrom(), 11);
        }
        popupWindow.dismiss();
    }

    private void onDismiss() {
        releasePlayers();
    }

    /**
     * The listener is removed before release so that release callbacks do not touch the cover
     * through this popup.
     */
    private void releasePlayers() {
        if (momentPlayer != null) {
            momentPlayer.removeListener(playerListener);
            momentPlayer.release();
        }
        if (fadeAnimator != null) fadeAnimator.cancel();

        if (demoPlayer != null) {
            demoPlayer.release();
        }
    }

    /**
     * Player callbacks post to the cover view so the view changes run on its thread. Calling
     * resume on completion makes the photo video loop.
     */
    private PlayerCallback playerListener = new PlayerCallback() {

        private void showPlayerBg() {
            playerBg.setVisibility(View.VISIBLE);
        }

        private void fadeOutBg() {
            fadeOutPlayerBg();
        }

        @Override
        public void onStopped(MomentVideoPlayer player) {
            playerBg.post(() -> showPlayerBg());
        }

        @Override
        public void onCompleted(MomentVideoPlayer player) {
            momentPlayer.resumeWithCallback(null);
        }

        @Override
        public void onReleased(MomentVideoPlayer player) {
            playerBg.post(() -> fadeOutBg());
        }
    };

    /**
     * Acts only while the popup is showing. The moment player's state is checked again on its
     * handler thread, because it may change before the posted runnable runs.
     */
    public void pausePlayback() {
        if (popupWindow != null && popupWindow.isShowing()) {
            if (demoPlayer != null && demoPlayer.isPlaying()) {
                demoPlayer.pause();
            }

            if (momentPlayer != null && momentPlayer.getState() == 4) {
                momentPlayer.getPlayerHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (momentPlayer.getState() == 4) {
                            momentPlayer.pauseWithCallback(null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Restarts from the beginning instead of resuming: the demo seeks to 0, and the moment player
     * restarts only from state 5, rechecked on its handler thread.
     */
    public void resetPlayback() {
        if (popupWindow != null && popupWindow.isShowing()) {
            if (demoPlayer != null && demoPlayer.isPaused()) {
                demoPlayer.seekTo(0L);
                demoPlayer.restart();
            }

            if (momentPlayer != null && momentPlayer.getState() == 5) {
                momentPlayer.getPlayerHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (momentPlayer.getState() == 5) {
                            momentPlayer.restartPlaybackWithCallback(null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Calls made while a showGuide run is pending are dropped rather than queued; the flag is
     * cleared once showGuide returns.
     */
    public void scheduleShowGuide(BaseFragment2 mFragment, View anchor) {
        if(refreshing.get()) return;
        refreshing.set(true);

        ThreadPoolManager.getInstance()
                .addTask(new Runnable() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                    public void run() {
                        showGuide(mFragment,anchor);
                        refreshing.set(false);
                    }
                }, "moment_tab_pop");
    }

    /**
     * Dismissing also triggers onDismiss, which releases both players.
     */
    public void dismissGuide() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Carries no data; it is posted after each GuideHelper refresh, whether or not a candidate was
     * found.
     */
    public static class GuideTriggerEvent{}
}
