/*
 * Shows an album-slimming screen that scans the photo library through a PhotoCleanupManager, lists
 * one row per cleanup category with its images and sizes, and lets the user pick and remove images
 * one category at a time. The manager's observer drives the flow: size and count callbacks fill
 * sizeMap and the progress text, onDataChanged builds the rows once, and onSelectionChanged closes
 * the progress dialog after a cleanup and removes the cleaned row. Opening a row locks touch and
 * starts a SelectPhotoManager picker. On confirm, cleanItems records currentIndex, shows a
 * progress dialog and hands the selection back to the manager. The header's height, text size and
 * fade follow the list's scroll offset, and mask animations switch between the scanning, list and
 * finished states.
 */
package com.tencent.gallerymanager.ui.main.cleanup;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.CloudConfigReader;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.FileEntry;
import com.tencent.gallerymanager.model.ImageGroup;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.ai.task.AiTaskManager;
import com.tencent.gallerymanager.promo.task.TaskManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.adapter.CleanupEntryAdapter;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.CompressDialog;
import com.tencent.gallerymanager.ui.dialog.SlimmingDialog;
import com.tencent.gallerymanager.ui.holder.CleanupEntryHolder;
import com.tencent.gallerymanager.ui.main.cleanup.core.CleanupObserver;
import com.tencent.gallerymanager.ui.main.cleanup.core.PhotoCleanupManager;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.ui.view.ElasticInterpolator;
import com.tencent.gallerymanager.ui.view.UnTouchableRecyclerView;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumSlimmingActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {
    /**
     * Rows shown by the adapter, which is given this same list object in initViews, so every
     * change here must be followed by an adapter notify call. Once the list is shown, position 0
     * holds a placeholder with a null group and category rows follow; rebuildItemList also appends
     * a deep-clean row of type 8.
     */
    private ArrayList<FileEntry> items;
    /**
     * Latest byte size per cleanup type, filled by onSizeUpdated. Rows of several types read their
     * size from here, and get() returns null for a type that has not been reported yet.
     */
    private SparseArrayCompat<Long> sizeMap;
    private CleanupEntryAdapter adapter;
    private UnTouchableRecyclerView entryRecycler;
    private NCLinearLayoutManager layoutManager;
    private View backButton;
    private ImageSwitcher imageSwitcher;
    private View movingMask;
    private View movingMaskFloat;
    private View backgroundFloat;
    private View okImage;
    private TextView doneText;
    private View spaceLayout;
    private TextView analysingText;
    private TextView floatAnalysingText;
    private TextView floatSizeText;
    private TextView deepText;
    private View background;
    private Activity hostActivity;
    /**
     * Created in onCreate and set to null in onDestroy after stop(), so the null checks in other
     * methods make late callbacks return early.
     */
    private PhotoCleanupManager cleanupManager;
    /**
     * Holds whichever dialog was created last, either the compress hint or the progress dialog;
     * the delayed task in onSelectionChanged dismisses whatever it holds at that moment.
     */
    private Dialog dialog;
    /**
     * Full screen height in pixels; the mask animations shrink from this height or grow back to
     * it.
     */
    private int screenHeight;
    /**
     * Header bounds in pixels, 200dp and 50dp, both raised by the status-bar height in
     * shiftLayout; updateHeaderHeight clamps the floating header between them.
     */
    private int maxHeaderHeight;
    private int minHeaderHeight;
    private float minTextSize = 0;
    private float maxTextSize = 0;
    /**
     * Holder whose done animation ran last, kept so onDestroy can cancel its animators.
     */
    private CleanupEntryHolder currentHolder;

    /**
     * Cleanup type passed in the launch intent, or -1; reopenPresetItem opens the picker for this
     * type once the list appears.
     */
    private int presetType = -1;
    /**
     * clickCount, processedSize and startMillis hold the number and total size of images removed
     * since resetCounters, plus the start time; reportCleanup sends them.
     */
    private int clickCount = 0;
    private long processedSize = 0;
    private long startMillis = 0;

    /**
     * True until loadCleanupItems builds the first list; onDataChanged ignores updates after that.
     */
    private boolean loading = true;
    /**
     * Set by cleanItems and cleared by the first onSelectionChanged that follows, so only one
     * selection result is acted on per cleanup.
     */
    private boolean awaitingResult = false;
    /**
     * Time the first refresh was requested; onDataChanged delays loading when data arrives within
     * 500 ms of it.
     */
    private long startTime;
    /**
     * Running total shown in the analysing text. onCountUpdated adds to it and onItemRemoved
     * subtracts from it, never letting it drop below zero.
     */
    private float progressSize;
    private GlideImageLoader<FileEntry> glideManager;
    /**
     * Row index of the category being cleaned. It is set before the progress dialog is built,
     * because that dialog reads its type from this row.
     */
    private int currentIndex;

    /**
     * Set when deep clean is chosen, so that onStop finishes the activity.
     */
    private boolean finishOnStop = false;
    /**
     * Mirrors the recycler's touch state; while false, row taps and the back key are ignored.
     */
    private boolean touchEnabled = true;
    /**
     * Read from cloud config in initData. When false, no compression row is built and the type 1
     * count and size callbacks are dropped.
     */
    private boolean compressEnabled = true;

    /**
     * Maps a scroll offset to the floating header's height: maxHeaderHeight minus the offset,
     * clamped to the range minHeaderHeight to maxHeaderHeight. With max 600 px, min 150 px and
     * offset 100, the height is 500, percent is (500-150)/450 ≈ 0.78, the text size is 30 +
     * 0.78*40 ≈ 61 and the analysing-text alpha is 2*0.78-1 ≈ 0.56.
     */
    private void updateHeaderHeight(int targetHeight) {
        int height = maxHeaderHeight - targetHeight;
        ViewGroup.LayoutParams actualLp = movingMaskFloat.getLayoutParams();
        if (height < minHeaderHeight) {
            actualLp.height = minHeaderHeight;
        } else if (height > maxHeaderHeight) {
            actualLp.height = maxHeaderHeight;
        } else {
            actualLp.height = height;
        }
        RelativeLayout.LayoutParams backLp = (RelativeLayout.LayoutParams) background.getLayoutParams();
        // Pulls the background up by the screen height minus the header height, so a screen-tall
        // background ends at the header's bottom edge.
        backLp.topMargin = -(ScreenUtils.getScreenHeight() - actualLp.height);
        background.requestLayout();

        // percent is the header's position between collapsed (0) and fully expanded (1).
        float percent = (float) (actualLp.height - minHeaderHeight) / (float) (maxHeaderHeight - minHeaderHeight);
        float percentHeight = (float) actualLp.height / (float) maxHeaderHeight;
        // Maps percent 0.5–1 to alpha 0–1, so the analysing text is fully transparent below half
        // expansion; for example, percent 0.3 gives -0.4, which is clamped to 0.
        float textPercent = 2 * percent - 1;
        if (textPercent < 0) textPercent = 0;
        applyTextAnimation(percentHeight, percent, textPercent);
        movingMaskFloat.requestLayout();
        ViewGroup.LayoutParams layoutParams = backgroundFloat.getLayoutParams();
        layoutParams.height = ScreenUtils.getScreenHeight();
    }

    private void applyTextAnimation(float heightPercent, float percent, float textPercent) {
        // Linear interpolation between the 30 and 70 set in initData; setTextSize(float) takes
        // scaled pixels.
        float textSize = minTextSize + percent * (maxTextSize - minTextSize);
        floatSizeText.setTextSize(textSize);
        floatAnalysingText.setAlpha(textPercent);
    }

    /**
     * Moves the back button, the size text and the list down by the status-bar height and raises
     * both header bounds by the same amount, so header sizing also covers the strip under a
     * transparent status bar. initViews calls it once, before any header sizing happens.
     */
    private void shiftLayout(int extraOffset) {
        RelativeLayout.LayoutParams spaceLp;
        RelativeLayout.LayoutParams backLp = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        backLp.topMargin += extraOffset;
        spaceLp = (RelativeLayout.LayoutParams) floatSizeText.getLayoutParams();
        spaceLp.topMargin += extraOffset;
        RelativeLayout.LayoutParams entryLp = (RelativeLayout.LayoutParams) entryRecycler.getLayoutParams();
        entryLp.topMargin += extraOffset;
        maxHeaderHeight += extraOffset;
        minHeaderHeight += extraOffset;
    }

    /**
     * Keeps the flag and the recycler's touch handling in one place so they always agree.
     */
    private void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
        entryRecycler.setTouchable(enabled);
    }

    /**
     * Shows dialog type 18 from DialogManager over whichever activity is current, which may be the
     * picker that was just opened. Back dismisses it. Showing it writes false to the C_F_D
     * preference, which openCleanupDialog reads with a default of true, so the hint appears only
     * until it has been shown once.
     */
    private void showCompressDialog(ImageInfo image) {
        BaseFragmentActivity activity = ActivityStack.getInstance().getCurrentActivity();
        // When no activity is current, no dialog is shown and the dialog field keeps its previous
        // value.
        if (activity != null) {
            dialog = new DialogManager.DialogBuilder(activity, activity.getClass()).createDialog(18);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                    }
                    // Returning false leaves the key event to the dialog's own handling after the
                    // dismiss.
                    return false;
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            // Only a CompressDialog is given the first candidate image to display.
            if (dialog instanceof CompressDialog) {
                ((CompressDialog) dialog).setImageInfo(image);
            }
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    PrefStore.getInstance().putBooleanValue("C_F_D", false);
                }
            });
            dialog.show();
        }
    }

    /**
     * Rebuilds the rows from the manager's current data while keeping the category order of the
     * existing list. The old placeholder (no group, so type -1) and the deep row (type 8) match no
     * case, so they are dropped and then re-added at the two ends. A category whose list is now
     * null or empty disappears. Types 0 to 4 take their size from the manager and types 5 to 7
     * from sizeMap.
     */
    private void rebuildItemList() {
        if (null == cleanupManager) {
            return;
        }

        // Placeholder row at position 0, which sits under the floating header.
        ArrayList<FileEntry> newItems = new ArrayList<>();
        newItems.add(0, new FileEntry(0, "", "", "", null));
        for (int i = 0; i < items.size(); i++) {
            // Rows without a group get type -1 and match no case.
            int type = items.get(i).group == null ? -1 : items.get(i).group.type;
            switch (type) {
                case 0:// 云端
                    ArrayList<ImageInfo> cloudImages = cleanupManager.getImages(type);
                    if (cloudImages != null && cloudImages.size() > 0) {
                        cleanupManager.getSize(type);
                        FileEntry fileCloud = new FileEntry(1, getString(R.string.album_slim_clean_cloud),
                                getString(R.string.album_slim_view_in_cloud_use_no_local_space),
                                getString(R.string.album_slim_onekey_clean),
                                new ImageGroup(0, cleanupManager.getSize(type),
                                        cloudImages));
                        newItems.add(fileCloud);
                    }
                    break;
                case 1:// 压缩
                    // The compression row is rebuilt only while cloud config enables it.
                    if (compressEnabled) {
                        ArrayList<ImageInfo> imagesCompress = cleanupManager.getImages(type);
                        if (imagesCompress != null && imagesCompress.size() > 0) {
                            cleanupManager.getSize(type);
                            FileEntry fileCompress = new FileEntry(1, getString(R.string.album_slim_space_opt),
                                    getString(R.string.album_slim_high_quality_compress),
                                    getString(R.string.album_slim_onekey_compress),
                                    new ImageGroup(1, cleanupManager.getSize(type),
                                            imagesCompress));
                            newItems.add(fileCompress);
                        }
                    }
                    break;
                case 2:// 截屏
                    ArrayList<ImageInfo> imagesScreen = cleanupManager.getImages(type);
                    if (imagesScreen != null && imagesScreen.size() > 0) {
                        cleanupManager.getSize(type);
                        FileEntry fileScreen = new FileEntry(1, getString(R.string.album_slim_clean_screenshot),
                                String.format(getString(R.string.album_slim_x_screenshot_can_clean), imagesScreen.size()),
                                getString(R.string.album_slim_onekey_clean),
                                new ImageGroup(2, cleanupManager.getSize(type),
                                        imagesScreen));
                        newItems.add(fileScreen);
                    }
                    break;
                case 3:// 文字
                    ArrayList<ImageInfo> imagesText = cleanupManager.getImages(type);
                    if (imagesText != null && imagesText.size() > 0) {
                        cleanupManager.getSize(type);
                        FileEntry fileText = new FileEntry(1, getString(R.string.album_slim_clean_text),
                                String.format(getString(R.string.album_slim_x_text_can_clean), imagesText.size()),
                                getString(R.string.album_slim_onekey_clean),
                                new ImageGroup(3, cleanupManager.getSize(type),
                                        imagesText));
                        newItems.add(fileText);
                    }
                    break;
                case 4:// 相似
                    ArrayList<ArrayList<ImageInfo>> groupsSimilar = cleanupManager.getGroups(type);
                    // Each similar group keeps its last image and the rest become candidates;
                    // groups of sizes 3 and 2 give count 2 + 1 = 3 and three images in
                    // imagesSimilar.
                    if (groupsSimilar != null) {
                        int count = 0;
                        for (ArrayList<ImageInfo> group : groupsSimilar) {
                            count += group.size() - 1;
                        }
                        ArrayList<ImageInfo> imagesSimilar = new ArrayList<>();
                        for (ArrayList<ImageInfo> group : groupsSimilar) {
                            for (int j = 0; j < group.size() - 1; j++) {
                                imagesSimilar.add(group.get(j));
                            }
                        }
                        // The row is kept while any group exists, even when every group has a
                        // single image and count is 0.
                        if (groupsSimilar.size() > 0) {
                            cleanupManager.getSize(type);
                            FileEntry fileSimilar = new FileEntry(1, getString(R.string.album_slim_clean_similar_photo),
                                    String.format(getString(R.string.album_slim_x_similar_can_clean), count),
                                    getString(R.string.album_slim_onekey_clean),
                                    new ImageGroup(4, cleanupManager.getSize(type),
                                            imagesSimilar));
                            newItems.add(fileSimilar);
                        }
                    }
                    break;
                case 5:// 视频
                    ArrayList<ImageInfo> imagesVideo = cleanupManager.getImages(type);
                    if (imagesVideo != null && imagesVideo.size() > 0) {
                        cleanupManager.getSize(type);
                        FileEntry fileVideo = new FileEntry(1, getString(R.string.album_slim_big_video_clean),
                                String.format(getString(R.string.album_slim_x_big_video_can_clean), imagesVideo.size()),
                                getString(R.string.album_slim_onekey_clean),
                                new ImageGroup(5, sizeMap.get(5), imagesVideo));
                        newItems.add(fileVideo);
                    }
                    break;
                case 6:// 微信
                    ArrayList<ImageInfo> imagesWx = cleanupManager.getImages(type);
                    if (imagesWx != null && imagesWx.size() > 0) {
                        cleanupManager.getSize(type);
                        FileEntry fileWx = new FileEntry(1, getString(R.string.album_slim_wechat_clean),
                                String.format(getString(R.string.album_slim_x_wx_can_clean), imagesWx.size()),
                                getString(R.string.album_slim_onekey_clean),
                                new ImageGroup(6, sizeMap.get(6), imagesWx));
                        newItems.add(fileWx);
                    }
                    break;
                case 7:// 模糊
                    ArrayList<ImageInfo> imagesBlur = cleanupManager.getImages(type);
                    if (imagesBlur != null && imagesBlur.size() > 0) {
                        cleanupManager.getSize(type);
                        FileEntry fileBlur = new FileEntry(1, getString(R.string.album_slim_clean_blur),
                                String.format(getString(R.string.album_slim_x_blur_can_clean), imagesBlur.size()),
                                getString(R.string.album_slim_onekey_clean),
                                new ImageGroup(7, sizeMap.get(7), imagesBlur));
                        newItems.add(fileBlur);
                    }
                    break;
            }
        }
        // The deep-clean row goes last, with type 8 and no images.
        FileEntry fileDeep = new FileEntry(2, getString(R.string.album_slim_deep_clean), "",
                "", new ImageGroup(8, 0));
        newItems.add(fileDeep);
        // Contents are replaced in place because the adapter holds this same list object.
        items.clear();
        items.addAll(newItems);
        // Full refresh, because any row's position may have moved.
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the running total as a formatted size, with totals below 10 shown as 0. The two parts
     * returned by formatParts are joined with no separator.
     */
    private void updateProgressText(float size) {
        if (size < 10)
            size = 0;
        // The cast truncates the float total to a whole number before formatting.
        String[] sizeText = FileSizeUtil.formatParts((long) size);
        analysingText.setText(getString(R.string.doing_analyse_album_progress, sizeText[0] + sizeText[1]));
    }

    /**
     * Pops the ok icon in from zero to full size about its centre with an elastic curve, starting
     * after 800 ms and running for 1000 ms, and keeps its end state. The icon becomes visible only
     * when the animation actually starts, so it stays hidden during the start offset.
     */
    private void showOkAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ElasticInterpolator elasticInterpolator = new ElasticInterpolator();
        scaleAnimation.setInterpolator(elasticInterpolator);
        scaleAnimation.setStartOffset(800);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                okImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scaleAnimation.setDuration(1000);
        okImage.startAnimation(scaleAnimation);
    }

    /**
     * When the row's holder is bound, the list entry is dropped after the holder's 300 ms removal
     * animation; otherwise it is dropped at once. A full refresh 300 ms later rebinds positions, since the
     * item animator is disabled.
     */
    private void removeItemAt(final int index) {
        // Looked up before anything is removed, while the row still sits at this adapter position.
        RecyclerView.ViewHolder holder = entryRecycler.findViewHolderForAdapterPosition(index);
        final int position = index;
        final Runnable removeRow = new Runnable() {
            @Override
            public void run() {
                items.remove(position);
                adapter.notifyItemRemoved(position);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 300);
                // The first row may have changed, so the header is resized from the new scroll
                // position.
                updateHeaderOnScroll();
                // If another category row is now empty, its removal is posted and the chain
                // continues there. Touch is restored and the final state chosen only once no empty
                // row is left.
                if (!scheduleEmptyItemRemoval()) {
                    adapter.notifyDataSetChanged();
                    entryRecycler.clearFocus();
                    setTouchEnabled(true);
                    // No category row left means only the header placeholder and the deep-clean
                    // row remain, so every category has been cleaned.
                    if (!hasCategoryRows()) {
                        showDoneResult();
                    } else {
                        rebuildItemList();
                    }
                }
            }
        };
        // A bound CleanupEntryHolder plays its done animation and then runs removeRow; a row
        // scrolled off screen has no holder and is removed at once.
        if (holder instanceof CleanupEntryHolder) {
            CleanupEntryHolder cHolder = (CleanupEntryHolder) holder;
            this.currentHolder = cHolder;
            cHolder.showDoneAnimation(300, removeRow);
        } else {
            removeRow.run();
        }
    }

    /**
     * True while any row has index 1, which marks a category row; the placeholder and the deep row
     * do not count.
     */
    private boolean hasCategoryRows() {
        for (FileEntry fe : items) {
            if (fe != null && fe.index == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the picker for the intent's preset type at the first row of that type. It does nothing
     * when no type was given, the list is empty, or no row has that type.
     */
    private void reopenPresetItem() {
        if (presetType == -1) {
            return;
        }
        if (items == null || items.isEmpty()) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            ImageGroup g = items.get(i).group;
            if (g != null && g.type == presetType) {
                openCleanupDialog(g.type, i);
                return;
            }
        }
    }

    /**
     * Order matters here. currentIndex must be set before showProgressDialog, which reads the
     * row's type from it. awaitingResult and the counters must be ready before replaceImages,
     * whose results come back through onItemRemoved and onSelectionChanged.
     */
    private void cleanItems(final String cleanText, ArrayList<ImageInfo> selected,
                            final int itemIndex) {
        ReportFacade.addItem(80912);
        currentIndex = itemIndex;
        showProgressDialog(hostActivity, cleanText);
        awaitingResult = true;
        resetCounters();
        if (null != cleanupManager) {
            // Hands the user's selection to the manager under the type of the chosen row.
            cleanupManager.replaceImages(items.get(itemIndex).group.type, selected);
        }
    }

    /**
     * Finds the first category row (index 1) whose image list in the manager is now null or empty,
     * posts its removal 500 ms later and returns true, so only one row is scheduled per call. Rows
     * without a group and the deep row (type 8) are skipped. Returns false when no such row exists
     * or the manager is gone.
     */
    private boolean scheduleEmptyItemRemoval() {
        if (null == cleanupManager) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            FileEntry fe = items.get(i);
            if (fe == null || fe.group == null) {
                continue;
            }
            int cleanupType = fe.group.type;
            if (cleanupType == 8) {
                continue;
            }
            ArrayList<ImageInfo> imageList = cleanupManager.getImages(cleanupType);
            // Only category rows are checked; the placeholder has no group and was already skipped
            // above.
            if (fe.index == 1 && (imageList == null || imageList.size() < 1)) {
                final int itemIndex = i;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeItemAt(itemIndex);
                    }
                }, 500);
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the preset type and the source only when key_type is present, with -1 as the default
     * for both; otherwise both fields keep their prior values.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("key_type")) {
            presetType = intent.getIntExtra("key_type", -1);
            from = intent.getIntExtra("key_from", -1);
        }
    }

    /**
     * Starts a new reporting window for one cleanup: removal count, removed bytes and start time.
     */
    private void resetCounters() {
        clickCount = 0;
        processedSize = 0;
        startMillis = System.currentTimeMillis();
    }

    /**
     * Must run before initViews, because the adapter is given the items list created here. Screen
     * height comes from the real screen size and falls back to ScreenUtils.getScreenSize when that
     * array is null or has fewer than two entries.
     */
    private void initData() {
        this.hostActivity = this;
        int[] screenSize = ScreenUtils.getRealScreenSize(this);
        if (screenSize == null || screenSize.length < 2) {
            screenHeight = ScreenUtils.getScreenSize(hostActivity);
        } else {
            screenHeight = screenSize[1];
        }
        // The header spans 200dp when expanded and 50dp when collapsed, converted to pixels.
        maxHeaderHeight = GalleryActionUtils.dpToPxNoActivity(200);
        minHeaderHeight = GalleryActionUtils.dpToPxNoActivity(50);
        // The floating size text scales between 30 and 70 as the header moves from collapsed to
        // expanded.
        maxTextSize = 70;
        minTextSize = 30;
        items = new ArrayList<>();
        sizeMap = new SparseArrayCompat<>();
        compressEnabled = CloudConfigReader.isAvOpenEnabled();
    }

    /**
     * Builds the first list once scan data arrives, in a fixed order: screenshot (2), similar (4),
     * compression (1), text (3), type 6, type 5, blur (7), cloud (0). Unlike rebuildItemList, a
     * row is added whenever its list is non-null, even if that list is empty. The similar row
     * needs at least one group, and the compression row needs the cloud flag. No placeholder or
     * deep row is added here.
     */
    private void loadCleanupItems() {
        if (null == cleanupManager) {
            return;
        }
        ArrayList<ImageInfo> imagesScreen = cleanupManager.getImages(2);
        if (imagesScreen != null) {
            FileEntry fileScreen = new FileEntry(1, getString(R.string.album_slim_clean_screenshot),
                    String.format(getString(R.string.album_slim_x_screenshot_can_clean), imagesScreen.size()),
                    getString(R.string.album_slim_onekey_clean),
                    new ImageGroup(2, sizeMap.get(2), imagesScreen));
            items.add(fileScreen);
            ReportFacade.addItem(80897);
        }

        ArrayList<ArrayList<ImageInfo>> groupsSimilar = cleanupManager.getGroups(4);
        if (groupsSimilar != null && groupsSimilar.size() > 0) {
            int count = 0;
            for (ArrayList<ImageInfo> group : groupsSimilar) {
                count += group.size() - 1;
            }

            ArrayList<ImageInfo> imagesSimilar = new ArrayList<>();
            for (ArrayList<ImageInfo> group : groupsSimilar) {
                for (int i = 0; i < group.size() - 1; i++) {
                    imagesSimilar.add(group.get(i));
                }
            }
            FileEntry fileSimilar = new FileEntry(1, getString(R.string.album_slim_clean_similar_photo),
                    String.format(getString(R.string.album_slim_x_similar_can_clean), count),
                    getString(R.string.album_slim_onekey_clean),
                    new ImageGroup(4, cleanupManager.getSize(4), imagesSimilar));
            items.add(fileSimilar);
            ReportFacade.addItem(81494);
        }

        ArrayList<ImageInfo> imagesCompress = cleanupManager.getImages(1);
        // The compression row is added only when the cloud flag allows it.
        if (imagesCompress != null && compressEnabled) {
            FileEntry fileCompress = new FileEntry(1, getString(R.string.album_slim_space_opt),
                    getString(R.string.album_slim_high_quality_compress),
                    getString(R.string.album_slim_onekey_compress),
                    new ImageGroup(1, sizeMap.get(1), imagesCompress));
            items.add(fileCompress);
            ReportFacade.addItem(80893);
            ReportFacade.addItem(82668);
        }

        ArrayList<ImageInfo> imagesText = cleanupManager.getImages(3);
        if (imagesText != null) {
            FileEntry fileText = new FileEntry(1, getString(R.string.album_slim_clean_text),
                    String.format(getString(R.string.album_slim_x_text_can_clean), imagesText.size()),
                    getString(R.string.album_slim_onekey_clean),
                    new ImageGroup(3, sizeMap.get(3), imagesText));
            items.add(fileText);
            ReportFacade.addItem(80901);
        }

        ArrayList<ImageInfo> imagesWx = cleanupManager.getImages(6);
        if (imagesWx != null) {
            FileEntry fileWx = new FileEntry(1, "清理微信照片",
                    String.format(getString(R.string.album_slim_x_wx_can_clean), imagesWx.size()),
                    getString(R.string.album_slim_onekey_clean),
                    new ImageGroup(6, sizeMap.get(6), imagesWx));
            items.add(fileWx);
            ReportFacade.addItem(82665);
        }

        ArrayList<ImageInfo> imagesVideo = cleanupManager.getImages(5);
        if (imagesVideo != null) {
            FileEntry fileVideo = new FileEntry(1, "清理大视频",
                    String.format(getString(R.string.album_slim_x_big_video_can_clean), imagesVideo.size()),
                    getString(R.string.album_slim_onekey_clean),
                    new ImageGroup(5, sizeMap.get(5), imagesVideo));
            items.add(fileVideo);
            ReportFacade.addItem(82667);
        }

        ArrayList<ImageInfo> imagesBlur = cleanupManager.getImages(7);
        if (imagesBlur != null) {
            FileEntry fileBlur = new FileEntry(1, getString(R.string.album_slim_clean_blur),
                    String.format(getString(R.string.album_slim_x_blur_can_clean), imagesBlur.size()),
                    getString(R.string.album_slim_onekey_clean),
                    new ImageGroup(7, sizeMap.get(7), imagesBlur));
            items.add(fileBlur);
            ReportFacade.addItem(81592);
        }

        ArrayList<ImageInfo> imagesCloud = cleanupManager.getImages(0);
        if (imagesCloud != null) {
            FileEntry fileCloud = new FileEntry(1, getString(R.string.album_slim_clean_cloud),
                    getString(R.string.album_slim_view_in_cloud_use_no_local_space),
                    getString(R.string.album_slim_onekey_clean),
                    new ImageGroup(0, sizeMap.get(0), imagesCloud));
            items.add(fileCloud);
            ReportFacade.addItem(80905);
        }

        // With fewer than two rows, that is one category or none, the light result replaces the
        // list; otherwise the mask shrinks to a header and the list appears. For example, three
        // non-null lists give three rows and the expand animation.
        if (items.size() < 2) {
            showLightResult();
            ReportFacade.addItem(82693);
            ReportFacade.addItem(80892);
        } else {
            expandMovingMask();
            ReportFacade.addItem(80891);
        }
        // Cleared on both paths, so later onDataChanged calls do nothing.
        loading = false;
    }

    /**
     * Binds the views, puts the result widgets in a hidden start state, and wires the list to the
     * adapter and to header sizing.
     */
    private void initViews() {
        backButton = findViewById(R.id.main_title_back_btn);
        background = findViewById(R.id.background);
        backgroundFloat = findViewById(R.id.background_float);
        movingMask = findViewById(R.id.rl_moving_mask);
        movingMaskFloat = findViewById(R.id.rl_moving_mask_float);
        // The floating header stays hidden until the expand animation ends.
        movingMaskFloat.setVisibility(View.GONE);
        okImage = findViewById(R.id.iv_slimming_ok);
        okImage.setVisibility(View.INVISIBLE);
        spaceLayout = findViewById(R.id.rl_slim_space);
        analysingText = (TextView) findViewById(R.id.tv_slim_analysing);
        floatAnalysingText = (TextView) findViewById(R.id.tv_slim_analysing_float);
        doneText = (TextView) findViewById(R.id.tv_slimming_done);
        doneText.setVisibility(View.INVISIBLE);
        floatSizeText = (TextView) findViewById(R.id.tv_cleanup_size_float);
        deepText = (TextView) findViewById(R.id.tv_slim_deep);
        deepText.setVisibility(View.INVISIBLE);

        // The switcher cross-fades background images over 500 ms, and each image it makes fills
        // the switcher. It stays hidden until a result is shown.
        imageSwitcher = (ImageSwitcher) findViewById(R.id.image_switcher);
        Animation inAni = new AlphaAnimation(0f, 1f);
        inAni.setDuration(500);
        imageSwitcher.setInAnimation(inAni);
        Animation outAni = new AlphaAnimation(1f, 0f);
        outAni.setDuration(500);
        imageSwitcher.setOutAnimation(outAni);
        imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imageView = new ImageView(hostActivity);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                return imageView;
            }
        });
        imageSwitcher.setImageResource(R.mipmap.bg_clean_blue);
        imageSwitcher.setVisibility(View.INVISIBLE);

        entryRecycler = (UnTouchableRecyclerView) findViewById(R.id.rv_slim_entry);
        glideManager = new GlideImageLoader<>(hostActivity);
        adapter = new CleanupEntryAdapter(glideManager);
        // The adapter shares the items list, so later changes only need notify calls.
        adapter.setItems(items);
        layoutManager = new NCLinearLayoutManager(this);
        layoutManager.setModuleName("alum_slim");
        entryRecycler.setLayoutManager(layoutManager);
        // With no item animator, removal animations come only from CleanupEntryHolder, and
        // removeItemAt refreshes the whole list itself.
        entryRecycler.setItemAnimator(null);
        entryRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Adds 10dp above and 15dp below the last row, which is the deep-clean row once
                // rebuildItemList has run.
                if (position == parent.getAdapter().getItemCount() - 1) {
                    outRect.top = GalleryActionUtils.dpToPxNoActivity(10);
                    outRect.bottom = GalleryActionUtils.dpToPxNoActivity(15);
                }
            }
        });
        entryRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The header height follows the list's scroll offset on every scroll.
                updateHeaderOnScroll();
            }
        });
        // Row taps go through onItemClick, which checks the touch lock.
        adapter.setListener((view, position) -> onItemClick(view, position));
        entryRecycler.setAdapter(adapter);
        entryRecycler.setHasFixedSize(true);
        // Lets row animations draw beyond a row's bounds.
        entryRecycler.setClipChildren(false);
        adapter.notifyDataSetChanged();
        backButton.setOnClickListener(this);
        // With a tinted status bar, the content is shifted down by the status bar's height.
        if (getTintManager().isStatusBarTintEnabled()) {
            shiftLayout(getTintManager().getConfig().getStatusBarHeight());
        }
    }

    /**
     * Opens the picker for one category and locks touch until the user cancels, confirms an empty
     * choice, or the cleanup's removal chain ends. A null image list returns at once and leaves
     * touch unlocked. Each confirm filters the selection down to ImageInfo objects and, 500 ms
     * later, calls cleanItems with the row index and a label for the progress dialog.
     */
    private void openCleanupDialog(final int cleanupType, final int itemIndex) {
        String tag = AiTaskManager.TAG;
        String message = "cleanupType=" + cleanupType + " position=" + itemIndex;
        // Candidates are read fresh from the manager rather than from the row.
        final ArrayList<ImageInfo> imageList = cleanupManager.getImages(cleanupType);
        if (imageList == null) {
            return;
        } else {
            setTouchEnabled(false);
        }
        // SelectPhotoManager is a shared builder, and each branch sets its options before starting
        // a picker.
        final SelectPhotoManager manager = SelectPhotoManager.getInstance();
        switch (cleanupType) {
            case 0:// 云端
                manager.setAlbumName(getString(R.string.album_slim_comfirm_clean)).setShowStatusBar(false).
                        setMultiSelect(true).setAllowPreview(false).setPresetImages(new ArrayList<AbsImageInfo>(imageList)).setEnableSwipe(true).
                        startCloudSelect(hostActivity, new SelectListener() {
                            @Override
                            public void onCancel() {
                                setTouchEnabled(true);
                            }

                            @Override
                            public void onConfirm(FragmentActivity activity, final List<AbsImageInfo> selected) {
                                // Entries that are not ImageInfo are filtered out. An empty result
                                // ends the flow, so touch has to be re-enabled here; the other
                                // branches follow the same pattern.
                                final ArrayList<ImageInfo> selectedList = ImageInfo.filterImageInfos(selected);
                                if (selectedList.size() < 1) {
                                    setTouchEnabled(true);
                                    return;
                                }
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        cleanItems(getString(R.string.album_slim_clean), selectedList, itemIndex);
                                        ReportFacade.addItem(80907);
                                    }
                                }, 500);
                            }
                        });
                ReportFacade.addItem(80906);
                break;
            case 1:// 压缩
                // The compression hint is shown 500 ms after the picker starts, on top of
                // whichever activity is then current, and only while the C_F_D preference is still
                // true, which is its default.
                if (!imageList.isEmpty() && PrefStore.getInstance().getBoolean("C_F_D", true)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showCompressDialog(imageList.get(0));
                        }
                    }, 500);
                }
                manager.setAlbumName(getString(R.string.album_slim_comfirm_compress)).setShowStatusBar(false).
                        setMultiSelect(true).setAllowPreview(false).setPresetImages(new ArrayList<AbsImageInfo>(imageList)).
                        setEnableSwipe(true).startCloudSelect(hostActivity, new SelectListener() {
                    @Override
                    public void onCancel() {
                        setTouchEnabled(true);
                    }

                    @Override
                    public void onConfirm(FragmentActivity activity, final List<AbsImageInfo> selected) {
                        final ArrayList<ImageInfo> selectedList = ImageInfo.filterImageInfos(selected);
                        if (selectedList.size() < 1) {
                            setTouchEnabled(true);
                            return;
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cleanItems(getString(R.string.album_slim_opt), selectedList, itemIndex);
                                ReportFacade.addItem(80895);
                            }
                        }, 500);
                    }
                });
                ReportFacade.addItem(80894);
                ReportFacade.addItem(82674);
                break;
            case 4:// 相似
                // Similar photos use the group picker over the manager's groups instead of a flat
                // preset list.
                manager.setMultiSelect(true).setAlbumName(GalleryActionUtils.getStringRes(R.string.cleanup)).
                        setAllowPreview(false).startGroupSelect(hostActivity, cleanupManager.getGroups(4), new SelectListener() {
                            @Override
                            public void onCancel() {
                                setTouchEnabled(true);
                            }

                            @Override
                            public void onConfirm(FragmentActivity activity, final List<AbsImageInfo> selected) {
                                final ArrayList<ImageInfo> selectedList = ImageInfo.filterImageInfos(selected);
                                if (selectedList.size() < 1) {
                                    setTouchEnabled(true);
                                    return;
                                }
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        cleanItems(getString(R.string.album_slim_clean), selectedList, itemIndex);
                                        ReportFacade.addItem(81496);
                                    }
                                }, 500);
                            }
                        });
                ReportFacade.addItem(81495);
                break;
            case 7:// 模糊
                manager.setAlbumName(getString(R.string.album_slim_comfirm_clean)).setShowStatusBar(false).
                        setMultiSelect(true).setAllowPreview(false).setPresetImages(new ArrayList<AbsImageInfo>(imageList)).setEnableSwipe(true).
                        startCloudSelect(hostActivity, new SelectListener() {
                            @Override
                            public void onCancel() {
                                setTouchEnabled(true);
                            }

                            @Override
                            public void onConfirm(FragmentActivity activity, final List<AbsImageInfo> selected) {
                                final ArrayList<ImageInfo> selectedList = ImageInfo.filterImageInfos(selected);
                                if (selectedList.size() < 1) {
                                    setTouchEnabled(true);
                                    return;
                                }
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reports two ratios before cleaning: candidates over all
                                        // timeline images, and raw selection size over candidates.
                                        // With 20 candidates among 400 images and 5 selected, r1 =
                                        // 0.05 and r2 = 0.25. Requiring r1 > 0 also means
                                        // imageList is not empty, so r2 cannot divide by zero.
                                        int totalImage = ImageManager.getInstance().getLocalImages("xx_media_type_timeline_no_screenshot").size();
                                        if (totalImage > 0) {
                                            float r1 = (float) imageList.size() / totalImage;
                                            if (r1 <= 1 && r1 > 0) {
                                                float r2 = (float) selected.size() / imageList.size();
                                                BeaconReporter.reportBlurClean(r1, r2);
                                            }
                                        }
                                        cleanItems(getString(R.string.album_slim_clean), selectedList, itemIndex);
                                        ReportFacade.addItem(81594);
                                    }
                                }, 500);
                            }
                        });
                ReportFacade.addItem(81593);
                break;
            // Screenshot (2), text (3), types 5 and 6 and any other type use the seven-day picker;
            // its trailing flag is true only for type 5.
            default:// 截屏、文字、视频、微信等
                if (cleanupType == 6) {
                    ReportFacade.addItem(82671);
                } else if (cleanupType == 5) {
                    ReportFacade.addItem(82673);
                }
                manager.setAlbumName(getString(R.string.album_slim_comfirm_clean)).setShowStatusBar(false).
                        setMultiSelect(true).setAllowPreview(false).setPresetImages(new ArrayList<AbsImageInfo>(imageList)).
                        startSevenDaySelect(hostActivity, new SelectListener() {
                            @Override
                            public void onCancel() {
                                setTouchEnabled(true);
                            }

                            @Override
                            public void onConfirm(FragmentActivity activity, final List<AbsImageInfo> selected) {
                                final ArrayList<ImageInfo> selectedList = ImageInfo.filterImageInfos(selected);
                                if (selectedList.size() < 1) {
                                    setTouchEnabled(true);
                                    return;
                                }
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        cleanItems(getString(R.string.album_slim_clean), selectedList, itemIndex);
                                        if (cleanupType == 2) {
                                            ReportFacade.addItem(80899);
                                        } else if (cleanupType == 3) {
                                            ReportFacade.addItem(80903);
                                        }
                                    }
                                }, 500);
                            }
                        }, cleanupType == 5);
                if (cleanupType == 2) {
                    ReportFacade.addItem(80898);
                } else if (cleanupType == 3) {
                    ReportFacade.addItem(80902);
                }
                break;
        }
    }

    /**
     * Returns false, so taps on the deep row and on the deep text take no action.
     */
    private boolean canDeepClean() {
        return false;
    }

    /**
     * Launches this screen with no preset type; any exception from startActivity is caught and
     * dropped.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AlbumSlimmingActivity.class);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Launches with a preset type, which reopenPresetItem opens after the list appears, and with a
     * source code that readIntent stores in from.
     */
    public static void startWithType(Context context, int cleanupType, int from) {
        Intent intent = new Intent();
        intent.putExtra("key_type", cleanupType);
        intent.putExtra("key_from", from);
        intent.setClass(context, AlbumSlimmingActivity.class);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Routes a row tap. It is ignored when out of range or while touch is locked. The deep row
     * (index 2) goes ahead only if canDeepClean allows it. Any other row needs a group, whose type
     * selects the picker.
     */
    private void onItemClick(View view, final int position) {
        if (position >= items.size() || CollectionUtils.isCollectionEmpty(items)) {
            return;
        }
        if (!touchEnabled) {
            return;
        }
        if (items.get(position).index == 2) {
            if (!canDeepClean()) {
                return;
            }
        } else {
            FileEntry entry = items.get(position);
            final int cleanupType;
            final int actionId;
            if (entry != null && entry.group != null) {
                cleanupType = entry.group.type;
                actionId = view.getId();
            } else {
                return;
            }
            openCleanupDialog(cleanupType, position);
        }
    }

    private void updateHeader(int targetHeight) {
        updateHeaderHeight(targetHeight);
    }

    /**
     * Removes the row being cleaned only if it still has the type the manager reported, which
     * guards against a list that changed in the meantime. Touch is locked here and re-enabled at
     * the end of the removal chain in removeItemAt.
     */
    private void removeCurrentItemIfType(int type) {
        if (currentIndex >= items.size()) {
            return;
        }
        if (items.get(currentIndex).group == null) {
            return;
        }
        if (items.get(currentIndex).group.type != type) {
            return;
        }
        setTouchEnabled(false);
        removeItemAt(currentIndex);
    }

    /**
     * Sends reports for one cleanup only if at least one image was removed. It sends a per-type
     * code (1 to 6 for types 0, 1, 2, 3, 4 and 7) plus a total code 0, each with count, bytes and
     * elapsed milliseconds. Types 5, 6 and any others send nothing and leave clickCount unchanged.
     * Clearing clickCount stops a second report when both onSelectionChanged and the progress
     * dialog's cancel call this.
     */
    private void reportCleanup(int cleanupType) {
        if (clickCount < 1) {
            return;
        }
        long s = System.currentTimeMillis() - startMillis;
        switch (cleanupType) {
            case 0:// 云端
                BeaconReporter.reportAlbumSlimming(1, clickCount, processedSize, s);
                BeaconReporter.reportAlbumSlimming(0, clickCount, processedSize, s);
                break;
            case 1:// 压缩
                BeaconReporter.reportAlbumSlimming(2, clickCount, processedSize, s);
                BeaconReporter.reportAlbumSlimming(0, clickCount, processedSize, s);
                break;
            case 2:// 截屏
                BeaconReporter.reportAlbumSlimming(3, clickCount, processedSize, s);
                BeaconReporter.reportAlbumSlimming(0, clickCount, processedSize, s);
                break;
            case 3:// 文字
                BeaconReporter.reportAlbumSlimming(4, clickCount, processedSize, s);
                BeaconReporter.reportAlbumSlimming(0, clickCount, processedSize, s);
                break;
            case 4:// 相似
                BeaconReporter.reportAlbumSlimming(5, clickCount, processedSize, s);
                BeaconReporter.reportAlbumSlimming(0, clickCount, processedSize, s);
                break;
            case 7:// 模糊
                BeaconReporter.reportAlbumSlimming(6, clickCount, processedSize, s);
                BeaconReporter.reportAlbumSlimming(0, clickCount, processedSize, s);
                break;
            default:
                return;
        }
        clickCount = 0;
    }

    /**
     * Derives the scroll offset for the header. If the first visible row is past 0, the header
     * collapses fully: an offset of max gives height 0, which is clamped to min. At row 0 the
     * offset is minus that child's top, so a top of -120 gives height max-120. With no visible row
     * the header stays at full height.
     */
    private void updateHeaderOnScroll() {
        if (entryRecycler == null || layoutManager == null) {
            updateHeader(0);
        }
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        if (firstVisiblePosition > 0) {
            updateHeader(this.maxHeaderHeight);
        } else if (firstVisiblePosition == 0) {
            View firstVisible = entryRecycler.getChildAt(0);
            if (firstVisible != null) {
                updateHeader(-firstVisible.getTop());
            } else {
                updateHeader(0);
            }
        } else {
            updateHeader(0);
        }
    }

    /**
     * Shows progress dialog type 17 for the category at currentIndex, returning early when
     * currentIndex is past the end of the list. The key listener consumes Back, so only the
     * dialog's own cancel action can end it.
     */
    public void showProgressDialog(final Activity activity, String cancelText) {
        if (currentIndex >= items.size()) {
            return;
        }
        // The type is captured now, so the cancel handler reports the category that was being
        // cleaned.
        final int cleanupType = items.get(currentIndex).group.type;
        dialog = new DialogManager.DialogBuilder(activity, activity.getClass()).createDialog(17);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        if (dialog instanceof SlimmingDialog) {
            ((SlimmingDialog) dialog).setCancel(cancelText);
            ((SlimmingDialog) dialog).setCancelListener(new SlimmingDialog.CancelListener() {
                @Override
                public void onCancel4(String text) {
                    // An empty text from the dialog is ignored. Otherwise start() is called on the
                    // manager, the type's report is sent, and reportCleanup runs.
                    if (TextUtils.isEmpty(text)) {
                        return;
                    }
                    if (null != cleanupManager) {
                        cleanupManager.start();
                    }
                    switch (cleanupType) {
                        case 0:// 云端
                            ReportFacade.addItem(80908);
                            break;
                        case 1:// 压缩
                            ReportFacade.addItem(80896);
                            ReportFacade.addItem(82686);
                            break;
                        case 2:// 截屏
                            ReportFacade.addItem(80900);
                            break;
                        case 3:// 文字
                            ReportFacade.addItem(80904);
                            break;
                        case 4:// 相似
                            ReportFacade.addItem(81499);
                            break;
                        case 5:
                            ReportFacade.addItem(82685);
                            break;
                        case 6:
                            ReportFacade.addItem(82683);
                            break;
                        case 7:
                            ReportFacade.addItem(81595);
                            break;
                    }
                    ReportFacade.addItem(82691);
                    reportCleanup(cleanupType);
                }
            });
        }
        dialog.show();
    }

    @Override
    public void handleMessage2(Message msg) {
        int what = msg.what;
    }

    /**
     * Shrinks the full-screen mask to the expanded header height over 800 ms with deceleration,
     * while moving the center_reference_3 view up by half the space layout's measured height. At
     * percent 0.5, with a 2000 px screen and a 600 px header, the mask is 2000 - 1400*0.5 = 1300
     * px tall. Touch stays locked for the whole animation.
     */
    void expandMovingMask() {
        final int g = (int) (spaceLayout.getMeasuredHeight() / 2f);
        final int startHeight = screenHeight;
        final int endHeight = maxHeaderHeight;
        final ArgbEvaluator evaluator = new ArgbEvaluator();
        final int startColor = GalleryActionUtils.getColorCompat(R.color.slim_trans_white);
        final int endColor = GalleryActionUtils.getColorCompat(R.color.slim_blue);
        final int startColor2 = GalleryActionUtils.getColorCompat(R.color.standard_white);
        final int endColor2 = GalleryActionUtils.getColorCompat(R.color.standard_white);
        Animation fillMaskAnim = new Animation() {
            @Override
            protected void applyTransformation(float percent, final Transformation transformation) {
                ViewGroup.LayoutParams lp = movingMask.getLayoutParams();
                int color = (int) evaluator.evaluate(percent, startColor2, endColor2);
                int height = (int) (startHeight - (startHeight - endHeight) * percent);
                lp.height = height;
                movingMask.requestLayout();

                RelativeLayout.LayoutParams backLp = (RelativeLayout.LayoutParams) findViewById(R.id.center_reference_3).getLayoutParams();
                float bottom = -g * percent;
                backLp.setMargins(0, (int) (bottom), 0, 0);
            }
        };
        fillMaskAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Clears any earlier result state and shows the analysing views before the mask
                // moves.
                okImage.clearAnimation();
                okImage.setVisibility(View.INVISIBLE);
                doneText.setVisibility(View.INVISIBLE);
                spaceLayout.setVisibility(View.VISIBLE);
                analysingText.setVisibility(View.VISIBLE);
                movingMask.setVisibility(View.VISIBLE);
                // Only one of the moving mask and the floating header is shown at a time.
                movingMaskFloat.setVisibility(View.GONE);
                setTouchEnabled(false);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                movingMask.setVisibility(View.GONE);
                // Inserts the placeholder row at position 0 for the floating header to cover, then
                // shows that header at full height. The preset picker opens only at this point,
                // once the rows exist and touch is unlocked.
                items.add(0, new FileEntry(0, "", "", "", null));
                adapter.notifyItemInserted(0);
                entryRecycler.scrollToPosition(0);
                movingMaskFloat.setVisibility(View.VISIBLE);
                movingMaskFloat.getLayoutParams().height = maxHeaderHeight;
                setTouchEnabled(true);
                reopenPresetItem();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fillMaskAnim.setInterpolator(new DecelerateInterpolator());
        fillMaskAnim.setDuration(800);
        movingMask.startAnimation(fillMaskAnim);
    }

    /**
     * Result for a library with at most one category: green background, light message, deep-clean
     * text and the ok icon, with no mask animation.
     */
    void showLightResult() {
        imageSwitcher.setVisibility(View.VISIBLE);
        imageSwitcher.setImageResource(R.mipmap.bg_clean_green);
        okImage.setVisibility(View.INVISIBLE);
        doneText.setVisibility(View.VISIBLE);
        doneText.setText(getString(R.string.album_slim_light));
        spaceLayout.setVisibility(View.INVISIBLE);
        analysingText.setVisibility(View.INVISIBLE);
        movingMask.setVisibility(View.VISIBLE);
        movingMaskFloat.setVisibility(View.GONE);
        deepText.setVisibility(View.VISIBLE);
        findViewById(R.id.float_back).setVisibility(View.GONE);
        showOkAnimation();
    }

    /**
     * Finished state once every category has been cleaned. It grows the mask from its current
     * measured height back to full screen over 1000 ms, while the ok icon pops in after its own
     * 800 ms offset.
     */
    void showDoneResult() {
        final int startHeight = movingMask.getMeasuredHeight();
        final int endHeight = screenHeight;
        Animation fillMaskAnim = new Animation() {
            @Override
            protected void applyTransformation(float percent, final Transformation transformation) {
                ViewGroup.LayoutParams lp = movingMask.getLayoutParams();
                int height = (int) (startHeight - (startHeight - endHeight) * percent);
                lp.height = height;
                movingMask.requestLayout();
            }
        };
        final View floatBack = findViewById(R.id.float_back);
        imageSwitcher.setVisibility(View.VISIBLE);
        imageSwitcher.setImageResource(R.mipmap.bg_clean_green);
        ReportFacade.addItem(82692);
        fillMaskAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                okImage.setVisibility(View.INVISIBLE);
                doneText.setVisibility(View.VISIBLE);
                doneText.setText(getString(R.string.slim_done));
                spaceLayout.setVisibility(View.INVISIBLE);
                analysingText.setVisibility(View.INVISIBLE);
                movingMask.setVisibility(View.VISIBLE);
                movingMaskFloat.setVisibility(View.GONE);
                deepText.setVisibility(View.VISIBLE);
                // Removes the header placeholder (null group) at position 0, since the list is no
                // longer scrolled under the header.
                if (!items.isEmpty() && items.get(0).group == null) {
                    items.remove(0);
                }
                adapter.notifyDataSetChanged();
                floatBack.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fillMaskAnim.setInterpolator(new DecelerateInterpolator());
        fillMaskAnim.setDuration(1000);
        movingMask.startAnimation(fillMaskAnim);
        showOkAnimation();
    }

    /**
     * Back is ignored while touch is locked, that is during the expand animation, an open picker,
     * or a cleanup and its removal chain.
     */
    @Override
    public void onBackPressed() {
        if (!touchEnabled) {
        } else {
            finish();
        }
    }

    /**
     * The back button finishes the activity; the deep text sets finishOnStop only when
     * canDeepClean allows it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_title_back_btn:
                finish();
                break;
            case R.id.tv_slim_deep:
                if (canDeepClean()) {
                    finishOnStop = true;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Order matters. readIntent sets the preset before the list exists, initData creates items
     * before initViews hands that list to the adapter, and the manager is created last so its
     * callbacks find the views ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTransparent(null);
        setContentView(R.layout.activity_album_slimming);
        readIntent();
        initData();
        initViews();
        cleanupManager = new PhotoCleanupManager(new CleanupObserver() {
            @Override
            public void onCountUpdated(int cleanupType, long count) {
                // Type 1 updates are dropped while compression is off, so compression images count
                // toward neither the total nor sizeMap.
                if (cleanupType == 1 && !compressEnabled) {
                    return;
                }
                // Counts from all types are summed into one running total.
                progressSize += count;
                updateProgressText(progressSize);
            }

            @Override
            public void onSizeUpdated(int cleanupType, long section) {
                if (cleanupType == 1 && !compressEnabled) {
                    return;
                }
                // Overwrites the stored size for this type; rows built later read it.
                sizeMap.put(cleanupType, section);
            }

            @Override
            public void onSelectionChanged(final int cleanupType, boolean hasSelection) {
                // Only the first result after cleanItems is handled, and awaitingResult is cleared
                // at once so repeat callbacks do nothing. After 2 s the progress dialog closes and
                // the cleaned row is removed.
                if (awaitingResult) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            removeCurrentItemIfType(cleanupType);
                        }
                    }, 2000);
                    awaitingResult = false;
                    if (!hasSelection) {
                        if (cleanupType == 6) {
                            ReportFacade.addItem(82677);
                        } else if (cleanupType == 5) {
                            ReportFacade.addItem(82679);
                        } else if (cleanupType == 1) {
                            ReportFacade.addItem(82680);
                        }
                    }
                    reportCleanup(cleanupType);
                    // Records the click under the same id 1000 that onCreate uses for recordShow.
                    TaskManager.getInstance().recordClick(1000);
                    if (from == 117) {
                        AiTaskManager.getInstance().reportStart();
                    }
                }
            }

            @Override
            public void onDataChanged() {
                if (!loading) {
                    return;
                }
                // Data that arrives within 500 ms of the refresh is loaded after a 500 ms delay.
                // The loading check inside ensures that only the first of several posted loads
                // builds the list.
                if (System.currentTimeMillis() - startTime < 500) {
                    handler.postDelayed(() -> {
                        if (loading) {
                            loadCleanupItems();
                        }
                    }, 500);
                } else {
                    loadCleanupItems();
                }
            }

            @Override
            public void onItemRemoved(int cleanupType, long size) {
                // Removed bytes are subtracted from the running total, clamped at 0, and tallied
                // for reportCleanup.
                progressSize -= size;
                if (progressSize < 0) {
                    progressSize = 0;
                }
                clickCount++;
                processedSize += size;
            }
        });
        // The first refresh runs 50 ms after creation, and startTime is stamped right after it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cleanupManager.refresh();
                startTime = System.currentTimeMillis();
            }
        }, 50);
        TaskManager.getInstance().recordShow(1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every posted task, so delayed removals, loads and dialog dismissals never run
        // after destroy. Animators and the manager are then stopped, and the null manager field
        // makes the remaining guards return early.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (currentHolder != null) {
            currentHolder.cancelAnimators();
        }
        if (null != cleanupManager) {
            cleanupManager.stop();
            cleanupManager = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        // After a deep clean has been requested, the activity finishes once it stops; the flag is
        // reset first so this happens only once.
        if (finishOnStop) {
            finishOnStop = false;
            super.onStop();
            finish();
            return;
        }
        super.onStop();
    }
}
