/*
 * Shows the photos of one face cluster, passed in as a FaceClusterHeadData intent extra, in a grid
 * with a normal browsing mode and a selection (edit) mode. start() packs the head into the intent.
 * onCreate runs initData, which reads the head, registers with EventBus, builds the adapter and
 * pulls photos from FaceClusterManager through loadData, and then initView, which wires the views
 * to that adapter. onResume asks the manager for the head list on a pool thread, and manager
 * events arriving in onEvent reload the list, drop removed photos or apply a new name and
 * relation. The editMode field decides which adapter style, bars and selection state are active,
 * and the adapter's state listener keeps the editor bar in step with the selection.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.facecluster;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.ui.adapter.BaseTaskAdapter;
import com.tencent.gallerymanager.ui.adapter.FaceClusterPhotosAdapter;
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
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.export.ItemViewState;
import com.tencent.gallerymanager.ui.holder.PhotoViewHolder;
import com.tencent.gallerymanager.ui.holder.SectionHeaderViewHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudPhotoViewActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCommonPhotoViewActivity;
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceNotifyBusiness;
import com.tencent.gallerymanager.ui.view.BottomEditorBar;
import com.tencent.gallerymanager.ui.view.CustomLoadingView;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives clicks on the title and editor buttons through onClick, and bottom-menu actions through
 * onItemAction and onItemState.
 */
public class FaceClusterPhotosActivity extends BaseFragmentTintBarActivity implements View.OnClickListener,
    ItemActionCallback {

  private static final String TAG = FaceClusterPhotosActivity.class.getSimpleName();
  /**
   * Any editMode other than MODE_NONE counts as edit mode. onKeyDown and onClick also test
   * editMode != 0 for the same purpose.
   */
  private static final int MODE_NONE = OptionType.NONE.ordinal();
  private static final int MODE_DOWNLOAD_ALL = OptionType.DOWNLOAD_ALL.ordinal();

  private View titleBar;
  private ImageView titleShadow;
  private ImageView titleBackButton;
  private View editorTopBar;
  private TextView editorTitle;
  private BottomEditorBar bottomEditorBar;
  private View bottomLayout;
  private TextView editorSelectAllText;
  private View closeEditorButton;
  private View emptyLayout;
  private TwoWayView photosView;
  private CustomLoadingView loadingView;

  /**
   * Rebuilt by loadData under its own lock. Its size is compared with the number of removed faces
   * when a removal event arrives.
   */
  private List<FacePhotoItem> photoList;
  private FaceClusterHeadData headData;
  private FaceClusterManager faceClusterManager;
  private FaceClusterPhotosAdapter photoAdapter;
  private GlideImageLoader<FacePhotoItem> imageLoader;
  private int editMode;
  /**
   * Set by loadData from the manager's ready flag, or whenever at least one photo is loaded. It
   * decides whether the loading view shows and whether the empty layout may appear.
   */
  private boolean dataOk = false;
  /**
   * Assigned in initData and used by the section binders to resolve strings.
   */
  private Context context;

  /**
   * 重置编辑状态管理
   */
  private void refreshEditorState() {
    // Called after every selection change. The title shows the count, and the bottom menus are
    // enabled only while at least one photo is selected. The select-all label flips to "choose
    // none" when everything is selected, and onClick reads that label back to decide which way to
    // toggle.
    int selectPhotoCount = photoAdapter.getSelectedCount();
    if (selectPhotoCount > 0) {
      editorTitle.setText(String.format(getString(R.string.select_count), selectPhotoCount));
      if (bottomEditorBar != null) {
        bottomEditorBar.enableAllMenus();
      }
    } else {
      if (bottomEditorBar != null) {
        bottomEditorBar.disableAllMenus();
      }
      editorTitle.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
    }

    if (photoAdapter.isAllSelected()) {
      editorSelectAllText.setText(getString(R.string.choose_no_all));
    } else {
      editorSelectAllText.setText(getString(R.string.choose_all));
    }
  }

  /**
   * Collects the shas of the selected photos, skipping null items, items without imageInfo and
   * items with empty shas. It then leaves edit mode and asks for confirmation.
   */
  private void deleteSelectedPhotos() {
    if (photoAdapter == null) {
      return;
    }

    if (headData == null) {
      return;
    }

    // With nothing selected, only a tip is shown and edit mode stays on.
    if (photoAdapter.getSelectedCount() <= 0) {
      ToastUtils.showBottomTipByRes(R.string.photo_view_delete_photo_none_tips,
          ToastUtils.TipType.TYPE_ORANGE);
      return;
    }

    ArrayList<String> shaList = new ArrayList<>();
    for (FacePhotoItem item : photoAdapter.getSelectedItems()) {
      if (item == null || item.imageInfo == null) {
        continue;
      }
      String sha = item.photoSha;
      if (TextUtils.isEmpty(sha)) {
        continue;
      }
      String s = "remove sha:" + sha;
      shaList.add(sha);
    }
    // Must come after the sha list is built, because leaving edit mode clears the adapter's
    // selection through setAllSelected(false).
    setEditMode(MODE_NONE);
    showRemoveFromClusterDialog(FaceClusterPhotosActivity.this, getClass(), headData.clusterId, shaList);
  }

  /**
   * Static, so any activity can show it for any cluster. The destructive "remove" action sits on
   * the negative button and "cancel" on the positive one. Only the remove button calls the manager
   * and records a report item. This screen handles the outcome in onEvent under type 102+5, that
   * is type 107, whose data is RemoveClusterParams.
   */
  public static void showRemoveFromClusterDialog(Context context,
      Class<? extends Activity> activityClass, final int clusterId,
      final ArrayList<String> faceIds) {
    DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(context, activityClass);
    dialogBuilder.setTitle(context.getString(R.string.remove_from_this_face_cluster));
    dialogBuilder.setMessage(context.getString(R.string.whether_remove_from_this_face_cluster));
    dialogBuilder.setNegativeButton(context.getString(R.string.remove),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            FaceClusterManager.getInstance().removeFacesFromCluster(clusterId, faceIds);
            ReportFacade.addItem(81987);
          }
        });
    dialogBuilder.setPositiveButton(context.getString(R.string.cancel),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        });

    dialogBuilder.createDialog(2).show();
  }

  /**
   * Selects or clears every item, then refreshes the counter and the select-all label.
   */
  private void setSelectAll(boolean isSelectAll) {
    photoAdapter.setAllSelected(isSelectAll);
    refreshEditorState();
  }

  /**
   * Every non-NONE mode switches the adapter to the DOWNLOAD_ALL style, whatever the mode value.
   * The title bar goes INVISIBLE rather than GONE, so it keeps its space under the editor top bar.
   * Leaving edit mode also clears all selection and restores the normal tint.
   */
  private void setEditMode(int mode) {
    editMode = mode;
    photoAdapter.notifyDataSetChanged();
    if (editMode != MODE_NONE) {
      photoAdapter.setViewMode(OptionType.DOWNLOAD_ALL);
      bottomLayout.setVisibility(View.VISIBLE);
      editorTopBar.setVisibility(View.VISIBLE);
      titleBar.setVisibility(View.INVISIBLE);
      editorTitle.setText(R.string.photo_thumb_timeline_editor_mode_zero_select_tips);
      editorSelectAllText.setText(getString(R.string.choose_all));
      setTintDrawable(R.drawable.primary_white_gradient, true);
    } else {
      editorTopBar.setVisibility(View.GONE);
      titleBar.setVisibility(View.VISIBLE);
      photoAdapter.setAllSelected(false);
      bottomLayout.setVisibility(View.GONE);
      photoAdapter.setViewMode(OptionType.NONE);
      updateTintColor();
    }
  }

  /**
   * Toggles one adapter position and updates the editor bar to match.
   */
  private void selectItem(int position) {
    photoAdapter.toggleSelection(position);
    refreshEditorState();
  }

  /**
   * When shown, the empty layout is padded down by the height of the first child, if the list has
   * one, so its content starts below that row.
   */
  private void setEmptyLayoutVisible(boolean show) {
    if (!show) {
      emptyLayout.setVisibility(View.GONE);
    } else {
      if (photosView.getChildAt(0) != null) {
        emptyLayout.setPadding(0, photosView.getChildAt(0).getHeight(), 0, 0);
      }
      emptyLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * A null head is ignored. The extra key must match the one initData reads.
   */
  public static void start(Activity activity, FaceClusterHeadData head) {
    if (head == null) {
      return;
    }
    Intent intent = new Intent(activity, FaceClusterPhotosActivity.class);
    intent.putExtra("face_cluster_head", head);
    activity.startActivity(intent);
  }

  /**
   * In edit mode, taps on the select control or a photo's select mark toggle selection. Other taps
   * on a photo cell open a selectable preview whose changes are mapped back to adapter positions
   * by image key. In browse mode, a tap on a photo opens the cloud viewer at that photo for this
   * cluster.
   */
  private class ItemClickListener implements ViewClickCallback {

    @Override
    public void onItemClick(View view, int position) {
      if (photoAdapter == null) {
        return;
      }

      if (editMode != MODE_NONE) {
        int id = view.getId();
        if (id == R.id.tv_select) {
          selectItem(position);
        } else {
          // Only cells of view type 1 (photos) react. The preview list is filtered to itemType 1,
          // so section headers (itemType 0) are not passed on.
          if (1 == photoAdapter.getItemViewType(position)) {
            if (view.getId() == R.id.img_photo_select_mark) {
              selectItem(position);
            } else {
              String startKey = photoAdapter.getItem(position).imageInfo.getKey();
              ArrayList<GalleryItem> dataList = new ArrayList<>();
              for (GalleryItem i : photoAdapter.getItems()) {
                if (i.itemType == 1) {
                  dataList.add(i);
                }
              }
              SelectCommonPhotoViewActivity
                  .startDefault(FaceClusterPhotosActivity.this, startKey, true, true, dataList,
                      new SelectCommonPhotoViewActivity.OnImageSelectListener() {
                        @Override
                        public void onSelectionChanged(AbsImageInfo image, boolean isSelected) {
                          // The preview reports images by key, so the key is looked up in the
                          // adapter's current items to find the position to toggle.
                          int index = photoAdapter
                              .indexOfPhoto(photoAdapter.getItems(), image.getKey());
                          selectItem(index);
                        }
                      });
            }
          }
        }
      } else {
        // 这里需要处理点击跳转的事情
        if (photoAdapter == null) {
          return;
        }
        GalleryItem item = photoAdapter.getItem(position);
        if (item == null) {
          return;
        }
        // Items of type 5 trigger no navigation.
        if (item.itemType == 5) {
          view.getId();
        } else if (item.itemType == 1) {
          //照片被点击
          AbsImageInfo imageInfo = item.imageInfo;
          if (imageInfo != null) {
            String startKey = imageInfo.getKey();
            // The viewer receives the adapter's getSelectedImages() list together with the tapped
            // key and the cluster id.
            ArrayList<AbsImageInfo> infoList = photoAdapter.getSelectedImages();
            CloudPhotoViewActivity
                .startFromList(FaceClusterPhotosActivity.this, startKey, infoList, 68,
                    headData.clusterId);
            ReportFacade.addItem(81985);
          }
        }
      }
    }
  }


  /**
   * A long press always enters edit mode and toggles the pressed item. Only when starting from
   * browse mode does the device vibrate for 100 ms.
   */
  private class ItemSelectListener implements ViewLongClickCallback {

    @Override
    public void onItemLongClick(View view, int position) {
      if (photoAdapter != null) {
        if (editMode != MODE_NONE) {
          setEditMode(MODE_DOWNLOAD_ALL);
          selectItem(position);
        } else {
          GalleryActionUtils.vibrate(100L);
          setEditMode(MODE_DOWNLOAD_ALL);
          selectItem(position);
        }

      }
    }
  }


  /**
   * Style registered for OptionType.DOWNLOAD. It matches photo items only. Photo masks show a
   * backup label taken from imageInfo.status, and section headers show a choose-all or choose-none
   * label.
   */
  private class DownloadSectionBinder extends SelectionMatcher {

    @Override
    public boolean matches(GalleryItem item, OptionType viewMode) {
      if (photoAdapter == null) {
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
    public void bindViewHolder(GalleryItem item, OptionType viewMode, RecyclerView.ViewHolder holder) {
      if (item.itemType == 1) {
        matches(item, viewMode);
        // Status 2 reads "backed up", statuses 0, 1 and 4 read "in backup queue", and any other
        // status gets an empty label.
        boolean isBacked = item.imageInfo.status == 2;
        boolean isBacking = item.imageInfo.status == 0
            || item.imageInfo.status == 1
            || item.imageInfo.status == 4;
        String desc = "";
        if (isBacked) {
          desc = getString(R.string.had_backup);
        } else if (isBacking) {
          desc = getString(R.string.in_backup_queue);
        }
        ((PhotoViewHolder) holder).showMask(false, desc);
      }

      if (item.itemType == 0) {
        // A header counts as fully selected when its per-mode count plus its selectedCount equals
        // flaggedCount. For example, 2 + 3 == 5 gives "choose none". canBackup is then 2 != 5, so
        // it is true.
        boolean isSelected =
            (item.checkedState.getCountForKey(viewMode) + item.checkedState.selectedCount)
                == item.checkedState.flaggedCount;

        String desc;
        switch (viewMode) {
          case NONE:
            desc = context.getString(R.string.str_section_backup_text);
            break;
          default:
            desc = isSelected ? context.getString(R.string.str_section_choose_none)
                : context.getString(R.string.str_section_choose_all);
        }

        boolean canBackup = item.checkedState.getCountForKey(viewMode) != item.checkedState.flaggedCount;
        ((SectionHeaderViewHolder) holder).setSelectText(canBackup, desc);
      }
    }
  }

  /**
   * Style used while editing, because setEditMode always switches to DOWNLOAD_ALL. Photos show no
   * mask text, and headers use the same choose-all and choose-none rule as the DOWNLOAD style.
   */
  private class DownloadAllSectionBinder extends SelectionMatcher {

    @Override
    public boolean matches(GalleryItem item, OptionType viewMode) {
      if (photoAdapter == null) {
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
    public void bindViewHolder(GalleryItem item, OptionType viewMode, RecyclerView.ViewHolder holder) {
      if (item.itemType == 1) {
        matches(item, viewMode);
        ((PhotoViewHolder) holder).showMask(false, "");
      }

      if (item.itemType == 0) {
        boolean isSelected =
            (item.checkedState.getCountForKey(viewMode) + item.checkedState.selectedCount)
                == item.checkedState.flaggedCount;

        String desc;
        switch (viewMode) {
          case NONE:
            desc = context.getString(R.string.str_section_backup_text);
            break;
          default:
            desc = isSelected ? context.getString(R.string.str_section_choose_none)
                : context.getString(R.string.str_section_choose_all);
        }

        boolean canBackup = item.checkedState.getCountForKey(viewMode) != item.checkedState.flaggedCount;
        ((SectionHeaderViewHolder) holder).setSelectText(canBackup, desc);
      }
    }
  }


  /**
   * Browse-mode style. Photos show no mask text, and the header's select text is always passed as
   * disabled.
   */
  private class NoneModeSectionBinder extends SelectionMatcher {

    @Override
    public boolean matches(GalleryItem item, OptionType viewMode) {
      if (photoAdapter == null) {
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
    public void bindViewHolder(GalleryItem item, OptionType viewMode, RecyclerView.ViewHolder holder) {
      if (item.itemType == 1) {
        ((PhotoViewHolder) holder).showMask(false, "");
      }

      if (item.itemType == 0) {
        boolean isSelected =
            (item.checkedState.getCountForKey(viewMode) + item.checkedState.selectedCount)
                == item.checkedState.flaggedCount;

        String desc;
        switch (viewMode) {
          case NONE:
            desc = context.getString(R.string.str_section_backup_text);
            break;
          default:
            desc = isSelected ? context.getString(R.string.str_section_choose_none)
                : context.getString(R.string.str_section_choose_all);
        }

        ((SectionHeaderViewHolder) holder).setSelectText(false, desc);
      }
    }
  }

  /**
   * Hides a loading view that is still showing, and undoes the EventBus registration made in
   * initData.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (loadingView != null && loadingView.isLoadingVisible()) {
      loadingView.hide();
    }
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }


  /**
   * Delivered on the main thread, so it can touch views and the adapter directly.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FaceClusterManager.FaceClusterEvent event) {
    switch (event.type) {
      // loadData runs first because it sets dataOk, which updateLoadingState then reads.
      case 103: {
        boolean success = event.isSuccess();
        if (success) {
          loadData();
          updateLoadingState();
        }
        break;
      }

      // Removal results for other clusters are ignored. On success, the removed face ids are
      // queued to the adapter as a "remove" tag.
      case 107: {
        // 处理从该人物中移除照片
        RemoveClusterSender.RemoveClusterParams params = (RemoveClusterSender.RemoveClusterParams) event.data;
        boolean success = event.isSuccess();
        if (success) {
          if (params == null || params.clusterId != headData.clusterId) {
            break;
          }
          ItemTag tag = new ItemTag("remove");
          tag.tag = params.faceIds;
          photoAdapter.enqueue(tag);

          // The screen closes when the removal covers at least as many ids as the loaded list
          // holds. For example, removing 3 ids from 3 loaded photos finishes the activity.
          if (photoList == null || params.faceIds.size() >= photoList.size()) {
            finish();
          }

        } else {
          ToastUtils
              .showTopTipByRes(R.string.album_detail_remove_photo_failed, ToastUtils.TipType.TYPE_ORANGE);
        }

        break;
      }

      // Applies a name and relation change only when it is for this cluster. The cached head and
      // the manager's cluster info are both updated, with the head's sha kept.
      case 109: {
        boolean success = event.isSuccess();
        if (success) {
          Object data = event.data;
          if (data == null) {
            break;
          }
          if (data instanceof SetHeadNameRelationSender.HeadNameRelationParams) {
            SetHeadNameRelationSender.HeadNameRelationParams params = (SetHeadNameRelationSender.HeadNameRelationParams) data;
            if (headData != null && headData.clusterId == params.clusterId) {
              headData.name = params.name;
              headData.relation =
                  params.relation;
              faceClusterManager
                  .updateClusterInfo(params.clusterId, headData.headSha, headData.name, headData.relation);
            }
          }
        } else {
          // The failure tip is shown only when the network check passes, so failures while offline
          // stay silent.
          if (GalleryActionUtils.checkNetwork(this)) {
            ToastUtils.showTopTipByRes(R.string.face_cluster_set_name_relation_failed,
                ToastUtils.TipType.TYPE_ORANGE);
          }
        }
      }
    }
  }


  /**
   * Back leaves edit mode first and finishes only from browse mode, and the event is consumed.
   * Other keys return false without calling super.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      if (editMode != 0) {
        setEditMode(MODE_NONE);
      } else {
        this.finish();
      }
      return true;
    }
    return false;
  }

  /**
   * Runs on every resume, off the main thread.
   */
  @Override
  protected void onResume() {
    super.onResume();
    ThreadPoolManager.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        faceClusterManager.requestHeadList();
      }
    });
  }



  /**
   * For menu ids 3, 17, 16, 1, 7 and 4, the request is filled with the imageInfo of every item
   * from getPhotoItems(), using mode 1 and sort order 14, and the method returns false. Id 7 also
   * marks the request completed. Id 13 starts the delete flow. Every other id returns true with no
   * action.
   */
  @Override
  public boolean onItemAction(int menuId, ExportRequest req) {
    ArrayList<AbsImageInfo> imageList;
    if (menuId == 3 || menuId == 17 || menuId == 16 || menuId == 1 || menuId == 7
        || menuId == 4) {
      imageList = new ArrayList<>();
      for (FacePhotoItem item : photoAdapter.getPhotoItems()) {
        imageList.add(item.imageInfo);
      }
      req.addImagesWithMode(this, imageList, 1);
      req.sortOrder = 14;
      if (menuId == 7) {
        req.isCompleted = true;
      }
      return false;
    } else if (menuId == 13) {
      deleteSelectedPhotos();
    }
    return true;
  }

  /**
   * The select-all button compares its current label with the choose_all string. If they match,
   * everything is selected, otherwise everything is cleared.
   */
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.main_title_back_btn: {
        if (editMode != 0) {
          setEditMode(MODE_NONE);
        } else {
          this.finish();
        }
        break;
      }
      case R.id.iv_close_editor: {
        setEditMode(MODE_NONE);
        break;
      }
      case R.id.tv_editor_right: {
        setSelectAll(
            editorSelectAllText.getText().equals(getString(R.string.choose_all)));
        break;
      }
    }
  }

  /**
   * initData must run before initView: initView attaches the adapter that initData creates and
   * reads the dataOk that loadData sets.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cloud_face_cluster_photos);
    initData();
    initView();
  }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // Once super has written into the bundle, it is emptied, so a recreated activity restores no
    // saved state and rebuilds from its intent.
    savedInstanceState.clear();
  }

  /**
   * An index counts as safe only while it lies within the grid's first and last visible positions.
   * It is never safe when the layout manager is missing or of another type. A range reset stops
   * any scroll in progress.
   */
  private class ScrollStateCallback implements BaseTaskAdapter.SafeRangeListener {

    @Override
    public boolean isSafeIndex(int index) {
      RecyclerView.LayoutManager manager = photosView.getLayoutManager();
      if (manager == null || !(manager instanceof SpannableGridLayoutManager)) {
        return false;
      }

      SpannableGridLayoutManager gridManager = (SpannableGridLayoutManager) photosView
          .getLayoutManager();
      int startPosition = gridManager.findFirstVisiblePosition();
      int endPosition = gridManager.findLastVisiblePosition();
      return index >= startPosition && index <= endPosition;
    }

    @Override
    public void onRangeReset() {
      photosView.stopScroll();
    }
  }

  /**
   * finish() only schedules closing and the method carries on. When headData stays null, loadData
   * returns at once.
   */
  private void initData() {
    Intent intent = getIntent();
    if (intent != null) {
      try {
        headData = intent.getParcelableExtra("face_cluster_head");
      } catch (Exception e) {
        finish();
      }
    } else {
      finish();
    }

    if (headData == null) {
      finish();
    }

    context = this;

    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    imageLoader = new GlideImageLoader<>(FaceClusterPhotosActivity.this);
    // Preloads ten images ahead of the ones being shown.
    imageLoader.setPreloadSize(10);
    faceClusterManager = FaceClusterManager.getInstance();
    // Created before initAdapter and loadData, because loadData synchronizes on this list.
    photoList = new ArrayList<>();
    initAdapter();
    loadData();
  }

  /**
   * Finds the views and hides both editor bars. The title shadow starts fully transparent, and the
   * scroll listener decides later whether it shows.
   */
  private void initView() {
    titleBar = findViewById(R.id.title_bar);
    titleBar.setVisibility(View.VISIBLE);

    titleShadow = (ImageView) findViewById(R.id.iv_top_bar_shadow);
    titleShadow.setAlpha(0.0F);

    setShadowAnimate(titleShadow);

    titleBackButton = (ImageView) findViewById(R.id.main_title_back_btn);
    titleBackButton.setOnClickListener(this);

    editorTopBar = findViewById(R.id.include_editor_top_bar);
    editorTopBar.setVisibility(View.GONE);

    closeEditorButton = editorTopBar.findViewById(R.id.iv_close_editor);
    closeEditorButton.setOnClickListener(this);
    editorTitle = (TextView) editorTopBar.findViewById(R.id.tv_editor_title);
    editorSelectAllText = (TextView) editorTopBar.findViewById(R.id.tv_editor_right);
    editorSelectAllText.setOnClickListener(this);
    emptyLayout = findViewById(R.id.empty_layout);

    bottomLayout = findViewById(R.id.bottom_layout);
    bottomLayout.setVisibility(View.GONE);

    bottomEditorBar = (BottomEditorBar) findViewById(R.id.include_editor_bottom_bar);
    // These menu ids are the ones onItemAction and onItemState branch on. For example, 13 is the
    // delete action and 16 and 17 are handled with the share-style group.
    bottomEditorBar.replaceMenuItems(1, 3, 4, 13, 7, 11);
    bottomEditorBar
        .resetMenuItems(16, 17);
    bottomEditorBar.setMenuItemMarked(4, false);

    bottomEditorBar.updateMenuItem(4, true,
        R.mipmap.icon_bottom_menu_moment, R.string.make_video_title);
    bottomEditorBar.updateItemAt(10003, 602);
    bottomEditorBar.setOnClickListener(this);
    // The bar starts hidden. Edit mode only makes its container, bottomLayout, visible.
    bottomEditorBar.showBar(false);
    bottomEditorBar.setOnMenuItemClickListener(this);


    photosView = (TwoWayView) findViewById(R.id.photos_tw_view);
    photosView.setHasFixedSize(true);
    photosView.setLongClickable(true);

    photosView.setOrientation(TwoWayLayoutManager.Orientation.VERTICAL);

    int spacing = ThumbLayoutConfig.getInstance(this).getSpacing();
    photosView.addItemDecoration(new SpacingItemDecoration(spacing, spacing));
    // With a cache size of zero, views that leave the screen go straight to the recycled pool.
    photosView.setItemViewCacheSize(0);
    photosView.setRecyclerListener(new RecyclerView.RecyclerListener() {
      @Override
      public void onViewRecycled(RecyclerView.ViewHolder holder) {
      }
    });
    photosView.addOnScrollListener(new PhotoListScrollListener());
    photosView.setOnTouchListener(new EmptyTouchListener());
    photosView.setAdapter(photoAdapter);

    loadingView = (CustomLoadingView) findViewById(R.id.loading_layout);
    String tag = "initView mIsDataOk = " + dataOk;
    // Shows the spinner when the loadData call in initData produced no data.
    if (!dataOk) {
      loadingView.show();
    }
  }

  /**
   * The data listener toggles the empty layout only once dataOk is true, so an empty list is not
   * reported while loading. The adapter picks its style by OptionType: NONE for browsing,
   * DOWNLOAD_ALL for editing and DOWNLOAD as registered here.
   */
  private void initAdapter() {
    photoAdapter = new FaceClusterPhotosAdapter(headData, FaceClusterPhotosActivity.this,
        imageLoader);
    photoAdapter.setDataListener(new BaseTaskAdapter.DataListener() {
      @Override
      public void onDataLoaded(List source) {

        if (dataOk) {
          setEmptyLayoutVisible(source == null || source.size() < 1);
        }
      }
    });
    photoAdapter.setStateListener(new BaseTaskAdapter.StateListener() {
      @Override
      public void onStateChanged(boolean isSelected, int selectCount) {
        refreshEditorState();
      }
    });

    photoAdapter.putStyle(OptionType.DOWNLOAD_ALL, new DownloadAllSectionBinder());
    photoAdapter.putStyle(OptionType.DOWNLOAD, new DownloadSectionBinder());
    photoAdapter.putStyle(OptionType.NONE, new NoneModeSectionBinder());
    photoAdapter.setClickListener(new ItemClickListener());
    photoAdapter.setLongClickListener(new ItemSelectListener());
    photoAdapter.setSafeRangeListener(new ScrollStateCallback());
  }


  /**
   * Shows the spinner while data is missing and hides it once data is present. When the view is
   * already in the right state, nothing changes.
   */
  public void updateLoadingState() {
    if (!dataOk && !loadingView.isLoadingVisible()) {
      loadingView.show();
    } else if (dataOk && loadingView.isLoadingVisible()) {
      loadingView.hide();
    }
  }

  /**
   * The title shadow is visible whenever the list is scrolled away from its top.
   */
  private class PhotoListScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      if (photoAdapter == null) {
        return;
      }
      int offset = getScrollOffset();
      if (offset == 0) {
        setShadowVisible(false);
      } else {
        setShadowVisible(true);
      }
    }

  }

  /**
   * Estimates the distance scrolled as (first visible position + 1) × child height − the child's
   * decorated bottom. For example, with position 0, height 300 and bottom 180, this gives 120.
   * Rows before the first visible one are assumed to be as tall as the first child, and negative
   * results become 0.
   */
  private int getScrollOffset() {
    if (photosView == null || photoAdapter == null || photoAdapter.getItemCount() <= 0) {
      return 0;
    }

    int scrollOffset = 0;
    View child = photosView.getChildAt(0);
    if (child != null) {
      SpannableGridLayoutManager layoutManager = (SpannableGridLayoutManager) photosView
          .getLayoutManager();
      int top = (layoutManager.findFirstVisiblePosition() + 1) * child.getHeight()
          - layoutManager.getDecoratedBottom(child);
      if (top > -1) {
        scrollOffset = top;
      }
    }
    return scrollOffset;
  }

  /**
   * Fetches the cluster's photos synchronously from the manager. pair.first is the manager's ready
   * flag, and pair.second is the photo list.
   */
  private void loadData() {
    if (headData == null) {
      return;
    }
    final int curClusterId = headData.clusterId;
    Pair<Boolean, List<FacePhotoItem>> pair = faceClusterManager
        .getFacePhotos(curClusterId);
    // The list and headData.photoShas are both rebuilt from scratch on every load, under the
    // photoList lock.
    synchronized (photoList) {
      String logString = "mFaceClusterPhotoList size:" + photoList.size();
      photoList.clear();
      if (headData.photoShas == null) {
        headData.photoShas = new ArrayList<>();
      } else {
        headData.photoShas.clear();
      }

      if (pair != null) {
        // dataOk is also forced to true below whenever at least one photo is added, even if the
        // flag is false.
        dataOk = pair.first;

        String strLog = "fetchData mIsDataOk = " + dataOk;

        if (pair.second != null && !pair.second.isEmpty()) {
          String str = "pair.second.size:" + pair.second.size();
          for (FacePhotoItem photoItem : pair.second) {
            if (photoItem == null) {
              continue;
            }
            AbsImageInfo imageInfo = photoItem.imageInfo;
            if (imageInfo != null && imageInfo instanceof CloudImageInfo) {
              CloudImageInfo info = (CloudImageInfo) imageInfo;
              // A cloud image's non-empty displayName2 is overwritten with the item's photoSha
              // when the two differ.
              if (!TextUtils.isEmpty(info.displayName2)) {
                if (!TextUtils.equals(photoItem.photoSha, info.displayName2)) {
                  info.displayName2 = photoItem.photoSha;
                  String str2 = "update mRelateSha=" + photoItem.photoSha;
                }
              }
            }
            photoList.add(photoItem);
            // photoShas always lists the sha of each photo kept in photoList, in the same order.
            headData.photoShas.add(photoItem.photoSha);
            dataOk = true;
          }
        }
      }

      // Selection is cleared before the new items are installed, so no selection carries over from
      // the previous list.
      photoAdapter.clearSelection();
      photoAdapter.setHeadData(headData);
      photoAdapter.setItems(photoList);
      photoAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Sends the chosen name and relation to the manager, then offers the recommend dialog. The
   * cached head changes only when the type-109 event reports success.
   */
  public void showNameDialog(final FaceClusterHeadData head) {
    if (head == null) {
      return;
    }

    final FaceRelationDialog dialog = new FaceRelationDialog();
    dialog.setImageLoader(imageLoader);
    dialog.setHeadData(head);
    dialog.attachActivity(this);
    dialog.setListener(new FaceRelationDialog.SaveListener() {
      @Override
      public void onSave(String name, int relation) {
        SetHeadNameRelationSender.HeadNameRelationParams headNameRelationsParams = new SetHeadNameRelationSender.HeadNameRelationParams();
        headNameRelationsParams.clusterId = head.clusterId;
        headNameRelationsParams.headId = head.headId;
        headNameRelationsParams.name = name;
        headNameRelationsParams.relation = relation;

        faceClusterManager.requestHeadAction(headNameRelationsParams);
        ShareSpaceNotifyBusiness.showRecommendDialog(FaceClusterPhotosActivity.this, "cloud_face");
      }
    });
    dialog.show(getSupportFragmentManager(), "dialog");
  }

  /**
   * Returns false, so every touch still reaches the list's own handling.
   */
  private class EmptyTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      return false;
    }

  }

  /**
   * For state position 3, command 1 records a report item and leaves edit mode only when the state
   * comes from a header. Command 7 closes the screen with the close animation, and any other
   * command leaves edit mode. For position 1, commands 16 and 7 leave edit mode, and 7 also
   * records a report item.
   */
  @Override
  public void onItemState(int command, ItemViewState viewState) {
    if (viewState.position == 3) {
      if (command == 1) {
        ReportFacade.addItem(81986);
        if (viewState.isHeader) {
          setEditMode(MODE_NONE);
        }
      } else if (command == 7) {
        finish();
        overridePendingTransition(R.anim.activity_close_enter_anim,
            R.anim.activity_close_exit_zoom_out);
      } else {
        setEditMode(MODE_NONE);
      }
    } else if (viewState.position == 1) {
      if (command == 16) {
        setEditMode(MODE_NONE);
      } else if (command == 7) {
        ReportFacade.addItem(80659);
        setEditMode(MODE_NONE);
      }
    }
  }


}
