/*
 * Shows a bottom-sheet dialog with two pager tabs, accessories and GIFs. Each page is a
 * BedeckListRecyclerView that is filled on a pool thread. Tapping an accessory row downloads its
 * MomentResource through MomentResourceManager. Tapping a GIF row either applies the cached effect
 * or hands it to a private HandlerThread that downloads it first. A chosen item is wrapped in a
 * MomentStateHolder and sent to the MomentVideoPlayer held through a SoftReference, and then the
 * dialog dismisses itself. The tab strip and the ViewPager stay in step through currentTab, and
 * onViewCreated runs initViews before initWorker.
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.moment.MomentConfig;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.main.drawman.effect.EffectCache;
import com.tencent.gallerymanager.ui.main.drawman.effect.EffectInfo;
import com.tencent.gallerymanager.ui.main.moment.MomentVideoPlayer;
import com.tencent.gallerymanager.ui.main.moment.model.MomentResource;
import com.tencent.gallerymanager.ui.main.moment.music.MusicTabViewHolder;
import com.tencent.gallerymanager.ui.main.moment.music.ViewPagerBottomSheetDialog;
import com.tencent.gallerymanager.ui.main.moment.preview.GifCache;
import com.tencent.gallerymanager.ui.main.moment.data.MomentStateHolder;
import com.tencent.gallerymanager.ui.main.story.moment.MomentResourceManager;
import com.tencent.gallerymanager.ui.main.story.moment.bean.MomentMessageListener;
import com.tencent.gallerymanager.ui.view.gifview.GifDecoder;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 【功能】 饰品、GIF选择对话框
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BedeckDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Values stored in tabTypes; the pager compares against them to decide which list a page keeps
     * and which load method fills it.
     */
    private static final int TYPE_ACCESSORY = 100;      // 饰品
    private static final int TYPE_GIF = 101;            // GIF

    /**
     * Starts as an empty reference, so get() yields null until setVideoPlayer is called; the
     * player may also be reclaimed under memory pressure, so every reader null-checks the result.
     */
    protected SoftReference<MomentVideoPlayer> videoPlayerRef = new SoftReference<>(null);

    /**
     * Called from onDismiss after the fragment's own dismiss handling; may stay null, in which
     * case nothing is forwarded.
     */
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * workerHandler is bound to workerThread's looper in initWorker; GIF rows that need a download
     * post messages to it so the file fetch runs off the main thread. The thread is quit in
     * onDestroy.
     */
    private Handler workerHandler;
    private HandlerThread workerThread;

    /**
     * Index of the visible page; onPageSelected updates it, TabAdapter reads it to mark the
     * highlighted title, and scrollTabIntoView reads it to centre that tab.
     */
    private int currentTab = 0;
    /**
     * Both lists are created in initWorker and filled once by the load methods; a non-empty list
     * makes a later load return without rebuilding.
     */
    private List<BedeckListRecyclerView.BedeckItem> gifItems;
    private List<BedeckListRecyclerView.BedeckItem> accessoryItems;
    private RecyclerView.Adapter tabAdapter;

    private RecyclerView tabRecycler;
    private ViewPager viewPager;
    /**
     * tabTitles and tabTypes are parallel lists: index 0 is the accessory tab and index 1 the GIF
     * tab, and their size sets both the tab count and the page count.
     */
    private ArrayList<String> tabTitles;
    private ArrayList<Integer> tabTypes;

    /**
     * Hold the most recently instantiated page for each tab, so background loads and applyDrawable
     * know which list to update.
     */
    private BedeckListRecyclerView gifListView;
    private BedeckListRecyclerView accessoryListView;

    private View rootView;

    /**
     * Chooses the event codes sent to the player: 303 or 302 when true, 203 or 202 otherwise.
     */
    private boolean portraitMode = true;

    public BedeckDialogFragment() {
    }

    public void setPortraitMode(boolean portraitMode) {
        this.portraitMode = portraitMode;
    }

    public void setVideoPlayer(MomentVideoPlayer player) {
        this.videoPlayerRef = new SoftReference<>(player);
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Builds a new list view each time a page is instantiated and wires its click handling; the
     * page type decides which list field it replaces.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return tabTypes.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A fresh list is created on every instantiation of this position, replacing the
            // earlier view held in gifListView or accessoryListView below.
            final BedeckListRecyclerView recycler = new BedeckListRecyclerView(getContext());
            recycler.setNestedScrollingEnabled(false);
            recycler.setHasFixedSize(true);
            recycler.setItemClickListener(new BedeckListRecyclerView.BedeckItemClickListener() {
                @Override
                public void onItemClick(final BedeckListRecyclerView.BedeckItem item,
                                        final int position) {
                    // Rows without data are ignored entirely, including the modified flag set at
                    // the end of this handler.
                    if (item == null || item.data == null) {
                        return;
                    }
                    // 点击的元素是 Effect
                    if (item.type == 1) {
                        // Type 1 rows carry an EffectInfo. States 3 and -1, the failed and unknown
                        // values used by the resource branch below, queue a download on the
                        // worker, with the row in obj and its position in arg1. State 2 applies
                        // the effect straight away, and any other state does nothing.
                        if (item.state == 3 || item.state == -1) {
                            Message msg = Message.obtain();
                            msg.obj = item;
                            msg.arg1 = position;
                            workerHandler.sendMessage(msg);
                        } else if (item.state == 2) {
                            selectDrawable((EffectInfo) item.data);
                        }
                    }
                    // 点击的元素是 Resource
                    else if (item.type == 2 &&
                            item.data instanceof MomentResource) {
                        MomentResource resource = (MomentResource) item.data;
                        // The listener is registered before the row state is refreshed below; its
                        // callbacks update both the resource status and the row, so a later click
                        // sees the new state.
                        MomentResourceManager.getInstance().downloadResource(resource, new MomentMessageListener() {
                            @Override
                            public void onFailed(Message msg) {
                                // onFailed is handled as the failure path: the resource and row are
                                // marked failed (3) and a network tip is shown.
                                resource.status = MomentResource.STATUS_FAILED;
                                item.state = 3;
                                recycler.updateItemState(position, 3);
                                ToastUtils.showBottomTip("下载失败，请检查网络", ToastUtils.TipType.TYPE_ORANGE);
                            }

                            @Override
                            public void onSucceeded(Message msg) {
                                // On success the row shows state 2 and the resource is sent to the
                                // player with code 303 in portrait or 203 otherwise. The dialog
                                // closes even when no player is set.
                                resource.status = MomentResource.STATUS_DONE;
                                item.state = 2;
                                recycler.updateItemState(position, 2);
                                MomentStateHolder holder = new MomentStateHolder();
                                holder.first = portraitMode ? 303 : 203;
                                holder.payload = resource;
                                MomentVideoPlayer player = videoPlayerRef.get();
                                if (player != null) {
                                    player.onDrawableEditEvent(holder);
                                }
                                dismissAllowingStateLoss();
                            }
                        });
                        // Maps the resource status at click time onto the row: done becomes 2,
                        // loading 1, failed 3, and anything else -1. This runs right after
                        // downloadResource is called, so the row shows whatever status the
                        // resource holds at that moment.
                        if (resource.status == MomentResource.STATUS_DONE) {
                            item.state = 2;
                        } else if (resource.status == MomentResource.STATUS_LOADING) {
                            item.state = 1;
                        } else if (resource.status == MomentResource.STATUS_FAILED) {
                            item.state = 3;
                        } else {
                            item.state = -1;
                        }
                        recycler.updateItemState(position, item.state);
                    }

                    // Marks the moment as modified on every click that has data, whether or not a
                    // download or apply has finished.
                    MomentVideoPlayer player = videoPlayerRef.get();
                    if (player != null) {
                        player.getMomentData().setModified(true);
                    }
                }
            });
            // The tab type picks which field keeps this list and which load method fills it.
            if (tabTypes.get(position) == TYPE_ACCESSORY) {
                accessoryListView = recycler;
                loadAccessoryList();
            } else if (tabTypes.get(position) == TYPE_GIF) {
                gifListView = recycler;
                loadGifList();
            }
            container.addView(recycler, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return recycler;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        // POSITION_NONE tells ViewPager that no existing page keeps its place, so any data change
        // removes and re-instantiates all pages.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    /**
     * Applies an already downloaded GIF effect without touching its list row.
     */
    private void selectDrawable(EffectInfo effectInfo) {
        applyDrawable(effectInfo, false, -1, -1);
    }

    /**
     * Loads the effect's decoder through GifCache. A non-null decoder is sent to the player with
     * code 302 in portrait or 202 otherwise, the GIF row at position is optionally set to state,
     * and the dialog is dismissed. A null decoder leaves the dialog open and the row unchanged.
     */
    private void applyDrawable(EffectInfo effectInfo, final boolean listRefresh,
                               final int position, final int state) {
        if (effectInfo == null) {
            return;
        }

        GifCache.getInstance().loadGif(effectInfo, new GifCache.GifLoadCallback() {
            @Override
            public void onGifLoaded(GifDecoder gif) {
                if (gif != null) {
                    MomentStateHolder holder = new MomentStateHolder();
                    holder.first = portraitMode ? 302 : 202;
                    holder.payload = gif;
                    MomentVideoPlayer player = videoPlayerRef.get();
                    if (player != null) {
                        player.onDrawableEditEvent(holder);
                    }
                    // Only the worker path passes listRefresh as true, with the position from the
                    // message and state 2, so the downloaded row shows as done.
                    if (listRefresh) {
                        gifListView.updateItemState(position, state);
                    }
                    // Dismissal is posted to the UI thread because the callback's thread is not
                    // fixed. It is skipped once the activity is finishing or destroyed or the
                    // fragment is detached.
                    if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed() && !isDetached()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissAllowingStateLoss();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Creates the item lists and the download worker. onViewCreated calls it right after
     * initViews, and the load methods read gifItems and accessoryItems when pages are
     * instantiated.
     */
    private void initWorker() {
        gifItems = new ArrayList<>();

        // getLooper only returns a looper for a started HandlerThread, so start must come before
        // the Handler is built.
        workerThread = ThreadPoolManager.getInstance().newHandlerThread("");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only messages carrying a row with an EffectInfo are handled.
                // EffectCache.downloadEffectFile runs on this thread; a result of 0 applies the
                // effect and marks the row state 2, and any other result shows a bottom tip and
                // leaves the row as it was.
                if (msg.obj instanceof BedeckListRecyclerView.BedeckItem) {
                    BedeckListRecyclerView.BedeckItem i = (BedeckListRecyclerView.BedeckItem) msg.obj;
                    if (i.data instanceof EffectInfo) {
                        int position = msg.arg1;
                        int ret = EffectCache.downloadEffectFile((EffectInfo) i.data, false);
                        if (ret == 0) {
                            applyDrawable((EffectInfo) i.data, true, position, 2);
                        } else {
                            ToastUtils.showBottomTip("下载失败，请检查网络", ToastUtils.TipType.TYPE_ORANGE);
                        }
                    }
                }
            }
        };

        accessoryItems = new ArrayList<>();
    }

    /**
     * Fills the parallel title and type lists, then wires the hide button, the horizontal tab
     * strip and the pager. selectTab(currentTab) runs after the pager adapter is set, so the first
     * page and tab match the saved index, which is 0 at first.
     */
    private void initViews() {
        tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.moment_bedeck));
        tabTitles.add(getString(R.string.moment_gif));
        tabTypes = new ArrayList<>();
        tabTypes.add(TYPE_ACCESSORY);
        tabTypes.add(TYPE_GIF);

        rootView.findViewById(R.id.layout_hide).setOnClickListener(this);

        ////////////////////////////////////////////////////////////Tabs/////////////////////////////////////////////////////////////////////////
        tabAdapter = new TabAdapter();
        tabRecycler = (RecyclerView) rootView.findViewById(R.id.rv_tab);
        final NCLinearLayoutManager layoutManager = new NCLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setModuleName("moment_bedeck_tab");
        tabRecycler.setLayoutManager(layoutManager);
        tabRecycler.setAdapter(tabAdapter);
        tabRecycler.setNestedScrollingEnabled(false);
        tabRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        viewPager = rootView.findViewById(R.id.vp_moment);
        viewPager.setAdapter(pagerAdapter);
        selectTab(currentTab);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 当前位置，当前位置偏移百分比，当前位置偏移像素值
            }

            @Override
            public void onPageSelected(int position) {
                // A page change, from a swipe or from selectTab, updates currentTab, redraws all
                // tabs so the highlight moves, and centres the selected tab. It then reports a
                // fixed event id for the tab type.
                currentTab = position;
                tabAdapter.notifyDataSetChanged();
                scrollTabIntoView(layoutManager);
                if (tabTypes.get(currentTab) == TYPE_GIF) {
                    ReportFacade.addItem(82859);
                } else if (tabTypes.get(currentTab) == TYPE_ACCESSORY) {
                    ReportFacade.addItem(82860);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 滑动状态
            }
        });
    }

    /**
     * Reads the type-1 resources from MomentConfig on a pool thread and wraps each one as a type 2
     * row holding its MomentResource. The emptiness check runs inside the task, so a second call
     * returns without rebuilding. A null or empty config list sets no rows.
     */
    private void loadAccessoryList() {
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                if (!accessoryItems.isEmpty()) {
                    return;
                }
                List<MomentResource> list = MomentConfig.getInstance().getResourcesByType(1);
                if (list != null && !list.isEmpty()) {
                    for (MomentResource ent : list) {
                        if (ent == null) {
                            return;
                        }
                        BedeckListRecyclerView.BedeckItem item = new BedeckListRecyclerView.BedeckItem();
                        item.type = 2;
                        item.data = ent;
                        accessoryItems.add(item);
                    }
                    if (accessoryListView != null) {
                        accessoryListView.setBedeckList(accessoryItems);
                    }
                }
            }
        }, "set_accessory_list");
    }

    /**
     * Filters EffectCache's map down to non-null GIF effects with a parentId of at least 0, sorts
     * them by ascending effectId, and wraps each as a type 1 row. The emptiness check runs before
     * submitting, so a second call on a filled list does no work. Example: passing effects with
     * ids 7, 3 and 5 become rows in the order 3, 5, 7.
     */
    private void loadGifList() {
        if (!gifItems.isEmpty()) {
            return;
        }
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                Map<Integer, EffectInfo> map = EffectCache.getEffectMap();
                if (map == null || map.isEmpty()) {
                    return;
                }
                List<EffectInfo> gifList = new ArrayList<>();
                for (EffectInfo effectInfo : map.values()) {
                    if (effectInfo == null || effectInfo.parentId < 0 || !effectInfo.isGif()) {
                        continue;
                    }
                    gifList.add(effectInfo);
                }
                Collections.sort(gifList, new Comparator<EffectInfo>() {
                    @Override
                    public int compare(EffectInfo a, EffectInfo b) {
                        return a.effectId - b.effectId;
                    }
                });
                for (EffectInfo gif : gifList) {
                    if (gif == null) {
                        continue;
                    }
                    BedeckListRecyclerView.BedeckItem item = new BedeckListRecyclerView.BedeckItem();
                    item.type = 1;
                    item.data = gif;
                    gifItems.add(item);
                }
                // The list is pushed only while the fragment is still attached to an activity and
                // the GIF page exists.
                if (!isDetached() && getActivity() != null) {
                    if (gifListView != null) {
                        gifListView.setBedeckList(gifItems);
                    }
                }
            }
        }, "set_gif_list");
    }

    /**
     * Renders the tab strip from tabTitles using MusicTabViewHolder. A title is drawn as selected
     * when its position equals currentTab, and clicks go to tabClickListener.
     */
    public class TabAdapter extends RecyclerView.Adapter<MusicTabViewHolder> {
        @Override
        public MusicTabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.holder_face_tab_item, parent, false);
            return new MusicTabViewHolder(itemView, tabClickListener);
        }

        @Override
        public void onBindViewHolder(MusicTabViewHolder holder, final int position) {
            // Holds the tabTitles lock while reading it and skips positions outside the list.
            synchronized (tabTitles) {
                if (position >= 0 && position < tabTitles.size()) {
                    holder.bind(tabTitles.get(position), currentTab == position, null);
                }
            }
        }

        @Override
        public int getItemCount() {
            return tabTitles.size();
        }
    }

    private ViewClickCallback tabClickListener = new ViewClickCallback() {
        @Override
        public void onItemClick(View view, int position) {
            selectTab(position);
        }
    };

    /**
     * Negative positions are clamped to 0. When the page changes, onPageSelected updates
     * currentTab and redraws the strip; the strip is also scrolled here so the tab comes into
     * view.
     */
    private void selectTab(int position) {
        if (position < 0) {
            position = 0;
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
        if (tabRecycler != null) {
            tabRecycler.smoothScrollToPosition(position);
        }
    }

    /**
     * 设置中心
     */
    public void scrollTabIntoView(LinearLayoutManager linearLayoutManager) {
        //第一个可见view的位置
        if (tabRecycler != null) {
            // The child index is currentTab minus the first visible position, because getChildAt
            // counts only attached views. Example: with currentTab 1 and first visible 0, a child
            // spanning x 600 to 800 has its centre at 700. On a 1080 px screen the strip scrolls
            // by 700 - 540 = 160 px, which puts the tab at screen centre. A tab with no attached
            // view is scrolled to by position instead.
            int firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            //当前中心view的位置
            View currentView = tabRecycler.getChildAt(currentTab - firstItemPosition);
            if (currentView != null) {
                int width = (currentView.getRight() + currentView.getLeft()) / 2;
                //当前中心view相对于屏幕中心的偏移
                int position = width - ScreenUtils.getScreenWidth() / 2;
                //最后将recyclerView滑动至中心点
                tabRecycler.smoothScrollBy(position, 0);
            } else {
                tabRecycler.smoothScrollToPosition(currentTab);
            }
        }
    }

    /**
     * Runs the fragment's dismiss handling first, then forwards to the listener given to
     * setDismissListener.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Quits the worker looper, which drops any download messages still queued; workerThread is
     * null if the view was never created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (workerThread != null) {
            workerThread.quit();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the bottom-sheet theme before onCreateDialog builds the dialog.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses ViewPagerBottomSheetDialog, with its height set to the screen height minus 41 dp
        // converted to pixels.
        ViewPagerBottomSheetDialog dialog = new ViewPagerBottomSheetDialog(getContext());
        dialog.setHeight(ScreenUtils.getScreenHeight() - GalleryActionUtils.dpToPxNoActivity(41.0F));
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the dialog window background is set to fully transparent
        // (alpha 0), so only the layout draws.
        rootView = inflater.inflate(R.layout.moment_face_bottom_dialog_fragment, null);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        // Only the custom dialog type offers setExpandedState, and it is requested again each time
        // the fragment resumes.
        if (dialog instanceof ViewPagerBottomSheetDialog) {
            ((ViewPagerBottomSheetDialog) dialog).setExpandedState();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must come first because it creates tabTypes, which the pager adapter reads;
        // initWorker then creates the item lists and the worker that the pages use.
        initViews();
        initWorker();
    }

    public void onDrawableEditEvent(MomentStateHolder holder) {

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.layout_hide) {
            dismiss();
        }
    }
}
