/*
 * Lists the folders returned by AppConfig.getInstance().getFolderList() and lets the user either
 * open one or switch into an edit mode to select and delete folders. initViews builds a
 * FolderAdapter over that list and registers this activity as its selection and action listener,
 * so taps and long presses come back to onItemClick and onItemLongClick. setEditMode swaps the
 * normal top bar for the editor bar and flips the adapter's edit flag. updateSelectCount keeps the
 * editor title in step with the adapter's selection. FolderUpdateEvent posts arrive through
 * EventBus, which is registered in onCreate and unregistered in onDestroy, and they reload the
 * list from AppConfig.
 */
package com.tencent.gallerymanager.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bean.PhotoItem;
import com.tencent.gallerymanager.event.FolderUpdateEvent;
import com.tencent.gallerymanager.listener.ImageActionListener;
import com.tencent.gallerymanager.listener.ImageSelectionListener;
import com.tencent.gallerymanager.data.AppConfig;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.adapter.DataChangeListener;
import com.tencent.gallerymanager.ui.adapter.FolderAdapter;
import com.tencent.gallerymanager.ui.base.BaseActivity2;
import com.tencent.gallerymanager.ui.dialog.DialogBuilder;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AllFolderActivity extends BaseActivity2 implements View.OnClickListener, ImageSelectionListener, ImageActionListener, DataChangeListener {

    private final String TAG = AllFolderActivity.class.getSimpleName();

    private View rootLayout;
    private View topBar;
    private View editorTopBar;
    private RecyclerView recyclerView;
    /**
     * Glide bitmap request with a center-crop transform, built once in initViews and handed to
     * FolderAdapter so the adapter reuses the same options.
     */
    private RequestBuilder<Bitmap> thumbRequest;
    /**
     * Created in initViews; onClick, onItemLongClick and updateSelectCount use it without a null
     * check, so they rely on initViews having run first.
     */
    FolderAdapter adapter;
    private TextView editorTitle;
    private TextView topBarTitle;
    private View topBarShadow;
    private View backButton;
    private View moreButton;
    private TextView editorRightText;
    private View closeEditorButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_folder);

        initViews();

        // Pairs with the unregister in onDestroy; while registered, greenrobot EventBus delivers
        // FolderUpdateEvent posts to onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The editor title is recomputed each time the screen comes back to the front, so it
        // matches the adapter's current selection.
        updateSelectCount();
        AppConfig.getInstance().refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Halts any fling still in progress, so the scroll listener gets no further callbacks
        // after the activity is destroyed.
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        //获取相册数据
        ArrayList<PhotoItem> listAll = AppConfig.getInstance().getFolderList();
        thumbRequest = Glide.with(this).asBitmap().apply(com.bumptech.glide.request.RequestOptions.centerCropTransform());
        adapter = new FolderAdapter(this, listAll, thumbRequest);
        // The casts pick the listener interfaces this activity implements; the adapter calls back
        // into onItemClick and onItemLongClick through them.
        adapter.setImageSelectionListener((ImageSelectionListener) this);
        adapter.setImageActionListener((ImageActionListener) this);

        rootLayout = findViewById(R.id.rl_root);
        recyclerView = (RecyclerView) findViewById(R.id.rv_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        moreButton = findViewById(R.id.iv_more);
        editorRightText = (TextView) findViewById(R.id.tv_editor_right);
        backButton = findViewById(R.id.iv_back);
        closeEditorButton = findViewById(R.id.iv_close_editor);
        topBar = findViewById(R.id.include_top_bar);
        editorTopBar = findViewById(R.id.include_editor_top_bar);
        editorTitle = (TextView) findViewById(R.id.tv_editor_title);
        topBarTitle = (TextView) findViewById(R.id.tv_top_bar_title);
        topBarShadow = findViewById(R.id.iv_top_bar_shadow);
        recyclerView = (RecyclerView) findViewById(R.id.rv_recycler_view);
        recyclerView.addOnScrollListener(new FolderScrollListener(this));
        initTopBarShadow(topBarShadow);

        // The editor bar's right-hand text is used as the delete action; onClick routes its id to
        // showDeleteDialog.
        editorRightText.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.INVISIBLE);

        topBarTitle.setText(R.string.str_all_folder);
        editorRightText.setText(getText(R.string.delete));

        backButton.setOnClickListener(this);
        editorRightText.setOnClickListener(this);
        closeEditorButton.setOnClickListener(this);

        // Called last, after topBar and recyclerView are assigned, because getTopView and
        // getBottomView return those fields.
        setSystemBarAdjustEnabled(true);
    }

    final int getScrollOffset() {

        // Returns 0 if there is no list, no adapter, adapter.a() is not above 0, or no child view
        // is attached. The estimate assumes every row has the first visible child's height.
        if (recyclerView != null && adapter != null && adapter.a() > 0) {
            View view = recyclerView.getChildAt(0);
            if (view != null) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Worked example: first visible position 2, child height 300 and decorated bottom
                // 100 give (2 + 1) * 300 - 100 = 800; a negative result is clamped to 0 on the
                // next line.
                int offset = ((layoutManager.findFirstVisibleItemPosition() + 1) * view.getHeight()) - layoutManager.getDecoratedBottom(view);
                return offset > -1 ? offset : 0;
            }
        }
        return 0;
    }

    /**
     * 调整上边距
     */
    @Override
    protected void adjustTopMargin(View view, int topHeight) {
        // Both the passed view and the editor bar are pushed down by topHeight, so whichever bar
        // is visible sits below the status bar. setMargins also resets left, right and bottom to
        // 0.
        if (view != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(0, topHeight, 0, 0);
            view.setLayoutParams(params);
        }
        if (editorTopBar != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editorTopBar.getLayoutParams();
            params.setMargins(0, topHeight, 0, 0);
            editorTopBar.setLayoutParams(params);
        }
    }

    @Override
    protected void adjustBottomMargin(View view, int bottomHeight) {
        if (view != null) {
            // Only the bottom margin is set to bottomHeight, and the other three margins are reset
            // to 0.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(0, 0, 0, bottomHeight);
            view.setLayoutParams(params);
        }
    }

    @Override
    protected View getTopView() {
        return topBar;
    }

    @Override
    protected View getBottomView() {
        return recyclerView;
    }


    /**
     * The DataChangeListener callbacks do nothing here; list reloads are driven by
     * onEventMainThread instead.
     */
    @Override
    public void beforeDataChange(String type) {
    }

    @Override
    public void onDataChanging(String type) {
    }

    @Override
    public void afterDataChange(String type) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks on ids other than these three are ignored.
        switch (id) {
            case R.id.iv_back:   //finish当前页面
                finish();
                break;
            case R.id.iv_close_editor:
                setEditMode(5);
                break;
            case R.id.tv_editor_right:
                showDeleteDialog();
                break;
        }
    }

    /**
     * 控制浏览模式与编辑模式的切换
     * 3、4、6 进入编辑模式（4 为长按进入，无数据时提示），5 退出编辑模式
     */
    private void setEditMode(int mode) {
        // Modes 3 and 6 behave the same. Mode 4 shows a toast and returns early when adapter.a()
        // is below 1, which skips adapter.e() and updateSelectCount. Any other value changes
        // nothing but still reaches adapter.e().
        if (adapter != null) {
            switch (mode) {
                case 3:
                    topBar.setVisibility(View.INVISIBLE);
                    editorTopBar.setVisibility(View.VISIBLE);
                    adapter.setEditMode(true);
                    break;
                case 4:
                    if (adapter.a() < 1) {
                        ToastUtils.show(R.string.cloud_album_can_not_editor, ToastUtils.TipType.TYPE_ORANGE);
                        return;
                    }
                    topBar.setVisibility(View.INVISIBLE);
                    editorTopBar.setVisibility(View.VISIBLE);
                    adapter.setEditMode(true);
                    break;
                case 5:
                    topBar.setVisibility(View.VISIBLE);
                    editorTopBar.setVisibility(View.INVISIBLE);
                    // Leaving edit mode also restores the status bar color to
                    // standard_trans_black.
                    setStatusBarColor(R.color.standard_trans_black);
                    adapter.setEditMode(false);
                    break;
                case 6:
                    topBar.setVisibility(View.INVISIBLE);
                    editorTopBar.setVisibility(View.VISIBLE);
                    adapter.setEditMode(true);
                    break;
                default:
                    break;
            }
            adapter.e();
        }
        // Runs after each completed mode change, so the editor title shows the selection count for
        // the new mode.
        updateSelectCount();
    }

    private void toggleItemSelection(int position) {
        // Negative positions such as RecyclerView.NO_POSITION (-1) are ignored, so no selection is
        // toggled.
        if (position > -1) {
            adapter.toggleSelection(position);
            adapter.c(position);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // In edit mode a tap only toggles selection and refreshes the title. Outside it, a tap
        // reports the item's category and opens the folder.
        if (adapter != null && adapter.isEditMode()) {
            toggleItemSelection(position);
            updateSelectCount();
        } else if (adapter != null) {
            PhotoItem photoItem = adapter.getItem(position);
            if (photoItem != null) {
                // The first matching flag in this chain decides the report. For example, an item
                // that is both an album and a favorite reports only the album code.
                if (photoItem.isAlbum()) {//点击相册
                    ReportFacade.report(80184);
                } else if (photoItem.isFavorite()) {//点了最爱
                    ReportFacade.report(80186);
                } else if (photoItem.isPet()) {//点了宠物
                    ReportFacade.report(80188);
                } else if (photoItem.isChild()) {//点了儿童
                    ReportFacade.report(80189);
                } else if (photoItem.isFood()) {//点了美食
                    ReportFacade.report(80190);
                } else if (photoItem.isScenery()) {//点了风景
                    ReportFacade.report(80187);
                } else if (photoItem.isStory()) {//点了美拍
                    ReportFacade.report(80185);
                } else {//就是其他
                    ReportFacade.report(80191);
                }

                // The folder's name and path are passed on to ClassifyDetailActivity.
                ClassifyDetailActivity.start(this, 1, -10003, photoItem.name, photoItem.path);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        GalleryActionUtils.vibrate(100L);
        // Long press toggles edit mode: inside edit mode it exits with 5, otherwise it tries 4,
        // which refuses when adapter.a() is below 1. The report on the next line is sent in both
        // cases, even when mode 4 refuses.
        setEditMode(adapter.isEditMode() ? 5 : 4);
        ReportFacade.report(80193);
    }

    final void updateSelectCount() {
        int count = adapter.getSelectedCount();
        // Example: 3 selected items give select_count_item formatted with 3; with 0 the
        // zero-selection tip is shown instead.
        if (count > 0) {
            String fmt = getString(R.string.select_count_item);
            editorTitle.setText(String.format(fmt, count));
        } else {
            editorTitle.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
        }
    }

    private void showDeleteDialog() {
        String noSelectMsg = getString(R.string.photo_view_delete_photo_none_tips);
        String dialogTitle = getString(R.string.folder_delete_title);
        String dialogMsg = getString(R.string.folder_delete_tips);
        ArrayList<PhotoItem> selectedList = adapter.getSelectedItems();
        // With a null or empty selection no dialog opens, only an orange toast.
        if (selectedList != null && selectedList.size() > 0) {
            //复制一份选中列表交给删除回调
            ArrayList<PhotoItem> photoItemList = new ArrayList<>();
            photoItemList.addAll(selectedList);
            DialogBuilder builder = new DialogBuilder(this, Activity.class);
            // The message is formatted with the selection size, e.g. 2 selected gives
            // folder_delete_tips with 2. The confirm listener receives the copied list, and cancel
            // gets DeleteCancelListener.
            builder.setTitle(dialogTitle)
                    .setMessage(String.format(dialogMsg, selectedList.size()))
                    .setPositiveButton(R.string.delete, new DeleteConfirmListener(this, photoItemList))
                    .setNegativeButton(R.string.cancel, new DeleteCancelListener(this));
            builder.create(2).show();
        } else {
            ToastUtils.showText(noSelectMsg, ToastUtils.TipType.TYPE_ORANGE);
        }

    }

    // 供删除确认回调上报删除的相册类型
    static void reportDeletedItems(AllFolderActivity activity, List<PhotoItem> list) {
        // Static and package-visible so that a callback holding the activity can reach the private
        // reportItemTypes.
        activity.reportItemTypes(list);
    }

    private void reportItemTypes(List<PhotoItem> list) {
        // A null list reports nothing. Otherwise the code sends one general report, then each
        // category code at most once per call, tracked by the flags below.
        if (list != null) {
            ReportFacade.report(80194);
            boolean hasOtherCardReported = false;
            boolean hasStoryCardReported = false;
            boolean hasSceneryCardReported = false;
            boolean hasFoodCardReported = false;
            boolean hasChildCardReported = false;
            boolean hasPetCardReported = false;
            boolean hasFavCardReported = false;
            // Each item is tested against the categories in order: favorite, pet, child, food,
            // scenery, story, then other. A category whose flag is already set is skipped, and the
            // item moves on to the later checks.
            for (PhotoItem item : list) {
                if (!hasFavCardReported && item.isFavorite()) {
                    hasFavCardReported = true;
                    ReportFacade.report(80196);
                } else if (!hasPetCardReported && item.isPet()) {
                    hasPetCardReported = true;
                    ReportFacade.report(80198);
                } else if (!hasChildCardReported && item.isChild()) {
                    hasChildCardReported = true;
                    ReportFacade.report(80199);
                } else if (!hasFoodCardReported && item.isFood()) {
                    hasFoodCardReported = true;
                    ReportFacade.report(80200);
                } else if (!hasSceneryCardReported && item.isScenery()) {
                    hasSceneryCardReported = true;
                    ReportFacade.report(80197);
                } else if (!hasStoryCardReported && item.isStory()) {
                    hasStoryCardReported = true;
                    ReportFacade.report(80195);
                } else if (!hasOtherCardReported) {//其他
                    hasOtherCardReported = true;
                    ReportFacade.report(80201);
                }
            }
        }
    }

    public void onEventMainThread(FolderUpdateEvent event) {
        // For types 0, 1 and 2 the list reloads only when needRefresh is set. Type 3 always
        // reloads, and any other type is ignored.
        if (event.type == 0 || event.type == 1 || event.type == 2) {
            if (event.needRefresh) {
                // The list is re-read from AppConfig rather than taken from the event, and the
                // title is then recomputed against the new data.
                ArrayList<PhotoItem> newItems = AppConfig.getInstance().getFolderList();
                adapter.setData(newItems);
                updateSelectCount();
            }
        } else if (event.type == 3) {
            ArrayList<PhotoItem> newItems = AppConfig.getInstance().getFolderList();
            adapter.setData(newItems);
            updateSelectCount();
        }
    }

    /**
     * 控制按返回键的效果
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode, back leaves edit mode and returns true to consume the key, so the activity
        // stays open. Otherwise the default handling applies.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && adapter != null && adapter.isEditMode()) {
            setEditMode(5);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //start activity to All Folder
    public static void start(Context context){
        context.startActivity(new Intent(context, AllFolderActivity.class));
    }

}
