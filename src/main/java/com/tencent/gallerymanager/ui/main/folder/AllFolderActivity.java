/*
 * Shows every folder that FolderManager reports in a vertical list, opens a folder on tap, and
 * lets the user select folders for deletion in an edit mode entered by long-press. Edit mode swaps
 * the normal top bar for an editor bar, and the editor bar's title tracks how many folders are
 * selected. Deletion asks for confirmation and removes the folders from the adapter at once. The
 * folders are then deleted in the background, either through the recent-delete executor or through
 * a static AsyncTask, and a loading dialog stays up until that work ends. The activity is
 * registered on EventBus from onCreate to onDestroy and reloads the list on FlagEvents; onResume
 * asks FolderManager to sync.
 */
package com.tencent.gallerymanager.ui.main.folder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloud.FolderManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.event2.FlagEvent;
import com.tencent.gallerymanager.model.FolderInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.recentdelete.business.RecentDeleteManager;
import com.tencent.gallerymanager.ui.adapter.DataLoadAdapter;
import com.tencent.gallerymanager.ui.adapter.FolderListAdapter;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import android.app.Dialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.dialog.RecentDeleteDialog;
import com.tencent.gallerymanager.ui.main.classification.ClassifyDetailCommonActivity;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own adapter item-click, long-click and task listener, and as the click listener for
 * the back, delete and close-editor buttons.
 */
public class AllFolderActivity extends BaseFragmentTintBarActivity implements
        DataLoadAdapter.TaskListener, ViewClickCallback, ViewLongClickCallback, View.OnClickListener {

    private View moreButton;

    private View topBarShadow;
    /**
     * 空白提示
     */
    private View emptyView;

    private TextView editorRightButton;

    private View rootView;

    private View topBar;
    /**
     * 顶部编辑模式布局
     */
    private View editorTopBar;
    private RecyclerView recyclerView;
    /**
     * Glide bitmap request with center-crop, built once in initView and shared with the adapter
     * for every folder thumbnail.
     */
    private RequestBuilder<Bitmap> bitmapRequest;
    /**
     * Holds the folder list, the edit-mode flag and the current selection; most methods here read
     * or change it.
     */
    private FolderListAdapter adapter;
    private TextView topBarTitle;
    private TextView editorTitle;
    /**
     * 顶部编辑模式关闭按钮
     */
    private View closeEditorButton;

    private View backButton;


    /**
     * 删除选中的文件夹
     */
    private void deleteSelectedFolders() {
        String deleteNoneText;
        String deleteTitleText;
        String deleteTipsText;
        deleteNoneText = getString(R.string.photo_view_delete_photo_none_tips);
        deleteTitleText = getString(R.string.folder_delete_title);
        deleteTipsText = getString(R.string.folder_delete_tips);

        // An empty or null selection stops here with a toast, so no confirmation dialog is shown.
        final ArrayList<FolderInfo> folderInfos = adapter.getSelectedFolders();

        if (folderInfos == null || folderInfos.size() <= 0) {
            ToastUtils.showToast(deleteNoneText, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        // The folders are copied into a list owned by this method before clearSelection runs
        // below, so the delete works on a fixed set whatever clearSelection does to the adapter's
        // own list.
        final ArrayList<FolderInfo> folderList = new ArrayList<>();
        folderList.addAll(folderInfos);


        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, Activity.class);
        builder.setTitle(deleteTitleText);
        builder.setMessage(deleteTipsText);
        // The delete action is wired to the negative button and cancel to the positive one; the
        // cancel listener does nothing and only lets the dialog close.
        builder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Defaults to moving folders to recent-delete; only a RecentDeleteDialog can
                // switch this off through its checkbox field.
                boolean isAddToRecentDelete = true;
                if (dialogInterface instanceof RecentDeleteDialog) {
                    RecentDeleteDialog deleteDialog = (RecentDeleteDialog) dialogInterface;
                    isAddToRecentDelete = deleteDialog.mIsAddToRecentDelete;
                }

                DialogParams p = new DialogParams(AllFolderActivity.this);
                p.message = GalleryActionUtils.getStringRes(R.string.please_wait);
                p.canceledOnTouchOutside = (false);
                // The loading dialog cannot be dismissed by an outside touch; only the background
                // delete path closes it when it completes.
                final BaseDialog dialog = new LoadingDialog(AllFolderActivity.this, p);
                dialog.show();

                if (isAddToRecentDelete) {
                    // 添加到回收站
                    adapter.clearSelection();
                    adapter.removeFolders(folderList);
                    updateSelectCount();
                    // Recent-delete path: deleteFolders runs on the recent-delete executor, and
                    // its onFinish callback is the only place that closes the loading dialog on
                    // this path.
                    RecentDeleteManager.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            FolderManager.getInstance().deleteFolders(folderList, new ImageManager.ImageOperationCallback() {
                                @Override
                                public void onComplete(ArrayList<ImageInfo> imagePathInfoArrayList) {

                                }

                                @Override
                                public void onFinish() {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }

                                @Override
                                public void onItemProcessed(ImageInfo imageInfo) {

                                }
                            });
                        }
                    });
                } else {
                    // 直接删除
                    adapter.clearSelection();
                    adapter.removeFolders(folderList);
                    updateSelectCount();
                    // Only the direct-delete path sends the per-category delete reports.
                    reportDeletedFolders(folderList);
                    DeleteParams deleteParams = new DeleteParams(folderList, dialog);
                    new DeleteTask().execute(deleteParams);
                }

            }
        });

        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        Dialog baseDialog = builder.createDialog(20);
        baseDialog.show();
    }

    /**
     * Estimates how far the list has scrolled, treating every row as the height of the first
     * attached child. Example: rows 200 px tall, first visible position 2, and that child's
     * decorated bottom at 120 gives 200 * 3 - 120 = 480. The result is 0 when the list is empty or
     * at the top.
     */
    private int getScrollDistance() {
        int scrollDistance = 0;
        if (recyclerView != null && adapter != null && adapter.getItemCount() > 0) {
            View firstItemView = recyclerView.getChildAt(0);
            if (firstItemView != null) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int pos = layoutManager.findFirstVisibleItemPosition();
                scrollDistance = firstItemView.getHeight() * (pos + 1) - layoutManager.getDecoratedBottom(firstItemView);
                // Negative results, which can occur when the decorated bottom is below the raw row
                // height, are clamped to 0 so the shadow logic reads them as being at the top.
                if (scrollDistance <= -1) {
                    scrollDistance = 0;
                }


            }
        }
        return scrollDistance;
    }

    /**
     * Shows the formatted selection count in the editor title, or a zero-selection hint when
     * nothing is selected; it is called after every change to the selection or the list.
     */
    private void updateSelectCount() {
        int selectCount = adapter.getSelectedCount();
        if (selectCount > 0) {
            String fmtSelect = String.format(getString(R.string.select_count), selectCount);
            editorTitle.setText(fmtSelect);
        } else {
            editorTitle.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
        }
    }

    /**
     * Sends one general folder-delete report, then at most one report per category for this call.
     * The checks run in a fixed order: video, WeChat, QQ, Weibo, screenshot, GIF, and then a
     * catch-all.
     */
    private void reportDeletedFolders(List<FolderInfo> list) {
        if (list == null) {
            return;
        }

        // folder删除
        ReportFacade.report(80194);

        boolean hasVideo = false;
        boolean hasWX = false;
        boolean hasQQ = false;
        boolean hasWB = false;
        boolean hasSC = false;
        boolean hasGif = false;
        boolean hasOther = false;

        // Each has-flag makes sure a category's event is sent at most once, however many deleted
        // folders match that category.
        for (FolderInfo info: list) {
            if (!hasVideo && info.isVideo()) {
                ReportFacade.report(80196);
                hasVideo = true;
            } else if (!hasWX && info.isWeiXin()) {
                ReportFacade.report(80198);
                hasWX = true;
            } else if (!hasQQ && info.isQQ()) {
                ReportFacade.report(80199);
                hasQQ = true;
            } else if (!hasWB && info.isWeiBo()) {
                ReportFacade.report(80200);
                hasWB = true;
            } else if (!hasSC && info.isScreenShot()) {
                ReportFacade.report(80197);
                hasSC = true;
            } else if (!hasGif && info.isGif()) {
                ReportFacade.report(80195);
                hasGif = true;
            } else if (!hasOther) {
                ReportFacade.report(80201);
                hasOther = true;

            }
        }

    }

    /**
     * Applies an edit-mode flag. Flags 3, 4 and 6 show the editor bar, turn on edit mode and set
     * the white gradient tint. Flag 5 restores the normal bar and tint. Any other value changes
     * nothing but still refreshes the rows and the title.
     */
    private void switchEditMode(int flag) {
        if (adapter != null) {
            switch (flag) {
                case 3: {
                    topBar.setVisibility(View.INVISIBLE);
                    editorTopBar.setVisibility(View.VISIBLE);
                    adapter.setEditMode(true);

                    setTintDrawable(R.drawable.primary_white_gradient, true);
                }
                break;
                case 4: {
                    // Entering edit mode through flag 4 is refused with a toast when the list is
                    // empty; this early return also skips the refresh and the count update below.
                    if (adapter.getItemCount() < 1) {
                        ToastUtils.showToastById(R.string.cloud_album_can_not_editor, ToastUtils.TipType.TYPE_ORANGE);
                        return;
                    }
                    topBar.setVisibility(View.INVISIBLE);
                    editorTopBar.setVisibility(View.VISIBLE);
                    adapter.setEditMode(true);
                    setTintDrawable(R.drawable.primary_white_gradient, true);
                }
                break;
                case 5: {
                    topBar.setVisibility(View.VISIBLE);
                    editorTopBar.setVisibility(View.INVISIBLE);
                    adapter.setEditMode(false);
                    updateTintColor();


                }
                break;
                case 6: {
                    topBar.setVisibility(View.INVISIBLE);
                    editorTopBar.setVisibility(View.VISIBLE);
                    adapter.setEditMode(true);
                    setTintDrawable(R.drawable.primary_white_gradient, true);
                }
                break;

            }
            // Rebinds every row so the selection UI appears or disappears at once across the whole
            // list.
            adapter.notifyDataSetChanged();
        }
        updateSelectCount();
    }

    private void toggleItem(int pos) {
        // Negative positions, such as RecyclerView's -1 for a row with no adapter position, are
        // ignored.
        if (pos > -1) {
            adapter.toggleSelection(pos);
            adapter.notifyItemChanged(pos);
        }
    }

    private void initView() {
        ArrayList<FolderInfo> albumList;

        // The adapter and the empty view both start from this single snapshot; later changes
        // arrive through onEvent.
        albumList = FolderManager.getInstance().getFolderInfos(true);


        bitmapRequest = Glide.with(this).asBitmap().apply(RequestOptions.centerCropTransform());
        adapter = new FolderListAdapter(this, albumList, bitmapRequest, 0);
        adapter.setItemClickListener(this);
        adapter.setCheckListener(this);

        rootView = findViewById(R.id.rl_root);

        // The layout manager must be set before the adapter so the list can lay out its rows.
        NCLinearLayoutManager staggeredGridLayoutManager = new NCLinearLayoutManager(this);
        staggeredGridLayoutManager.setModuleName("all_folder");
        recyclerView = findViewById(R.id.rv_recycler_view);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setAdapter(adapter);

        emptyView = findViewById(R.id.rl_none_photo);
        moreButton = findViewById(R.id.iv_more);
        editorRightButton = findViewById(R.id.tv_editor_right);
        backButton = findViewById(R.id.iv_back);
        closeEditorButton = findViewById(R.id.iv_close_editor);
        topBar = findViewById(R.id.include_top_bar);
        editorTopBar = findViewById(R.id.include_editor_top_bar);
        editorTitle = findViewById(R.id.tv_editor_title);
        topBarTitle = findViewById(R.id.tv_top_bar_title);
        topBarShadow = findViewById(R.id.iv_top_bar_shadow);

        recyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        if (adapter == null) {
                            return;
                        }
                        // The top-bar shadow always shows in edit mode; otherwise it shows only
                        // when the list is scrolled away from the top.
                        if (adapter.isEditMode()) {
                            setShadowVisible(true);
                        } else if (getScrollDistance() == 0) {
                            setShadowVisible(false);
                        } else {
                            setShadowVisible(true);
                        }
                    }
                });
        setShadowAnimate(topBarShadow);

        editorRightButton.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.INVISIBLE);
        topBarTitle.setText(R.string.str_classify_folder_all);

        // The editor bar's right button is used as the delete button for the current selection.
        editorRightButton.setText(getText(R.string.delete));
        backButton.setOnClickListener(this);
        editorRightButton.setOnClickListener(this);
        closeEditorButton.setOnClickListener(this);

        // The empty view is set from the first load; after that only onTaskFinished updates it.
        showEmptyView(CollectionUtils.isCollectionEmpty(albumList));
    }

    private void showEmptyView(boolean flag) {
        if (emptyView != null) {
            if (flag) {
                emptyView.setVisibility(View.VISIBLE);

            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Starts the activity with no extras; it loads all of its data itself in initView.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AllFolderActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onItemClick(View view, int position) {
        // In edit mode a tap toggles the row's selection; outside edit mode it reports one
        // folder-category event and opens the folder.
        if (adapter != null && adapter.isEditMode()) {
            toggleItem(position);
            updateSelectCount();
        } else {
            if (adapter == null) {
                return;
            }

            FolderInfo info = adapter.getFolder(position);

            if (info != null) {

                // The category checks run in a fixed order, so a folder matching several is
                // reported under the first match, camera first.
                if (info.isCamera()) {
                    // 相册-相机
                    ReportFacade.report(80184);
                } else if (info.isVideo()) {
                    // 视频
                    ReportFacade.report(80186);
                } else if (info.isWeiXin()) {
                    // 微信
                    ReportFacade.report(80188);
                } else if (info.isQQ()) {
                    // QQ
                    ReportFacade.report(80189);
                } else if (info.isWeiBo()) {
                    // 微博
                    ReportFacade.report(80190);
                } else if (info.isScreenShot()) {
                    // 截屏
                    ReportFacade.report(80187);
                } else if (info.isGif()) {
                    // Gif动图
                    ReportFacade.report(80185);
                } else {
                    // 其他
                    ReportFacade.report(80191);
                }

                ClassifyDetailCommonActivity.start(this, 1, -10003, info.name, info);
            }


        }
    }

    @Override
    public void onTaskPrepare(String taskType) {

    }

    @Override
    public void onTaskRunning(String process) {

    }

    @Override
    public void onTaskFinished(String taskType) {
        // The empty view shows when there is no adapter or no items are left, for example after
        // the last folder is deleted.
        final boolean isFinal = adapter == null || adapter.getItemCount() < 1;
        showEmptyView(isFinal);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // Vibrates for 100 ms, then toggles edit mode: flag 5 leaves it, and flag 4 enters it
        // unless the list is empty.
        GalleryActionUtils.vibrate(100L);
        switchEditMode(adapter.isEditMode() ? 5 : 4);
        // 切换编辑态
        ReportFacade.report(80193);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Closing the editor uses the same exit path as the back key in edit mode.
            case R.id.iv_close_editor:
                switchEditMode(5);
                break;

            case R.id.tv_editor_right:
                deleteSelectedFolders();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, which looks up every view by id.
        setContentView(R.layout.activity_all_folder);
        initView();
        // The isRegistered guard avoids the exception EventBus throws when the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recyclerView != null) {
            // Stops any fling still running so no scroll callbacks reach the destroyed activity.
            recyclerView.stopScroll();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread because it replaces the adapter data and updates the title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FlagEvent event) {
        switch (event.code) {
            // Codes 0, 1 and 2 reload the folder list only when the event is enabled; code 3
            // reloads it unconditionally; any other code is ignored.
            case 0:
            case 1:
            case 2:
                if (event.enabled) {
                    ArrayList<FolderInfo> albumList = FolderManager.getInstance().getFolderInfos(true);
                    adapter.setFolders(albumList);
                    updateSelectCount();
                }
                break;
            case 3:
                ArrayList<FolderInfo> albumList = FolderManager.getInstance().getFolderInfos(true);
                adapter.setFolders(albumList);
                updateSelectCount();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is Android's back key. In edit mode it leaves edit mode and consumes the
        // event instead of closing the activity.
        if (4 == event.getKeyCode()) {
            if (adapter != null && adapter.isEditMode()) {

                switchEditMode(5);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the count label on return and asks FolderManager to sync.
        updateSelectCount();
        FolderManager.getInstance().requestSync();
    }

    /**
     * Static, so it holds no reference to the activity; it gets the folders and the loading dialog
     * only through DeleteParams.
     */
    private static class DeleteTask extends AsyncTask<DeleteParams, Integer, Integer> {
        private ArrayList<FolderInfo> folderInfos;
        private BaseDialog dialog;

        @Override
        protected Integer doInBackground(DeleteParams... params) {

            // Only the first params entry is read; if it is missing, the fields stay null and
            // deleteFolders receives a null list.
            if (params != null && params[0] != null) {
                folderInfos = params[0].folders;
                dialog = params[0].dialog;
            }

            // Any exception from deleting is printed and swallowed, and the task still returns 0,
            // so onPostExecute always runs and dismisses the dialog.
            try {
                FolderManager.getInstance().deleteFolders(folderInfos, null);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (dialog != null) {
                dialog.dismiss();
            }
            super.onPostExecute(integer);
        }
    }

    /**
     * Carries the folder list and loading dialog from the direct-delete path into DeleteTask,
     * since AsyncTask takes one parameter type.
     */
    private static class DeleteParams {
        private ArrayList<FolderInfo> folders;
        private BaseDialog dialog;

        public DeleteParams(ArrayList<FolderInfo> folderList, BaseDialog d) {
            this.folders = folderList;
            this.dialog = d;
        }
    }
}
