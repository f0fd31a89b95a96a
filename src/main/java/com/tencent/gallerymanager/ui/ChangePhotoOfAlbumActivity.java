/*
 * Shows the timeline photos in a selectable grid so the user can pick photos for an album, then
 * posts the picked items on the event bus and closes. The list to show comes through the static
 * start method, which fills a static field before launching the activity. onCreate restores that
 * field from saved state, initViews builds the adapter, grid and fast scroller, and bindImageData
 * then hands the list to the adapter. The selection listener and span lookup are both built with
 * this activity.
 */
package com.tencent.gallerymanager.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bean.DateGroupInfo;
import com.tencent.gallerymanager.callback.PhotoListener;
import com.tencent.gallerymanager.event.AlbumOperationEvent;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.ui.adapter.PhotoAdapter;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.components.damufastscroller.TimeLineFastScroller;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.OffsetConverter;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;

import java.util.ArrayList;

public class ChangePhotoOfAlbumActivity extends BaseActivity implements View.OnClickListener, OffsetConverter {
    /**
     * Static so that start can fill it before any instance exists; it lasts only as long as the
     * process, which is why onSaveInstanceState also writes it into the bundle.
     */
    private static ArrayList imageInfos;
    private com.bumptech.glide.RequestBuilder requestManager;
    private TimeLineFastScroller fastScroller;
    private GridSpacingDecoration3 itemDecoration;
    private TextView uploadButton;
    private ImageView closeButton;
    private TextView selectedCountText;
    private RecyclerView recyclerView;
    PhotoAdapter adapter;
    private androidx.recyclerview.widget.GridLayoutManager layoutManager;
    private PhotoListener listener = new ChangePhotoSelectionListener(this);

    /**
     * Delegates to findItemAt, so the result is the DateGroupInfo under the offset, or null when
     * the list is empty or not yet built.
     */
    @Override
    public Object convertOffset(float ratio) {
        return findItemAt(ratio);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_album_photo);
        // On recreation the saved list replaces whatever the static field holds; a bundle without
        // the key leaves the field as it is.
        if (savedInstanceState != null) {
            ArrayList photos = savedInstanceState.getParcelableArrayList("ImageInfo");
            if (photos != null) {
                imageInfos = photos;
            }
        }
        // initViews must run before bindImageData, because bindImageData calls into the adapter
        // that initViews creates.
        initViews();
        bindImageData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Skipped when the field is null, so a later restore finds no key and keeps the field
        // unchanged.
        if (imageInfos != null) {
            outState.putParcelableArrayList("ImageInfo", imageInfos);
        }
        super.onSaveInstanceState(outState);
    }

    private void bindImageData() {
        // The adapter constructor was given the timeline images from ImageManager; this call then
        // passes the list set by start or restored from the bundle.
        adapter.setData(imageInfos);
    }

    private void initViews() {
        requestManager = com.bumptech.glide.Glide.with(this)
                .asBitmap()
                .apply(com.bumptech.glide.request.RequestOptions.centerCropTransform());
        fastScroller = (TimeLineFastScroller) findViewById(R.id.change_album_photo_fast_scroller);
        itemDecoration = new GridSpacingDecoration3(true, ThumbLayoutConfig.getInstance(this).getItemSpacing(), false);
        selectedCountText = (TextView) findViewById(R.id.photo_selected_count_text);
        closeButton = (ImageView) findViewById(R.id.photo_editor_close_button);
        ((TextView) findViewById(R.id.photo_selected_count_text)).setText(R.string.change_album);
        uploadButton = (TextView) findViewById(R.id.upload_photo_text);
        uploadButton.setText(R.string.confirm);
        uploadButton.setVisibility(View.VISIBLE);
        uploadButton.setOnClickListener(this);
        adapter = new PhotoAdapter(
                this,
                ImageManager.getInstance().getLocalImages("xx_media_type_timeline_photo"),
                requestManager
        );
        adapter.setPhotoListener(listener);
        adapter.setActivity(this);
        adapter.setSelectMode(true);
        layoutManager = new androidx.recyclerview.widget.GridLayoutManager(this, ThumbLayoutConfig.getInstance(this).getSpanCount());
        layoutManager.setSpanSizeLookup(new ChangePhotoSpanSizeLookup(this));
        recyclerView = (RecyclerView) findViewById(R.id.change_album_photo_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(itemDecoration);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.attachRecyclerView(recyclerView);
        closeButton.setOnClickListener(this);
        fastScroller.setRecyclerView(recyclerView);
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.primary_dark_blue));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Walks forward and backward from the tapped item to the group's bounds, where view type 0
     * marks a header, and sets the header's selected state to whether every item in the group is
     * selected. Example: header at 4, items 5 to 7, next header at 8; tapping 6 checks 7, stops at
     * 8, checks 5 and stops at 4, then calls setGroupSelected(4, ...), which is true only if 5, 6
     * and 7 are all selected.
     */
    public void toggleGroupSelection(int globalPosition) {
        boolean checked = adapter.getItemInfo(globalPosition).selected;
        boolean allSelected = checked;
        int endGroupPosition = globalPosition + 1;
        while (endGroupPosition < adapter.getItemCount()) {
            if (adapter.getItemViewType(endGroupPosition) == 0) {
                break;
            }
            if (!adapter.getItemInfo(endGroupPosition).selected) allSelected = false;
            endGroupPosition++;
        }
        int startGroupPosition = globalPosition - 1;
        while (startGroupPosition >= 0 && adapter.getItemViewType(startGroupPosition) != 0) {
            if (adapter.getItemInfo(startGroupPosition).selected == false)
                allSelected = false;
            startGroupPosition--;
        }
        if (allSelected) {
            adapter.setGroupSelected(startGroupPosition, true);
        } else {
            adapter.setGroupSelected(startGroupPosition, false);
        }
        // Only the header row is rebound here; the tapped item's own row is not refreshed by this
        // method.
        adapter.notifyItemChanged(startGroupPosition);
    }

    //重置 选择状态
    final void resetSelectionState() {
        adapter.refreshSelection();
        selectedCountText.setText(getString(R.string.change_album));
    }

    //指定位置 删除操作
    private void removeItemAt(int globalPosition) {
        // Any negative position, such as -1, is ignored.
        if (globalPosition > -1) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            adapter.removeItem(globalPosition);
            adapter.notifyItemChanged(globalPosition);
            resetSelectionState();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    //视图 点击 监听
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_editor_close_button:
                finish();
                break;
            case R.id.upload_photo_text:
                // The selected items go out in an AlbumOperationEvent with the codes 11 and 0,
                // posted before finish so that subscribers receive the selection.
                AlbumOperationEvent albumOperationEvent = new AlbumOperationEvent(
                        11, 0, adapter.getSelectedItems());
                de.greenrobot.event.EventBus.getDefault().post(albumOperationEvent);
                finish();
                break;
            default:
                break;
        }
    }

    //通过 坐标 处理数据
    public DateGroupInfo findItemAt(float ratio) {
        // Returns null until the recycler view and adapter exist and the adapter has at least one
        // item.
        if (recyclerView != null && adapter != null && adapter.getItemCount() > 0) {
            float fullHeight = 10.0F;
            float contentY = ratio;
            // The ratio is used directly as the y coordinate in pixels and x is fixed at 10, so
            // the lookup hits the child view near the left edge at that height.
            int childGlobalPosition = this.recyclerView.getChildAdapterPosition(this.recyclerView.findChildViewUnder(fullHeight, contentY));
            return adapter.getGroupInfo(childGlobalPosition);
        }
        return null;
    }

    public static void start(Context context, ArrayList photos) {
        // A new list is made on each call, so a null or empty argument leaves an empty list rather
        // than the previous one; the elements themselves are added by reference.
        imageInfos = new ArrayList();
        if (photos != null && photos.size() > 0) {
            imageInfos.addAll(photos);
        }
        Intent intent = new Intent();
        intent.setClass(context, ChangePhotoOfAlbumActivity.class);
        context.startActivity(intent);
    }
}
