/*
 * Shows the available moment templates as a strip of topic tabs above a ViewPager, with one
 * horizontal list of templates per topic, and switches the current moment to a tapped template.
 * refreshTemplateData copies the grouped map from TemplateGroupHolder into templateGroups and
 * topicNames, and both adapters read from those two collections. A tap goes through
 * templateClickListener and an optional confirm dialog to selectTemplate and changeTemplate, which
 * checks the player's current contents and shows loading. It then hands off to
 * checkFaceFusionThenApply and applyTemplate, which download the template, build a new director
 * for the player and report the result back through ResultCallback. EventBus is registered in
 * onCreate and unregistered in onDestroy, and onCreateView must run initData before initViews so
 * the initial topic and item indexes exist before pages are built.
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.event2.MediaEvent;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.MomentMusicInfo;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;
import com.tencent.gallerymanager.ui.dialog.OnlyPicDialog;
import com.tencent.gallerymanager.ui.main.moment.FaceFusion.FaceFusionCallback;
import com.tencent.gallerymanager.ui.main.moment.FaceFusion.FaceFusionHelper;
import com.tencent.gallerymanager.ui.main.moment.LogUtil;
import com.tencent.gallerymanager.ui.main.moment.MomentVideoPlayer;
import com.tencent.gallerymanager.ui.main.moment.edit.view.template.TemplateSelectAdapter;
import com.tencent.gallerymanager.ui.main.moment.data.IndexHolder;
import com.tencent.gallerymanager.ui.main.moment.imagecut.MomentTemplatePhotoSelectActivity;
import com.tencent.gallerymanager.ui.main.moment.model.ContentInfo;
import com.tencent.gallerymanager.ui.main.moment.model.MomentSession;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateGroupHolder;
import com.tencent.gallerymanager.ui.main.moment.report.StoryReport;
import com.tencent.gallerymanager.ui.main.moment.f0.TemplateSquareManager;
import com.tencent.gallerymanager.ui.main.moment.f0.c.CodeEvent;
import com.tencent.gallerymanager.ui.main.moment.template.BaseMomentRenderer;
import com.tencent.gallerymanager.ui.main.moment.template.TemplateBuilder;
import com.tencent.gallerymanager.ui.main.story.moment.MomentResourceManager;
import com.tencent.gallerymanager.ui.main.story.moment.StoryMomentActivity;
import com.tencent.gallerymanager.ui.main.story.moment.bean.MomentMessageListener;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Relies on members inherited from MomentVideoView, including player, handler, userVisibleHint,
 * showLoading, dismissLoading and the alive checks.
 */
public class MomentTemplateFragment extends MomentVideoView implements View.OnClickListener {
    private static final String TAG = MomentTemplateFragment.class.getSimpleName();
    private View rootView;
    private View emptyView;
    private View loadingView;
    private TextView emptyText;
    private RecyclerView topicRecyclerView;
    private ViewPager templateViewPager;
    private TopicAdapter topicAdapter;
    private MomentSession momentData;
    /**
     * Starts at -1 until initData copies the session's template id, and changes only after a
     * switch reports success; updateSelection matches items against it.
     */
    private int selectedTemplateId = -1;
    private PagerTemplateAdapter templatePagerAdapter;
    /**
     * Keeps the key order of templateGroups, so an index here is at once a tab position, a
     * ViewPager page and a key into templateGroups.
     */
    private ArrayList<String> topicNames = new ArrayList<>();
    private LinkedHashMap<String, ArrayList<TemplateConfigItem>> templateGroups = new LinkedHashMap<>();
    private int currentTopicIndex = 0;
    /**
     * Hold the first topic and item where the selected template appears, in scan order; -1 means
     * it was never found, and scrollToTopic ignores -1.
     */
    private int initialTopicIndex = -1, initialItemIndex = -1;
    /**
     * Maps a topic index to the item index of the selected template in that topic, since one
     * template can sit in several topics; entries are only put, never removed.
     */
    private LinkedHashMap<Integer, Integer> selectedPositions = new LinkedHashMap<>();

    /**
     * A tab tap only moves the pager; onPageSelected then updates currentTopicIndex and the tab
     * highlight.
     */
    private ViewClickCallback topicClickListener = new ViewClickCallback() {
        @Override
        public void onItemClick(View view, int position) {
            scrollToTopic(position);
        }
    };

    private ViewClickCallback templateClickListener = new ViewClickCallback() {
        @Override
        public void onItemClick(View view, int position) {
            // The tapped position is read within the group of the page currently shown, which
            // onPageSelected tracks in currentTopicIndex.
            ArrayList<TemplateConfigItem> topicData = templateGroups.get(topicNames.get(currentTopicIndex));
            // Java's % keeps the sign of the left side, so a size of 5 maps position 7 to 2 but
            // maps -1 to -1, which the next check rejects.
            int targetIndex = position % topicData.size();
            if (targetIndex < 0 || targetIndex >= topicData.size()) {
                return;
            }
            TemplateConfigItem item = topicData.get(targetIndex);
            if (item == null) {
                return;
            }

            // Tapping the template that is already active does nothing.
            if (item.templateId == momentData.getTemplateId()) {
                return;
            }

            // While the session is preparing, a confirm dialog appears first; as wired here, the
            // negative button goes on with the switch and the positive button only closes the
            // dialog.
            if (momentData.isPreparing()) {
                DialogParams params = new DialogParams(getActivity());
                params.cancelable = false;
                params.title = "切换模板";
                params.message = "切换模板将重置所有编辑，是否继续";
                params.positiveText = GalleryActionUtils.getStringRes(R.string.cancel);
                params.negativeText = GalleryActionUtils.getStringRes(R.string.resume);
                params.negativeListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        selectTemplate(item, view);
                    }
                };
                params.positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                ButtonDialog dialog = new ButtonDialog(getActivity(), params);
                dialog.show();
            } else {
                selectTemplate(item, view);
            }
        }
    };

    private void hideLoading() {
        dismissLoading();
    }

    /**
     * Used from the background path through handler, so it also closes the loading view opened by
     * changeTemplate.
     */
    private void showNetworkError() {
        hideLoading();
        ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.no_network_please_connect_and_retry), ToastUtils.TipType.TYPE_ORANGE);
    }

    /**
     * Clears both collections before refilling, so a null or empty result leaves zero topics and
     * zero pages. The adapters are notified only after both collections are rebuilt, and the null
     * checks cover the call from initData, which runs before initViews creates the adapters.
     */
    private void refreshTemplateData() {
        LinkedHashMap<String, ArrayList<TemplateConfigItem>> data = TemplateGroupHolder.Companion.getInstance().refreshMakeMoments();
        synchronized (templateGroups) {
            templateGroups.clear();
            if (data != null && !data.isEmpty()) {
                templateGroups.putAll(data);
            }
        }
        synchronized (topicNames) {
            topicNames.clear();
            if (data != null && !data.isEmpty()) {
                topicNames.addAll(data.keySet());
            }
        }
        if (templatePagerAdapter != null) {
            templatePagerAdapter.notifyDataSetChanged();
        }
        if (null != topicAdapter) {
            topicAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Bounds are checked against the pager's page count, so the -1 left in initialTopicIndex when
     * no topic holds the selected template is ignored.
     */
    private void scrollToTopic(int position) {
        if (position >= 0 && position < templatePagerAdapter.getCount()) {
            templateViewPager.setCurrentItem(position);
        }
    }

    // 0: loading, 1: no data, 2: content shown, 3: no network
    private void showState(int state) {
        // Any value other than 0 to 3 changes nothing.
        switch (state) {
            case 0:
                emptyView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                break;
            case 1:
                emptyView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                emptyText.setText(GalleryActionUtils.getStringRes(R.string.str_no_data_v2_and_fetch));
                break;
            case 2:
                emptyView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                break;
            case 3:
                emptyView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                emptyText.setText(GalleryActionUtils.getStringRes(R.string.str_no_network_v2_and_fetch));
                break;
        }
    }

    /**
     * Cached groups always show content, whatever the network state. With no groups and no
     * connection this shows the no-data state, not the no-network one. Online, it starts a load
     * unless one is already running and shows loading, which onEvent(CodeEvent) or a tap on the
     * empty view later replaces.
     */
    private void loadTemplates(boolean fromServer) {
        if (null != templateGroups && !templateGroups.isEmpty()) {
            showState(2);
        } else {
            if (!fromServer || !NetworkUtils.isNetConnected(getContext())) {
                showState(1);
            } else {
                if (!TemplateSquareManager.isLoading()) {
                    TemplateSquareManager.getInstance().loadData();
                }
                showState(0);
            }
        }
    }

    /**
     * Runs on the caller's thread and does every check that can fail quickly before showing
     * loading. A null item and an empty content list show the same toast, switching to the network
     * message when offline.
     */
    private void changeTemplate(final TemplateConfigItem item, final ResultCallback callback) {
        if (item == null) {
            String emsg = GalleryActionUtils.getStringRes(R.string.template_resource_load_error);
            if (!NetworkUtils.isNetConnected(getContext())) {
                emsg = GalleryActionUtils.getStringRes(R.string.moment_download_error_check_net);
            }
            ToastUtils.showBottomTip(emsg, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        ArrayList<ContentInfo> contents = null;
        // Contents come from the director currently attached to the player; without a player or
        // director the list stays null and the empty-content branch below handles it.
        if (player != null) {
            MomentVideoPlayer momentVideoPlayer = player.get();
            if (null != momentVideoPlayer && null != momentVideoPlayer.getDirector()) {
                contents = player.get().getDirector().getContents();
            }
        }
        if (null == contents || contents.isEmpty()) {
            String emsg = GalleryActionUtils.getStringRes(R.string.template_resource_load_error);
            if (!NetworkUtils.isNetConnected(getContext())) {
                emsg = GalleryActionUtils.getStringRes(R.string.moment_download_error_check_net);
            }
            ToastUtils.showBottomTip(emsg, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        // A template limit of zero or less means no cap. With 12 contents and a limit of 9, the
        // first 9 are kept; with a limit of 0, all 12 are kept.
        int maxImageCount = contents.size();
        if (maxImageCount > item.maxImageCount && item.maxImageCount > 0) {
            maxImageCount = item.maxImageCount;
        }
        // Copies the sublist so the pool thread works on its own list rather than on a view of the
        // director's list.
        final ArrayList<ContentInfo> contentInfos = new ArrayList<>(contents.subList(0, maxImageCount));
        boolean hasStaticImage = false;
        boolean hasMovieImage = false;
        // Null entries and entries without imageInfo are skipped, so they count as neither image
        // nor video.
        for (ContentInfo contentInfo : contentInfos) {
            if (contentInfo == null || contentInfo.imageInfo == null) {
                continue;
            }
            if (ImageInfoUtils.isStaticImage(contentInfo.imageInfo)) {
                hasStaticImage = true;
            }
            if (ImageInfoUtils.isVideo(contentInfo.imageInfo)) {
                hasMovieImage = true;
            }
        }
        // An access-type-one template is refused if any kept item is a video, and an
        // access-type-two template is refused if any kept item is a static image.
        if (item.isAccessTypeOne() && hasMovieImage) {
            ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.please_change_to_image_and_retry), ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        if (item.isAccessTypeTwo() && hasStaticImage) {
            ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.please_change_to_video_and_retry), ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        // The loading view opened here is closed later by hideLoading, dismissLoading or
        // showNetworkError on each path that follows.
        showLoading("切换模板中...");

        // The face fusion check and the template download are handed to ThreadPoolManager under
        // the task name changeTemplate.
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                checkFaceFusionThenApply(item, callback, contentInfos);
            }
        }, "changeTemplate");
    }

    /**
     * If the player reference is empty, only the loading view is closed and the callback is never
     * called. Otherwise the template is downloaded, the session is updated, a director is built,
     * and the result goes to the callback through handler.
     */
    private void applyTemplate(final TemplateConfigItem item, final ResultCallback callback, final ArrayList<ContentInfo> contentInfos) {
        final MomentVideoPlayer momentVideoPlayer = player.get();
        if (null == momentVideoPlayer) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
            return;
        }
        MomentResourceManager.getInstance().downloadTemplateAsync(item, new MomentMessageListener() {
            // Loading is always closed, but the toast appears only while the fragment is still
            // attached to a live activity and view.
            void showNetError() {
                dismissLoading();
                if (isActivityAlive() && isViewAlive() && isAdded()) {
                    ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.moment_download_error_check_net), ToastUtils.TipType.TYPE_ORANGE);
                }
            }

            @Override
            public void onFailed(Message msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNetError();
                    }
                });
            }

            @Override
            public void onSucceeded(Message msg) {
                final BaseMomentRenderer director;
                if (contentInfos != null && !contentInfos.isEmpty()) {
                    // Non-face templates reach here with null contents, so only the face fusion
                    // path narrows the session's contents to the list checked in changeTemplate.
                    momentData.filterValidContents(contentInfos);
                }
                momentData.setTemplateItem(item);

                LogUtil.logDebug("MomentMusic", "call MomentData.setDefaultMusic()");
                momentData.chooseDefaultMusic();
                // Read after chooseDefaultMusic so the log and the player receive the music picked
                // for the new template.
                MomentMusicInfo musicInfo = momentData.getMusicInfo();
                if (musicInfo != null) {
                    MomentMusicInfo mi = musicInfo;
                    // The logging sits in a try with an empty catch, so a failure while building
                    // the log string cannot stop the template from being applied. The name part
                    // prefers name, then previewUrl, then an empty string.
                    try {
                        LogUtil.logDebug("MomentMusic", "musicInfo: [name"
                                + (TextUtils.isEmpty(mi.name) ? (TextUtils.isEmpty(mi.previewUrl) ? "" : mi.previewUrl) : mi.name) + ";"
                                + "TMESongId:" + (TextUtils.isEmpty(mi.musicId) ? "" : mi.musicId) + ";" + "id:" + mi.type + ";" + "path:"
                                + (TextUtils.isEmpty(mi.fileUrl) ? "" : mi.fileUrl) + ";" + "]");
                    } catch (Exception e) {
                    }
                } else {
                    LogUtil.logError("MomentMusic", "musicInfo is null");
                }
                // Below JELLY_BEAN_MR2 no director is built, so that case falls into the error
                // branch further down.
                director = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                        TemplateBuilder.buildSession(momentData) : null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
                if (director != null) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        // The player commands run on the player's own handler in this order: music
                        // first, then director, start and resume.
                        momentVideoPlayer.getPlayerHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                momentVideoPlayer.setMusicAudio(momentData.getMusicInfo());
                                momentVideoPlayer.setDirector(director);
                                momentVideoPlayer.startPlayback();
                                momentVideoPlayer.resume();
                            }
                        });
                    }

                    final FragmentActivity activity = getActivity();
                    // A report is sent only when the host is StoryMomentActivity.
                    if (activity instanceof StoryMomentActivity && item != null) {
                        StoryReport.reportType20And13(((StoryMomentActivity) activity).sceneFrom, item.templateId, item.context);
                    }

                    // The success callback is posted once the player work has been queued, not
                    // after it has run.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showBottomTip("模板解析出错，请检测网络后重试", ToastUtils.TipType.TYPE_ORANGE);
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Reports true only when a director was built and handed to the player; selectTemplate acts
     * only on true.
     */
    interface ResultCallback {
        void onResult(boolean success);
    }

    /**
     * On success, the keys of selectedPositions are gathered both before and after
     * updateSelection, so pages that showed the old highlight and pages that hold the new template
     * are all redrawn. The reports and setPreparing(false) at the end run as soon as
     * changeTemplate returns, whether or not the switch later succeeds.
     */
    private void selectTemplate(final TemplateConfigItem item, final View view) {
        changeTemplate(item, new ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    selectedTemplateId = item.templateId;
                    HashSet<Integer> updatePositions = new HashSet<>();
                    updatePositions.addAll(selectedPositions.keySet());
                    updateSelection();
                    updatePositions.addAll(selectedPositions.keySet());
                    for (int pos : updatePositions) {
                        // This lookup works because instantiateItem gives each page's RecyclerView
                        // its position as its id; pages not currently built return null and are
                        // skipped.
                        RecyclerView v = templateViewPager.findViewById(pos);
                        if (null == v) {
                            continue;
                        }
                        if (v.getAdapter() instanceof TemplateSelectAdapter) {
                            TemplateSelectAdapter adapter = (TemplateSelectAdapter) v.getAdapter();
                            // The template id is passed here, not a list index.
                            adapter.setSelectedPosition(selectedTemplateId);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        ReportFacade.addItem(82284);
        if (item.vipFlag > 0) {
            ReportFacade.addItem(82446);
        }
        momentData.setPreparing(false);
    }

    private void initData() {
        // Casts the host to StoryMomentActivity. With no session, the activity is finished, but
        // onCreateView still goes on to call initViews.
        momentData = ((StoryMomentActivity) getActivity()).getContentModel();
        if (momentData == null) {
            getActivity().finish();
            ToastUtils.showBottomTipByRes(R.string.template_resource_load_error, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        selectedTemplateId = momentData.getTemplateId();
        refreshTemplateData();
        updateSelection();
    }

    /**
     * Scans every topic and item for selectedTemplateId. For example, if that id sits at topic 0
     * item 3 and at topic 2 item 1, the map gains {0:3, 2:1} and the initial indexes become (0,
     * 3). Empty or null groups are skipped, and when nothing matches, the initial indexes keep
     * their earlier values.
     */
    private void updateSelection() {
        boolean setFirstItem = false;
        for (int pos = 0; pos < topicNames.size(); ++pos) {
            ArrayList<TemplateConfigItem> items = templateGroups.get(topicNames.get(pos));
            if (null == items || items.isEmpty()) {
                continue;
            }
            for (int i = 0; i < items.size(); ++i) {
                TemplateConfigItem item = items.get(i);
                if (item != null && item.templateId == selectedTemplateId) {
                    selectedPositions.put(pos, i);
                    if (!setFirstItem) {
                        setFirstItem = true;
                        initialTopicIndex = pos;
                        initialItemIndex = i;
                    }
                }
            }
        }
    }

    private void initViews() {
        topicRecyclerView = rootView.findViewById(R.id.rv_template_topic);
        topicAdapter = new TopicAdapter();
        topicRecyclerView.setAdapter(topicAdapter);
        topicRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        templateViewPager = rootView.findViewById(R.id.vp_template);
        templatePagerAdapter = new PagerTemplateAdapter();
        templateViewPager.setAdapter(templatePagerAdapter);
        templateViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The whole tab adapter is notified so both the old tab and the new tab are
                // recolored, and the strip scrolls to keep the selected tab visible.
                currentTopicIndex = position;
                topicAdapter.notifyDataSetChanged();
                topicRecyclerView.getLayoutManager().scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        emptyView = rootView.findViewById(R.id.ll_empty);
        // The empty view acts as a retry button; see onClick.
        emptyView.setOnClickListener(this);
        emptyText = emptyView.findViewById(R.id.empty_main_text);
        loadingView = rootView.findViewById(R.id.tv_loading);
        rootView.findViewById(R.id.ll_filter).setOnClickListener(this);
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        rootView.findViewById(R.id.iv_ok).setOnClickListener(this);
    }

    // Face fusion templates are prepared on the server before the template is applied
    private void checkFaceFusionThenApply(final TemplateConfigItem item, final ResultCallback callback, final ArrayList<ContentInfo> contentInfos) {
        // Non-face templates skip fusion and apply with null contents, so the session keeps its
        // own contents. Face templates need a connection; without one, the error is posted through
        // handler.
        if (!item.isFaceTemplate()) {
            applyTemplate(item, callback, null);
        } else if (!NetworkUtils.isNetConnected(getContext())) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showNetworkError();
                }
            });
        } else {
            // On success the truncated contents are applied. On a plain failure the reported
            // message is shown, or a default text if it is empty.
            FaceFusionHelper.startFaceFusion(item, contentInfos, new FaceFusionCallback() {
                private void showFusionError(String msg) {
                    dismissLoading();
                    ToastUtils.showBottomTip(TextUtils.isEmpty(msg) ? "当前网络状况差，请稍后重试" : msg,
                            ToastUtils.TipType.TYPE_ORANGE);
                }

                @Override
                public void onFailWithFile(boolean result, final String picPath) {
                    ReportFacade.addItem(84252);
                    MomentResourceManager.getInstance().downloadTemplateAsync(item, new MomentMessageListener() {
                        private void showExampleDialog(String path, final TemplateConfigItem templateItem) {
                            dismissLoading();
                            // The dialog appears only if the picture file exists on disk; its
                            // button closes it and opens MomentTemplatePhotoSelectActivity for
                            // this template, passing the host's sceneFrom.
                            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
                                builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        dialogInterface.dismiss();
                                        MomentTemplatePhotoSelectActivity.start(getActivity(), templateItem,
                                                ((StoryMomentActivity) getActivity()).sceneFrom);
                                    }
                                });
                                OnlyPicDialog dialog = (OnlyPicDialog) builder.create(65);
                                dialog.setPic(path);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                            } else {
                                ToastUtils.showBottomTip("当前网络状况差，请稍后重试", ToastUtils.TipType.TYPE_ORANGE);
                            }
                        }

                        @Override
                        public void onFailed(Message msg) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.moment_download_error_check_net),
                                            ToastUtils.TipType.TYPE_ORANGE);
                                }
                            });
                        }

                        @Override
                        public void onSucceeded(Message msg) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showExampleDialog(picPath, item);
                                }
                            });
                        }
                    });
                }

                @Override
                public void onFail(boolean result, final String msg) {
                    ReportFacade.addItem(84252);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showFusionError(msg);
                        }
                    });
                }

                @Override
                public void onSuccess() {
                    applyTemplate(item, callback, contentInfos);
                }
            });
        }
    }

    public void onTopicChanged(int position) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Also receives clicks from inside template items, since instantiateItem passes onClick to
     * TemplateSelectAdapter. The filter, close and ok buttons each post an IndexHolder to
     * EventBus. The empty view retries loading when online, and otherwise shows a toast.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_filter) {
            EventBus.getDefault().post(new IndexHolder(1000));
        } else if (id == R.id.iv_close) {
            EventBus.getDefault().post(new IndexHolder(1004));
        } else if (id == R.id.iv_ok) {
            EventBus.getDefault().post(new IndexHolder(1003));
        } else if (id == R.id.ll_empty) {
            if (NetworkUtils.isNetConnected(getActivity())) {
                TemplateSquareManager.getInstance().loadData();
                showState(0);
            } else {
                ToastUtils.showTopTipByRes(R.string.str_wall_paper_online_no_network, ToastUtils.TipType.TYPE_ORANGE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check avoids a second register, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initData runs first so the template data and initialTopicIndex exist before initViews
        // creates the adapters and pages.
        rootView = inflater.inflate(R.layout.moment_edit_select_templ, null);
        initData();
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CodeEvent event) {
        // Codes 2 and 3 reload the data and rebuild the state only while userVisibleHint. Code 4 shows
        // the no-network state.
        if (event == null) {
            return;
        }
        switch (event.code) {
            case 2:
            case 3:
                String log = "event:" + event.code + " | mIsShowing:" + userVisibleHint;
                // The data is refreshed even while the fragment is hidden, so the adapters hold
                // the new groups; only the state change waits for userVisibleHint. Codes other
                // than 2, 3 and 4 are ignored.
                refreshTemplateData();
                if (userVisibleHint) {
                    loadTemplates(true);
                }
                break;
            case 4:
                showState(3);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume either shows the cached content or starts a new load, depending on the data
        // and the network.
        loadTemplates(true);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Moves the pager to the first topic that holds the selected template; the -1 value is
        // ignored.
        scrollToTopic(initialTopicIndex);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MediaEvent event) {
        // Any connectivity type other than NONE triggers a reload, but only while the fragment is
        // visible.
        if (event != null && event.mediaInfo != NetworkUtils.NetworkType2.NONE) {
            if (userVisibleHint) {
                refreshTemplateData();
                loadTemplates(true);
            }
        }
    }

    public class TopicAdapter extends RecyclerView.Adapter<TopicViewHolder> {
        @Override
        public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_moment_edit_template_topic_item, parent, false);
            return new TopicViewHolder(v, topicClickListener);
        }

        @Override
        public void onBindViewHolder(TopicViewHolder holder, int position) {
            // Titles come from the pager adapter, and the highlight follows the pager's current
            // item rather than currentTopicIndex.
            synchronized (topicNames) {
                if (position >= 0 && position < topicNames.size()) {
                    holder.bindTab(templatePagerAdapter.getPageTitle(position).toString(), templateViewPager.getCurrentItem() == position,
                            null);
                }
            }
        }

        @Override
        public int getItemCount() {
            return topicNames.size();
        }
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private ImageView markView;
        private ViewClickCallback clickListener;

        public TopicViewHolder(View itemView, ViewClickCallback clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            titleView = itemView.findViewById(R.id.tv_tab);
            // Only the title text is clickable, and it reports the holder's layout position as the
            // tab index.
            titleView.setOnClickListener(this);
            markView = itemView.findViewById(R.id.iv_tab_mark);
        }

        public void bindTab(String title, boolean visible, Drawable bottomDrawable) {
            titleView.setText(title);
            titleView.setTextColor(titleView.getContext().getResources().getColor(visible ? R.color.moment_blue : R.color
                    .standard_font_color));
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, bottomDrawable, null);
            // INVISIBLE keeps the mark's space, so tabs do not shift when the selection moves.
            markView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    private class PagerTemplateAdapter extends PagerAdapter {
        /**
         * Holds only the adapter of the page built most recently, which need not be the page on
         * screen.
         */
        private TemplateSelectAdapter currentAdapter;

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // A removed page is built from scratch in instantiateItem when it comes back.
            container.removeView((View) object);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Out-of-range positions fall back to the base PagerAdapter title.
            if (position < topicNames.size() && position > -1) {
                return TemplateGroupHolder.nameOfKey(topicNames.get(position));
            }
            return super.getPageTitle(position);
        }

        @Override
        public int getCount() {
            synchronized (topicNames) {
                return topicNames.size();
            }
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ArrayList<TemplateConfigItem> topicData = templateGroups.get(topicNames.get(position));
            // The initial highlight comes from the session's current template id.
            currentAdapter = new TemplateSelectAdapter(topicData, clicked -> onClick(clicked), momentData.getTemplateId());
            currentAdapter.setOnItemClickListener(templateClickListener);
            RecyclerView t = new RecyclerView(getContext());
            t.setId(position);
            t.setAdapter(currentAdapter);
            t.addItemDecoration(new RecyclerView.ItemDecoration() {
                // Every item gets spacing on both sides, and the first item gets double spacing on
                // its left, for example 5dp on each side but 10dp on the first item's left edge.
                int spacing = GalleryActionUtils.dpToPxNoActivity(5f);

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.left = outRect.right = spacing;
                    int index = parent.getChildAdapterPosition(view);
                    if (index == 0) {
                        outRect.left = spacing * 2;
                    }
                    parent.getChildCount();
                }
            });
            t.setId(position);
            t.setAdapter(currentAdapter);
            // With no item animator, selection changes redraw without an animation.
            t.setItemAnimator(null);
            NCLinearLayoutManager layoutManager = new NCLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            layoutManager.setModuleName("moment_template");
            t.setLayoutManager(layoutManager);
            t.setHasFixedSize(true);
            t.setNestedScrollingEnabled(true);
            // Only the page for the initial topic scrolls to the selected item.
            if (initialTopicIndex == position) {
                t.scrollToPosition(initialItemIndex);
            }
            currentAdapter.notifyDataSetChanged();
            // -1 for both width and height is MATCH_PARENT, so the list fills the page.
            container.addView(t, -1, -1);
            return t;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Each page's key object is its own RecyclerView, which instantiateItem returns.
            return view == o;
        }
    }
}
