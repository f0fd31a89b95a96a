/*
 * Lets the user pan and zoom one or more wallpapers inside a fixed crop frame, then prepares and
 * applies them. initData turns the intent's WallpaperDBItem list into WallpaperViewState entries
 * in wallpaperList. That list is shared by the page adapter, the thumbnail adapter and the
 * background tasks. Each page loads with Glide, PhotoLoadListener and ScaleAfterLoadRunnable fit
 * it, and matrix callbacks record each entry's zoom. The complete action checks the count limit,
 * crops the current page, queues a WallpaperSetTask per entry on a thread pool, and the last task
 * to finish triggers the apply and exit. onCreate must run initData before initViews, because the
 * views are configured from the loaded list and fromType.
 */
package com.tencent.gallerymanager.ui.main.wallpaper.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.albumlock.AlbumLockManager;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.config.AppConfig;
import com.tencent.gallerymanager.event2.CountValueHolder;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.adapter.WallpaperEditorAdapter;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.cropper.cropwindow.CropOverlayView;
import com.tencent.gallerymanager.ui.components.cropper.util.CropRectUtil;
import com.tencent.gallerymanager.ui.components.photoview.PhotoView;
import com.tencent.gallerymanager.ui.components.photoview.PhotoViewListeners;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.WallpaperMaxCountDialog;
import com.tencent.gallerymanager.ui.main.lockscreen.WallpaperSetter;
import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperDBItem;
import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperViewState;
import com.tencent.gallerymanager.ui.view.FullScreenLoadingView;
import com.tencent.gallerymanager.ui.view.PhotoViewPager;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class WallPaperCutActivity extends BaseFragmentTintBarActivity
        implements View.OnClickListener, ViewClickCallback,
        PhotoViewListeners.OnScaleChangeListener {

    static final String TAG = WallPaperCutActivity.class.getSimpleName();

    private static final String KEY_WALLPAPER_LIST = "extra_wallpaper_list";
    private static final String EXTRA_SELECT_POS = "extra_select_pos";
    private static final String EXTRA_NEED_DELETE_BTN = "extra_need_delete_btn";

    /**
     * Read from the "key_from" extra. The values 40, 41 and 48 change the title, arrow navigation,
     * the exit target and whether one entry or all entries are applied.
     */
    int fromType;
    /**
     * Package-visible because the helper classes read it. Each entry's index also serves as the id
     * of its page's PhotoView.
     */
    ArrayList<WallpaperViewState> wallpaperList;
    private GlideImageLoader<WallpaperViewState> glideRequests;
    private ThreadPoolExecutor executor;

    private PhotoPagerAdapter pagerAdapter;
    private WallpaperEditorAdapter thumbAdapter;
    private PhotoViewPager viewPager;
    private RecyclerView recyclerView;

    private View rootLayout;
    private View topBar;
    private TextView titleView;
    private View backButton;
    private View completeIcon;
    private View deleteView;
    private View rightArrow;
    private View leftArrow;
    private TextView authorView;
    private CropOverlayView cropOverlayView;
    private Button completeButton;

    /**
     * Ensures adjustLayout sizes the crop frame only once.
     */
    private boolean layoutAdjusted;
    private int currentPos;// 当前图片的位置，即viewpager的item position
    private int lastPos;// 上一张图片 pos
    private int selectPos;// 传入的选中位置
    /**
     * Set by every recorded matrix change. WallpaperSetCallback reads it to choose which extra
     * report to send.
     */
    boolean modified = false;// 是否调整过壁纸
    private boolean deleted = false;
    private boolean showDeleteButton;
    /**
     * Set in instantiateItem before a load and cleared by ScaleAfterLoadRunnable. While it is
     * true, arrow, complete and delete clicks return early.
     */
    protected AtomicBoolean busy = new AtomicBoolean();

    private void initData() {
        if (wallpaperList == null) {
            wallpaperList = new ArrayList<>();
        }
        ArrayList<WallpaperDBItem> sourceList = null;

        if (getIntent() != null) {
            // Any exception while reading the extras is swallowed. That leaves fromType 0,
            // selectPos 0, no delete button and an empty list.
            try {
                fromType = getIntent().getIntExtra("key_from", 0);
                selectPos = getIntent().getIntExtra(EXTRA_SELECT_POS, 0);
                showDeleteButton = getIntent().getBooleanExtra(EXTRA_NEED_DELETE_BTN, false);
                sourceList = getIntent().getParcelableArrayListExtra(KEY_WALLPAPER_LIST);
            } catch (Throwable ignored) {
            }

            currentPos = selectPos;
            if ((null != sourceList) && (sourceList.size() > 0)) {
                for (int i = 0; i < sourceList.size(); i++) {
                    // Each entry starts with its item's stored display and crop matrices, so a
                    // previously saved zoom is restored when the page loads. Only the entry at
                    // selectPos starts out checked.
                    WallpaperViewState viewState = new WallpaperViewState();
                    viewState.item = sourceList.get(i);
                    // 如果是同的位置 ，则设为  选中状态，最初设置只会为一个
                    viewState.isChecked = (selectPos == i);

                    viewState.setMatrices(sourceList.get(i).getDisplayMatrix(),
                            sourceList.get(i).getCropMatrix());

                    wallpaperList.add(viewState);
                }
            }
            // A single wallpaper is always shown at page 0, whatever selectPos was passed.
            if (wallpaperList != null && wallpaperList.size() == 1) {
                currentPos = 0;//如果是单张图片剪裁，需要把currentPos设为0
            }
        }
    }

    /**
     * On success it posts a CountValueHolder(0) event and, unless fromType is 40, opens
     * MyWallpaperActivity with 2. finish() is reached on every path.
     */
    final void exitPage(boolean success) {
        if (success) {
            EventBus.getDefault().post(new CountValueHolder(0));
            if (fromType == 40) {
                finish();
            } else {
                MyWallpaperActivity.start(WallPaperCutActivity.this, 2);
            }
        }
        finish();
    }

    private void initViews() {
        glideRequests = new GlideImageLoader<>(this);
        pagerAdapter = new PhotoPagerAdapter(this);

        cropOverlayView = (CropOverlayView) findViewById(R.id.crpv_crop_view);
        rootLayout = findViewById(R.id.root_layout);

        // 顶栏
        topBar = findViewById(R.id.top_bar);
        titleView = (TextView) findViewById(R.id.tv_title);

        backButton = findViewById(R.id.ib_back);//编辑的退出按钮
        completeIcon = findViewById(R.id.iv_complete);//编辑的完成按钮
        deleteView = findViewById(R.id.tv_delete);//删除按钮
        authorView = (TextView) findViewById(R.id.tv_author);
        completeButton = (Button) findViewById(R.id.btn_complete);

        viewPager = (PhotoViewPager) findViewById(R.id.photo_view_pager);
        recyclerView = (RecyclerView) findViewById(R.id.rv_recycler_view);
        rightArrow = findViewById(R.id.iv_right_online_img);//下一张图按钮
        leftArrow = findViewById(R.id.iv_left_online_img);//上一张按钮

        findViewById(R.id.iv_complete).setOnClickListener(this);
        cropOverlayView.setBorderPaintStrokeWidth(1);
        cropOverlayView.requestLayout();

        // Keeping one page on each side alive lets onPageSelected find the previous page's
        // PhotoView by id.
        viewPager.setOffscreenPageLimit(1);
        rightArrow.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        backButton.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        if (fromType == 41) {
            titleView.setText(getString(R.string.wallpaper_edit));
            completeButton.setText(getString(R.string.edit_complete_2));
        } else {
            titleView.setText(getString(R.string.batch_edit));
            completeButton.setText(getString(R.string.edit_complete));
        }

        // Several wallpapers show the thumbnail strip and the top-bar complete icon. A single
        // wallpaper shows the bottom complete button and, if requested, the delete action.
        if (wallpaperList.size() > 1) {
            deleteView.setVisibility(View.GONE);
            completeButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            completeIcon.setVisibility(View.VISIBLE);
        } else {
            if (showDeleteButton) {
                deleteView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(View.GONE);
            }

            completeButton.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            completeIcon.setVisibility(View.GONE);
        }

        // fromType 48 overrides the block above: arrows replace swiping, since the pager is locked
        // further down, and only the bottom button completes.
        if (fromType == 48) {
            rightArrow.setVisibility(View.VISIBLE);
            leftArrow.setVisibility(View.VISIBLE);
            completeButton.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            completeIcon.setVisibility(View.INVISIBLE);
        } else {
            rightArrow.setVisibility(View.INVISIBLE);
            leftArrow.setVisibility(View.INVISIBLE);
        }

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Keeps the thumbnail strip in step with the page. It then finds the previous page's
            // PhotoView by id (instantiateItem sets each id to its position) and passes it, with
            // the newly selected position, to saveEditedBitmap.
            @Override
            public void onPageSelected(int position) {
                thumbAdapter.selectItem(position);
                recyclerView.scrollToPosition(position);
                lastPos = currentPos;
                currentPos = position;
                if (GalleryActionUtils.isValidIndex(lastPos, wallpaperList)) {
                    PhotoView photoView = (PhotoView) viewPager.findViewById(lastPos);
                    if (photoView != null) {
                        saveEditedBitmap(photoView, position);
                    }
                }
            }
        });

        if (wallpaperList != null) {
            // The thumbnail adapter is built over the same wallpaperList object the pager uses.
            thumbAdapter = new WallpaperEditorAdapter(wallpaperList, glideRequests, this);
            NCLinearLayoutManager layoutManager = new NCLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            layoutManager.setModuleName("wall_paper");
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(thumbAdapter);
        }

        cropOverlayView.setIsNeedBackground(true);
        cropOverlayView.setIsNeedModify(false);
        cropOverlayView.setSetAutoPadding(false);
        cropOverlayView.setIsNeedConers(false);

        // Sizes the crop frame on the first pre-draw, when the pager has measured dimensions. The
        // listener removes itself, and layoutAdjusted keeps the adjustment to one run.
        viewPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                viewPager.getViewTreeObserver().removeOnPreDrawListener(this);
                if (!layoutAdjusted) {
                    layoutAdjusted = true;
                    adjustLayout();
                }
                return true;
            }
        });
        viewPager.setCurrentItem(currentPos);
        Toast.makeText(this, R.string.wallpaper_horizontal_scroll_can_edit, Toast.LENGTH_SHORT).show();
        // Locks swiping for fromType 48 and sets the arrow visibility for the starting page.
        if (fromType == 48) {
            viewPager.setLocked(true);
            updateArrows();
        }
    }

    /**
     * 判断是否超过最大限制
     */
    private boolean exceedsMaxCount(List<WallpaperDBItem> oldList, List<WallpaperViewState> newStateList) {
        if (oldList == null || newStateList == null) {
            return false;
        }
        // Adds the stored and new counts, then subtracts one for each new entry whose imageUrl is
        // already stored. For example, 17 stored plus 3 new with 1 duplicate gives 19, which
        // exceeds 18. A null list never counts as exceeding.
        int count = oldList.size() + newStateList.size();
        // 已在列表中的不重复计算
        for (WallpaperViewState state : newStateList) {
            for (WallpaperDBItem dbItem : oldList) {
                if (dbItem.imageUrl.equals(state.item.imageUrl)) {
                    count--;
                    break;
                }
            }
        }
        if (count > 18) {
            return true;
        }
        return false;
    }

    /**
     * Builds each page as a RelativeLayout with the PhotoView at child 0 and a
     * FullScreenLoadingView at child 1. findLoadingView depends on that order.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        final WallPaperCutActivity activity = WallPaperCutActivity.this;
        private Context context;

        public PhotoPagerAdapter(Context activity) {
            context = activity;
        }

        final FullScreenLoadingView findLoadingView(PhotoView photoView) {
            if (photoView != null && isActivityAlive()) {
                View parent = (View) photoView.getParent();
                // Returns the second child of the PhotoView's parent when it is a loading view. It
                // returns null for a null view, a dead activity, or any other child.
                parent = ((ViewGroup) parent).getChildAt(1);
                if (parent != null && parent instanceof FullScreenLoadingView) {
                    return (FullScreenLoadingView) parent;
                }
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            RelativeLayout rl = (RelativeLayout) object;
            if (rl != null) {
                View child = rl.getChildAt(0);
                if (child instanceof PhotoView) {
                    // Clearing the Glide request stops the load for a page leaving the offscreen
                    // window.
                    Glide.with(WallPaperCutActivity.this).clear(child);
                }
                FullScreenLoadingView loadingView = findLoadingView((PhotoView) child);
                if (loadingView != null) {
                    loadingView.hide();
                }
            }
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return (null == wallpaperList) ? 0 : wallpaperList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RelativeLayout r1 = new RelativeLayout(context);

            WallpaperViewState viewState = wallpaperList.get(position);
            WallpaperDBItem dbItem = viewState.item;

            // A missing item or a dead activity yields an empty page with no load, and busy is not
            // set.
            if ((null == dbItem) || (!isActivityAlive())) {
                return r1;
            }
            // Building any page for an online item hides the delete action.
            if (dbItem.isOnline) {
                deleteView.setVisibility(View.INVISIBLE);
            }
            showAuthor(position);

            PhotoView photoView = new PhotoView(context);
            // The id equal to position is how viewPager.findViewById(pos) finds this page's view
            // elsewhere.
            photoView.setId(position);
            RelativeLayout.LayoutParams pvLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            pvLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            photoView.setLayoutParams(pvLayout);
            photoView.setOnScaleChangeListener(WallPaperCutActivity.this);
            photoView.setMinimumScale(1.0f);
            r1.addView(photoView, pvLayout);

            // Set before the load starts. ScaleAfterLoadRunnable clears it once a load succeeds.
            busy.set(true);

            FullScreenLoadingView loadingView = new FullScreenLoadingView(context);
            loadingView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            r1.addView(loadingView);
            loadingView.show();

            container.addView(r1, -1, -1);
            photoView.loadStartTime = System.currentTimeMillis();

            Glide.with(context)
                    .asBitmap()
                    .load(dbItem.getPreviewUrl())
                    .listener(new PhotoLoadListener(this, position, photoView))
                    .into(photoView);
            return r1;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager rebuild every page after
            // notifyDataSetChanged. Thumbnail deletion relies on this so page ids match list
            // positions again.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * 获取可见区域的bitmap
     */
    public Bitmap cropBitmap(PhotoView imageView) {
        // Returns a full-size copy of the view's visible-area bitmap, or null when the view
        // returns none.
        Bitmap image = imageView.getVisibleRectangleBitmap();
        if (image == null) {
            return null;
        }

        Rect bitmapRect = CropRectUtil.fitBitmapToView(image, imageView);
        float maxX = image.getWidth();
        float maxY = image.getHeight();
        Bitmap croppedBitmap = Bitmap
                .createBitmap(image, 0, 0, (int) maxX, (int) maxY);
        return croppedBitmap;
    }

    private void startGenerate(final ArrayList<WallpaperViewState> newStateList) {
        // Does nothing for a null or empty list. It first crops the current page if that entry was
        // edited, shows a loading dialog, and starts generation 800 ms later on the activity
        // handler.
        if (newStateList != null && newStateList.size() > 0) {
            if (GalleryActionUtils.isValidIndex(currentPos, wallpaperList)) {
                PhotoView photoView = (PhotoView) viewPager.findViewById(currentPos);
                if (photoView != null) {
                    saveEditedBitmap(photoView, currentPos);
                }
            }
            if (!isLoadingShowing()) {
                showCancelableLoading(getString(R.string.str_generating_wallpaper), false);
            }

            // An OutOfMemoryError raised while posting shows an error tip and exits without
            // success.
            try {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        generateWallpapers(newStateList);
                    }
                }, 800);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                ToastUtils.showBottomTip(getString(R.string.wall_paper_error), ToastUtils.TipType.TYPE_ORANGE);
                exitPage(false);
            }
        }
    }

    private void generateWallpapers(final ArrayList<WallpaperViewState> newStateList) {
        final AtomicInteger counter = new AtomicInteger();

        // 选择线程数
        int corePoolSize = 1;
        int maxPoolSize = 1;
        if (!FileSizeUtil.isLowStorage(this)) {
            long availableSpace = FileSizeUtil.getAvailableStorage(this);
            // The thread limit is the free storage in 100 MiB units, clamped to between 1 and 3.
            // For example, 250 MiB free gives 2, 50 MiB gives 0 and so 1, and low storage keeps 1.
            maxPoolSize = (int) (availableSpace / (100 * 1024 * 1024));
            maxPoolSize = (maxPoolSize == 0) ? 1 : Math.min(maxPoolSize, 3);
        }

        // Created once and then reused. Its queue capacity is twice the size of the first batch.
        if (executor == null) {
            executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
                    5000L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(newStateList.size() * 2));
        }

        int total = newStateList.size();
        long now = System.currentTimeMillis();
        for (int i = 0; i < total; i++) {
            // Timestamps fall by 1 ms per entry, so the first entry gets the newest time: now,
            // now-1, now-2. The network check runs per entry inside the loop, so tasks already
            // queued for earlier entries keep running when a later online entry stops it.
            WallpaperViewState viewState = newStateList.get(i);
            // 先设定好时间,相差1ms
            viewState.timestamp = now - i;
            //如果是在线壁纸，网络判断
            if (viewState.item.isOnline && !NetworkUtils.isConnected(this)) {
                ToastUtils.showBottomTip(getString(R.string.set_wallpaper_fail_no_network), ToastUtils.TipType.TYPE_GREEN);
                dismissLoadingDialog();
                return;
            }

            // After onDestroy shuts the executor down, no more tasks are queued.
            if (!executor.isShutdown()) {
                executor.execute(new WallpaperSetTask(this, viewState, counter, newStateList));
            }
        }
    }

    /**
     * Shows the author line only when the entry has a non-empty author.
     */
    private void showAuthor(int position) {
        if (GalleryActionUtils.isValidIndex(position, wallpaperList)) {
            WallpaperViewState viewState = wallpaperList.get(position);
            if (!TextUtils.isEmpty(viewState.item.author)) {
                authorView.setVisibility(View.VISIBLE);
                authorView.setText(String.format(getString(R.string.str_online_wallpaper_author), viewState.item.author));
            } else {
                authorView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void saveEditedBitmap(PhotoView oldView, int pos) {
        // If the list has shrunk, lastPos is clamped to the last index, or to 0 when the list is
        // empty.
        if (lastPos >= wallpaperList.size()) {
            if ((wallpaperList.size() - 1) > -1) {
                lastPos = wallpaperList.size() - 1;
            } else {
                lastPos = 0;
            }
        }

        WallpaperViewState viewState = wallpaperList.get(pos);
        // Only entries flagged by saveMatrix are cropped. The old bitmap is recycled before it is
        // replaced, loadState is bumped and the flag is cleared. A null crop leaves the entry
        // unchanged.
        if (viewState.edited) {
            Bitmap mBitmap = cropBitmap(oldView);
            if (mBitmap != null) {
                if (viewState.bitmap != null && !viewState.bitmap.isRecycled()) {
                    viewState.bitmap.recycle();
                }
                viewState.bitmap = mBitmap;
                viewState.loadState++;
                viewState.edited = false;
            }
        }
    }

    /**
     * Activity启动方法
     */
    public static void launch(Activity activity, ArrayList<WallpaperDBItem> selectedList, int pos, int fromType, boolean bShowDeleteBtn) {
        // Packs the extras that initData reads. Any failure to start the activity is printed and
        // swallowed.
        try {
            Intent intent = new Intent(activity, WallPaperCutActivity.class);
            intent.putParcelableArrayListExtra(KEY_WALLPAPER_LIST, selectedList);
            intent.putExtra(EXTRA_SELECT_POS, pos);
            intent.putExtra("key_from", fromType);
            intent.putExtra(EXTRA_NEED_DELETE_BTN, bShowDeleteBtn);

            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Tapping a thumbnail jumps the pager to that page. The delete icon removes the entry, and
        // also removes it from the lock manager's store if it is stored there.
        switch (view.getId()) {
            case R.id.iv_image:
                if (GalleryActionUtils.isValidIndex(position, wallpaperList)) {
                    thumbAdapter.selectItem(position);
                    viewPager.setCurrentItem(position);
                }
                break;
            case R.id.iv_delete:
                if (GalleryActionUtils.isValidIndex(position, wallpaperList)) {
                    WallpaperViewState viewState = wallpaperList.get(position);
                    WallpaperDBItem item = AlbumLockManager.getInstance()
                            .getWallpaperByBigPath(viewState.item.getPreviewUrl());
                    if (item != null) {
                        AlbumLockManager.getInstance().removeWallpaper(item);
                        deleted = true;
                    }

                    thumbAdapter.removeItem(position);
                    // Adjusts currentPos for the removal. Deleting the first item resets it to 0.
                    // Deleting the current item keeps the index, so the next item slides in.
                    // Deleting an earlier item shifts it back, for example from 3 to 2 when item 1
                    // goes. Deleting a later item leaves it unchanged.
                    if (position == 0) {
                        thumbAdapter.selectItem(0);
                        currentPos = 0;
                    } else if (position == currentPos) {
                        currentPos = position;
                        thumbAdapter.selectItem(position);
                    } else if (position < currentPos) {
                        currentPos = currentPos - 1;
                        thumbAdapter.selectItem(currentPos);
                    }
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(currentPos);
                }

                // Once no wallpapers remain, the page exits without success.
                if (wallpaperList != null && wallpaperList.size() < 1) {
                    exitPage(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScaleChange(float scaleFactor, float focusX, float focusY) {
    }

    @Override
    public void onClick(View v) {
        // The arrows move one page within bounds and refresh the arrow visibility. Every action
        // except back returns early while busy.
        if (v != null) {
            switch (v.getId()) {
                case R.id.iv_right_online_img:
                    if (busy.get()) {
                        return;
                    }
                    if (currentPos < (wallpaperList.size() - 1)) {
                        viewPager.setCurrentItem(++currentPos);
                        updateArrows();
                    }
                    break;
                case R.id.iv_left_online_img:
                    if (busy.get()) {
                        return;
                    }
                    if (currentPos > 0) {
                        viewPager.setCurrentItem(--currentPos);
                        updateArrows();
                    }
                    break;
                case R.id.btn_complete:
                case R.id.iv_complete:
                    if (busy.get()) {
                        return;
                    }
                    // fromType 48 applies only the current page. Every other source applies the
                    // whole list.
                    ArrayList<WallpaperViewState> setList = new ArrayList<>();
                    // 一次点击操作设置全部壁纸
                    if (fromType == 48) {
                        setList.add(wallpaperList.get(currentPos));
                    } else {
                        setList.addAll(wallpaperList);
                    }
                    List<WallpaperDBItem> dbItems = AlbumLockManager.getInstance().getMyWallpapers();
                    // Over the limit, the user is asked to replace instead. That dialog's confirm
                    // button continues to startGenerate.
                    if (exceedsMaxCount(dbItems, setList)) {
                        showReplaceDialog(this, setList, dbItems);
                        break;
                    }
                    startGenerate(setList);
                    break;
                case R.id.tv_delete:
                    if (busy.get()) {
                        return;
                    }
                    showDeleteDialog(this);
                    ReportFacade.addItem(81516);
                    break;
                case R.id.ib_back:
                    exitPage(false);
                    break;
                default:
                    break;
            }
        }
    }

    private void showReplaceDialog(
            Context context,
            final ArrayList<WallpaperViewState> setList,
            final List<WallpaperDBItem> dbItems) {
        // On confirm, every stored wallpaper whose preview URL matches one being applied (ignoring
        // case) is removed. This stops re-added items from counting twice, and generation then
        // starts. The message shows the stored count.
        int wallpaperCount = dbItems.size();
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(context, getClass());
        builder.setNegativeButton(R.string.reselect, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.confirm_replace, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 先找出已在列表中的
                List<WallpaperDBItem> replaceDBItems = new ArrayList<>(9);
                for (WallpaperViewState viewState : setList) {
                    for (WallpaperDBItem dbItem : dbItems) {
                        if (viewState.item.getPreviewUrl().equalsIgnoreCase(dbItem.getPreviewUrl())) {
                            replaceDBItems.add(dbItem);
                        }
                    }
                }

                // 从旧的列表中删除并移除壁纸
                for (WallpaperDBItem dbItem : replaceDBItems) {
                    dbItems.remove(dbItem);
                    AlbumLockManager.getInstance().removeWallpaper(dbItem);
                }
                startGenerate(setList);
            }
        });
        WallpaperMaxCountDialog dialog = (WallpaperMaxCountDialog) builder.createDialog(31);
        dialog.setText(getString(R.string.replace_wallpaper), getString(R.string.current_support_x_wallapaper, wallpaperCount));
        dialog.show();
    }

    //剪裁比例定义在这里，若要改变剪裁框的比例则到viewpage的宽和高赋值到此处
    private void adjustLayout() {
        // Narrows the pager and crop overlay so their aspect ratio matches the screen. The
        // resulting width is fullScreenW * measuredHeight / fullScreenH. For example, a 1080x1920
        // screen with a 1440-pixel pager gives f = 0.75, a width of 810 and side margins of 135.
        int fullScreenW = ScreenUtils.getScreenWidth(this);
        int fullScreenH = ScreenUtils.getScreenHeight(this);
        RelativeLayout.LayoutParams viewLayout;
        int width = viewPager.getMeasuredWidth();
        int measuredHeight = viewPager.getMeasuredHeight();

        float f = measuredHeight / (float) fullScreenH;
        int height = (int) (fullScreenW * f);
        width = (fullScreenW - height) / 2;
        float f1 = GalleryActionUtils.dpToPxNoActivity(03f) / 2;

        viewLayout = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();

        int a = fullScreenW - width * 2;
        viewLayout.width = a;

        viewPager.setLayoutParams(viewLayout);

        RelativeLayout.LayoutParams MD = (RelativeLayout.LayoutParams) cropOverlayView.getLayoutParams();
        MD.width = a;
        cropOverlayView.setLayoutParams(MD);

        cropOverlayView.invalidate();


        Rect bitmapRect = new Rect(0, 0, viewLayout.width, measuredHeight);
        // The inset is half of 3 dp, and the crop rect spans the new width and the full measured
        // height.
        cropOverlayView.setCropOffset((int) f1, (int) f1);//设置加粗的框和边缘距离
        cropOverlayView.setBitmapRect(bitmapRect);
    }

    private void showDeleteDialog(Context context) {
        // The delete action appears only when the list holds at most one entry, so deleting the
        // first entry deletes the shown wallpaper.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(context, getClass());
        builder.setNegativeButton(R.string.delete_wallpaper, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 删除壁纸
                WallpaperDBItem deleteWallpaperDBItem = wallpaperList.get(0).item;
                AlbumLockManager.getInstance().removeWallpaper(deleteWallpaperDBItem);

                // If the page was opened at the index stored under "W_P_I", a remaining stored
                // wallpaper is applied in its place. The index falls back to 0 when it is past the
                // end, and the index and time are stored again.
                int winWallpaperIndex = AppConfig.getInt(WallPaperCutActivity.this, "W_P_I", 0);
                if (selectPos == winWallpaperIndex) {
                    List<WallpaperDBItem> wallpaperDBItemList = AlbumLockManager.getInstance().getMyWallpapers();
                    if (wallpaperDBItemList != null && wallpaperDBItemList.size() > 0) {
                        if (winWallpaperIndex >= wallpaperDBItemList.size()) {
                            winWallpaperIndex = 0;
                        }
                        WallpaperSetter.setWallpaper(WallPaperCutActivity.this, wallpaperDBItemList.get(winWallpaperIndex).thumbnailPath, null);
                        AppConfig.putInt(WallPaperCutActivity.this, "W_P_I", winWallpaperIndex);
                        AppConfig.putLong(WallPaperCutActivity.this, "W_PL_CT", System.currentTimeMillis());
                    }
                }
                exitPage(false);
                deleted = true;
            }
        });
        builder.setPositiveButton(R.string.reserve_wallpaper, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.createDialog(32).show();
    }

    // 记录当前图片的缩放矩阵
    private void saveMatrix() {
        // Runs on every matrix change and at the end of each drag. It marks the entry edited and
        // copies the view's base and supplementary matrices into it, so the zoom survives the page
        // being destroyed.
        modified = true;
        int pos = viewPager.getCurrentItem();
        // The check against currentPos ignores matrix events from a page other than the current
        // one.
        if (GalleryActionUtils.isValidIndex(pos, wallpaperList) && pos == currentPos) {
            WallpaperViewState viewState = wallpaperList.get(pos);
            if (viewState != null) {
                viewState.edited = true;
            }
            PhotoView photoView = (PhotoView) viewPager.findViewById(pos);
            if (photoView != null && photoView.getDisplayRect() != null) {
                viewState.setMatrices(photoView.getBaseMatrix(), photoView.getSuppMatrix());
            }
        }
    }

    @Override
    public void onPhotoTap() {
        // 点击不做任何操作
    }

    @Override
    public void onMatrixChanged() {
        saveMatrix();
    }

    @Override
    public void onDragEnd() {
        saveMatrix();
    }

    /**
     * 更新左右箭头
     */
    private void updateArrows() {
        // Only used with fromType 48. The left arrow is hidden on the first page and the right
        // arrow on the last. A one-item list hits the first branch, so it keeps a visible right
        // arrow.
        if (fromType == 48) {
            if (currentPos == 0) {
                leftArrow.setVisibility(View.INVISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            } else if (currentPos == (wallpaperList.size() - 1)) {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.INVISIBLE);
            } else {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run first, because initViews reads fromType and wallpaperList.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall_paper_cut);
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            // shutdown() lets queued tasks finish but refuses new ones. A deletion made here posts
            // a CountValueHolder(2) event.
            executor.shutdown();
        }
        if (deleted) {
            EventBus.getDefault().post(new CountValueHolder(2));
        }
    }
}
