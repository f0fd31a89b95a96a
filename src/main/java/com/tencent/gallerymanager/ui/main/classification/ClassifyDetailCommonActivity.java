/*
 * Shows one grid of images for a category, a local folder or every local video, picking the source
 * from the item type and ids passed in the launch intent. loadData gathers the list and hands it
 * to ClassifyAdapter as a tagged task ("init"). Later changes arrive the same way as tasks tagged
 * "add_one", "delete" or "delete_banner_ad". Those changes come from EventBus events and from
 * bottom-bar callbacks. Category results from ClassifyEvent are buffered in pendingQueue and
 * flushed into the adapter when it is idle. setEditMode switches between browsing and several
 * selection modes, and every selection-driven action reads the adapter's current selected set.
 */
package com.tencent.gallerymanager.ui.main.classification;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.bigphotoview.BigPhotoActivity;
import com.tencent.gallerymanager.ad.cache.AdCacheManager;
import com.tencent.gallerymanager.classify.ClassifyManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.event2.ClassifyEvent;
import com.tencent.gallerymanager.event2.IdEvent;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.event2.TimedEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AdItem;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.FolderInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.TaggedValue;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.service.classification.obj.ImageBucket;
import com.tencent.gallerymanager.ui.adapter.ClassifyAdapter;
import com.tencent.gallerymanager.ui.adapter.DataLoadAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ItemActionCallback;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.components.damufastscroller.TimeLineFastScroller;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.OffsetConverter;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.dialog.CommonDialog;
import com.tencent.gallerymanager.ui.dialog.FindFaultDialog;
import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.export.ItemViewState;
import com.tencent.gallerymanager.ui.holder.ClassifyDetailHolder;
import com.tencent.gallerymanager.ui.holder.ClassifyPhotoViewHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.cleanup.core.CleanupTipsHelper;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceMainActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCommonPhotoViewActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.ui.main.story.view.ChooseCityActivity;
import com.tencent.gallerymanager.ui.main.tips.TipInfo;
import com.tencent.gallerymanager.ui.main.tips.TipsDisplayListener;
import com.tencent.gallerymanager.ui.main.tips.TransmitTipsManager;
import com.tencent.gallerymanager.ui.view.BottomEditorBar;
import com.tencent.gallerymanager.ui.view.CloudButton;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.ui.view.TipsView;
import com.tencent.gallerymanager.ui.view.TrafficLightLoading;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NumberUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own listener for adapter task completion, item clicks and long clicks, tip
 * display, fast-scroller offset lookup and bottom-bar export actions. Those callbacks all read and
 * change the adapter, editMode and classifyId.
 */
public class ClassifyDetailCommonActivity extends BaseFragmentTintBarActivity implements DataLoadAdapter.TaskListener,
        ViewClickCallback, ViewLongClickCallback, View.OnClickListener, TipsDisplayListener, OffsetConverter, ItemActionCallback<AbsImageInfo> {

    /**
     * Read from the "extra_come_outter" extra and false by default, since start() never sets it.
     * When true, a ClassifyEvent with id 10 or 1 also triggers a full loadData reload.
     */
    private boolean comeFromOutside = false;

    // 顶部栏
    private View topBarView;
    private TextView topBarTitle;
    private View backButton;
    private View moreButton;
    private TextView rightText;
    /**
     * Only shows tips whose imageId pairs with this category, as filtered in showWithMode.
     */
    private TipsView tipsView;
    /**
     * A loading indicator that onResume shows and that onPause and the ClassifyEvent ids 10 and 1
     * hide.
     */
    private TrafficLightLoading trafficLightLoading;
    private CloudButton cloudButton;
    private BottomEditorBar bottomEditorBar;
    /**
     * The wide button used only in edit modes 6 and 12. It removes the selected images from the
     * category, and its label gains a "(n)" count in mode 12.
     */
    private TextView bottomWideText;

    // 编辑状态
    private View editorTopBar;
    private View closeEditorButton;
    private TextView editorTitle;
    private TextView editorRightText;

    private RecyclerView recyclerView;
    /**
     * Holds the display items, the selection state and the queued load tasks. Most methods
     * null-check it, because initViews creates it only after the views are bound.
     */
    private ClassifyAdapter adapter;
    /**
     * A Glide preloader that fetches images 10 items ahead. initViews attaches it to the recycler
     * view together with the adapter.
     */
    private GlideImageLoader<AdItem> preloader;
    private NCGridLayoutManager layoutManager;

    /**
     * Used as the lookup path for item type 3, and as the text in titles, menu labels and
     * find-fault strings.
     */
    private String classifyName;
    /**
     * Copied from folderInfo.path in readIntent. It stays null when no FolderInfo was passed, and
     * then item type 1 loads nothing.
     */
    private String folderPath;
    /**
     * Defaults to -1 when the extra is absent. It selects menu entries, tip pairing, cleanup event
     * type and report ids throughout.
     */
    private int classifyId;
    /**
     * Chooses the data source in loadData: 3 for a category by name, 4 or 5 for a category by id,
     * 1 for a folder and 13 for all videos. It also changes which buttons are shown.
     */
    private int itemType;
    private FolderInfo folderInfo;
    private View emptyView;
    /**
     * Buckets from ClassifyEvent ids 0 and 2 wait here until flushPendingImages drains them.
     * readIntent creates it unconditionally, so it is non-null after onCreate.
     */
    private LinkedBlockingQueue<ImageBucket> pendingQueue;

    /**
     * Set to this in onCreate and used by the selection matchers to load label strings.
     */
    private Context context;
    /**
     * Built lazily on the first showMenu call and reused afterwards. Only the red-dot visibility
     * is refreshed on later calls.
     */
    private PopupWindow popupMenu;
    private TimeLineFastScroller timeLineFastScroller;
    private View topBarShadow;

    /**
     * 5 is plain browsing. The other values are 3 (UPLOAD selection), 4 (UPLOAD_ALL selection), 6
     * (REMOVE) and 12 (FIND_FAULT), as configured in setEditMode.
     */
    private int editMode = 5;

    /**
     * Number of images submitted for deletion in the last phase-1 delete callback.
     */
    private int deletedCount = 0;

    private View rootView;

    /**
     * Guards against a null emptyView because it is bound in initViews. onTaskFinished calls this
     * after every adapter task.
     */
    private void setEmptyViewVisible(boolean visible) {
        if (emptyView != null) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds the overflow popup once, with entries that depend on classifyId. Each later call only
     * refreshes the baby-info red dot and positions the popup under the anchor.
     */
    private void showMenu(View anchor) {
        if (popupMenu == null) {
            // Inflated with no parent, so the root's layout params are ignored. The PopupWindow
            // below supplies wrap_content sizing instead.
            final View menuView = LayoutInflater.from(this).inflate(R.layout.layout_classify_common_menu, null);
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.menu_move_in:
                            // Adding photos is refused while the adapter is still running a task.
                            // The early return also skips popupMenu.dismiss, so the menu stays
                            // open with the toast.
                            if (adapter.isLoading()) {
                                ToastUtils.showShort(R.string.str_classify_processing, ToastUtils.TipType.TYPE_ORANGE);
                                return;
                            }
                            // Leaves any selection mode before the picker opens, so the grid is in
                            // browse mode when the user comes back.
                            setEditMode(5);
                            ClassifyReporter.reportTagAction(classifyId);
                            // Opens a multi-select picker seeded with the list from
                            // adapter.getSelectedImages() as existing images, and showing those as
                            // selected.
                            SelectPhotoManager.create()
                                    .setExistImages(adapter.getSelectedImages())
                                    .setMultiSelect(true)
                                    .setSingleMode(false)
                                    .setShowSelected(true)
                                    .start(ClassifyDetailCommonActivity.this, new SelectListener() {
                                        @Override
                                        public void onConfirm(FragmentActivity activity, List<AbsImageInfo> selectList) {
                                            // On a non-empty result, unsupported formats are
                                            // removed first, and removeUnsupported reports whether
                                            // any were dropped. The remainder is classified into
                                            // this category, and the toast text depends on that
                                            // flag. The reported count is the size after removal.
                                            if (selectList != null && selectList.size() > 0) {
                                                // 不支持格式
                                                boolean hasDirty = ImageInfoUtils.removeUnsupported(selectList);
                                                // The raw ArrayList cast needs the picker to return
                                                // an ArrayList instance; any other List type would
                                                // throw ClassCastException here.
                                                ClassifyManager.getInstance().addImagesAndClassify((ArrayList) selectList, classifyId);
                                                if (hasDirty) {
                                                    ToastUtils.showLong(R.string.has_dirty_except_photo, ToastUtils.TipType.TYPE_GREEN);
                                                } else {
                                                    ToastUtils.showLong(R.string.str_move_in_success, ToastUtils.TipType.TYPE_GREEN);
                                                }
                                                ClassifyReporter.reportAdd(classifyId, selectList.size());
                                            } else {
                                                ToastUtils.showShort(R.string.str_move_in_no_photo, ToastUtils.TipType.TYPE_ORANGE);
                                            }
                                        }
                                    });
                            break;
                        case R.id.menu_baby_info:
                            setEditMode(5);
                            BabyInfoEditActivity.launch(ClassifyDetailCommonActivity.this);
                            // Writing false here makes the check in the lower block hide the
                            // baby-info red dot on the next showMenu call, because that read
                            // defaults to true.
                            PrefStore.getInstance().putBoolean("R_D_S_B_I", false);
                            break;
                        case R.id.menu_modify_home:
                            setEditMode(5);
                            ChooseCityActivity.start(ClassifyDetailCommonActivity.this);
                            break;
                        default:
                            break;
                    }
                    popupMenu.dismiss();
                }
            };
            // Category 1000 adds the baby-info entry. Category 10000 shows only modify-home and
            // hides the add-photos entry. Every other category keeps only the add-photos entry.
            if (classifyId == 1000) {
                menuView.findViewById(R.id.menu_baby_info).setOnClickListener(listener);
                menuView.findViewById(R.id.menu_baby_info).setVisibility(View.VISIBLE);
            } else if (classifyId == 10000) {
                menuView.findViewById(R.id.menu_modify_home).setOnClickListener(listener);
                menuView.findViewById(R.id.menu_modify_home).setVisibility(View.VISIBLE);
                menuView.findViewById(R.id.menu_move_in).setVisibility(View.GONE);
                menuView.findViewById(R.id.menu_baby_info).setVisibility(View.GONE);
                menuView.findViewById(R.id.iv_baby_reddot).setVisibility(View.GONE);
            } else {
                menuView.findViewById(R.id.menu_modify_home).setVisibility(View.GONE);
                menuView.findViewById(R.id.menu_baby_info).setVisibility(View.GONE);
                menuView.findViewById(R.id.iv_baby_reddot).setVisibility(View.GONE);
            }

            ((TextView) menuView.findViewById(R.id.menu_move_in)).setText(String.format(getString(R.string.str_menu_add_photo_name), classifyName));
            menuView.findViewById(R.id.menu_move_in).setOnClickListener(listener);
            popupMenu = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A non-null background drawable is what lets a PopupWindow react to outside touches
            // and the back key on older platform versions. A fully transparent color keeps the
            // menu layout's own look.
            popupMenu.setBackgroundDrawable(new ColorDrawable(0x00000000));
            popupMenu.setFocusable(true);
            popupMenu.setOutsideTouchable(true);// 设置点击窗口外边窗口消失
        }
        // Checked on every call, not only on creation, because the popup is reused and the
        // preference may have changed since it was built.
        if (classifyId == 1000) {
            if (PrefStore.getInstance().getBoolean("R_D_S_B_I", true)) {
                popupMenu.getContentView().findViewById(R.id.iv_baby_reddot).setVisibility(View.VISIBLE);
            } else {
                popupMenu.getContentView().findViewById(R.id.iv_baby_reddot).setVisibility(View.GONE);
            }
        }
        // 设置显示的pop menu宽度 = R.dimen.album_detail_popup_menu_width
        int popWidth = getResources().getDimensionPixelSize(R.dimen.album_detail_popup_menu_width);
        // The x offset lines the popup's right edge up two-thirds across the anchor. For a popup
        // 300px wide and an anchor 90px wide, x = -(300 - 60) = -240, so the right edge lands at
        // anchorLeft + 60. The y offset lifts it by a third of the anchor's height.
        popupMenu.showAsDropDown(anchor, -(popWidth - anchor.getWidth() * 2 / 3), -anchor.getHeight() / 3);
    }

    /**
     * The launcher for this screen. readIntent reads back the same extra keys, and the FolderInfo
     * travels as a parcelable under "extra_folder_path". Stay-time extras are added only when
     * classifyId is non-negative.
     */
    public static void start(Context context, int itemType, int classifyId, String classifyName, FolderInfo folderInfo) {
        Intent intent = new Intent(context, ClassifyDetailCommonActivity.class);
        intent.putExtra("extra_item_type", itemType);
        intent.putExtra("extra_classify_id", classifyId);
        intent.putExtra("extra_classify_name", classifyName);
        intent.putExtra("extra_folder_path", folderInfo);

        if (classifyId >= 0) {
            intent.putExtra("key_staytime", "Classify_Detail");
            intent.putExtra("key_staytime_tagid", classifyId);
        }
        context.startActivity(intent);
    }

    /**
     * Synchronized on the activity so two flushes cannot interleave. It drains the buffered
     * buckets into one "add_one" task, then re-evaluates the cleanup tip against the adapter's
     * image list. When nothing matching is buffered, no task is added but the cleanup check still
     * runs.
     */
    private synchronized void flushPendingImages() {
        ArrayList<AbsImageInfo> images = pollPendingImages();
        if (images != null && images.size() > 0) {
            // The adapter picks what to do with the image list from the string tag. "add_one"
            // appends images, and loadData uses "init" to replace the contents.
            TaggedValue task = new TaggedValue<>(images, "add_one");
            adapter.addTask(task);
        }
        postCleanupEvent(adapter.getSelectedImages());
    }

    /**
     * Posts a TimedEvent carrying the total size of the given images when CleanupTipsHelper
     * approves the tip. It returns early for a non-GIF folder once isClassifyFinished is true.
     * With no folder, it continues whatever that flag says.
     */
    private void postCleanupEvent(ArrayList<AbsImageInfo> imagesTemp) {
        if (folderInfo != null && !folderInfo.isGif() && ClassifyManager.getInstance().isClassifyFinished()) {
            return;
        }
        // Category 14 maps to type 14, a GIF folder maps to 20000, and anything else stays -1.
        // With -1, neither post below fires even if the helper returns true.
        int type = -1;
        if (classifyId == 14) {
            type = 14;
        } else {
            if (folderInfo != null && folderInfo.isGif()) {
                type = 20000;
            }
        }
        if (CleanupTipsHelper.shouldShowTips(type, imagesTemp.size())) {
            long totalSize = 0;
            // Accumulates into a long. For example, three images with size fields 100, 200 and 300
            // give 600, which is posted as TimedEvent(2, 600, true) for type 14 or TimedEvent(1,
            // 600, true) for type 20000.
            for (AbsImageInfo absImageInfo : imagesTemp) {
                totalSize += absImageInfo.size;
            }
            if (type == 14) {
                EventBus.getDefault().post(new TimedEvent(2, totalSize, true));
            }
            if (type == 20000) {
                EventBus.getDefault().post(new TimedEvent(1, totalSize, true));
            }
        }
    }

    /**
     * Produces the figure shown in the find-fault thank-you dialog. Below 10 it scales linearly,
     * so 5 gives 0.5. From 10 to 19 it is a random value between 1 and 10, and from 20 upward a
     * random value between 10 and 30, both from NumberUtils.randomFloat.
     */
    private float calcFindFaultRatio(int count) {
        if (count < 10) {
            return 0.1f * count;
        } else if (count < 20) {
            return NumberUtils.randomFloat(1f, 10f);
        } else {
            return NumberUtils.randomFloat(10f, 30f);
        }
    }

    /**
     * Estimates how far the list has scrolled by assuming every item has the first visible child's
     * height. For example, first visible position 4, height 200 and decorated bottom 150 give
     * 5*200 - 150 = 850. Missing views, an empty adapter and negative results all return 0, and
     * the scroll listener uses 0 to hide the top-bar shadow.
     */
    private int getScrollOffset() {
        if (recyclerView == null || layoutManager == null) {
            return 0;
        }
        if (adapter == null || adapter.getItemCount() <= 0) {
            return 0;
        }
        View childView = recyclerView.getChildAt(0);
        if (childView != null) {
            int curOffset = (layoutManager.findFirstVisibleItemPosition() + 1) * childView.getHeight() - layoutManager.getDecoratedBottom(childView);
            if (curOffset > -1) {
                return curOffset;
            }
        }
        return 0;
    }

    /**
     * Rebuilds the whole list from the source chosen by itemType and queues it as an "init" task.
     * Called from initViews, IdEvent 1, ImageListEvent 5 for this folder, and finished
     * ClassifyEvents when comeFromOutside is set. Unknown item types still queue an empty "init"
     * task, so onTaskFinished shows the empty view.
     */
    private void loadData() {
        ArrayList<AbsImageInfo> imagesTemp = new ArrayList<>();
        switch (itemType) {
            case 3:
                // classifyId 0 or an empty name skips the lookup, leaving the list empty for the
                // "init" task.
                if (classifyId != 0 && !TextUtils.isEmpty(classifyName)) {
                    ArrayList<AbsImageInfo> classifyImages = ClassifyManager.getInstance().getImagesByPath(classifyName);
                    if (classifyImages != null) {
                        imagesTemp.addAll(classifyImages);
                    }
                }
                break;
            case 13:
                // The literal string is passed where a folder path would go, and the image manager
                // returns the video list for it.
                ArrayList<ImageInfo> videos = ImageManager.getInstance().getLocalImages("xx_media_type_all_video");
                if (videos != null) {
                    imagesTemp.addAll(videos);
                }
                break;
            case 1:
                if (!TextUtils.isEmpty(folderPath)) {
                    ArrayList<ImageInfo> images = ImageManager.getInstance().getLocalImages(folderPath);
                    if (images != null) {
                        imagesTemp.addAll(images);
                    }
                }
                break;
            case 4:
            case 5:
                if (classifyId != 0 && !TextUtils.isEmpty(classifyName)) {
                    ArrayList<AbsImageInfo> classifyImages = ClassifyManager.getInstance().getImagesById(classifyId);
                    if (classifyImages != null) {
                        imagesTemp.addAll(classifyImages);
                    }
                }
                break;
            default:
                break;
        }
        // 填充广告
        if (AdCacheManager.getInstance().isLoaded()) {
            adapter.setAdData(AdCacheManager.getInstance().getClassifyBannerAds(classifyId), AdCacheManager.getInstance().getClassifyItemAds(classifyId));
        }

        TaggedValue task = new TaggedValue<>(imagesTemp, "init");
        adapter.addTask(task);

        postCleanupEvent(imagesTemp);
    }

    /**
     * Drains the entire queue and keeps images only from buckets whose id equals classifyId;
     * buckets for other ids are discarded. Images from several buckets are concatenated without
     * de-duplication. Returns null when the queue was empty or yielded no images.
     */
    private ArrayList<AbsImageInfo> pollPendingImages() {
        if (pendingQueue != null && pendingQueue.size() > 0) {
            ArrayList<AbsImageInfo> images = new ArrayList<>();
            ImageBucket item;
            // peek guards the loop, so poll always gets a bucket and the loop ends once the queue
            // is empty.
            while ((pendingQueue.peek() != null)) {
                item = pendingQueue.poll();
                if (item.id == classifyId) {
                    if (item.images != null && item.images.size() > 0) {
                        images.addAll(item.images);
                    }
                }
            }
            if (images.size() > 0) {
                return images;
            }
        }
        return null;
    }

    /**
     * Called from the adapter's state listener on every selection change, and from setEditMode
     * with (false, 0). Menus are enabled only when something is selected. In mode 12 the wide
     * button shows the count, so 3 selected gives "<label> (3)". Other modes show the count in the
     * title instead.
     */
    private void updateEditorTitle(boolean isSelectAll, int selectCount) {
        if (selectCount > 0) {
            bottomEditorBar.enableAllMenus();
        } else {
            bottomEditorBar.disableAllMenus();
        }
        if (editMode == 12) {
            editorTitle.setText(String.format(getString(R.string.classify_find_fault_find_title), classifyName));
            if (selectCount > 0) {
                bottomWideText.setText(String.format(getString(R.string.classify_find_fault_remove), classifyName) + " (" + selectCount + ")");
            } else {
                bottomWideText.setText(String.format(getString(R.string.classify_find_fault_remove), classifyName));
            }
        } else {
            if (selectCount > 0) {
                editorTitle.setText(String.format(getString(R.string.select_count), selectCount));
            } else {
                editorTitle.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
            }
        }
        if (isSelectAll) {
            editorRightText.setText(getString(R.string.choose_no_all));
        } else {
            editorRightText.setText(getString(R.string.choose_all));
        }
        bottomEditorBar.updateRomText();
    }

    /**
     * Despite its name, removes the given images from this category through
     * removeImagesAndClassify. It is the handler for bottom-bar action 13.
     */
    private void saveToClassify(ArrayList<AbsImageInfo> result) {
        ClassifyManager.getInstance().removeImagesAndClassify(result, classifyId);
    }

    /**
     * Records the current time under a preference key for category 14 or 20000 only, and writes
     * nothing for other ids. showTip calls it when a matching tip arrives.
     */
    private void saveLastViewTime() {
        long now = System.currentTimeMillis();
        if (classifyId == 14) {
            PrefStore.getInstance().putLong("T_S_C_T", now);
        }
        if (classifyId == 20000) {
            PrefStore.getInstance().putLong("T_S_C_S", now);
        }
    }

    /**
     * Applies a mode to the top bars, bottom bar, status tint, adapter selection and section mode,
     * and the fast scroller's bottom margin. Selection modes use a 60dp margin so the scroller
     * clears the bottom bar, and browse mode uses 0. Unknown mode values get only the common
     * header reset before the final refresh. Relies on initViews having bound the views and the
     * fast scroller.
     */
    private void setEditMode(int newMode) {
        editMode = newMode;
        if (adapter != null) {
            // The cast requires the fast scroller's parent to be a LinearLayout. The same params
            // object is written back after the switch.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) timeLineFastScroller.getLayoutParams();

            // Reset on every call so that mode 12's yellow background and the hidden select-all
            // text from modes 6 and 12 do not carry into the next mode.
            editorTopBar.setBackgroundResource(R.drawable.primary_white_gradient);
            editorRightText.setVisibility(View.VISIBLE);
            switch (newMode) {
                case 5:
                    topBarView.setVisibility(View.VISIBLE);
                    editorTopBar.setVisibility(View.INVISIBLE);
                    bottomWideText.setVisibility(View.INVISIBLE);
                    bottomEditorBar.hideBar();
                    updateTintColor();
                    adapter.clearSelection();
                    adapter.setSelectionMode(false);
                    adapter.setSectionMode(OptionType.NONE);

                    params.bottomMargin = GalleryActionUtils.dpToPxNoActivity(0.0F);
                    break;
                case 4:
                    // Editing an empty grid is refused with a toast. The return skips the margin
                    // update and the refresh below.
                    if (adapter.getItemCount() < 1) {
                        ToastUtils.showShort(R.string.cloud_album_can_not_editor, ToastUtils.TipType.TYPE_ORANGE);
                        return;
                    }
                    topBarView.setVisibility(View.INVISIBLE);
                    editorTopBar.setVisibility(View.VISIBLE);
                    bottomWideText.setVisibility(View.INVISIBLE);
                    bottomEditorBar.showBar(false);
                    setTintDrawable(R.drawable.primary_white_gradient, true);
                    adapter.clearSelection();
                    adapter.setSelectionMode(true);
                    adapter.setSectionMode(OptionType.UPLOAD_ALL);
                    // The bottom bar is handed the adapter's selected-set view, so its menu
                    // actions work on whatever is selected when they fire.
                    bottomEditorBar.setSelectedItems(adapter.getSelectedSetView());
                    params.bottomMargin = GalleryActionUtils.dpToPxNoActivity(60.0F);
                    break;
                case 3:
                    topBarView.setVisibility(View.INVISIBLE);
                    editorTopBar.setVisibility(View.VISIBLE);
                    bottomWideText.setVisibility(View.INVISIBLE);
                    bottomEditorBar.showBar(true);
                    setTintDrawable(R.drawable.primary_white_gradient, true);
                    adapter.clearSelection();
                    adapter.setSelectionMode(true);
                    adapter.setSectionMode(OptionType.UPLOAD);
                    bottomEditorBar.setSelectedItems(adapter.getSelectedSetView());
                    params.bottomMargin = GalleryActionUtils.dpToPxNoActivity(60.0F);
                    break;
                case 6:
                    // 移除时
                    topBarView.setVisibility(View.INVISIBLE);
                    editorTopBar.setVisibility(View.VISIBLE);
                    bottomWideText.setVisibility(View.VISIBLE);
                    bottomEditorBar.hideBar();
                    adapter.clearSelection();
                    adapter.setSelectionMode(true);
                    // Modes 6 and 12 hide select-all, and use the wide button instead of the
                    // bottom editor bar for their single action.
                    editorRightText.setVisibility(View.INVISIBLE);
                    adapter.setSectionMode(OptionType.REMOVE);
                    setTintDrawable(R.drawable.primary_white_gradient, true);
                    params.bottomMargin = GalleryActionUtils.dpToPxNoActivity(60.0F);
                    break;
                case 12:
                    // 找茬时
                    topBarView.setVisibility(View.INVISIBLE);
                    editorTopBar.setVisibility(View.VISIBLE);
                    bottomWideText.setVisibility(View.VISIBLE);
                    bottomEditorBar.hideBar();
                    adapter.clearSelection();
                    adapter.setSelectionMode(true);
                    editorRightText.setVisibility(View.INVISIBLE);
                    setTintDrawable(R.drawable.primary_yellow_gradient, true);
                    adapter.setSectionMode(OptionType.FIND_FAULT);
                    // Overrides the white background applied before the switch, so the find-fault
                    // top bar is yellow like the tint.
                    editorTopBar.setBackgroundResource(R.drawable.primary_yellow_gradient);
                    params.bottomMargin = GalleryActionUtils.dpToPxNoActivity(60.0F);
                    break;
                default:
                    break;
            }
            timeLineFastScroller.setLayoutParams(params);
            // A full rebind is needed so every holder redraws its mask and section label through
            // the matcher registered for the new section mode.
            adapter.notifyDataSetChanged();
        }
        // Refreshes the editor title for the zero selection that every selection-mode branch
        // starts from after clearSelection.
        if (adapter.isSelectionMode()) {
            updateEditorTitle(false, 0);
        }
    }

    /**
     * Copies the launch extras into fields, with -1 defaults for the ints. Any Throwable during
     * extraction is swallowed, leaving whatever fields were assigned before it. The pending queue
     * is created even when there is no intent. This must run before initViews, which reads these
     * fields.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                itemType = intent.getIntExtra("extra_item_type", -1);
                classifyId = intent.getIntExtra("extra_classify_id", -1);
                classifyName = intent.getStringExtra("extra_classify_name");
                folderInfo = intent.getParcelableExtra("extra_folder_path");
                if (folderInfo != null) {
                    folderPath = folderInfo.path;
                }
                comeFromOutside = intent.getBooleanExtra("extra_come_outter", false);
            } catch (Throwable ignored) {
            }
        }
        pendingQueue = new LinkedBlockingQueue<>();
    }

    /**
     * Binds every view, configures the bottom bar per category and item type, and builds the grid
     * and adapter with one selection matcher per OptionType. It then tunes recycling and
     * scrolling, and finally triggers the first loadData. The fast scroller is bound here, so
     * setEditMode must not run earlier.
     */
    private void initViews() {
        ThumbLayoutConfig.getInstance(this).getSpacing();

        rootView = findViewById(R.id.rl_root);
        topBarView = findViewById(R.id.include_top_bar);
        topBarShadow = findViewById(R.id.iv_top_bar_shadow);
        editorTopBar = findViewById(R.id.include_editor_top_bar);

        emptyView = findViewById(R.id.rl_none_photo);
        emptyView.setVisibility(View.GONE);

        topBarTitle = findViewById(R.id.tv_top_bar_title);
        editorTitle = findViewById(R.id.tv_editor_title);

        backButton = findViewById(R.id.iv_back);
        bottomEditorBar = findViewById(R.id.bottom_editor_bar);
        bottomEditorBar.setOnClickListener(this);
        // For this fixed set of category ids, bottom-bar menu 13 starts checked. The same set is
        // reset when menu 11 is clicked in onClick.
        int flag = classifyId;
        if (flag == 1 || flag == 14 || flag == 1002 || flag == 1001 || flag == 22 || flag == 65) {
            bottomEditorBar.setMenuChecked(13);
        }
        bottomEditorBar.setVisibility(View.GONE);

        // The video list uses a different item for slot 2004 and a different value of from. That
        // value is passed to BigPhotoActivity when a photo is opened.
        if (itemType == 13) {
            bottomEditorBar.updateItemAt(2004, 113);
            from = 99;
        } else {
            bottomEditorBar.updateItemAt(2004, 134);
            from = 98;
        }
        closeEditorButton = findViewById(R.id.iv_close_editor);
        editorRightText = findViewById(R.id.tv_editor_right);
        bottomWideText = findViewById(R.id.tv_bottom_wide);
        // Initial label without a count; updateEditorTitle appends the count later in mode 12.
        bottomWideText.setText(String.format(getString(R.string.classify_find_fault_remove), classifyName));
        moreButton = findViewById(R.id.iv_more);
        cloudButton = findViewById(R.id.btn_top_cloud);
        trafficLightLoading = findViewById(R.id.traffic_light);
        tipsView = findViewById(R.id.classify_tips_view);
        rightText = findViewById(R.id.tv_right);
        tipsView.setTipsPushBridge(this);
        backButton.setOnClickListener(this);
        closeEditorButton.setOnClickListener(this);
        bottomWideText.setOnClickListener(this);

        bottomEditorBar.setOnMenuItemClickListener(this);
        moreButton.setOnClickListener(this);
        cloudButton.setOnClickListener(this);
        cloudButton.setNeedHide(true);
        editorRightText.setOnClickListener(this);
        rightText.setOnClickListener(this);

        layoutManager = new NCGridLayoutManager(this, ThumbLayoutConfig.getInstance(this).getColumnCount());
        layoutManager.setModuleName("classify_detail_common");

        // Item types 0, 2 and 4, and positions with no item, fill a whole row, while every other
        // type takes one cell. With 4 columns, for example, a type 0 header spans 4 and each type
        // 1 photo spans 1.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                GalleryItem item = adapter.getItemAt(position);
                if (item != null) {
                    switch (item.itemType) {
                        case 0:
                        case 2:
                        case 4:

                            return ThumbLayoutConfig.getInstance(ClassifyDetailCommonActivity.this).getColumnCount();
                        default:
                            return 1;
                    }
                } else {
                    return ThumbLayoutConfig.getInstance(ClassifyDetailCommonActivity.this).getColumnCount();
                }
            }
        });
        recyclerView = findViewById(R.id.rv_recycler_view);
        preloader = new GlideImageLoader<>(this);
        preloader.setPreloadSize(10);

        adapter = new ClassifyAdapter(this, itemType, classifyId, preloader);
        // Keeps the editor title, the bottom-bar enablement and the select-all label in step with
        // each selection change.
        adapter.setStateListener(new DataLoadAdapter.StateListener() {
            @Override
            public void onStateChanged(boolean isSelectAll, int selectCount) {
                updateEditorTitle(isSelectAll, selectCount);
            }
        });
        // Each matcher decides which photos may be selected in its section mode. Its
        // bindViewHolder draws the photo mask and the section header's action label. In NONE mode,
        // photos never get a mask, and the header shows the backup label.
        adapter.putItemState(OptionType.NONE, new SelectionMatcher() {

            @Override
            public boolean matches(GalleryItem item, OptionType type) {
                if (adapter == null) return false;
                if (item == null) {
                    return false;
                }
                // Only photos with status -1 match, which the UPLOAD matcher's labels mark as not
                // backed up.
                return item.itemType == 1 && item.imageInfo.status == -1;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType key, RecyclerView.ViewHolder holder) {
                if (item.itemType == 1) {
                    ((ClassifyPhotoViewHolder) holder).setMask(false, "", key);
                }
                if (item.itemType == 0) {
                    // Traced with flaggedCount 10: a key count of 10 makes currentAllSelected
                    // false, and any other count makes it true.
                    boolean currentAllSelected = item.checkedState.getCountForKey(key) != item.checkedState.flaggedCount;
                    String actionString;
                    // The default branch comes first but still applies to every key other than
                    // NONE. The header says choose-none when countForKey + selectedCount equals
                    // flaggedCount, for example 6 + 4 == 10, and choose-all otherwise.
                    switch (key) {
                        default:
                            boolean allSelected = (item.checkedState.getCountForKey(key) + item.checkedState.selectedCount) == item.checkedState.flaggedCount;
                            if (allSelected) {
                                actionString = context.getString(R.string.str_section_choose_none);
                            } else {
                                actionString = context.getString(R.string.str_section_choose_all);
                            }
                            break;
                        case NONE:
                            actionString = context.getString(R.string.str_section_backup_text);
                            break;
                    }
                    ((ClassifyDetailHolder) holder).updateBackup(currentAllSelected, actionString);
                }
            }
        });
        // In UPLOAD mode, only photos with status -1 are selectable. Every other photo is masked,
        // with a status label where one applies.
        adapter.putItemState(OptionType.UPLOAD, new SelectionMatcher() {

            @Override
            public boolean matches(GalleryItem item, OptionType type) {
                if (adapter == null) return false;
                if (item == null) {
                    return false;
                }
                return item.itemType == 1 && item.imageInfo.status == -1;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType key, RecyclerView.ViewHolder holder) {
                if (item.itemType == 1) {
                    String maskText = "";
                    switch (item.imageInfo.status) {
                        case 0://已经在队列中
                        case 1://已经在队列中
                        case 4://已经在队列中
                            maskText = getString(R.string.in_backup_queue);
                            break;
                        case 2://已经备份
                            maskText = getString(R.string.had_backup);
                            break;
                        case -1://未备份
                        case 3://未备份
                            maskText = "";
                            break;
                        default:
                            break;
                    }
                    ((ClassifyPhotoViewHolder) holder).setMask(!matches(item, key), maskText, key);
                }
                if (item.itemType == 0) {
                    boolean currentAllSelected = item.checkedState.getCountForKey(key) != item.checkedState.flaggedCount;
                    String actionString;
                    switch (key) {
                        default:
                            boolean allSelected = (item.checkedState.getCountForKey(key) + item.checkedState.selectedCount) == item.checkedState.flaggedCount;
                            if (allSelected) {
                                actionString = context.getString(R.string.str_section_choose_none);
                            } else {
                                actionString = context.getString(R.string.str_section_choose_all);
                            }
                            break;
                        case NONE:
                            actionString = context.getString(R.string.str_section_backup_text);
                            break;
                    }
                    ((ClassifyDetailHolder) holder).updateBackup(currentAllSelected, actionString);
                }
            }
        });

        // UPLOAD_ALL accepts every photo item, so photos never show a mask in this mode.
        adapter.putItemState(OptionType.UPLOAD_ALL, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType type) {
                if (adapter == null) return false;
                if (item == null) {
                    return false;
                }
                return item.itemType == 1;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType key, RecyclerView.ViewHolder holder) {
                if (item.itemType == 1) {
                    ((ClassifyPhotoViewHolder) holder).setMask(!matches(item, key), "", key);
                }
                if (item.itemType == 0) {
                    boolean currentAllSelected = item.checkedState.getCountForKey(key) != item.checkedState.flaggedCount;
                    String actionString;
                    switch (key) {
                        default:
                            boolean allSelected = (item.checkedState.getCountForKey(key) + item.checkedState.selectedCount) == item.checkedState.flaggedCount;
                            if (allSelected) {
                                actionString = context.getString(R.string.str_section_choose_none);
                            } else {
                                actionString = context.getString(R.string.str_section_choose_all);
                            }
                            break;
                        case NONE:
                            actionString = context.getString(R.string.str_section_backup_text);
                            break;
                    }
                    ((ClassifyDetailHolder) holder).updateBackup(currentAllSelected, actionString);
                }
            }
        });

        // REMOVE uses the same rule as UPLOAD_ALL: every photo item can be selected for removal.
        adapter.putItemState(OptionType.REMOVE, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType type) {
                if (adapter == null) return false;
                if (item == null) {
                    return false;
                }
                return item.itemType == 1;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType key, RecyclerView.ViewHolder holder) {
                if (item.itemType == 1) {
                    ((ClassifyPhotoViewHolder) holder).setMask(!matches(item, key), "", key);
                }
                if (item.itemType == 0) {
                    boolean currentAllSelected = item.checkedState.getCountForKey(key) != item.checkedState.flaggedCount;
                    String actionString;
                    switch (key) {
                        default:
                            boolean allSelected = (item.checkedState.getCountForKey(key) + item.checkedState.selectedCount) == item.checkedState.flaggedCount;
                            if (allSelected) {
                                actionString = context.getString(R.string.str_section_choose_none);
                            } else {
                                actionString = context.getString(R.string.str_section_choose_all);
                            }
                            break;
                        case NONE:
                            actionString = context.getString(R.string.str_section_backup_text);
                            break;
                    }
                    ((ClassifyDetailHolder) holder).updateBackup(currentAllSelected, actionString);
                }
            }
        });

        // FIND_FAULT also accepts every photo. onItemClick toggles selection directly in this
        // mode, without opening the preview.
        adapter.putItemState(OptionType.FIND_FAULT, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType type) {
                if (adapter == null) return false;
                if (item == null) {
                    return false;
                }
                return item.itemType == 1;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType key, RecyclerView.ViewHolder holder) {
                if (item.itemType == 1) {
                    ((ClassifyPhotoViewHolder) holder).setMask(!matches(item, key), "", key);
                }
                if (item.itemType == 0) {
                    boolean currentAllSelected = item.checkedState.getCountForKey(key) != item.checkedState.flaggedCount;
                    String actionString;
                    switch (key) {
                        default:
                            boolean allSelected = (item.checkedState.getCountForKey(key) + item.checkedState.selectedCount) == item.checkedState.flaggedCount;
                            if (allSelected) {
                                actionString = context.getString(R.string.str_section_choose_none);
                            } else {
                                actionString = context.getString(R.string.str_section_choose_all);
                            }
                            break;
                        case NONE:
                            actionString = context.getString(R.string.str_section_backup_text);
                            break;
                    }
                    ((ClassifyDetailHolder) holder).updateBackup(currentAllSelected, actionString);
                }
            }
        });
        // Halts any fling whenever the adapter signals a safe-range change. Every item type is
        // reported as safe.
        adapter.setSafeRangeListener(new DataLoadAdapter.SafeRangeListener() {
            @Override
            public void onSafeRangeChanged() {
                recyclerView.stopScroll();
            }

            @Override
            public boolean isItemSafe(int itemType) {
                return true;
            }
        });
        adapter.setTaskListener(this);
        adapter.setItemClickListener(this);
        adapter.setItemLongClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter.setScroller(this);
        recyclerView.addItemDecoration(new GridSpacingDecoration3(true, ThumbLayoutConfig.getInstance(this).getSpacing(), false));
        // Keeps up to 40 spare photo holders, while the item view cache size of 0 sends off-screen
        // holders straight to the pool. That way the recycler listener runs for each one and can
        // release its image.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 40);
        recyclerView.setItemViewCacheSize(0);
        // Cancels the Glide request on a recycled photo's thumbnail. The liveness check matters
        // because Glide.with throws for a destroyed activity.
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                int type = holder.getItemViewType();
                if (type == 1 && isActivityAlive()) {
                    ClassifyPhotoViewHolder viewHolder = (ClassifyPhotoViewHolder) holder;
                    Glide.with(ClassifyDetailCommonActivity.this).clear(viewHolder.thumbImage);
                }
            }
        });
        // Shows the top-bar shadow only once the estimated scroll offset leaves 0, and always
        // shows it when there is no adapter.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (adapter != null) {
                    if (getScrollOffset() == 0) {
                        setShadowVisible(false);
                    } else {
                        setShadowVisible(true);
                    }
                } else {
                    setShadowVisible(true);
                }
            }
        });
        preloader.attachPreloader(recyclerView, adapter, adapter);
        // Turning off change animations makes the many notifyDataSetChanged and refreshItem calls
        // rebind in place, without a cross-fade.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        setShadowAnimate(topBarShadow);
        // The find-fault entry is shown only when a name is present, the category is not 10000 and
        // no folder was passed. With a folder, its layout visibility is left unchanged.
        if (!TextUtils.isEmpty(classifyName)) {
            topBarTitle.setText(classifyName);
            if (classifyId == 10000) {
                rightText.setVisibility(View.GONE);
            } else if (folderInfo == null) {
                rightText.setVisibility(View.VISIBLE);
            }
        }
        if (itemType == 1) {
            moreButton.setVisibility(View.INVISIBLE);
        }
        if (itemType == 13) {
            ReportFacade.addItem(82398);
            rightText.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
        }
        timeLineFastScroller = findViewById(R.id.fast_scroller);
        timeLineFastScroller.setRecyclerView(recyclerView);
        loadData();
    }

    /**
     * Outside selection mode, a tap opens a photo in the big viewer, handles a banner ad (type 4)
     * or an item ad (type 3), or enters mode 3 from a header's backup button. Inside selection
     * mode, find-fault taps toggle directly. Otherwise a header button or a photo's check mark
     * toggles selection, and a tap elsewhere on a photo opens the selectable preview.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (adapter == null || !adapter.isSelectionMode()) {
            if (adapter != null && position > -1 && position < adapter.getItemCount()) {
                AdItem item = adapter.getItemAt(position);
                if (item == null) {
                    return;
                }
                int type = item.itemType;
                if (type == 1) {
                    try {
                        GalleryItem curItem = adapter.getItemAt(position);
                        if (curItem != null) {
                            AbsImageInfo imageInfo = curItem.imageInfo;
                            Glide.get(getApplicationContext()).clearMemory();
                            BigPhotoActivity.startWithList(this, imageInfo.getKey(), new ArrayList<>(adapter.getSelectedImages()), from);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (type == 4) {
                    if (view.getId() == R.id.remark_tv && item.bannerAd != null) {
                        AdCacheManager.getInstance().removeAd(item.bannerAd);
                        // Closing an ad removes it from the cache. The adapter then gets a
                        // placeholder ImageInfo carrying only the ad id as sourceId, tagged
                        // "delete_banner_ad"; banner ads and item ads use the same tag.
                        ArrayList<AbsImageInfo> imagesTemp = new ArrayList<>();
                        ImageInfo absImageInfo = new ImageInfo();
                        absImageInfo.sourceId = item.bannerAd.id;
                        imagesTemp.add(absImageInfo);
                        TaggedValue task = new TaggedValue<>(imagesTemp, "delete_banner_ad");
                        adapter.addTask(task);
                    } else {
                        AdCacheManager.getInstance().handleAdClick(this, item.bannerAd);
                    }
                } else if (type == 3 && item.itemAd != null) {
                    if (view.getId() == R.id.iv_ad_close) {
                        AdCacheManager.getInstance().removeAd(item.itemAd);
                        ArrayList<AbsImageInfo> imagesTemp = new ArrayList<>();
                        ImageInfo absImageInfo = new ImageInfo();
                        absImageInfo.sourceId = item.itemAd.id;
                        imagesTemp.add(absImageInfo);
                        TaggedValue task = new TaggedValue<>(imagesTemp, "delete_banner_ad");
                        adapter.addTask(task);
                    } else if (view.getId() == R.id.img_photo_thumb) {
                        AdCacheManager.getInstance().handleAdClick(this, item.itemAd);
                    }
                } else if (view.getId() == R.id.tv_classify_detail_backup) {
                    setEditMode(3);
                    adapter.toggleSelection(position);
                }
            }
        } else {
            if (adapter.sectionMode == OptionType.FIND_FAULT) {
                adapter.toggleSelection(position);
            } else {
                if (view.getId() == R.id.tv_classify_detail_backup) {
                    adapter.toggleSelection(position);
                    return;
                }
                if (1 == adapter.getItemViewType(position)) {
                    boolean needStartPage = true;
                    if (view.getId() == R.id.photo_thumb_mark_iv) {
                        needStartPage = false;
                    }

                    if (needStartPage) {
                        final String key = adapter.getItemAt(position).imageInfo.getKey();
                        // Only photo items are passed to the preview, so headers and ads never
                        // appear in its pager.
                        ArrayList<GalleryItem> items = new ArrayList<>();
                        for (GalleryItem item : adapter.getDisplayItems()) {
                            if (item == null) {
                                continue;
                            }
                            if (item.itemType == 1) {
                                items.add(item);
                            }
                        }
                        // Both flags are false only in UPLOAD mode, and true in every other
                        // section mode.
                        SelectCommonPhotoViewActivity.startDefault(ClassifyDetailCommonActivity.this, key, adapter.sectionMode != OptionType.UPLOAD, adapter.sectionMode != OptionType.UPLOAD, items, new SelectCommonPhotoViewActivity.OnImageSelectListener() {
                            @Override
                            public void onSelectionChanged(AbsImageInfo info, boolean isSelect) {
                                // Selections made in the preview are mirrored back by finding the
                                // item with the same key in the current display list and toggling
                                // it.
                                adapter.toggleSelection(adapter.indexOfImagePath(adapter.getDisplayItems(), info.getKey()));
                            }
                        });
                    } else {
                        adapter.toggleSelection(position);
                    }
                }
            }
        }
    }

    /**
     * Runs after every adapter task, whatever its tag, and shows the empty view exactly when the
     * adapter has no items left.
     */
    @Override
    public void onTaskFinished(String task) {
        isActivityAlive();
        if (adapter == null || adapter.getItemCount() < 1) {
            setEmptyViewVisible(true);
        } else {
            setEmptyViewVisible(false);
        }
    }

    @Override
    public void onTaskRunning(String task) {
    }

    @Override
    public void onTaskPrepare(String task) {
    }

    /**
     * Entering selection by long press is only possible outside selection mode. It is blocked with
     * a toast when isClassifyFinished is true, unless this is a folder view (item type 1).
     * Otherwise it vibrates for 100 ms, enters mode 4 and selects the pressed item.
     */
    @Override
    public void onItemLongClick(View view, int position) {
        if (adapter != null && !adapter.isSelectionMode()) {
            if (ClassifyManager.getInstance().isClassifyFinished() && itemType != 1) {
                ToastUtils.showShort(R.string.str_classify_can_not_edit, ToastUtils.TipType.TYPE_ORANGE);
                return;
            }
            GalleryActionUtils.vibrate(100L);
            ClassifyReporter.reportSelectAction(classifyId);
            setEditMode(4);
            adapter.toggleSelection(position);
        }
    }

    /**
     * Copies the current selection into the export request before dispatching. Action 13 removes
     * the selection from the category (doing nothing if it is empty) and returns true. Actions 2,
     * 3 to 6, 16 and 7 set request fields or report, then return false. Unlisted actions, or no
     * adapter, return true.
     */
    @Override
    public boolean onItemAction(int action, ExportRequest request) {
        if (adapter != null) {
            ArrayList<AbsImageInfo> selectedImages = new ArrayList<>(adapter.getSelectedSet());
            request.addImages(this, selectedImages);
            switch (action) {
                case 13:
                    if (CollectionUtils.isCollectionEmpty(selectedImages)) {
                        return true;
                    }
                    saveToClassify(selectedImages);
                    return true;
                case 2:
                    // Sending to the private area marks the request private, and derives its
                    // sortOrder from classifyId through GalleryActionUtils.addOffset.
                    request.sortOrder = GalleryActionUtils.addOffset(classifyId);
                    request.isPrivate = true;
                    return false;
                case 3:
                case 4:
                case 5:
                case 6:
                case 16:
                    request.sortOrder = 14;
                    return false;
                case 7:
                    ReportFacade.addItem(80659);
                    return false;
                default:
                    break;
            }

        }
        return true;
    }

    /**
     * Returns 1024 for category 14 and 512 otherwise. These are the same numbers the tip methods
     * below pair with categories 14 and 20000 through TipInfo.imageId.
     */
    @Override
    public long getDelay() {
        if (classifyId == 20000) {
            return 512L;
        } else if (classifyId == 14) {
            return 1024L;
        } else {
            return 512L;
        }
    }

    /**
     * Does not display anything. For a tip paired with this category (imageId 512 with 20000, or
     * 1024 with 14) it stores the view time and removes the tip task from TransmitTipsManager.
     */
    @Override
    public void showTip(int mode, TipInfo info) {
        if (info != null) {
            if ((info.imageId == 512L && classifyId == 20000) ||
                    (info.imageId == 1024L && classifyId == 14)) {
                saveLastViewTime();
                TransmitTipsManager.getInstance().removeTask(info);
            }
        }
    }

    @Override
    public void showWithMode(TipInfo info, ShowMode mode) {
        if (info != null) {
            // && binds tighter than ||, so the preference check guards only the 1024/14 case. A
            // 512 tip in category 20000 is shown regardless of that flag.
            if (info.imageId == 512L && classifyId == 20000
                    || info.imageId == 1024L && classifyId == 14 && !PrefStore.getInstance().getBoolean("I_F_C_U_T_C", false)) {
                tipsView.showTipsItem(info);
                tipsView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void hideTip(TipInfo tipInfo) {
        if (tipInfo != null) {
            if ((tipInfo.imageId == 512L && classifyId == 20000) ||
                    (tipInfo.imageId == 1024L && classifyId == 14)) {
                tipsView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_more:
                showMenu(moreButton);
                // Opening the menu clears the preference and hides the red dot on the more button
                // straight away.
                PrefStore.getInstance().putBoolean("R_D_S_B_M", false);
                findViewById(R.id.iv_more_reddot).setVisibility(View.GONE);

                ReportFacade.addItem(80616);
                break;
            case R.id.bottom_bar_menu_id_11:
                // Both bottom-bar menu ids act only while the bar is visible. Menu 11 also resets
                // the bar state for the same category ids that initViews pre-checks.
                if (bottomEditorBar.getVisibility() == View.VISIBLE) {
                    bottomEditorBar.setBottomBarVisible(true);
                    int flag = classifyId;
                    if (flag == 1 || flag == 14 || flag == 1002 || flag == 1001 || flag == 22 || flag == 65) {
                        bottomEditorBar.resetState();
                    }
                }
                break;
            case R.id.bottom_bar_menu_id_16:
                if (bottomEditorBar.getVisibility() == View.VISIBLE) {
                    bottomEditorBar.setBottomBarVisible(false);
                    bottomEditorBar.clearState();
                }
                break;
            case R.id.btn_top_cloud:
                // Shows a login prompt with an HTML-formatted title, and starts the cloud space
                // screen from the callback.
                LoginPrompt prompt = LoginPrompt.fromActivity(this);
                prompt.setTitle(Html.fromHtml(getString(R.string.dialog_login_msg_open_cloud)));
                prompt.show(new LoginCallback() {
                    @Override
                    public void onLoginResult(boolean result) {
                        CloudSpaceMainActivity.start(ClassifyDetailCommonActivity.this);
                    }
                });
                break;
            case R.id.tv_bottom_wide:
                // Acts only in modes 6 and 12. It removes the selected images from the category,
                // reports the count, and shows a thank-you dialog. The dialog is filled with the
                // number removed, the category name and the figure from calcFindFaultRatio. With
                // nothing selected, it shows a toast instead.
                if (editMode == 6 || editMode == 12) {
                    if (adapter != null && adapter.getSelectedCount() > 0) {
                        ArrayList<AbsImageInfo> result = new ArrayList<>(adapter.getSelectedSet());
                        ClassifyManager.getInstance().removeImagesAndClassify(result, classifyId);
                        ClassifyReporter.reportRemove(classifyId, adapter.getSelectedCount());
                        FindFaultDialog.show(ClassifyDetailCommonActivity.this, getString(R.string.classify_find_fault_find_thank), String.format(getString(R.string.classify_find_fault_find_content), result.size(), classifyName, calcFindFaultRatio(adapter.getSelectedCount())), getString(R.string.classify_find_fault_find_btn), result, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {

                            }
                        });
                    } else {
                        ToastUtils.showShort(R.string.str_move_out_no_photo, ToastUtils.TipType.TYPE_ORANGE);
                    }
                }
                break;
            case R.id.tv_right:
                // Enters find-fault mode only when the adapter is idle. The first time, when the
                // preference still holds its default true, it clears the flag and shows an intro
                // dialog over mode 12. Confirming keeps mode 12, while the other button or
                // cancelling returns to mode 5.
                if (!adapter.isLoading()) {
                    setEditMode(12);
                    if (PrefStore.getInstance().getBoolean("I_N_S_F_Y_P_D", true)) {
                        PrefStore.getInstance().putBoolean("I_N_S_F_Y_P_D", false);
                        CommonDialog.show(ClassifyDetailCommonActivity.this, getString(R.string.classify_find_fault_tips_title), String.format(getString(R.string.classify_find_fault_tips_content), classifyName), getString(R.string.classify_find_fault_tips_ok), null, R.mipmap.dialog_image_type_star, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                setEditMode(12);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                setEditMode(5);
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                setEditMode(5);
                            }
                        });
                    }
                } else {
                    ToastUtils.showShort(R.string.str_classify_processing, ToastUtils.TipType.TYPE_ORANGE);
                }
                break;
            case R.id.iv_close_editor:
                setEditMode(5);
                break;
            case R.id.tv_editor_right:
                // Toggles between selecting everything and nothing; the state listener then
                // updates the label.
                if (adapter.isAllSelected()) {
                    adapter.selectAll(false);
                } else {
                    adapter.selectAll(true);
                }
                break;
        }
    }

    /**
     * The order matters: the layout must exist before readIntent and initViews. initViews needs
     * the intent fields, and event and tip registration come last, so callbacks never arrive
     * before the adapter exists. isRegistered prevents a double EventBus registration.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_classify_common_detail);
        readIntent();
        initViews();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        TransmitTipsManager.getInstance().registerCallback(this);
    }

    /**
     * Unregisters the tip callback, cancels queued adapter tasks and stops scrolling. It then
     * unregisters from EventBus so no event handler touches the torn-down views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TransmitTipsManager.getInstance().unregisterCallback(this);
        if (adapter != null) {
            adapter.cancelTasks();
        }
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread. Event 6 refreshes the listed items and section counts, and 4
     * queues a delete for folder, name-category and video views. Event 2 appends screenshot-path
     * images for folder and name-category views, and 3 does a full refresh when idle. Event 5
     * reloads a folder view whose path equals the event name, ignoring case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageListEvent event) {
        String logStr = event.getEventId() + "";
        switch (event.getEventId()) {
            case 6:
                if (event.imageList != null && event.imageList.size() > 0) {
                    for (int i = 0; i < event.imageList.size(); i++) {
                        AbsImageInfo item = event.imageList.get(i);
                        // Items are located by key in the current display list, and keys not shown
                        // here, with a negative index, are skipped.
                        int pos = adapter.indexOfImagePath(adapter.getDisplayItems(), item.getKey());
                        if (pos >= 0) {
                            adapter.refreshItem(pos);
                        }
                    }
                    ArrayList<AbsImageInfo> list = new ArrayList<>(event.imageList);
                    adapter.refreshSectionCount(list);
                }
                break;
            case 4:
                if (itemType == 1 || itemType == 3 || itemType == 13) {
                    if (event.imageList != null && event.imageList.size() > 0) {
                        ArrayList<AbsImageInfo> unzipList = new ArrayList<>();
                        unzipList.addAll(event.imageList);
                        TaggedValue task = new TaggedValue<>(unzipList, "delete");
                        adapter.addTask(task);
                    }
                }
                break;
            case 2:
                if (itemType == 1 || itemType == 3) {
                    if (event.imageList != null && event.imageList.size() > 0) {
                        ArrayList<AbsImageInfo> list = new ArrayList<>();
                        for (AbsImageInfo item : event.imageList) {
                            // Only images recognised as screenshots by path are kept. The
                            // "add_one" task is queued even if that leaves the list empty.
                            if (ImageInfoUtils.isScreenshotByPath(item)) {
                                list.add(item);
                            }
                        }
                        TaggedValue task = new TaggedValue<>(list, "add_one");
                        adapter.addTask(task);
                    }
                }
                break;
            case 3:
                if (!adapter.isLoading()) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case 5:
                if (itemType == 1) {
                    if (!TextUtils.isEmpty(event.name) && !TextUtils.isEmpty(folderPath) && event.name.equalsIgnoreCase(folderPath)) {
                        loadData();
                    }
                }
                break;
        }
    }

    /**
     * Back leaves any selection mode for browse mode and consumes the key instead of closing the
     * screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击返回键的时候
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && adapter != null && adapter.isSelectionMode()) {
            setEditMode(5);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hidden on pause; onResume decides again whether to show it.
        trafficLightLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * A folder view starts a background sync of its folder on every resume. The loading indicator
     * is shown for category views when isClassifyFinished is true, and never for folder or video
     * views.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (itemType == 1) {
            ImageManager.getInstance().syncFolderInBackground(folderPath);
        }
        if (ClassifyManager.getInstance().isClassifyFinished()) {
            if (itemType != 1 && itemType != 13) {
                trafficLightLoading.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The bottom bar reports each action in phases through data.position. Most actions leave
     * selection mode at phase 1. Backup at phase 3 shows the cloud button count from
     * data.spanSize. Delete carries its list at phase 1 and reports at phase 3, using the count
     * saved in between.
     */
    @Override
    public void onItemState(int actionType, ItemViewState data) {
        switch (actionType) {
            case 3:
                if (data != null && data.position == 3) {
                    setEditMode(5);
                    ClassifyReporter.reportShareAction(classifyId);
                }
                break;
            case 4:
            case 6:
            case 7:
            case 16:
                if (data != null && data.position == 1) {
                    setEditMode(5);
                }
                break;
            case 2:
                if (data != null && data.position == 1) {
                    if (classifyId == 11) {
                        ReportFacade.addItem(82399);
                    }
                    setEditMode(5);
                } else if (data != null && data.position == 3) {
                    cloudButton.showWithCount(data.spanSize);
                    ClassifyReporter.reportBackup(classifyId, data.spanSize);
                }
                break;
            case 5:
                final ArrayList<AbsImageInfo> deleteList = new ArrayList<>();
                if (data != null && data.position == 1) {//删除完成的回调
                    // The tag must be an ArrayList of images. An empty or absent list returns
                    // without leaving selection mode or touching the grid.
                    if (data.tag != null && data.tag instanceof ArrayList) {
                        deleteList.addAll((ArrayList<AbsImageInfo>) data.tag);
                    }
                    if (deleteList == null || deleteList.size() < 1) {
                        return;
                    }
                    ArrayList<AbsImageInfo> unzipList = new ArrayList<>(deleteList);//确保有值的情况下才会删除
                    // Saved so the phase-3 callback can report how many images this delete
                    // covered.
                    deletedCount = deleteList.size();
                    setEditMode(5);
                    TaggedValue task = new TaggedValue<>(unzipList, "delete");
                    adapter.addTask(task);
                } else if (data != null && data.position == 3 && isActivityAlive()) {
                    ClassifyReporter.reportDelete(classifyId, deletedCount);
                    ClassifyReporter.reportDeleteAction(classifyId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only categories 20000 and 14 have a tag, and every other id returns null.
     */
    @Override
    public String getTag() {
        if (classifyId == 20000) {
            return "ClassifyDetailActivity_SCREEN_SHOT";
        } else if (classifyId == 14) {
            return "ClassifyDetailActivity_PAPER";
        } else {
            return null;
        }
    }

    /**
     * Lets the fast scroller label its thumb. It finds the child under the given y offset, probing
     * 10px from the left edge, and returns that position's GalleryItem. An empty list returns
     * null.
     */
    @Override
    public Object convertOffset(float offset) {
        if (recyclerView != null && adapter != null && adapter.getItemCount() > 0) {
            int position = recyclerView.getChildLayoutPosition(recyclerView.findChildViewUnder(10f, offset));
            GalleryItem item = adapter.getItemAt(position);
            return item;
        } else {
            return null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IdEvent event) {
        if (event == null) {
            return;
        }
        // Event id 1 rebuilds the whole list; other ids are ignored.
        if (event.getEventId() == 1) {
            loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClassifyEvent event) {
        if (event == null) {
            return;
        }
        final ImageBucket imageBucket = event.result;
        if (isActivityAlive()) {
            // Ids 10 and 1 are handled for any bucket, even a null one. They hide the loader,
            // flush buffered images, and reload fully when launched with comeFromOutside.
            if (event.eventId == 10 || event.eventId == 1) {
                trafficLightLoading.setVisibility(View.GONE);
                flushPendingImages();
                if (comeFromOutside) {
                    loadData();
                }
            }
        }
        // The remaining ids apply only to buckets for this category while the activity is alive.
        if (imageBucket != null && imageBucket.id == classifyId && isActivityAlive()) {
            switch (event.eventId) {
                case 0:
                    // contains compares buckets with equals, so a bucket already waiting is not
                    // queued twice. For id 0 the flush waits for at least 3 buckets and an idle
                    // adapter. For example, three such events give one combined "add_one" task.
                    if (!pendingQueue.contains(imageBucket)) {
                        pendingQueue.add(imageBucket);
                        if (pendingQueue.size() >= 3 && !adapter.isLoading()) {
                            flushPendingImages();
                        }
                    }
                    break;
                case 2:
                    // Id 2 buckets are flushed as soon as the adapter is idle, without batching.
                    if (!pendingQueue.contains(imageBucket)) {
                        pendingQueue.add(imageBucket);
                        if (pendingQueue.size() > 0 && !adapter.isLoading()) {
                            flushPendingImages();
                        }
                    }
                    break;
                case 3:
                    //删除的通知
                    if (imageBucket.images != null && imageBucket.images.size() > 0) {
                        // A delete notice for this category queues its images under the "delete"
                        // tag.
                        TaggedValue task = new TaggedValue<>(imageBucket.images, "delete");
                        adapter.addTask(task);
                    }
                    break;
                case 6:
                    if (imageBucket.images != null && imageBucket.images.size() > 0) {
                        // Items are matched by the image's displayName through findItemByPath.
                        // Each match gets the new image info, and one full refresh follows the
                        // loop.
                        for (AbsImageInfo absImageInfo : imageBucket.images) {
                            if (absImageInfo != null) {
                                GalleryItem item = adapter.findItemByPath(absImageInfo.displayName);
                                if (item != null) {
                                    item.imageInfo = absImageInfo;
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 5:
                    // Id 5 only rebinds the visible grid, without changing the data.
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }
}
