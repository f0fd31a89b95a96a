/*
 * Shows how many gallery images can be cleaned up and their total size, runs the cleanup through
 * ImageManager.cleanup, and animates the count and size down to zero as deletions are reported.
 * allImages and displayImages are filled from ImageManager, either when the screen is created or
 * on the first event of type 13. refreshState then picks which view setPageState shows and writes
 * the summary. The one-key button starts startCleanup, and CleanupCallback feeds onImageDeleted
 * and onCleanupFinished. These queue deletions in pendingDeletes and drive animateProgress. The
 * shown size and count live in the tags of their TextViews, and most of the arithmetic reads them
 * back from there.
 */
package com.tencent.gallerymanager.ui;

import de.greenrobot.event.EventBus;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.event.DataChangeEvent;
import com.tencent.gallerymanager.event.PageEvent;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.settings.impl.SettingsManager;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.ui.base.TopBarActivity;
import com.tencent.gallerymanager.ui.dialog.AlertDialogBuilder;
import com.tencent.gallerymanager.ui.view.FullScreenLoadingView;
import com.tencent.gallerymanager.upload.CleanupCallback;
import com.tencent.gallerymanager.transmitcore.TransmitStateManager;
import com.tencent.gallerymanager.ui.main.SelectActivity;
import com.tencent.gallerymanager.util.FileSizeUtil;

import java.util.ArrayList;

public class CleanupActivity extends TopBarActivity implements View.OnClickListener {

    private static final String TAG = CleanupActivity.class.getSimpleName();
    /**
     * The full image list from ImageManager.getImages. It is only reloaded, never narrowed to a
     * selection.
     */
    private ArrayList<ImageInfo> allImages;
    /**
     * The images that are counted, sized and cleaned. This is a separate copy, so it can be
     * replaced by a selection (see onNewIntent) or shrink during cleanup without touching
     * allImages.
     */
    private ArrayList<ImageInfo> displayImages;
    private View canCleanupLayout; // 显示可清理照片的layout
    private View cleanupFinishLayout; // 显示清理完成的layout
    private ImageView bigMarkImage;
    private TextView cleanupFinishWording;
    private TextView cleanupSizeView;
    private TextView longestCleanupWording;
    private TextView keepLatestWording;
    private TextView imageCountView;
    private TextView oneKeyCleanButton;// 一键清理的按钮
    private ImageView keepLatestSwitch;
    /**
     * Mirrors the persisted "K_L_L_P" preference. When true, every count, size and cleanup goes
     * through filterOldImages.
     */
    private boolean keepLatestEnabled;
    private View topBarLayout, bottomLayout, countLayout;
    TextView oneKeyCleanToast;
    private TextView nothingToSelectToast;

    private FullScreenLoadingView buttonLoadingView;// 按钮旁边显示的loading
    /**
     * Set from an event of type 6 whose list is empty. It makes refreshState prefer the
     * need-backup view over the all-clean view when nothing is left to clean.
     */
    private boolean noImagesFound;

    /**
     * 已清理、等待动画处理的照片
     */
    final ArrayList<ImageInfo> pendingDeletes = new ArrayList<>();

    private Handler handler;
    private boolean resumed = false;
    private boolean fromSelect = false;

    /**
     * Static hand-off from startWithImages to onNewIntent. It is emptied and dropped once read,
     * and also cleared in onDestroy.
     */
    private static ArrayList<ImageInfo> selectedImages;
    /**
     * The size still left to clean. It starts from the shown size and is decreased by each deleted
     * image, independent of the animated figure, so the stop dialog can show the true remainder.
     */
    long remainingSize;
    private int cleanedCount;
    private ValueAnimator sizeAnimator;
    private ValueAnimator countAnimator;
    AnimatorSet animatorSet;
    // 清理流程状态
    private static final int IDLE = 0, CLEANING = 1, FINISHED = 2;
    // setPageState 使用的界面状态
    private static final int VIEW_CAN_CLEANUP = 0, VIEW_NEED_BACKUP = 1, VIEW_FINISHED = 2,
                    VIEW_ALL_CLEAN = 3, VIEW_WAITING = 4;
    /**
     * Holds one of the flow states IDLE/CLEANING/FINISHED. These share the int values 0 to 2 with
     * the VIEW_* constants but are a separate set; only setPageState takes the VIEW_* values.
     */
    int pageState = IDLE;

    /**
     * Set when a cleanup is started from the button and cleared by setPageState(VIEW_CAN_CLEANUP)
     * once there is something to clean. While it is set, a late scan event does not redraw the
     * page.
     */
    private boolean cleanupStarted = false;
    /**
     * Makes the reload in the type 13 event handler happen at most once. onNewIntent also sets it,
     * so a scan arriving later cannot overwrite a selection.
     */
    private boolean isFirstScanFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cleanup);
        EventBus.getDefault().register(CleanupActivity.this);
        EventBus.getDefault().post(new PageEvent(1, 0, false));
        
        // Views are built before the list is loaded. initViews' own refreshState therefore runs
        // with null lists, and loadImageList then redraws with the data.
        ImageManager.getInstance().requestSync();
        initViews();
        loadImageList();

        setTranslucentBars(true);
    }

    @Override
    protected void applyTopPadding(View root, int topPadding) {
        if (topBarLayout != null) {
            // The cast requires the top bar's parent to be a RelativeLayout. The top margin is
            // replaced rather than added to.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topBarLayout.getLayoutParams();
            lp.setMargins(0, topPadding, 0, 0);
            topBarLayout.setLayoutParams(lp);
        }
    }

    @Override
    protected void applyBottomPadding(View root, int bottomPadding) {
        if (bottomLayout != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
            // The inset is added to the existing bottom margin, so each call pushes the layout up
            // by bottomPadding again.
            lp.setMargins(0, 0, 0, lp.bottomMargin + bottomPadding);
            bottomLayout.setLayoutParams(lp);
        }
    }

    @Override
    protected View getTopBarView() {
        return this.topBarLayout;
    }

    @Override
    protected View getFooterView() {
        return null;
    }

    /**
     * Reloads both lists from ImageManager and redraws. displayImages becomes a fresh copy, so any
     * earlier selection is discarded.
     */
    private void loadImageList() {
        if (allImages == null) {
            allImages = new ArrayList<ImageInfo>();
        } else {
            allImages.clear();
        }

        allImages.addAll(ImageManager.getImages());
        displayImages = new ArrayList<ImageInfo>(allImages);
        refreshState();
    }

    public void onEventMainThread(DataChangeEvent event) {
        switch (event.type) {
            // The event data is cast unchecked to an image list. An empty list switches to the
            // need-backup view and remembers that for later refreshState calls.
            case 6:
                ArrayList<ImageInfo> sysImagelist = (ArrayList<ImageInfo>) event.data;
                if (sysImagelist.size() <= 0) {
                    setPageState(VIEW_NEED_BACKUP);
                    noImagesFound = true;
                } else {
                    noImagesFound = false;
                }
                break;
            case 13:
                if (!isFirstScanFinished) {
                    isFirstScanFinished = true;
                    if (allImages == null) {
                        allImages = new ArrayList<ImageInfo>();
                    } else {
                        allImages.clear();
                    }

                    allImages.addAll(ImageManager.getImages());
                    displayImages = new ArrayList<ImageInfo>(allImages);
                    // The lists are always reloaded, but the page is only redrawn when no cleanup
                    // is running or has been started, so the counters are not reset mid-cleanup.
                    if (pageState == IDLE && cleanupStarted == false) {
                        refreshState();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 只保留超过保留期限的图片
     */
    private ArrayList<ImageInfo> filterOldImages(ArrayList<ImageInfo> images) {
        // Null or empty input yields an empty list, never null.
        ArrayList<ImageInfo> results = new ArrayList<ImageInfo>();
        if (images == null || images.size() < 1) {
            return results;
        }
        // The gap is added to millisecond timestamps and compared with currentTimeMillis, so it is
        // treated as milliseconds.
        long gap = ImageManager.keepLatestPeriod;
        long now = System.currentTimeMillis();

        for (ImageInfo img : images) {
            // The modify time is used when positive, else the create time. An image qualifies once
            // that time plus the gap is at or before now. With time 1000 and gap 500, it is kept
            // for cleanup at now = 1500 but not at 1499.
            if (img.modifyTime <= 0) {
                if (img.createTime + gap <= now) {
                    results.add(img);
                }
            } else {
                if (img.modifyTime + gap <= now) {
                    results.add(img);
                }
            }
        }
        return results;
    }

    private void initViews() {

        canCleanupLayout = findViewById(R.id.can_cleanup_layout);
        cleanupFinishLayout = findViewById(R.id.cleanup_finish_layout);
        bigMarkImage = (ImageView) findViewById(R.id.cleanup_big_mark);
        cleanupFinishWording = (TextView) findViewById(R.id.cleanup_finish_wording);

        cleanupSizeView = (TextView) findViewById(R.id.cleanup_size);
        longestCleanupWording = (TextView) findViewById(R.id.longest_cleanup_wording);
        keepLatestWording = (TextView) findViewById(R.id.keep_latest_wording);
        imageCountView = (TextView) findViewById(R.id.image_count);
        oneKeyCleanButton = (TextView) findViewById(R.id.cleanup_one_key_clean);
        keepLatestSwitch = (ImageView) findViewById(R.id.keep_latest_switch);
        topBarLayout = findViewById(R.id.layout_cleanup_topbar);
        bottomLayout = findViewById(R.id.cleanup_bottom_layout);
        oneKeyCleanToast = (TextView) findViewById(R.id.one_key_clean_toast);
        nothingToSelectToast = (TextView) findViewById(R.id.nothing_2_select_toast);

        oneKeyCleanToast.setVisibility(View.GONE);
        nothingToSelectToast.setVisibility(View.GONE);


        buttonLoadingView = (FullScreenLoadingView) findViewById(R.id.cleanup_button_loading);
        buttonLoadingView.setBackgroundColor(Color.TRANSPARENT);
        // Resets the button to its normal look: white text, enabled, and the loading view hidden.
        setLoading(false);

        keepLatestSwitch.setOnClickListener(this);
        oneKeyCleanButton.setOnClickListener(this);
        findViewById(R.id.topbar_back_btn).setOnClickListener(this);
        countLayout = findViewById(R.id.cleanup_count_layout);
        countLayout.setOnClickListener(this);
        // The day count shown in the label is the fixed value 7.
        keepLatestWording.setText(String.format(getString(R.string.keep_latest_x_day_photo),
                        Integer.valueOf(7)));
        // The preference defaults to true, so keep-latest filtering is on until the user turns it
        // off.
        keepLatestEnabled = SettingsManager.getInstance().getBoolean("K_L_L_P", true);
        keepLatestSwitch.setSelected(keepLatestEnabled);
        // Sets the initial page and summary. Until a list is loaded, this shows the all-clean
        // view.
        refreshState();
        setStatusBarColor(R.color.primary_dark_blue);
    }

    @Override
    public void onClick(View v) {
        // The one-key button has several roles. Which one runs is decided by comparing its current
        // text, which setPageState sets, against the finish, one-key-cleanup and backup-now
        // strings.
        switch (v.getId()) {
            case R.id.topbar_back_btn:
                // Leaving during a cleanup goes through the stop dialog instead of finishing
                // directly.
                if (pageState == CLEANING) {
                    showStopDialog(true);// 点击"取消清理"的dialog
                } else {

                    finish();
                }

                break;

            case R.id.keep_latest_switch:
                // The switch only works while idle, so the filter cannot change the set being
                // cleaned mid-run.
                if (pageState == IDLE) {
                    toggleKeepLatest();
                    refreshState();
                }

                break;

            case R.id.cleanup_count_layout:
                if (pageState == IDLE) {
                    if (getImageCount() > 0) {
                        goToSelect();
                        ReportFacade.report(80533);
                    }
                }
                break;
            case R.id.cleanup_one_key_clean:
                if (getString(R.string.finish).equals(oneKeyCleanButton.getText())) {
                    finish();
                } else if (getString(R.string.one_key_cleanup).equals(oneKeyCleanButton.getText())) {
                    // Uses the same filter as startCleanup, so a start is refused when the list it
                    // would clean is empty.
                    int count = keepLatestEnabled ? filterOldImages(displayImages).size()
                                    : displayImages.size();
                    if (count > 0) {
                    ReportFacade.report(80534);
                    ReportFacade.report(80535);
                    cleanupStarted = true;
                    startCleanup();
                    }
                } else if (getString(R.string.backup_right_now).equals(oneKeyCleanButton.getText())) {
                    SelectActivity.startSelect(this, new ArrayList<AbsImageInfo>(), 23, 0);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 跳转到选择图片界面
     */
    private void goToSelect() {
        // Builds the selection list from allImages, not displayImages, so an earlier selection
        // does not limit what can be picked again.
        ArrayList<ImageInfo> data = new ArrayList<>();
        if (keepLatestEnabled) {
            data.addAll(filterOldImages(allImages));
        } else {
            for (ImageInfo info : allImages) {
                data.add(info);
            }
        }

        SelectActivity.startSelect(CleanupActivity.this, new ArrayList<AbsImageInfo>(data), 8, 0);
    }

    /**
     * 切换为设置保持最近图片
     */
    private void toggleKeepLatest() {
        // Inverts the stored value rather than the field, then writes it back, so the field and
        // preference stay equal after the toggle.
        keepLatestEnabled = !SettingsManager.getInstance().getBoolean("K_L_L_P", true);
        SettingsManager.getInstance().putBoolean("K_L_L_P", keepLatestEnabled);
        keepLatestSwitch.setSelected(keepLatestEnabled);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(CleanupActivity.this);
        // Drops the pending toast-hide runnable so it does not touch views after destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (selectedImages != null && selectedImages.size() > 0) {
            selectedImages.clear();
        }
    }

    /**
     * 更新可清理大小
     */
    final void updateSummary() {
        // Same summary computation as the second half of refreshState, but it never changes the
        // page view and never disables the button when the count is zero.
        if (keepLatestEnabled) {
            ArrayList<ImageInfo> filtered = filterOldImages(displayImages);
            if (filtered != null) {
                long total = 0;
                for (ImageInfo info : filtered) {
                    total += info.size;
                }
                setCleanupSize(total);
                setImageCount(filtered.size());

                if (filtered.size() > 0) {
                    oneKeyCleanButton.setEnabled(true);
                }
            }

        } else {
            if (displayImages != null) {
                long total = 0;
                for (ImageInfo info : displayImages) {
                    total += info.size;
                }
                setCleanupSize(total);
                setImageCount(displayImages.size());
                if (displayImages.size() > 0) {
                    oneKeyCleanButton.setEnabled(true);
                }
            }
        }

    }

    /**
     * 更新页面状态
     */
    final void refreshState() {
        // First picks a view from allImages alone. The block below can then override it from the
        // filtered displayImages, which decide what is actually cleanable.
        if (allImages != null && allImages.size() > 0) {
            setPageState(VIEW_CAN_CLEANUP);
        } else {
            if (noImagesFound) {
                setPageState(VIEW_NEED_BACKUP);
            } else {
                setPageState(VIEW_ALL_CLEAN);
            }

        }

        if (keepLatestEnabled) {
            ArrayList<ImageInfo> filtered = filterOldImages(displayImages);
            if (filtered != null) {
                long total = 0;
                for (ImageInfo info : filtered) {
                    total += info.size;
                }

                setCleanupSize(total);
                setImageCount(filtered.size());

                if (filtered.size() > 0) {
                    oneKeyCleanButton.setEnabled(true);
                    setPageState(VIEW_CAN_CLEANUP);
                } else {
                    // When nothing is cleanable but the button already reads "finish", the
                    // finished view is kept. After a cleanup removes every image, the page
                    // therefore stays on its result instead of turning into all-clean.
                    if (!getString(R.string.finish).equals(oneKeyCleanButton.getText())) {
                        if (noImagesFound) {
                            setPageState(VIEW_NEED_BACKUP);
                        } else {
                            setPageState(VIEW_ALL_CLEAN);
                        }
                    }
                }
            }
        } else {
            if (displayImages != null) {
                long total = 0;
                for (ImageInfo info : displayImages) {
                    total += info.size;
                }
                setCleanupSize(total);
                setImageCount(displayImages.size());
                if (displayImages.size() > 0) {
                    oneKeyCleanButton.setEnabled(true);
                    setPageState(VIEW_CAN_CLEANUP);
                } else {
                    if (!getString(R.string.finish).equals(oneKeyCleanButton.getText())) {// 不为"完成"按钮
                        if (noImagesFound) {
                            setPageState(VIEW_NEED_BACKUP);
                        } else {
                            setPageState(VIEW_ALL_CLEAN);
                        }
                    }
                }
            }
        }
    }

    public static void start(Context context) {
        Intent i = new Intent(context, CleanupActivity.class);
        try {
            // Any failure to start the activity is swallowed, so callers get no signal.
            context.startActivity(i);
        } catch (Exception e) {
        }
    }

    public static void startWithImages(Activity context, ArrayList<AbsImageInfo> images) {
        if (selectedImages == null) {
            selectedImages = new ArrayList<>();
        }
        selectedImages.clear();
        // Each element is cast to ImageInfo, so a non-ImageInfo element throws ClassCastException
        // here.
        for (AbsImageInfo image : images) {
            selectedImages.add((ImageInfo) image);
        }
        Intent i = new Intent();
        i.setClass(context, CleanupActivity.class);
        // onNewIntent reads this extra to replace displayImages with the stored selection.
        i.putExtra("from_select", true);
        context.startActivity(i);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isFirstScanFinished = true;
        fromSelect = intent.getBooleanExtra("from_select", false);
        if (fromSelect) {
            // The selection replaces displayImages but not allImages. refreshState's first check
            // still looks at the full list.
            displayImages = new ArrayList<ImageInfo>();
            if (selectedImages != null) {
                displayImages.addAll(selectedImages);
                selectedImages.clear();
                selectedImages = null;
            }

        }
        refreshState();
        // Simulates a tap on the one-key button, so a selection that leaves something cleanable
        // starts the cleanup at once.
        oneKeyCleanButton.performClick();
    }

    private void setLoading(boolean loading) {
        if (loading) {
            buttonLoadingView.show();
            // The label is made transparent instead of removed, so the button keeps its size while
            // the loading view shows over it.
            oneKeyCleanButton.setTextColor(Color.TRANSPARENT);
            oneKeyCleanButton.setEnabled(false);
        } else {
            buttonLoadingView.hide();
            oneKeyCleanButton.setTextColor(Color.WHITE);
            oneKeyCleanButton.setEnabled(true);
        }
    }

    /**
     * 点击"一键清理"后调用
     */
    private void startCleanup() {
        setLoading(true);
        // pageState must become CLEANING before cleanup starts, because the back handlers and the
        // keep-latest switch check it.
        pageState = CLEANING;
        cleanedCount = 0;// 赋值为0
        ArrayList<ImageInfo> tobeCleaned;
        if (keepLatestEnabled) {
            tobeCleaned = filterOldImages(displayImages);
        } else {
            // Copies displayImages, so onImageDeleted can remove entries from it while the cleanup
            // walks tobeCleaned.
            tobeCleaned = new ArrayList<ImageInfo>(displayImages);
        }
        // Taken from the size tag, so it matches the figure on screen whether that came from the
        // full list or a selection.
        remainingSize = (long) getCleanupSize();
        ImageManager.cleanup(tobeCleaned,
                        cleanupCallback);
    }

    /**
     * Forwards both cleanup events to the activity. showStopDialog sets its cancelled field to ask
     * the cleanup to stop.
     */
    CleanupCallback cleanupCallback = new CleanupCallback() {

        @Override
        public void onImageDeleted(ImageInfo image) {
            CleanupActivity.this.onImageDeleted(image);
        }

        @Override
        public void onCleanupFinished() {
            CleanupActivity.this.onCleanupFinished();
        }
    };

    final void onCleanupFinished() {
        ReportFacade.report(80537);
        if (cleanedCount > 0) {
            ReportFacade.report(80541, ReportKeys.buildKey(cleanedCount));
            BeaconReporter.reportCount("cleanupPhotos", cleanedCount);
        }

        // Deletions still queued are dropped. The finishing animation runs the counters straight
        // to zero, so they need no separate step.
        pageState = FINISHED;
        synchronized (pendingDeletes) {
            pendingDeletes.clear();
        }
        animateProgress(0, 0, true);
    }

    private void onImageDeleted(ImageInfo image) {
        // The counters and lists change at once, but the animation is batched. If an animation is
        // running, the image only waits in pendingDeletes, and that animation's end handler drains
        // the queue.
        cleanedCount++;
        remainingSize -= image.size;
        allImages.remove(image);
        displayImages.remove(image);
        synchronized (pendingDeletes) {
            pendingDeletes.add(image);
        }
        // For example, three deletions during a running animation leave three entries queued. When
        // it ends they are animated together over 300 ms.
        if (animatorSet == null || (!animatorSet.isRunning())) {
            int count;
            int totalSize = 0;
            synchronized (pendingDeletes) {
                count = pendingDeletes.size();
                if (count < 1) {
                    return;
                }
                for (int i = 0; i < count; i++) {
                    totalSize += pendingDeletes.get(i).size;
                }
                pendingDeletes.clear();
            }
            animateProgress(count, totalSize, false);
        }
    }

    /**
     * Animates the shown size from its tag down by totalSize (clamped at 0), and the count down by
     * count. When finished is true, both go to 0 over one second.
     */
    private synchronized void animateProgress(int count, long totalSize, final boolean finished) {
        float sizeStart = getCleanupSize();
        int countStart = getImageCount();
        // With the count already at zero nothing is animated, so onAnimationEnd never runs; on the
        // finishing call pageState is reset to IDLE and the finished view is shown here.
        if (countStart <= 0) {
            if (finished) {
                pageState = IDLE;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        setLoading(false);
                        setPageState(VIEW_FINISHED);
                    }
                });
            }
            return;
        }
        float sizeEnd;
        if (finished) {
            sizeEnd = 0;
        } else {
            // Clamping at zero means sizeEnd is never negative, so the size animator is always
            // created on this path.
            sizeEnd = Math.max(0, sizeStart - totalSize);
        }

        if (sizeEnd >= 0) {
            sizeAnimator = ValueAnimator.ofFloat(sizeStart, sizeEnd);
            sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float newSize = (Float) animation.getAnimatedValue();
                    setCleanupSize((long) newSize);
                }
            });
            if (finished) {
                sizeAnimator.setDuration(1000);
            } else {
                // The duration is 100 ms per deleted image, for example 500 ms for a batch of
                // five.
                sizeAnimator.setDuration(count * 100L);
            }
        }
        int countEnd;
        if (countStart > 0) {
            if (finished) {
                countEnd = 0;
            } else {
                countEnd = countStart - count;
            }
            if (countEnd >= 0) {
                // Each animation frame writes both the text and the tag. The next call's start
                // values therefore continue from wherever this animation stopped.
                countAnimator = ValueAnimator.ofInt(countStart, countEnd);
                countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int newCount = (Integer) animation.getAnimatedValue();
                        setImageCount(newCount);
                    }
                });
            }

            if (finished) {
                countAnimator.setDuration(1000);
            } else {
                countAnimator.setDuration(count * 100L);
            }
        }

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(sizeAnimator, countAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // AnimatorSet delivers onAnimationEnd after a cancel as well, so a cancelled run
                // also reaches this branch.
                if (finished) {
                    setLoading(false);
                    setPageState(VIEW_FINISHED);
                } else {
                    // 继续处理动画期间新删除的照片
                    int pendingCount;
                    long pendingSize = 0;
                    synchronized (pendingDeletes) {
                        pendingCount = pendingDeletes.size();
                        for (ImageInfo info : pendingDeletes) {
                            pendingSize += info.size;
                        }
                        pendingDeletes.clear();
                    }
                    if (pendingCount > 0) {
                        // Starts the next batch from the values this one ended on, chaining
                        // animations until no deletions remain queued.
                        animateProgress(pendingCount, pendingSize, false);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        if (finished) {
            // AnimatorSet.setDuration applies to every child animation, so this value overrides
            // the durations set on each animator above.
            animatorSet.setDuration(1000);
        } else {
            animatorSet.setDuration(count * 100L);
        }
        // The start is posted to the UI thread because animateProgress may be entered from the
        // cleanup callbacks.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                animatorSet.start();
            }
        });

    }

    private void setCleanupSize(long totalSize) {
        // The tag holds the numeric value read back by getCleanupSize. The text is only the
        // formatted form of it.
        cleanupSizeView.setTag(Float.valueOf(totalSize));
        cleanupSizeView.setText(FileSizeUtil.formatSize(totalSize));
    }

    private float getCleanupSize() {
        // Unboxes the Float stored by setCleanupSize, so setCleanupSize must have run first.
        return (Float) cleanupSizeView.getTag();
    }

    private void setImageCount(int count) {
        // The tag holds the number read back by getImageCount. It is stored as a boxed Integer, so
        // setImageCount must run before getImageCount.
        imageCountView.setTag(count);
        imageCountView.setText(String.format(getString(R.string.x_pic_count), count));
    }

    private int getImageCount() {
        return (Integer) imageCountView.getTag();
    }

    /**
     * Return TRUE to prevent this event from being propagated further, or FALSE to indicate that
     * you have not handled this event and it should continue to be propagated.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here. Other keys return false without calling the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (pageState == CLEANING) {
                showStopDialog(true);
            } else {
                finish();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 显示"停止清理"弹出框
     */
    private void showStopDialog(boolean stop) {
        // With false, nothing happens.
        if (stop) {
            // Before the first deletion has been shown no animation exists yet.
            if (animatorSet != null) {
                sizeAnimator.cancel();
                countAnimator.cancel();
                animatorSet.cancel();
            }

            // The animations have just been stopped, so the exact remaining size is written over
            // the animated figure.
            setCleanupSize(remainingSize);
            if (cleanupCallback != null) {
                // Raises the callback's cancelled flag as soon as the dialog opens, before the
                // user has chosen.
                cleanupCallback.cancelled = true;
            }

            AlertDialogBuilder builder = new AlertDialogBuilder(CleanupActivity.this, getClass());
            String msg = String.format(getString(R.string.stop_cleanup_wording),
                            FileSizeUtil.formatSize(remainingSize));
            builder.setPositiveButton(R.string.continue_cleanup, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pageState = CLEANING;
                    if (animatorSet != null) {
                        sizeAnimator.resume();
                        countAnimator.resume();
                        animatorSet.resume();
                    }
                }
            }).setNegativeButton(R.string.stop_and_return, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            }).setTitle(R.string.stop_cleanup).setMessage(msg);
            Dialog dialog = builder.create(2);
            // Touching outside is ignored, so the dialog closes only through its buttons or back,
            // and back lands in the cancel listener below.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Closing the dialog with back is handled like "continue": the state returns
                    // to CLEANING and the animations are resumed.
                    pageState = CLEANING;
                    if (animatorSet != null) {
                        sizeAnimator.resume();
                        countAnimator.resume();
                        animatorSet.resume();
                    }
                }
            });
        }
    }

    private void showOneKeyToast() {
        oneKeyCleanToast.setVisibility(View.VISIBLE);
        if (handler == null) {
            handler = new Handler();
        }
        // Hides the hint after 5000 ms. onDestroy removes this runnable if the screen goes away
        // first.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                oneKeyCleanToast.setVisibility(View.GONE);
            }
        }, 5000);
    }

    private boolean hasPendingBackup() {
        return TransmitStateManager.getInstance().hasActiveTasks();
    }

    private void setPageState(int state) {
        switch (state) {
            case VIEW_CAN_CLEANUP:

                canCleanupLayout.setVisibility(View.VISIBLE);
                cleanupFinishLayout.setVisibility(View.INVISIBLE);
                // Also used by refreshState to re-enable the button. It sets the one-key text that
                // onClick dispatches on.
                oneKeyCleanButton.setEnabled(true);
                oneKeyCleanButton.setText(getString(R.string.one_key_cleanup));
                oneKeyCleanButton.setBackgroundResource(R.drawable.shape_blue_corner);
                countLayout.setVisibility(View.VISIBLE);
                // Reads displayImages directly, so it must be non-null whenever this view is
                // chosen.
                int count = keepLatestEnabled ? filterOldImages(displayImages).size()
                                : displayImages.size();
                longestCleanupWording.setText(String.format(
                                getString(R.string.x_pic_can_b_cleaned_up), count));
                // Clearing cleanupStarted once there is something to clean lets a later scan event
                // redraw the page again.
                if (count > 0) {
                    cleanupStarted = false;
                }
                // The one-key hint shows only while the "S_O_K_C_U_T" preference is true (the
                // default). It is then stored as false, so it appears once.
                if (SettingsManager.getInstance().getBoolean("S_O_K_C_U_T", true)) {
                    showOneKeyToast();
                    SettingsManager.getInstance().putBoolean("S_O_K_C_U_T", false);
                }
                break;

            case VIEW_NEED_BACKUP:
                canCleanupLayout.setVisibility(View.INVISIBLE);
                cleanupFinishLayout.setVisibility(View.VISIBLE);
                // The backup button is enabled only while TransmitStateManager reports active
                // tasks.
                oneKeyCleanButton.setEnabled(hasPendingBackup());
                oneKeyCleanButton.setText(getString(R.string.backup_right_now));
                oneKeyCleanButton.setBackgroundResource(R.drawable.shape_green_corner);
                bigMarkImage.setVisibility(View.VISIBLE);
                bigMarkImage.setImageResource(R.mipmap.bigicon_error);
                cleanupFinishWording.setText(getString(R.string.backup_first_please));
                countLayout.setVisibility(View.GONE);
                longestCleanupWording.setText(getString(R.string.u_can_cleanup_after_backup));
                break;

            case VIEW_FINISHED:

                canCleanupLayout.setVisibility(View.INVISIBLE);
                cleanupFinishLayout.setVisibility(View.VISIBLE);

                oneKeyCleanButton.setEnabled(true);
                // The "finish" text is what onClick and refreshState compare against to keep this
                // result page.
                oneKeyCleanButton.setText(getString(R.string.finish));
                oneKeyCleanButton.setBackgroundResource(R.drawable.shape_blue_corner);

                bigMarkImage.setVisibility(View.VISIBLE);
                bigMarkImage.setImageResource(R.mipmap.bigicon_ok);

                cleanupFinishWording.setText(getString(R.string.cleanup_finish));


                countLayout.setVisibility(View.VISIBLE);

                longestCleanupWording.setText(String.format(
                                getString(R.string.x_pic_have_been_cleaned_up), cleanedCount));

                break;

            case VIEW_ALL_CLEAN:
                canCleanupLayout.setVisibility(View.INVISIBLE);
                cleanupFinishLayout.setVisibility(View.VISIBLE);
                oneKeyCleanButton.setEnabled(false);
                oneKeyCleanButton.setText(getString(R.string.one_key_cleanup));
                oneKeyCleanButton.setBackgroundResource(R.drawable.shape_blue_corner);
                bigMarkImage.setVisibility(View.VISIBLE);
                bigMarkImage.setImageResource(R.mipmap.bigicon_ok);
                cleanupFinishWording.setText(getString(R.string.u_r_clean));
                countLayout.setVisibility(View.GONE);
                longestCleanupWording.setText(getString(R.string.all_pic_have_move_2_cloud));
                break;

            case VIEW_WAITING:// 等待
                canCleanupLayout.setVisibility(View.INVISIBLE);
                cleanupFinishLayout.setVisibility(View.VISIBLE);
                oneKeyCleanButton.setEnabled(false);
                oneKeyCleanButton.setText(getString(R.string.one_key_cleanup));
                oneKeyCleanButton.setBackgroundResource(R.drawable.shape_blue_corner);
                bigMarkImage.setVisibility(View.GONE);
                cleanupFinishWording.setText(getString(R.string.waiting_please));
                countLayout.setVisibility(View.GONE);
                longestCleanupWording.setText(getString(R.string.u_can_cleanup_after_backup));
                break;
            default:
                break;
        }

    }

}
