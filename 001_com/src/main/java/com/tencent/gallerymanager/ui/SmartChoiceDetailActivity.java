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
import com.tencent.gallerymanager.bean.AlbumItem;
import com.tencent.gallerymanager.bean.ImageInfo;
import com.tencent.gallerymanager.bean.ImageInfoHelper;
import com.tencent.gallerymanager.bean.SmartChoiceDetailInfo;
import com.tencent.gallerymanager.bean.SmartChoiceItem;
import com.tencent.gallerymanager.c.PhotoChangeListener;
import com.tencent.gallerymanager.c.PhotoListener;
import com.tencent.gallerymanager.f.ActionEvent;
import com.tencent.gallerymanager.f.AlbumOperationEvent;
import com.tencent.gallerymanager.f.CloudStateEvent;
import com.tencent.gallerymanager.f.ImageChangeEvent;
import com.tencent.gallerymanager.f.PhotoLocationEvent;
import com.tencent.gallerymanager.g.DataReporter;
import com.tencent.gallerymanager.h.ImageSortComparator;
import com.tencent.gallerymanager.m.ToastUtil;
import com.tencent.gallerymanager.ui.a.SmartChoiceAdapter;
import com.tencent.gallerymanager.ui.b.BaseActivity;
import com.tencent.gallerymanager.ui.c.LoadingDialog;
import com.tencent.gallerymanager.ui.c.LoadingDialogBuilder;
import com.tencent.gallerymanager.ui.components.a.TransitionLauncher;
import com.tencent.gallerymanager.ui.components.a.ViewTransitionInfo;
import com.tencent.gallerymanager.ui.components.a.b.ActivityHelper;
import com.tencent.gallerymanager.ui.components.c.ScreenMetrics;
import com.tencent.gallerymanager.ui.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Screen showing one smart-choice album. Its data is handed over through the static detailInfo
 * that start() sets, not through Intent extras.
 */
public class SmartChoiceDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared by every instance and outlives the activity. It is also saved to the instance state
     * so it can be restored when the static has been reset.
     */
    static SmartChoiceDetailInfo detailInfo;

    public static String albumInfoKey = "key_album_info";
    /**
     * Stays -1 unless assigned. While it is -1, album operation events of types 0 and 2 are
     * ignored.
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
    int headerHeight;

    int pendingIndex;

    private LoadingDialog loadingDialog;

    private View titleBar;
    private ImageView backButton;
    private TextView moreText;
    private ImageView moreButton;

    /**
     * True only while adapter.setData runs from initViews or onNewIntent.
     */
    boolean isAdapterRefreshing;
    private Handler handler;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_smart_choice_detail);
        ActivityHelper.setUp(this, R.layout.activity_smart_choice_detail);
        // initViews may call finish() when no detail info is available. In that case nothing else
        // is set up.
        initViews(paramBundle);
    }

    @Override
    public void onSaveInstanceState(Bundle paramBundle) {
        // Without this, a recreated activity would have no data if the static field had been
        // cleared in the meantime.
        if (detailInfo != null) {
            paramBundle.putParcelable(albumInfoKey, detailInfo);
        }
        super.onSaveInstanceState(paramBundle);
    }

    public void onEventMainThread(ImageChangeEvent paramImageChangeEvent) {
        int i = paramImageChangeEvent.getType();
        boolean needRefresh = false;
        // Each incoming image removes at most one entry, the first one whose path matches ignoring
        // case. Breaking right after remove() also keeps the index loop from skipping elements.
        // The adapter is refreshed once, after every image has been handled.
        if (i == 4) {
            ArrayList<ImageInfo> arrayList = paramImageChangeEvent.images;
            if (arrayList != null && arrayList.size() > 0) {
                if (detailInfo != null && detailInfo.imageList != null) {
                    for (int j = 0; j < arrayList.size(); j++) {
                        int k = 0;
                        matchLoop:
                        for (; k < detailInfo.imageList.size(); k++) {
                            if (((ImageInfo) detailInfo.imageList.get(k)).path.compareToIgnoreCase(((ImageInfo) arrayList.get(j)).path) == 0) {
                                needRefresh = true;
                                detailInfo.imageList.remove(detailInfo.imageList.get(k));
                                break matchLoop;
                            }
                        }
                    }
                    if (needRefresh) {
                        adapter.c();
                    }
                }
            }
        } else if (i == 3) {
            ArrayList<ImageInfo> arrayList = paramImageChangeEvent.images;
            if (arrayList != null && arrayList.size() > 0 && detailInfo != null && detailInfo.imageList != null) {
                for (int j = 0; j < arrayList.size(); j++) {
                    int k = 0;
                    matchLoop:
                    for (; k < detailInfo.imageList.size(); k++) {
                        if (((ImageInfo) detailInfo.imageList.get(k)).path.compareToIgnoreCase(((ImageInfo) arrayList.get(j)).path) == 0) {
                            needRefresh = true;
                            ImageInfoHelper.updateState((ImageInfo)detailInfo.imageList.get(k), true);
                            break matchLoop;
                        }
                    }
                }
                if (needRefresh) {
                    adapter.c();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.c();
        }
    }

    private void initViews(Bundle paramBundle) {
        // A saved bundle takes precedence over the static value, so a restored activity shows the
        // state it was saved with.
        if (paramBundle != null) {
            SmartChoiceDetailInfo localSmartAlbumInfo = paramBundle.getParcelable(albumInfoKey);
            if (localSmartAlbumInfo != null) {
                detailInfo = localSmartAlbumInfo;
            }
        }
        if (detailInfo == null) {
            // Covers a launch with no data and a restore with nothing saved.
            finish();
        } else {
            de.greenrobot.event.EventBus.getDefault().register(this, 1);
            this.glideRequests = com.bumptech.glide.Glide.with(this).asBitmap().apply(com.bumptech.glide.request.RequestOptions.centerCropTransform());
            this.headerHeight = getResources().getDimensionPixelSize(R.dimen.album_detail_header_height);
            this.loadingDialog = (LoadingDialog) new LoadingDialogBuilder(this, SmartChoiceDetailActivity.class).create(3);
            // The dialog stays up during an album operation until a result event dismisses it.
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
            // The title starts fully transparent.
            this.titleText.setAlpha(0.0F);
            this.moreText = ((TextView) findViewById(R.id.main_title_more_tv));
            moreText.setOnClickListener(this);
            this.recyclerView = ((RecyclerView) findViewById(R.id.recycler_view));
            ((SimpleItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

            onPhotoClickListener = new SmartChoicePhotoListener(this);

            onPhotoLongClickListener = new SmartChoicePhotoChangeListener(this);

            this.adapter = new SmartChoiceAdapter(this, this.onPhotoClickListener, this.onPhotoLongClickListener, this.glideRequests);
            this.recyclerView.setAdapter(this.adapter);
            androidx.recyclerview.widget.GridLayoutManager localGridLayoutManager = new androidx.recyclerview.widget.GridLayoutManager(this, ScreenMetrics.get(this).getColumnCount());
            localGridLayoutManager.setSpanSizeLookup(new SmartChoiceSpanSizeLookup(this, localGridLayoutManager));
            this.recyclerView.setLayoutManager(localGridLayoutManager);
            this.recyclerView.setHasFixedSize(true);
            this.recyclerView.addItemDecoration(new SpaceItemDecoration(true, ScreenMetrics.get(this).getItemSpacing(), false));
            this.recyclerView.addOnScrollListener(new SmartChoiceScrollListener(this));
            this.recyclerView.setOnTouchListener(new SmartChoiceTouchListener(this));
            // setData is wrapped by the flag so code reading isAdapterRefreshing can tell this
            // load apart from later changes.
            isAdapterRefreshing = true;
            adapter.setData(detailInfo);
            isAdapterRefreshing = false;
            // Created last. onDestroy clears only callbacks posted to this handler.
            handler = new Handler();
        }
    }

    /**
     * Assumes initViews got past the null check; otherwise loadingDialog is null.
     */
    final void showLoading() {
        this.loadingDialog.show();
    }

    private void dismissLoading() {
        // Safe to call before the dialog exists or after it has closed.
        if ((this.loadingDialog != null) && (this.loadingDialog.isShowing())) {
            this.loadingDialog.dismiss();
        }
    }

    private void exitPage() {
        ActivityHelper.exit(this);
    }

    @Override
    protected void onNewIntent(Intent paramIntent) {
        super.onNewIntent(paramIntent);
        // Reuses the static detail info, because the new intent carries no data of its own.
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
        super.onDestroy();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (this.loadingDialog != null) {
            loadingDialog.dismiss();
        }
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(AlbumOperationEvent event) {
        switch (event.type) {
            case 0:
                AlbumItem localAlbumItem = (AlbumItem) event.data;
                if (localAlbumItem != null && albumId != -1 && localAlbumItem.id == albumId) {
                    if (event.isSuccess()) {
                        dismissLoading();
                        detailInfo.isBackedUp = true;
                        adapter.setData(detailInfo);
                        if (!TextUtils.isEmpty(detailInfo.backupAlbumName))
                            showBackupTip(detailInfo.backupAlbumName);
                        de.greenrobot.event.EventBus.getDefault().post(new CloudStateEvent(2));
                    } else {
                        // An errorCode of 1002 gives no toast; the dialog is still dismissed.
                        if (event.errorCode == 1018) {
                            ToastUtil.showError(this, SmartChoiceDetailActivity.class);
                        } else if (event.errorCode != 1002) {
                            ToastUtil.show(R.string.add_photo_to_cloud_create_album_failed);
                        }
                        dismissLoading();
                    }
                }
                break;
            case 2:
                localAlbumItem = (AlbumItem) event.data;
                if (localAlbumItem != null && albumId != -1 && localAlbumItem.id == albumId) {
                    if (event.isNetworkError()) {
                        ToastUtil.show(R.string.no_network);
                        dismissLoading();
                    } else if (!event.isSuccess()) {
                        if (event.errorCode == 1018) {
                            ToastUtil.showError(this, SmartChoiceDetailActivity.class);
                        } else {
                            ToastUtil.show(R.string.add_photo_to_cloud_upload_failed);
                        }
                        dismissLoading();
                    }
                }
                break;
            case 11:
                ArrayList<ImageInfo> list = (ArrayList<ImageInfo>) event.data;

                // A null list leaves the page. Otherwise the contents are replaced in place and
                // sorted before they reach the adapter.
                if (list == null) {
                    exitPage();
                } else {
                    detailInfo.imageList.clear();
                    Collections.sort(list, new ImageSortComparator());
                    detailInfo.imageList.addAll(list);
                    adapter.setData(detailInfo);
                }
                break;
        }
    }

    /**
     * 相看定位事件
     */
    public void onEvent(PhotoLocationEvent event) {
        if (event.action != 4)
            return;
        if (adapter != null) {
            // Nothing to locate in an empty adapter.
            if (adapter.a() <= 0)
                return;
            de.greenrobot.event.EventBus.getDefault().post(event);
            // The adapter position is one past the index findPosition returns; for example, index
            // 5 gives position 6.
            int position = adapter.findPosition(event.target) + 1;
            int m = ((androidx.recyclerview.widget.GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            int o = ((androidx.recyclerview.widget.GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            // When position lies between m and o, the view is taken from the layout manager
            // directly. Otherwise the list is moved first, and the event is finished by the layout
            // listener once layout completes.
            if (m <= position && position <= o) {
                View dstView = recyclerView.getLayoutManager().findViewByPosition(position);
                sendScrollEvent(event, new int[2], dstView);
            } else {
                //说明还没有加载出来，需要先将其滚到当前屏幕中
                if (m > position) {
                    //显示在第一页的前面
                    recyclerView.scrollToPosition(position - ScreenMetrics.get(this).getColumnCount());
                } else {
                    //显示在第一页的后面
                    recyclerView.scrollToPosition(ScreenMetrics.get(this).getColumnCount() + position);
                }
                // The listener receives the same event and position, so the location is sent after
                // the scroll has been laid out.
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new PhotoLocationLayoutListener(this, position, event));
            }
        }
    }

    /**
     * 定位到屏幕范围内，发送动画
     */
    private void sendScrollEvent(PhotoLocationEvent event, int[] loc, View v) {
        // A missing view is reported as the location (-1, -1).
        if (v == null) {
            loc[0] = -1;
            loc[1] = -1;
        } else {
            v.getLocationOnScreen(loc);
        }
        event.setLocation(loc);
        // The action is changed to 20 before the same event object is reposted.
        event.setAction(20);
        de.greenrobot.event.EventBus.getDefault().post(event);
    }

    /**
     * 按键事件
     */
    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        if (paramKeyEvent.getKeyCode() == 4) {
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
                    ChangePhotoOfAlbumActivity.start(this, detailInfo.imageList);
                    DataReporter.report(80126);
                }
                break;
            case R.id.tips_look:
                // Both events are posted before the page exits.
                de.greenrobot.event.EventBus.getDefault().post(new ActionEvent(1, 1));
                de.greenrobot.event.EventBus.getDefault().post(new ActionEvent(2, 0));
                exitPage();
                break;
        }
    }

    public static void start(Activity fromActivity, View fromView, SmartChoiceItem smartChoiceInfo) {
        Intent localIntent = new Intent(fromActivity, SmartChoiceDetailActivity.class);
        // The static field is set before launching. If the conversion yields null, no activity is
        // started.
        detailInfo = SmartChoiceDetailInfo.fromSmartChoice(smartChoiceInfo);
        if (detailInfo == null)
            return;
        ViewTransitionInfo m = ViewTransitionInfo.fromView(fromView, 0, 0, fromView.getMeasuredWidth(), fromView.getMeasuredHeight());
        // A failed transition launch is printed and swallowed, and detailInfo stays set.
        try {
            TransitionLauncher.start(fromActivity, localIntent, m.toBundle());
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    private void showBackupTip(String paramString)
    {
        AlphaAnimation localAlphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        localAlphaAnimation.setDuration(500L);
        this.tipsLayout.startAnimation(localAlphaAnimation);
        this.tipsLayout.setVisibility(View.VISIBLE);
        // Posted on the tips view's own handler, so the Handler cleared in onDestroy does not
        // cancel it.
        tipsLayout.getHandler().postDelayed(new HideTipsRunnable(this), 5000L);
        tipsText.setText(getString(R.string.smart_choice_tips_bakcuped) + " " + paramString);
    }
}
