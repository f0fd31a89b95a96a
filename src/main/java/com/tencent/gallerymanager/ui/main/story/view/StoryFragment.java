/*
 * Runs a story tab that shows a header for one chosen story, with a muted looping video preview
 * and three thumbnails, above a two-column grid of story groups taken from StoryManager. Lifecycle
 * hooks and EventBus events call refreshStoryState, which reads the cached story map, fills the
 * header and the adapter, and switches between the intro card, the loading spinner and the
 * content. The video preview is prepared by setupPlayerOutline, then loadMomentPlayer on a pool
 * thread, then the player's own handler. A banner ad is fetched by loadAdIfDue, stored in adList
 * and adSlot, and inserted into the adapter when the adapter reports a finished task. Scroll state
 * is forwarded to the host activity through ResultCallback.onResult.
 */
package com.tencent.gallerymanager.ui.main.story.view;

import android.content.DialogInterface;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ad.loader.AdLoader;
import com.tencent.gallerymanager.homecity.HomeCityDialog;
import com.tencent.gallerymanager.promo.task.TaskManager;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.TaggedValue;
import com.tencent.gallerymanager.notification.desktop.DesktopNotificationHelper;
import com.tencent.gallerymanager.settings.network.NetworkHelper;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.adapter.DataLoadAdapter;
import com.tencent.gallerymanager.ui.adapter.StoryMoneyADCardHolder;
import com.tencent.gallerymanager.ui.base.BaseFragment;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.moment.MomentVideoPlayer;
import com.tencent.gallerymanager.ui.main.moment.PlayerCallback;
import com.tencent.gallerymanager.ui.main.moment.f0.c.CodeEvent;
import com.tencent.gallerymanager.ui.main.moment.model.MomentSession;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;
import com.tencent.gallerymanager.ui.main.moment.report.StoryReport;
import com.tencent.gallerymanager.ui.main.moment.template.BaseMomentRenderer;
import com.tencent.gallerymanager.ui.main.moment.template.MomentTemplateSelector;
import com.tencent.gallerymanager.ui.main.moment.template.TemplateBuilder;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager;
import com.tencent.gallerymanager.ui.main.story.adapter.StoryAdapterItem;
import com.tencent.gallerymanager.ui.main.story.adapter.StoryMemoryAdapter;
import com.tencent.gallerymanager.ui.main.story.adapter.StoryMoneyADHolder;
import com.tencent.gallerymanager.ui.main.story.moment.MomentResourceManager;
import com.tencent.gallerymanager.ui.main.story.moment.StoryMomentActivity;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;
import com.tencent.gallerymanager.ui.main.storymanage.StoryManager;
import com.tencent.gallerymanager.ui.view.CustomLoadingView;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.event2.IdEvent;
import com.tencent.gallerymanager.event2.ResultEvent;
import com.tencent.gallerymanager.event2.StateHolder;
import com.tencent.qqpim.discovery.AdDisplayModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The whole class needs API 18 or higher; the rounded-outline code inside is also checked at
 * runtime against Lollipop, because ViewOutlineProvider and setClipToOutline do not exist below
 * API 21.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class StoryFragment extends BaseFragment implements DataLoadAdapter.TaskListener, View.OnClickListener {
    private static final String TAG = StoryFragment.class.getSimpleName();

    private GlideImageLoader<StoryAdapterItem> imageLoader;
    private NCGridLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;
    private StoryMemoryAdapter storyAdapter;
    /**
     * Set to true only when loadLatestFromCache finds a non-empty story map. After that,
     * markContentLoaded skips its own refreshStoryState call, and nothing in this class sets the
     * flag back to false.
     */
    private boolean isLoaded = false;
    private View loadingLayout;
    private CustomLoadingView loadingView;
    private ViewStub noPhotoStub;
    private View introLayout;
    private View emptyHeaderView;

    /**
     * adLoader is created lazily in loadAdIfDue. adSlot and adList are written on the main thread
     * by the ad callback and read by onTaskFinished to insert the ad.
     */
    private AdLoader adLoader;
    private com.tencent.qqpim.discovery.AdSlot adSlot;
    private ArrayList<AdDisplayModel> adList;

    private TextView latestStoryTitle;
    /**
     * Written by showLatestStory. onTaskFinished combines it with the adapter item count: the tab
     * counts as empty only when this is false and the adapter has no items.
     */
    private boolean hasLatestStory = false;
    /**
     * Read by onClick for the header and album taps. showLatestStory assigns it only when a story
     * with at least one image is shown; a null item leaves the previous value in place.
     */
    private StoryDbItem latestItem = null;
    private View latestHeaderLayout;
    private View latestStoryLayout;
    private View latestStoryPlayerHolder;
    private MomentVideoPlayer latestStoryPlayer;
    private ImageView latestStoryPlayerBg;
    private View albumLayout;
    private TextView storyTitleView;
    private TextView storyDateView;
    private ImageView photoView1;
    private ImageView photoView2;
    private ImageView photoView3;
    /**
     * Holds the storyId whose preview was last set up, or -1 before the first one.
     * setupPlayerOutline compares against it so that redrawing the same story does not reload the
     * player.
     */
    private int currentMomentId = -1;
    /**
     * adLoaded blocks any further fetch once a load has succeeded. adLoading makes sure only one
     * fetch runs at a time. Both are atomic because the ad callbacks may run off the main thread.
     */
    private AtomicBoolean adLoaded = new AtomicBoolean(false);
    private AtomicBoolean adLoading = new AtomicBoolean(false);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_story;
    }

    /**
     * Estimates the grid's vertical scroll distance from the first attached child, assuming every
     * row has that child's height. It returns 0 when the view, layout manager or adapter is
     * missing or empty, so callers can treat 0 as "at the top".
     */
    private int getScrollOffset() {
        if (recyclerView == null || gridLayoutManager == null || storyAdapter == null || storyAdapter.getItemCount() <= 0) {
            return 0;
        }
        View view = recyclerView.getChildAt(0);
        if (view != null) {
            // Example: a child 300 px high, first visible position 2, decorated bottom 100 gives
            // 300 × 3 − 100 = 800. A negative result is clamped to 0 on the next line.
            int bottom = view.getHeight() * (gridLayoutManager.findFirstVisibleItemPosition() + 1) - gridLayoutManager.getDecoratedBottom(view);
            return bottom > -1 ? bottom : 0;
        }
        return 0;
    }

    /**
     * Does nothing for the story already loaded. Otherwise it records the id, clips the player to
     * a rounded 9:16 outline on Lollipop and above, and hands the template and player setup to a
     * pool thread.
     */
    private void setupPlayerOutline(StoryDbItem storyDbItem) {
        if (currentMomentId == storyDbItem.storyId) {
            return;
        }
        currentMomentId = storyDbItem.storyId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            latestStoryPlayer.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int width = latestStoryPlayerHolder.getWidth();
                    // The height is derived from the holder width so the outline matches the 16:9
                    // portrait size set by the layout listener. Example: width 360 gives 360 × 16
                    // / 9 = 640, with 8 dp corners.
                    int height = width * 16 / 9;
                    outline.setRoundRect(new Rect(0, 0, width - 0, height - 0), GalleryActionUtils.dpToPxNoActivity(8));
                }
            });
            latestStoryPlayer.setClipToOutline(true);
        }
        // Runs off the main thread because loadMomentPlayer calls downloadTemplateSync, which
        // blocks until the template is ready.
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                loadMomentPlayer(storyDbItem);
            }
        }, "story_fragment_init_moment");
    }

    /**
     * Builds a MomentSession from the story's chosen photos and from the template id stored in the
     * remark JSON, downloads that template synchronously, and starts playback only for templates
     * of type TYPE_SHORT_FOUR. It must run on a worker thread; the player itself is driven through
     * its handler.
     */
    private void loadMomentPlayer(StoryDbItem storyDbItem) {
        List<ImageInfo> infos = MomentResourceManager.getChosenPhotos(storyDbItem.images, storyDbItem.storyId);
        MomentSession session = new MomentSession();
        session.setImages(new ArrayList<ImageInfo>(infos));
        // templateId stays -1 when the remark is empty or fails to parse. When the JSON has no
        // "templateId" key, optInt gives 0. Either id is passed to getTemplateById, and a null
        // template ends setup with no preview.
        int templateId = -1;
        String remark = storyDbItem.remark;
        TemplateConfigItem item = null;
        if (!TextUtils.isEmpty(remark)) {
            try {
                JSONObject jsonObject = new JSONObject(remark);
                templateId = jsonObject.optInt("templateId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        item = MomentTemplateSelector.getTemplateById(templateId);
        if (item == null) {
            return;
        }
        session.setTemplateItem(item);

        int type = MomentResourceManager.getInstance().downloadTemplateSync(item, false);
        // For any other returned type the player is left idle, so only the background thumbnail
        // stays visible.
        if (TemplateConfigItem.TYPE_SHORT_FOUR == type) {
            session.setPlaybackIndex(0);
            // playerCallback makes the preview loop on completion and toggles the background image
            // on stop and release. onDestroy removes it again.
            latestStoryPlayer.addListener(playerCallback);
            latestStoryPlayer.setMomentData(session);
            final BaseMomentRenderer renderer = TemplateBuilder.buildSession(session);
            if (renderer != null) {
                // The director, playback start and resume are posted to the player's handler so
                // they run on the player's thread, not on this worker thread.
                latestStoryPlayer.getPlayerHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        latestStoryPlayer.setDirector(renderer);
                        latestStoryPlayer.startPlayback();
                        latestStoryPlayer.resume();
                    }
                });

            }
        }
    }

    @Override
    protected void onInitArguments(Bundle args) {
        DesktopNotificationHelper.onStoryTabInit();
    }

    @Override
    protected void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_recycler_view);

        // The image loader is shared by the adapter and the header thumbnails; it preloads up to
        // 10 items ahead.
        imageLoader = new GlideImageLoader<>(this);
        imageLoader.setPreloadSize(10);
        storyAdapter = new StoryMemoryAdapter(imageLoader);

        recyclerView.setAdapter(storyAdapter);
        storyAdapter.setTaskListener(this);
        storyAdapter.setItemClickListener(this);

        // A vertical grid with two spans; the span lookup below decides whether a position takes
        // one column or both.
        gridLayoutManager = new NCGridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Maps the adapter's size code to a span count. Code 1 becomes a full-width row of
                // 2 spans, code 2 becomes a half-width cell of 1 span, and any other code returns
                // 0.
                switch (storyAdapter.getSpanSize(position)) {
                    case 1:
                        return 2;
                    case 2:
                        return 1;
                }
                return 0;
            }
        });

        // Adds a left inset per view type: 10 dp left and 10 dp bottom for types 3 and 4, 13 dp
        // for type 0, 15 dp for type 2. Other types get no offset.
        RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int itemPosition = parent.getChildLayoutPosition(view);
                if (parent.getAdapter() == null) {
                    return;
                }
                int type = parent.getAdapter().getItemViewType(itemPosition);
                switch (type) {
                    case 3:
                    case 4:
                        outRect.left = GalleryActionUtils.dpToPxNoActivity(10);
                        outRect.bottom = GalleryActionUtils.dpToPxNoActivity(10);
                        break;
                    case 0:
                        outRect.left = GalleryActionUtils.dpToPxNoActivity(13);
                        break;
                    case 2:
                        outRect.left = GalleryActionUtils.dpToPxNoActivity(15);
                        break;

                }
            }
        };
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Reports scrolling to the host activity. When scrolling stops it sends SCROLL_STATE_IDLE
        // with zero deltas; while scrolling it sends the current state and deltas, followed by a
        // second result with code 3.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ResultCallback callback = getHostActivity();
                    if (callback != null) {
                        callback.onResult(RecyclerView.SCROLL_STATE_IDLE, 0, 0);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Forwarding happens only while the fragment is user-visible. Without ads, the
                // second call carries the estimated offset from getScrollOffset; with ads, it
                // repeats dx and dy instead.
                if (userVisibleHint && storyAdapter != null && getHostActivity() != null) {
                    if (!storyAdapter.isAdEnabled()) {
                        ResultCallback callback = getHostActivity();
                        if (callback != null) {
                            callback.onResult(recyclerView.getScrollState(), dx, dy);
                            callback.onResult(3, 0, getScrollOffset());
                        }
                    } else {
                        ResultCallback callback = getHostActivity();
                        if (callback != null) {
                            callback.onResult(recyclerView.getScrollState(), dx, dy);
                            callback.onResult(3, dx, dy);
                        }
                    }
                }
            }
        });

        loadingView = (CustomLoadingView) view.findViewById(R.id.clv_loading_view);
        loadingLayout = view.findViewById(R.id.story_loading_layout);
        noPhotoStub = (ViewStub) view.findViewById(R.id.vs_none_photo_layout);
        latestHeaderLayout = view.findViewById(R.id.latest_memory_header_layout);
        latestStoryTitle = (TextView) view.findViewById(R.id.latest_story_title);
        latestStoryLayout = view.findViewById(R.id.latest_story_layout);
        latestStoryPlayerHolder = view.findViewById(R.id.latest_story_player_holder);
        latestStoryPlayer = (MomentVideoPlayer) view.findViewById(R.id.latest_story_player);
        // The header preview plays muted.
        latestStoryPlayer.setMute(true);
        latestStoryPlayerBg = (ImageView) view.findViewById(R.id.latest_story_player_bg);

        storyTitleView = (TextView) view.findViewById(R.id.tv_story_title);
        storyDateView = (TextView) view.findViewById(R.id.tv_story_date);
        albumLayout = view.findViewById(R.id.story_album_layout);
        photoView1 = (ImageView) view.findViewById(R.id.story_photo_1);
        photoView2 = (ImageView) view.findViewById(R.id.story_photo_2);
        photoView3 = (ImageView) view.findViewById(R.id.story_photo_3);
        albumLayout.setOnClickListener(this);
        // On every layout change, sets the story layout's height to 16/9 of the holder width, with
        // 15 dp side margins. Example: holder width 540 gives round(540 × 16 / 9) = 960. A width
        // of 0 before the first measure is skipped.
        latestStoryLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int playerWidth = latestStoryPlayerHolder.getWidth();
                if (playerWidth > 0) {
                    int playerHeight = Math.round(playerWidth * 16f / 9f);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, playerHeight);
                    layoutParams.leftMargin = GalleryActionUtils.dpToPxNoActivity(15);
                    layoutParams.rightMargin = GalleryActionUtils.dpToPxNoActivity(15);
                    latestStoryLayout.setLayoutParams(layoutParams);
                }
            }
        });
        introLayout = view.findViewById(R.id.story_intro_layout);
        introLayout.findViewById(R.id.story_intro_btn_know).setOnClickListener(this);
        // The isRegistered check keeps a second initViews from registering twice; onDestroy
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Handles taps inside grid items. Only items with viewType 4 react; they carry adProvider and
     * adModel for ad reporting. The click id is recorded first, even for out-of-range positions.
     */
    @Override
    public void onItemClick(View view, int position) {
        ReportFacade.addItem(83937);
        if (storyAdapter == null || position < 0 || position >= storyAdapter.getItemCount()) {
            return;
        }
        StoryAdapterItem item = storyAdapter.getItem(position);
        if (item == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.rel_root:
                if (item.viewType == 4) {
                    // On the root tap, a missing network only shows a toast; the click is still
                    // reported.
                    if (!NetworkUtils.isNetConnected(getActivity())) {
                        ToastUtils.showBottomTipByRes(R.string.no_network_connect, ToastUtils.TipType.TYPE_ORANGE);
                    }
                    adLoader.reportClick(item.adProvider, item.adModel);
                    ReportFacade.addItem(82985);
                }
                break;
            case R.id.iv_play_btn:
                if (item.viewType == 4) {
                    // On the play button, a missing network shows the toast and breaks before
                    // playback or reporting.
                    if (!NetworkUtils.isNetConnected(getActivity())) {
                        ToastUtils.showBottomTipByRes(R.string.no_network_connect, ToastUtils.TipType.TYPE_ORANGE);
                        break;
                    }
                    // The holder can be null when the item is scrolled off screen; in that case
                    // nothing plays, but the report on the next lines still runs.
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                    if (holder != null && holder instanceof StoryMoneyADCardHolder) {
                        ((StoryMoneyADHolder) holder).playVideo(item);
                        storyAdapter.notifyItemChanged(position);
                    }
                    ReportFacade.addItem(82984);
                }
                break;
            case R.id.iv_ad_close:
                if (item.viewType == 4) {
                    // Closing removes the ad item and stores the current time. loadAdIfDue reads
                    // that time back and skips fetching for 7 days. The positive dialog button
                    // opens the VIP or storage page; the negative button and dismiss do nothing.
                    storyAdapter.removeItem(position);
                    adLoader.reportClose(item.adProvider, item.adModel);
                    PrefStore.getInstance().putLong("S_V_A_C_L_T", System.currentTimeMillis());
                    ButtonDialog.showDialog(getActivity(), getString(R.string.story_video_ad_close_title),
                            getString(R.string.story_video_ad_close_tips), getString(R.string.story_video_ad_close_pos), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onSettingsClick(dialog, which);
                                }
                            }, getString(R.string.story_video_ad_close_nag), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                }
                            });
                    ReportFacade.addItem(82986);
                }
                break;
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        ReportFacade.addItem(83937);
    }

    /**
     * After the system restores the fragment, skips the normal load gate. It hides the intro,
     * marks content as loaded and refreshes directly from StoryManager's cache.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 界面是否异常恢复
        boolean isRecover = savedInstanceState != null && savedInstanceState.getBoolean("save_instance_is_recover");
        String output = "onActivityCreated  isRecover:" + isRecover;
        if (isRecover) {
            setIntroCardVisible(false);
            this.contentLoaded = true;
            refreshStoryState();
        }
    }

    /**
     * Handles the header player, the album card and the intro "know" button. Both story cases do
     * nothing until latestItem has been set.
     */
    @Override
    public void onClick(View v) {
        ReportFacade.addItem(83937);
        switch (v.getId()) {
            case R.id.latest_story_player_holder:
                if (latestItem == null) {
                    break;
                }
                ArrayList<StoryDbItem> items = new ArrayList<>();
                items.add(latestItem);
                StoryMomentActivity.startFromStoryItems(getActivity(), items, 0, 0);
                ReportFacade.addItem(83707);
                ReportFacade.addItem(82792);
                TaskManager.getInstance().recordClick(3000);
                break;
            case R.id.story_album_layout:
                if (latestItem == null) {
                    break;
                }
                ReportFacade.addItem(80592);
                StoryDetailActivity.start(getActivity(), latestItem.storyId, latestItem.remoteKey);
                ReportFacade.addItem(83273);
                StoryReport.reportTemplateOperation(24, -1, 0, "");
                break;
            case R.id.story_intro_btn_know:
                // The preference is written first, so the setIntroCardVisible(true) call that
                // follows now reads false and hides the intro card instead of showing it.
                PrefStore.getInstance().putBoolean("IS_SHOW_S_I_CARD", false);
                setIntroCardVisible(true);
                break;
        }
    }

    /**
     * Chooses what the tab shows. With cached stories it hides both the intro and the spinner.
     * With nothing cached and no network it shows the intro. With network, it shows the intro when
     * StoryManager is idle and its DB is loaded, and the spinner while it is still requesting,
     * loading or reading the DB.
     */
    private void refreshStoryState() {
        if (!loadLatestFromCache()) {
            if (!NetworkHelper.isNetworkConnected()) {
                setIntroCardVisible(true);
                setLoadingVisible(false);
            } else {
                if (!StoryManager.getInstance().isRequestingStory() && !StoryManager.getInstance().isLoadingStory()
                        && StoryManager.getInstance().isDbLoaded()) {
                    // 全部读取完成后，显示界面
                    if (StoryManager.getInstance().isDbLoaded()) {
                        setIntroCardVisible(true);
                        setLoadingVisible(false);
                    }
                } else {
                    // 正在加载相册，显示等待界面
                    setIntroCardVisible(false);
                    setLoadingVisible(true);
                }
            }
        } else {
            setIntroCardVisible(false);
            setLoadingVisible(false);
        }
    }

    /**
     * Detaches the player callback and the EventBus subscription that were attached in
     * loadMomentPlayer and initViews.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (latestStoryPlayer != null) {
            latestStoryPlayer.removeListener(playerCallback);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CodeEvent codeEvent) {
        if (codeEvent != null) {
            int code = codeEvent.code;
        }
    }

    /**
     * Resets the preview player on its own thread whenever its state is not 0; onResume starts it
     * again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (latestStoryPlayer != null) {
            latestStoryPlayer.getPlayerHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (latestStoryPlayer.getState() != 0) {
                        latestStoryPlayer.reset();
                    }
                }
            });
        }
    }

    /**
     * Marks content as loaded, which can trigger a refresh, then refreshes again and restarts the
     * preview if the player has left state 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        markContentLoaded();
        refreshStoryState();
        if (latestStoryPlayer != null) {
            latestStoryPlayer.getPlayerHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (latestStoryPlayer.getState() != 0) {
                        latestStoryPlayer.startPlayback();
                        latestStoryPlayer.resume();
                    }
                }
            });

        }
    }

    /**
     * This flag is what onActivityCreated reads to detect a restored instance.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (outState != null) {
            outState.putBoolean("save_instance_is_recover", true);
        }
        super.onSaveInstanceState(outState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StateHolder state) {
        if (state != null && isContentLoaded() && isViewAlive() && storyAdapter != null) {
            state.isActive();
            throw null;
        }
    }

    /**
     * Event id 1 is posted by the ad callback after adList is filled; refreshing then lets the
     * adapter finish a task, and onTaskFinished inserts the ad.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IdEvent idEvent) {
        if (idEvent == null) {
            return;
        }
        if (idEvent.getEventId() == 1) {
            refreshStoryState();
        }
    }

    /**
     * Result type 1 refreshes the tab. Type 5 shows a login prompt; the callback opens the payment
     * page whether success is true or false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResultEvent resultEvent) {
        if (resultEvent == null || !isViewAlive()) {
            return;
        }
        switch (resultEvent.type) {
            case 1:
                refreshStoryState();
                break;
            case 5:
                // 未登录时先提示登录，登录后进入支付页
                LoginPrompt prompt = LoginPrompt.with(getActivity());
                prompt.setMessage(getText(R.string.please_login_first_and_look));
                prompt.show(new LoginCallback() {
                    @Override
                    public void onLoginResult(boolean success) {
                        DesktopNotificationHelper.onPayEntered();
                        PaymentManager.getInstance().openPayPage(getActivity(), "space");
                        BeaconReporter.reportEvent("EnterPay_StoryTab");
                    }
                });
                break;
        }
    }

    /**
     * Called by the positive button of the ad-close dialog.
     */
    private void onSettingsClick(DialogInterface dialog, int which) {
        GalleryActionUtils.openVipPayOrStorage(getActivity(), "other");
    }

    /**
     * Returns true only when StoryManager's DB is loaded and the story map is non-empty. In that
     * case it shows the header story and passes every other group to the adapter tagged "init".
     * The adapter is updated on the empty path too, so an emptied store clears the grid.
     */
    private boolean loadLatestFromCache() {
        if (!StoryManager.getInstance().isDbLoaded()) {
            return false;
        }
        HashMap<String, CopyOnWriteArrayList<StoryDbItem>> storyList = StoryManager.getInstance().getStoryMapCopy();
        if (storyList == null || storyList.isEmpty()) {
            showLatestStory(null);
            storyAdapter.setData(new TaggedValue<>(storyList, "init"));
            // This class's own ResultEvent handler reacts only to types 1 and 5, so type 8 is for
            // other subscribers.
            EventBus.getDefault().post(new ResultEvent(8));
            return false;
        }
        isLoaded = true;
        CopyOnWriteArrayList<StoryDbItem> arrayList = storyList.get("latest");
        // Parses createTime as int and sorts in ascending order. Unparsable or null text counts as
        // 0. Example: "1700" vs "1600" gives 100, so "1600" sorts first.
        Comparator<StoryDbItem> comparator = new Comparator<StoryDbItem>() {
            @Override
            public int compare(StoryDbItem storyDbItem, StoryDbItem t1) {
                int itemTime = 0, itemTime2 = 0;
                try {
                    itemTime = Integer.valueOf(storyDbItem.createTime);
                } catch (NumberFormatException e) {
                }
                try {
                    itemTime2 = Integer.valueOf(t1.createTime);
                } catch (NumberFormatException e) {
                }
                return itemTime - itemTime2;
            }
        };
        // This local shadows the field of the same name; showLatestStory sets the field.
        StoryDbItem latestItem = null;
        if (arrayList != null && !arrayList.isEmpty()) {
            ArrayList<StoryDbItem> sortedList = new ArrayList<>(arrayList);
            // After the ascending sort, index 0 is the item with the smallest parsed createTime.
            // Example: times "1700" and "1600" pick the "1600" item.
            Collections.sort(sortedList, comparator);
            latestItem = sortedList.get(0);
        }
        showLatestStory(latestItem);
        // Removes the "latest" group from the map, so the header story group is not repeated in
        // the grid.
        storyList.remove("latest");
        storyAdapter.setData(new TaggedValue<>(storyList, "init"));
        return true;
    }

    /**
     * Fills the header from one story or hides it. A null item, or one with no images, hides the
     * header and clears hasLatestStory. Otherwise it sets the title, the click target, the rounded
     * background thumbnail, the three album thumbnails and the title and date text, and then
     * starts the preview setup.
     */
    private void showLatestStory(final StoryDbItem item) {
        if (item == null || item.images == null || item.images.size() < 1) {
            latestHeaderLayout.setVisibility(View.GONE);
            hasLatestStory = false;
        } else {
            latestHeaderLayout.setVisibility(View.VISIBLE);
            hasLatestStory = true;
            latestStoryTitle.setText(item.title);

            // This listener opens the shown item directly; it replaces any listener set on the
            // holder before.
            latestStoryPlayerHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportFacade.addItem(83937);
                    ArrayList<StoryDbItem> items = new ArrayList<>();
                    items.add(item);
                    StoryMomentActivity.startFromStoryItems(getActivity(), items, 0, 0);
                    ReportFacade.addItem(83707);
                    ReportFacade.addItem(82792);
                    ReportFacade.addItem(80592);

                }
            });

            latestItem = item;
            ImageInfo sampleImage = item.images.get(0);
            imageLoader.displayThumbnail(latestStoryPlayerBg, sampleImage);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                latestStoryPlayerBg.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        int width = latestStoryPlayerHolder.getWidth();
                        int height = width * 16 / 9;
                        outline.setRoundRect(new Rect(0, 0, width - 0, height - 0), GalleryActionUtils.dpToPxNoActivity(8));
                    }
                });
                latestStoryPlayerBg.setClipToOutline(true);
            }

            // Missing images repeat the previous thumbnail. Example: a story with 2 images shows
            // image 0, image 1, image 1; a story with 1 image shows image 0 in all three views.
            imageLoader.displayThumbnail(photoView1, sampleImage);
            if (item.images.size() > 1) {
                sampleImage = item.images.get(1);
            }
            imageLoader.displayThumbnail(photoView2, sampleImage);
            if (item.images.size() > 2) {
                sampleImage = item.images.get(2);
            }
            imageLoader.displayThumbnail(photoView3, sampleImage);
            // An empty title hides the date as well, even when subtitle has text.
            if (TextUtils.isEmpty(item.title)) {
                storyTitleView.setVisibility(View.GONE);
                storyDateView.setVisibility(View.GONE);
            } else {
                storyDateView.setVisibility(View.VISIBLE);
                storyTitleView.setVisibility(View.VISIBLE);
                storyTitleView.setText(item.title);
                storyDateView.setText(item.subtitle);
            }
            setupPlayerOutline(item);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE when hiding, so the loading area keeps its layout space.
     */
    private void setLoadingVisible(boolean isShow) {
        if (isShow) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.show();
        } else {
            loadingLayout.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
            loadingView.hide();
        }
    }

    /**
     * Does nothing while emptyHeaderView is null or already hidden.
     */
    private void hideEmptyHeader(boolean noPhoto) {
        if (emptyHeaderView != null && emptyHeaderView.getVisibility() == View.VISIBLE) {
            emptyHeaderView.setVisibility(View.GONE);
        }
    }


    /**
     * Turns adapter edit mode off and, on the player thread, pauses the preview only when its
     * state is 4.
     */
    @Override
    public void resetPendingLoad() {
        super.resetPendingLoad();
        if (storyAdapter != null) {
            storyAdapter.setEditMode(false);
        }
        if (latestStoryPlayer != null) {
            latestStoryPlayer.getPlayerHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (latestStoryPlayer.getState() == 4) {
                        latestStoryPlayer.pauseWithCallback(null);
                    }
                }
            });
        }
    }

    /**
     * Runs when the tab's content is due. It refreshes only before the first successful cache
     * load, turns on edit mode for a non-empty adapter, reports the tab title and whether the grid
     * is scrolled (code 3 with 0 at the top, 1 otherwise), prompts for the home city and may fetch
     * an ad. It then restarts the preview if the player is in state 5.
     */
    @Override
    public void markContentLoaded() {
        super.markContentLoaded();
        if (!isLoaded) {
            refreshStoryState();
        }
        if (storyAdapter != null && storyAdapter.getItemCount() > 0) {
            storyAdapter.setEditMode(true);
            storyAdapter.notifyDataSetChanged();
        }
        if (getHostActivity() != null) {
            getHostActivity().onTextResult(getString(R.string.str_bottom_bar_story), 1);
            if (getScrollOffset() == 0) {
                getHostActivity().onResult(3, 0, 0);
            } else {
                getHostActivity().onResult(3, 0, 1);
            }
        }
        HomeCityDialog.promptHomeCity(getActivity());
        loadAdIfDue();

        if (latestStoryPlayer != null) {
            latestStoryPlayer.getPlayerHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (latestStoryPlayer.getState() == 5) {
                        latestStoryPlayer.restartPlaybackWithCallback(null);
                    }
                }
            });
        }
    }

    /**
     * Shows the intro card only when isEmpty is true and the preference is still true (its
     * default). Otherwise it shows the header title, hides the intro card and hides the empty
     * header view.
     */
    private void setIntroCardVisible(boolean isEmpty) {
        boolean showIntro = PrefStore.getInstance().getBoolean("IS_SHOW_S_I_CARD", true);
        if (isEmpty && showIntro) {
            latestStoryTitle.setVisibility(View.GONE);
            introLayout.setVisibility(View.VISIBLE);
        } else {
            latestStoryTitle.setVisibility(View.VISIBLE);
            introLayout.setVisibility(View.GONE);
            if (isEmpty) {
                hideEmptyHeader(true);
            } else {
                hideEmptyHeader(false);
            }
        }
    }

    @Override
    public void onTaskPrepare(String taskName) {
    }

    /**
     * Fetches at most one banner ad per fragment instance, and none within 7 days of the user
     * closing one. Results are moved to the main thread and then trigger IdEvent(1), which
     * refreshes the tab so that onTaskFinished can insert the ad.
     */
    private void loadAdIfDue() {
        long lastCloseTime = PrefStore.getInstance().getLong("S_V_A_C_L_T", 0l);
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which fits in an int. A close stored 3 days
        // ago gives 259,200,000 ms, below the limit, so the method returns early. With the default
        // time of 0 a fetch is allowed.
        if (System.currentTimeMillis() - lastCloseTime < 7 * 24 * 60 * 60 * 1000) {
            return;
        }

        if (adLoader == null) {
            adLoader = new AdLoader();
        }

        if (adLoaded.get()) {
            return;
        }

        // compareAndSet lets only one caller move adLoading from false to true; concurrent callers
        // return here.
        if (!adLoading.compareAndSet(false, true)) {
            // 广告加载中
            return;
        }

        if (adLoader.loadBannerAd(new AdLoader.AdLoadCallback() {
            @Override
            public void onAdsLoaded(com.tencent.qqpim.discovery.AdSlot slot, SparseArray<List<AdDisplayModel>> groups) {
                ReportFacade.addIntParamValues(83200, 92001003);
                adLoaded.set(true);
                adLoading.set(false);

                // Only the first model of group 92001003 is looked at, and it is kept only when
                // its j field is 145; otherwise validAds stays empty and no ad is inserted later.
                if (groups != null && groups.size() > 0) {
                    List<AdDisplayModel> models = groups.get(92001003);
                    final ArrayList<AdDisplayModel> validAds = new ArrayList<>();
                    if (models != null && models.size() > 0) {
                        AdDisplayModel model = models.get(0);
                        if (model.j == 145) {
                            validAds.add(model);
                        }
                    }

                    // The list and slot are written on the app's main handler, and only while the
                    // activity and view are alive, because onTaskFinished reads them on the main
                    // thread.
                    AppManager.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityAlive() && isViewAlive()) {
                                if (adList == null) {
                                    adList = new ArrayList<>();
                                } else {
                                    adList.clear();
                                }
                                adList.addAll(validAds);
                                adSlot = slot;
                                EventBus.getDefault().post(new IdEvent(1));
                            }
                        }
                    });
                }
            }

            @Override
            public void onAdsFailed(int errorCode) {
                adLoading.set(false);
                ReportFacade.addParamValues(83199, "92001003;" + errorCode);
            }
        })) {
            ReportFacade.addIntParamValues(83198, 92001003);
        } else {
            // When loadBannerAd returns false no callback will come, so the loading flag is
            // cleared here to allow later attempts.
            adLoading.set(false);
        }
    }

    @Override
    public void onTaskRunning(String taskName) {

    }

    /**
     * Runs when the adapter finishes a load task. It picks the intro or the content from the
     * adapter count and hasLatestStory, reports which one was shown, and inserts the ad when one
     * is stored.
     */
    @Override
    public void onTaskFinished(String taskName) {
        if (isViewAlive()) {
            if (storyAdapter.getItemCount() <= 0 && !hasLatestStory) {
                // 相册集列表为空
                setIntroCardVisible(true);
            } else {
                setIntroCardVisible(false);
            }
            if (!hasLatestStory && storyAdapter.getItemCount() <= 0) {
                ReportFacade.addItem(83080);
            } else {
                ReportFacade.addItem(83081);
            }

            ArrayList<StoryDbItem> stories = StoryManager.getInstance().getAllStories();
            if (stories.size() == 1) {
                int stage = stories.get(0).stage;
            }
            // Each stored ad model is reported as shown once per call; a later finished task with
            // the same list inserts and reports again.
            if (adList != null && adList.size() > 0 && adSlot != null) {
                storyAdapter.setAdData(adSlot, adList);
                storyAdapter.insertAd();
                for (AdDisplayModel model : adList) {
                    adLoader.reportShow(adSlot, model);
                }
                ReportFacade.addItem(82983);
            } else {
                ReportFacade.addItem(83079);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Created when the fragment is constructed, so it already exists when loadMomentPlayer adds it
     * to the player.
     */
    private PlayerCallback playerCallback = new PlayerCallback() {
        @Override
        public void onCompleted(MomentVideoPlayer player) {
            // 不断循环播放
            latestStoryPlayer.resumeWithCallback(null);
        }

        @Override
        public void onStopped(MomentVideoPlayer player) {
            // View.post runs the visibility change on the main thread no matter which thread
            // delivers the player callback. The background shows while the player is stopped and
            // is hidden once the player is released.
            latestStoryPlayerBg.post(new Runnable() {
                @Override
                public void run() {
                    showPlayerBg();
                }
            });
        }

        @Override
        public void onReleased(MomentVideoPlayer MomentVideoPlayer) {
            latestStoryPlayerBg.post(new Runnable() {
                @Override
                public void run() {
                    hidePlayerBg();
                }
            });
        }

        private void showPlayerBg() {
            latestStoryPlayerBg.setVisibility(View.VISIBLE);
        }

        private void hidePlayerBg() {
            latestStoryPlayerBg.setVisibility(View.INVISIBLE);
        }
    };
}
