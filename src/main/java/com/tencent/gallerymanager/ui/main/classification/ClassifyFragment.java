/*
 * Builds and drives a classification screen made of four sections: fixed file-type tiles, an AI
 * category grid, a location strip and a people/relations strip that also lists baby albums.
 * reloadData is the single entry point for refreshing. It throttles calls, lets only one load run
 * at a time, and starts two background jobs. loadFaceData builds the people strip, and
 * loadMetaData builds every other section. Both jobs hand their results back to the UI thread
 * through handler posts, where adapters get new items and sections are shown or hidden. EventBus
 * subscribers either reload at once while the fragment is resumed or set needRefresh so that
 * onResume reloads later. A requested scroll position is kept in savedScrollPosition and
 * scrollPending until the main adapter has items.
 */
package com.tencent.gallerymanager.ui.main.classification;

import BELVELIA.RelationResult;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.albumlock.AlbumLockManager;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyFaceDbItem;
import com.tencent.gallerymanager.business.babyalbum.ui.BabyAlbumMainTimelineActivity;
import com.tencent.gallerymanager.business.babyalbum.ui.view.BabyGuidePopup;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaImageGroup;
import com.tencent.gallerymanager.business.wechatmedia.ui.view.WeChatMediaViewActivity;
import com.tencent.gallerymanager.database.StoryGifDao;
import com.tencent.gallerymanager.event2.BabyInfoChangedEvent;
import com.tencent.gallerymanager.event2.ClassifyEvent;
import com.tencent.gallerymanager.event2.CountValueHolder;
import com.tencent.gallerymanager.event2.FaceClusterEvent;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.event2.IndexRangeEvent;
import com.tencent.gallerymanager.event2.ResultEvent;
import com.tencent.gallerymanager.event2.SimpleEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.babyalbum.cloud.BabyCloudManager;
import com.tencent.gallerymanager.n.e.message.StatusEvent;
import com.tencent.gallerymanager.classify.ClassifyManager;
import com.tencent.gallerymanager.cloud.FolderManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.classify.model.IntBox;
import com.tencent.gallerymanager.wechatsync.WeChatMediaSyncManager;
import com.tencent.gallerymanager.model.FolderInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.MediaItem;
import com.tencent.gallerymanager.model.PersonItem;
import com.tencent.gallerymanager.model.SortableImageItem;
import com.tencent.gallerymanager.model.TaggedValue;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.service.category.FavoriteManager;
import com.tencent.gallerymanager.service.category.TagThresholds;
import com.tencent.gallerymanager.service.classification.obj.ClassifyGroup;
import com.tencent.gallerymanager.service.classification.obj.ClassifySummary;
import com.tencent.gallerymanager.ui.adapter.ClassifyFixedAdapter;
import com.tencent.gallerymanager.ui.adapter.ClassifyLocationAdapter;
import com.tencent.gallerymanager.ui.adapter.ClassifyRelativeAdapter;
import com.tencent.gallerymanager.ui.adapter.DataLoadAdapter;
import com.tencent.gallerymanager.ui.base.BaseFragment;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.folder.AllFolderActivity;
import com.tencent.gallerymanager.ui.main.gifcamera.AllGifShootActivity;
import com.tencent.gallerymanager.ui.main.relations.RelationActivity;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationGroupManager;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationLabels;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationReporter;
import com.tencent.gallerymanager.ui.main.story.gif.object.StoryGif;
import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperDBItem;
import com.tencent.gallerymanager.ui.main.wallpaper.ui.BeautifulWallActivity;
import com.tencent.gallerymanager.ui.view.CustomLoadingView;
import com.tencent.gallerymanager.ui.view.DividerDecoration;
import com.tencent.gallerymanager.ui.view.EdgeSpacingDecoration;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClassifyFragment extends BaseFragment implements DataLoadAdapter.TaskListener, ViewClickCallback {

    private static final String TAG = ClassifyFragment.class.getSimpleName();
    private RecyclerView mainRecyclerView;// 主View
    /**
     * Starts with one span. loadMetaData switches it to two spans when more than five AI summaries
     * exist, and back to one otherwise.
     */
    private NCGridLayoutManager gridLayoutManager;

    private RecyclerView fixedRecyclerView;//固定的块
    private RecyclerView locRecyclerView;//发现附近的块
    /**
     * One-row horizontal grid for the location groups, kept apart from the main grid so the two
     * sections keep their spans and module names separately.
     */
    private NCGridLayoutManager locGridLayoutManager;
    private RecyclerView aroundRecyclerView;//相关人物的块
    private ScrollView scrollView;
    // 自定义组件
    private com.tencent.gallerymanager.ui.adapter.ClassifyItemAdapter mainAdapter;
    /**
     * Fed by loadMetaData with location groups (groupId 1) only. Clicks go to locItemListener.
     */
    private ClassifyLocationAdapter locAdapter;
    /**
     * Shows the tiles built by buildSummaryItems. Its items carry the groupIndex that
     * mainItemListener switches on.
     */
    private ClassifyFixedAdapter fixedAdapter;
    /**
     * Holds PersonItem rows from loadFaceData: baby accounts first, then clusters, and sometimes a
     * title or "look all" item.
     */
    private ClassifyRelativeAdapter aroundAdapter;

    private CustomLoadingView loadingView;
    /**
     * One loader instance shared by the main and location adapters, created with this fragment so
     * image requests follow its lifecycle.
     */
    private GlideImageLoader<MediaItem> glideRequests;

    private View storyLoadingLayout;
    private View noPermissionLayout;
    private View emptyView;
    private ViewStub emptyViewStub;
    private TextView aiTitle;
    private TextView locTitle;
    private TextView otherTitle;
    private TextView aroundTitle;
    private LinearLayout peopleAroundLayout;
    private LinearLayout typeFileLayout;
    private LinearLayout classifySectionLayout;
    private LinearLayout classifyLocationLayout;
    /**
     * Target position from the last ScrollEvent. It is applied right away when the main adapter
     * has items, otherwise when onTaskFinished next runs.
     */
    private int savedScrollPosition;
    /**
     * True while savedScrollPosition still waits for the main adapter to get items. Cleared only
     * after a scroll actually happens.
     */
    private boolean scrollPending;
    /**
     * Created lazily by showBabyMoveGuide. scrollToTopIfNeeded checks it to keep the guide's list
     * scrolled to the start.
     */
    private BabyGuidePopup babyMoveGuideView;

    /**
     * Set when a metadata load starts. onResume and markContentLoaded trigger a first load while
     * it is false.
     */
    private boolean hasLoaded = false;
    /**
     * Time at which metadata results were last applied on the UI thread. reloadData delays any
     * reload requested within one second of it.
     */
    private long lastLoadTime = 0;

    /**
     * Written in loadMetaData when a group holds a summary with id 1000. markContentLoaded reads
     * it to send a report.
     */
    private boolean hasSpecialGroup = false;
    /**
     * Lets only one loadMetaData run at a time. reloadData sets it with compareAndSet, and
     * loadMetaData clears it on both of its exits.
     */
    private AtomicBoolean loadRunning = new AtomicBoolean(false);
    /**
     * Makes the location-section report fire once per fragment instance, however many loads
     * follow.
     */
    private AtomicBoolean locReported = new AtomicBoolean(false);
    /**
     * One list reused by every buildSummaryItems call: cleared and refilled each time. The same
     * instance is then handed to fixedAdapter.
     */
    private ArrayList<MediaItem> summaryItems;

    /**
     * Handles taps on the fixed tiles. groupIndex comes from the groupId mapping in
     * buildSummaryItems. For example, the video group (groupId 5) becomes groupIndex 7 and opens
     * the all-video detail page.
     */
    private ViewClickCallback mainItemListener = new ViewClickCallback() {
        @Override
        public void onItemClick(View v, int pos) {
            MediaItem item = fixedAdapter.getItem(pos);
            // With no item at this position the tap is dropped, and none of the reports below are
            // sent.
            if (item == null) {
                return;
            }
            ReportFacade.addItem(85117);
            switch (item.groupIndex) {
                // Folder tile, mapped from groupId 7.
                case 2:
                    // 所有文件夹
                    AllFolderActivity.start(getContext());
                    break;
                case 6:
                    // 漂亮的壁纸
                    BeautifulWallActivity.start(getContext());
                    break;
                case 7:
                    // 所有视频
                    FolderInfo vinfo = new FolderInfo();
                    vinfo.path = "xx_media_type_all_video";
                    ClassifyDetailCommonActivity.start(getContext(), 1, -10003, GalleryActionUtils.getStringRes(R.string.video), vinfo);
                    break;
                case 8:
                    // 微相册单独页面
                    AllGifShootActivity.start(getContext(), 21);
                    break;
                // Clears the stored flag and redraws only this tile before leaving, so its look
                // changes as soon as the user returns.
                case 14:
                    // 打开微信页面
                    ReportFacade.addItem(82532);
                    ReportFacade.addItem(83744);
                    PrefStore.getInstance().putBoolean("I_N_C_R_D", false);
                    fixedAdapter.notifyItemChanged(pos);
                    WeChatMediaViewActivity.launch(getActivity(), null);
                    break;
                case 15:
                    ReportFacade.addItem(84271);
                    break;
                // Recently-added tile (groupId 11). rowIndex holds that groupId and subtitle holds
                // the group name.
                case 13:
                    ClassifyDetailCommonActivity.start(getContext(), 13, item.rowIndex, item.subtitle, null);
                    break;
                // Favorites tile, mapped from groupId -10004.
                case 16:
                    // 进入我的收藏
                    ClassifyDetailSpanndActivity.launch(getContext(), item.groupIndex, item.rowIndex, item.subtitle, null);
                    break;
                default:
                    break;
            }
            // Sent after every tap that found an item, including groupIndex values that no case
            // handles.
            ReportFacade.addItem(83935);
        }
    };

    /**
     * Taps on location items. The bounds check ignores stale positions. groupIndex, rowIndex and
     * subtitle pass straight to the detail page, and rowIndex is also sent to the classify-enter
     * report.
     */
    private ViewClickCallback locItemListener = new ViewClickCallback() {
        @Override
        public void onItemClick(View v, int pos) {

            if (pos > -1 && pos < locAdapter.getItemCount()) {
                MediaItem item = locAdapter.getItem(pos);
                int groupIndex = item.groupIndex;
                String log = "mClassifyName=" + item.subtitle;
                ClassifyDetailSpanndActivity.launch(getContext(), item.groupIndex, item.rowIndex, item.subtitle, null);
                ReportFacade.addItem(80612);
                ReportFacade.addItem(85116);
                BeaconReporter.reportClassifyEnter(0, item.rowIndex);
                ReportFacade.addItem(83935);
            }
        }
    };


    /**
     * Taps in the people strip, dispatched on the id of the clicked view rather than on the item
     * type. A missing activity ends the case, and the shared report at the end still runs.
     */
    private ViewClickCallback babyItemListener = new ViewClickCallback() {
        @Override
        public void onItemClick(View v, int pos) {

            switch (v.getId()) {
                case R.id.head_portrait_iv: {
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        break;
                    }
                    if (aroundAdapter != null) {
                        PersonItem personItem = aroundAdapter.getItem(pos);
                        if (personItem != null) {
                            // Returning here, rather than breaking, also skips the shared report
                            // at the end of the method.
                            if (personItem.getCluster() == null) {
                                return;
                            }
                            // The enabled flag marks the cluster that loadFaceData auto-selected
                            // or pinned, so the detail page is opened in recommend mode with that
                            // state.
                            FaceClusterDetailActivity.startForRecommend(activity, personItem.isEnabled(), personItem.getCluster().itemId);
                            if (personItem.getCluster().status == 2) {
                                ReportFacade.addItem(82326);
                            }
                            if (personItem.isEnabled()) {
                                ReportFacade.addItem(84877);
                            }
                            ReportFacade.addItem(82327);
                        }
                    }
                    break;
                }
                case R.id.classify_baby_item_layout: {
                    ReportFacade.addItem(84889);
                    if (getActivity() == null) {
                        break;
                    }
                    if (aroundAdapter != null) {
                        PersonItem personItem = aroundAdapter.getItem(pos);
                        if (personItem != null) {
                            // A row without an account can't open a baby timeline. The return also
                            // skips the final report.
                            if (personItem.getAccount() == null) {
                                return;
                            }
                            BabyAccount babyAccount = personItem.getAccount();

                            BabyAlbumMainTimelineActivity.startWithAccount(getContext(), babyAccount, 256);
                        }
                    }
                    break;
                }
                // The two relation entries differ only in the order type passed to
                // openRelationPage and in the report they send.
                case R.id.relative_all_layout:
                    openRelationPage(1);
                    ReportFacade.addItem(82382);
                    break;
                case R.id.relative_qmq_layout:
                    openRelationPage(2);
                    ReportFacade.addItem(82380);
                    break;
            }
            ReportFacade.addItem(83935);
        }
    };

    /**
     * Set by events that change data while a reload can't or shouldn't run now. onResume clears it
     * and reloads.
     */
    private boolean needRefresh = false;

    /**
     * Reset in markContentLoaded and cleared by loadFaceData, so the baby report fires at most
     * once per content load.
     */
    private boolean firstBabyCheck = true;

    public ClassifyFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_classify;
    }

    @Override
    protected void onInitArguments(Bundle bundle) {
        glideRequests = new GlideImageLoader<>(this);
        this.mainAdapter = new com.tencent.gallerymanager.ui.adapter.ClassifyItemAdapter(getContext(), glideRequests);
        this.fixedAdapter = new ClassifyFixedAdapter(mainItemListener);
        this.aroundAdapter = new ClassifyRelativeAdapter((babyItemListener));
        this.mainAdapter.setItemClickListener(this);
        this.mainAdapter.setTaskListener(this);
        this.mainAdapter.setSafeRangeListener(new DataLoadAdapter.SafeRangeListener() {

            @Override
            public void onSafeRangeChanged() {
                mainRecyclerView.stopScroll();
            }

            @Override
            public boolean isItemSafe(int position) {
                return true;
            }
        });
        this.locAdapter = new ClassifyLocationAdapter(getContext(), glideRequests);
        this.locAdapter.setItemClickListener(locItemListener);
        this.locAdapter.setTaskListener(this);
        this.locAdapter.setSafeRangeListener(new DataLoadAdapter.SafeRangeListener() {

            @Override
            public void onSafeRangeChanged() {
                mainRecyclerView.stopScroll();
            }

            @Override
            public boolean isItemSafe(int position) {
                return true;
            }
        });
    }

    @Override
    protected void initViews(View view) {
        aroundTitle = (TextView) view.findViewById(R.id.tv_around_title);
        aiTitle = (TextView) view.findViewById(R.id.tv_ai_title);
        locTitle = (TextView) view.findViewById(R.id.tv_loc_title);
        otherTitle = (TextView) view.findViewById(R.id.tv_other_title);

        // A one-span horizontal grid. The span count changes later in loadMetaData; the
        // orientation stays fixed.
        gridLayoutManager = new NCGridLayoutManager(getActivity(), 1, RecyclerView.HORIZONTAL, false);
        gridLayoutManager.setModuleName("big_classify");

        locGridLayoutManager = new NCGridLayoutManager(getActivity(), 1, RecyclerView.HORIZONTAL, false);
        locGridLayoutManager.setModuleName("loc_classify");


        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        fixedRecyclerView = (RecyclerView) view.findViewById(R.id.rv_recycler_view_fixed);
        fixedRecyclerView.setAdapter(fixedAdapter);
        NCLinearLayoutManager linearLayoutManager = new NCLinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        linearLayoutManager.setModuleName("big_classify_1");
        fixedRecyclerView.setLayoutManager(linearLayoutManager);
        // Five dp of spacing on all four edges of every fixed tile.
        fixedRecyclerView.addItemDecoration(new EdgeSpacingDecoration(GalleryActionUtils.dpToPxNoActivity(5f), GalleryActionUtils.dpToPxNoActivity(5f), GalleryActionUtils.dpToPxNoActivity(5f), GalleryActionUtils.dpToPxNoActivity(5f)));
        fixedRecyclerView.setNestedScrollingEnabled(false);

        aroundRecyclerView = (RecyclerView) view.findViewById(R.id.rv_recycler_view_around);
        aroundRecyclerView.setAdapter(aroundAdapter);
        NCLinearLayoutManager linearLayoutManager2 = new NCLinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        linearLayoutManager2.setModuleName("big_classify_2");
        aroundRecyclerView.setLayoutManager(linearLayoutManager2);
        aroundRecyclerView.addItemDecoration(new EdgeSpacingDecoration(0, 0, GalleryActionUtils.dpToPxNoActivity(14f), GalleryActionUtils.dpToPxNoActivity(8f)));
        aroundRecyclerView.setNestedScrollingEnabled(false);

        peopleAroundLayout = (LinearLayout) view.findViewById(R.id.ll_people_around);
        typeFileLayout = (LinearLayout) view.findViewById(R.id.ll_type_file);
        classifySectionLayout = (LinearLayout) view.findViewById(R.id.ll_classify_section);
        classifyLocationLayout = (LinearLayout) view.findViewById(R.id.ll_classify_location);

        noPermissionLayout = view.findViewById(R.id.no_permission_layout);
        // The no-permission layout carries its own button and tip text. The tip is loaded from an
        // HTML string resource.
        View button = noPermissionLayout.findViewById(R.id.jump_to_apply_permission);
        TextView tips = (TextView) noPermissionLayout.findViewById(R.id.no_permission_content);
        tips.setText(GalleryActionUtils.fromHtmlRes(R.string.no_permission_content_sub_tips));

        button.setOnClickListener(view1 -> onPermissionClick(view1));

        this.mainRecyclerView = (RecyclerView) view.findViewById(R.id.rv_recycler_view);
        mainRecyclerView.setLayoutManager(gridLayoutManager);

        this.mainRecyclerView.setAdapter(mainAdapter);
        // Fixed size lets the list skip re-measuring itself when its items change, since its size
        // does not depend on its content.
        mainRecyclerView.setHasFixedSize(true);
        mainRecyclerView.setNestedScrollingEnabled(false);

        mainRecyclerView.addItemDecoration(new DividerDecoration());


        locRecyclerView = (RecyclerView) view.findViewById(R.id.rv_recycler_view_loc);
        locRecyclerView.setLayoutManager(locGridLayoutManager);
        locRecyclerView.setAdapter(locAdapter);
        locRecyclerView.setNestedScrollingEnabled(false);
        locRecyclerView.addItemDecoration(new DividerDecoration());


        // Passes scroll state to the host activity. onResult is called with code 3 to report
        // position: its last value is 1 while the adapter can load more, otherwise the first-item
        // offset.
        mainRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // An idle state is reported on its own, so the host learns when scrolling stops
                // even without a following onScrolled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    getHostActivity().onResult(RecyclerView.SCROLL_STATE_IDLE, 0, 0);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scroll callbacks that arrive while the fragment is not resumed are ignored, so a
                // hidden tab does not drive the host.
                if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED && mainAdapter != null) {
                    if (getHostActivity() != null) {

                        if (mainAdapter.canLoadMore()) {
                            getHostActivity().onResult(recyclerView.getScrollState(), dx, dy);
                            getHostActivity().onResult(3, 0, 1);
                        } else {
                            getHostActivity().onResult(recyclerView.getScrollState(), dx, dy);
                            getHostActivity().onResult(3, 0, getFirstItemOffset());
                        }
                    }
                }
            }
        });

        loadingView = (CustomLoadingView) view.findViewById(R.id.clv_loading_view);
        storyLoadingLayout = view.findViewById(R.id.story_loading_layout);
        // Inflated only on first need, in showEmptyView.
        emptyViewStub = (ViewStub) view.findViewById((R.id.vs_none_photo_layout));
    }

    @Override
    public void onItemClick(View v, int pos) {
        if (pos > -1 && pos < mainAdapter.getItemCount()) {
            MediaItem item = mainAdapter.getItem(pos);
            int type = item.groupIndex;
            if (type == -1) {
                return;
            }
            switch (type) {
                case 11: {
                    // 截图单独的页面
                    FolderInfo fcry = new FolderInfo();
                    fcry.name = getString(R.string.screen_shot);
                    fcry.path = "xx_media_type_screenshot";
                    ClassifyDetailCommonActivity.start(getContext(), 1, -10003, fcry.name, fcry);
                    break;
                }
                case 5:{
                    String log = "mClassifyName=" + item.subtitle;
                    ClassifyDetailCommonActivity.start(getContext(), item.groupIndex, item.rowIndex, item.subtitle, null);
                    BeaconReporter.reportClassifyEnter(0, item.rowIndex);
                    break;
                }
                default:
                    // 其他分类的文件夹
                    String log = "mClassifyName=" + item.subtitle;
                    ClassifyDetailSpanndActivity.launch(getContext(), item.groupIndex, item.rowIndex, item.subtitle, null);

                    // rowIndex 1000 is the same summary id that loadMetaData removes for baby
                    // users and tracks in hasSpecialGroup. Here it only adds an extra report.
                    if (item.rowIndex == 1000) {
                        ReportFacade.addItem(84169);
                    }

                    ReportFacade.addItem(80612);
                    BeaconReporter.reportClassifyEnter(0, item.rowIndex);
                    break;
            }
            ReportFacade.addItem(85114);
            ReportFacade.addItem(83935);
        }
    }

    @Override
    public void onItemLongClick(View itemView, int pos) {

    }

    @Override
    public void onTaskPrepare(String tag) {
    }

    @Override
    public void onTaskRunning(String tag) {

    }

    @Override
    public void onTaskFinished(String tag) {
        // Applies a scroll that was requested before the adapter had data. If the adapter is still
        // empty, the request stays pending for the next finished task.
        if (scrollPending) {
            if (mainAdapter != null && mainAdapter.getItemCount() > 0) {
                mainRecyclerView.scrollToPosition(savedScrollPosition);
                scrollPending = false;
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getBoolean("save_instance_is_recover")) {
            showEmptyView(false);
            contentLoaded = true;
            reloadData();
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        scrollToTopIfNeeded();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mainAdapter != null) {
            mainAdapter.cancelTasks();
        }
        if(mainRecyclerView != null) {
            mainRecyclerView.stopScroll();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScrollEvent event) {
        if (event != null) {
            scrollToSavedPosition(event.position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        contentLoaded = true;
        FolderManager.getInstance().requestSync();
        WeChatMediaSyncManager.triggerScan();
        if (needRefresh || !hasLoaded) {
            needRefresh = false;
            hasLoaded = true;
            reloadData();

            BabyCloudManager.getInstance().clearAll();
        }
        scrollToTopIfNeeded();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (bundle != null) {
            bundle.putBoolean("save_instance_is_recover", true);
        }
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void markContentLoaded() {
        super.markContentLoaded();
        firstBabyCheck = true;
        if (BabyAlbumManager.getInstance().hasAnyData()) {
            ReportFacade.addItem(84270);
        }

        if (this.mainRecyclerView == null) {
            return;
        }
        if (!hasLoaded) {
            showLoading(true);
            reloadData();
            needRefresh = false;
        }
        if (hasSpecialGroup) {
            ReportFacade.addItem(84168);
        }

        // Code 3 with 0 means the first item is not scrolled at all. Any positive offset is
        // reported as 1.
        if (getFirstItemOffset() == 0) {
            getHostActivity().onResult(3, 0, 0);
        } else {
            getHostActivity().onResult(3, 0, 1);
        }
        // The no-permission screen is reported again each time this tab becomes loaded while it is
        // showing.
        if (noPermissionLayout != null && noPermissionLayout.getVisibility() == View.VISIBLE) {
            reportNoPermission();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClassifyEvent event) {
        if (event == null || !isViewAlive()) {
            return;
        }
        switch (event.eventId) {
            case 9:
            case 1:
                if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    reloadData();
                }
                break;
            case 0:
            case 2:
            case 5:
            case 3:
                needRefresh = true;
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WxMediaImageGroup event) {
        if (!isViewAlive()) return;
        if (event != null && getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            reloadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CountValueHolder holder) {
        if (holder != null) {
            int code = holder.getCount();
            switch (code) {
                case 0:
                case 2:
                    needRefresh = true;
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SimpleEvent event) {
        if (!isViewAlive() || event == null) {
            return;
        }
        if (event.value == 4) {
            if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                reloadData();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageListEvent event) {
        if (!isViewAlive()) {
            return;
        }
        if (event != null) {
            switch (event.getEventId()) {
                case 0:
                case 1:
                    if (noPermissionLayout != null && noPermissionLayout.getVisibility() == View.VISIBLE) {
                        showEmptyView(true);
                        showLoading(true);
                    }
                    break;
                case 2:
                case 3:
                case 4:
                    if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                        if (!mainAdapter.isLoading()) {
                            FolderManager.getInstance().requestSync();
                        }
                        reloadData();
                    }
                    break;
            }
        }

    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEvent(FavoriteManager.FavoriteChangeEvent event) {
        if (!isViewAlive()) {
            return;
        }
        if (event != null) {
            // Both an add (type 2) and a removal (type 1) reload. When not resumed, the reload waits for onResume.
            if (event.type == 1 || event.type == 2) {
                if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    if (!mainAdapter.isLoading()) {
                        FolderManager.getInstance().requestSync();
                    }
                    reloadData();
                } else {
                    needRefresh = true;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FaceClusterEvent event) {
        switch (event.id) {
            case 1:
            case 2:
            case 4:
            case 6:
                startFaceLoad();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StatusEvent event) {
        switch (event.id) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
            case 19:
                reloadData();
                break;
            default:
                break;
        }

    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEvent(BabyInfoChangedEvent event) {
        if (event != null && event.eventType == 1 && mainAdapter != null && isViewAlive() && getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            int index = mainAdapter.findIndexByType(1000);
            String babyName = PrefStore.getInstance().getString("CLSI_BBN", "");
            if (index > -1 && !TextUtils.isEmpty(babyName)) {
                mainAdapter.getItem(index).subtitle = babyName;
                mainAdapter.notifyItemChanged(index);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResultEvent event) {
        if (event.eventId == 4 && getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            reloadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntBox box) {
        if (box.value == 3) {
            if (fixedAdapter != null) {
                fixedAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IndexRangeEvent event) {
        if (event.startIndex == 2 && event.endIndex == 0) {
            reloadData();
        }
    }

    /**
     * Runs on a pool thread through startFaceLoad. With baby accounts, each account becomes a
     * type-3 row, and clusters whose itemId equals a baby face's sourceType are left out. Without
     * babies, the cluster with the highest faceCount among those hasFewFaces accepts becomes
     * autoSelectItem; on a tie the earlier one wins. The rows are then posted to the UI thread.
     */
    private void loadFaceData() {
        ArrayList<ClusterItem> faceClusterList = new ArrayList<>();
        ArrayList<PersonItem> babyList = new ArrayList<>();
        List<BabyAccount> babyAccounts = BabyAlbumManager.getInstance().getBabyAccounts();
        List<ClusterItem> clusterItems = RelationGroupManager.getInstance().getSortedClusters();
        ClusterItem autoSelectItem = null;
        // autoSelectItem stays null in this branch, so baby users never get a pinned or enabled
        // cluster.
        if (babyAccounts != null && !babyAccounts.isEmpty()) {
            for (BabyAccount babyAccount : babyAccounts) {
                PersonItem personItem = new PersonItem(3, babyAccount);
                personItem.setName(GalleryActionUtils.getStringRes(R.string.str_relationship_tab));
                babyList.add(personItem);
                if (firstBabyCheck) {
                    ReportFacade.addItem(84888);
                    firstBabyCheck = false;
                }
            }

            ArrayList<BabyFaceDbItem> babyDbItems = BabyAlbumManager.getInstance().getFaceItems();
            boolean has = false;
            // With no baby face records, no cluster can match, so all clusters are copied
            // unchanged.
            if (babyDbItems == null || babyDbItems.isEmpty()) {
                if (clusterItems != null && !clusterItems.isEmpty()) {
                    faceClusterList.addAll(clusterItems);
                }
            } else {
                String log = "babyFace szie=" + babyDbItems.size();
                if (clusterItems != null) {
                    for (ClusterItem item : clusterItems) {
                        has = false;
                        for (BabyFaceDbItem dbItem : babyDbItems) {
                            if (item.itemId == dbItem.sourceType) {
                                has = true;
                                break;
                            }
                        }
                        if (!has) {
                            faceClusterList.add(item);
                        } else {
                            String  label = "label has used label=" + item.itemId;
                        }
                    }
                }
            }

            String log = "baby account size=" + babyList.size();

            // The guide is tied to the first account only, however many accounts exist.
            showBabyMoveGuide(babyAccounts.get(0));
        } else {

            if (clusterItems != null) {
                for (ClusterItem item : clusterItems) {
                    if (BabyAlbumManager.getInstance().hasFewFaces(item.itemId)) {
                        if (autoSelectItem == null || autoSelectItem.faceCount < item.faceCount) {
                            autoSelectItem = item;
                        }
                    }
                    faceClusterList.add(item);
                }
            }
            if (autoSelectItem != null) {
                String log = "label=" + autoSelectItem.itemId + " count=" + autoSelectItem.faceCount;
                ReportFacade.addItem(84876);
            }
        }

        // Relation mode puts a type-1 title first. The loop stops once the list exceeds four
        // entries, giving the title plus four people. An enabled row is inserted ahead of the
        // title.
        if (faceClusterList.size() > 0) {
            ArrayList<PersonItem> personItems = new ArrayList<>();

            if (RelationGroupManager.getInstance().noClustersOfTypes() && RelationReporter.getRelationSampleCount() > 2) {
                PersonItem titleItem = new PersonItem(1);
                titleItem.setName(GalleryActionUtils.getStringRes(R.string.str_relationship_tab));
                personItems.add(titleItem);
                for (ClusterItem item : faceClusterList) {
                    PersonItem personItem = new PersonItem(2, item);
                    if (autoSelectItem != null) {
                        if (item == autoSelectItem) {
                            personItem.setEnabled(true);
                        }
                    }
                    // The relation type is looked up only when no cluster is typed or named. If
                    // the loaded results lack this itemId, the cluster's flag is used instead.
                    if (!RelationGroupManager.getInstance().hasTypedCluster() && !RelationGroupManager.getInstance().hasNamedCluster()) {
                        HashMap<Integer, RelationResult> relationResultHashMap = RelationReporter.loadRelationResults();
                        if (relationResultHashMap != null && relationResultHashMap.size() > 0) {
                            RelationResult result = relationResultHashMap.get(item.itemId);
                            if (result != null) {
                                personItem.setCount(result.relationType);
                            } else {
                                personItem.setCount(item.flag);
                            }
                        } else {
                            personItem.setCount(item.flag);
                        }

                    }
                    // A non-empty name is used as the display name. Otherwise the name is the
                    // group label for the count set above, which stays at its default when the
                    // override was skipped.
                    personItem.setName(!TextUtils.isEmpty(item.name) ? item.name : RelationLabels.getGroupLabel(personItem.getCount()));
                    // The title shows at most four cover images, taken from the first clusters in
                    // order.
                    if (titleItem.getTags().size() < 4) {
                        titleItem.addTag(item.coverPath);
                    }
                    if (personItem.isEnabled()) {
                        personItems.add(0, personItem);
                    } else {
                        personItems.add(personItem);
                    }
                    if (personItems.size() > 4) {
                        break;
                    }
                }
            } else {
                // "Look all" mode keeps four people and appends the title last, but only if it got
                // any cover. For example, with clusters A to E and auto = E: A, B and C are added;
                // at D the list size is 3, so that row is repointed to E, enabled, and moved to
                // the front, giving [E, A, B, C]. The loop then ends, and E's cover is inserted
                // into the three tags.
                PersonItem titleItem = new PersonItem(4);
                boolean autoSetHasBeenSet = false;
                titleItem.setName(GalleryActionUtils.getStringRes(R.string.str_look_all));
                for (ClusterItem item : faceClusterList) {
                    PersonItem personItem = new PersonItem(2, item);
                    if (autoSelectItem != null) {
                        if (item == autoSelectItem) {
                            personItem.setEnabled(true);
                            autoSetHasBeenSet = true;
                        } else if (personItems.size() == 3 && !autoSetHasBeenSet) {
                            personItem.setCluster(autoSelectItem);
                            personItem.setEnabled(true);
                            personItem.setName(RelationLabels.getDisplayName(autoSelectItem));
                            if (titleItem.getTags().size() <= 3) {
                                titleItem.insertTag(autoSelectItem.coverPath);
                            }
                            autoSetHasBeenSet = true;
                        } else {
                            personItem.setName(RelationLabels.getDisplayName(item));
                            if (titleItem.getTags().size() < 3) {
                                titleItem.addTag(item.coverPath);
                            }
                        }
                    } else {
                        personItem.setName(RelationLabels.getDisplayName(item));
                        if (titleItem.getTags().size() < 3) {
                            titleItem.addTag(item.coverPath);
                        }
                    }

                    if (personItem.isEnabled()) {
                        personItems.add(0, personItem);
                    } else {
                        personItems.add(personItem);
                    }
                    // The check runs after adding, so four rows are kept before the title.
                    if (personItems.size() > 3) {
                        break;
                    }
                }

                if (titleItem.getTags().size() > 0) {
                    personItems.add(titleItem);
                }
            }
            // Babies always come first, ahead of every cluster row and any title.
            if (!babyList.isEmpty()) {
                personItems.addAll(0, babyList);
            }
            // Views may only change on the main thread, so the list is posted through the
            // fragment's handler field.
            handler.post(() -> {
                refreshAroundList(personItems, faceClusterList, babyList);
            });
        } else {
            if (!babyList.isEmpty()) {
                handler.post(() -> {
                    refreshAroundOnly(babyList);
                });
            } else {
                handler.post(() -> {
                    showEmptyAround();
                });
            }
        }
    }

    /**
     * All face loads go to the common pool under the name "getFace". They are not limited by
     * loadRunning, so several can run at once.
     */
    private void startFaceLoad() {
        ThreadPoolManager.getInstance().submitCommon(() -> {
            loadFaceData();
        }, "getFace");
    }

    /**
     * Runs on the legacy pool through reloadData. It builds the fixed tiles, the AI groups and the
     * location groups, then posts them to the UI thread. Both exits clear loadRunning. On the
     * normal path that happens after the UI work is posted, so a new load may start before that
     * work runs.
     */
    private void loadMetaData() {
        if (!isContentLoaded()) {
            loadRunning.set(false);
            return;
        }
        ArrayList<ClassifyGroup> classifyGroupList = new ArrayList<>();
        ArrayList<ClassifyGroup> locationGroupList = new ArrayList<>();
        ArrayList<ClassifyGroup> fixedGroupList = new ArrayList<>();
        ArrayList<ClassifySummary> classifySummaries;

        // Fixed tiles end up in this order: [recent, folders, favorites?, video, GIF, wallpaper].
        // Wallpaper goes in first and the later inserts at indexes 0, 1, 2, 3 and 2 push it to the
        // end.
        final ClassifyGroup wallpaperGroupItem = new ClassifyGroup();
        wallpaperGroupItem.groupId = 4;
        wallpaperGroupItem.groupName = TagThresholds.wallPaperTitle;
        List<WallpaperDBItem> myWallpapers = AlbumLockManager.getInstance().getMyWallpapers();
        ClassifySummary summary4 = new ClassifySummary(0, "");
        summary4.cover = null;
        // In every fixed tile, position carries the count shown on the tile. buildSummaryItems
        // copies it into MediaItem.spanCount.
        summary4.position = myWallpapers == null ? 0 : myWallpapers.size();
        classifySummaries = new ArrayList<>();
        classifySummaries.add(summary4);

        wallpaperGroupItem.summaries = classifySummaries;
        fixedGroupList.add(wallpaperGroupItem);


        // 首先加一个最新的最近新增
        final ClassifyGroup tmpGroupItem = new ClassifyGroup();
        tmpGroupItem.groupId = 11;
        tmpGroupItem.groupName = TagThresholds.latelyAddedTitle;

        ArrayList<ImageInfo> recentImageList = ImageManager.getInstance().getRecentImages();
        classifySummaries = new ArrayList<>();
        ClassifySummary summary0 = new ClassifySummary(0, "");
        summary0.cover = null;
        summary0.position = recentImageList == null ? 0 : recentImageList.size();
        summary0.images = recentImageList;
        classifySummaries.add(summary0);

        tmpGroupItem.summaries = classifySummaries;

        fixedGroupList.add(0, tmpGroupItem);

        boolean isBaby = BabyAlbumManager.getInstance().hasAnyData();

        String log = "-------------isBaby:" + isBaby;


        // 加载图片
        ArrayList<FolderInfo> folderInfoArrayList = FolderManager.getInstance().getFolderInfos(true);
        ArrayList<ImageInfo> allPhotos = null;
        ArrayList<ImageInfo> resultList = null;
        // Picks up to three non-GIF images as the folder tile's preview, scanning folders in
        // order. allPhotos gathers every image of each folder visited. If fewer than three are
        // found, every folder has been visited, and all of its photos, GIFs included, are used
        // instead.
        if (folderInfoArrayList != null && folderInfoArrayList.size() > 0) {
            allPhotos = new ArrayList<>();
            resultList = new ArrayList<>();
            for (FolderInfo folderInfo : folderInfoArrayList) {
                ArrayList<ImageInfo> imageInfos = ImageManager.getInstance().getLocalImages(folderInfo.getUpperCasePath());
                allPhotos.addAll(imageInfos);
                for (ImageInfo imageInfo : imageInfos) {
                    if (!ImageInfoUtils.isGif(imageInfo)) {
                        resultList.add(imageInfo);
                    }
                    if (resultList.size() >= 3) {
                        break;
                    }
                }
                if (resultList.size() >= 3) {
                    break;
                }
            }
        }

        if (resultList == null || resultList.size() < 3) {
            resultList = allPhotos;
        }

        // 加入照片图片
        final ClassifyGroup allFolderGroup = new ClassifyGroup();
        allFolderGroup.groupId = 7;
        allFolderGroup.groupName = TagThresholds.folderTitle;
        classifySummaries = new ArrayList<>();
        summary0 = new ClassifySummary(0, "");
        summary0.cover = null;
        summary0.position = folderInfoArrayList == null ? 0 : folderInfoArrayList.size();
        summary0.images = resultList;
        classifySummaries.add(summary0);
        allFolderGroup.summaries = classifySummaries;
        fixedGroupList.add(1, allFolderGroup);

        // 处理视频
        final ClassifyGroup videoGroup = new ClassifyGroup();
        videoGroup.groupId = 5;
        videoGroup.groupName = TagThresholds.videoTitle;
        ClassifySummary videoSummary = new ClassifySummary(0, "");
        ArrayList<ImageInfo> imageInfos = ImageManager.getInstance().getLocalImages("xx_media_type_all_video");
        // The first video of the list is the cover. An empty or null list leaves the tile without
        // a cover and with a count of 0.
        videoSummary.cover = CollectionUtils.isCollectionEmpty(imageInfos) ? null : imageInfos.get(0);
        videoSummary.position = imageInfos == null ? 0 : imageInfos.size();
        // The video count is also stored in preferences on every load.
        PrefStore.getInstance().putInt("U_T_V_C", videoSummary.position);
        classifySummaries = new ArrayList<>();
        classifySummaries.add(videoSummary);
        videoGroup.summaries = classifySummaries;
        fixedGroupList.add(2, videoGroup);
        //微相册
        final ClassifyGroup gifGroup = new ClassifyGroup();
        gifGroup.groupId = 6;
        gifGroup.groupName = GalleryActionUtils.getStringRes(R.string.gif);
        ArrayList<ImageInfo> gifInfos = ImageManager.getInstance().getLocalImages("xx_media_type_all_gif");
        HashMap<Integer, StoryGif> storyMap = StoryGifDao.getInstance(AppContextHolder.appContext).queryAllGifs();
        ArrayList<SortableImageItem> allGifItems = new ArrayList<>();
        if (storyMap != null) {
            for (StoryGif storyGif : storyMap.values()) {
                SortableImageItem item = new SortableImageItem(1, storyGif);
                allGifItems.add(item);
            }
        }
        if (gifInfos != null) {
            for (ImageInfo imageInfo : gifInfos) {
                SortableImageItem item = new SortableImageItem(1, imageInfo);
                allGifItems.add(item);
            }
        }

        // Story GIFs and local GIF images are merged before sorting, so the cover is whichever
        // comes first in SortableImageItem's order. The count adds both sources.
        Collections.sort(allGifItems);
        ClassifySummary gifSummary = new ClassifySummary(0, "");
        gifSummary.cover = CollectionUtils.isCollectionEmpty(allGifItems) ? null : allGifItems.get(0).imageInfo;
        gifSummary.position = (gifInfos == null ? 0 : gifInfos.size()) + (storyMap == null ? 0 : storyMap.size());
        classifySummaries = new ArrayList<>();
        classifySummaries.add(gifSummary);
        gifGroup.summaries = classifySummaries;
        fixedGroupList.add(3, gifGroup);

        ClassifySummary favoritesItem = FavoriteManager.getInstance().getClassifySummary();

        // The favorites tile appears only when the manager returns a summary. It is inserted at
        // index 2, behind recent and folders.
        if (favoritesItem != null) {
            final ClassifyGroup groupItem = new ClassifyGroup();
            groupItem.groupId = -10004;
            groupItem.groupName = TagThresholds.personFavoriteTitle;
            classifySummaries = new ArrayList<>();
            classifySummaries.add(favoritesItem);
            groupItem.summaries = classifySummaries;
            fixedGroupList.add(2, groupItem);
        }
        // Each fixed group holds one summary, so one tile is made per group.
        ArrayList<MediaItem> summaryItems = buildSummaryItems(fixedGroupList);
        if(!CollectionUtils.isCollectionEmpty(summaryItems)) {
            Handler handler = getUiHandler();
            if(handler != null) {
                handler.post(() -> refreshOtherList(summaryItems));
            }
        } else {
            otherTitle.setVisibility(View.GONE);
        }
        ClassifySummary photoSummary = null;
        ArrayList<ImageInfo> screenShotList = ImageManager.getInstance().getLocalImages("xx_media_type_screenshot");
        // Screenshots become one extra summary (type 1, id 8), with the first screenshot as cover
        // and the list size as count.
        if (!CollectionUtils.isCollectionEmpty(screenShotList)) {
            photoSummary = new ClassifySummary();
            photoSummary.type = 1;
            photoSummary.images = screenShotList;
            photoSummary.position = screenShotList.size();
            photoSummary.cover = screenShotList.get(0);
            photoSummary.name = GalleryActionUtils.getStringRes(R.string.screen_shot);
            photoSummary.id = 8;
        }

        List<ClassifyGroup> classifyGroups = ClassifyManager.getInstance().getClassifyGroupsWithWorker();
        // Without any AI groups, a bare group 2 is made to hold the screenshot summary. If there
        // are no screenshots either, the group stays empty and is dropped below.
        if (CollectionUtils.isCollectionEmpty(classifyGroups)) {
            if (classifyGroups == null) {
                classifyGroups = new ArrayList<>();
            }
            ClassifyGroup locationGroup = new ClassifyGroup();
            locationGroup.groupId = 2;
            if (locationGroup.summaries == null) {
                locationGroup.summaries = new ArrayList<>();
            }
            if (photoSummary != null) {
                locationGroup.summaries.add(photoSummary);
            }
            classifyGroups.add(locationGroup);
        } else {
            boolean hasAdd = false;
            for (ClassifyGroup item : classifyGroups) {
                if (item.groupId == 2) {
                    if (item.summaries == null) {
                        item.summaries = new ArrayList<>();
                    }
                    if (photoSummary != null) {
                        // The screenshot summary goes second when the group has items and first
                        // when it is empty. For example, [X, Y] becomes [X, S, Y].
                        item.summaries.add(Math.min(1, item.summaries.size()), photoSummary);
                    }
                    hasAdd = true;
                }
            }
            // When the groups exist but none has id 2, a new group 2 is put in front of them so
            // screenshots still show.
            if (!hasAdd) {
                ClassifyGroup locationGroup = new ClassifyGroup();
                locationGroup.groupId = 2;
                if (locationGroup.summaries == null) {
                    locationGroup.summaries = new ArrayList<>();
                }
                if (photoSummary != null) {
                    locationGroup.summaries.add(photoSummary);
                }
                classifyGroups.add(0, locationGroup);
            }
        }

        if (classifyGroups != null && classifyGroups.size() > 0) {
            for (ClassifyGroup group : classifyGroups) {
                // Groups with null or empty summaries are dropped. Group 1 feeds the location
                // strip; every other group goes to the AI grid.
                if (group != null && group.summaries != null && !group.summaries.isEmpty()) {
                    if (group.groupId == 1) {
                        locationGroupList.add(group);
                    } else {
                        classifyGroupList.add(group);
                    }

                    // For baby users, the first summary with id 1000 is removed. The group object
                    // is already in the list, so the removal shows there too.
                    if (isBaby && group.groupId == 2) {
                        Iterator<ClassifySummary> iterator = group.summaries.iterator();
                        while (iterator.hasNext()) {
                            ClassifySummary summary = iterator.next();
                            if (summary.id == 1000) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                    hasSpecialGroup = false;
                    for (ClassifySummary summary : group.summaries) {
                        if (summary != null && summary.id == 1000) {
                            hasSpecialGroup = true;
                            ReportFacade.addItem(84168);
                            break;
                        }
                    }
                }
            }
        }

        String finishLog = "loadMetaData finish count = " + classifyGroupList.size();
        Handler handler = getUiHandler();

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The activity may have finished while the background work ran, so nothing is
                    // touched then.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    lastLoadTime = System.currentTimeMillis();
                    String log = "loadMetaData finish refresh count = " + classifyGroupList.size();

                    // No AI and no location groups shows the empty view with the spinner, and
                    // hides the file tiles.
                    if (classifyGroupList.size() <= 0 && locationGroupList.size() <= 0) {
                        showLoading(true);
                        showEmptyView(true);
                        typeFileLayout.setVisibility(View.GONE);
                    } else {
                        // Without album permission the lists are emptied before they reach the
                        // adapters, and the same empty-state path runs. The cast assumes the host
                        // is a FrameActivity.
                        if (getActivity() == null || getActivity().isFinishing() || !((FrameActivity) getActivity()).hasAlbumPermission()) {
                            classifyGroupList.clear();
                            locationGroupList.clear();
                            aiTitle.setVisibility(View.GONE);
                            showLoading(true);
                            showEmptyView(true);
                            typeFileLayout.setVisibility(View.GONE);
                        } else {
                            showEmptyView(false);
                            showLoading(false);
                            if (classifyGroupList.size() > 0) {
                                aiTitle.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Counts summaries, not groups. For example, groups with 3 and 4 summaries
                    // give 7, which picks two spans.
                    int classifyCount = 0;
                    if (!CollectionUtils.isCollectionEmpty(classifyGroupList)) {
                        Iterator<ClassifyGroup> iterator = classifyGroupList.iterator();
                        while (iterator.hasNext()) {
                            ClassifyGroup item = iterator.next();
                            ArrayList<ClassifySummary> summaries = item.summaries;
                            if (!CollectionUtils.isCollectionEmpty(summaries)) {
                                classifyCount += summaries.size();
                            }
                        }
                    }
                    TaggedValue<ArrayList<ClassifyGroup>> value = new TaggedValue<>(classifyGroupList, "init");
                    if (classifyCount > 5) {
                        if (gridLayoutManager.getSpanCount() != 2) {
                            // The span change is posted again and runs after this update, checking
                            // again that the view and activity are still alive.
                            ClassifyFragment.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isViewAlive() || !isActivityAlive() || getActivity() == null || getActivity().isFinishing()) {
                                        return;
                                    }
                                    gridLayoutManager.setSpanCount(2);
                                }
                            });
                        }
                    } else {
                        if (gridLayoutManager.getSpanCount() != 1) {
                            ClassifyFragment.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isViewAlive() || !isActivityAlive() || getActivity() == null || getActivity().isFinishing()) {
                                        return;
                                    }
                                    gridLayoutManager.setSpanCount(1);
                                }
                            });
                        }
                    }

                    // The tag "init" goes along with the groups to the adapter's task.
                    // scrollPending is consumed in onTaskFinished.
                    mainAdapter.addTask(value);
                    aiTitle.setText(String.format(getActivity().getString(R.string.classify_ai), classifyCount));
                    if (classifyCount == 0) {
                        classifySectionLayout.setVisibility(View.GONE);
                    } else {
                        classifySectionLayout.setVisibility(View.VISIBLE);
                    }
                    TaggedValue<ArrayList<ClassifyGroup>> locValue = new TaggedValue<>(locationGroupList, "init");
                    locAdapter.addTask(locValue);

                    // The location title counts the summaries of the first location group only.
                    if (locationGroupList == null || locationGroupList.size() == 0 || locationGroupList.get(0) == null || locationGroupList.get(0).summaries == null) {
                        classifyLocationLayout.setVisibility(View.GONE);
                        locTitle.setVisibility(View.GONE);
                        locTitle.setText(String.format(getActivity().getString(R.string.classify_loc), 0));
                    } else {
                        classifyLocationLayout.setVisibility(View.VISIBLE);
                        locTitle.setVisibility(View.VISIBLE);
                        locTitle.setText(String.format(getActivity().getString(R.string.classify_loc), locationGroupList.get(0).summaries.size()));
                        // Fires once per fragment, the first time the location section is shown.
                        if (!locReported.get()) {
                            locReported.set(true);
                            ReportFacade.addItem(85115);
                        }
                    }
                }
            });
        }
        loadRunning.set(false);
    }

    /**
     * Posted through otherTitle, so it runs on the UI thread. With permission, or with no live
     * activity, the tiles show. Otherwise the list is cleared. That list is the summaryItems field
     * itself, so the clear empties the field as well. The title shows the final tile count.
     */
    private void refreshOtherList(ArrayList<MediaItem> summaryItems) {
        if(otherTitle != null) {
            otherTitle.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || getActivity().isFinishing() || ((FrameActivity) getActivity()).hasAlbumPermission()) {
                        typeFileLayout.setVisibility(View.VISIBLE);
                    } else {
                        summaryItems.clear();
                        typeFileLayout.setVisibility(View.GONE);
                    }
                    if (!isViewAlive()) {
                        return;
                    }
                    fixedAdapter.setItems(summaryItems);
                    otherTitle.setVisibility(View.VISIBLE);
                    otherTitle.setText(String.format(getActivity().getString(R.string.classify_files), summaryItems.size()));
                    fixedAdapter.notifyDataSetChanged();
                }
            });
        }
    }
    /**
     * Applies the people rows on the UI thread. The title counts every non-baby cluster plus every
     * baby, not just the rows shown, so it can exceed the five or so visible entries. Without
     * permission the rows are cleared and the section hidden.
     */
    private void refreshAroundList(ArrayList<PersonItem> personItems, ArrayList<ClusterItem> faceClusterList, @Nullable ArrayList<PersonItem> babyList) {
        if (isViewAlive() && isActivityAlive()) {
            if (getActivity() == null || getActivity().isFinishing() || ((FrameActivity) getActivity()).hasAlbumPermission()) {
                peopleAroundLayout.setVisibility(View.VISIBLE);
            } else {
                personItems.clear();
                peopleAroundLayout.setVisibility(View.GONE);
            }
            aroundAdapter.setItems(personItems);
            int count = faceClusterList.size();
            if (babyList != null) {
                count += babyList.size();
            }
            aroundTitle.setText(String.format(getActivity().getString(R.string.relative_and_friend), count));
            aroundAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Used when no clusters remain and there are only babies. The same permission rule applies,
     * and the title counts the babies.
     */
    private void refreshAroundOnly(ArrayList<PersonItem> babyList) {
        if (isViewAlive() && isActivityAlive()) {
            if (getActivity() == null || getActivity().isFinishing() || ((FrameActivity) getActivity()).hasAlbumPermission()) {
                peopleAroundLayout.setVisibility(View.VISIBLE);
            } else {
                babyList.clear();
                peopleAroundLayout.setVisibility(View.GONE);
            }
            aroundAdapter.setItems(babyList);
            int count = babyList.size();
            aroundTitle.setText(String.format(getActivity().getString(R.string.relative_and_friend), count));
            aroundAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the people section and clears its adapter when there are neither clusters nor babies.
     */
    private void showEmptyAround() {
        if (isViewAlive() && isActivityAlive()) {
            peopleAroundLayout.setVisibility(View.GONE);
            aroundAdapter.setItems(null);
            aroundTitle.setText(String.format(getActivity().getString(R.string.relative_and_friend), 0));
            aroundAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Permission is requested with code 1, only when the host is a FrameActivity that is not
     * finishing.
     */
    private void onPermissionClick(View view) {
        ReportFacade.addItem(84042);
        Activity activity = getActivity();
        if (activity != null && activity instanceof FrameActivity && !activity.isFinishing()) {
            ((FrameActivity) activity).requestPermission(1);
        }

    }

    /**
     * While the baby guide has not been dismissed and is showing in the scroll view, the page and
     * the people strip are kept at their start. This is the same scroll that showBabyMoveGuide
     * does before showing it.
     */
    private void scrollToTopIfNeeded() {
        if (babyMoveGuideView != null) {
            if (scrollView != null && !PrefStore.getInstance().getBoolean("baby_album_move_guide", false)) {
                if (babyMoveGuideView.isShowingIn(scrollView)) {
                    scrollView.scrollTo(0, 0);
                    if (aroundRecyclerView != null) {
                        aroundRecyclerView.scrollToPosition(0);
                    }
                }
            }
        }
    }

    /**
     * One Runnable instance is reused so that every delayed reload is queued under message code
     * 998 and can be found or removed.
     */
    private Runnable reloadRunnable = () -> reloadData();

    /**
     * Called on the UI thread. Within one second of the last applied load, a reload is queued one
     * second out and the call returns. For example, with the last load at t=0 and a call at t=400
     * ms, the reload runs at about t=1400 ms. If one is already queued, or there is no handler,
     * the call goes on to the running check.
     */
    private void reloadData() {
        //1秒内不进行第二次刷新
        if (System.currentTimeMillis() - lastLoadTime < 1000) {
            Handler handler = getUiHandler();
            if (handler != null) {
                Message msg = Message.obtain(handler, reloadRunnable);
                msg.what = 998;
                if (!handler.hasMessages(998)) {
                    handler.sendMessageDelayed(msg, 1000);
                    return;
                }
            }
        }

        String log = "loadMetaData mRunning = " + loadRunning.get();
        // Starting a metadata load also starts a face load, so the two strips refresh together.
        if (loadRunning.compareAndSet(false, true)) {
            hasLoaded = true;
            startFaceLoad();
            ThreadPoolManager.getInstance().submitLegacyCommon(() -> {
                loadMetaData();
            });
        } else {
            // A load is already running: any queued reload is replaced with a new one a second
            // out, so a burst of calls ends in a single reload after the last.
            Handler handler = getUiHandler();
            if (handler != null) {
                Message msg = Message.obtain(handler, reloadRunnable);
                msg.what = 998;
                handler.removeMessages(998);
                if (!handler.hasMessages(998)) {
                    handler.sendMessageDelayed(msg, 1000);
                }
            }
        }

    }


    /**
     * Hiding the spinner also shows the file tiles. Showing it leaves them as they were.
     */
    private void showLoading(boolean isShow) {
        if (isShow) {
            storyLoadingLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.show();
        } else {
            storyLoadingLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            loadingView.hide();
            typeFileLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Showing: inside a FrameActivity that has permission, the empty view is inflated once (a
     * ViewStub can be inflated only once) and the no-permission layout is hidden. Without
     * permission, the no-permission layout is shown, reported and the spinner stopped. Other hosts
     * get the empty view without any permission check. Hiding hides both layouts.
     */
    private void showEmptyView(boolean show) {
        if (show) {
            if (getActivity() instanceof FrameActivity) {
                if (getActivity() != null && !getActivity().isFinishing() && ((FrameActivity) getActivity()).hasAlbumPermission()) {
                    if (emptyView == null) {
                        emptyView = emptyViewStub.inflate();
                        TextView tvNoPhotoHint = emptyView.findViewById(R.id.none_photo_tv);
                        TextView tvNoPhotoSmallTip = emptyView.findViewById(R.id.none_photo_small_tv);
                        tvNoPhotoSmallTip.setVisibility(View.VISIBLE);
                        ImageView noPhotoImg = emptyView.findViewById(R.id.none_photo_iv);
                        noPhotoImg.setImageResource(R.mipmap.no_photo_timelist_2);
                        tvNoPhotoHint.setText(getActivity().getString(R.string.str_classify_goto_photo));
                        tvNoPhotoSmallTip.setText(getActivity().getString(R.string.str_classify_goto_photo_sub));
                    }
                    if (emptyView.getVisibility() != View.VISIBLE) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    if(noPermissionLayout != null) {
                        noPermissionLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (noPermissionLayout != null) {
                        noPermissionLayout.setVisibility(View.VISIBLE);
                        reportNoPermission();
                    }
                    if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
                        emptyView.setVisibility(View.GONE);
                    }
                    showLoading(false);
                }
            } else {
                if (emptyView == null) {
                    emptyView = emptyViewStub.inflate();
                    TextView tvNoPhotoHint = emptyView.findViewById(R.id.none_photo_tv);
                    TextView tvNoPhotoSmallTip = emptyView.findViewById(R.id.none_photo_small_tv);
                    tvNoPhotoSmallTip.setVisibility(View.VISIBLE);
                    ImageView noPhotoImg = emptyView.findViewById(R.id.none_photo_iv);
                    noPhotoImg.setImageResource(R.mipmap.no_photo_timelist_2);
                    tvNoPhotoHint.setText(getActivity().getString(R.string.str_classify_goto_photo));
                    tvNoPhotoSmallTip.setText(getActivity().getString(R.string.str_classify_goto_photo_sub));
                }
                if (emptyView.getVisibility() != View.VISIBLE) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
            if(noPermissionLayout != null) {
                noPermissionLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Called from loadFaceData's pool thread, so it posts its view work to scrollView. It does
     * nothing while the no-permission layout shows. Once the guide preference is set, neither
     * branch does anything.
     */
    private void showBabyMoveGuide(final BabyAccount account) {
        if (noPermissionLayout != null && noPermissionLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            // While resumed, after 10 ms the page and the strip are scrolled to the start and the
            // popup is shown for the account. The first creation is reported.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!PrefStore.getInstance().getBoolean("baby_album_move_guide", false)) {
                        if (babyMoveGuideView == null) {
                            babyMoveGuideView = new BabyGuidePopup(getContext());
                            ReportFacade.addItem(84890);
                        }
                        scrollView.scrollTo(0, 0);
                        aroundRecyclerView.scrollToPosition(0);
                        babyMoveGuideView.showWithAccount(scrollView, account);
                    }
                }
            }, 10);
        } else {
            // When not resumed, the popup is only created and given the account. Nothing is shown.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    if (!PrefStore.getInstance().getBoolean("baby_album_move_guide", false)) {
                        if (babyMoveGuideView == null) {
                            babyMoveGuideView = new BabyGuidePopup(getContext());
                        }
                        babyMoveGuideView.setAccount(account);
                    }
                }
            });
        }
    }

    private void reportNoPermission() {
        ReportFacade.addItem(84041);
    }

    /**
     * Turns each group summary into one MediaItem of type 6. rowIndex is the groupId, subtitle is
     * the group name and spanCount is the count. The groupId to groupIndex table decides which
     * mainItemListener case handles the tap, for example 11 → 13 and -10004 → 16. Unmapped ids
     * keep -1.
     */
    private ArrayList<MediaItem> buildSummaryItems(ArrayList<ClassifyGroup> summaryList) {

        if(summaryItems != null) {
            summaryItems.clear();
        } else {
            summaryItems = new ArrayList<>();
        }
        for (ClassifyGroup group : summaryList) {
            ArrayList<ClassifySummary> summaries = group.summaries;
            if (summaries != null) {
                int groupIndex = -1;
                if(!CollectionUtils.isCollectionEmpty(summaries)) {
                    switch (group.groupId) {
                        case -10004:
                            groupIndex = 16;
                            break;
                        case 4:
                            groupIndex = 6;
                            break;
                        case 5:
                            groupIndex = 7;
                            break;
                        case 6:
                            groupIndex = 8;
                            break;
                        case 7:
                            groupIndex = 2;
                            break;
                        case 11:
                            groupIndex = 13;
                            break;
                        case 12:
                            groupIndex = 14;
                            break;
                        case 13:
                            groupIndex = 15;
                            break;
                        default:
                            break;
                    }

                }
                for(ClassifySummary summary : group.summaries) {
                    MediaItem item = new MediaItem(6, summary.cover);
                    item.rowIndex = group.groupId;
                    item.subtitle = group.groupName;
                    item.groupIndex = groupIndex;
                    item.spanCount = summary.position;
                    ArrayList<ImageInfo> list = summary.images;
                    summaryItems.add(item);
                }
            }
        }
        return summaryItems;
    }

    /**
     * Posted on EventBus to ask this fragment to scroll its grid to position.
     */
    public static class ScrollEvent {
        public int position;
    }

    /**
     * Returns the host's handler only when the host is a BaseFragmentTintBarActivity. Callers skip
     * their UI posts on null.
     */
    private Handler getUiHandler() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        if (activity instanceof BaseFragmentTintBarActivity) {
            return ((BaseFragmentTintBarActivity) activity).getHandler();
        } else {
            return null;
        }
    }

    /**
     * Estimates how far the grid has moved from the first visible position, the first child's
     * height and its decorated bottom. For example, first position 2, height 200 and bottom 150
     * give 3 × 200 − 150 = 450. Negative values become 0, as does an empty list.
     */
    private int getFirstItemOffset() {
        int offset = 0;
        if (mainRecyclerView != null && gridLayoutManager != null && mainAdapter != null && mainAdapter.getItemCount() > 0) {
            int visibleCount = gridLayoutManager.findFirstVisibleItemPosition() + 1;
            View child = mainRecyclerView.getChildAt(0);
            if (child != null) {
                offset = visibleCount * child.getHeight() - gridLayoutManager.getDecoratedBottom(child);
                if (offset <= -1) {
                    offset = 0;
                }
            }
        }
        return offset;
    }

    /**
     * Stores the target first, so a deferred scroll uses the latest request.
     */
    private void scrollToSavedPosition(int position) {
        savedScrollPosition = position;
        if (mainAdapter != null && mainAdapter.getItemCount() > 0) {
            mainRecyclerView.scrollToPosition(savedScrollPosition);
            scrollPending = false;
        } else {
            scrollPending = true;
        }
    }

    /**
     * Every relation entry sends the same report, whatever the order type.
     */
    private void openRelationPage(int orderType) {
        RelationActivity.start(getActivity(), orderType);
        ReportFacade.addItem(82212);
    }
}
