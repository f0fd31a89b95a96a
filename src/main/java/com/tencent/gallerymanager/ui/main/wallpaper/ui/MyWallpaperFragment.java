/*
 * Shows the user's saved wallpapers from AlbumLockManager in a grid, re-reading the list on every
 * resume and swapping between the grid and a lazily inflated empty placeholder. Tapping a tile
 * opens WallPaperCutActivity for that wallpaper. After each refresh, and again on destroy, the
 * fragment records in AppConfig whether the adapter holds any items and clears app infos in
 * AlbumLockManager accordingly. It also listens on EventBus for CountValueHolder events. A count
 * of zero applies the first saved wallpaper's thumbnail through WallpaperSetter and, depending on
 * PermissionManager, either shows a dialog asking for permission 4 or reports through
 * BeaconReporter.
 */
package com.tencent.gallerymanager.ui.main.wallpaper.ui;

import android.content.DialogInterface;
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
import com.tencent.gallerymanager.albumlock.AlbumLockManager;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.config.AppConfig;
import com.tencent.gallerymanager.event2.CountValueHolder;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.autostart2.AutoStartReporter;
import com.tencent.gallerymanager.ui.adapter.WallpaperAdapter;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.lockscreen.WallpaperSetter;
import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperDBItem;
import com.tencent.gallerymanager.ui.view.UniformGridDecoration;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pelmelix.common.module.pgsdk.RequestCallback;

public class MyWallpaperFragment extends BaseFragment2 implements ViewClickCallback {
    private ViewStub noPhotoStub;
    private View noPhotoView;
    private NCGridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private WallpaperAdapter adapter;
    private GlideImageLoader<WallpaperDBItem> imageLoader;

    private List<WallpaperDBItem> wallpaperItems;
    /**
     * Kept on the fragment instance, not the view, so the report below is sent once even if
     * onViewCreated runs again for a recreated view.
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
        initAdapter();
        // EventBus throws if the same subscriber registers twice, so a recreated view must not
        // register again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (!statReported) {
            statReported = true;
            ReportFacade.addItem(81974);
        }
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.rv_content);
        noPhotoStub = view.findViewById(R.id.vs_none_photo_layout);
        noPhotoView = null;
    }

    private void initAdapter() {
        imageLoader = new GlideImageLoader<WallpaperDBItem>(this);
        // The adapter and the grid layout manager both take their column count from
        // ThumbLayoutConfig; keep the two values equal when changing either.
        adapter = new WallpaperAdapter(getContext(), imageLoader,
                ThumbLayoutConfig.getInstance(getContext()).getWallpaperColumnCount());
        adapter.setListener(this);

        layoutManager = new NCGridLayoutManager(getContext(),
                ThumbLayoutConfig.getInstance(getContext()).getWallpaperColumnCount());

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        int spacing = getResources().getDimensionPixelSize(R.dimen.wallpaper_image_spacing);
        recyclerView.addItemDecoration(new UniformGridDecoration(spacing));

        // With no item animator, notifyDataSetChanged in onResume redraws the grid without change
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void onItemClick(View view, int position) {
        // wallpaperItems is replaced on every resume, so a position from a click can fall outside
        // the current list; such clicks are ignored.
        if (!GalleryActionUtils.isValidIndex(position, wallpaperItems)) {
            return;
        }

        // The launched screen gets a one-element list holding only the clicked wallpaper, together
        // with its grid position.
        ArrayList<WallpaperDBItem> tmp = new ArrayList<>();
        tmp.add(wallpaperItems.get(position));
        WallPaperCutActivity.launch(getActivity(), tmp, position, 41, true);
        ReportFacade.addItem(81511);
    }

    /**
     * Despite the name, this writes "W_P_I_E" as true when the adapter has at least one item and
     * false otherwise, then clears app infos in AlbumLockManager through the matching one of two
     * calls. It reads the adapter's count, so callers must refresh the adapter first.
     */
    private void reportEmptyState() {
        if (adapter != null && adapter.getItemCount() > 0) {
            AppConfig.putBoolean(MyWallpaperFragment.this.getContext(), "W_P_I_E", true);
            AlbumLockManager.getInstance().clearAppInfos();
        } else {
            AppConfig.putBoolean(MyWallpaperFragment.this.getContext(), "W_P_I_E",
                    false);
            AlbumLockManager.getInstance().clearAllAppInfos();
        }
    }

    private void showNoPhoto(boolean showNone) {
        if (showNone) {
            // A ViewStub can be inflated only once, so the inflated view is cached in noPhotoView
            // and its text and image are set only on that first inflation.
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
            // If the placeholder was never inflated there is nothing to hide, and the stub stays
            // uninflated.
            if (noPhotoView != null && noPhotoView.getVisibility() == View.VISIBLE) {
                noPhotoView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so coming back to this screen shows the current saved list.
        wallpaperItems = AlbumLockManager.getInstance().getMyWallpapers();
        if (wallpaperItems == null || wallpaperItems.size() == 0) {
            showNoPhoto(true);
            // INVISIBLE rather than GONE keeps the grid's layout space while the placeholder is
            // shown.
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            showNoPhoto(false);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // The adapter receives the list even when it is null or empty, so stale tiles from an
        // earlier resume are cleared.
        adapter.setItems(wallpaperItems);
        adapter.notifyDataSetChanged();
        // Runs after the adapter refresh so the stored flag matches the list just loaded.
        reportEmptyState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops EventBus from delivering events to a destroyed fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        reportEmptyState();
    }

    /**
     * MAIN delivery lets the handler touch views and open a dialog directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CountValueHolder event) {
        // Only a count of zero triggers anything. The permission check below runs whether or not
        // any wallpaper was found.
        if (event.getCount() == 0) {
            List<WallpaperDBItem> wallpapers = AlbumLockManager.getInstance().getMyWallpapers();
            if (wallpapers != null && wallpapers.size() > 0) {
                // The first entry of the saved list is applied, and "W_PL_CT" records the current
                // time only when a wallpaper was actually set.
                WallpaperDBItem posterItem = wallpapers.get(0);
                WallpaperSetter.setWallpaper(MyWallpaperFragment.this.getContext(), posterItem.thumbnailPath,
                        null);
                AppConfig.putLong(MyWallpaperFragment.this.getContext(), "W_PL_CT",
                        System.currentTimeMillis());
            }
            if (PermissionManager.isAvailable(4)) {
                // The dialog is opened only when PermissionManager.isAvailable(4) returns true;
                // otherwise the call to BeaconReporter records the outcome.
                showScreenLockDialog();
                ReportFacade.addItem(81514);
            } else {
                BeaconReporter.reportAutoRun(false, 3);
            }
        }
    }

    private void showScreenLockDialog() {
        AutoStartReporter.reportPageOpened();
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(getActivity(),
                getActivity().getClass());
        dialogBuilder.setPositiveButton(R.string.wallpaper_to_open, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button requests permission 4, and the tap is reported whatever the
                // request's result.
                PermissionManager.requestPermission(4, new RequestCallback() {
                    @Override
                    public void onCallback(int[] okPermissions, int[] failPermissions) {

                    }
                }, 4);
                ReportFacade.addItem(81515);
            }
        });
        dialogBuilder.setNegativeButton(R.string.cloud_album_no_delete, new
                DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialogBuilder.setTitleRes(R.string.set_ok);
        dialogBuilder.setMessage(getString(R.string.wallpaper_auto_run_tip));
        dialogBuilder.createDialog(26).show();
    }
}
