/*
 * Shows local photo albums as a grid so the user can pick photos to turn into wallpapers. On every
 * resume, refreshList rebuilds categoryItems from four classified groups and a timeline group,
 * switches the empty-state stub on or off, and hands the list to the adapter. A click maps the
 * entry's groupId back to an image list and opens the multi-select picker, capped at 18.
 * Confirming a selection launches WallPaperCutActivity with the chosen images. The fragment also
 * registers with TransmitTipsManager to show a tip whose dismissal is stored in PrefStore, so it
 * is not queued again.
 */
package com.tencent.gallerymanager.ui.main.wallpaper.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.classify.ClassifyManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageEntry;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.adapter.WallpaperCategoryAdapter;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.ui.main.tips.TipInfo;
import com.tencent.gallerymanager.ui.main.tips.TipsDisplayListener;
import com.tencent.gallerymanager.ui.main.tips.TransmitTipsManager;
import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperDBItem;
import com.tencent.gallerymanager.ui.view.GridColumnSpacingDecoration;
import com.tencent.gallerymanager.ui.view.TipsView;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * refreshList rebuilds the fields below, and onItemClick reads them by adapter position, so both
 * must see the same categoryItems order.
 */
public class WallpaperLocalSelectFragment extends BaseFragment2 implements ViewClickCallback, TipsDisplayListener {
    /**
     * 相册文件列表控件
     */
    private RecyclerView recyclerView;
    /**
     * 相册列表适配器
     */
    private WallpaperCategoryAdapter adapter;
    /**
     * 无照片时展示的布局
     */
    private View emptyView;
    /**
     * 网格布局管理器
     */
    private NCGridLayoutManager layoutManager;
    /**
     * 相册列表显示数据
     */
    private List<ImageEntry> categoryItems = new ArrayList<>();
    /**
     * 无照片时候展示
     */
    private ViewStub emptyViewStub;
    /**
     * 时光相册数据
     */
    private ArrayList<ImageInfo> timelineImages;
    /**
     * 提示View
     */
    private TipsView tipsView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_wallpaper_category, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first because initRecyclerView uses the recyclerView it looks up.
        initViews(view);
        initRecyclerView();
        ReportFacade.report(81503);
    }

    /**
     * 初始化view
     */
    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.rv_category);
        emptyViewStub = view.findViewById(R.id.vs_none_photo_layout);
        // Starting at null makes showEmptyView inflate the ViewStub only once, on the first empty
        // refresh; a ViewStub cannot be inflated a second time.
        emptyView = null;
        tipsView = view.findViewById(R.id.frame_tips_view);
        // Registering before the task is queued lets the tip callbacks reach this fragment;
        // onDestroy removes the registration.
        TransmitTipsManager.getInstance().registerCallback(this);
        // hideTip stores true under this key, so once the tip has been hidden it is not queued on
        // later visits.
        boolean isWallpaperTipDismiss = PrefStore.getInstance().getBoolean("W_LC_T", false);
        if (!isWallpaperTipDismiss) {
            TransmitTipsManager.getInstance().addTaskWithInfo(262144L, 14, 264, 4,
                    GalleryActionUtils.getString(R.string.str_tips_wallpaper));
        }
    }

    /***
     * 页面恢复的时候更新列表
     */
    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so album counts and covers follow any changes made
        // while the fragment was in the background.
        refreshList();
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        // onViewCreated runs before onResume, so refreshList always finds this adapter already
        // created.
        adapter = new WallpaperCategoryAdapter(getActivity(), new GlideImageLoader<>(this));
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        layoutManager = new NCGridLayoutManager(getActivity(),
                ThumbLayoutConfig.getInstance(getActivity()).getColumnCount());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setModuleName("WallpaperLocalSelectFragment");
        // With no item animator, the notifyDataSetChanged in refreshList redraws the grid without
        // change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(
                new GridColumnSpacingDecoration(getActivity(),
                        ThumbLayoutConfig.getInstance(getActivity()).getSpacing()));
    }

    /***
     * 刷新相册列表
     */
    private void refreshList() {
        // Clearing first stops repeated resumes from duplicating entries; the call order below
        // sets display order, and the timeline entry, when present, always comes last.
        categoryItems.clear();
        addCategoryItem(1000);
        addCategoryItem(1002);
        addCategoryItem(1);
        addCategoryItem(65);
        loadTimelinePhotos();
        // The empty state is decided only after every group has been tried; if all five lists are
        // null or empty, the stub is shown.
        updateEmptyState();
        adapter.replaceItems(categoryItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载时光相册入口
     */
    private void loadTimelinePhotos() {
        // Kept in a field because onItemClick passes this same list to the picker for the timeline
        // entry; it changes only on refresh.
        timelineImages = ImageManager.getInstance().getLocalImages("xx_media_type_timeline_photo");
        if (timelineImages != null && timelineImages.size() > 0) {
            ImageEntry entry = new ImageEntry();
            // -1 marks the timeline entry in onItemClick and cannot clash with the classify types
            // 1000, 1002, 1 and 65 used here.
            entry.groupId = -1;
            entry.itemCount = timelineImages.size();
            entry.isChecked = false;
            entry.imageInfo = timelineImages.get(0);
            categoryItems.add(entry);
        }
    }

    /**
     * 添加相册
     *
     * @param imageType 相册标识
     */
    private void addCategoryItem(int imageType) {
        // A null or empty result adds no entry, so an album with zero images is left out of the
        // grid.
        ArrayList<AbsImageInfo> images = ClassifyManager.getInstance().getClassifiedImages(imageType);
        if (images != null && images.size() > 0) {
            ImageEntry entry = new ImageEntry();
            entry.groupId = imageType;
            entry.itemCount = images.size();
            // Every classified entry built in one refresh gets the same flag, copied from whether
            // classification has finished.
            entry.isChecked = ClassifyManager.getInstance().isClassifyFinished();
            // The first image of the group serves as the album cover.
            entry.imageInfo = images.get(0);
            categoryItems.add(entry);
        }
    }

    /**
     * 更新空页面
     *
     */
    private void updateEmptyState() {
        if (categoryItems.size() > 0) {
            showEmptyView(false);
        } else {
            showEmptyView(true);
        }
    }

    /**
     * 显示没有照片界面
     */
    private void showEmptyView(boolean show) {
        if (show) {
            if (emptyView == null) {
                // After inflating, emptyView replaces the stub in the layout, which is why the
                // reference is kept for later toggles.
                emptyView = emptyViewStub.inflate();
                TextView textView = emptyView.findViewById(R.id.none_photo_tv);
                ImageView imageView = emptyView.findViewById(R.id.none_photo_iv);
                textView.setText(getString(R.string.photo_thumb_none_photo));
                imageView.setImageResource(R.mipmap.no_photo_classifty);
            }
            if (emptyView.getVisibility() != View.VISIBLE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            // If the stub was never inflated there is nothing to hide, so a list that was never
            // empty leaves the stub untouched.
            if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 监听列表
     *
     * @param view     {@link View}
     * @param position int
     */
    @Override
    public void onItemClick(View view, final int position) {
        // Positions outside categoryItems are ignored, for example a click delivered after the
        // list shrank.
        if (!GalleryActionUtils.isValidIndex(position, categoryItems)) {
            return;
        }
        ArrayList<? extends AbsImageInfo> selectImages = null;

        int groupId = categoryItems.get(position).groupId;
        // The timeline entry reuses the cached list, while classified groups are fetched again at
        // click time, so their contents can differ from the count shown in the grid.
        if (groupId == -1) {
            selectImages = timelineImages;
        } else if (groupId == 1
                || groupId == 65
                || groupId == 1000
                || groupId == 1002) {
            // Any groupId not matched here leaves selectImages null, and no picker opens.
            ReportFacade.report(81504);
            selectImages = ClassifyManager.getInstance().getClassifiedImages(categoryItems.get(position).groupId);
        }
        if (selectImages != null) {
            // The picker is preset with this group's images, allows multi-select and preview, and
            // caps the selection at 18.
            SelectPhotoManager.getInstance().setMultiSelect(true).setAllowPreview(true).setAlbumName(
                    getString(R.string.view_preview)).setShowSort(false).setShowCheckAll(false).setShowEdit(
                    false).setShowStatusBar(false).setShowSelectAll(false).setSearchKeyword(
                    getString(R.string.choose_wallpaer)).setPresetImages(selectImages).setShowCounter(false)
                    .setMaxSelect(18).startCloudSelect(getActivity(), new SelectListener() {
                @Override
                public void onStart(Context context) {
                    // When the picker starts, a toast tells the user about the selection limit.
                    ToastUtils.showResToast(R.string.only_can_select_max_wallpaper, ToastUtils.TipType.TYPE_ORANGE);
                }

                @Override
                public void onConfirm(FragmentActivity activity, List<AbsImageInfo> selectList) {
                    // A null or empty selection shows an error toast; one image and several images
                    // are reported under different codes.
                    if (selectList != null && selectList.size() > 0) {
                        if (selectList.size() == 1) {
                            ReportFacade.report(81506);
                        } else {
                            ReportFacade.report(81505);
                        }
                        // The cast relies on fromImageInfos returning an ArrayList; the chosen
                        // images are converted to WallpaperDBItem before launching.
                        WallPaperCutActivity.launch(WallpaperLocalSelectFragment.this.getActivity(),
                                (ArrayList<WallpaperDBItem>) WallpaperDBItem
                                .fromImageInfos(selectList), 0, 50, false);
                    } else {
                        ToastUtils.showTextToast(WallpaperLocalSelectFragment.this.getString(
                                R.string.get_wallpaper_list_error), ToastUtils.TipType.TYPE_ORANGE);
                    }
                }
            });
        }
    }

    /**
     * Showing is handled by showWithMode, so this callback does nothing.
     */
    @Override
    public void showTip(int id, TipInfo tipInfo) {

    }

    @Override
    public void hideTip(TipInfo tipInfo) {
        // Callbacks that arrive after the activity has gone, or that carry no tip, are ignored.
        if (tipInfo == null || !isActivityAlive()) {
            return;
        }
        // Only the tip queued in initViews, identified by imageId 262144L, is handled; hiding it
        // also stores the dismissal flag.
        if (tipsView != null && tipInfo.imageId == 262144L) {
            tipsView.setVisibility(View.GONE);
            PrefStore.getInstance().putBoolean("W_LC_T", true);
        }

    }

    @Override
    public void showWithMode(TipInfo tipInfo, ShowMode mode) {
        if (tipInfo == null || !isActivityAlive()) {
            return;
        }
        // Same tip filter as hideTip, so tips queued by other screens never appear in this
        // tipsView.
        if (tipsView != null && tipInfo.imageId == 262144L) {
            if (tipsView.getVisibility() != View.VISIBLE) {
                tipsView.setVisibility(View.VISIBLE);
            }
            tipsView.showTipsItem(tipInfo);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initViews so the manager drops its reference to this
        // fragment.
        TransmitTipsManager.getInstance().unregisterCallback(this);
    }

    @Override
    public long getDelay() {
        // Returns the same constant used as this tip's id.
        return 262144L;
    }

    public String getTipsTag() {
        // Same string as the module name given to the layout manager.
        return "WallpaperLocalSelectFragment";
    }
}
