/*
 * Lists the photo folders from FolderManager and lets the user switch into an edit mode, select
 * folders and confirm their deletion in a dialog. The list starts from the folders FolderManager
 * returns and shows a loading view while that is empty. onResume asks FolderManager to sync, and a
 * FlagEvent with code 0, 1 or 2, handled on the main thread, reloads the adapter and hides the
 * loading view. refreshHeader keeps the selected count and the edit button in step with the
 * adapter. The EventBus registration made in initViews is removed in onDestroy.
 */
package com.tencent.gallerymanager.ui;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.FolderInfo;
import com.tencent.gallerymanager.callback.PhotoChangeListener;
import com.tencent.gallerymanager.callback.PhotoListener;
import com.tencent.gallerymanager.event2.FlagEvent;
import com.tencent.gallerymanager.cloud.FolderManager;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.adapter.FolderAdapter;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.dialog.LoadingDialogBuilder;
import com.tencent.gallerymanager.ui.view.CustomLoadingView;
import com.tencent.gallerymanager.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FolderListActivity extends BaseActivity implements View.OnClickListener {
    //<editor-fold desc="绘制UI">
    private RecyclerView recyclerView;
    /**
     * Tracks the adapter's edit mode; only setEditMode writes it, and both back paths read it to
     * decide between leaving edit mode and closing.
     */
    boolean editMode;
    FolderAdapter adapter;
    private com.bumptech.glide.RequestBuilder requestManager;
    private ImageView moreButton;
    private View editBar;
    private View closeButton;
    private TextView selectedCountText;
    private CustomLoadingView loadingView;
    /**
     * Built during field initialization, so both listeners already exist when initViews passes
     * them to the adapter.
     */
    private PhotoListener selectionListener = new FolderSelectionListener(this);
    private PhotoChangeListener folderListener = new FolderChangeListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        // Paired with EventBus.getDefault().unregister(this) in onDestroy. FolderEvent is handled in onEventMainThread.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_folder_list);
        findViewById(R.id.main_title_back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.main_title_tv)).setText(R.string.folder);
        moreButton = (ImageView) findViewById(R.id.main_title_more_btn);
        moreButton.setImageResource(R.drawable.btn_title_edit);
        moreButton.setOnClickListener(this);
        editBar = findViewById(R.id.top_bar_edit);
        // The edit bar stays hidden until setEditMode(true) shows it.
        editBar.setVisibility(View.INVISIBLE);
        // The shared edit bar's upload button is hidden because this screen offers only deletion.
        findViewById(R.id.photo_editor_upload_button_thumb).setVisibility(View.INVISIBLE);
        closeButton = findViewById(R.id.photo_editor_close_button);
        closeButton.setOnClickListener(this);
        findViewById(R.id.photo_editor_delete_button_thumb).setOnClickListener(this);
        selectedCountText = (TextView) findViewById(R.id.photo_selected_count_text);
        loadingView = (CustomLoadingView) findViewById(R.id.loading_layout);
        requestManager = com.bumptech.glide.Glide.with(this)
                .asBitmap()
                .apply(RequestOptions.centerCropTransform());
        // A null or empty result shows the loading view; it stays up until a FlagEvent reloads the
        // list.
        ArrayList folderInfos = FolderManager.getInstance().getFolderInfos(false);
        if (folderInfos != null && folderInfos.size() > 0) {
            showLoading(false);
        } else {
            showLoading(true);
        }
        adapter = new FolderAdapter(this, folderInfos, requestManager);
        adapter.setPhotoListener(selectionListener);
        adapter.setPhotoChangeListener(folderListener);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    //刷新 数据视图
    @Override
    protected void onResume() {
        super.onResume();
        // Running refreshHeader on every resume keeps the count and the edit button current after
        // another screen was in front; requestSync asks for fresh data, and onEventMainThread
        // reloads the list when the matching FlagEvent arrives.
        refreshHeader();
        FolderManager.getInstance().requestSync();
    }

    //</editor-fold>

    //<editor-fold desc="主要方法">
    private void showLoading(boolean isStart) {
        if (isStart) {
            loadingView.show();
        } else {
            loadingView.hide();
        }
    }

    //事件 监听
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FlagEvent event) {
        // Any other code is ignored, so for example an event with code 3 leaves the loading view
        // and the list untouched.
        if (event.code == 0 || event.code == 1 || event.code == 2) {
            showLoading(false);
            adapter.setData(FolderManager.getInstance().getFolderInfos(false));
            refreshHeader();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //刷新 视图头部分
    final void refreshHeader() {
        // With three folders selected the header reads "3"; with none selected it shows the
        // zero-selection tip string instead.
        int selectedTotal = adapter.getSelectedCount();
        if (selectedTotal > 0) {
            this.selectedCountText.setText(String.valueOf(selectedTotal));
        } else {
            this.selectedCountText.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
        }

        // With no folders the edit button is hidden, so edit mode cannot be entered from the title
        // bar on an empty list.
        if (adapter.getFolderCount() < 1) {
            moreButton.setVisibility(View.INVISIBLE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
        }
    }

    //删除 指定位置 图片数据
    private void removeItemAt(int globalPosition) {
        // Negative positions are ignored.
        if (globalPosition > -1) {
            adapter.removeItem(globalPosition);
            adapter.notifyItemChanged(globalPosition);
        }
    }

    //切换 编辑模式
    final void setEditMode(boolean editEnabled) {
        editMode = editEnabled;
        editBar.setVisibility(editEnabled ? View.VISIBLE : View.INVISIBLE);
        adapter.setEditMode(editEnabled);
        // notifyDataSetChanged is needed because every row's appearance depends on edit mode, not
        // just a single item.
        adapter.notifyDataSetChanged();
        refreshHeader();
    }

    @Override
    public void onBackPressed() {
        // The first back press only leaves edit mode and a second press closes the screen, the
        // same as the title bar's back button.
        if (editMode) {
            setEditMode(false);
            return;
        }
        finish();
    }

    //</editor-fold>

    //<editor-fold desc="点击事件">
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_editor_close_button:
                setEditMode(false);
                break;

            case R.id.photo_editor_delete_button_thumb:
                showDeleteConfirm();
                break;
            case R.id.main_title_back_btn:
                if (editMode) {
                    setEditMode(false);
                } else {
                    finish();
                }
                break;

            case R.id.main_title_more_btn:
                setEditMode(!editMode);
                // Reported on every press, whether edit mode is being turned on or off.
                ReportFacade.report(80192);
                break;

            default:
                break;
        }
    }

    //呼出 删除提示
    private void showDeleteConfirm() {
        String noTip = getString(R.string.photo_view_delete_photo_none_tips);
        String title = getString(R.string.folder_delete_title);
        String msg = getString(R.string.folder_delete_tips);
        ArrayList list = adapter.getSelectedItems();
        // A null or empty selection shows the no-selection toast instead of opening the dialog.
        if (list != null && list.size() > 0) {
            // The confirm listener gets its own list, so later changes to the list returned by the
            // adapter do not reach it.
            ArrayList imageInfos = new ArrayList();
            imageInfos.addAll(list);
            LoadingDialogBuilder builder = new LoadingDialogBuilder(this, Activity.class);
            // The selected count fills the format placeholder in the delete message, so deleting
            // two folders puts 2 into the text.
            builder.setTitle(title).setMessage((CharSequence) String.format(msg, list.size()))
                    .setPositiveButton(R.string.delete, new FolderDeleteConfirmListener(this, imageInfos))
                    .setNegativeButton(R.string.cancel, new FolderDeleteCancelListener(this));
            builder.create(2).show();
            return;
        }
        ToastUtil.show(noTip);

    }

    /**
     * A null list reports nothing. Otherwise 80194 is reported once, and each category id at most
     * once per call. The checks run in a fixed order, and a folder counts toward the first
     * category not yet reported that it matches. A folder matching none of the remaining checks
     * sets the last flag. So with two video folders, the first reports 80196 and the second, if
     * it matches nothing else left, reports 80201.
     */
    private void logItemTypes(List list) {
        if (list != null) {
            boolean hasTimeline = false;
            boolean hasImport = false;
            boolean hasGif = false;
            boolean hasVideo = false;
            boolean hasPhoto = false;
            boolean hasCloud = false;
            boolean hasWeChat = false;
            ReportFacade.report(80194); //埋点
            // The raw list is cast element by element, so anything other than a FolderInfo in it
            // throws a ClassCastException during the loop.
            for (FolderInfo data : (List<FolderInfo>) list) {
                if (!hasTimeline && data.isVideo()) {
                    ReportFacade.report(80196); //埋点
                    hasTimeline = true;
                    continue;
                }
                if (!hasWeChat && data.isWeiXin()) {
                    ReportFacade.report(80198);//埋点
                    hasWeChat = true;
                    continue;
                }
                if (!hasCloud && data.isQQ()) {
                    ReportFacade.report(80199);//埋点
                    hasCloud = true;
                    continue;
                }
                if (!hasPhoto && data.isWeiBo()) {
                    ReportFacade.report(80200);//埋点
                    hasPhoto = true;
                    continue;
                }
                if (!hasGif && data.isScreenShot()) {
                    ReportFacade.report(80197);//埋点
                    hasGif = true;
                    continue;
                }
                if (!hasVideo && data.isGif()) {
                    ReportFacade.report(80195);//埋点
                    hasVideo = true;
                    continue;
                }
                if (!hasImport) {
                    ReportFacade.report(80201);//埋点
                    hasImport = true;
                    continue;
                }
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="外部访问">
    public static void start(Context context) {
        Intent intent = new Intent(context, FolderListActivity.class);
        // Any exception from startActivity is caught and dropped, so the caller gets no error and
        // no screen opens.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }
    //</editor-fold>
}
