/*
 * Shows the photos of one face cluster, chosen by the album id in the launching intent, as a grid
 * that has a header row, section rows and photo rows. loadFaceCluster reads the cluster and its
 * face entries from FaceClusterFacade and keeps only entries whose image file exists. It queues
 * them to FaceClusterDetailAdapter as an "init" task, and the adapter reports completion through
 * onTaskComplete. The editMode field drives most behaviour. setEditMode swaps the title and editor
 * bars and sets the adapter's select mode, and the click, back-key and item-action handlers branch
 * on it. EventBus events delivered on the main thread reload the data or patch the header row. The
 * current selection feeds removal from the cluster (findFault), deletion and export requests.
 */
package com.tencent.gallerymanager.ui.main.classification;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.bigphotoview.BigPhotoActivity;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyFaceDbItem;
import com.tencent.gallerymanager.business.babyalbum.ui.BabyAlbumInfoActivity;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.business.facecluster.FaceClusterFacade;
import com.tencent.gallerymanager.business.facecluster.OneFaceClusterInfo;
import com.tencent.gallerymanager.event2.FaceClusterEvent;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.CloudImageItem;
import com.tencent.gallerymanager.model.FaceClusterItem;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.adapter.BaseTaskAdapter;
import com.tencent.gallerymanager.ui.adapter.FaceClusterDetailAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ItemActionCallback;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.SpacingItemDecoration;
import com.tencent.gallerymanager.ui.components.twowayview.SpannableGridLayoutManager;
import com.tencent.gallerymanager.ui.components.twowayview.TwoWayLayoutManager;
import com.tencent.gallerymanager.ui.components.twowayview.TwoWayView;
import com.tencent.gallerymanager.ui.dialog.CommonDialog;
import com.tencent.gallerymanager.ui.dialog.FindFaultDialog;
import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.export.ItemViewState;
import com.tencent.gallerymanager.ui.holder.CategoryHolder;
import com.tencent.gallerymanager.ui.holder.FaceClusterDetailPhotoHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.controller.PhotoDeleter;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationGroupManager;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationLabels;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCommonPhotoViewActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;
import com.tencent.gallerymanager.ui.main.story.view.StoryDetailActivity;
import com.tencent.gallerymanager.ui.view.BottomEditorBar;
import com.tencent.gallerymanager.ui.view.CloudButton;
import com.tencent.gallerymanager.ui.view.CustomLoadingView;
import com.tencent.gallerymanager.ui.view.RelationPopupDialog;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.NumberUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 人脸聚类详情
 */
public class FaceClusterDetailActivity extends BaseFragmentTintBarActivity
        implements View.OnClickListener, BaseTaskAdapter.TaskCallbacks,
        ViewLongClickCallback, ViewClickCallback, ItemActionCallback<AbsImageInfo> {
    /**
     * Records whether the fade-in animation was the last one started. The scroll listener
     * therefore starts an animator only when the list moves between "at top" and "scrolled", not
     * on every scroll callback.
     */
    protected boolean titleVisible = false;
    /**
     * Both animators are built in initViews and fade mainTitleTv's alpha over 300 ms. The scroll
     * listener cancels both before starting either, so a half-finished fade never runs against the
     * new one.
     */
    protected ObjectAnimator showTitleAnimator;
    protected ObjectAnimator hideTitleAnimator;
    private String TAG = FaceClusterDetailActivity.class.getSimpleName();
    private View closeEditorIv;
    private TextView editorRightTv;
    private TextView editorTitleTv;
    private TwoWayView recyclerView;
    private FaceClusterDetailAdapter adapter;
    private ImageView mainTitleBackBtn;
    private ImageView cloudAddBtn;
    private ImageView mainTitleMoreBtn;
    private ImageView cloudDownloadBtn;
    private TextView mainTitleTv;
    private TextView upgradeTv;// 右上角升级按钮
    /**
     * Set in onCreate before initViews runs, because the SelectionMatcher styles registered there
     * look up their section-row strings through this reference.
     */
    private Activity activityContext;
    private View editorTopBar;
    private CustomLoadingView loadingView;
    /**
     * Created in initViews on the thread running onCreate. The code shown only uses it to drop
     * pending callbacks and messages in onDestroy.
     */
    private Handler uiHandler;
    private View albumEmptyView;
    /**
     * Built lazily on the first showMorePopup call and reused afterwards. onPopupItemClick
     * dismisses it after handling most choices.
     */
    private PopupWindow morePopupWindow;
    private View moreEditIv;
    private CloudButton cloudEditButton;
    private View titleBar;
    private View bottomLayout;
    private TextView bottomWideTv;
    private BottomEditorBar bottomEditorBar;
    private View titleShadowView;
    /**
     * Glide-backed loader with a preload size of 10. It is attached as a preloader to the recycler
     * view and handed to the adapter for thumbnail loading.
     */
    private GlideImageLoader<FaceClusterItem> imageLoader;
    private TextView mainTitleMoreTv;
    // 传递进来的
    private int albumId;
    /**
     * Replaced on every loadFaceCluster call and may be null, so every use is guarded. Its
     * faceCount is lowered locally after deletions so it matches the rows removed from the
     * adapter.
     */
    private ClusterItem faceClusterInfo;
    /**
     * Spacing from ThumbLayoutConfig, used for both the horizontal and the vertical gap in the
     * grid's SpacingItemDecoration.
     */
    private int itemSpacing;
    /**
     * 0 is normal browsing. In setEditMode, 2 picks the UPLOAD select mode and 5 picks FIND_FAULT
     * with yellow bars. 3 leaves the select mode as it was. Any other non-zero value, such as the
     * 4 set on long press, picks UPLOAD_ALL and hides the bottom editor bar.
     */
    private int editMode;
    /**
     * Taken from the "key_backup_mode" intent extra. Once it is true, onTaskComplete stops calling
     * checkBackupMode, so later adapter tasks do not force select-all again.
     */
    private boolean backupMode;
    /**
     * Read from the bundle. When true, onCreate may open the upgrade dialog, unless the stored
     * "baby_album_upgrade_guide" flag says the user refused it before.
     */
    private boolean recommendUpdate;

    /**
     * Called by the global layout listener on every layout pass, so any fling in progress stops
     * whenever the view tree lays out again.
     */
    private void stopRecyclerScroll() {
        recyclerView.stopScroll();
    }

    /**
     * Recycler listener for views leaving the screen. For photo rows (view type 1) it clears the
     * Glide request on the thumbnail, so a recycled view does not keep loading or showing the old
     * image. It does nothing once the activity is not alive, because Glide rejects requests tied
     * to a destroyed activity.
     */
    private void loadHolderImage(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() != 1 || !isActivityAlive()) {
            return;
        }
        FaceClusterDetailPhotoHolder h = (FaceClusterDetailPhotoHolder) holder;
        Glide.with(this)
                .clear(h.thumbView);
    }

    /**
     * Every touch on the list first commits any header-title edit. Returning true while the
     * adapter is processing a task consumes the touch, so the list cannot be scrolled or tapped in
     * the middle of an update.
     */
    private boolean onRecyclerTouch(View v, MotionEvent event) {
        clearTitleFocus();
        if (adapter.isProcessing()) {
            return true;
        }
        return false;
    }

    /**
     * Both the negative button and cancelling the tips dialog return to normal mode 0. This undoes
     * the setEditMode(5) call that came just before the dialog was shown.
     */
    private void onFaultDialogNegative(DialogInterface di, int which) {
        setEditMode(0);
    }

    private void onFaultDialogCancel(DialogInterface dialog) {
        setEditMode(0);
    }

    /**
     * The activity is already in mode 5 when the dialog appears. Calling setEditMode(5) again
     * clears any selection made in the meantime and redraws the grid in FIND_FAULT style.
     */
    private void onFaultDialogPositive(DialogInterface di, int which) {
        // 进入人脸矫正模式
        setEditMode(5);
    }

    /**
     * Receives picks made in the full-screen preview. It maps the image back to its position in
     * the adapter's item list by indexOfImage and toggles that row, so the grid's selection
     * follows the preview.
     */
    private void onPhotoPicked(AbsImageInfo imageInfo, boolean isIncluded) {
        final FaceClusterDetailAdapter adapter = this.adapter;
        selectItem(adapter.indexOfImage(adapter.getItems(), imageInfo));
    }

    /**
     * Dispatches the three popup entries. Change cover opens the picker with isFirstEntry true,
     * which selects the report id. Rename opens the relation dialog and scrolls to the header. The
     * remove entry refuses while a task is running and returns early, leaving the popup open.
     * Otherwise it enters mode 5.
     */
    private void onPopupItemClick(View v) {
        switch (v.getId()) {
            case R.id.change_cover_tv:
                pickPhotos(true);
                break;
            case R.id.add_name_tv:
                showClusterInfoDialog(faceClusterInfo);
                scrollToTop(true);
                break;
            case R.id.photo_remove_tv:
                if (adapter.isProcessing()) {
                    ToastUtils.showBottomTipByRes(R.string.str_classify_processing, ToastUtils.TipType.TYPE_ORANGE);
                    return;
                }
                setEditMode(5);
                // The stored flag defaults to true and is written false before the tips dialog is
                // shown. The tips therefore appear only while the flag has never been cleared.
                if (PrefStore.getInstance().getBoolean("I_N_S_F_Y_P_D", true)) {
                    PrefStore.getInstance().putBooleanValue("I_N_S_F_Y_P_D", false);
                    CommonDialog.show(FaceClusterDetailActivity.this, getString(R.string.classify_find_fault_tips_title), String.format(getString(R.string.classify_find_fault_tips_content), getString(R.string.he)), getString(R.string.classify_find_fault_tips_ok), null, R.mipmap.dialog_image_type_login, (di, which) -> {
                        onFaultDialogPositive(di, which);
                    }, (di, which) -> {
                        onFaultDialogNegative(di, which);
                    }, (di) -> {
                        onFaultDialogCancel(di);
                    });
                }
                break;
        }
        // Reached by every branch except the "still processing" refusal, which returns before this
        // line.
        morePopupWindow.dismiss();
    }

    /**
     * 更新编辑界面的状态
     */
    private void refreshEditorState() {
        // Builds the editor header from the adapter's state. A count above zero is formatted into
        // select_count (3 selected gives that string with 3), and zero shows the zero-selection
        // hint. The right-hand label reads "choose none" only when isAllSelected is true. The
        // bottom menus are enabled exactly when at least one item is selected.
        int selectedCount = adapter.getSelectedCount();
        if (selectedCount > 0) {
            editorTitleTv.setText(String.format(getString(R.string.select_count), selectedCount));
        } else {
            editorTitleTv.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
        }
        if (adapter.isAllSelected()) {
            editorRightTv.setText(getString(R.string.choose_no_all));
        } else {
            editorRightTv.setText(getString(R.string.choose_all));
        }
        if (selectedCount > 0) {
            bottomEditorBar.enableAllMenus();
        } else {
            bottomEditorBar.disableAllMenus();
        }
    }

    /**
     * 把选中的照片从当前人脸中移出，并弹出结果窗
     */
    private void findFault() {
        // Gathers the cluster info and image of each selected row and passes the cluster infos to
        // FaceClusterFacade.replaceFaceInfos under this album id. It then clears the selection and
        // opens FindFaultDialog, which shows the images together with the count and the value from
        // getFaultRate. With nothing selected it shows only a toast.
        List<FaceClusterItem> noisyPortrayals = adapter.getSelectedItems();
        if (adapter != null && adapter.getSelectedCount() > 0) {
            List<FaceClusterItem> selectedItems = adapter.getSelectedItems();

            ArrayList<OneFaceClusterInfo> allSuperFaceInfos = new ArrayList<>();
            ArrayList<AbsImageInfo> allSuperFace = new ArrayList<>();
            for (FaceClusterItem itemInfo : noisyPortrayals) {
                allSuperFaceInfos.add(itemInfo.getClusterInfo());
                allSuperFace.add(itemInfo.getClusterInfo().imageInfo);
            }

            FaceClusterFacade.getInstance().replaceFaceInfos(albumId, allSuperFaceInfos);
            // The dialog text is formatted with this count, a pronoun string and the rate. For
            // example, 4 items give a rate of 0.4.
            int selectFaultSize = selectedItems.size();
            adapter.clearSelection();

            FindFaultDialog.show(FaceClusterDetailActivity.this, getString(R.string.classify_find_fault_find_thank),
                    String.format(getString(R.string.classify_find_fault_find_content), selectFaultSize, getString(R.string.de_ta), getFaultRate(selectFaultSize)),
                    getString(R.string.classify_find_fault_find_btn), allSuperFace, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });

        } else {
            ToastUtils.showBottomTipByRes(R.string.str_move_out_no_photo, ToastUtils.TipType.TYPE_ORANGE);
        }
    }

    /**
     * Selects or clears every row the current select mode accepts, then refreshes the header text
     * and the menu state to match.
     */
    private void selectAll(boolean select) {
        adapter.setAllSelected(select);
        refreshEditorState();
    }


    /**
     * Every call first clears the selection and sets footer visibility to editMode != 0, so no
     * selection ever carries across a mode change. Mode 0 restores the title bar, hides the editor
     * bars, and resets the select mode to NONE. A non-zero mode shows the editor top bar with the
     * zero-selection hint and "choose all". It also tints the status bar yellow for mode 5 and
     * white otherwise.
     */
    private void setEditMode(int mode) {
        editMode = mode;
        adapter.clearSelection();
        adapter.setFooterVisible(editMode != 0);
        adapter.notifyDataSetChanged();

        switch (editMode) {
            case 0:
                bottomEditorBar.showBar(true);
                // 顶部回到全部tab 底部状态回到普通状态
                editorTopBar.setVisibility(View.GONE);
                titleBar.setVisibility(View.VISIBLE);
                adapter.setAllSelected(false);
                bottomLayout.setVisibility(View.GONE);
                bottomWideTv.setVisibility(View.GONE);
                adapter.clearSelection();
                adapter.setFooterVisible(false);
                adapter.setSelectMode(OptionType.NONE);
                //刷新文字
                refreshEditorState();
                break;
            default:
                // Case 3 changes neither bars nor select mode, so the adapter keeps whatever mode
                // it had. The default case covers 4 from a long press and any other unlisted
                // non-zero value.
                switch (editMode) {
                    case 2:
                        bottomEditorBar.showBar(true);
                        bottomLayout.setVisibility(View.VISIBLE);
                        // 数据备份模式，底部提示条
                        editorTopBar.setBackgroundResource(R.drawable.primary_white_gradient);
                        adapter.setSelectMode(OptionType.UPLOAD);
                        break;
                    case 3:
                        break;
                    case 5:
                        bottomWideTv.setVisibility(View.VISIBLE);
                        editorTopBar.setBackgroundResource(R.drawable.primary_yellow_gradient);
                        bottomWideTv.setBackgroundResource(R.drawable.primary_yellow_gradient);
                        adapter.setSelectMode(OptionType.FIND_FAULT);
                        break;
                    default:
                        bottomEditorBar.showBar(false);
                        bottomLayout.setVisibility(View.VISIBLE);
                        editorTopBar.setBackgroundResource(R.drawable.primary_white_gradient);
                        adapter.setSelectMode(OptionType.UPLOAD_ALL);
                        break;
                }
                editorTopBar.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the title bar's space in the layout while the
                // editor bar is shown.
                titleBar.setVisibility(View.INVISIBLE);
                editorTitleTv.setText(R.string.photo_thumb_timeline_editor_mode_zero_select_tips);
                editorRightTv.setText(getString(R.string.choose_all));
                setTintDrawable(editMode == 5 ? R.drawable.primary_yellow_gradient : R.drawable.primary_white_gradient, true);
                break;
        }
    }

    /**
     * Toggles one adapter position and then recomputes the header count, the all-selected label
     * and the menu enablement.
     */
    private void selectItem(int which) {
        adapter.toggleItemSelection(which);
        refreshEditorState();
    }

    /**
     * The popup is inflated once. A transparent background drawable together with focusable and
     * outside-touchable settings lets a tap outside the popup dismiss it. The x offset puts the
     * popup's right part near the anchor. For example, a 300 px menu width and a 90 px anchor give
     * x = -(300 - 60) = -240, and a 90 px anchor height gives y = -30.
     */
    private void showMorePopup(View parentView) {
        if (morePopupWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_face_detail_popup, null);
            //点击事件监听
            View.OnClickListener listener = v -> onPopupItemClick(v);
            // 更换封面
            view.findViewById(R.id.change_cover_tv).setOnClickListener(listener);
            // 更换命名
            view.findViewById(R.id.add_name_tv).setOnClickListener(listener);
            // 查找有问题的照片
            view.findViewById(R.id.photo_remove_tv).setOnClickListener(listener);

            morePopupWindow = new PopupWindow(view,
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            morePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            morePopupWindow.setFocusable(true);
            morePopupWindow.setOutsideTouchable(true);
        }
        int width = getResources().getDimensionPixelSize(R.dimen.album_detail_popup_menu_width);
        morePopupWindow.showAsDropDown(parentView, -(width - parentView.getWidth() * 2 / 3), -parentView.getHeight() / 3);
    }

    /**
     * The confirm button reports, dismisses, and looks up the baby-face item for albumId. Only
     * when that item exists does it open BabyAlbumInfoActivity with that one item, source 49, and
     * the cluster name and cover (empty strings when no cluster is loaded), and then finish. The
     * refuse button stores "baby_album_upgrade_guide" as true, so onCreate's recommend path stops
     * showing the dialog.
     */
    private void showUpgradeDialog() {

        RecommendUpdateDialog dialog = new RecommendUpdateDialog(FaceClusterDetailActivity.this);
        dialog.setConformButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportFacade.addItem(84880);
                dialog.dismiss();
                BabyFaceDbItem item = BabyAlbumManager.getInstance().getFaceItem(albumId);
                if (item != null) {
                    ArrayList<BabyFaceDbItem> items = new ArrayList<>();
                    items.add(item);
                    String clusterName = faceClusterInfo != null ? faceClusterInfo.name : "";
                    String cover = faceClusterInfo != null ? faceClusterInfo.coverPath : "";
                    BabyAlbumInfoActivity.startFromSource(FaceClusterDetailActivity.this, items, 49, clusterName, cover);
                    finish();
                }

            }
        });

        dialog.setRefuseButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ReportFacade.addItem(84881);
                PrefStore.getInstance().putBoolean("baby_album_upgrade_guide", true);// 不再显示该弹窗
            }
        });

        dialog.show();
        ReportFacade.addItem(84879);
    }

    /**
     * Null-guarded because the cluster events and loadFaceCluster can call it. Showing the button
     * also rewrites its label each time.
     */
    private void setUpgradeVisible(boolean show) {
        if (upgradeTv != null) {
            if (show) {
                upgradeTv.setVisibility(View.VISIBLE);
                upgradeTv.setText("升级");
            } else {
                upgradeTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Packs the album id into a "bundle" extra and adds FLAG_ACTIVITY_NEW_TASK. The friend-photo
     * listener uses it to open a related cluster from inside this screen.
     */
    public static void start(Activity context, int albumId) {
        Intent intent = new Intent(context, FaceClusterDetailActivity.class);
        intent.putExtra("key_staytime", "CloudAlbum_Detail");
        Bundle b = new Bundle();
        b.putInt("key_album_info", albumId);
        b.putInt("key_recommend_update", albumId);
        intent.putExtra("bundle", b);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The backup flag travels as a top-level extra, not inside the bundle. checkBackupMode reads
     * it after the adapter finishes a task, then enters mode 2 with every photo selected.
     */
    public static void startForBackup(Activity context, int albumId, boolean backupMode) {
        Intent intent = new Intent(context, FaceClusterDetailActivity.class);
        intent.putExtra("key_staytime", "CloudAlbum_Detail");
        Bundle b = new Bundle();
        b.putInt("key_album_info", albumId);
        intent.putExtra("bundle", b);
        intent.putExtra("key_backup_mode", backupMode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Puts recommendUpdate as a boolean in the bundle. onCreate shows the upgrade dialog when it
     * is true, unless the user refused the dialog earlier.
     */
    public static void startForRecommend(Activity context, boolean recommendUpdate, int albumId) {
        Intent intent = new Intent(context, FaceClusterDetailActivity.class);
        intent.putExtra("key_staytime", "CloudAlbum_Detail");
        Bundle b = new Bundle();
        b.putInt("key_album_info", albumId);
        b.putBoolean("key_recommend_update", recommendUpdate);
        intent.putExtra("bundle", b);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * 弹出选择窗选择封面图
     *
     * @param isFirstEntry 是否从菜单的更换封面进来
     */
    private void pickPhotos(boolean isFirstEntry) {
        SelectPhotoManager.getInstance()
                .setPresetImages(adapter.getAllImages())
                .setSearchKeyword(getString(R.string.please_choose_face))
                .setShowHeader(true).setMultiSelect(true).setAllowPreview(true)
                .setShowEdit(true).setShowSelectAll(false)
                .setEnableSwipe(false).setShowCounter(false).startCloudSelect(this, new SelectListener() {
            @Override
            public void onConfirm(FragmentActivity activity, List<AbsImageInfo> absImageInfos) {
                if (!CollectionUtils.isCollectionEmpty(absImageInfos)) {
                    ArrayList<FaceClusterItem> noisyFaceClusterInfos = adapter.getCachedItems();
                    if (CollectionUtils.isCollectionEmpty(noisyFaceClusterInfos)) {
                        return;
                    }
                    FaceClusterItem imageInfoSub = null;
                    AbsImageInfo coveImageInfo = absImageInfos.get(0);
                    for (FaceClusterItem face : noisyFaceClusterInfos) {
                        if (face.imageInfo.getKey().equals(coveImageInfo.getKey())) {
                            imageInfoSub = face;
                            break;
                        }
                    }
                    if (imageInfoSub != null) {
                        FaceClusterFacade.getInstance().addClusterInfo(albumId, imageInfoSub.getClusterInfo());
                    }

                    ReportFacade.addItem(isFirstEntry ? 81656 : 81657);
                }
            }

        });
    }

    /**
     * When the extra is true it enters mode 2, which sets UPLOAD, and then overrides that with
     * UPLOAD_ALL so every photo row is selectable. selectAll must come last, because setEditMode
     * clears the selection.
     */
    private void checkBackupMode() {
        if (getIntent() != null) {
            try {
                backupMode = getIntent().getBooleanExtra("key_backup_mode", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (backupMode) {
                setEditMode(2);
                adapter.setSelectMode(OptionType.UPLOAD_ALL);
                selectAll(true);
            }
        }
    }

    /**
     * Every selected row's imageInfo must be an ImageInfo, because the cast throws otherwise. It
     * refuses with a toast when nothing is selected or a task is running. Otherwise the deletion
     * goes to the status bar presenter with its default prompts, and the callback reconciles the
     * grid afterwards.
     */
    private void deleteSelectedPhotos() {
        ArrayList<AbsImageInfo> deleteList = new ArrayList<>();
        List<FaceClusterItem> infos = adapter.getSelectedItems();
        for (FaceClusterItem item : infos) {
            deleteList.add((ImageInfo) item.imageInfo);
        }
        if (deleteList.size() <= 0) {
            ToastUtils.showBottomTipByRes(R.string.photo_view_delete_photo_none_tips, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        if (adapter.isProcessing()) {
            ToastUtils.showBottomTipByRes(R.string.str_classify_processing, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        final int removeSize = deleteList.size();

        getStatusBarHelper().getPresenter().deleteWithDefaultTips(PhotoDeleter.PhotoSource.LOCAL, true, this, deleteList, new PhotoDeleter.DeleteCallback() {

            @Override
            public void onSuccess() {
                // The event payload here is a CountHolder holding 0. Its handling is outside this
                // activity.
                EventBus.getDefault().post(new CountHolder(0));
            }

            // Receives the images actually deleted. An empty or null result changes nothing.
            // Otherwise the grid leaves edit mode and the cluster entries of the deleted images
            // are queued as a "delete" task.
            @Override
            public void onResult(ArrayList<AbsImageInfo> deleteList) {
                if (deleteList == null || deleteList.size() < 1) {
                    return;
                }
                final ArrayList<AbsImageInfo> infoList = new ArrayList<>(deleteList);

                setEditMode(0);
                ItemTag tag = new ItemTag("delete");
                ArrayList<OneFaceClusterInfo> clusterItems = new ArrayList<>();
                // Matches through ArrayList.contains, which compares with equals, between the
                // deleted images and the image of each row captured in infos before setEditMode
                // ran.
                for (FaceClusterItem item : infos) {
                    if (infoList.contains(item.getClusterInfo().imageInfo)) {
                        clusterItems.add(item.getClusterInfo());
                    }
                }
                if (faceClusterInfo != null) {
                    // Keeps the local count in step with the removed rows. For example, faceCount
                    // 12 with 3 matched entries becomes 9.
                    faceClusterInfo.faceCount -= clusterItems.size();
                }
                tag.tag = clusterItems;
                adapter.enqueue(tag);
            }

            @Override
            public void onError() {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void exitActivity() {
        finish();
    }

    /**
     * Fewer than 10 items give 0.1 per item, so 4 gives 0.4. From 10 to 19 the value is a random
     * float between 1 and 10 from NumberUtils.randomFloat. 20 or more gives a random float between
     * 10 and 30.
     */
    private float getFaultRate(int selectFaultSize) {
        if (selectFaultSize < 10) {
            return (float) selectFaultSize * 0.1f;
        } else if (selectFaultSize < 20) {
            return NumberUtils.randomFloat(1f, 10f);
        } else {
            return NumberUtils.randomFloat(10f, 30f);
        }
    }

    /**
     * Estimates the distance scrolled from the first visible child, taking rows above it to have
     * the same height. For example, position 0 with height 400 and decorated bottom 250 gives 150,
     * and position 2 with height 300 and bottom 100 gives 800. Negative results, and the
     * no-adapter, empty or no-child cases, all return 0, which the scroll listener reads as "at
     * top".
     */
    private int getScrollOffset() {
        if (recyclerView == null || adapter == null) {
            return 0;
        }
        if (adapter.getItemCount() <= 0) {
            return 0;
        }
        View firstView = recyclerView.getChildAt(0);
        if (firstView == null) {
            return 0;
        }
        SpannableGridLayoutManager layoutManager = (SpannableGridLayoutManager) recyclerView.getLayoutManager();
        int pos = layoutManager.findFirstVisiblePosition();
        int h = firstView.getHeight() * (pos + 1) - layoutManager.getDecoratedBottom(firstView);// 得到顶部滑出的高度
        return h > -1 ? h : 0;
    }

    /**
     * Commits an in-place header title edit. It acts only when the first child on screen contains
     * et_head_title, meaning the header row is showing. For a header item (type 5) it unhides the
     * item and stores the typed name. It then hides the EditText and copies the text into the
     * collapsing title.
     */
    private void clearTitleFocus() {
        if (adapter.getItemCount() < 1 || recyclerView.getChildAt(0) == null) {
            return;
        }
        EditText titleEt = recyclerView.getChildAt(0).findViewById(R.id.et_head_title);
        if (titleEt != null && titleEt.isFocusable()) {
            titleEt.clearFocus();
            FaceClusterItem itemInfo = adapter.getItem(0);
            String title = titleEt.getText().toString();
            if (itemInfo.itemType == 5) {
                itemInfo.setHidden(false);
                itemInfo.setClusterName(title);
            }
            titleEt.setVisibility(View.INVISIBLE);
            mainTitleTv.setText(title);
        }
    }

    /**
     * 加载人脸数据
     */
    private void loadFaceCluster(boolean isNeedExit) {
        faceClusterInfo = FaceClusterFacade.getInstance().getClusterItem(albumId);

        if (faceClusterInfo != null) {
            // 从关系分组中取最新的标签
            ClusterItem item = RelationGroupManager.getInstance().getCluster(albumId);
            if (item != null) {
                faceClusterInfo.name = item.name;
                faceClusterInfo.flag = item.flag;
            }
            if ((BabyAlbumManager.getInstance().hasFewFaces(albumId) || faceClusterInfo.flag == 5)) {
                setUpgradeVisible(true);
            } else {
                setUpgradeVisible(false);
            }
        }
        if (faceClusterInfo != null) {
            if (faceClusterInfo.state == 2 || faceClusterInfo.state == 0) {
                RelationGroupManager.getInstance().markClusterPending(this, faceClusterInfo);
            }
        }

        adapter.setCurrentCluster(faceClusterInfo);
        CopyOnWriteArraySet<OneFaceClusterInfo> infos = FaceClusterFacade.getInstance().getFaceInfos(albumId);
        if (CollectionUtils.isCollectionEmpty(infos)) {
            if (isNeedExit) {
                this.finish();
            }
            return;
        }
        // Skips null entries and entries without an image, and drops faces whose file no longer
        // exists on disk. The grid is therefore built only from files present when this runs.
        List<OneFaceClusterInfo> content = new ArrayList<>();
        for (OneFaceClusterInfo o : infos) {
            if (o != null && o.imageInfo != null) {
                if (!new File(o.imageInfo.path).exists()) {
                    continue;
                }
                content.add(o);
            }
        }

        // The list is applied asynchronously by the adapter's task queue. Completion arrives in
        // onTaskComplete, not here.
        ItemTag tag = new ItemTag("init");
        tag.tag = content;
        adapter.enqueue(tag);
    }

    /**
     * Registers with EventBus before anything else, and returns false after finishing when there
     * is no intent or no "bundle" extra, so onCreate skips loading. An exception while reading the
     * bundle is swallowed, leaving albumId 0 and recommendUpdate false. It then wires the bars,
     * the adapter, the selection styles and the recycler view.
     */
    private boolean initViews() {
        itemSpacing = ThumbLayoutConfig.getInstance(this).getSpacing();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (getIntent() != null) {
            try {
                Bundle bundle = getIntent().getBundleExtra("bundle");
                if (bundle == null) {
                    exitActivity();
                    return false;
                }

                albumId = bundle.getInt("key_album_info");
                recommendUpdate = bundle.getBoolean("key_recommend_update", false);
            } catch (Throwable ignored) {
            }

            moreEditIv = findViewById(R.id.iv_more_edit);
            cloudEditButton = findViewById(R.id.btn_top_cloud_edit);
            // The edit and cloud buttons stay hidden on this screen. The more button and the
            // upgrade text are the active top-right controls.
            moreEditIv.setVisibility(View.INVISIBLE);
            cloudEditButton.setVisibility(View.INVISIBLE);

            titleBar = findViewById(R.id.title_bar);
            titleShadowView = findViewById(R.id.iv_top_bar_shadow);
            mainTitleBackBtn = findViewById(R.id.main_title_back_btn);
            mainTitleBackBtn.setOnClickListener(this);
            cloudAddBtn = findViewById(R.id.cloud_add);
            mainTitleMoreBtn = findViewById(R.id.main_title_more_btn);
            cloudDownloadBtn = findViewById(R.id.cloud_download);
            cloudAddBtn.setVisibility(View.GONE);
            mainTitleMoreBtn.setVisibility(View.VISIBLE);
            cloudDownloadBtn.setVisibility(View.GONE);
            mainTitleTv = findViewById(R.id.main_title_tv);
            //设置右上角升级按钮
            upgradeTv = findViewById(R.id.tv_right_find_upgrade);
            upgradeTv.setOnClickListener(this);
            mainTitleMoreBtn.setOnClickListener(this);
            upgradeTv.setVisibility(View.VISIBLE);
            // 编辑模式下的topbar
            editorTopBar = findViewById(R.id.include_editor_top_bar);
            closeEditorIv = findViewById(R.id.iv_close_editor);
            editorRightTv = findViewById(R.id.tv_editor_right);
            editorTitleTv = findViewById(R.id.tv_editor_title);
            albumEmptyView = findViewById(R.id.rl_album_empty);

            //底部编辑菜单栏
            bottomEditorBar = findViewById(R.id.bottom_editor_bar);
            bottomEditorBar.setOnClickListener(this);
            bottomEditorBar.setOnMenuItemClickListener(this);

            titleBar.setVisibility(View.VISIBLE);
            bottomEditorBar.showBar(true);
            bottomEditorBar.updateItemAt(10031, 131);
            editorTopBar.setVisibility(View.GONE);
            closeEditorIv.setOnClickListener(this);
            editorRightTv.setOnClickListener(this);

            bottomLayout = findViewById(R.id.ll_bottom_layout);
            bottomLayout.setOnClickListener(this);
            bottomLayout.setVisibility(View.GONE);
            bottomWideTv = findViewById(R.id.tv_bottom_wide);
            bottomWideTv.setOnClickListener(this);

            mainTitleMoreTv = findViewById(R.id.main_title_more_tv);
            mainTitleMoreTv.setOnClickListener(this);

            // The adapter receives the loader and albumId. Its data listener toggles the empty
            // view, and its state listener refreshes the editor labels whenever the selection
            // changes.
            imageLoader = new GlideImageLoader<>(this);
            imageLoader.setPreloadSize(10);
            adapter = new FaceClusterDetailAdapter(imageLoader, this, albumId);

            adapter.setDataListener(items -> updateEmptyView(items));

            // 状态变化
            adapter.setStateListener((operating, state) -> onSelectChanged(operating, state));


            // 添加多种状态
            adapter.putStyle(OptionType.NONE, new SelectionMatcher() {
                @Override
                public boolean matches(GalleryItem item, OptionType dialogOption) {
                    if (adapter == null) {
                        return false;
                    }
                    if (item == null) {
                        return false;
                    }
                    return item.itemType == 1 && item.imageInfo.status == -1;
                }

                @Override
                public void bindViewHolder(GalleryItem item, OptionType optionType, RecyclerView.ViewHolder holder) {
                    if (item.itemType == 1) {
                        // 边框类型
                        FaceClusterDetailPhotoHolder h = (FaceClusterDetailPhotoHolder) holder;
                        h.setMaskState(false, "", optionType);
                    }
                    if (item.itemType == 0) {
                        CategoryHolder h = (CategoryHolder) holder;
                        // The label animates when the option count differs from flaggedCount. A
                        // non-NONE label reads "choose none" when that count plus selectedCount
                        // equals flaggedCount. For example, flagged 6, count 2 and selected 4 give
                        // 6 == 6, so "choose none" is shown.
                        boolean animate = item.checkedState.getCountForKey(optionType) != item.checkedState.flaggedCount;
                        boolean active = false;
                        String backup = null;
                        if (optionType == OptionType.NONE) {
                            active = true;
                            backup = activityContext.getString(R.string.str_section_backup_text);
                        } else {
                            boolean allSelected = (item.checkedState.getCountForKey(optionType) + item.checkedState.selectedCount)
                                    == item.checkedState.flaggedCount;
                            backup = allSelected ? activityContext.getString(R.string.str_section_choose_none) : activityContext.getString(R.string.str_section_choose_all);
                        }
                        h.updateBackup(animate, backup, active, (FaceClusterItem) item);
                    }
                }
            });

            // In FIND_FAULT every photo row matches, so match is always true and no photo is
            // masked. Section rows use the same label rule as the other styles.
            adapter.putStyle(OptionType.FIND_FAULT, new SelectionMatcher() {
                @Override
                public boolean matches(GalleryItem item, OptionType dialogOption) {
                    if (adapter == null) {
                        return false;
                    }
                    if (item == null) {
                        return false;
                    }
                    if (item.itemType == 1) {
                        return true;
                    }
                    return false;
                }

                @Override
                public void bindViewHolder(GalleryItem item, OptionType optionType, RecyclerView.ViewHolder holder) {
                    if (item.itemType == 1) {
                        boolean match = matches(item, optionType);
                        // 边框类型
                        FaceClusterDetailPhotoHolder h = (FaceClusterDetailPhotoHolder) holder;
                        h.setMaskState((!match), "", optionType);
                    }
                    if (item.itemType == 0) {
                        CategoryHolder h = (CategoryHolder) holder;
                        boolean animate = item.checkedState.getCountForKey(optionType) != item.checkedState.flaggedCount;
                        boolean active = false;
                        String backup = null;
                        if (optionType == OptionType.NONE) {
                            active = true;
                            backup = activityContext.getString(R.string.str_section_backup_text);
                        } else {
                            boolean allSelected = (item.checkedState.getCountForKey(optionType) + item.checkedState.selectedCount)
                                    == item.checkedState.flaggedCount;
                            backup = allSelected ? activityContext.getString(R.string.str_section_choose_none) : activityContext.getString(R.string.str_section_choose_all);
                        }
                        h.updateBackup(animate, backup, active, (FaceClusterItem) item);
                    }
                }
            });

            // In UPLOAD only rows with status -1 match. Other rows are masked with text by status:
            // 0, 1 or 4 show the backup-queue text, 2 shows the already-backed-up text, and
            // anything else shows an empty mask.
            adapter.putStyle(OptionType.UPLOAD, new SelectionMatcher() {
                @Override
                public boolean matches(GalleryItem item, OptionType dialogOption) {
                    if (adapter == null) {
                        return false;
                    }
                    if (item == null) {
                        return false;
                    }
                    return item.itemType == 1 && item.imageInfo.status == -1;
                }

                @Override
                public void bindViewHolder(GalleryItem item, OptionType optionType, RecyclerView.ViewHolder holder) {
                    if (item.itemType == 1) {
                        boolean match = matches(item, optionType);
                        // 根据备份状态显示遮罩文字
                        String cloudStatus = null;
                        // For example, a row with status 2 fails matches and is drawn masked with
                        // the had_backup string.
                        switch (item.imageInfo.status) {
                            case 0:
                            case 1:
                            case 4:
                                cloudStatus = getString(R.string.in_backup_queue);
                                break;
                            case 2:
                                cloudStatus = getString(R.string.had_backup);
                                break;
                            default:
                                cloudStatus = "";
                                break;
                        }
                        FaceClusterDetailPhotoHolder h = (FaceClusterDetailPhotoHolder) holder;
                        h.setMaskState((!match), cloudStatus, optionType);
                    }
                    if (item.itemType == 0) {
                        CategoryHolder h = (CategoryHolder) holder;
                        boolean animate = item.checkedState.getCountForKey(optionType) != item.checkedState.flaggedCount;
                        boolean active = false;
                        String backup = null;
                        switch (optionType) {
                            case NONE:
                                active = true;
                                backup = activityContext.getString(R.string.str_section_backup_text);
                                break;
                            default: {
                                boolean allSelected = (item.checkedState.getCountForKey(optionType) + item.checkedState.selectedCount)
                                        == item.checkedState.flaggedCount;
                                backup = allSelected ? activityContext.getString(R.string.str_section_choose_none) : activityContext.getString(R.string.str_section_choose_all);
                                break;
                            }
                        }
                        h.updateBackup(animate, backup, active, (FaceClusterItem) item);
                    }
                }
            });

            // In UPLOAD_ALL every photo row matches, with an empty mask text. In the NONE label
            // branch each path yields the same backup text whatever the face count.
            adapter.putStyle(OptionType.UPLOAD_ALL, new SelectionMatcher() {
                @Override
                public boolean matches(GalleryItem item, OptionType dialogOption) {
                    if (adapter == null) {
                        return false;
                    }
                    if (item == null) {
                        return false;
                    }
                    if (item.itemType == 1) {
                        return true;
                    }
                    return false;
                }

                @Override
                public void bindViewHolder(GalleryItem item, OptionType optionType, RecyclerView.ViewHolder holder) {
                    if (item.itemType == 1) {
                        boolean match = matches(item, optionType);
                        // 边框类型
                        String cloudStatus = "";
                        FaceClusterDetailPhotoHolder h = (FaceClusterDetailPhotoHolder) holder;
                        h.setMaskState((!match), cloudStatus, optionType);
                    }
                    if (item.itemType == 0) {
                        CategoryHolder h = (CategoryHolder) holder;
                        boolean animate = item.checkedState.getCountForKey(optionType) != item.checkedState.flaggedCount;
                        boolean active = false;
                        String backup = null;
                        switch (optionType) {
                            case NONE:
                                active = true;
                                if (item instanceof FaceClusterItem) {
                                    FaceClusterItem faceClusterItem = (FaceClusterItem) item;
                                    if (faceClusterItem.getFaceCount() == 2) {
                                        backup = activityContext.getString(R.string.str_section_backup_text);
                                    } else {
                                        backup = activityContext.getString(R.string.str_section_backup_text);
                                    }
                                } else {
                                    backup = activityContext.getString(R.string.str_section_backup_text);

                                }
                                break;
                            default: {
                                boolean allSelected = (item.checkedState.getCountForKey(optionType) + item.checkedState.selectedCount)
                                        == item.checkedState.flaggedCount;
                                backup = allSelected ? activityContext.getString(R.string.str_section_choose_none) : activityContext.getString(R.string.str_section_choose_all);
                                break;
                            }
                        }
                        h.updateBackup(animate, backup, active, (FaceClusterItem) item);
                    }
                }
            });

            // REMOVE uses the same rules as UPLOAD_ALL: every photo row is selectable, masks carry
            // no text, and section labels follow the shared count rule.
            adapter.putStyle(OptionType.REMOVE, new SelectionMatcher() {
                @Override
                public boolean matches(GalleryItem item, OptionType dialogOption) {
                    if (adapter == null) {
                        return false;
                    }
                    if (item == null) {
                        return false;
                    }
                    if (item.itemType == 1) {
                        return true;
                    }
                    return false;
                }

                @Override
                public void bindViewHolder(GalleryItem item, OptionType optionType, RecyclerView.ViewHolder holder) {
                    if (item.itemType == 1) {
                        boolean match = matches(item, optionType);
                        // 边框类型
                        String cloudStatus = "";
                        FaceClusterDetailPhotoHolder h = (FaceClusterDetailPhotoHolder) holder;
                        h.setMaskState((!match), cloudStatus, optionType);
                    }
                    if (item.itemType == 0) {
                        CategoryHolder h = (CategoryHolder) holder;
                        boolean animate = item.checkedState.getCountForKey(optionType) != item.checkedState.flaggedCount;
                        boolean active = false;
                        String backup = null;
                        switch (optionType) {
                            case NONE:
                                active = true;
                                if (item instanceof FaceClusterItem) {
                                    FaceClusterItem faceClusterItem = (FaceClusterItem) item;
                                    if (faceClusterItem.getFaceCount() == 2) {
                                        backup = activityContext.getString(R.string.str_section_backup_text);
                                    } else {
                                        backup = activityContext.getString(R.string.str_section_backup_text);
                                    }
                                } else {
                                    backup = activityContext.getString(R.string.str_section_backup_text);

                                }
                                break;
                            default: {
                                boolean allSelected = (item.checkedState.getCountForKey(optionType) + item.checkedState.selectedCount)
                                        == item.checkedState.flaggedCount;
                                backup = allSelected ? activityContext.getString(R.string.str_section_choose_none) : activityContext.getString(R.string.str_section_choose_all);
                                break;
                            }
                        }
                        h.updateBackup(animate, backup, active, (FaceClusterItem) item);
                    }
                }
            });

            // The activity itself receives the adapter's item taps, long presses and task
            // lifecycle callbacks.
            adapter.setClickListener(this);
            adapter.setLongClickListener(this);
            adapter.setCallbacks(this);
            // isSafeIndex is true only for an index between the first and last visible positions
            // of the SpannableGridLayoutManager, bounds included. Any other layout manager gives
            // false. A range reset stops any scroll in progress.
            adapter.setSafeRangeListener(new BaseTaskAdapter.SafeRangeListener() {
                @Override
                public void onRangeReset() {
                    recyclerView.stopScroll();
                }

                @Override
                public boolean isSafeIndex(int index) {
                    boolean visible = false;
                    if (recyclerView.getLayoutManager() instanceof SpannableGridLayoutManager) {
                        SpannableGridLayoutManager lmr = (SpannableGridLayoutManager) recyclerView.getLayoutManager();
                        int first = lmr.findFirstVisiblePosition();
                        int last = lmr.findLastVisiblePosition();
                        if (index >= first && index <= last) {
                            visible = true;
                        }
                    }
                    return visible;
                }
            });

            // Taps on the header's friend and story thumbnails go to the two listeners declared
            // below, not to onItemClick.
            adapter.setSameFriendListener(friendClickListener);
            adapter.setStoryListener(storyClickListener);

            recyclerView = (TwoWayView) findViewById(R.id.two_way_view);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLongClickable(true);
            recyclerView.setOrientation(TwoWayLayoutManager.Orientation.VERTICAL);
            recyclerView.addItemDecoration(
                    new SpacingItemDecoration(itemSpacing, itemSpacing));
            recyclerView.setAdapter(adapter);
            // Up to 40 photo views (type 1) stay pooled. A view cache of 0 sends off-screen views
            // straight to the pool through the recycler listener, which clears their Glide loads.
            recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 40);
            recyclerView.setItemViewCacheSize(0);
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(() -> stopRecyclerScroll());
            recyclerView.setRecyclerListener(holder -> loadHolderImage(holder));
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    if (adapter != null) {
                        int detaH = getScrollOffset();
                        if (detaH == 0) {
                            setShadowVisible(false);
                            if (titleVisible) {
                                titleVisible = false;
                                showTitleAnimator.cancel();
                                hideTitleAnimator.cancel();
                                hideTitleAnimator.start();
                            }
                        } else {
                            setShadowVisible(true);
                            if (!titleVisible) {
                                titleVisible = true;
                                showTitleAnimator.cancel();
                                hideTitleAnimator.cancel();
                                showTitleAnimator.start();
                            }
                        }
                    }
                }
            });

            // Title and shadow start fully transparent. The animators exist before the first
            // scroll callback can use them.
            setShadowAnimate(titleShadowView);
            mainTitleTv.setAlpha(0f);
            titleShadowView.setAlpha(0f);
            showTitleAnimator = ObjectAnimator.ofFloat(mainTitleTv, "Alpha", 0f, 1f);
            hideTitleAnimator = ObjectAnimator.ofFloat(mainTitleTv, "Alpha", 1f, 0f);
            showTitleAnimator.setDuration(300);
            hideTitleAnimator.setDuration(300);
            recyclerView.setOnTouchListener((v, event) -> onRecyclerTouch(v, event));
            imageLoader.attachPreloader(recyclerView, adapter, adapter);
            // 取消动画
            if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            }
            loadingView = (CustomLoadingView) findViewById(R.id.loading_layout);
            uiHandler = new Handler();
        } else {
            exitActivity();
            return false;
        }
        return true;
    }

    /**
     * A list with one item or none counts as empty. The empty view is padded down by the first
     * child's height so it sits below that row.
     */
    private void updateEmptyView(List items) {
        // 展示空列表界面
        if (items == null || items.size() <= 1) {
            if (recyclerView.getChildAt(0) != null) {
                albumEmptyView.setPadding(0, recyclerView.getChildAt(0).getHeight(), 0, 0);
            }
            albumEmptyView.setVisibility(View.VISIBLE);
        } else {
            albumEmptyView.setVisibility(View.GONE);
        }
    }

    private void onSelectChanged(boolean operatorSelect, int state) {
        refreshEditorState();
    }

    /**
     * A null cluster does nothing. Otherwise a RelationPopupDialog for that person is shown with
     * the fragment tag "dialog".
     */
    public void showClusterInfoDialog(ClusterItem clusterItem) {
        if (clusterItem == null) {
            return;
        }
        RelationPopupDialog relationPopupDialog = new RelationPopupDialog();
        relationPopupDialog.setPerson(clusterItem);
        relationPopupDialog.setActivity(this);
        relationPopupDialog.show(getSupportFragmentManager(), "dialog");
    }

    //点击头部亲友合影照片切换到对应亲友
    private ViewClickCallback friendClickListener = new ViewClickCallback() {
        @Override
        public void onItemClick(View v, int position) {
            if (v.getId() == R.id.friend_iv) {
                if (adapter == null) {
                    return;
                }
                ClusterItem clusterItem = adapter.getClusterRelation(position);
                if (clusterItem != null) {
                    FaceClusterDetailActivity.start(FaceClusterDetailActivity.this, clusterItem.itemId);
                    ReportFacade.addItem(82333);
                }
            }
        }
    };

    /**
     * Reacts only to taps on our_story_iv, and opens the story's detail screen by id and remote
     * key when the adapter has a story for that position.
     */
    private ViewClickCallback storyClickListener = new ViewClickCallback() {

        @Override
        public void onItemClick(View v, int position) {
            if (v.getId() == R.id.our_story_iv) {
                if (adapter == null) {
                    return;
                }
                StoryDbItem storyDbItem = adapter.getStoryItem(position);
                if (storyDbItem != null) {
                    StoryDetailActivity.start(FaceClusterDetailActivity.this, storyDbItem.storyId, storyDbItem.remoteKey);
                    ReportFacade.addItem(82331);
                }
            }
        }
    };

    /**
     * In any edit mode, mode 5 or a tap on tv_backup toggles the row. On photo rows, the selection
     * mark toggles and any other spot opens a preview of all photo rows, whose picks come back
     * through onPhotoPicked. Its two flags are false only in mode 2. In normal mode photos open
     * the big viewer, header taps change the cover or scroll to the top, and section backup labels
     * start mode 2.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (adapter == null) return;
        if (editMode != 0) {
            if (editMode == 5) {
                selectItem(position);
            } else if (view.getId() == R.id.tv_backup) {
                selectItem(position);
            } else if (1 == adapter.getItemViewType(position)) {
                if (view.getId() == R.id.img_photo_select_mark) {
                    selectItem(position);
                } else {
                    AbsImageInfo info = adapter.getItem(position).imageInfo;
                    String imgKey = info.getKey();
                    ArrayList<GalleryItem> items = new ArrayList<>();
                    for (GalleryItem g : adapter.getItems()) {
                        if (g.itemType == 1) {
                            items.add(g);
                        }
                    }
                    SelectCommonPhotoViewActivity.startDefault(this, imgKey,
                            editMode != 2, editMode != 2, items, (absImageInfo, isIncluded) -> onPhotoPicked(absImageInfo, isIncluded));
                }
            }
        } else {
            FaceClusterItem info = adapter.getItem(position);
            if (info == null) {
                return;
            }
            switch (info.itemType) {
                case 1:
                    AbsImageInfo imageInfo = info.getClusterInfo().imageInfo;
                    if (imageInfo != null) {
                        // Photos with status 3 never open the viewer. A toast explains only when
                        // there is no network connection.
                        if (imageInfo.status == 3) {
                            if (!NetworkUtils.isNetConnected(getApplicationContext())) {
                                ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
                            }
                            return;
                        }
                        // Source 49 matches the value used when opening the baby album screen. The
                        // viewer gets every image of the cluster so the user can swipe through
                        // them.
                        BigPhotoActivity.startWithList(this, imageInfo.getKey(),
                                adapter.getAllImages(), 49);
                    }
                    break;
                case 5:
                    switch (view.getId()) {
                        case R.id.iv_head:
                            pickPhotos(false);
                            break;
                        case R.id.et_head_title:
                        case R.id.tv_head_title:
                            if (!adapter.getItem(position).isHidden()) {
                                scrollToTop(true);
                            }
                            break;
                    }
                    break;
                case 0:
                    if (view.getId() == R.id.tv_backup) {
                        if (adapter == null) {
                            return;
                        }
                        // Only face counts 1 and 2 react, and they differ only in report id.
                        // setEditMode(2) already sets UPLOAD, and toggling the section row's
                        // position lets the adapter select that section.
                        if (info.getFaceCount() == 2) {
                            setEditMode(2);
                            adapter.setSelectMode(OptionType.UPLOAD);
                            selectItem(position);
                            ReportFacade.addItem(82335);
                        } else if (info.getFaceCount() == 1) {
                            setEditMode(2);
                            adapter.setSelectMode(OptionType.UPLOAD);
                            selectItem(position);
                            ReportFacade.addItem(82329);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onTaskStart(String s) {

    }

    @Override
    public void onTaskRunning(String s) {
    }

    /**
     * Runs after each adapter task, such as "init" or "delete". While backupMode is false it
     * re-reads the intent extra, so backup selection happens after the first load that completes.
     * After that, later tasks skip it.
     */
    @Override
    public void onTaskComplete(String s) {
        if (!backupMode) {
            checkBackupMode();
        }
    }

    /**
     * Pauses the calling thread for 100 ms. Then, only from normal mode, it enters mode 4
     * (UPLOAD_ALL, bottom editor bar hidden) and toggles the pressed row.
     */
    @Override
    public void onItemLongClick(View view, int position) {
        if (adapter == null) return;
        SystemClock.sleep(100);
        if (editMode == 0) {
            setEditMode(4);
            selectItem(position);
            ReportFacade.addItem(82336);
        }
    }

    /**
     * Attaches the images of all selected rows to the request before looking at the id. Id 2 marks
     * the request private with sort order 0. Id 7 marks it completed. Ids 3 (which also reports),
     * 4, 5, 6 and 16 fall through to sort order 14. Any other id returns true with the sort order
     * untouched.
     */
    @Override
    public boolean onItemAction(int id, ExportRequest request) {
        // 把选中的照片传给请求
        if (adapter != null) {
            ArrayList<AbsImageInfo> pendingInfos = new ArrayList<>();
            for (FaceClusterItem t : adapter.getSelectedItems()) {
                pendingInfos.add(t.imageInfo);
            }
            request.addImages(this, pendingInfos);
        }
        switch (id) {
            case 2:
                request.sortOrder = 0;
                request.isPrivate = true;
                return false;
            case 3:
                ReportFacade.addItem(82338);
                break;
            case 4:
            case 5:
            case 6:
            case 16:
                break;
            case 7:
                request.isCompleted = true;
                return false;
            default:
                return true;
        }
        request.sortOrder = 14;
        return false;
    }


    /**
     * Label-driven toggles select all when the label currently reads choose_all and clear the
     * selection otherwise. refreshEditorState then flips the label. The wide bottom button runs
     * findFault in mode 5 and deletion in mode 1, and does nothing in other modes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cloud_download:
                setEditMode(2);
                break;
            case R.id.main_title_more_btn:
                showMorePopup(findViewById(R.id.main_title_more_btn));

                ReportFacade.addItem(81653);
                break;
            case R.id.main_title_back_btn:
                if (editMode != 0) {
                    setEditMode(0);
                } else {
                    exitActivity();
                }
                break;
            case R.id.main_title_more_tv:
                // For example, if the label reads choose_all, selectAll(true) runs and
                // refreshEditorState later shows choose_no_all when every row is selected.
                selectAll(mainTitleMoreTv.getText().equals(getString(R.string.choose_all)));
                break;
            case R.id.tv_editor_right:
                selectAll(editorRightTv.getText().equals(getString(R.string.choose_all)));
                break;
            case R.id.iv_close_editor:
                setEditMode(0);
                break;
            case R.id.bottom_bar_menu_id_11:
                if (bottomEditorBar.getVisibility() == View.VISIBLE) {
                    bottomEditorBar.setBottomBarVisible(true);
                }
                break;
            case R.id.bottom_bar_menu_id_16:
                if (bottomEditorBar.getVisibility() == View.VISIBLE) {
                    bottomEditorBar.setBottomBarVisible(false);
                }
                break;
            case R.id.tv_bottom_wide:
                final int mode = editMode;
                if (mode == 5) {
                    findFault();
                } else if (mode == 1) {
                    deleteSelectedPhotos();
                }
                break;
            case R.id.tv_right_find_upgrade: // 右上-升级
                ReportFacade.addItem(84878);
                showUpgradeDialog();
                break;
        }
    }


    /**
     * activityContext is assigned before initViews because the selection styles read it.
     * loadFaceCluster(false) keeps the screen open even for an empty cluster. When recommendUpdate
     * is set and the user already refused the dialog, the early return also skips the 81652
     * report.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        setContentView(R.layout.activity_face_cluster_detail);

        if (!initViews()) {
            return;
        }
        loadFaceCluster(false);
        if (recommendUpdate) {
            boolean isNeedShow = PrefStore.getInstance().readBoolean("baby_album_upgrade_guide", false);
            if (isNeedShow) { // 已选择不再显示
                return;
            } else {
                showUpgradeDialog();
            }

        }
        ReportFacade.addItem(81652);
    }

    /**
     * Undoes what initViews set up: hides the loader, stops scrolling, drops queued handler work
     * and unregisters from EventBus. All are null-checked, because initViews can return before
     * creating them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingView != null) {
            loadingView.hide();
        }

        // 停止滚动
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 图片列表变化时刷新对应条目
     *
     * @param cloudOpEvent
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onEvent(ImageListEvent cloudOpEvent) {
        int msgType = cloudOpEvent.getEventId();
        if (msgType == 6) {
            ArrayList<ImageInfo> infos = cloudOpEvent.imageList;
            if (infos != null && infos.size() > 0) {
                for (int i = 0; i < cloudOpEvent.imageList.size(); i++) {
                    ImageInfo imageInfo = cloudOpEvent.imageList.get(i);
                    FaceClusterDetailAdapter adapter = this.adapter;
                    int index = adapter.indexOfImage(adapter.getItems(), imageInfo);
                    if (index >= 0) {
                        adapter.refreshItem(index);
                    }
                }
            }
        } else if (msgType == 3) {
            if (!adapter.isProcessing()) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Back first leaves any edit mode and only a second back finishes. Any other key returns false
     * without passing through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (editMode != 0) {
                setEditMode(0);
            } else {
                exitActivity();
            }
            return true;
        }
        return false;
    }

    /**
     * The activity stays only when the new intent carries a "bundle" extra. No intent, a missing
     * bundle, or a read error (logged and treated as missing) finishes it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean result = true;
        if (intent != null) {
            Bundle b = null;
            try {
                b = intent.getBundleExtra("bundle");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (b != null) {
                CloudImageItem albumInfo = (CloudImageItem) b.getParcelable("key_album_info");
                result = false;
            }
        }
        if (result) {
            exitActivity();
        }
    }


    /**
     * Stops any fling so the list is not still scrolling while the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 停止滚动
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
    }


    /**
     * Hides the upgrade button once a baby album exists for this id. It runs on every resume, so a
     * change made on another screen shows up when the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (BabyAlbumManager.getInstance().isBabyIdExisting(albumId)) {
            setUpgradeVisible(false);
        }
    }


    /**
     * Clearing the bundle after super drops everything the framework saved, including fragment and
     * view state. On recreation onCreate rebuilds the screen from the intent alone.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 清除自己的数据
        outState.clear();
    }

    /**
     * Touches that no child consumed also commit a pending header title edit.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        clearTitleFocus();
        return super.onTouchEvent(ev);
    }

    /**
     * Jumps to position 0, then posts refreshHeader 200 ms later on the recycler's queue rather
     * than calling it at once. An empty adapter does nothing.
     */
    public void scrollToTop(final boolean isChecked) {
        if (adapter == null || adapter.getItemCount() <= 0) {
            return;
        }
        recyclerView.scrollToPosition(0);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.refreshHeader(isChecked);
            }
        }, 200);
    }

    /**
     * Handles result callbacks. Target 2, position 1 reports (for non-header results, with an
     * extra report in backup mode) and exits edit mode. Target 2, position 3 reports the backup
     * span size. Target 6, position 1 exits edit mode. Target 7 reports or closes with the
     * zoom-out transition. Target 5 reconciles deleted images the same way the deletion callback
     * does.
     */
    @Override
    public void onItemState(int targetId, ItemViewState result) {
        if (targetId == 2) {
            if (result != null && result.position == 1) {
                if (!result.isHeader) {
                    ReportFacade.addItem(82337);
                    if (backupMode) {
                        ReportFacade.addItem(82346);
                    }
                }
                setEditMode(0);
            } else if (result != null && result.position == 3) {
                ClassifyReporter.reportBackup(0, result.spanSize);
            }
        } else if (targetId == 6) {
            if (result != null && result.position == 1) {
                setEditMode(0);
            }
        } else if (targetId == 7) {
            if (result != null && result.position == 1) {
                ReportFacade.addItem(80659);
            } else if (result != null && result.position == 3) {
                finish();
                overridePendingTransition(R.anim.activity_close_enter_anim, R.anim.activity_close_exit_zoom_out);
            }
        } else if (targetId == 5) {
            if (result != null && result.position == 1) {
                ArrayList<AbsImageInfo> deleteList = new ArrayList<>();
                Object tagValue = result.tag;
                // A tag that is not an ArrayList leaves the empty list, and the method returns
                // without changes.
                if (tagValue != null && tagValue instanceof ArrayList) {
                    deleteList = (ArrayList<AbsImageInfo>) tagValue;
                }
                if (deleteList == null || deleteList.size() < 1) {
                    return;
                }
                // The selection is read before setEditMode(0), which clears the adapter's
                // selection.
                List<FaceClusterItem> infos = adapter.getSelectedItems();
                final ArrayList<AbsImageInfo> infoList = new ArrayList<>(deleteList);
                setEditMode(0);
                ItemTag tag = new ItemTag("delete");
                ArrayList<OneFaceClusterInfo> clusterItems = new ArrayList<>();
                for (FaceClusterItem item : infos) {
                    if (infoList.contains(item.getClusterInfo().imageInfo)) {
                        clusterItems.add(item.getClusterInfo());
                    }
                }
                if (faceClusterInfo != null) {
                    // For example, a faceCount of 8 with 2 matched entries becomes 6. The "delete"
                    // task then removes those entries from the grid.
                    faceClusterInfo.faceCount -= clusterItems.size();
                }

                tag.tag = clusterItems;
                adapter.enqueue(tag);
            } else if (result != null && result.position == 3) {
                EventBus.getDefault().post(new CountHolder(0));
            }
        }
    }


    /**
     * Events 2, 3 and 6 act only for this album id and redraw only row 0, which holds the header.
     * Event 4 reloads and finishes if the cluster is now empty. Event 1 reloads and stays open.
     * Both reload without checking the event's cluster.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onEvent(FaceClusterEvent event) {
        switch (event.id) {
            case 2:
                if (event.cluster != null && event.cluster.itemId == albumId) {
                    adapter.setCurrentCluster(event.cluster);
                    adapter.notifyItemChanged(0);
                }
                break;
            case 4:
                loadFaceCluster(true);
                break;
            case 1: {
                loadFaceCluster(false);
                break;
            }
            case 3:
                if (event.cluster != null && event.cluster.itemId == albumId) {
                    adapter.setCurrentCluster(event.cluster);
                    // Takes item 0 to be the header, and writes the new name into it before row 0
                    // is redrawn.
                    FaceClusterItem headerItem = adapter.getItem(0);
                    headerItem.setClusterName(event.cluster.name);
                    adapter.notifyItemChanged(0);
                }
                break;
            case 6:
                if (event.cluster != null && event.cluster.itemId == albumId) {
                    adapter.setCurrentCluster(event.cluster);
                    FaceClusterItem headerItem = adapter.getItem(0);
                    headerItem.setClusterTag(RelationLabels.getLabelName(event.cluster.flag));
                    adapter.notifyItemChanged(0);
                    // Flag 5 both shows the button and opens the upgrade dialog. Otherwise the
                    // button follows BabyAlbumManager's few-faces check, matching loadFaceCluster.
                    if (event.cluster.flag == 5) {
                        setUpgradeVisible(true);
                        showUpgradeDialog();
                    } else if (BabyAlbumManager.getInstance().hasFewFaces(albumId)) {
                        setUpgradeVisible(true);
                    } else {// 隐藏
                        setUpgradeVisible(false);
                    }
                }
                break;
        }
    }

}
