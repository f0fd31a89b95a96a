package com.tencent.gallerymanager.ui;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bean.PhotoListData;
import com.tencent.gallerymanager.callback.LoadCallback;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.adapter.PhotoAdapter;
import com.tencent.gallerymanager.ui.adapter.PhotoItemClickListener;
import com.tencent.gallerymanager.ui.base.TopBarActivity;
import com.tencent.gallerymanager.ui.components.decoration.StickyHeaderDecoration;
import com.tencent.gallerymanager.ui.components.layout.LayoutConfig;
import com.tencent.gallerymanager.ui.view.PhotoSpacingDecoration;
import com.tencent.gallerymanager.upload.UploadManager;

import java.util.ArrayList;

/**
 * Lists timeline photos in a grid with sticky headers.
 */
public class CleanUselessPhotoActivity extends TopBarActivity implements
        View.OnClickListener, LoadCallback,
        PhotoItemClickListener {

    private RecyclerView recyclerView;
    private ArrayList photoList;
    PhotoAdapter adapter;
    private GridLayoutManager layoutManager;
    StickyHeaderDecoration stickyHeaderDecoration = null;
    private GlideImageLoader glideManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_useless_photo);
        initRecyclerView();
    }

    /**
     * Reloads every time the activity resumes, so the grid reflects the current media list when
     * the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadPhotos();
    }

    private void loadPhotos() {
        // Copied into a new list, so later changes to this list do not touch the manager's
        // collection.
        photoList = new ArrayList(UploadManager.getInstance().getMediaList("xx_media_type_timeline_photo"));
        PhotoListData photoData = new PhotoListData(photoList, "");
        adapter.setData(photoData);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new GridLayoutManager(this,
                LayoutConfig.getInstance(this).getColumnCount());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSpanSizeLookup(new CleanPhotoSpanSizeLookup(this));

        glideManager = new GlideImageLoader(this);
        adapter = new PhotoAdapter(this, glideManager);
        adapter.setLoadCallback((LoadCallback) this);
        adapter.setOnItemClickListener((PhotoItemClickListener) this);
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            simpleItemAnimator.setSupportsChangeAnimations(false);
        }
        // Needs the adapter, so it must come after the adapter is created.
        stickyHeaderDecoration = new StickyHeaderDecoration(adapter);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new PhotoSpacingDecoration(true, LayoutConfig.getInstance(this).getSpacing(), false));
        recyclerView.addItemDecoration(stickyHeaderDecoration);
        recyclerView.setRecyclerListener(new CleanPhotoRecyclerListener(this));

        // This is the number of item heights that fit in the screen height, truncated, and
        // getItemHeight must be nonzero. The value passed below is 3 × columns × that count. For
        // example, 1920 / 240 = 8 rows, and with 4 columns that gives 3 × 4 × 8 = 96.
        int cacheViewsCount = getResources().getDisplayMetrics().heightPixels /
                LayoutConfig.getInstance(this).getItemHeight();
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 3 *
                LayoutConfig.getInstance(this).getColumnCount() * cacheViewsCount);
        // With no item view cache, views that scroll off go straight to the recycled pool.
        recyclerView.setItemViewCacheSize(0);
        glideManager.attachPreloader(recyclerView, adapter, adapter);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onLoadStart(String s) {

    }

    @Override
    public void onLoadFailed(String s) {

    }

    @Override
    public void onLoadFinished(String s) {
        adapter.e();
    }

    @Override
    protected void onTopBarOffset(View topTabLayout, int offset) {

    }

    @Override
    protected void onBottomBarOffset(View topTabLayout, int offset) {

    }

    /**
     * This screen has no top or bottom bar, and its offset callbacks do nothing.
     */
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
