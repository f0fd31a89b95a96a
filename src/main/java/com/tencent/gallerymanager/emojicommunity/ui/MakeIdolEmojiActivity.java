/*
 * Shows a paged grid of an idol's memes, fetched one page at a time on a dedicated HandlerThread,
 * and turns a tapped meme into a download that opens an editor or a web page. Page requests go to
 * workHandler, which calls IdolMemeManager.getCleanMeme, converts the results to MemeBean and
 * posts them to uiHandler on the main thread. appendItems then merges them into items, the list
 * shared with the adapter, and keeps a progress bar row last while pages remain. currentPage and
 * totalPages, both -1 before the first reply, decide which page comes next and when paging stops.
 * A tap runs a login prompt, then a download that is cancelled through the loading dialog or Back
 * while the uploading flag is set.
 */
package com.tencent.gallerymanager.emojicommunity.ui;

import BELNONOR.GetCleanMemeResp;
import BELNONOR.MemeInfo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.emojicommunity.helper.IdolMemeManager;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.meme.model.MemeBean;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.component.ViewComponents;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.gifcamera.ExcitingGifMakerActivity;
import com.tencent.gallerymanager.ui.main.gifcamera.capture.PreviewDecoder;
import com.tencent.gallerymanager.ui.view.GridUniformSpacingDecoration;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MakeIdolEmojiActivity extends BaseFragmentTintBarActivity implements View.OnClickListener,
        ViewClickCallback
{
    private View topBar;
    private NCGridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private GlideImageLoader<MemeBean> imageLoader;
    private HandlerThread workerThread;
    private Handler workHandler;// 在HandlerThread中工作
    private Handler uiHandler;// UI接收

    /**
     * Backing list shared by reference with the adapter through setItems. It is changed only in
     * appendItems on the main thread, followed by notifyDataSetChanged.
     */
    private ArrayList<MemeBean> items;
    private MemeAdapter adapter;
    /**
     * Toggles the loading and network-error views inside meta_frame_layout by their VIEW_ flags.
     */
    private ViewComponents metaFrameHelper;

    // 标题相关
    private TextView titleText;

    // 分页逻辑相关
    private int currentPage = -1;
    /**
     * Page count from the last successful reply, -1 until then. An empty page sets it to
     * currentPage so paging stops.
     */
    private int totalPages = -1;

    /**
     * Read from the launching Intent; stays -1 and null when the extras are absent.
     */
    private int idolId = -1;
    private String idolUrl = null;

    // 分页加载
    private void requestNextPage()
    {
        // Asks the worker for page currentPage + 1 after 500 ms. Removing any pending request
        // first debounces repeated scroll-to-bottom events, so several calls in a row yield one
        // fetch.
        int toReq = currentPage + 1;
        Message msg = workHandler.obtainMessage();
        msg.what = MSG_REQUEST_PAGE;
        msg.arg1 = toReq;
        msg.obj = null;
        workHandler.removeMessages(MSG_REQUEST_PAGE);
        workHandler.sendMessageDelayed(msg, 500);
    }

    /**
     * Reads the idol id and url extras; any error while reading leaves the defaults.
     */
    private void readIntentExtras()
    {
        Intent startIntent = getIntent();
        if (startIntent != null)
        {
            try
            {
                idolId = startIntent.getIntExtra("idol_id", -1);
                idolUrl = startIntent.getStringExtra("idol_url");
            } catch (Throwable ignored)
            {
            }
        }
    }

    /**
     * Creates items, starts the worker thread and builds both handlers. It must run before
     * initViews, which hands items to the adapter, and before requestNextPage, which uses
     * workHandler.
     */
    private void initHandlers()
    {
        items = new ArrayList<>();

        workerThread = ThreadPoolManager.getInstance().newHandlerThread(getClass().getSimpleName());
        workerThread.start();
        workHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case MSG_REQUEST_PAGE:
                        int pageToRequest = msg.arg1;
                        // A request for any page but the next one is stale, for example one queued
                        // before another reply advanced currentPage, and is dropped.
                        if (pageToRequest != currentPage + 1)
                            break;
                        GetCleanMemeResp response = IdolMemeManager.getCleanMeme(idolId, pageToRequest);
                        if (response != null && response.retCode == 0)
                        {
                            // currentPage advances only on a successful reply, so a failed page is
                            // requested again on retry.
                            currentPage++;
                            totalPages = response.totalPageNum;
                            ArrayList<MemeBean> beans = new ArrayList<>();
                            for (MemeInfo mi : response.list)
                            {
                                MemeBean mb = MemeBean.fromMemeInfo(mi);
                                if (mb != null)
                                    beans.add(mb);
                            }

                            // On the first page, two special beans with index 2 and 3 are placed
                            // before the fetched ones; the first of them carries idolUrl.
                            if (currentPage == 0)
                            {
                                // 第一页在开头插入两项特殊条目
                                MemeBean dripBean = new MemeBean();
                                dripBean.index = 2;
                                dripBean.url = idolUrl;
                                beans.add(0, dripBean);
                                MemeBean captionBean = new MemeBean();
                                captionBean.index = 3;
                                beans.add(1, captionBean);
                            }

                            // An empty later page marks the end: setting totalPages to currentPage
                            // makes appendItems drop the progress bar and stops further scroll
                            // requests. The first page is never empty here because of the two
                            // special beans.
                            if (beans.size() > 0)
                            {
                                Message toUIMsg = uiHandler.obtainMessage();
                                toUIMsg.what = MSG_APPEND_DATA;
                                toUIMsg.obj = beans;
                                uiHandler.sendMessage(toUIMsg);
                            } else
                            {
                                totalPages = currentPage;
                                uiHandler.sendEmptyMessage(MSG_NO_DATA);
                            }
                        } else
                        {
                            // 请求失败
                            uiHandler.sendEmptyMessageDelayed(MSG_NETWORK_ERROR, 100);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        uiHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case MSG_APPEND_DATA:
                        // Only the worker's ArrayList of beans is accepted. The loading and error
                        // views are hidden once data arrives.
                        if (msg.obj != null && msg.obj instanceof ArrayList)
                        {
                            metaFrameHelper.setValue(VIEW_LOADING, View.INVISIBLE);
                            metaFrameHelper.setValue(VIEW_ERROR, View.INVISIBLE);
                            appendItems((ArrayList<MemeBean>) msg.obj);
                        }
                        break;
                    case MSG_NO_DATA:
                        // Appending an empty list still runs appendItems, which removes the
                        // trailing progress bar and dismisses the loading dialog.
                        appendItems(new ArrayList<MemeBean>());
                        break;
                    // A failed request shows the error view only while the grid is empty. A failed
                    // later page leaves the grid as it is.
                    case MSG_NETWORK_ERROR:
                        // 没有数据时，显示网络错误
                        if (CollectionUtils.isCollectionEmpty(items))
                        {
                            metaFrameHelper.setValue(VIEW_LOADING, View.INVISIBLE);
                            metaFrameHelper.setValue(VIEW_ERROR, View.VISIBLE);
                        }
                        break;
                }
            }
        };
    }

    private void initViews()
    {
        setContentView(R.layout.activity_make_idol_emoji);
        // 初始化加载和网络错误视图，默认显示加载中
        metaFrameHelper = new ViewComponents(findViewById(R.id.meta_frame_layout), VIEW_LOADING |
                VIEW_ERROR);
        // Clicks on the error view, including its retry button, arrive in onClick.
        metaFrameHelper.setOnClickListener(VIEW_ERROR, this);
        metaFrameHelper.setValue(VIEW_ERROR, View.INVISIBLE);
        metaFrameHelper.setValue(VIEW_LOADING, View.VISIBLE);
        topBar = findViewById(R.id.main_top_bar);


        titleText = (TextView) findViewById(R.id.main_title_tv);
        titleText.setText(R.string.make_idol_meme);
        findViewById(R.id.main_title_back_btn).setOnClickListener(this);

        // The column count comes from ThumbLayoutConfig and is used for both the layout manager
        // and the adapter.
        layoutManager = new NCGridLayoutManager(this, ThumbLayoutConfig.getInstance(this).getColumnsLarge());
        imageLoader = new GlideImageLoader<>(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_recycler_view);
        recyclerView.setLayoutManager(layoutManager);

        int spacing = getResources().getDimensionPixelSize(R.dimen.wallpaper_image_spacing);
        recyclerView.addItemDecoration(new GridUniformSpacingDecoration(spacing));
        // Item animations are turned off; each page reloads the whole grid through
        // notifyDataSetChanged.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);

        adapter = new MemeAdapter(this, imageLoader, ThumbLayoutConfig.getInstance(this).getColumnsLarge());
        adapter.setClickListener(this);
        adapter.setItems(items);

        recyclerView.setAdapter(adapter);

        // View type 0 fills one cell; every other type spans the whole row of getColumnsLarge()
        // columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position)
            {
                if (adapter.getItemViewType(position) == 0)
                {
                    return 1;
                } else
                {
                    return ThumbLayoutConfig.getInstance(activity).getColumnsLarge();
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Reaching the bottom while pages remain triggers the debounced next-page request.
                if (GalleryActionUtils.isScrolledToBottom(recyclerView) && currentPage < totalPages - 1)
                {
                    // With totalPages 3, requests continue while currentPage is 0 or 1; at 2 the
                    // condition fails and scrolling asks for nothing.
                    requestNextPage();
                }
            }
        });
    }

    /**
     * Starts the activity with the idol id and url that readIntentExtras reads back. Start
     * failures are printed and swallowed.
     */
    public static void start3(Context context, int idol_id, String idol_url)
    {
        Intent intent = new Intent(context, MakeIdolEmojiActivity.class);
        intent.putExtra("idol_id", idol_id);
        intent.putExtra("idol_url", idol_url);
        try
        {
            context.startActivity(intent);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Referenced from the span-size lookup. It is set here at construction and again in onCreate.
     */
    private Activity activity = this;

    /**
     * While a download is in flight, Back cancels it by requestId and clears the flag instead of
     * leaving. A second Back then finishes the activity.
     */
    private void exitPage()
    {
        if (uploading.get())
        {
            IdolMemeManager.cancelTask(requestId, true);
            uploading.set(false);
        } else
        {
            finish();
        }
    }

    /**
     * Merges a page into items and keeps one progress bar row (index ITEM_PROGRESS_BAR) last while
     * pages remain. With totalPages 3, page 0's beans are followed by a new bar, and page 1 is
     * inserted before that bar. Page 2 reaches the end, so the bar is removed and the beans are
     * appended.
     */
    private void appendItems(ArrayList<MemeBean> newItems)
    {
        dismissLoadingDialog();
        if (items != null)
        {
            if (totalPages != -1 && currentPage < totalPages - 1)
            {
                // 还没到底，需要加progress bar
                int pos = items.size() - 1;
                // The emptiness check comes first because pos is -1 for an empty list.
                if (!CollectionUtils.isCollectionEmpty(items) && items.get(pos).index == ITEM_PROGRESS_BAR)
                {
                    items.addAll(pos, newItems);
                } else
                {
                    items.addAll(newItems);
                    MemeBean bean = new MemeBean();
                    bean.index = ITEM_PROGRESS_BAR;
                    items.add(bean);
                }
            } else
            {
                // 到了底， 检查是否有progress bar， 有则去掉
                int lastPos = items.size() - 1;
                if (lastPos > -1 && items.get(lastPos).index == ITEM_PROGRESS_BAR)
                {
                    items.remove(lastPos);
                }
                items.addAll(newItems);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Identifies the current download for cancelTask; set to the tap time in milliseconds.
     */
    private String requestId;
    /**
     * Guards against a second download. It is set by compareAndSet on a tap and cleared on skip,
     * failure, success, cancel or dialog dismissal.
     */
    private AtomicBoolean uploading = new AtomicBoolean(false);

    @Override
    public void onItemClick(View view, int position)
    {
        if (CollectionUtils.isCollectionEmpty(items))
        {
            return;
        }
        final MemeBean mb = items.get(position);
        // Only beans with index 0 and a url start a download. The progress bar and the two
        // first-page special beans carry other index values.
        if (mb != null && mb.index == 0)
        {
            final String url = mb.url;
            if (TextUtils.isEmpty(url))
            {
                return;
            }
            // compareAndSet lets only one tap through until the flag is cleared.
            if (!uploading.compareAndSet(false, true))
            {
                return;
            }

            IdolMemeManager.getInstance().retryCount = idolId;
            requestId = System.currentTimeMillis() + "";

            LoginPrompt prompt = LoginPrompt.fromActivity(this);
            prompt.setTitle(getString(R.string.login_2_add_popular_for_idol));
            prompt.show(new LoginCallback() {
                // Skipping login releases the flag so another tap can start over.
                @Override
                public void onLoginSkipped()
                {
                    uploading.set(false);
                }

                @Override
                public void onLoginResult(boolean loggedIn)
                {

                    showLoading(GalleryActionUtils.getStringRes(R.string.please_wait));
                    // Dismissing the loading dialog while the flag is still set cancels the
                    // download. Dismissals after success or failure do nothing, because those
                    // paths clear the flag first.
                    loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            if (uploading.get())
                            {
                                IdolMemeManager.cancelTask(requestId, true);
                                uploading.set(false);
                            }
                        }
                    });

                    IdolMemeManager.downloadIdolMeme(requestId, mb.sha, url, new IdolMemeManager.DownloadCallback() {
                        @Override
                        public void onFailure(String err)
                        {
                            uploading.set(false);
                            dismissLoadingDialog();
                            ToastUtils.showCustomToast(err, 0);
                        }

                        @Override
                        public void onSuccess(final String path)
                        {
                            uploading.set(false);

                            dismissLoadingDialog();

                            // An empty path ends the flow once the dialog has been dismissed.
                            if (TextUtils.isEmpty(path))
                                return;
                            // The file-name check ignores case. GIF files open a web page;
                            // anything else is decoded into 480 x 640 previews and then opens
                            // ExcitingGifMakerActivity.
                            if (path.toUpperCase().endsWith("GIF"))
                            {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        IdolMemeManager.startWebPageFor51(MakeIdolEmojiActivity.this, path);
                                    }
                                });
                            } else
                            {
                                final List<ImageInfo> list = new ArrayList<>();
                                final ImageInfo gif = new ImageInfo();
                                gif.path = path;
                                ImageInfoUtils.loadMetadata(gif, false);
                                list.add(gif);

                                // ExcitingGifMakerActivity is started only after PreviewDecoder
                                // reports that it has finished.
                                PreviewDecoder decoder = new PreviewDecoder(MakeIdolEmojiActivity.this);
                                decoder.setFinishListener(new PreviewDecoder.FinishListener() {
                                    @Override
                                    public void onFinish()
                                    {
                                        if (handler == null)
                                            return;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run()
                                            {
                                                ExcitingGifMakerActivity.start(MakeIdolEmojiActivity.this, false,
                                                        true, 51);
                                            }
                                        });
                                    }
                                });
                                decoder.setImages(list, 480, 640);
                            }

                            // Reported for every non-empty downloaded path, whichever branch ran.
                            ReportFacade.addItem(81717);
                        }
                    });
                }
            });

        }
    }

    @Override
    public void onBackPressed()
    {
        // Back goes through exitPage, so an in-flight download is cancelled before the page can
        // close.
        exitPage();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Retry asks for the same next page again, since currentPage did not advance on
            // failure.
            case R.id.btn_network_error_retry:
                requestNextPage();
                break;
            case R.id.main_title_back_btn:
                exitPage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        initHandlers();
        initViews();
        requestNextPage(); // 请求第一页
        activity = this;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the worker looper; messages still queued on it are dropped.
        workerThread.quit();
    }


    /**
     * The index value that marks the trailing progress bar bean.
     */
    private static final int ITEM_PROGRESS_BAR = 1;

    // 加载视图和网络错误视图的标识
    private static final int VIEW_LOADING = 2;
    /**
     * Flags for the two meta views; they are combined with | when ViewComponents is built.
     */
    private static final int VIEW_ERROR = 32;

    /**
     * Message codes: 1 is handled on workHandler, 2 to 4 on uiHandler.
     */
    private static final int MSG_REQUEST_PAGE = 1;
    private static final int MSG_APPEND_DATA = 2;
    private static final int MSG_NO_DATA = 3;
    private static final int MSG_NETWORK_ERROR = 4;

}
