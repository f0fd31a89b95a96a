/*
 * Full-screen picker that shows local media in a timeline grid and returns the tapped file to the
 * caller as a URI. onCreate runs initViews, which wires the adapter, grid and fast scroller,
 * registers with EventBus and starts the ImageManager load. Each ImageListEvent with id 0 copies
 * the local images into a task for the adapter. A tap records selectedPath, and when the adapter's
 * animation ends the path is turned into a MediaStore content URI (Android N and later) or a file
 * URI, set as the result, and the activity finishes. onDestroy stops scrolling, cancels adapter
 * tasks, clears Glide's memory cache and unregisters from EventBus.
 */
package com.tencent.gallerymanager.ui.main;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.TaggedValue;
import com.tencent.gallerymanager.model.TimeLineItem;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.ui.adapter.DataLoadAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.TimelineAdapter;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.damufastscroller.TimeLineFastScroller;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.OffsetConverter;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OuterSelectActivity extends BaseFragmentTintBarActivity implements DataLoadAdapter.TaskListener, View.OnClickListener, OffsetConverter<TimeLineItem> {
    private ImageView closeButton;
    private TextView titleView;
    private View topBar;

    private RecyclerView recyclerView;
    private TimelineAdapter adapter;
    private NCGridLayoutManager layoutManager;
    private TimeLineFastScroller fastScroller;
    private GlideImageLoader<TimeLineItem> mediaLoader;
    private TextView rightButton;
    /**
     * Set by item taps and read once when the finish animation ends; while empty, no result is
     * set.
     */
    private String selectedPath;


    /**
     * Ignores positions past the end of the list. Only items of type 1 change selectedPath, so
     * tapping any other type keeps the previous choice. notifyItemChanged rebinds the tapped cell.
     */
    private ViewClickCallback itemListener = new ViewClickCallback() {

        @Override
        public void onItemClick(View v, int position) {
            if (adapter == null || position >= adapter.getItemCount()) {
                return;
            }
            adapter.notifyItemChanged(position);
            GalleryItem item = adapter.getItem(position);
            if (item != null) {
                if (item.itemType == 1) {
                    selectedPath = item.imageInfo.path;
                }
            }
        }
    };

    /**
     * Given to the adapter through setAnimationListener; only onAnimationEnd acts.
     */
    private Animation.AnimationListener finishListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // When nothing was picked the activity finishes without setResult, so the caller gets
            // the default RESULT_CANCELED.
            if (!TextUtils.isEmpty(selectedPath)) {
                Intent intent = new Intent();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri uri = null;
                    // The path decides whether the video or the image table is searched.
                    if (ImageInfoUtils.isVideoPath(selectedPath)) {
                        uri = getVideoUri(new File(selectedPath));
                    } else {
                        uri = getImageUri(new File(selectedPath));
                    }
                    intent.setData(uri);
                } else {
                    intent.setData(Uri.fromFile(new File(selectedPath)));
                }

                setResult(RESULT_OK, intent);
            }
            finish();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };


    private void initViews() {
        this.topBar = findViewById(R.id.include_editor_top_bar);
        this.mediaLoader = new GlideImageLoader<>(this);

        adapter = new TimelineAdapter(this, mediaLoader);
        adapter.setFastScroller(this);
        adapter.setAnimationListener(finishListener);
        adapter.setItemClickListener(itemListener);
        // every item matches the NONE option
        adapter.putItemState(OptionType.NONE, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType type) {
                return true;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType type, RecyclerView.ViewHolder holder) {
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rv_recycler_view);
        // 设置layoutManager
        layoutManager = new NCGridLayoutManager(this, ThumbLayoutConfig.getInstance(this).getColumnCount());
        layoutManager.setModuleName("outer_select");
        // Header items span the whole row and media items one cell; with 4 columns a header takes
        // all 4 spans.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItem(position).isHeader() ? ThumbLayoutConfig.getInstance(OuterSelectActivity.this).getColumnCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Turning off change animations lets the notifyItemChanged from a tap rebind in place
        // without a crossfade.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // Spacing comes from the same ThumbLayoutConfig as the column count, so gaps match the
        // grid.
        recyclerView.addItemDecoration(new GridSpacingDecoration3(true, ThumbLayoutConfig.getInstance(this).getSpacing(), false));
        // 接上预加载
        mediaLoader.attachPreloader(recyclerView, adapter, adapter);

        fastScroller = (TimeLineFastScroller) findViewById(R.id.fast_scroller);
        fastScroller.setRecyclerView(recyclerView);

        // Paired with the unregister in onDestroy, and the guard avoids a double registration that
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The grid stays empty until an ImageListEvent with id 0 reaches onEvent.
        ImageManager.getInstance().startLoad();

        this.closeButton = (ImageView) findViewById(R.id.iv_close_editor);
        this.titleView = (TextView) findViewById(R.id.tv_editor_title);
        this.titleView.setText(R.string.photo_thumb_timeline_editor_mode_zero_select_tips);
        closeButton.setOnClickListener(this);
        this.rightButton = (TextView) findViewById(R.id.tv_editor_right);
        // Only the close button and item taps can leave the screen.
        rightButton.setVisibility(View.GONE);
        ReportFacade.addItem(82374);
        ReportFacade.commit();
    }

    @Override
    public void onTaskPrepare(String tag) {

    }

    @Override
    public void onTaskRunning(String tag) {

    }

    @Override
    public void onTaskFinished(String tag) {

    }

    public Uri getImageUri(File file) {
        Uri imageUri = null;
        ContentResolver resolver = null;
        if (!PermissionManager.hasCommonPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return null;
        }

        String imagePath = file.getAbsolutePath();
        resolver = this.getContentResolver();
        String[] cols = {MediaStore.Images.Media._ID};
        String selection = MediaStore.Images.Media.DATA + "=? ";
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cols, selection, new
                String[]{imagePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            // The projection holds only _ID, so this index resolves to 0.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            imageUri = Uri.withAppendedPath(baseUri, "" + id);
            // The cursor is closed on both branches before the method returns.
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, imagePath);
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        return imageUri;
    }

    @Override
    public TimeLineItem convertOffset(float offset) {
        if (recyclerView != null && adapter != null && adapter.getItemCount() > 0) {
            View v = recyclerView.findChildViewUnder(10, offset);
            int postion = recyclerView.getChildLayoutPosition(v);
            return adapter.getItem(postion);
        }
        return null;
    }

    public Uri getVideoUri(File file) {
        Uri videoUri = null;
        ContentResolver resolver = null;
        String videoPath = file.getAbsolutePath();
        if (!PermissionManager.hasCommonPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return null;
        }

        resolver = this.getContentResolver();
        String[] cols = {MediaStore.Video.Media._ID};
        String selection = MediaStore.Video.Media.DATA + "=? ";
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cols, selection, new
                String[]{videoPath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/video/media");
            videoUri = Uri.withAppendedPath(baseUri, "" + id);
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, videoPath);
                videoUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        return videoUri;
    }

    @Override
    public void onClick(View v) {
        // Closing this way sets no result, just like finishing with no selection.
        if (v.getId() == R.id.iv_close_editor) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outer_select);
        initViews();
        // The tint is applied after setContentView and initViews have built the views.
        setTintDrawable(R.drawable.primary_white_gradient, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Scrolling is stopped and tasks cancelled so no load keeps running for the destroyed
        // adapter.
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
        if (adapter != null) {
            adapter.cancelTasks();
        }
        Glide.get(this.getApplicationContext()).clearMemory();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageListEvent event) {
        // Only id 0 is handled. Every such event queues another adapter task holding all local
        // media of type "xx_media_type_all" with an empty tag.
        switch (event.getEventId()) {
            case 0: {
                ArrayList<ImageInfo> resultImages = new ArrayList<>();
                // The items are copied into a new list, so the task does not hold the collection
                // ImageManager returned.
                for (ImageInfo imageInfo : ImageManager.getInstance().getLocalImages("xx_media_type_all")) {
                    resultImages.add(imageInfo);
                }
                TaggedValue tv = new TaggedValue(resultImages, "");
                adapter.addTask(tv);
                break;
            }
        }

    }
}
