/*
 * Shows the device's local timeline photos in a grid of UselessPhotoAdapter items with sticky
 * headers. onCreate builds the RecyclerView and adapter once. Each onResume takes a new snapshot
 * from ImageManager and gives it to the adapter as a load task, and onTaskFinished redraws the
 * whole list. The bar-offset hooks do nothing and getTopBar and getBottomBar return null.
 */
package com.tencent.gallerymanager.ui;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.TaggedValue;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.adapter.DataLoadAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.adapter.UselessPhotoAdapter;
import com.tencent.gallerymanager.ui.base.TopBarActivity;
import com.tencent.gallerymanager.ui.components.decoration.StickyHeaderDecoration;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;

import java.util.ArrayList;

public class CleanUselessPhotoActivity extends TopBarActivity implements
        View.OnClickListener, DataLoadAdapter.TaskListener,
        ViewClickCallback {

    private RecyclerView recyclerView;
    private ArrayList photoList;
    UselessPhotoAdapter adapter;
    private GridLayoutManager layoutManager;
    StickyHeaderDecoration stickyHeaderDecoration = null;
    private GlideImageLoader glideManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_useless_photo);
        initRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadPhotos();
    }

    private void loadPhotos() {
        // A new copy of the local image list is made on every resume, so each return to this
        // screen queues a new load of the latest photos.
        photoList = new ArrayList(ImageManager.getInstance().getLocalImages("xx_media_type_timeline_photo"));
        TaggedValue photoData = new TaggedValue(photoList, "");
        adapter.addTask(photoData);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new GridLayoutManager(this,
                ThumbLayoutConfig.getInstance(this).getColumnCount());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSpanSizeLookup(new CleanPhotoSpanSizeLookup(this));

        glideManager = new GlideImageLoader(this);
        adapter = new UselessPhotoAdapter(this, glideManager, false);
        adapter.setTaskListener((DataLoadAdapter.TaskListener) this);
        adapter.setItemClickListener((ViewClickCallback) this);
        // The adapter counts every photo under OptionType.NONE, so it needs that state: all
        // photos match it and nothing extra is bound.
        adapter.putItemState(OptionType.NONE, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType type) {
                return true;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType type, RecyclerView.ViewHolder holder) {
            }
        });
        // Change animations are turned off so items refreshed by notifyDataSetChanged are redrawn
        // in place instead of cross-fading.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            simpleItemAnimator.setSupportsChangeAnimations(false);
        }
        stickyHeaderDecoration = new StickyHeaderDecoration(adapter);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingDecoration3(true, ThumbLayoutConfig.getInstance(this).getSpacing(), false));
        recyclerView.addItemDecoration(stickyHeaderDecoration);
        recyclerView.setRecyclerListener(new CleanPhotoRecyclerListener(this));

        // cacheViewsCount is roughly the number of rows on one screen. Example: height 1920 and
        // item width 240 give 8 rows; with 4 columns, view type 1 may keep 3 * 4 * 8 = 96 recycled
        // views. With the item view cache at 0, views that scroll off go straight to this pool.
        int cacheViewsCount = getResources().getDisplayMetrics().heightPixels /
                ThumbLayoutConfig.getInstance(this).getAlbumItemWidth();
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 3 *
                ThumbLayoutConfig.getInstance(this).getColumnCount() * cacheViewsCount);
        recyclerView.setItemViewCacheSize(0);
        glideManager.attachPreloader(recyclerView, adapter, adapter);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onTaskPrepare(String s) {

    }

    @Override
    public void onTaskRunning(String s) {

    }

    /**
     * Any finished load redraws the whole list, whatever task name is passed.
     */
    @Override
    public void onTaskFinished(String s) {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onTopBarOffset(View topTabLayout, int offset) {

    }

    @Override
    protected void onBottomBarOffset(View topTabLayout, int offset) {

    }

    @Override
    protected View getTopBar() {
        return null;
    }

    @Override
    protected View getBottomBar() {
        return null;
    }

    @Override
    public void onItemClick(View view, int index) {

    }

}
