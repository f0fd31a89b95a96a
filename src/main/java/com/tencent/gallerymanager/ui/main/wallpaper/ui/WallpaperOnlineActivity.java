/*
 * Shows a paged grid of wallpapers fetched from the server and opens a tapped one in
 * WallPaperCutActivity. loadNextPage posts message 1 to a worker HandlerThread, which sends the
 * page request and answers the main-thread handler with message 2 (items to append), 3 (request
 * failed) or 4 (empty page, treated as the end). currentPage and totalPages, both starting at -1,
 * decide whether another page is requested, and scrolling to the bottom triggers the next load.
 * onDestroy clears both handlers' queues and quits the worker thread. BackEvent type 0 closes the
 * screen the same way as the category screen.
 */
package com.tencent.gallerymanager.ui.main.wallpaper.ui;

import BELVELIA.GetWallPaperListReq;
import BELVELIA.GetWallPaperListResp;
import BELVELIA.WallPaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.event.BackEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.monitor.MonitorManager;
import com.tencent.gallerymanager.stats.report.StatisticsReporter;
import com.tencent.gallerymanager.ui.adapter.WallpaperOnlineAdapter;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.callback.OnItemClickListener;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperDBItem;
import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperItem;
import com.tencent.gallerymanager.ui.view.GridUniformSpacingDecoration;
import com.tencent.gallerymanager.util.AccountUtil;
import com.tencent.gallerymanager.util.ListUtil;
import com.tencent.gallerymanager.util.ToastUtil;
import com.tencent.gallerymanager.net.protocol.session.NetworkManager;
import com.tencent.gallerymanager.photobackup.sdk.request.RequestHelper;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import pelmelix.common.g.f;

/**
 * 在线壁纸界面
 */
public class WallpaperOnlineActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener {
    private View topView;
    private View rootLayout;
    private View backButton;                                    // 返回按钮
    private View moreButton;                                    // 更多壁纸按钮
    private RecyclerView contentList;                           // 内容列表
    private ArrayList<WallpaperItem> wallpaperItems;            // 内容列表数据
    private WallpaperOnlineAdapter onlineAdapter;               // 适配器
    private NCGridLayoutManager gridLayoutManager;
    private GlideImageLoader<WallpaperItem> imageLoader;
    private Handler workHandler;
    private Handler uiHandler;
    private HandlerThread workerThread;
    /**
     * Index of the last page loaded; -1 means none yet, so the first request asks for page 0.
     */
    private int currentPage = -1;   // 当前页
    /**
     * Stays -1 until the first successful response; an empty page sets it to currentPage so that
     * no further page is requested.
     */
    private int totalPages = -1;    // 所有页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_online);
        initHandlers();
        initViews();
        setImmersiveStatusBar(true);
        // 订阅事件
        EventBus.getDefault().register(this);
        // The first page is requested only after initViews has given wallpaperItems to the
        // adapter, because results are appended through onlineAdapter.
        loadNextPage();
        StatisticsReporter.report(81570);
    }

    /**
     * 初始化处理器
     */
    private void initHandlers() {
        // The list is created here, before initViews hands it to the adapter.
        wallpaperItems = new ArrayList<>();
        workerThread = new HandlerThread("WallpaperOnlineActivity");
        workerThread.start();
        // This handler runs on workerThread, so the blocking request below stays off the main
        // thread.
        workHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 获取网络数据
                    case 1:
                        int pageIndex = msg.arg1;
                        GetWallPaperListReq getWallPaperListReq = new GetWallPaperListReq();
                        getWallPaperListReq.account = AccountUtil.buildAccount(NetworkManager.getInstance().getSession());
                        getWallPaperListReq.pageIndex = pageIndex;
                        ArrayList<WallpaperItem> wallpaperDBItems = new ArrayList<>();
                        // Blocking request; a null response or a nonzero retCode becomes message
                        // 3, delivered after 100 ms.
                        GetWallPaperListResp responde = (GetWallPaperListResp) RequestHelper.sendRequest(7565, getWallPaperListReq, new GetWallPaperListResp());
                        if (responde != null && responde.retCode == 0) {
                            // currentPage advances only on success: starting at -1, the first
                            // successful response makes it 0, and totalPages takes the server's
                            // count.
                            currentPage++;
                            totalPages = responde.totalPages;
                            // Entries that WallpaperItem.fromWallPaper turns into null are
                            // dropped.
                            for (WallPaper item : responde.wallPapers) {
                                WallpaperItem wallpaperItem = WallpaperItem.fromWallPaper(item);
                                if (wallpaperItem != null) {
                                    wallpaperDBItems.add(wallpaperItem);
                                }
                            }
                            if (wallpaperDBItems.size() > 0) {
                                Message message = new Message();
                                message.obj = wallpaperDBItems;
                                message.what = 2;
                                uiHandler.sendMessage(message);
                            } else {
                                // 标示已经全部读取完成了
                                totalPages = currentPage;
                                uiHandler.sendEmptyMessage(4);
                            }
                        } else {
                            uiHandler.sendEmptyMessageDelayed(3, 100);
                        }
                        break;
                }
            }
        };
        // Bound to the main looper so list and toast updates run on the UI thread.
        uiHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 追加壁纸
                    case 2:
                        // Every result case closes the loading indicator that loadNextPage showed.
                        hideLoading();
                        if (msg.obj != null && msg.obj instanceof ArrayList) {
                            ArrayList<WallpaperItem> messageWallpaperItems = ((ArrayList<WallpaperItem>) msg.obj);
                            appendWallpapers(messageWallpaperItems);
                        }
                        break;
                    // 获取失败
                    case 3:
                        hideLoading();
                        ToastUtil.show(getString(R.string.str_get_online_wallpaper_fail)
                                , ToastUtil.TipType.TYPE_ORANGE);
                        break;
                    // 已无更多数据
                    case 4:
                        hideLoading();
                        break;
                }
            }
        };
    }

    /**
     * 加载下一页壁纸数据
     */
    private void loadNextPage() {
        if (workHandler == null) {
            return;
        }
        // 如果没有网络就提示
        if (!f.e()) {
            ToastUtil.showToast(R.string.str_wall_paper_online_no_network, ToastUtil.TipType.TYPE_ORANGE);
            return;
        }
        // A request goes out only when nothing is loading and either the page count is unknown or
        // pages remain: with totalPages 3, pages 0 to 2 are fetched and currentPage 2 stops
        // further loads.
        if (!isLoading() && (totalPages == -1 || currentPage < totalPages - 1)) {
            showLoading(getString(R.string.str_loading_wallpaper_online));
            Message message = workHandler.obtainMessage();
            message.what = 1;
            message.arg1 = currentPage + 1;
            message.obj = null;
            // Any pending page request is dropped and the new one is delayed 500 ms, so repeated
            // triggers collapse into a single request.
            workHandler.removeMessages(1);
            workHandler.sendMessageDelayed(message, 500);
        }
    }

    /**
     * 添加在线壁纸到当前列表
     */
    private void appendWallpapers(ArrayList<WallpaperItem> wallpaperItemList) {
        hideLoading();
        if (wallpaperItems != null) {
            wallpaperItems.addAll(wallpaperItemList);
            onlineAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消事件订阅
        EventBus.getDefault().unregister(this);
        // Removes every queued message from both handlers, then quit ends the worker looper.
        workHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        workerThread.quit();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // The layout manager and the adapter both take the same wallpaper column count from
        // ThumbLayoutConfig.
        gridLayoutManager = new NCGridLayoutManager(this, ThumbLayoutConfig.getInstance(this).getWallpaperColumnCount());
        imageLoader = new GlideImageLoader<>(this);
        rootLayout = findViewById(R.id.root_layout);
        topView = findViewById(R.id.top_view);
        backButton = findViewById(R.id.btn_back);
        moreButton = findViewById(R.id.iv_more_photo);
        contentList = ((RecyclerView) findViewById(R.id.rv_recycler_view));
        contentList.setLayoutManager(gridLayoutManager);
        int columnSpace = getResources().getDimensionPixelSize(R.dimen.wallpaper_image_spacing);
        contentList.addItemDecoration(new GridUniformSpacingDecoration(columnSpace));
        contentList.setItemAnimator(null);
        contentList.setHasFixedSize(true);

        onlineAdapter = new WallpaperOnlineAdapter(this, imageLoader, ThumbLayoutConfig.getInstance(this).getWallpaperColumnCount());
        onlineAdapter.setOnItemClickListener(this);
        onlineAdapter.setData(wallpaperItems);
        contentList.setAdapter(onlineAdapter);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        // Each scroll state change checks whether the list has reached its bottom; loadNextPage
        // then decides whether a page remains.
        contentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (ListUtil.isAtBottom(recyclerView)) {
                    loadNextPage();
                }
            }
        });
    }

    /**
     * 上边距布局
     *
     * @param topMargin 上边距
     */
    @Override
    protected void applyTopMargin(View v, int topMargin) {
        if (v != null) {
            // The top view must sit in a RelativeLayout, or this cast throws ClassCastException;
            // the other margins are reset to zero.
            RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) v.getLayoutParams();
            llp.setMargins(0, topMargin, 0, 0);
            v.setLayoutParams(llp);
        }
    }

    /**
     * 下边距布局
     *
     * @param bottomMargin 下边距
     */
    @Override
    protected void applyBottomMargin(View v, int bottomMargin) {
        if (v != null) {
            // The bottom view's params must be FrameLayout.LayoutParams; only the bottom margin is
            // kept.
            FrameLayout.LayoutParams llp = (FrameLayout.LayoutParams) v.getLayoutParams();
            llp.setMargins(0, 0, 0, bottomMargin);
            v.setLayoutParams(llp);
        }
    }

    @Override
    protected View getTopView() {
        return topView;
    }

    @Override
    protected View getRootView() {
        return rootLayout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_more_photo:
                // Opens the local category screen on top of this one, without finishing this
                // screen.
                WallpaperCategoryActivity.start2(this);
                break;
        }
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // 如果没有网络就提示
        if (!f.e()) {
            ToastUtil.showToast(R.string.str_wall_paper_online_no_network, ToastUtil.TipType.TYPE_ORANGE);
            return;
        }
        // 加载数据
        if (ListUtil.isValidIndex(position, wallpaperItems)) {
            // Only the tapped wallpaper is converted to a WallpaperDBItem and passed, in a
            // one-element list.
            ArrayList<WallpaperDBItem> dbItems = new ArrayList<>();
            dbItems.add(WallpaperItem.toDBItem(wallpaperItems.get(position)));
            WallPaperCutActivity.start(
                    WallpaperOnlineActivity.this,
                    dbItems,
                    position,
                    41,
                    true);
            StatisticsReporter.report(
                    81571);
        }
    }

    /**
     * Type 0 opens MyWallpaperActivity only if MonitorManager holds a selection, then finishes;
     * other types are ignored.
     */
    public void onEventMainThread(BackEvent event) {
        switch (event.getType()) {
            case 0:
                if (MonitorManager.getInstance().getSelected() != null &&
                        MonitorManager.getInstance().getSelected().size() > 0) {
                    MyWallpaperActivity.start(WallpaperOnlineActivity.this);
                }
                finish();
                break;
        }
    }

    /**
     * 打开在线壁纸界面
     */
    public static void start2(Context context) {
        // Launch failures are caught and printed instead of propagated to the caller.
        try {
            Intent it = new Intent(context, WallpaperOnlineActivity.class);
            context.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
