/*
 * Pages an online wallpaper catalogue into a grid. loadNextPage runs on the main thread: it checks
 * the network and loadingFlag, then posts a message with what 1 and the next page index to a
 * background HandlerThread. That handler sends GetWallPaperListReq, advances currentPage and
 * totalPages, and replies to the main-thread handler with 2 for new items, 3 for failure or 4 for
 * an empty page. The UI handler updates the loading component, clears loadingFlag and calls
 * appendWallpapers, which keeps a trailing type-2 placeholder while more pages remain. Scrolling
 * to the bottom and the retry button both call loadNextPage; clicking an item opens
 * WallPaperCutActivity with the type-1 wallpapers.
 */
package com.tencent.gallerymanager.ui.main.wallpaper.ui;

import BELVELIA.GetWallPaperListReq;
import BELVELIA.GetWallPaperListResp;
import BELVELIA.WallPaper;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.ui.adapter.WallpaperOnlineAdapter;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.component.ViewComponents;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperDBItem;
import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperInfo;
import com.tencent.gallerymanager.ui.view.UniformGridDecoration;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * currentPage and totalPages are written by the loader thread and read by loadNextPage on the main
 * thread.
 */
public class WallpaperOnlineFragment extends BaseFragment2 implements View.OnClickListener, ViewClickCallback {
    /**
     * 网络加载框
     */
    private ViewComponents loadingView;

    /**
     * 当前已加载的页码，初始值为-1
     */
    private int currentPage = -1;

    /**
     * 总页数，如果不知道总页数初始值为-1
     */
    private int totalPages = -1;

    /**
     * 线程，处理网络请求
     */
    private HandlerThread loaderThread;
    /**
     * handler，处理网络请求
     */
    private Handler loaderHandler;
    /**
     * 主线程handler，更新ui
     */
    private Handler uiHandler;

    /**
     * 保存用来显示的在线壁纸列表
     */
    private ArrayList<WallpaperInfo> wallpapers;
    /**
     * 在线图片列表控件
     */
    private RecyclerView recyclerView;
    /**
     * 网格布局管理器
     */
    private NCGridLayoutManager layoutManager;
    /**
     * 是否正在请求中
     */
    private AtomicBoolean loadingFlag = new AtomicBoolean();
    /**
     * appendWallpapers edits the wallpapers list handed over in setItems and then calls
     * notifyDataSetChanged on this adapter.
     */
    private WallpaperOnlineAdapter adapter;

    private GlideImageLoader<WallpaperInfo> imageRequestManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_wallpaper_online, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initHandlers must run before initViews, because it creates the wallpapers list that
        // initViews passes to the adapter; loadNextPage needs both the handlers and the views.
        initHandlers();
        initViews(view);
        loadNextPage();
        ReportFacade.report(81570);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loaderThread != null) {
            // Quitting the looper drops any request still queued; UI messages arriving later are
            // discarded by the isViewAlive check.
            loaderThread.quit();
        }
    }

    /********************
     * handler部分
     *****************************/
    private void initHandlers() {
        // -1 for both counters means nothing is loaded yet, so the first request asks for page 0
        // and loadNextPage treats it as the first load.
        wallpapers = new ArrayList<>();
        currentPage = -1;
        totalPages = -1;
        loadingFlag.set(false);
        loaderThread = ThreadPoolManager.getInstance().createHandlerThread("WallpaperOnlineActivity");
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        loaderThread.start();
        loaderHandler = new Handler(loaderThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only request messages are handled; the page to fetch is in arg1.
                if (msg.what != 1) {
                    return;
                }
                int startPage = msg.arg1;
                GetWallPaperListReq getWallPaperListReq = new GetWallPaperListReq();
                getWallPaperListReq.mobileInfo = DeviceInfoUtil.getMobileInfo(
                        SharkNetworkManager.getInstance().getGuid());
                getWallPaperListReq.nowPage = startPage;
                ArrayList<WallpaperInfo> tempInfos = new ArrayList<>();
                // A blocking call, which is why it runs on the loader thread rather than the main
                // thread.
                GetWallPaperListResp getWallPaperListResp = (GetWallPaperListResp) SharkSender.sendData(
                        7565, getWallPaperListReq, new GetWallPaperListResp());
                // A null response or a nonzero retcode is reported as failure after 100 ms;
                // currentPage is unchanged, so a retry asks for the same page.
                if (getWallPaperListResp != null && getWallPaperListResp.retcode == 0) {
                    // Incremented rather than set from startPage; this relies on only one request
                    // being in flight at a time, as loadingFlag and removeMessages ensure.
                    currentPage++;
                    totalPages = getWallPaperListResp.totalPageNum;
                    // Entries that fromWallPaper cannot convert come back null and are skipped.
                    for (WallPaper wallPaper : getWallPaperListResp.list) {
                        WallpaperInfo wallpaperInfo = WallpaperInfo.fromWallPaper(wallPaper);
                        if (wallpaperInfo != null) {
                            tempInfos.add(wallpaperInfo);
                        }
                    }
                    if (tempInfos.size() > 0) {
                        // The list goes to the main thread in obj, and the loader thread does not
                        // touch it again.
                        Message message = new Message();
                        message.obj = tempInfos;
                        message.what = 2;
                        uiHandler.sendMessage(message);
                    } else {
                        // 本页无数据，将总页数设为当前页，不再继续加载
                        totalPages = currentPage;
                        uiHandler.sendEmptyMessage(4);
                    }
                } else {
                    uiHandler.sendEmptyMessageDelayed(3, 100);
                }
            }
        };

        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Replies that arrive after the view is destroyed are dropped before any view is
                // touched.
                if (!isViewAlive()) {
                    return;
                }
                switch (msg.what) {
                    case 2:
                        if (isViewAlive()) {
                            recyclerView.setVisibility(View.VISIBLE);
                            loadingView.setValue(2, 4);
                            loadingView.setValue(32, 4);
                            // The flag is cleared before appending so a scroll triggered by the
                            // new rows can request the next page.
                            loadingFlag.set(false);
                            Object data = msg.obj;
                            if (data != null && data instanceof ArrayList) {
                                ArrayList<WallpaperInfo> images = (ArrayList<WallpaperInfo>) data;
                                appendWallpapers(images);
                            }
                        }
                        break;
                    case 3:
                        // Clearing the flag lets the retry button, whose click listener is this
                        // fragment, call loadNextPage again.
                        loadingFlag.set(false);
                        if (isViewAlive()) {
                            loadingView.setValue(2, 4);
                            loadingView.setValue(32, 0);
                            recyclerView.setVisibility(View.INVISIBLE);
                            ToastUtils.showTextToast(GalleryActionUtils.getString(R.string.str_get_online_wallpaper_fail),
                                    ToastUtils.TipType.TYPE_ORANGE);
                        }
                        break;
                    case 4:
                        if (isViewAlive()) {
                            loadingView.setValue(2, 4);
                            loadingView.setValue(32, 4);
                            // If nothing was ever loaded, the list is hidden and the empty state
                            // shown; otherwise an empty append runs the last-page branch, which
                            // removes the trailing placeholder.
                            if (wallpapers.isEmpty()) {
                                loadingView.setValue(8, 0);
                                recyclerView.setVisibility(View.INVISIBLE);
                            } else {
                                appendWallpapers(new ArrayList<WallpaperInfo>());
                            }
                        }
                        loadingFlag.set(false);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 初始化view
     */
    private void initViews(View view) {
        loadingView = new ViewComponents(view.findViewById(R.id.meta_frame_layout), 42);
        layoutManager = new NCGridLayoutManager(getActivity(),
                ThumbLayoutConfig.getInstance(getActivity()).getWallpaperColumnCount());
        imageRequestManager = new GlideImageLoader<>(this);
        recyclerView = view.findViewById(R.id.rv_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        int pixel = this.getResources().getDimensionPixelSize(R.dimen.wallpaper_image_spacing);
        recyclerView.addItemDecoration(new UniformGridDecoration(pixel));
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);

        adapter = new WallpaperOnlineAdapter(getActivity(), imageRequestManager,
                ThumbLayoutConfig.getInstance(getActivity()).getWallpaperColumnCount());
        adapter.setListener(this);
        adapter.setItems(wallpapers);
        recyclerView.setAdapter(adapter);
        // View type 1 takes one column; any other view type, such as the placeholder row, spans
        // the whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == 1 ? 1
                        : ThumbLayoutConfig.getInstance(getActivity()).getWallpaperColumnCount();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                // Reaching the bottom on any scroll-state change calls loadNextPage; its flag and
                // page checks stop repeated requests.
                if (GalleryActionUtils.isScrolledToBottom(view)) {
                    loadNextPage();
                }
            }
        });
        loadingView.setOnClickListener(32, this);
    }

    /**
     * 滑动到下一页，需要加载更多
     */
    private void loadNextPage() {
        // Returns early until initHandlers has created the loader handler.
        if (loaderHandler == null) {
            return;
        }
        // When offline, the list is hidden and the retry state shown; loadingFlag is left as it
        // was.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showResTip(R.string.str_wall_paper_online_no_network, ToastUtils.TipType.TYPE_ORANGE);
            loadingView.setValue(2, 4);
            loadingView.setValue(32, 0);
            recyclerView.setVisibility(View.INVISIBLE);
            return;
        }

        if (loadingFlag.get())
        //正在加载中，不重复进入
        {
            return;
        }

        // The loading indicator is shown only on the first load; later pages rely on the
        // placeholder row.
        if (totalPages == -1) {
            // 第一次加载
            loadingView.setValue(2, 0);
            if (loadingView.getStatus(32) == 0) {
                loadingView.setValue(32, 4);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }

        if (totalPages != -1) {
            // 已到最后一页则不再请求
            // totalPage为3，下标只能是0,1,2
            if (currentPage >= totalPages - 1) {
                return;
            }
        }

        // Set before posting and cleared by UI message 2, 3 or 4, so only one request runs at a
        // time.
        loadingFlag.set(true);
        Message message = loaderHandler.obtainMessage();
        message.what = 1;
        // Example: with currentPage -1, page 0 is requested.
        message.arg1 = currentPage + 1;
        message.obj = null;
        // Removing any queued request and delaying by 500 ms merges bursts of scroll events into
        // one fetch.
        loaderHandler.removeMessages(1);
        loaderHandler.sendMessageDelayed(message, 500);
    }


    /**
     * 在新的一页到来时，追加壁纸集合
     *
     * @param newWallpapers 新一页的壁纸
     */
    private void appendWallpapers(final ArrayList<WallpaperInfo> newWallpapers) {
        dismissLoading();
        if (wallpapers == null) {
            return;
        }
        // While more pages remain, the list keeps exactly one trailing placeholder; new items go
        // before it, so [a, b, P] plus [c, d] becomes [a, b, c, d, P].
        if (totalPages != -1 && currentPage < totalPages - 1) {
            //还有下一页，最后一个item显示进度条
            if (wallpapers.size() - 1 > -1) {
                //最后一个item显示进度条
                if (wallpapers.get(wallpapers.size() - 1).type == 2) {
                    //添加数据，防止位置被进度条占住
                    wallpapers.addAll(wallpapers.size() - 1, newWallpapers);
                } else {
                    //直接追加
                    wallpapers.addAll(newWallpapers);

                    WallpaperInfo wallpaperInfo = new WallpaperInfo();
                    wallpaperInfo.type = 2;
                    wallpapers.add(wallpaperInfo);
                }
            } else {
                //直接追加
                wallpapers.addAll(newWallpapers);

                WallpaperInfo wallpaperInfo = new WallpaperInfo();
                wallpaperInfo.type = 2;
                wallpapers.add(wallpaperInfo);
            }
        } else {
            //最后一页，移除进度条
            if (wallpapers.size() - 1 > -1) {
                //最后一个item显示进度条
                if (wallpapers.get(wallpapers.size() - 1).type == 2) {
                    //移除进度条后追加数据
                    wallpapers.remove(wallpapers.size() - 1);
                    // On the last page the placeholder is removed before appending, so [a, b, P]
                    // plus [c] becomes [a, b, c].
                    wallpapers.addAll(newWallpapers);
                }
            } else {
                //直接追加
                wallpapers.addAll(newWallpapers);
            }
        }
        // Inserts and removals can happen at several positions, so the whole adapter is refreshed.
        adapter.notifyDataSetChanged();
    }

    /**
     * 查看大图事件监听
     *
     * @param view     {@link View}
     * @param position int
     */
    @Override
    public void onItemClick(View view, int position) {
        // Opening the cut screen needs the network, so the check runs before anything else.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showResTip(R.string.str_wall_paper_online_no_network, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        if (!GalleryActionUtils.isValidIndex(position, wallpapers)) {
            return;
        }
        ArrayList<WallpaperDBItem> selected = new ArrayList<>();
        // Only type-1 entries are passed on; the placeholder can only be last, so position still
        // points at the same wallpaper when every entry before it is type 1.
        for (WallpaperInfo wallpaperInfo : wallpapers) {
            if (wallpaperInfo.type == 1) {
                WallpaperDBItem wallpaperDBItem = WallpaperInfo.toDbItem(wallpaperInfo);
                selected.add(wallpaperDBItem);
            }
        }
        WallPaperCutActivity.launch(getActivity(), selected, position, 48, true);
        ReportFacade.report(81571);
    }

    /********************
     * 按钮点击事件部分
     *****************************/
    @Override
    public void onClick(View v) {
        // Only the retry button reloads, resuming at currentPage + 1.
        if (v.getId() == R.id.btn_network_error_retry) {
            loadNextPage();
        }
    }

}
