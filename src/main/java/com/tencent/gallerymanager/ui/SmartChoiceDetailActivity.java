/*
 * Shows one smart-choice album as a grid of photos under a full-width header, fed by the static
 * detailInfo that start() fills from the tapped item before it launches the page with a view
 * transition. onCreate builds the screen through initViews, which first restores detailInfo from
 * saved state when there is one and closes the page if there is still none. Otherwise it registers
 * with both EventBus libraries and hands detailInfo to SmartChoiceAdapter. Image-list and album
 * events edit detailInfo.images in place and then refresh the adapter. Photo-location events
 * scroll the grid to a photo and post its screen position back on the older bus.
 */
package com.tencent.gallerymanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.AlbumItem;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.bean.SmartChoiceDetailInfo;
import com.tencent.gallerymanager.bean.SmartChoiceItem;
import com.tencent.gallerymanager.callback.PhotoChangeListener;
import com.tencent.gallerymanager.callback.PhotoListener;
import com.tencent.gallerymanager.event.ActionEvent;
import com.tencent.gallerymanager.event.AlbumOperationEvent;
import com.tencent.gallerymanager.event.CloudStateEvent;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.event.PhotoLocationEvent;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.service.category.ImageListUtils.ImageTimeComparator;
import com.tencent.gallerymanager.util.ToastUtil;
import com.tencent.gallerymanager.ui.adapter.SmartChoiceAdapter;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.dialog.LoadingDialogBuilder;
import com.tencent.gallerymanager.ui.components.transition.TransitionLauncher;
import com.tencent.gallerymanager.ui.components.transition.ViewTransitionInfo;
import com.tencent.gallerymanager.ui.components.transition.helper.TransitionHelper;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;

import java.util.ArrayList;
import java.util.Collections;

public class SmartChoiceDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static so that start() can fill it before any instance exists, which means every instance
     * reads and edits the same object; onSaveInstanceState and initViews carry it through the
     * bundle under albumInfoKey.
     */
    static SmartChoiceDetailInfo detailInfo;

    public static String albumInfoKey = "key_album_info";
    /**
     * Compared against the album id carried by album-operation events; the type 0 and type 2
     * branches there act only when this is not -1 and the ids are equal.
     */
    long albumId = -1L;

    RecyclerView recyclerView;
    SmartChoiceAdapter adapter;

    private PhotoListener onPhotoClickListener;
    private PhotoChangeListener onPhotoLongClickListener;

    private com.bumptech.glide.RequestBuilder glideRequests;

    View tipsLayout;
    private TextView tipsText;
    private TextView tipsLookText;

    TextView titleText;
    /**
     * Pixel height of the header, read from a dimension resource; SmartChoiceScrollListener
     * divides the header's scrolled-off distance by it to get the title alpha.
     */
    int headerHeight;

    int pendingIndex;

    private LoadingDialog loadingDialog;

    private View titleBar;
    private ImageView backButton;
    private TextView moreText;
    private ImageView moreButton;

    boolean isAdapterRefreshing;
    private Handler handler;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_smart_choice_detail);
        // Paired with TransitionHelper.dismiss in exitPage, which the back key, the back button,
        // the tip's look action and the closing event branches all go through.
        TransitionHelper.attach(this, R.layout.activity_smart_choice_detail);
        initViews(paramBundle);
    }

    @Override
    public void onSaveInstanceState(Bundle paramBundle) {
        // Only a non-null detailInfo is written; initViews reads it back under the same key.
        if (detailInfo != null) {
            paramBundle.putParcelable(albumInfoKey, detailInfo);
        }
        super.onSaveInstanceState(paramBundle);
    }

    /**
     * Subscribed on the newer EventBus, registered in initViews, and delivered on the main thread,
     * so the edits to detailInfo.images and the adapter refresh run on the UI thread.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(ImageListEvent paramImageChangeEvent) {
        int i = paramImageChangeEvent.getEventId();
        boolean needRefresh = false;
        // Event id 4 removes photos: for each incoming image, the first album entry whose path
        // matches it, ignoring case, is removed. For example, incoming [A.jpg] against [a.JPG,
        // b.jpg] leaves [b.jpg] and refreshes once.
        if (i == 4) {
            ArrayList<ImageInfo> arrayList = paramImageChangeEvent.imageList;
            if (arrayList != null && arrayList.size() > 0) {
                if (detailInfo != null && detailInfo.images != null) {
                    for (int j = 0; j < arrayList.size(); j++) {
                        int k = 0;
                        // The labelled break stops at the first match, so removing while looping
                        // never skips an index, and a path held twice in the album loses only one
                        // entry per incoming image.
                        matchLoop:
                        for (; k < detailInfo.images.size(); k++) {
                            if (((ImageInfo) detailInfo.images.get(k)).path.compareToIgnoreCase(((ImageInfo) arrayList.get(j)).path) == 0) {
                                needRefresh = true;
                                detailInfo.images.remove(detailInfo.images.get(k));
                                break matchLoop;
                            }
                        }
                    }
                    // needRefresh collects matches across all incoming images, so the grid is
                    // notified at most once per event, and not at all when nothing matched.
                    if (needRefresh) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (i == 3) {
            ArrayList<ImageInfo> arrayList = paramImageChangeEvent.imageList;
            if (arrayList != null && arrayList.size() > 0 && detailInfo != null && detailInfo.images != null) {
                for (int j = 0; j < arrayList.size(); j++) {
                    int k = 0;
                    matchLoop:
                    for (; k < detailInfo.images.size(); k++) {
                        if (((ImageInfo) detailInfo.images.get(k)).path.compareToIgnoreCase(((ImageInfo) arrayList.get(j)).path) == 0) {
                            needRefresh = true;
                            detailInfo.images.set(k, arrayList.get(j));
                            break matchLoop;
                        }
                    }
                }
                if (needRefresh) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adapter is still null when initViews closed the page for lack of data, and this guard
        // keeps onResume from touching it on that path.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews(Bundle paramBundle) {
        // A saved copy replaces whatever the static field holds, which matters after process
        // recreation, when static fields start out null again.
        if (paramBundle != null) {
            SmartChoiceDetailInfo localSmartAlbumInfo = paramBundle.getParcelable(albumInfoKey);
            if (localSmartAlbumInfo != null) {
                detailInfo = localSmartAlbumInfo;
            }
        }
        // With no data the page closes before any listener, dialog or adapter is created; handler
        // and loadingDialog stay null, which onDestroy checks for.
        if (detailInfo == null) {
            finish();
        } else {
            // Registers on the older EventBus with priority 1, which finds
            // onEventMainThread(AlbumOperationEvent) and onEvent(PhotoLocationEvent) by their
            // names; the next line registers the @Subscribe method on the newer library.
            de.greenrobot.event.EventBus.getDefault().register(this, 1);
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
            this.glideRequests = com.bumptech.glide.Glide.with(this).asBitmap().apply(com.bumptech.glide.request.RequestOptions.centerCropTransform());
            this.headerHeight = getResources().getDimensionPixelSize(R.dimen.album_detail_header_height);
            // Touches outside the dialog do not dismiss it, so once shown it stays up until
            // dismissLoading or onDestroy closes it.
            this.loadingDialog = (LoadingDialog) new LoadingDialogBuilder(this, SmartChoiceDetailActivity.class).create(3);
            loadingDialog.setCanceledOnTouchOutside(false);
            titleBar = findViewById(R.id.title_bar);

            this.backButton = ((ImageView) findViewById(R.id.main_title_back_btn));
            backButton.setOnClickListener(this);

            this.tipsLayout = findViewById(R.id.tips_layout);
            tipsLayout.setVisibility(View.GONE);
            this.tipsText = ((TextView) findViewById(R.id.tips_text));
            this.tipsLookText = ((TextView) findViewById(R.id.tips_look));
            tipsLookText.setOnClickListener(this);

            this.moreButton = ((ImageView) findViewById(R.id.main_title_more_btn));
            moreButton.setOnClickListener(this);
            moreButton.setImageResource(R.drawable.btn_title_edit);
            this.titleText = ((TextView) findViewById(R.id.main_title_tv));
            this.titleText.setText(detailInfo.title);
            // The title starts invisible; SmartChoiceScrollListener raises its alpha as the header
            // scrolls off.
            this.titleText.setAlpha(0.0F);
            this.moreText = ((TextView) findViewById(R.id.main_title_more_tv));
            moreText.setOnClickListener(this);
            // Change animations are switched off on the next line, so the full
            // notifyDataSetChanged refreshes done by the event handlers redraw thumbnails without
            // a cross-fade.
            this.recyclerView = ((RecyclerView) findViewById(R.id.recycler_view));
            ((SimpleItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

            onPhotoClickListener = new SmartChoicePhotoListener(this);

            onPhotoLongClickListener = new SmartChoicePhotoChangeListener(this);

            this.adapter = new SmartChoiceAdapter(this, this.onPhotoClickListener, this.onPhotoLongClickListener, this.glideRequests);
            this.recyclerView.setAdapter(this.adapter);
            // The column count comes from ThumbLayoutConfig, and SmartChoiceSpanSizeLookup lets
            // the header take all of the columns.
            androidx.recyclerview.widget.GridLayoutManager localGridLayoutManager = new androidx.recyclerview.widget.GridLayoutManager(this, ThumbLayoutConfig.getInstance(this).getColumnCount());
            localGridLayoutManager.setSpanSizeLookup(new SmartChoiceSpanSizeLookup(this, localGridLayoutManager));
            this.recyclerView.setLayoutManager(localGridLayoutManager);
            this.recyclerView.setHasFixedSize(true);
            this.recyclerView.addItemDecoration(new GridSpacingDecoration3(true, ThumbLayoutConfig.getInstance(this).getItemSpacing(), false));
            this.recyclerView.addOnScrollListener(new SmartChoiceScrollListener(this));
            this.recyclerView.setOnTouchListener(new SmartChoiceTouchListener(this));
            isAdapterRefreshing = true;
            adapter.setData(detailInfo);
            isAdapterRefreshing = false;
            // Created last, so it is null if the page closed early; onDestroy drops any messages
            // queued on it.
            handler = new Handler();
        }
    }

    /**
     * Precondition: initViews has built loadingDialog, since there is no null check here.
     */
    final void showLoading() {
        this.loadingDialog.show();
    }

    /**
     * Does nothing when the dialog was never built or is already hidden, so the failure branches
     * can call it without tracking whether it was shown.
     */
    private void dismissLoading() {
        if ((this.loadingDialog != null) && (this.loadingDialog.isShowing())) {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * Closes through TransitionHelper rather than finish().
     */
    private void exitPage() {
        TransitionHelper.dismiss(this);
    }

    @Override
    protected void onNewIntent(Intent paramIntent) {
        // A relaunch reloads the adapter from the static detailInfo, which start() sets before
        // each launch; with no data the page closes instead.
        super.onNewIntent(paramIntent);
        if (detailInfo != null) {
            isAdapterRefreshing = true;
            adapter.setData(detailInfo);
            isAdapterRefreshing = false;
        } else {
            exitPage();
        }
    }

    @Override
    protected void onDestroy() {
        // Queued messages and the dialog are cleared so that neither outlives the window, and both
        // buses are unregistered so no event reaches a destroyed page.
        super.onDestroy();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (this.loadingDialog != null) {
            loadingDialog.dismiss();
        }
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Has no annotation because the older EventBus finds it by the onEventMainThread name and
     * calls it on the main thread. Types 0 and 2 only act on events for this page's album id.
     */
    public void onEventMainThread(AlbumOperationEvent event) {
        switch (event.type) {
            // Type 0 on success marks the album as backed up, redraws it, shows a tip when the
            // backup album has a name, and posts a CloudStateEvent. On failure, error 1018 goes to
            // the login check, 1002 shows no toast, and any other code shows the create-failed
            // toast.
            case 0:
                AlbumItem localAlbumItem = (AlbumItem) event.data;
                if (localAlbumItem != null && albumId != -1 && localAlbumItem.albumId == albumId) {
                    if (event.isSuccess()) {
                        dismissLoading();
                        detailInfo.isBackedUp = true;
                        adapter.setData(detailInfo);
                        if (!TextUtils.isEmpty(detailInfo.backupAlbumName))
                            showBackupTip(detailInfo.backupAlbumName);
                        de.greenrobot.event.EventBus.getDefault().post(new CloudStateEvent(2));
                    } else {
                        if (event.errorCode == 1018) {
                            ToastUtil.checkLogin(this, SmartChoiceDetailActivity.class);
                        } else if (event.errorCode != 1002) {
                            ToastUtil.show(R.string.add_photo_to_cloud_create_album_failed);
                        }
                        dismissLoading();
                    }
                }
                break;
            // Type 2 handles failures only: a network error shows the no-network toast, otherwise
            // 1018 goes to the login check and any other code shows the upload-failed toast. A
            // success leaves the loading dialog as it is.
            case 2:
                localAlbumItem = (AlbumItem) event.data;
                if (localAlbumItem != null && albumId != -1 && localAlbumItem.albumId == albumId) {
                    if (event.isNetworkError()) {
                        ToastUtil.show(R.string.no_network);
                        dismissLoading();
                    } else if (!event.isSuccess()) {
                        if (event.errorCode == 1018) {
                            ToastUtil.checkLogin(this, SmartChoiceDetailActivity.class);
                        } else {
                            ToastUtil.show(R.string.add_photo_to_cloud_upload_failed);
                        }
                        dismissLoading();
                    }
                }
                break;
            // Type 11 replaces the whole photo list: a null list closes the page, otherwise the
            // list is sorted with ImageTimeComparator and copied into detailInfo.images, which is
            // cleared and refilled rather than replaced.
            case 11:
                ArrayList<ImageInfo> list = (ArrayList<ImageInfo>) event.data;

                if (list == null) {
                    exitPage();
                } else {
                    detailInfo.images.clear();
                    Collections.sort(list, new ImageTimeComparator());
                    detailInfo.images.addAll(list);
                    adapter.setData(detailInfo);
                }
                break;
        }
    }

    /**
     * 相看定位事件
     */
    public void onEvent(PhotoLocationEvent event) {
        // Only action 4 is answered; the reply goes out from sendScrollEvent as action 20, which
        // this check then ignores.
        if (event.action != 4)
            return;
        if (adapter != null) {
            if (adapter.getPhotoCount() <= 0)
                return;
            // The +1 steps over the header, which the scroll listener treats as position 0, so a
            // findPosition result of 2 becomes adapter position 3.
            int position = adapter.findPosition(event.target) + 1;
            int m = ((androidx.recyclerview.widget.GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            int o = ((androidx.recyclerview.widget.GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            // When the photo's row is already on screen, its location is read and reported
            // straight away.
            if (m <= position && position <= o) {
                View dstView = recyclerView.getLayoutManager().findViewByPosition(position);
                sendScrollEvent(event, new int[2], dstView);
            } else {
                //说明还没有加载出来，需要先将其滚到当前屏幕中
                if (m > position) {
                    //显示在第一页的前面
                    recyclerView.scrollToPosition(position - ThumbLayoutConfig.getInstance(this).getColumnCount());
                } else {
                    //显示在第一页的后面
                    recyclerView.scrollToPosition(ThumbLayoutConfig.getInstance(this).getColumnCount() + position);
                }
                // The scroll above goes one row beyond the target: position minus the column count
                // when the target lies above the screen, plus the column count when below (with 4
                // columns, a target of 40 below scrolls to 44). The view only exists after the
                // next layout, so a one-shot layout listener reads the location.
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new PhotoLocationLayoutListener(this, position, event));
            }
        }
    }

    /**
     * 定位到屏幕范围内，发送动画
     */
    private void sendScrollEvent(PhotoLocationEvent event, int[] loc, View v) {
        // A photo with no laid-out view is reported as (-1, -1) instead of a screen position.
        if (v == null) {
            loc[0] = -1;
            loc[1] = -1;
        } else {
            v.getLocationOnScreen(loc);
        }
        event.setLocation(loc);
        // The same event object is posted again on the older bus, now carrying the location and
        // action 20.
        event.setAction(20);
        de.greenrobot.event.EventBus.getDefault().post(event);
    }

    /**
     * 按键事件
     */
    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        // Back is consumed and routed through exitPage; any other key returns false without
        // calling super, so the activity's default key handling does not run for it.
        if (paramKeyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            exitPage();
            return true;
        }
        return false;
    }

    /**
     * Click 事件
     */
    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.main_title_back_btn:
                exitPage();
                break;
            case R.id.main_title_more_btn:
                if (detailInfo != null) {
                    // Opens the photo-change page with the current list and records report 80126;
                    // nothing happens when there is no data.
                    ChangePhotoOfAlbumActivity.start(this, detailInfo.images);
                    ReportFacade.report(80126);
                }
                break;
            case R.id.tips_look:
                de.greenrobot.event.EventBus.getDefault().post(new ActionEvent(1, 1));
                de.greenrobot.event.EventBus.getDefault().post(new ActionEvent(2, 0));
                exitPage();
                break;
        }
    }

    /**
     * The entry point for this page: it fills the static detailInfo from the item, then launches
     * with a transition measured from fromView. When the conversion gives null nothing is
     * launched, and a failed launch is only printed.
     */
    public static void start(Activity fromActivity, View fromView, SmartChoiceItem smartChoiceInfo) {
        Intent localIntent = new Intent(fromActivity, SmartChoiceDetailActivity.class);
        detailInfo = SmartChoiceDetailInfo.fromSmartChoiceItem(smartChoiceInfo);
        if (detailInfo == null)
            return;
        // The rectangle spans fromView from (0, 0) to its measured width and height, so fromView
        // must already have been measured.
        ViewTransitionInfo m = ViewTransitionInfo.create(fromView, 0, 0, fromView.getMeasuredWidth(), fromView.getMeasuredHeight());
        try {
            TransitionLauncher.startActivity(fromActivity, localIntent, m.toBundle());
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    private void showBackupTip(String paramString)
    {
        // Fades the tip in over 500 ms. HideTipsRunnable, posted on the tip view's own handler
        // rather than on this class's handler, hides it 5 s later.
        AlphaAnimation localAlphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        localAlphaAnimation.setDuration(500L);
        this.tipsLayout.startAnimation(localAlphaAnimation);
        this.tipsLayout.setVisibility(View.VISIBLE);
        tipsLayout.getHandler().postDelayed(new HideTipsRunnable(this), 5000L);
        tipsText.setText(getString(R.string.smart_choice_tips_bakcuped) + " " + paramString);
    }

    /** A tap on a photo opens it in the photo viewer, with the album's photos to page through. */
    static class SmartChoicePhotoListener implements PhotoListener {
        private final SmartChoiceDetailActivity activity;

        SmartChoicePhotoListener(SmartChoiceDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(ImageInfo item, View view, int position) {
            if (item != null && detailInfo != null && detailInfo.images != null) {
                // The viewer receives a new ArrayList holding the album's photos, so later
                // removals from detailInfo.images do not change the list it was opened with; the
                // starting photo is picked by path.
                com.tencent.gallerymanager.bigphotoview.BigPhotoActivity.start(activity, item.path,
                        new ArrayList<ImageInfo>(detailInfo.images), 0);
            }
        }

        @Override
        public void onItemLongClick(ImageInfo item, View view, int position) {
        }

        @Override
        public void onItemSelectedChange(ImageInfo item, View view, int position) {
        }

        @Override
        public void onItemSelectedAround(ImageInfo item, View view, int position) {
        }

        @Override
        public void onItemEditModeChange(int currentMode, View view, int position) {
        }
    }

    /** A photo was taken out of the album; with none left the page closes. */
    static class SmartChoicePhotoChangeListener implements PhotoChangeListener {
        private final SmartChoiceDetailActivity activity;

        SmartChoicePhotoChangeListener(SmartChoiceDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onChange(ImageInfo item, int posOnAdapter, int from) {
            // The item and positions are not used; only whether the shared detailInfo.images is
            // null or empty decides whether the page closes.
            if (detailInfo == null || detailInfo.images == null || detailInfo.images.isEmpty()) {
                activity.exitPage();
            }
        }
    }

    /** The header takes a whole row; each photo one column. */
    static class SmartChoiceSpanSizeLookup extends androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup {
        private final SmartChoiceDetailActivity activity;
        private final androidx.recyclerview.widget.GridLayoutManager layoutManager;

        SmartChoiceSpanSizeLookup(SmartChoiceDetailActivity activity, androidx.recyclerview.widget.GridLayoutManager layoutManager) {
            this.activity = activity;
            this.layoutManager = layoutManager;
        }

        @Override
        public int getSpanSize(int position) {
            // Before the adapter is set every position gets span 1. A header takes getSpanCount()
            // columns, for example 4 of 4, so the photos start on the next row.
            return activity.adapter != null && activity.adapter.getItemViewType(position) == SmartChoiceAdapter.TYPE_HEADER
                    ? layoutManager.getSpanCount() : 1;
        }
    }

    /** Fades the title in as the header scrolls away. */
    static class SmartChoiceScrollListener extends RecyclerView.OnScrollListener {
        private final SmartChoiceDetailActivity activity;

        SmartChoiceScrollListener(SmartChoiceDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Position 0 is taken as the header; once it has scrolled away, findViewByPosition
            // returns null and the title stays fully opaque.
            View header = recyclerView.getLayoutManager().findViewByPosition(0);
            float alpha = 1.0F;
            if (header != null && activity.headerHeight > 0) {
                // Alpha is the fraction of the header that has scrolled above the list top,
                // clamped to [0, 1]: with a 300 px header whose top is at -150, alpha is 150/300 =
                // 0.5.
                alpha = Math.min(1.0F, Math.max(0.0F, -header.getTop() / (float) activity.headerHeight));
            }
            activity.titleText.setAlpha(alpha);
        }
    }

    /** Touching the photos puts the tip away. */
    static class SmartChoiceTouchListener implements View.OnTouchListener {
        private final SmartChoiceDetailActivity activity;

        SmartChoiceTouchListener(SmartChoiceDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View v, android.view.MotionEvent event) {
            // A finger going down hides a visible tip and cancels any fade-in still running.
            if (event.getActionMasked() == android.view.MotionEvent.ACTION_DOWN && activity.tipsLayout.getVisibility() == View.VISIBLE) {
                activity.tipsLayout.clearAnimation();
                activity.tipsLayout.setVisibility(View.GONE);
            }
            // Returns false so the touch still reaches the RecyclerView's own scrolling.
            return false;
        }
    }

    /** Once the list has laid out the photo scrolled to, answers the viewer with where it is. */
    static class PhotoLocationLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
        private final SmartChoiceDetailActivity activity;
        private final int position;
        private final PhotoLocationEvent event;

        PhotoLocationLayoutListener(SmartChoiceDetailActivity activity, int position, PhotoLocationEvent event) {
            this.activity = activity;
            this.position = position;
            this.event = event;
        }

        @Override
        public void onGlobalLayout() {
            // Removes itself first so that it runs only once, for the first layout after the
            // scroll.
            activity.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // The view can still be null if the scroll did not bring this position into the
            // laid-out range, in which case sendScrollEvent reports (-1, -1).
            View dstView = activity.recyclerView.getLayoutManager().findViewByPosition(position);
            activity.sendScrollEvent(event, new int[2], dstView);
        }
    }

    static class HideTipsRunnable implements Runnable {
        private final SmartChoiceDetailActivity activity;

        HideTipsRunnable(SmartChoiceDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Skips touching the tip when the activity is already finishing by the time the 5 s
            // delay ends.
            if (!activity.isFinishing()) {
                activity.tipsLayout.clearAnimation();
                activity.tipsLayout.setVisibility(View.GONE);
            }
        }
    }
}
