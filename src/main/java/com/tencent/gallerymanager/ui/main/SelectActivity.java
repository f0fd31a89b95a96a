/*
 * A grid screen for picking photos, whose behaviour is chosen by the integer extra
 * "extra_from_source". startSelect appends the caller's images to the static sPendingImages list
 * and launches the screen. onCreate then reads the extras, builds the adapter and views,
 * subscribes to EventBus and hands the pending list to SelectableMediaAdapter as a tagged task.
 * Taps toggle selection and refresh the title and buttons. Depending on the source, the bottom
 * button then adds the selection to a class, uploads it to a cloud album, or passes it to
 * PrivacySyncManager after a confirmation dialog; onDestroy cancels adapter tasks and discards the
 * pending list.
 */
package com.tencent.gallerymanager.ui.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.classify.ClassifyManager;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.TaggedValue;
import com.tencent.gallerymanager.model.TextItem;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.privacy.sync.PrivacySyncManager;
import com.tencent.gallerymanager.ui.adapter.DataLoadAdapter;
import com.tencent.gallerymanager.ui.adapter.SelectableMediaAdapter;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.classification.ClassifyReporter;
import com.tencent.gallerymanager.ui.main.cloudalbum.upload.CloudAlbumUploader;
import com.tencent.gallerymanager.ui.main.privacy.gesture.GestureLauncher;
import com.tencent.gallerymanager.ui.main.score.RatePrompt;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectActivity extends BaseFragmentTintBarActivity
        implements DataLoadAdapter.TaskListener, View.OnClickListener, ViewClickCallback, ViewLongClickCallback {

    /**
     * Shared by every instance and filled only by startSelect before launch, so images travel here
     * rather than in the intent. If startSelect runs twice before a destroy, the second call's
     * images are appended to the same list.
     */
    private static ArrayList<AbsImageInfo> sPendingImages = null;

    private SelectableMediaAdapter selectAdapter;
    /**
     * Read from "extra_from_source", 0 when absent, and drives nearly every branch: 21 shows
     * select-all, 22 to 25 use the move-in button, values above 256 carry a class id as fromSource
     * - 256, and 26 is the privacy flow.
     */
    private int fromSource;
    /**
     * Null makes backupSelectedPhotos use uploadToDefaultAlbum instead of uploadPhotosToAlbum.
     */
    private CloudAlbum album; //上传云相册时的参数

    private RecyclerView recyclerView;
    private NCGridLayoutManager gridLayoutManager;
    private GlideImageLoader<TextItem> glideManager;

    // view
    private View topBarView;
    private View bottomBarView;

    private View closeView;
    private View centerView;

    private TextView titleText;
    private TextView rightActionText;
    private TextView bottomWideText;

    /**
     * Starts at 0 and is used only for source 26: each resume replaces it with
     * GestureLauncher.openGesturePassword's result and each stop with GestureLauncher.toNonZero's
     * result.
     */
    private int privacyState = 0;

    /**
     * Queues the pending images on the adapter under a tag string. Sources 21 and 26 use
     * "option_common_init"; 22, 23 and values above 256 use "option_classify_add"; 24 and 25 use
     * "option_classify_add_with_screen_shot". Any other source, including exactly 256, queues
     * nothing.
     */
    private void postSelectOptionEvent() {
        // Returns without queuing when startSelect has not created the list.
        if (null == sPendingImages) {
            return;
        }
        if (fromSource == 21) {
            TaggedValue taggedValue =
                    new TaggedValue<ArrayList<AbsImageInfo>>(sPendingImages, "option_common_init");
            selectAdapter.addTask(taggedValue);
        } else if (fromSource == 22) { // 将已经存在的图片作为参数传给adapter
            TaggedValue taggedValue =
                    new TaggedValue<ArrayList<AbsImageInfo>>(sPendingImages, "option_classify_add");
            selectAdapter.addTask(taggedValue);
        } else if (fromSource == 23) { // 将已经存在的图片作为参数传给adapter
            TaggedValue taggedValue =
                    new TaggedValue<ArrayList<AbsImageInfo>>(sPendingImages, "option_classify_add");
            selectAdapter.addTask(taggedValue);
        } else if (fromSource == 24) {
            TaggedValue<ArrayList<AbsImageInfo>> taggedValue =
                    new TaggedValue<ArrayList<AbsImageInfo>>(sPendingImages, "option_classify_add_with_screen_shot");
            selectAdapter.addTask(taggedValue);
        } else if (fromSource == 25) {
            TaggedValue<ArrayList<AbsImageInfo>> taggedValue =
                    new TaggedValue<ArrayList<AbsImageInfo>>(sPendingImages, "option_classify_add_with_screen_shot");
            selectAdapter.addTask(taggedValue);
        } else if (fromSource > 256) {
            TaggedValue<ArrayList<AbsImageInfo>> taggedValue =
                    new TaggedValue<ArrayList<AbsImageInfo>>(sPendingImages, "option_classify_add");
            selectAdapter.addTask(taggedValue);
        } else if (fromSource == 26) { // 空间加密
            TaggedValue taggedValue =
                    new TaggedValue<ArrayList<AbsImageInfo>>(sPendingImages, "option_common_init");
            selectAdapter.addTask(taggedValue);
        }
    }

    // 点击右下角按钮
    private void handleBottomAction() {
        // Reached only for the sources onClick lets through. 23, 24 and 25 all back up the
        // selection, values above 256 move it into class fromSource - 256, and 26 opens the
        // privacy dialog.
        if (fromSource == 22) {
            if (null == selectAdapter || selectAdapter.getSelectedCount() <= 0) {
                ToastUtils.show(R.string.str_move_in_no_photo, ToastUtils.TipType.TYPE_ORANGE);
            }
        } else if (fromSource == 23) {
            backupSelectedPhotos();
        } else if (fromSource == 24) {
            backupSelectedPhotos();
        } else if (fromSource == 25) {
            backupSelectedPhotos();
        } else if (fromSource > 256) {
            if (null != selectAdapter && selectAdapter.getSelectedCount() > 0) {
                // 已选photo>0，把选择的photo加入分类
                int classId = fromSource - 256;
                ArrayList<AbsImageInfo> images = selectAdapter.getSelectedImages();
                // The boolean returned by removeUnsupported picks which toast follows, and the
                // same list object is then passed to addImagesAndClassify.
                boolean hasImageFiltered = ImageInfoUtils.removeUnsupported(images);
                ClassifyManager.getInstance().addImagesAndClassify(images, classId);
                if (hasImageFiltered) {
                    ToastUtils.showLong(R.string.has_dirty_except_photo, ToastUtils.TipType.TYPE_GREEN);
                } else {
                    ToastUtils.showLong(R.string.str_move_in_success, ToastUtils.TipType.TYPE_GREEN);
                }
                // finish() only schedules the close, so the report below still runs and reads the
                // adapter's selected count.
                finish();
                ClassifyReporter.reportAdd(classId, selectAdapter.getSelectedCount());
            } else {
                ToastUtils.show(R.string.str_move_in_no_photo, ToastUtils.TipType.TYPE_ORANGE);
            }
        } else if (fromSource == 26) { // 空间加密--加密照片
            showPrivacyLockDialog();
        }
    }

    /**
     * 显示 添加加密照片 的弹窗
     */
    private void showPrivacyLockDialog() {
        // Returns quietly without an adapter or a selection list, and shows a toast for an empty
        // selection. The dialog appears only when PermissionManager.hasPermission(this, 2) is
        // true; otherwise the tap has no visible effect.
        if (null == selectAdapter) {
            return;
        }
        final ArrayList<AbsImageInfo> b = selectAdapter.getSelectedImages();
        if (null == b) {
            return;
        }
        if (b.size() <= 0) {
            ToastUtils.show(R.string.photo_view_delete_photo_none_tips, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        // 弹窗，进行提示
        if (PermissionManager.hasPermission(SelectActivity.this, 2)) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(SelectActivity.this, this.getClass());
            builder.setTitle(String.format(
                    getString(R.string.privacy_lock_photo_x_tips_title),
                    b.size()));
            builder.setMessage(getString(R.string.privacy_lock_photo_tips_content2));
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RatePrompt.onEventTriggered(7, 26);
                    showLoading(getString(R.string.encrypting_waiting));
                    // The loading dialog stays up until this callback fires. Its arguments,
                    // statusCode included, are not read, so any result dismisses the loading
                    // dialog and closes the screen.
                    PrivacySyncManager.getInstance().downloadFromCloud(b, new com.tencent.gallerymanager.cloud.cache.CloudAlbumUploader.UploadCallback() {
                        @Override
                        public void onResult(
                                int statusCode,
                                boolean isOpCloudSrv,
                                ArrayList<CloudImageInfo> cloudImageInfoArrayList,
                                ArrayList<ImageInfo> imageInfoArrayList) {
                            // runOnUiThread puts the dismissal, finish and transition on the UI
                            // thread, whichever thread delivers the result.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoadingDialog();
                                    finish(); // 退出当前页面
                                    overridePendingTransition(
                                            R.anim.activity_close_enter_anim,
                                            R.anim.activity_close_exit_zoom_out);
                                }
                            });
                        }
                    });
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.createDialog(2).show();
        }
    }

    /**
     * Called once from initViews and after every selection change, and it expects
     * getSelectedImages() to be non-null. For source 21 it flips the right text between select-all
     * and deselect-all and enables the center view only while something is selected. For every
     * source the title shows the count, e.g. select_count formatted with 2 for two photos, or a
     * zero-selection hint, and the bottom button is enabled only when the count is above 0.
     */
    private void refreshSelectionState() {
        if (null != selectAdapter) {
            int selectCount = selectAdapter.getSelectedImages().size();
            if (fromSource == 21) {
                if (selectAdapter.isAllSelected()) {
                    rightActionText.setText(R.string.choose_no_all);
                } else {
                    rightActionText.setText(R.string.choose_all);
                }
            }

            if (fromSource == 21) {
                if (selectCount > 0) {
                    if (null != centerView) {
                        centerView.setEnabled(true);
                    }
                } else {
                    if (null != centerView) {
                        centerView.setEnabled(false);
                    }
                }
            }
            // 选择模式
            if (selectCount > 0) {
                titleText.setText(String.format(getString(R.string.select_count), selectCount));
                bottomWideText.setEnabled(true);
            } else {
                bottomWideText.setEnabled(false);
                titleText.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
            }
        }
    }

    /**
     * Must run after the views and adapter exist. Values of 256 and above are caught by the first
     * branch before the specific cases, and only sources 23 to 26 also pass the source to
     * setSelectMode.
     */
    private void updateBottomBarVisibility() {
        if (fromSource >= 256) {
            rightActionText.setVisibility(View.INVISIBLE);
            centerView.setVisibility(View.GONE);
            bottomWideText.setVisibility(View.VISIBLE);
            bottomWideText.setText(R.string.str_move_in);
        } else if (fromSource == 21) {
            rightActionText.setVisibility(View.VISIBLE);
            rightActionText.setText(R.string.choose_all);
            centerView.setVisibility(View.VISIBLE);
            bottomWideText.setVisibility(View.GONE);
        } else if (fromSource == 22) {
            rightActionText.setVisibility(View.INVISIBLE);
            centerView.setVisibility(View.GONE);
            bottomWideText.setVisibility(View.VISIBLE);
            bottomWideText.setText(R.string.str_move_in);
        } else if (fromSource == 23) {
            rightActionText.setVisibility(View.INVISIBLE);
            centerView.setVisibility(View.GONE);
            bottomWideText.setVisibility(View.VISIBLE);
            bottomWideText.setText(R.string.str_move_in);
            selectAdapter.setSelectMode(fromSource);
        } else if (fromSource == 24) {
            rightActionText.setVisibility(View.INVISIBLE);
            centerView.setVisibility(View.GONE);
            bottomWideText.setVisibility(View.VISIBLE);
            bottomWideText.setText(R.string.str_move_in);
            selectAdapter.setSelectMode(fromSource);
        } else if (fromSource == 25) {
            rightActionText.setVisibility(View.INVISIBLE);
            centerView.setVisibility(View.GONE);
            bottomWideText.setVisibility(View.VISIBLE);
            bottomWideText.setText(R.string.str_move_in);
            selectAdapter.setSelectMode(fromSource);
        } else if (fromSource == 26) { // 空间加密
            rightActionText.setVisibility(View.GONE);
            rightActionText.setText(R.string.choose_all);
            centerView.setVisibility(View.GONE);
            bottomWideText.setVisibility(View.VISIBLE);
            bottomWideText.setText(R.string.privacy_add_photo);
            selectAdapter.setSelectMode(fromSource);
        }
    }

    /**
     * 从intent 中读取参数
     */
    private void readIntentExtras8() {
        // A Throwable while reading is swallowed, so any field not yet assigned keeps its default
        // (fromSource 0, album null). With fromSource 0 no source branch in this class matches.
        Intent i = getIntent();
        if (i != null) {
            try {
                fromSource = i.getIntExtra("extra_from_source", 0);
                i.getIntExtra("extra_option_int", -1);
                album = i.getParcelableExtra("extra_option_album");
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Wires every clickable view to this activity's onClick and builds the adapter with this
     * activity as task, click and long-click listener before attaching it to the grid.
     */
    private void initViews() {
        topBarView = findViewById(R.id.include_editor_top_bar);
        bottomBarView = findViewById(R.id.editor_bottom_bar);
        bottomBarView.setOnClickListener(this);
        closeView = findViewById(R.id.iv_close_editor);
        centerView = findViewById(R.id.iv_editor_center);
        titleText = (TextView) findViewById(R.id.tv_editor_title);
        rightActionText = (TextView) findViewById(R.id.tv_editor_right);

        bottomWideText = (TextView) findViewById(R.id.tv_bottom_wide);

        closeView.setOnClickListener(this);
        rightActionText.setOnClickListener(this);
        centerView.setOnClickListener(this);

        bottomWideText.setOnClickListener(this);

        glideManager = new GlideImageLoader<>(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_recycler_view);
        selectAdapter = new SelectableMediaAdapter(this, glideManager, fromSource);
        selectAdapter.setTaskListener(this);
        selectAdapter.setItemClickListener(this);
        selectAdapter.setItemLongClickListener(this);

        gridLayoutManager = new NCGridLayoutManager(this, ThumbLayoutConfig.getInstance(this).getColumnCount());
        gridLayoutManager.setModuleName("select");
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int retColumnSize = 1;
                // Bounds are checked before getItem, so a position outside the adapter falls back
                // to one column. With 4 columns, a type-0 or type-2 item spans 4 and every other
                // item spans 1.
                if (null != selectAdapter && position >= 0 && position < selectAdapter.getItemCount()) {
                    int itemType = selectAdapter.getItem(position).itemType;
                    // 类型 0 和 2 占满整行
                    if (itemType == 0 || itemType == 2) {
                        retColumnSize = ThumbLayoutConfig.getInstance(SelectActivity.this).getColumnCount();
                    }
                }
                return retColumnSize;
            }
        });
        // Turning off change animations makes the notifyItemChanged calls from selection and
        // status events redraw rows in place without a cross-fade.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        recyclerView.setAdapter(selectAdapter);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingDecoration3(true, ThumbLayoutConfig.getInstance(this).getSpacing(), false));
        recyclerView.setItemViewCacheSize(0);
        glideManager.attachPreloader(recyclerView, selectAdapter, selectAdapter);
        refreshSelectionState();

        setTintColor(R.color.primary_dark_blue);

        updateBottomBarVisibility();
    }

    /**
     * Puts fromSource and options into the intent, while the images go to the static list instead.
     * A null tag makes addAll throw NullPointerException before anything is launched.
     */
    public static void startSelect(Context context, ArrayList<AbsImageInfo> tag, int fromSource, int options) {
        Intent selectIntent = new Intent(context, SelectActivity.class);
        if (null == sPendingImages) {
            sPendingImages = new ArrayList<>();
        }
        sPendingImages.addAll(tag);
        selectIntent.putExtra("extra_from_source", fromSource);
        selectIntent.putExtra("extra_option_int", options);
        context.startActivity(selectIntent);
    }

    //备份选择的照片
    private void backupSelectedPhotos() {
        // Checks run in order: adapter, non-null list, non-empty selection (toast), then network
        // (toast), so nothing is uploaded while offline.
        if (null == selectAdapter) {
            return;
        }
        final List<AbsImageInfo> items = selectAdapter.getSelectedImages();
        if (null == items) {
            return;
        }
        if (items.size() <= 0) {
            ToastUtils.show(R.string.photo_view_delete_photo_none_tips, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) { // 无网络
            ToastUtils.show(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        // Each selected item is cast to ImageInfo, so the selection may only hold ImageInfo
        // instances, or the cast throws ClassCastException.
        ArrayList<ImageInfo> buildImms = new ArrayList<>();
        for (AbsImageInfo info : items) {
            buildImms.add((ImageInfo) info);
        }
        // A true result from the uploader finishes the activity, and the login prompt below is
        // requested only when the uploader returned false.
        boolean uploadStarted = false;
        if (null == album) {
            if (CloudAlbumUploader.getInstance().uploadToDefaultAlbum(buildImms)) {
                uploadStarted = true;
                finish();
            }
        } else {
            if (CloudAlbumUploader.getInstance().uploadPhotosToAlbum(album, buildImms)) {
                uploadStarted = true;
                finish();
            }
        }
        // backup for login
        if (!uploadStarted) {
            LoginPrompt loginPrompt = LoginPrompt.fromActivity(this);
            loginPrompt.setTitle(getString(R.string.dialog_login_msg_backup));
            // When the prompt reports a login result, the original items are uploaded through
            // GalleryActionUtils with the same album and source, and the screen closes only on
            // that upload's onSuccess.
            loginPrompt.show(new LoginCallback() {
                @Override
                public void onLoginResult(boolean success) {
                    GalleryActionUtils.uploadImages(
                            SelectActivity.this,
                            album,
                            items,
                            fromSource,
                            new GalleryActionUtils.UploadProgressCallback() {
                                @Override
                                public void onSuccess(int allCount, long waitUploadSize) {
                                    finish();
                                }
                            },
                            false);
                }
            });
        }
        // Reached after either a started upload or a shown login prompt, so sources 24 and 25
        // report once per tap that gets past the checks above.
        if (fromSource == 24) {
            // 统计
            ReportFacade.report(80091);
        } else if (fromSource == 25) {
            // 统计
            ReportFacade.report(80579);
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // In the privacy flow only items whose imageInfo.status is -1 or 2 can be toggled, and
        // taps on others return with no change. A null item or imageInfo skips the check and is
        // toggled.
        if (selectAdapter.isSelectionEnabled() && fromSource == 26) {
            // 空间加密--添加照片 状态不符的照片不可选择
            GalleryItem item = selectAdapter.getItem(position);
            if (item != null && item.imageInfo != null) {
                if (item.imageInfo.status != -1 && item.imageInfo.status != 2) {
                    return;
                }
            }
        }
        // toggleSelection changes only the adapter, so refreshSelectionState must follow to update
        // the title and buttons.
        selectAdapter.toggleSelection(position);
        refreshSelectionState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_editor:
                finish();
                break;
            case R.id.iv_editor_center:
                break;
            case R.id.tv_bottom_wide:
                // The wide button reaches handleBottomAction only for sources 22 to 26 and 256 or
                // above, so taps from source 21 do nothing.
                if (fromSource >= 256
                        || fromSource == 22
                        || fromSource == 23
                        || fromSource == 25
                        || fromSource == 24
                        || fromSource == 26) {
                    handleBottomAction();
                }
                break;
            case R.id.tv_editor_right:
                // isAllSelected decides whether this tap selects everything or clears the
                // selection, and refreshSelectionState then updates the labels.
                if (fromSource == 21 || fromSource == 26) {
                    if (!selectAdapter.isAllSelected()) {
                        selectAdapter.selectAll(true);
                    } else {
                        selectAdapter.clearSelection();
                    }
                    refreshSelectionState();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        // Extras are read before initViews because the adapter is built with fromSource. The
        // pending list is queued last, after the adapter exists and the EventBus subscription is
        // in place.
        readIntentExtras8();
        initViews();
        // The isRegistered check keeps the same subscriber from being registered twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        postSelectOptionEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (selectAdapter != null) {
            // Pending adapter tasks are cancelled and scrolling stopped before the shared pending
            // list is released.
            selectAdapter.cancelTasks();
        }
        if (null != recyclerView) {
            recyclerView.stopScroll();
        }
        // The list is cleared and set to null only when it holds items, so an empty list stays
        // allocated and the next startSelect reuses it.
        if (null != sPendingImages && sPendingImages.size() > 0) {
            sPendingImages.clear();
            sPendingImages = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onTaskRunning(String tag) {
    }

    @Override
    public void onTaskPrepare(String tag) {
    }

    @Override
    public void onTaskFinished(String tag) {
    }

    @Override
    public void onItemLongClick(View v, int position) {

    }

    /**
     * Delivered on the main thread. Only source 26 with event id 6 is handled: each listed image's
     * row is found by path and redrawn, and paths the adapter does not hold (negative position)
     * are skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageListEvent event) {
        if (fromSource == 26) { //更新图片状态 - 空间加密
            if (event.getEventId() == 6) {
                if (event.imageList != null && event.imageList.size() > 0) {
                    for (int i = 0; i < event.imageList.size(); i++) {
                        ImageInfo imageInfo = event.imageList.get(i);
                        int pos = selectAdapter.findPositionByPath(imageInfo.path);
                        if (pos >= 0) {
                            selectAdapter.notifyItemChanged(pos);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fromSource == 26) {
            // The value returned here is kept in privacyState and fed back on the next stop and
            // resume.
            privacyState = GestureLauncher.openGesturePassword(privacyState, this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (fromSource == 26) {
            // Stopping feeds the current state through toNonZero so the next onResume passes the
            // converted value to openGesturePassword.
            privacyState = GestureLauncher.toNonZero(privacyState);
        }
    }
}
