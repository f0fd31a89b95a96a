/*
 * Shows online wallpapers in a grid: every resume starts a background load of wallpaper paths from
 * LockScreenConfig and resolves each path to an ImageInfo through ImageManager. Results are posted
 * back to the UI thread only while the view is alive, and are then either shown in the adapter or
 * replaced by a lazily inflated empty placeholder. When no paths come back, the placeholder is
 * shown and the gallery is switched off through LockScreenConfig.setGalleryEnable(false). Tapping
 * a tile opens ScreenLockViewActivity with that image's display path.
 */
package com.tencent.gallerymanager.ui.main.wallpaper.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.adapter.WallpaperAdapter2;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.lockscreen.LockScreenConfig;
import com.tencent.gallerymanager.ui.view.UniformGridDecoration;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class OnlineWallpaperFragment extends BaseFragment2 implements ViewClickCallback {
    private ViewStub noPhotoStub;
    private View noPhotoView;
    private NCGridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private WallpaperAdapter2 adapter;
    private GlideImageLoader<ImageInfo> imageLoader;

    private ArrayList<ImageInfo> imageInfos;
    /**
     * Instance-level so the report in onViewCreated is sent once per fragment, even if its view is
     * recreated.
     */
    private boolean statReported = false;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_wallpaper, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        if (!statReported) {
            statReported = true;
            ReportFacade.addItem(81973);
        }
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.rv_content);
        noPhotoStub = view.findViewById(R.id.vs_none_photo_layout);
        noPhotoView = null;


        // The image loader, adapter and layout manager are built here together with the views. The
        // adapter and grid take the same column count from ThumbLayoutConfig.
        imageLoader = new GlideImageLoader<ImageInfo>(this);
        adapter = new WallpaperAdapter2(getContext(), imageLoader,
                ThumbLayoutConfig.getInstance(getContext()).getWallpaperColumnCount());
        adapter.setListener(this);

        layoutManager = new NCGridLayoutManager(getContext(),
                ThumbLayoutConfig.getInstance(getContext()).getWallpaperColumnCount());

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        int spacing = getResources().getDimensionPixelSize(R.dimen.wallpaper_image_spacing);
        recyclerView.addItemDecoration(new UniformGridDecoration(spacing));

        recyclerView.setItemAnimator(null);
        // Fixed size lets the grid skip relaying itself out when notifyDataSetChanged swaps the
        // images.
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void onItemClick(View view, int position) {
        // imageInfos is only set once the first load posts its result, so clicks before then or
        // past the list's end are ignored.
        if (!GalleryActionUtils.isValidIndex(position, imageInfos)) {
            return;
        }
        ImageInfo item = imageInfos.get(position);
        ScreenLockViewActivity.start(getActivity(), item.getDisplayPath());
    }

    private void loadData() {
        // The loading indicator is shown on the UI thread before the work is queued. Each posted
        // UI update dismisses it, but only if the view is still alive at posting time.
        showLoading(getString(R.string.str_loading_wallpaper_online));
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            public void run() {
                List<String> paths = LockScreenConfig.loadWallpaperEntries();
                // Both a null and an empty path list lead to the empty state, which also disables
                // the gallery.
                if (paths == null || paths.size() <= 0) {
                    if (isViewAlive()) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                dismissLoading();
                                showNoPhoto(true);
                                recyclerView.setVisibility(View.INVISIBLE);
                                LockScreenConfig.setGalleryEnable(false);
                            }
                        });
                    }
                    return;
                }
                // A new list is built on each load and handed to imageInfos on the UI thread.
                final ArrayList<ImageInfo> loaded = new ArrayList<>(paths.size());

                // Paths ImageManager cannot resolve are dropped. For example, five paths with one
                // unknown give a four-tile grid.
                for (String path : paths) {
                    ImageInfo item = ImageManager.getInstance().getImageByPath(path);
                    if (item != null) {
                        loaded.add(item);
                    }
                }

                // Checked on the worker thread before posting, so a load that finishes after the
                // view is gone changes nothing.
                if (isViewAlive()) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            dismissLoading();
                            // Assigned on the UI thread, so onItemClick, which also runs there,
                            // indexes the same list the adapter shows.
                            imageInfos = loaded;
                            adapter.setImages(imageInfos);
                            adapter.notifyDataSetChanged();
                            showNoPhoto(false);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }, "ScreenLock_LoadData");
    }

    private void showNoPhoto(boolean showNone) {
        if (showNone) {
            if (noPhotoView == null) {
                noPhotoView = noPhotoStub.inflate();
                TextView noPhotoTv = noPhotoView.findViewById(R.id.none_photo_tv);
                ImageView noPhotoIv = noPhotoView.findViewById(R.id.none_photo_iv);
                noPhotoTv.setText(getString(R.string.no_wallpaper));
                noPhotoIv.setImageResource(R.mipmap.no_photo_timelist);
            }
            if (noPhotoView.getVisibility() != View.VISIBLE) {
                noPhotoView.setVisibility(View.VISIBLE);
            }
        } else {
            if (noPhotoView != null && noPhotoView.getVisibility() == View.VISIBLE) {
                noPhotoView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume queues a fresh background load, so the grid reflects the current entries
        // when the user returns.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
