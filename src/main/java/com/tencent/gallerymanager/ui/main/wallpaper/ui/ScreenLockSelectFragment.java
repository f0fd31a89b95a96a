/*
 * Entry screen for choosing lock-screen wallpapers. When the locker is enabled it builds category
 * tiles, one for each of four classifier groups plus one for the timeline, each carrying an item
 * count and a cover image. Otherwise it shows a prompt layout whose button opens the wallpaper
 * page. Tapping a tile opens a multi-select picker, limited to 18 images and preset with that
 * tile's images, and a confirmed selection is saved through LockScreenConfig on a background
 * thread. The fragment also acts as a TransmitTipsManager callback: it queues a tip with id 524288
 * until that tip has been hidden once, which sets "S_LC_T" in PrefStore.
 */
package com.tencent.gallerymanager.ui.main.wallpaper.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.classify.ClassifyManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageEntry;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.adapter.WallpaperCategoryAdapter;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.lockscreen.LockScreenConfig;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.ui.main.selectphoto.filter.RangeListFilter;
import com.tencent.gallerymanager.ui.main.tips.TipInfo;
import com.tencent.gallerymanager.ui.main.tips.TipsDisplayListener;
import com.tencent.gallerymanager.ui.main.tips.TransmitTipsManager;
import com.tencent.gallerymanager.ui.view.GridColumnSpacingDecoration;
import com.tencent.gallerymanager.ui.view.TipsView;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class ScreenLockSelectFragment extends BaseFragment2
        implements View.OnClickListener, ViewClickCallback, TipsDisplayListener {

    private TipsView tipsView;
    private RecyclerView categoryRecycler;
    private View gotoSgLayout;
    private WallpaperCategoryAdapter categoryAdapter;
    private NCGridLayoutManager layoutManager;
    private View useScreenLockView;

    /**
     * Timeline images from the last reload, reused as the picker's preset when the timeline tile
     * (group -1) is tapped.
     */
    private ArrayList<ImageInfo> allPhotos;
    /**
     * One list is reused across reloads: reloadItems clears it and refills it in a fixed order. It
     * starts non-null so size checks and click lookups work before any load.
     */
    private List<ImageEntry> categoryItems = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.fragment_screen_lock_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        loadData();
    }

    /**
     * Adds a tile only when the classifier returns a non-empty list for this group, using the
     * first image as the cover and the list size as the count. isChecked carries whether
     * classification has finished.
     */
    private void loadCategoryPhotos(int type) {
        ArrayList<AbsImageInfo> items = ClassifyManager.getInstance().getClassifiedImagesCallback(type, new
                RangeListFilter(300, 300));
        if (items != null && items.size() > 0) {
            ImageEntry entry = new ImageEntry();
            entry.groupId = type;
            entry.itemCount = items.size();
            entry.isChecked = ClassifyManager.getInstance().isClassifyFinished();
            entry.imageInfo = items.get(0);
            categoryItems.add(entry);
        }
    }

    private void loadTimelinePhotos() {
        allPhotos = ImageManager.getInstance().getLocalImages("xx_media_type_timeline_photo");
        // group id -1 marks the timeline entry
        if (allPhotos != null && allPhotos.size() > 0) {
            ImageEntry entry = new ImageEntry();
            entry.groupId = -1;
            entry.itemCount = allPhotos.size();
            entry.isChecked = false;
            entry.imageInfo = allPhotos.get(0);
            categoryItems.add(entry);
        }
    }

    /**
     * Call order fixes tile order: groups 1000, 1002, 1 and 65, then the timeline last. For
     * example, if only group 1 and the timeline have images, the grid shows two tiles: group 1,
     * then the timeline entry.
     */
    private void reloadItems() {
        categoryItems.clear();
        loadCategoryPhotos(1000);
        loadCategoryPhotos(1002);
        loadCategoryPhotos(1);
        loadCategoryPhotos(65);
        loadTimelinePhotos();
        checkEmpty();
        categoryAdapter.replaceItems(categoryItems);
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * This only ever switches to the empty view and never back; loadData shows the list view
     * before reloading, so an empty result here overrides it.
     */
    private void checkEmpty() {
        if (categoryItems.size() < 1) {
            showEmptyView();
        }
    }

    /**
     * Called only from onViewCreated, so the tiles are built once for each view creation and not
     * refreshed on resume.
     */
    private void loadData() {
        if (LockScreenConfig.isLockerEnabled(getContext())) {
            // showListView must run before reloadItems so that checkEmpty can still fall back to
            // the empty view.
            showListView();
            this.reloadItems();
        } else {
            showEmptyView();
        }
    }

    private void initView(View view) {
        tipsView = view.findViewById(R.id.frame_tips_view);

        categoryAdapter = new WallpaperCategoryAdapter(getActivity(), new GlideImageLoader<>(this));
        categoryAdapter.setClickListener(this);

        layoutManager = new NCGridLayoutManager(getActivity(),
                ThumbLayoutConfig.getInstance(getActivity()).getCategorySpanCount());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setModuleName(this.getClass().getSimpleName());

        categoryRecycler = view.findViewById(R.id.rv_category);
        categoryRecycler.setItemAnimator(null);
        categoryRecycler.setHasFixedSize(true);

        categoryRecycler.setLayoutManager(layoutManager);
        categoryRecycler.addItemDecoration(new GridColumnSpacingDecoration(getActivity(),
                ThumbLayoutConfig.getInstance(getActivity()).getItemSpacing()));
        categoryRecycler.setAdapter(categoryAdapter);

        gotoSgLayout = view.findViewById(R.id.layout_goto_sg);
        useScreenLockView = view.findViewById(R.id.tv_use_screen_lock);
        useScreenLockView.setOnClickListener(this);

        TransmitTipsManager.getInstance().registerCallback(this);
        // Once the tip has been hidden, hideTip stores "S_LC_T" as true and the tip task is no
        // longer queued. 524288 is the same id that getDelay returns and that showWithMode and
        // hideTip filter on.
        boolean hideFirst = PrefStore.getInstance().getBoolean("S_LC_T", false);
        if (!hideFirst) {
            TransmitTipsManager.getInstance().addTaskWithInfo(524288L, 15,
                    264, 4, GalleryActionUtils.getStringRes(R.string.str_tips_screen_lock));
        }
    }

    private void showEmptyView() {
        gotoSgLayout.setVisibility(View.VISIBLE);
        categoryRecycler.setVisibility(View.INVISIBLE);
    }

    private void showListView() {
        gotoSgLayout.setVisibility(View.INVISIBLE);
        categoryRecycler.setVisibility(View.VISIBLE);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerCallback call made in initView.
        TransmitTipsManager.getInstance().unregisterCallback(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (!GalleryActionUtils.isValidIndex(position, categoryItems)) {
            return;
        }
        ArrayList presetImages = null;
        int groupId = categoryItems.get(position).groupId;
        // The timeline tile reuses allPhotos from the last reload. The four classifier tiles
        // re-read their images from ClassifyManager.getClassifiedImages without the range filter
        // used for the tile counts, so the preset can differ from the number shown on the tile.
        if (groupId == -1) {
            presetImages = allPhotos;
        } else if (groupId == 1 || groupId == 65 || groupId == 1000 || groupId == 1002) {
            presetImages = ClassifyManager.getInstance().getClassifiedImages(categoryItems.get(position).groupId);
        }
        // Any group id other than -1, 1, 65, 1000 or 1002 leaves the preset null, and the tap is
        // ignored.
        if (presetImages == null) {
            return;
        }

        SelectPhotoManager.getInstance()
                .setMultiSelect(true)
                .setAllowPreview(true)
                .setAlbumName(getString(R.string.str_lock_screen_add))
                .setShowCheckAll(false)
                .setShowEdit(false)
                .setShowStatusBar(false)
                .setShowSelectAll(false)
                .setSearchKeyword(getString(R.string.choose_screen_lock_wallpaer))
                .setPresetImages(presetImages)
                .setShowCounter(false)
                .setMaxSelect(18).startCloudSelect(getActivity(), new SelectListener() {
            @Override
            public void onStart(Context context) {
                ToastUtils.showBottomTipByRes(R.string.only_can_select_max_wallpaper, ToastUtils.TipType
                        .TYPE_ORANGE);
            }

            @Override
            public void onConfirm(FragmentActivity activity, final List<AbsImageInfo>
                    selected) {
                // A null or empty confirmation shows an error tip instead of saving.
                if (selected == null || selected.size() <= 0) {
                    ToastUtils.showBottomTip(getString(R.string.get_wallpaper_list_error),
                            ToastUtils.TipType.TYPE_ORANGE);
                } else {
                    saveWallpaper(selected);
                }
            }
        });
    }

    /**
     * setLockScreenImages runs on a worker thread. The loading indicator is dismissed on the UI
     * thread afterwards, but only if the view is still alive.
     */
    private void saveWallpaper(final List<AbsImageInfo> selected) {
        showLoading(getString(R.string.wall_screen_lock_save));
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                LockScreenConfig.setLockScreenImages(getActivity(), selected, false, 56);
                if (isViewAlive()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                        }
                    });
                }
            }
        }, "ScreenLock_Save");
    }

    @Override
    public long getDelay() {
        return 524288L;
    }

    @Override
    public void showWithMode(TipInfo info, ShowMode mode) {
        // Only the tip with imageId 524288 is handled, and only while the activity is alive; any
        // other tip reaching this callback is ignored.
        if (info == null || !isActivityAlive() || tipsView == null || info.imageId !=
                524288L) {
            return;
        }
        if (tipsView.getVisibility() != View.VISIBLE) {
            tipsView.setVisibility(View.VISIBLE);
        }
        tipsView.showTipsItem(info);
    }

    @Override
    public void showTip(int type, TipInfo info) {
    }

    @Override
    public void hideTip(TipInfo info) {
        if (info == null || !isActivityAlive() || tipsView == null || info.imageId != 524288L) {
            return;
        }

        tipsView.setVisibility(View.GONE);
        // Persisting the flag keeps initView from queuing this tip again.
        PrefStore.getInstance().putBoolean("S_LC_T", true);
    }

    @Override
    public void onClick(View view) {
        // Only the use-screen-lock button has this fragment as its click listener; any other id is
        // ignored.
        switch (view.getId()) {
            case R.id.tv_use_screen_lock:
                LockScreenConfig.openWallpaperPage(getContext());
                break;
            default:
                break;
        }
    }

    public String getListenerTag() {
        return "ScreenLockSelectFragment";
    }
}
