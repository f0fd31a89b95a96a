/*
 * Shows the current baby's photos as a grid timeline, with a horizontal strip of tag categories
 * above it, and lets the user enter selection modes for backup or bulk actions. Loading is split
 * across threads: loadImages posts a LoadImagesTask to workHandler, which reads the current photos
 * and rebuilds selectedTags through updateTagsWithImages, then posts an UpdateViewTask to
 * uiHandler that toggles the empty view, feeds the adapter an "init" ItemTag and refreshes the tag
 * strip. setEditorMode moves between modes 3, 4 and 5, and switchEditorMode, the adapter's select
 * type and the bottom editor bar follow it. EventBus events delivered on the main thread trigger
 * full reloads or partial cell refreshes. The fragment registers in onCreate and unregisters in
 * onDestroy, and onViewCreated must create both handlers before the first load.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babycorrect;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.report.operation.CloudOperationReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.bigphotoview.BigPhotoActivity;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyCloudAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyTagInfo;
import com.tencent.gallerymanager.business.babyalbum.ui.BabyAlbumCorrectActivity;
import com.tencent.gallerymanager.business.babyalbum.ui.BabyAlbumGuideActivity;
import com.tencent.gallerymanager.business.babyalbum.ui.BabyAlbumSimilarActivity;
import com.tencent.gallerymanager.business.babyalbum.ui.BabyAlbumTagActivity;
import com.tencent.gallerymanager.business.babyalbum.ui.babyface.BabyTagAdapter;
import com.tencent.gallerymanager.event2.ClassifyEvent;
import com.tencent.gallerymanager.event2.CloudImagesEvent;
import com.tencent.gallerymanager.event2.ImageEvent;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.event.PrivacyEvent;
import com.tencent.gallerymanager.event2.SimpleEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.TimeLineItem;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.babyalbum.ImageListCache;
import com.tencent.gallerymanager.n.e.message.IntBox;
import com.tencent.gallerymanager.n.e.message.StatusEvent;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.adapter.BaseTaskAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.TimelinePhotoAdapter;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.callback.ItemActionCallback;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.components.damufastscroller.FastScrollListener;
import com.tencent.gallerymanager.ui.components.damufastscroller.TimeLineFastScroller;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.OffsetConverter;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.export.ItemViewState;
import com.tencent.gallerymanager.ui.holder.CloudPhotoViewHolder;
import com.tencent.gallerymanager.ui.holder.PhotoDateViewHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCommonPhotoViewActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.ui.main.timeline.magicbox.MagicBoxView;
import com.tencent.gallerymanager.ui.view.BottomEditorBar;
import com.tencent.gallerymanager.ui.view.EdgeSpacingDecoration;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.ui.view.RecyclerViewHeader;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Besides being the fragment, this class receives MagicBoxView callbacks (bar heights, image picks
 * and removals), adapter task and fast-scroll callbacks, clicks from the top bar and bottom editor
 * bar, and export menu actions through onItemAction and onItemState.
 */
public class BabyLocalAlbumFragment extends BaseFragment2 implements
        MagicBoxView.MagicBoxViewListener, BaseTaskAdapter.TaskCallbacks, OffsetConverter<TimeLineItem>,
        View.OnClickListener, ItemActionCallback {

    /**
     * Package-private so that UpdateViewTask can enqueue the "init" ItemTag into it from the main
     * thread.
     */
    TimelinePhotoAdapter adapter;

    private RecyclerViewHeader recyclerHeader;
    private RecyclerView mainRecycler;
    /**
     * Package-private, because UpdateViewTask shows or hides it depending on whether the loaded
     * list is empty.
     */
    View noDataView;
    private ViewStub magicBoxStub;
    /**
     * Stays null until showMagicBox inflates magicBoxStub for the first time, which is why every
     * caller null-checks it.
     */
    private MagicBoxView magicBoxView;

    /**
     * The value -1 means "not captured yet". The first onBarHeightsChanged call records the
     * layout's own margins here, so later calls compute from the originals instead of from margins
     * they already changed.
     */
    private int originalTopMargin = -1;
    private int originalBottomMargin = -1;
    private int fastScrollerTopMargin = -1;

    private NCGridLayoutManager gridLayoutManager;
    private GlideImageLoader<TimeLineItem> imageLoader;
    private TimeLineFastScroller fastScroller;
    /**
     * Rebuilt by updateTagsWithImages on the worker thread and read on the main thread by
     * UpdateViewTask and the tag click listener. The tag adapter gets this same list, so a click
     * position indexes straight into it.
     */
    ArrayList<BabyTagInfo> selectedTags = new ArrayList<>();
    private RecyclerView tagRecycler;
    View headItemView;
    BabyTagAdapter tagAdapter;
    private View topBar;
    /**
     * Null when the fragment is built with the no-argument constructor. Otherwise it receives each
     * editor mode number and the editor title text.
     */
    private ResultCallback editorListener;
    private ViewStub bottomBarStub;
    /**
     * Looked up lazily from the activity in onSelectionChanged. Until then, updateChooseAllText
     * does nothing.
     */
    private TextView chooseAllText;
    // 多选时底部操作条
    private BottomEditorBar bottomEditorBar;
    /**
     * Holds the last of modes 3, 4 or 5 applied by switchEditorMode, and is passed on when a
     * similar-photo group is opened in edit mode.
     */
    private int editorMode;
    private PopupWindow menuPopup;

    /**
     * Filled by initDefaultTags with the four built-in categories. updateTagsWithImages matches
     * image tag ids against this list.
     */
    private ArrayList<BabyTagInfo> defaultTags = new ArrayList<>();
    /**
     * Created in onViewCreated on the main thread. LoadImagesTask posts UpdateViewTask here, and
     * the add-photo failure toast is posted here too.
     */
    Handler uiHandler;
    /**
     * Bound to ThreadPoolManager's host looper, so LoadImagesTask runs off the main thread.
     */
    private Handler workHandler;

    public BabyLocalAlbumFragment(ResultCallback editorListener) {
        this.editorListener = editorListener;
    }

    public BabyLocalAlbumFragment() {

    }

    /**
     * Runs 5000 ms after initViews schedules it. While the preference "B_A_F_S_M_B_G" is still
     * true, it makes the guide label visible, reports, and sets the preference to false, so the
     * label shows at most once per install of that preference.
     */
    private Runnable hideGuideRunnable = new Runnable() {
        @Override
        public void run() {
            View guideView = topBar.findViewById(R.id.tv_baby_guide);
            if (guideView != null) {
                if (PrefStore.getInstance().getBoolean("B_A_F_S_M_B_G", true)) {
                    guideView.setVisibility(View.VISIBLE);
                    ReportFacade.addItem(84308);
                    PrefStore.getInstance().putBooleanValue("B_A_F_S_M_B_G", false);
                }
            }
        }
    };

    @Override
    public void resetPendingLoad() {
        super.resetPendingLoad();
    }

    /**
     * Clears any loading indicator left by openAddPhotoSelector if the user leaves before
     * confirming a selection.
     */
    @Override
    public void onStop() {
        super.onStop();
        dismissLoading();
    }

    /**
     * On long press, when selection is already on, the press toggles the item and syncs the magic
     * box. Otherwise it enters mode 4 with the pressed item preselected.
     */
    private ViewLongClickCallback itemClickListener = new ViewLongClickCallback() {
        @Override
        public void onItemLongClick(View view, int viewPosition) {
            if (adapter != null) {
                ReportFacade.addItem(84277);
                GalleryActionUtils.vibrate(100L);
                if (adapter.isSelectionEnabled()) {
                    toggleItemSelection(viewPosition);
                    if (magicBoxView != null) {
                        magicBoxView.setImages(adapter.getSelectedImages());
                    }
                } else {
                    // setEditorMode must run before the magic box refresh: mode 4 clears the
                    // selection and toggles viewPosition, so getSelectedImages already holds the
                    // pressed item when the box reads it.
                    setEditorMode(viewPosition, 4);
                    showMagicBox();
                    if (magicBoxView != null) {
                        magicBoxView.refreshImages(adapter.getSelectedImages());
                    }
                    // 更新文字
                    updateChooseAllText();
                }
            }
        }
    };

    /**
     * Handles short clicks. The outer branch splits on whether the adapter is in selection mode.
     * Inside each branch, the clicked view id and the position's view type pick the action.
     */
    private ViewClickCallback itemViewClickListener = new ViewClickCallback() {
        @Override
        public void onItemClick(final View view, int adapterPosition) {
            if (adapter != null && adapter.isSelectionEnabled()) {
                // The header's tv_backup button toggles the header position itself, and the magic
                // box is then resynced from the adapter's selection.
                if (view.getId() == R.id.tv_backup) {
                    toggleItemSelection(adapterPosition);
                    if (magicBoxView != null) {
                        magicBoxView.setImages(adapter.getSelectedImages());
                    }
                } else if (adapter.getItemViewType(adapterPosition) == 1) {
                    // The select mark only toggles the item. A tap elsewhere on the cell opens
                    // either a group or a preview.
                    if (view.getId() == R.id.img_photo_select_mark) {
                        toggleItemSelection(adapterPosition);
                        if (magicBoxView != null) {
                            magicBoxView.setImages(adapter.getSelectedImages());
                        }
                    } else if (adapter.getItemAt(adapterPosition).hasChildren()) {
                        List<AbsImageInfo> list = new ArrayList<>();
                        final ArrayList<? extends GalleryItem> children = adapter.getItemAt(adapterPosition).children;
                        for (GalleryItem item :
                                adapter.getItemAt(adapterPosition).children) {
                            String s = "similarSelected = " + item.childChecked;
                            if (item.itemType == 1) {
                                list.add(item.imageInfo);
                            }
                        }
                        BabyAlbumSimilarActivity.startWithEditMode(getActivity(), editorMode, children, adapterPosition, new BabyAlbumSimilarActivity.ItemListener() {
                            @Override
                            public void onItemChecked(GalleryItem item, boolean isSelect, int position) {
                                String s = "onSelect = " + isSelect;
                                if (adapter != null) {
                                    if (isSelect) {
                                        adapter.selectSimilarItem((TimeLineItem) item, position);
                                    } else {
                                        adapter.unselectSimilarItem((TimeLineItem) item, position);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    } else {
                        // A plain photo opens a preview over every itemType 1 entry of the display
                        // list, skipping headers. Both preview flags are true unless the select
                        // type is UPLOAD. A selection change in the preview is mapped back to an
                        // adapter position by image key and toggled there.
                        String bigImageKey = adapter.getItemAt(adapterPosition).imageInfo.getKey();
                        ArrayList<GalleryItem> items = new ArrayList<>();
                        for (GalleryItem item : adapter.getDisplayList()) {
                            if (item.itemType == 1) {
                                items.add(item);
                            }
                        }
                        SelectCommonPhotoViewActivity.startDefault(getActivity(), bigImageKey, adapter.selectType != OptionType.UPLOAD, adapter.selectType != OptionType.UPLOAD, items, new SelectCommonPhotoViewActivity.OnImageSelectListener() {
                            @Override
                            public void onSelectionChanged(AbsImageInfo imageInfo, boolean selected) {
                                // 点击选中的图片
                                toggleItemSelection(adapter.getPositionByPath(imageInfo.getKey()));
                                if (magicBoxView != null) {
                                    magicBoxView.setImages(adapter.getSelectedImages());
                                }
                            }
                        });
                    }
                }
            } else {
                // Outside selection mode, a photo cell opens a viewer and the header backup button
                // starts mode 3.
                if (adapter != null) {
                    if (1 == adapter.getItemViewType(adapterPosition)) {
                        // 如果只有一张 进入大图
                        ReportFacade.addItem(84277);
                        ArrayList<? extends GalleryItem> children = adapter.getItemAt(adapterPosition).children;
                        // A group with children opens the similar-photo screen without edit mode.
                        // A single photo opens BigPhotoActivity over the adapter's full image
                        // list, and any exception from that launch is printed instead of
                        // propagating out of the click.
                        if (children != null && !children.isEmpty()) {
                            // 进入相似的界面
                            ArrayList<AbsImageInfo> imgs = new ArrayList<>();
                            for (GalleryItem item1 :
                                    children) {
                                imgs.add(item1.imageInfo);
                            }
                            BabyAlbumSimilarActivity.start(getContext(), children, adapterPosition);
                        } else {
                            try {
                                String bigImageKey = adapter.getItemAt(adapterPosition).imageInfo.getKey();
                                BigPhotoActivity.startWithList(getActivity(), bigImageKey, adapter.getImageInfoList(), 87);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (view.getId() == R.id.tv_backup) {
                            // 进入含有备份按钮的Header
                            ReportFacade.addItem(84277);
                            // Only the first header carries the highlight. Clicking it sets
                            // "R_D_B_T_R" to false, so the next setupSelectionCallbacks run starts
                            // without the highlight, sets "R_D_B_T_R_H_C" to true, and redraws
                            // position 0 now.
                            if (adapterPosition == 0) {
                                PrefStore.getInstance().putBooleanValue("R_D_B_T_R", false);
                                PrefStore.getInstance().putBooleanValue("R_D_B_T_R_H_C", true);
                                adapter.setFirstItemHighlight(false);
                                adapter.notifyItemChanged(0);
                            }

                            // Mode 3 clears the selection and sets type UPLOAD but does not toggle
                            // anything itself, so the header is toggled explicitly after the mode
                            // change. Reversing the order would let clearSelection undo the
                            // toggle.
                            setEditorMode(adapterPosition, 3);
                            toggleItemSelection(adapterPosition);
                            showMagicBox();
                            if (magicBoxView != null) {
                                magicBoxView.setImages(adapter.getSelectedImages());
                                updateChooseAllText();
                            }
                            ReportFacade.addItem(82614);
                            ReportFacade.addItem(82616);
                            ReportFacade.addItem(80636);
                        }
                    }
                }
            }
        }
    };

    /**
     * Opens the shared photo picker for adding photos to the current baby. It first collects the
     * display names of photos the account already holds, so the picker can tag them with
     * R.string.had_select. The loading indicator shown here is dismissed in onConfirm, or by
     * onStop if the user leaves.
     */
    private void openAddPhotoSelector() {
        showLoading("数据准备中…");
        BabyAccount account = BabyAlbumManager.getInstance().getCurrentAccount();
        List<String> addedPathSet = new ArrayList<>();
        if (account != null) {
            List<AbsImageInfo> imageInfoList;
            //云端添加
            if (account instanceof BabyCloudAccount) {
                // A cloud account's photos are read by album key. Any other account type is read
                // by baby id.
                imageInfoList = BabyAlbumManager.getInstance().getPhotosByAlbum(((BabyCloudAccount) account).getAlbumKey());
            } else {
                imageInfoList = BabyAlbumManager.getInstance().getPhotosByBabyId(account.babyId);
            }
            if (imageInfoList != null) {
                for (AbsImageInfo info :
                        imageInfoList) {
                    addedPathSet.add(info.displayName);
                }
            }
        }


        //打开相册选择选择
        SelectPhotoManager manager = SelectPhotoManager.getInstance();
        manager.setShowHeader(false)
                .setTagList(addedPathSet, false, R.string.had_select)
                .setAllowPreview(true)
                .setShowSelectAll(false)
                .setMultiSelect(true)
                .setFullScreen(false)
                .setLockOrientation(true)
                .setShowCounter(false)
                .setShowEdit(false)
                .setShowCheckAll(false)
                .startCloudSelect(getActivity(), new SelectListener() {
                    @Override
                    public void onConfirm(FragmentActivity activity, final List<AbsImageInfo> selectList) {
                        dismissLoading();
                        // An empty or null pick only dismisses the loading indicator and returns.
                        if (selectList == null || selectList.isEmpty()) {
                            return;
                        }

                        String s = "selectList size=" + selectList.size();

                        // addPhotos runs on the common thread pool. A positive count posts
                        // StatusEvent(11), which onEvent(StatusEvent) turns into a reload. A count
                        // of zero or less shows a failure toast through uiHandler, because this
                        // code is not on the main thread.
                        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
                            @Override
                            public void run() {
                                if (account != null) {
                                    int i = BabyAlbumManager.getInstance().addPhotos(selectList, account);
                                    if (i > 0) {
                                        ReportFacade.addItem(84307);
                                        EventBus.getDefault().post(new StatusEvent(11));
                                    } else {
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showBottomTip("照片添加失败！", ToastUtils.TipType.TYPE_ORANGE);
                                            }
                                        });
                                    }
                                }
                            }
                        }, "add_new_baby_photo");

                    }
                });
    }


    //更新选中图片标签 已选,更新缓存集合,按标签分类添加
    final synchronized void updateTagsWithImages(final ArrayList<AbsImageInfo> selectedImages) {
        //清空缓存
        ImageListCache.getInstance().clearTypeCache();
        // Synchronized so two overlapping loads cannot interleave their rebuilds. It clears the
        // type cache and selectedTags, then files every image under each default tag whose ids
        // share at least one value with the image's tagIds. For example, an image with tagIds
        // [2042, 9] is stored in the cache list for tagValue 102 only.
        selectedTags.clear();
        // With no images, both the cache and selectedTags stay empty, and the method returns
        // before posting IntBox(1).
        if (selectedImages == null || selectedImages.isEmpty()) return;

        //遍历标签,更新
        //选中的item,标签为选中ids中的某一项时,更新,否则不更新,
        for (BabyTagInfo selectedTag :
                defaultTags) {
            // Cost grows with tags × images × image ids × tag ids, which is one reason this runs
            // on the worker thread.
            for (
                    AbsImageInfo info :
                    selectedImages) {
                ArrayList<Integer> imageTagIds = info.tagIds;
                if (imageTagIds != null && !imageTagIds.isEmpty()) {
                    for (
                            int i :
                            imageTagIds) {
                        //标签不为空,遍历标签,更新选中标签的照片
                        int[] selectTagIds = selectedTag.tagIds;
                        if (selectTagIds != null) {
                            for (
                                    int id :
                                    selectTagIds) {
                                if (i == id) {
                                    ArrayList<AbsImageInfo> itemList = ImageListCache.getInstance().getByType(selectedTag.tagValue);
                                    if (itemList == null) {
                                        itemList = new ArrayList<>();
                                        ImageListCache.getInstance().putByType(selectedTag.tagValue, itemList);
                                    }
                                    // A tag with many ids, such as the 17-id tag with value 101,
                                    // can match the same image more than once. The contains check
                                    // keeps each image in a tag's list only once.
                                    if (!itemList.contains(info)) {
                                        itemList.add(info);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        //更新标签
        if (defaultTags.isEmpty()) return;
        if (selectedTags == null) return;

        // This second pass walks defaultTags in order, so selectedTags keeps the order birthday,
        // group, outing, dinner, restricted to tags whose cache list is non-empty.
        for (
                BabyTagInfo info :
                defaultTags) {
            //遍历标签,获取对应的item集合,不为空时加入标签列表
            ArrayList<AbsImageInfo> itemList = ImageListCache.getInstance().getByType(info.tagValue);
            if (itemList == null || itemList.isEmpty()) {
                String s = "add to tag list is null mTagName=" + info.tagName;
            } else {
                if (!selectedTags.contains(info)) {
                    selectedTags.add(info);
                }
                int type =
                        info.tagValue;
                if (type == 100) {
                    ReportFacade.addItem(84314);
                    //生日
                } else if (type == 103) {
                    //聚餐
                    ReportFacade.addItem(84318);
                } else if (type == 102) {
                    //合照
                    ReportFacade.addItem(84320);
                } else if (type == 101) {
                    //出去玩
                    ReportFacade.addItem(84316);
                }
                String s = "add to tag list mTagName=" + info.tagName;
            }
        }
        if (!selectedTags.isEmpty()) {
            ReportFacade.addItem(84312);
        }
        // Posted only after selectedTags and the type cache are complete.
        EventBus.getDefault().post(new IntBox(1));
    }

    /**
     * An empty or null list triggers a full reload: a fresh list goes to LoadImagesTask, which
     * fills it from BabyAlbumManager, rebuilds tags, and updates the empty view. A non-empty list
     * goes straight into the adapter as an "init" tag with payload true, so tags and the empty
     * view are left unchanged.
     */
    private void loadImages(ArrayList<ImageInfo> imageInfos) {
        ArrayList<ImageInfo> loaded = new ArrayList<>();
        if (imageInfos == null || imageInfos.isEmpty()) {
            workHandler.post(new LoadImagesTask(this, loaded));
        } else {
            loaded.addAll(imageInfos);
            ItemTag itemTag = new ItemTag("init");
            itemTag.tag = loaded;
            itemTag.payload = true;
            adapter.enqueue(itemTag);
        }
    }

    /**
     * Connects the adapter's selection behaviour to this fragment. The state listener forwards
     * counts only while a select type other than NONE is active. One SelectionMatcher is
     * registered for each of UPLOAD_ALL, UPLOAD and NONE, and each decides which items are
     * selectable (matches) and how photo cells and date headers render.
     */
    private void setupSelectionCallbacks() {
        adapter.setStateListener(new BaseTaskAdapter.StateListener() {
            @Override
            public void onStateChanged(boolean isSelectionEnabled, int selectedCount) {
                if (adapter.selectType != OptionType.NONE) {
                    String s = "-----selectedCount=" + selectedCount;
                    onSelectionChanged(isSelectionEnabled, selectedCount);
                }
            }
        });
        // In UPLOAD_ALL every photo item (itemType 1) matches, so showMask(!isShow, "") never
        // masks a photo in this mode.
        adapter.putStyle(OptionType.UPLOAD_ALL, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType type) {
                if (adapter == null) return false;
                if (item == null) {
                    return false;
                }
                return item.itemType == 1;
            }

            @Override
            public void bindViewHolder(GalleryItem galleryItem, OptionType currentMode, RecyclerView.ViewHolder holder) {
                if (galleryItem.itemType == 1) {
                    boolean isShow = matches(galleryItem, currentMode);
                    ((CloudPhotoViewHolder) holder).showMask(!isShow, "");
                }
                // For a header (itemType 0), the button shows unless the count for the current
                // mode equals flaggedCount. Outside NONE, the label is "choose none" when
                // countForKey + selectedCount == flaggedCount. For example, 3 + 7 == 10 gives
                // "choose none", and 3 + 6 gives "choose all".
                if (galleryItem.itemType == 0) {
                    // 计算备份按钮是否显示
                    boolean isShow = galleryItem.pressedState.getCountForKey(currentMode) != galleryItem.pressedState.flaggedCount;

                    String mSection_backup_btn_txt = null;
                    switch (currentMode) {
                        case NONE:
                            // 默认显示"备份"
                            mSection_backup_btn_txt = getString(R.string.str_section_backup_text);
                            break;
                        default:
                            // 图片选择模式 如果没有全部选中 显示全选  否则显示为取消全选
                            boolean isAll = (galleryItem.pressedState.getCountForKey(currentMode) + galleryItem.pressedState.selectedCount ==
                                    galleryItem.pressedState.flaggedCount);
                            mSection_backup_btn_txt = getString((isAll ?
                                    R.string.str_section_choose_none :
                                    R.string.str_section_choose_all));
                            break;
                    }
                    ((PhotoDateViewHolder) holder).setBackupText(isShow, mSection_backup_btn_txt); // 备份按钮的文字显示

                }
            }

        });

        // In UPLOAD, a single photo matches only with status -1 or 3. A group matches if any child
        // matches, checked recursively through matches.
        adapter.putStyle(OptionType.UPLOAD, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType type) {
                if (adapter == null) return false;
                if (item == null) return false;
                if (item.itemType == 1) {
                    if (item.hasChildren()) {
                        for (GalleryItem child :
                                item.children) {
                            if (matches(child, type)) {
                                return true;
                            }
                        }
                        return false;
                    } else {
                        return item.imageInfo.status == -1 || item.imageInfo.status == 3;
                    }
                }
                return false;
            }

            @Override
            public void bindViewHolder(GalleryItem galleryItem, OptionType currentMode, RecyclerView.ViewHolder holder) {
                if (galleryItem.itemType == 1) {
                    boolean isShow = matches(galleryItem, currentMode);
                    String s = "isShow = " + isShow;
                    String backupState = "";
                    int backupStatus = galleryItem.imageInfo.status;
                    // A non-matching photo gets a mask label: status 0, 1 or 4 shows
                    // R.string.in_backup_queue, status 2 shows R.string.had_backup, and any other
                    // status shows an empty label.
                    if (backupStatus == -1 || backupStatus == 3) {
                        backupState = "";
                    } else if (backupStatus == 0 || backupStatus == 1 || backupStatus == 4) {
                        backupState = getString(R.string.in_backup_queue);
                    } else if (backupStatus == 2) {
                        backupState = getString(R.string.had_backup);
                    }
                    ((CloudPhotoViewHolder) holder).showMask(!isShow, backupState);
                }
                if (galleryItem.itemType == 0) {
                    // 计算备份按钮是否显示
                    boolean isShow = galleryItem.pressedState.getCountForKey(currentMode) != galleryItem.pressedState.flaggedCount;
                    String s = galleryItem.pressedState.getCountForKey(currentMode) + ";" + galleryItem.pressedState.flaggedCount + ";" + galleryItem.pressedState.selectedCount;

                    String mSection_backup_btn_txt = null;
                    switch (currentMode) {
                        case NONE:
                            // 默认显示"备份"
                            mSection_backup_btn_txt = getString(R.string.str_section_backup_text);
                            break;
                        default:
                            // 图片选择模式 如果没有全部选中 显示全选  否则显示为取消全选
                            boolean isAll = (galleryItem.pressedState.getCountForKey(currentMode) + galleryItem.pressedState.selectedCount ==
                                    galleryItem.pressedState.flaggedCount);
                            mSection_backup_btn_txt = isAll ?
                                    getString(R.string.str_section_choose_none) : getString(R.string.str_section_choose_all);
                            break;
                    }
                    if (holder instanceof PhotoDateViewHolder) {
                        ((PhotoDateViewHolder) holder).setBackupText(isShow, mSection_backup_btn_txt);
                    }
                }
            }

        });

        // In NONE, photo masks are cleared. Headers show the backup label, and a header whose
        // pressedState is null still shows its button.
        adapter.putStyle(OptionType.NONE, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType type) {
                if (adapter == null) return false;
                if (item == null) return false;
                if (item.itemType == 1) {
                    return item.imageInfo.status == -1 || item.imageInfo.status == 3;
                }
                return false;
            }

            @Override
            public void bindViewHolder(GalleryItem galleryItem, OptionType currentMode, RecyclerView.ViewHolder holder) {
                if (galleryItem.itemType == 1) {
                    ((CloudPhotoViewHolder) holder).showMask(false, "");
                }
                if (galleryItem.itemType == 0) {
                    // 计算备份按钮是否显示
                    boolean isShow = galleryItem.pressedState == null || galleryItem.pressedState.getCountForKey(currentMode) != galleryItem.pressedState.flaggedCount;

                    String mSection_backup_btn_txt = "";
                    switch (currentMode) {
                        case NONE:
                            // 默认显示"备份"
                            mSection_backup_btn_txt = getString(R.string.str_section_backup_text);
                            break;
                        default:
                            break;
                    }

                    if (holder instanceof PhotoDateViewHolder) {
                        ((PhotoDateViewHolder) holder).setBackupText(isShow, mSection_backup_btn_txt);
                    }
                }
            }

        });


        // Reads the highlight flag that the position-0 header click sets to false.
        adapter.setFirstItemHighlight(PrefStore.getInstance().getBoolean("R_D_B_T_R", false));

        adapter.setClickListener(itemViewClickListener);
        adapter.setCallbacks(this);
        adapter.setLongClickListener(itemClickListener);
        // onRangeReset stops any running scroll on the main list. isSafeIndex accepts every
        // position.
        adapter.setSafeRangeListener(new BaseTaskAdapter.SafeRangeListener() {
            @Override
            public void onRangeReset() {
                // stop any ongoing scroll
                mainRecycler.stopScroll();
            }

            @Override
            public boolean isSafeIndex(int viewPosition) {
                // always safe
                return true;
            }
        });
        adapter.setFastScrollerListener(this);

    }

    /**
     * The scroller's start and end callbacks forward fixed arguments to onFastScrollChanged. The
     * touch listener returns false, so the scroller still handles every touch itself.
     */
    private void initFastScroller(View rootView) {
        fastScroller = (TimeLineFastScroller) rootView.findViewById(R.id.fast_scroller);
        fastScroller.setFastScrollerListener(new FastScrollListener() {
            @Override
            public void onScrollStart() {
                onFastScrollChanged(2, 0, 60);
            }

            @Override
            public void onScrollEnd() {
                onFastScrollChanged(0, 0, 0);
            }
        });

        fastScroller.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    float y = event.getY();
                }
                return false;
            }


        });

    }


    /**
     * Builds the four built-in categories, each with a display name, a tagValue from 100 to 103,
     * an icon, and the classifier ids that updateTagsWithImages matches. The tagValue is also the
     * ImageListCache key and selects the report sent on tag display and click.
     */
    private void initDefaultTags() {
        ArrayList<BabyTagInfo> list = new ArrayList<>();

        BabyTagInfo info = new BabyTagInfo("生日", 100, R.mipmap.default_baby_icon_birthday);
        info.setTagIds(2011);
        list.add(info);

        info = new BabyTagInfo("合照", 102, R.mipmap.default_baby_icon_group_photo);
        info.setTagIds(2042);
        list.add(info);

        info = new BabyTagInfo("出去玩", 101, R.mipmap.default_baby_icon_travel);
        info.setTagIds(2056, 1012, 2015, 2057, 2058, 2020, 2021, 2022, 2023, 2024, 2025, 2026, 2027, 2028, 2029, 2052, 2053);
        list.add(info);

        info = new BabyTagInfo("聚餐", 103, R.mipmap.default_baby_icon_dinner_party);
        info.setTagIds(2012);
        list.add(info);

        // Clear-then-add means repeated calls replace the list instead of appending duplicates.
        defaultTags.clear();
        defaultTags.addAll(list);
    }

    /**
     * Sets up the horizontal tag strip with 5 dp spacing on every edge. Clicks index into
     * selectedTags, which is the list UpdateViewTask hands to this adapter.
     */
    private void initTagRecycler(View root) {
        headItemView = root.findViewById(R.id.baby_album_head_item);
        tagRecycler = (RecyclerView) root.findViewById(R.id.baby_album_head_tag_recycler_view);
        NCLinearLayoutManager manager = new NCLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        manager.setModuleName("big_classify_1");
        tagRecycler.setLayoutManager(manager);
        tagRecycler.addItemDecoration(new EdgeSpacingDecoration(GalleryActionUtils.dpToPxNoActivity(5.0F), GalleryActionUtils.dpToPxNoActivity(5.0F), GalleryActionUtils.dpToPxNoActivity(5.0F), GalleryActionUtils.dpToPxNoActivity(5.0F)));

        BabyTagAdapter tagAdapter1 = new BabyTagAdapter(getContext());
        this.tagAdapter = tagAdapter1;
        tagRecycler.setAdapter(this.tagAdapter);
        this.tagAdapter.setClickListener(new ViewClickCallback() {
            @Override
            public void onItemClick(View view, int viewPosition) {
                ReportFacade.addItem(84313);
                BabyTagInfo info = selectedTags.get(viewPosition);
                if (info != null) {
                    int type =
                            info.tagValue;
                    if (type == 100) {
                        //生日
                        ReportFacade.addItem(84315);
                    } else if (type == 103) {
                        //聚餐
                        ReportFacade.addItem(84319);
                    } else if (type == 102) {
                        //合照
                        ReportFacade.addItem(84321);
                    } else if (type == 101) {
                        //出去玩
                        ReportFacade.addItem(84317);
                    }

                    BabyAlbumTagActivity.start(getContext(), info);
                }
            }
        });
    }

    private void initViews(View root) {
        // The top bar and editor stub belong to the host activity, so this fragment needs an
        // activity layout that contains these ids.
        topBar = (View) getActivity().findViewById(R.id.baby_album_main_top_bar);
        //宝宝数量少于2时才显示引导
        int size = BabyAlbumManager.getInstance().getAccountCount();
        // The guide is scheduled only while "B_A_F_S_M_B_G" is true and fewer than 2 baby accounts
        // exist. Any earlier posting is removed first, so at most one is pending.
        if (PrefStore.getInstance().getBoolean("B_A_F_S_M_B_G", true) && size < 2) {

            View viewById = topBar.findViewById(R.id.tv_baby_guide);
            topBar.removeCallbacks(hideGuideRunnable);
            topBar.postDelayed(hideGuideRunnable, 5 * 1000);
            viewById.setOnClickListener(this);
        }
        ImageView viewById1 = (ImageView) topBar.findViewById(R.id.iv_title_upload);
        viewById1.setImageResource(R.mipmap.baby_album_add_photo);
        viewById1.setOnClickListener(this);

        View moreButton = topBar.findViewById(R.id.iv_more);

        moreButton.setOnClickListener(this);

        ViewStub editorTitleStub = (ViewStub) getActivity().findViewById(R.id.vs_include_top_editor_bar);
        noDataView = root.findViewById(R.id.local_no_data);
        mainRecycler = (RecyclerView) root.findViewById(R.id.baby_album_main_recycler_view);
        recyclerHeader = (RecyclerViewHeader) root.findViewById(R.id.baby_album_main_header);
        magicBoxStub = (ViewStub) root.findViewById(R.id.baby_album_main_magicbox_view_stub);

        imageLoader = new GlideImageLoader<>(this);
        imageLoader.setPreloadEnabled(true);

        // setupSelectionCallbacks must run before the adapter is attached, so the styles and
        // listeners are in place for the first bind.
        adapter = new TimelinePhotoAdapter(getActivity(), imageLoader, true, true);
        setupSelectionCallbacks();
        gridLayoutManager = new NCGridLayoutManager(getActivity(), ThumbLayoutConfig.getInstance(getContext()).getColumnCount());
        gridLayoutManager.setModuleName("time_line");
        // Items of type 0, 2 or 4, and positions with no item, span the full row. Every other item
        // takes one column. For example, with 4 columns a date header spans 4 and each photo spans
        // 1.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                GalleryItem item = adapter.getItemAt(position);
                if (item != null) {
                    switch (item.itemType) {
                        case 0:
                        case 2:
                        case 4:
                            return ThumbLayoutConfig.getInstance(getContext()).getColumnCount();

                    }
                } else {
                    // null
                    return ThumbLayoutConfig.getInstance(getContext()).getColumnCount();
                }
                return 1;
            }
        });

        mainRecycler.setLayoutManager(gridLayoutManager);
        mainRecycler.setAdapter(adapter);


        recyclerHeader.attachTo(mainRecycler, 1);

        mainRecycler.setHasFixedSize(true);
        mainRecycler.addItemDecoration(new GridSpacingDecoration3(true, ThumbLayoutConfig.getInstance(getContext()).getSpacing(), false));

        bottomBarStub = (ViewStub) root.findViewById(R.id.vs_bottom_editor_bar);

        initFastScroller(root);
        initTagRecycler(root);

    }


    /**
     * Called by the magic box as its bars change height. The recycler's top margin is set to 0,
     * and the fast scroller is placed below the top bar, sharing the recycler's bottom margin.
     */
    @Override
    public void onBarHeightsChanged(int topBarHeight, int bottomBarHeight) {
        String s = "topBarHeight=" + topBarHeight + " bottomBarHeight=" + bottomBarHeight;

        // The top margin is always cleared. The bottom margin becomes
        // MagicBoxView.BOTTOM_BAR_HEIGHT unless the original bottom margin plus bottomBarHeight is 0,
        // in which case it is 0.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainRecycler.getLayoutParams();

        if (originalTopMargin == -1) {
            originalTopMargin = params.topMargin;
            String s1 = "topMargin=" + originalTopMargin;
        }

        if (originalBottomMargin == -1) {
            originalBottomMargin = params.bottomMargin;
            String s1 = "bottomMargin=" + originalBottomMargin;
        }
        params.topMargin = 0;
        // For example, an original bottom margin of 0 with bottomBarHeight 0 gives 0. Any other
        // sum gives MagicBoxView.BOTTOM_BAR_HEIGHT, whatever the actual bar height is.
        params.bottomMargin = (originalBottomMargin + bottomBarHeight) == 0 ? 0 : MagicBoxView.BOTTOM_BAR_HEIGHT;

        mainRecycler.setLayoutParams(params);

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) fastScroller.getLayoutParams();
        if (fastScrollerTopMargin == -1) {
            fastScrollerTopMargin = params1.topMargin;
        }
        // Adds to the captured original, so repeated calls do not stack offsets. For example, an
        // original of 8 with a top bar of 48 gives 56 every time.
        params1.topMargin = fastScrollerTopMargin + topBarHeight;
        params1.bottomMargin = params.bottomMargin;
        fastScroller.setLayoutParams(params1);

    }

    /**
     * A non-empty pick is shown directly in the adapter, and anything else reloads the baby's full
     * photo set.
     */
    @Override
    public void onImagesSelected(ArrayList<ImageInfo> imageInfos) {
        if (imageInfos != null && !imageInfos.isEmpty()) {
            loadImages(imageInfos);
        } else {
            loadImages((ArrayList<ImageInfo>) null);
        }
    }

    @Override
    public void onImageRemoved(AbsImageInfo info) {
        if (adapter != null && info != null) {
            // An image still in the list is toggled at its position. Otherwise it is unselected by
            // identity through the adapter.
            int itemIndex = adapter.getPositionByPath(info.getKey());
            if (itemIndex >= 0) {
                adapter.setSelectedItem(itemIndex);
            } else {
                adapter.unselectImage(info);
            }
            adapter.notifyItemChanged(itemIndex);
        }

    }

    public void resetMagicBox() {
        if (magicBoxView != null) {
            magicBoxView.reset();
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_baby_album_local, container, false);
    }

    /**
     * Order matters here. Both handlers must exist before loadImages posts work, and defaultTags
     * must be filled before LoadImagesTask runs updateTagsWithImages on the worker thread.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        workHandler = new Handler(ThreadPoolManager.getInstance().getHostLooper());
        uiHandler = new Handler();
        initViews(view);
        initDefaultTags();
        loadImages((ArrayList<ImageInfo>) null);
    }

    @Override
    public void markContentLoaded() {
        super.markContentLoaded();
    }

    /**
     * Receives clicks on the activity's editor title bar. Closing the editor first reloads the
     * full list if the magic box was showing a subset, then returns to mode 5.
     */
    @Override
    public void onViewBound(View view) {
        super.onViewBound(view);
        switch (view.getId()) {
            case R.id.iv_close_editor: {
                ReportFacade.addItem(84277);
                if (magicBoxView != null) {
                    if (magicBoxView.getViewState() != MagicBoxView.ViewState.VIEW_STATE_ALL) {
                        loadImages((ArrayList<ImageInfo>) null);
                    }
                }
                setEditorMode(-1, 5);
                break;
            }
            case R.id.tv_editor_right: {
                ReportFacade.addItem(84277);
                onChooseAllClick(view);
                break;
            }
        }
    }

    /**
     * Gives the export request a copy of the current selection, then sets per-menu options: menu 4
     * sets sortOrder 16, menu 2 sets sortOrder 1 and isPrivate, and menu 10 anchors to the main
     * list. The listed menu ids return false, and any other id returns true.
     */
    @Override
    public boolean onItemAction(int menuId, ExportRequest request) {
        ArrayList<AbsImageInfo> selectedImages = new ArrayList<>(adapter.getSelectedImages());
        request.addImages(getActivity(), selectedImages);
        if (menuId == 3) {
            ReportFacade.addItem(84277);

            ReportFacade.addItem(84286);
            return false;
        } else if (menuId == 16) {
            return false;
        } else if (menuId == 6) {
            ReportFacade.addItem(84277);
            return false;
        } else if (menuId == 4) {
            ReportFacade.addItem(84277);

            ReportFacade.addItem(84290);
            request.sortOrder = 16;
            return false;
        } else if (menuId == 2) {
            request.sortOrder = 1;
            request.isPrivate = true;
            ReportFacade.addItem(84277);

            ReportFacade.addItem(84278);

            ReportFacade.addItem(84282);
            return false;
        } else if (menuId == 5) {
            ReportFacade.addItem(84277);

            ReportFacade.addItem(84288);
            return false;
        } else if (menuId == 10) {
            ReportFacade.addItem(84616);
            request.anchorView = mainRecycler;
            return false;
        } else if (menuId == 7) {
            ReportFacade.addItem(84277);
            return false;
        }
        return true;
    }

    /**
     * Reacts to the result of an export menu action. For most menus, result.position 3 (or 1 for
     * menus 16 and 5) ends editing with mode 5. Menus 7 and 5 also drop the cached current path,
     * so the next reload does not reuse it.
     */
    @Override
    public void onItemState(int menuId, ItemViewState result) {
        if (menuId == 3) {
            if (result != null && result.position == 3) {
                setEditorMode(-1, 5);
                ReportFacade.addItem(84287);
            }
        } else if (menuId == 16) {
            if (result != null && result.position == 1) {
                if (magicBoxView != null) {
                    magicBoxView.refreshImages(null);
                    setEditorMode(-1, 5);
                }
            }
        } else if (menuId == 4) {
            if (result != null && result.position == 3) {
                ReportFacade.addItem(84291);
                setEditorMode(-1, 5);
            }
        } else if (menuId == 6) {
            if (result != null && result.position == 3) {
                if (magicBoxView != null) {
                    adapter.clearSelection();
                    magicBoxView.refreshImages(null);
                }
                setEditorMode(-1, 5);
            }
        } else if (menuId == 10) {
            if (result != null && result.position == 3) {
                setEditorMode(-1, 5);
            }
        } else if (menuId == 7) {
            if (result != null && result.position == 3) {
                ImageListCache.getInstance().removeCurrentPath();
                if (magicBoxView != null) {
                    magicBoxView.refreshImages(null);
                    setEditorMode(-1, 5);
                }
            }
        } else if (menuId == 5) {
            if (result != null && result.position == 1) {
                if (magicBoxView != null) {
                    magicBoxView.refreshImages(null);
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setEditorMode(-1, 5);
                    }
                });
            } else if (result != null && result.position == 4) {
                // A non-ArrayList tag is treated as an empty list, so the reported count is 0.
                ArrayList deletedImages = result.tag instanceof ArrayList ? (ArrayList) result.tag : new ArrayList<>();
                ReportFacade.addItem(80588);
                BeaconReporter.reportUserAction(2, 0, "delete", deletedImages.size(), 0);
            } else if (result != null && result.position == 3) {
                ArrayList deletedImages = new ArrayList<>();
                if (result.tag instanceof ArrayList) {
                    deletedImages = (ArrayList) result.tag;
                }
                ImageListCache.getInstance().removeCurrentPath();
                ReportFacade.addItem(80588);
                ReportFacade.addItem(84289);
                BeaconReporter.reportUserAction(2, 0, "delete", deletedImages.size(), 0);
                CloudOperationReporter.getInstance().reportOperation(getContext(), deletedImages, 3, 4);
                // 统计删除次数,每天最多累计一次,满4次时上报
                long elapsed = System.currentTimeMillis() - PrefStore.getInstance().getLong("L_T_I_E_D", 0L);
                int deleteCount = PrefStore.getInstance().getInt("D_T_I_E_D", 0);
                if (deleteCount == 4) {
                    PrefStore.getInstance().putLong("L_T_I_E_D", System.currentTimeMillis());
                    PrefStore.getInstance().putInt("D_T_I_E_D", 0);
                    ReportFacade.addItem(82937);
                } else if (elapsed > 86400000L) {
                    PrefStore.getInstance().putInt("D_T_I_E_D", deleteCount + 1);
                }
            }
        } else if (menuId == 2 && result != null && result.position == 3) {
            // Extra reports are sent only when spanSize is positive, and they distinguish a
            // header-started action from a cell-started one.
            if (result.spanSize > 0) {
                ReportFacade.addItem(80638);
                ReportFacade.addItem(84279);
                if (result.isHeader) {
                    ReportFacade.addItem(84281);
                } else {
                    ReportFacade.addItem(84283);
                }
            }
            if (adapter != null) {
                // The report reads getSelectedImages before clearSelection empties it.
                CloudOperationReporter.getInstance().reportOperation(getActivity(), adapter.getSelectedImages(), 3, 6);
                adapter.clearSelection();
                adapter.setSelectionEnabled(false);
                adapter.setSelectType(OptionType.NONE);
            }
            setEditorMode(-1, 5);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bottom_bar_menu_id_11:
                ReportFacade.addItem(84277);

                // These ids come from the bottom editor bar's own views, so bottomEditorBar
                // already exists when they fire.
                if (bottomEditorBar.getVisibility() == View.VISIBLE) {
                    bottomEditorBar.setBottomBarVisible(true);
                }
                break;
            case R.id.bottom_bar_menu_id_16:
                ReportFacade.addItem(84277);
                if (bottomEditorBar.getVisibility() == View.VISIBLE) {
                    bottomEditorBar.setBottomBarVisible(false);
                }
                break;
            case R.id.iv_title_upload:
                ReportFacade.addItem(84277);

                ReportFacade.addItem(84306);
                openAddPhotoSelector();
                break;
            // Tapping the guide opens the same menu as the more button, anchored on iv_more, and
            // sets the guide preference to false so the label does not return.
            case R.id.tv_baby_guide:
                ReportFacade.addItem(84277);

                showMoreMenu(getActivity().findViewById(R.id.iv_more));
                PrefStore.getInstance().putBooleanValue("B_A_F_S_M_B_G", false);
                view.setVisibility(View.GONE);
                break;

            case R.id.iv_more:
                ReportFacade.addItem(84277);

                ReportFacade.addItem(84309);

                showMoreMenu(view);
                // Opening the menu also retires the guide label if it is currently showing.
                View guideVIew = getActivity().findViewById(R.id.tv_baby_guide);
                if (guideVIew != null && guideVIew.getVisibility() == View.VISIBLE) {
                    guideVIew.setVisibility(View.GONE);
                    PrefStore.getInstance().putBooleanValue("B_A_F_S_M_B_G", false);
                }
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check avoids registering twice, which the EventBus library rejects.
        if ((!EventBus.getDefault().isRegistered(this))) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Inflates the stub only on first use. Later calls just show the existing view, and the magic
     * box's own top bar stays hidden.
     */
    public void showMagicBox() {
        if (magicBoxView == null) {
            magicBoxView = (MagicBoxView) magicBoxStub.inflate();
            magicBoxView.init(getContext(), imageLoader);
            magicBoxView.setMagicBoxViewListener(this);
            magicBoxView.setTopBoxBarVisible(false);
        }
        magicBoxView.show();
    }

    // 控制BottomBarView的显示和隐藏
    private void showBottomEditorBar(boolean show, boolean isHasBackupBar) {
        // The first show inflates the bar, checks menu 10 and wires this fragment as its click
        // listener. showBar is called only when the bar is not already visible. hideBar is called
        // only when the bar exists and is visible.
        if (show) {
            if (bottomEditorBar == null) {
                bottomEditorBar = (BottomEditorBar) bottomBarStub.inflate();
                bottomEditorBar.setMenuChecked(10);
                bottomEditorBar.setOnClickListener(this);
                bottomEditorBar.setOnMenuItemClickListener(this);
                bottomEditorBar.updateItemAt(10020, 120);
            }
            if (bottomEditorBar.getVisibility() != View.VISIBLE) {
                bottomEditorBar.showBar(isHasBackupBar);
            }
        } else {
            if (bottomEditorBar != null) {
                if (bottomEditorBar.getVisibility() == View.VISIBLE) {
                    bottomEditorBar.hideBar();
                }
            }

        }
    }

    /**
     * Modes 3, 4 and 5 record editorMode and swap the top bar and tag header against the bottom
     * editor bar. Mode 3 shows the bar with its backup section and mode 4 without it. Modes 10 and
     * 11 only enable or disable the bar's menus and leave editorMode alone. Cases 5, 10 and 11 use
     * bottomEditorBar without inflating it.
     */
    public void switchEditorMode(int editorMode) {
        switch (editorMode) {

            case 5: {
                this.editorMode = 5;
                showBottomEditorBar(false, true);
                headItemView.setVisibility(View.VISIBLE);
                topBar.setVisibility(View.VISIBLE);
                if (bottomEditorBar.getVisibility() == View.VISIBLE) {
                    bottomEditorBar.showMenuLayout();
                }
                break;
            }
            case 4: {
                this.editorMode = 4;
                showBottomEditorBar(true, false);
                headItemView.setVisibility(View.GONE);
                topBar.setVisibility(View.INVISIBLE);
                bottomEditorBar.setSelectedItems(adapter.getSelectedSet());
                break;
            }
            case 3: {
                this.editorMode = 3;
                showBottomEditorBar(true, true);
                headItemView.setVisibility(View.GONE);
                topBar.setVisibility(View.INVISIBLE);
                bottomEditorBar.setSelectedItems(adapter.getSelectedSet());
                break;
            }

            case 10: {
                bottomEditorBar.enableAllMenus();
                break;
            }
            case 11: {
                bottomEditorBar.disableAllMenus();
                break;
            }
            default:
                break;
        }
    }

    /**
     * mode 3  全屏编辑模式
     * mode 4  半屏编辑模式
     * mode 5  实现从编辑模式变为默认模式
     */
    public void setEditorMode(int scrollToPosition, int mode) {
        // Sequence: notify the listener, switch the views, reset the title to the zero-selection
        // tip, then set the adapter's selection state.
        if (adapter == null) return;
        if (editorListener != null) {
            editorListener.onCountChanged(mode);
        }
        switchEditorMode(mode);
        showEditorTitle(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips), 2);
        switch (mode) {
            // Mode 3 does not toggle scrollToPosition. The header click that enters it toggles the
            // item itself afterwards.
            case 3: {
                adapter.clearSelection();
                adapter.setSelectionEnabled(true);
                adapter.setSelectType(OptionType.UPLOAD);
                break;
            }
            case 4: {
                if (adapter.getItemCount() < 1) {//如果adapter的大小小于1，就不开启编辑模式
                    ToastUtils.showBottomTipByRes(R.string.cloud_album_can_not_editor, ToastUtils.TipType.TYPE_ORANGE);
                    return;
                }
                adapter.clearSelection();//清除所有选择
                adapter.setSelectionEnabled(true);//设置可以选择
                adapter.setSelectType(OptionType.UPLOAD_ALL);
                // The pressed position is preselected. Callers that pass -1 get no toggle.
                toggleItemSelection(scrollToPosition);
                break;
            }
            case 5:
                resetMagicBox();
                adapter.clearSelection();
                adapter.setSelectionEnabled(false);
                adapter.setSelectType(OptionType.NONE);
                break;
            default:
                break;
        }
    }

    /**
     * Back first restores the full list if the magic box shows a subset. In selection mode it then
     * exits to mode 5 and consumes the key. Otherwise the key goes to the base class, but only
     * when the event is non-null.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (magicBoxView != null) {
                if (magicBoxView.getViewState() != MagicBoxView.ViewState.VIEW_STATE_ALL) {
                    loadImages((ArrayList<ImageInfo>) null);
                }
            }
            // 判断是否是多选状态
            if (adapter != null && adapter.isSelectionEnabled()) {
                setEditorMode(-1, 5);
                return true;
            }
        }
        return event != null && super.onKeyDown(keyCode, event);
    }

    /**
     * For example, 3 selected formats R.string.select_count with 3 and enables the bar's menus. A
     * count of 0 disables them and restores the zero-selection tip.
     */
    private void onSelectionChanged(boolean isEnabled, int selectedCount) {
        if (selectedCount > 0) {
            // 编辑模式下的title
            showEditorTitle(String.format(getString(R.string.select_count), selectedCount), 2);
            switchEditorMode(10);
        } else {
            switchEditorMode(11);
            showEditorTitle(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips), 2);
        }
        if (chooseAllText == null) {
            chooseAllText = (TextView) getActivity().findViewById(R.id.tv_editor_right);
        }
        updateChooseAllText();
    }

    /**
     * Acts on the label currently shown. "Choose all" acts only when not everything is selected,
     * and "choose none" only when everything is. Both routes call adapter.selectAll, then resync
     * the magic box to all images or to none.
     */
    private void onChooseAllClick(View view) {
        TextView allChoose = (TextView) view;
        if (allChoose.getText().equals(getString(R.string.choose_all))) {
            if (!adapter.isAllSelected()) {
                adapter.selectAll();
                if (magicBoxView != null) {
                    magicBoxView.refreshImages(adapter.getImageInfoList());
                }
            }
        } else if (allChoose.getText().equals(getString(R.string.choose_no_all))) {
            if (adapter.isAllSelected()) {
                adapter.selectAll();
                if (magicBoxView != null) {
                    magicBoxView.refreshImages(null);
                }
            }
        }
    }

    /**
     * Only mode 2 is handled. It passes the title to editorListener and refreshes the bottom bar
     * text, so the bar must already exist.
     */
    public void showEditorTitle(String aliasTitle, int mode) {
        if (mode == 2) {
            if (editorListener != null) {
                editorListener.onTextResult(aliasTitle, mode);
            }
            bottomEditorBar.updateRomText();
        }
    }

    /**
     * Negative positions, such as the -1 used on the way back to mode 5, are ignored.
     */
    private void toggleItemSelection(int position) {
        if (position > -1) {
            adapter.setSelectedItem(position);
        }
    }

    private void updateChooseAllText() {
        if (adapter != null && chooseAllText != null) { // 显示全选
            // The choose-all label is hidden while the magic box shows a subset, because selecting
            // all would not match what is on screen.
            if (magicBoxView != null && magicBoxView.getViewState() != MagicBoxView.ViewState.VIEW_STATE_ALL) {
                chooseAllText.setVisibility(View.INVISIBLE);
            } else {
                chooseAllText.setVisibility(View.VISIBLE);
                chooseAllText.setText(getString((!adapter.isAllSelected() ?
                        R.string.choose_all : R.string.choose_no_all)));
            }
        }
    }

    /**
     * No timeline item is resolved for a fast-scroll offset, so null is returned for every offset.
     */
    @Override
    public TimeLineItem convertOffset(float v) {
        return null;
    }

    public void onFastScrollChanged(int state, int timeLinedapterPosition, int pos) {

    }

    @Override
    public void onTaskStart(String message) {

    }

    @Override
    public void onTaskRunning(String message) {

    }

    @Override
    public void onTaskComplete(String message) {

    }

    @Override
    public void showEmptyState(boolean show) {

    }

    @Override
    public void onDestroy() {
        if ((EventBus.getDefault().isRegistered(this))) {
            EventBus.getDefault().unregister(this);
        }
        // Removes a pending guide runnable so it cannot touch the top bar after the fragment is
        // gone.
        if (topBar != null) topBar.removeCallbacks(hideGuideRunnable);
        super.onDestroy();
    }

    //显示更多菜单
    private void showMoreMenu(View target) {
        // 菜单布局 构造出来
        final View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_baby_album_menu, null);

        TextView add = popupView.findViewById(R.id.menu_item_add_baby);
        TextView correct = popupView.findViewById(R.id.menu_item_photo_correct);

        // Both menu items dismiss the popup after launching their screen. Correction opens only
        // when a current account exists.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportFacade.addItem(84322);
                BabyAlbumGuideActivity.startWithIndex(getContext(), 1);
                if (menuPopup != null) menuPopup.dismiss();
            }
        });
        correct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportFacade.addItem(84354);
                //打开纠错页面
                BabyAccount currentAccount = BabyAlbumManager.getInstance().getCurrentAccount();

                if (currentAccount != null) {
                    String s = "babyAccount.babyId=" + currentAccount.babyId;
                    BabyAlbumCorrectActivity.launch(getContext(), currentAccount);
                }
                if (menuPopup != null) menuPopup.dismiss();

            }
        });

        // 构造出PopupWindow
        menuPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menuPopup.setTouchable(true);
        menuPopup.setBackgroundDrawable(new ColorDrawable());
        menuPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        menuPopup.showAsDropDown(target, 0, 0);

    }


    /**
     * Reloads the full photo set for status ids 10 to 16, 18 and 19. Id 11 is the one
     * openAddPhotoSelector posts after adding photos.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final StatusEvent mEvent) {

        String s = "BabyAblumEvent:" + mEvent.id;
        if (mEvent != null) {
            switch (mEvent.id) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 18:
                case 19:
                    loadImages((ArrayList<ImageInfo>) null);
                    break;
                default:
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageListEvent mEvent) {
        int modifyType = mEvent.getEventId();

        String s = "ImageModifyEvent modifyType=" + modifyType;

        switch (modifyType) {
            case 1:
            case 3: {
                //刷新
                loadImages((ArrayList<ImageInfo>) null);
                break;
            }
            // Changed images are redrawn one by one, and only those still present in the adapter.
            // A "refresh_section_count" tag then lets the adapter recount the headers of the
            // affected sections.
            case 6: {
                // mods 不为空 刷新
                ArrayList<ImageInfo> imageInfoList = mEvent.imageList;
                if (imageInfoList != null && imageInfoList.size() > 0) {
                    //逐个刷新变更的图片
                    for (int i = 0; i < mEvent.imageList.size(); i++) {
                        ImageInfo element = mEvent.imageList.get(i);
                        int pos = adapter.getPositionByPath(element.getKey());
                        if (pos >= 0) {
                            adapter.notifyItemChanged(pos);
                        }
                    }
                    ItemTag tag = new ItemTag("refresh_section_count", "no_refresh");
                    tag.tag = new ArrayList<>(mEvent.imageList);
                    adapter.enqueue(tag);
                }
                return;
            }
            // A null list returns without reloading. Otherwise the cached current path is dropped
            // before the full reload.
            case 4: {
                ArrayList<ImageInfo> imageInfoList = mEvent.imageList;
                if (null == imageInfoList) {
                    return;
                }
                ImageListCache.getInstance().removeCurrentPath();
                List<AbsImageInfo> foundItems = new ArrayList<>(mEvent.imageList);
                if (!foundItems.isEmpty()) {
                    for (AbsImageInfo info :
                            foundItems) {
                        String s1 = "delete images " + BabyAlbumManager.getInstance().isPathRemoved(info.path);
                    }
                }
                loadImages((ArrayList<ImageInfo>) null);
                return;
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PrivacyEvent mEvent) {
        String s = "PrivacyEvent mEvent=" + mEvent.eventId;
        // Event 31 reloads the whole list.
        if (mEvent.eventId == 31) {
            loadImages((ArrayList<ImageInfo>) null);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudImagesEvent mEvent) {
        String s = "CloudImageModifyEvent mEvent=" + mEvent.count;
        switch (mEvent.count) {
            // Count 2 removes the event's images through a "delete" ItemTag instead of a full
            // reload.
            case 2: {
                ArrayList<AbsImageInfo> foundItems = new ArrayList<>(mEvent.images);
                ItemTag itemTag = new ItemTag("delete", "image_info");
                itemTag.tag = foundItems;
                adapter.enqueue(itemTag);
                break;
            }

            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SimpleEvent mEvent) {
        switch (mEvent.value) {
            case 1: {
                // Coordinate info is refreshed only while something is selected.
                if (adapter != null && adapter.getSelectedCount() > 0) {
                    ItemTag itemTag1 = new ItemTag("refresh_coord_info");
                    adapter.enqueue(itemTag1);
                }
                break;
            }
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClassifyEvent mEvent) {
        switch (mEvent.eventId) {
            // A classification change can move images between tags, so the full reload also
            // rebuilds selectedTags.
            case 12: {
                //刷新标签
                loadImages((ArrayList<ImageInfo>) null);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageEvent mEvent) {
        if (mEvent != null) {
            switch (mEvent.eventId) {
                case 26:
                case 12:
                case 15: {
                    // Events 26, 12 and 15 redraw every bound cell, so masks and backup labels
                    // pick up new statuses.
                    adapter.notifyDataSetChanged();
                    String s = " notifyNoBackupTips  " + mEvent.eventId + ", retcode = " + mEvent.retCode;
                    break;
                }
            }
        }
    }

}
