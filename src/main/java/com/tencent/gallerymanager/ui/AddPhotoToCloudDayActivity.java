/*
 * Shows the device's timeline photos in a selectable grid and uploads the chosen ones to a cloud
 * album. If the "album_id" extra is set, the photos are added to that album; when it is -1, a new
 * album with a default name is created. onClick stores the id returned by CloudManager in
 * pendingAlbumId. The EventBus handler matches later AlbumOperationEvents against that id to close
 * the loading dialog, open the album detail page or show an error. The adapter reports selection
 * changes through two listeners, which refresh the count label and a date group's header state.
 * The activity also serves as the fast scroller's OffsetConverter, mapping a scroll position to
 * the DateGroupInfo of the row under it.
 */
package com.tencent.gallerymanager.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bean.AlbumImageItem;
import com.tencent.gallerymanager.bean.DateGroupInfo;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.callback.PhotoChangeListener;
import com.tencent.gallerymanager.callback.PhotoListener;
import com.tencent.gallerymanager.cloud.CloudManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.event.AlbumOperationEvent;
import com.tencent.gallerymanager.model.AlbumItem;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.adapter.PhotoAdapter;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.components.damufastscroller.TimeLineFastScroller;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.OffsetConverter;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.cloudalbum.AlbumDetailActivity;
import com.tencent.gallerymanager.ui.components.transition.helper.TransitionHelper;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.dialog.LoadingDialogBuilder;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtil;

import java.util.ArrayList;

public class AddPhotoToCloudDayActivity extends BaseActivity implements View.OnClickListener, OffsetConverter {

    private View noPhotoLayout;

    private TimeLineFastScroller fastScroller;

    private TextView selectedCountText;
    private ImageView closeButton;
    private TextView uploadPhotoText;

    private GridSpacingDecoration3 itemDecoration;
    private RecyclerView recyclerView;
    private androidx.recyclerview.widget.GridLayoutManager layoutManager;
    /**
     * Holds the photo list and its selection state; every count, group check and upload read goes
     * through it.
     */
    PhotoAdapter photoAdapter;

    private LoadingDialog loadingDialog;

    /**
     * -1 means no target album, so the upload creates a new album instead of adding to an existing
     * one.
     */
    private int albumId = -1;
    private String albumName = "";
    /**
     * Picks which report id the upload sends: 1 and 2 each have their own, and any other value
     * reports nothing.
     */
    private int comeFrom = 0;
    private long pendingAlbumId = -1;   // 等待回调时，需要校验的albumid

    /**
     * Shared Glide builder for centre-cropped bitmap thumbnails, handed to the adapter.
     */
    private com.bumptech.glide.RequestBuilder requestManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_photo_to_cloud);
        TransitionHelper.attach(this, R.layout.activity_add_photo_to_cloud);

        initViews();
        ReportFacade.report(80079);
    }

    private void initViews() {
        requestManager = com.bumptech.glide.Glide.with(this).asBitmap().apply(com.bumptech.glide.request.RequestOptions.centerCropTransform());
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves -1, which sends the upload down the create-album path.
            albumId = intent.getIntExtra("album_id", -1);
            albumName = intent.getStringExtra("album_name");
            // Defaults to 1 when the extra is missing; start always supplies it.
            comeFrom = intent.getIntExtra("extra_come_from", 1);
        }

        // Registers with priority 2 in greenrobot EventBus; onDestroy unregisters, so events stop
        // once the screen is gone.
        de.greenrobot.event.EventBus.getDefault().register(this, 2);

        fastScroller = (TimeLineFastScroller) findViewById(R.id.fast_scroller);
        itemDecoration = new GridSpacingDecoration3(true, ThumbLayoutConfig.getInstance(this).getItemSpacing(), false);

        selectedCountText = (TextView) findViewById(R.id.photo_selected_count_text);
        closeButton = (ImageView) findViewById(R.id.photo_editor_close_button);
        uploadPhotoText = (TextView) findViewById(R.id.upload_photo_text);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        noPhotoLayout = findViewById(R.id.none_photo_layout);

        // The same list drives both the empty-state layout and the adapter; a null or empty list
        // shows the "no photo" layout.
        ArrayList imageList = ImageManager.getInstance().getLocalImages("xx_media_type_timeline_photo");
        if (imageList != null && imageList.size() > 0) {
            noPhotoLayout.setVisibility(View.GONE);
        } else {
            noPhotoLayout.setVisibility(View.VISIBLE);
        }

        photoAdapter = new PhotoAdapter(this, imageList, requestManager);
        photoAdapter.setPhotoListener(photoSelectListener);
        photoAdapter.setPhotoChangeListener(photoChangeListener);
        photoAdapter.setSectionProvider(this);
        // The grid opens directly in selection mode, since picking photos is the only purpose of
        // the screen.
        photoAdapter.setSelectMode(true);
        layoutManager = new androidx.recyclerview.widget.GridLayoutManager(this, ThumbLayoutConfig.getInstance(this).getSpanCount());
        layoutManager.setSpanSizeLookup(new AddPhotoSpanSizeLookup(this));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(photoAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(itemDecoration);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        closeButton.setOnClickListener(this);
        uploadPhotoText.setOnClickListener(this);
        uploadPhotoText.setVisibility(View.VISIBLE);

        LoadingDialogBuilder loadingDialogBuilder = new LoadingDialogBuilder(this, AddPhotoToCloudDayActivity.class);
        loadingDialog = (LoadingDialog) loadingDialogBuilder.create(3);
        // The dialog cannot be closed by tapping outside, so it stays up until an event handler or
        // onDestroy dismisses it.
        loadingDialog.setCanceledOnTouchOutside(false);

        fastScroller.setRecyclerView(recyclerView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status-bar colour API exists only from Lollipop on.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.primary_dark_blue));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    private void showLoading() {
        // Relies on initViews having created the dialog.
        loadingDialog.show();
    }

    private void dismissLoading() {
        // The null and isShowing check makes repeated dismiss calls from several event branches
        // harmless.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private PhotoListener photoSelectListener = new PhotoListener() {

        @Override
        public void onItemClick(ImageInfo item, View view, int position) {
        }

        @Override
        public void onItemLongClick(ImageInfo item, View view, int position) {
        }

        @Override
        public void onItemSelectedChange(ImageInfo item, View view, int position) {
            // Every single-item toggle refreshes the count label.
            updateSelectedCount();
        }

        @Override
        public void onItemSelectedAround(ImageInfo item, View view, int position) {
            // A toggle may complete or break a date group, so the group header is rechecked.
            selectRangeAround(position);
        }

        @Override
        public void onItemEditModeChange(int currentMode, View view, int position) {
        }
    };

    private PhotoChangeListener photoChangeListener = new PhotoChangeListener() {
        @Override
        public void onChange(ImageInfo item, int posOnAdapter, int from) {
            // An item the adapter reports as changed is removed from the grid.
            removeItem(posOnAdapter);
        }

        @Override
        public void onChangeAll(ArrayList<ImageInfo> changeList, int from) {
        }
    };

    final void updateSelectedCount() {
        // A zero count shows a hint string instead of the number "0".
        int selectCount = photoAdapter.getSelectedCount();
        if (selectCount > 0) {
            selectedCountText.setText(String.valueOf(selectCount));
        } else {
            selectedCountText.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
        }
    }

    private void removeItem(int position) {
        // Negative positions, such as -1 for an item not found, are ignored.
        if (position > -1) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            photoAdapter.removeItem(position);
            photoAdapter.notifyItemChanged(position);
            int selectCount = photoAdapter.getSelectedCount();
            if (selectCount > 0) {
                selectedCountText.setText(String.valueOf(selectCount));
            } else {
                // Unlike updateSelectedCount, a zero count here puts the screen title back in the
                // label.
                selectedCountText.setText(getString(R.string.add_photo_to_cloud_topbar_title_text));
            }
        }
    }

    // 检查同一分组内是否全部选中，并更新该分组头部的选中状态
    private void selectRangeAround(int position) {
        // A date group is the run of rows between two header rows, view type 0. The loops walk
        // forward and then backward to the headers and note any unselected item. curPosition ends
        // on the header before the group. For example, with a header at 4, items at 5 to 8 and a
        // header at 9, tapping 6 checks 7, 8, 5 and 6 and then sets header 4 as selected only if
        // all four are selected.
        boolean allSelected = photoAdapter.getItemInfo(position).selected;
        int curPosition = position + 1;
        // Stops at the next header or at the end of the list.
        while (curPosition < photoAdapter.getItemCount() && photoAdapter.getItemViewType(curPosition) != 0) {
            if (!photoAdapter.getItemInfo(curPosition).selected) {
                allSelected = false;
            }
            curPosition++;
        }
        curPosition = position - 1;
        // Stops at the previous header; curPosition is left on it for the update below.
        while (curPosition >= 0 && photoAdapter.getItemViewType(curPosition) != 0) {
            if (!photoAdapter.getItemInfo(curPosition).selected) {
                allSelected = false;
            }
            curPosition--;
        }
        if (allSelected) {
            photoAdapter.setGroupSelected(curPosition, true);
        } else {
            photoAdapter.setGroupSelected(curPosition, false);
        }
        photoAdapter.notifyItemChanged(curPosition);
    }

    private void dismissOverlay(boolean disableAnim) {
        // Both the close button and the back key end the screen through TransitionHelper.dismiss,
        // so the exit transition plays instead of a plain finish.
        TransitionHelper.dismiss(this);
    }

    // EventBus功能页面消息通知
    public void onEventMainThread(AlbumOperationEvent event) {
        // Type 0 events drive the success path and most errors; type 2 events only report
        // failures.
        switch (event.type) {
            case 0:
                AlbumItem album = (AlbumItem) event.data;
                // Events for other albums are ignored. While pendingAlbumId is -1 (nothing
                // uploaded yet), every event is ignored. A new album (pending 0) takes the answer
                // that carries the id the server gave it.
                if (album != null && pendingAlbumId != -1 && (pendingAlbumId == 0 || album.albumId == pendingAlbumId)) {
                    if (event.isSuccess()) {
                        dismissLoading();

                        // When photos were added to an existing album, that album's detail page
                        // opens before this screen closes. A newly created album only closes the
                        // screen.
                        if (albumId != -1) {
                            AlbumDetailActivity.start(this, ((AlbumItem) event.data).toCloudAlbum());
                            dismissOverlay(true);
                        } else {
                            dismissOverlay(true);
                        }
                    } else {
                        // Error 1018 opens the upgrade-space dialog, error 1002 shows nothing, and
                        // any other code shows a generic failure toast. The loading dialog is
                        // dismissed in all three cases.
                        if (event.errorCode == 1018) {
                            GalleryActionUtils.showUpgradeSpaceDialog(this);

                        } else if (event.errorCode != 1002) {
                            ToastUtil.showToast(R.string.add_photo_to_cloud_create_album_failed);
                        }
                        dismissLoading();
                    }
                }

                break;

            case 2:
                AlbumItem album1 = (AlbumItem) event.data;
                // The album id must match exactly here, so a pending value of 0 from album
                // creation never matches this branch.
                if (album1 != null && pendingAlbumId != -1 && album1.albumId == pendingAlbumId) {
                    // Network errors are checked before other failures. A successful event of this
                    // type does nothing, so the dialog stays up until a type-0 event arrives.
                    if (event.isNetworkError()) {
                        ToastUtil.showToast(R.string.no_network);
                        dismissLoading();

                    } else if (!event.isSuccess()) {
                        if (event.errorCode == 1018) {
                            GalleryActionUtils.showUpgradeSpaceDialog(this);
                        } else {
                            ToastUtil.showToast(R.string.add_photo_to_cloud_upload_failed);
                        }
                        dismissLoading();
                    }
                }

                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.upload_photo_text:

                // Each selected ImageInfo is converted into an AlbumImageItem, which is the form
                // both CloudManager calls take.
                final ArrayList selectinfoList = photoAdapter.getSelectedItems();
                if (selectinfoList != null && selectinfoList.size() > 0) {
                    final ArrayList<AlbumImageItem> localPathList = new ArrayList<>();
                    for (int i = 0; i < selectinfoList.size(); i++) {
                        AlbumImageItem item = AlbumImageItem.fromImageInfo((ImageInfo) selectinfoList.get(i));
                        localPathList.add(item);
                    }
                    // When the network check fails, nothing is sent, no loading dialog appears and
                    // pendingAlbumId keeps its old value.
                    if (!ToastUtil.checkNetworkAvailable(this, true)) {

                    } else {
                        showLoading();
                        if (albumId != -1) {
                            // The returned id is kept so that only events for this request are
                            // acted on.
                            pendingAlbumId = CloudManager.getInstance().addToAlbum(albumId, albumName,
                                    localPathList);


                        } else {
                            // Album creation returns the pending id that the event filter later
                            // checks.
                            pendingAlbumId = CloudManager.getInstance().createAlbum(getString(R.string.add_photo_to_cloud_default_name), localPathList);
                        }

                        if (comeFrom == 1) {
                            ReportFacade.report(80096);
                        } else if (comeFrom == 2) {
                            ReportFacade.report(80102);
                        }

                    }
                } else {
                    // With nothing selected, only a tip is shown.
                    ToastUtil.showToast(getString(R.string.photo_view_delete_photo_none_tips));
                }

                break;

            case R.id.photo_editor_close_button:

                dismissOverlay(false);

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that it takes the same exit path as the close button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissOverlay(false);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the intent with the three extras that initViews reads back.
     */
    public static void start(Context context, int albumId, String albumName, int comeFrom) {
        Intent intent = new Intent(context, AddPhotoToCloudDayActivity.class);
        intent.putExtra("album_id", albumId);
        intent.putExtra("album_name", albumName);
        intent.putExtra("extra_come_from", comeFrom);
        context.startActivity(intent);
    }

    @Override
    public Object convertOffset(float sectionIndex) {
        return findItemAt(sectionIndex);
    }

    //text scroll
    public DateGroupInfo findItemAt(float sectionIndex) {
        DateGroupInfo textInfo = null;
        if (recyclerView != null && photoAdapter != null && photoAdapter.getItemCount() > 0) {
            // Looks for the row at that y, 10 pixels in from the left edge, so the probe lands in
            // the first column.
            View childView = recyclerView.findChildViewUnder(10f, sectionIndex);
            int position = recyclerView.getChildAdapterPosition(childView);
            // The adapter maps the row's position to its date group, which the scroller shows as
            // its label.
            textInfo = photoAdapter.getGroupInfo(position);
        }
        return textInfo;
    }
}
