/*
 * Lets the user pick an existing cloud album, or a leading "new album" entry, for a set of photos
 * that is cached statically before the screen opens. start() stores the selection in selectedItems
 * and launches the activity. onCreate builds a two-column grid that holds only the create entry;
 * if the user is logged in it shows the loading view and starts a cloud sync, and otherwise it
 * finishes at once. The album list arrives as an AlbumOperationEvent of type 4 and is appended
 * after the create entry, while results of type 0 and 2 are matched against targetAlbumId. A
 * successful type 0 result may open the album's detail screen, shows how many photos went in and
 * closes the screen.
 */
package com.tencent.gallerymanager.ui;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.CloudManager;
import com.tencent.gallerymanager.model.AlbumItem;
import com.tencent.gallerymanager.callback.PhotoListener;
import com.tencent.gallerymanager.event.AlbumOperationEvent;
import com.tencent.gallerymanager.event.MainEvent;
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager;
import com.tencent.gallerymanager.ui.main.cloudalbum.AlbumDetailActivity;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtil;
import com.tencent.gallerymanager.ui.adapter.AlbumSelectAdapter;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.dialog.LoadingDialogBuilder;
import com.tencent.gallerymanager.ui.view.CustomLoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择加入或者创建相册activity
 */

public class SelectOrCreateAlbumActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;

    private CustomLoadingView loadingView;

    /**
     * Static, so start() can fill it before an instance exists, and it outlives each instance;
     * only its size is read here, for the success toast.
     */
    static ArrayList selectedItems = new ArrayList();

    /**
     * Backing list of the adapter: addCreateAlbumItem puts the create entry at index 0, and the
     * type 4 handler appends albums after it.
     */
    private List albumItems;
    AlbumSelectAdapter adapter;
    /**
     * Album whose result is awaited; -1 means none, and both album-event cases skip every event
     * while it holds -1.
     */
    long targetAlbumId = -1;
    private LoadingDialog progressDialog;
    private TextView titleText;
    /**
     * Whether a successful add opens the album's detail screen; it is read from the jump_detail
     * extra and stays true when the intent or the extra is missing.
     */
    private boolean jumpToDetail = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_album);
        // Outside touches can't cancel the wait dialog, so it stays up until an album result or
        // onDestroy dismisses it.
        progressDialog = (LoadingDialog) new LoadingDialogBuilder(this, SelectOrCreateAlbumActivity.class).create(3);
        progressDialog.setCanceledOnTouchOutside(false);

        if (getIntent() != null) {
            jumpToDetail = getIntent().getBooleanExtra("jump_detail", true);
        }

        // Registration with priority 1 comes before startSync below, so no list result posted by
        // the sync can be missed.
        EventBus.getDefault().register(this, 1);
        findViewById(R.id.select_album_close_button).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.select_album_text);
        albumItems = new ArrayList();
        adapter = new AlbumSelectAdapter(this, albumItems);
        adapter.setListener(adapterListener);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
        loadingView = (CustomLoadingView) findViewById(R.id.loading_layout);
        // Seeds the list with the create entry so that it shows before the album list arrives, or
        // without it.
        addCreateAlbumItem();

        // Without a login there is nothing to load, so the screen closes; onDestroy still runs and
        // undoes the EventBus registration above.
        if (AccountManager.getInstance().isLoggedIn()) {
            loadingView.show();
            CloudManager.getInstance().startSync();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving its window, and unregistering stops
        // events from reaching the finished screen.
        dismissDialog();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Resets the list to just the create entry; the type 4 handler calls it before appending, so a
     * repeated list result replaces the albums rather than duplicating them.
     */
    private void addCreateAlbumItem() {
        albumItems.clear();
        AlbumItem createItem = new AlbumItem();
        createItem.type = AlbumItem.TYPE_CREATE;
        createItem.title = getString(R.string.add_photo_to_cloud_new_album);
        albumItems.add(0, createItem);
        adapter.notifyDataSetChanged();
    }

    final void showDialog() {
        progressDialog.show();
    }

    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 相册列表点击事件
     */
    private PhotoListener adapterListener = new AlbumSelectListener(this);

    /**
     * Runs on the main thread for each AlbumOperationEvent: type 0 failures report a failed album
     * creation, type 2 failures a failed upload, and type 4 carries the album list.
     */
    public void onEventMainThread(AlbumOperationEvent event) {
        switch (event.type) {
            case 0: {
                AlbumItem item = (AlbumItem) event.data;
                // Skips events for other albums and events that arrive before a target id is set; a
                // new album (target 0) takes the answer that carries the id the server gave it.
                if (item == null || targetAlbumId == -1 || (targetAlbumId != 0 && item.albumId != targetAlbumId)) {
                    break;
                }
                if (event.isSuccess()) {
                    dismissDialog();
                    AlbumItem album = (AlbumItem) event.data;
                    // An album whose type is -1 only dismisses the dialog, and the screen stays
                    // open.
                    if (album.type != -1) {
                        if (jumpToDetail) {
                            MainEvent mainEvent = new MainEvent(1, 0);
                            EventBus.getDefault().post(mainEvent);
                            AlbumDetailActivity.start(this, ((AlbumItem) event.data).toCloudAlbum());
                        }
                        if (selectedItems != null) {
                            // Example: three cached photos and an album titled Trip fill the
                            // format string with 3 and Trip.
                            ToastUtil.showToast(String.format(this.getString(R.string.cloud_album_add_to), selectedItems.size(), ((AlbumItem) (event.data)).title));
                        }
                        finish();
                    }
                } else {
                    // Error 1018 shows the upgrade-space dialog, 1002 shows nothing, and any other
                    // code gets the create-failed toast; the dialog is dismissed in every failure
                    // case.
                    if (event.errorCode == 1018) {
                        GalleryActionUtils.showUpgradeSpaceDialog(this);
                    } else if (event.errorCode != 1002) {
                        ToastUtil.showToast(R.string.add_photo_to_cloud_create_album_failed);
                    }
                    dismissDialog();
                }
                break;
            }
            case 2: {
                AlbumItem item = (AlbumItem) event.data;
                // Unlike type 0, an upload result must carry exactly the awaited id.
                if (item == null || targetAlbumId == -1 || item.albumId != targetAlbumId) {
                    break;
                }
                // A network error is checked before the error code; a successful upload does
                // nothing here and leaves the dialog up.
                if (event.isNetworkError()) {
                    ToastUtil.showToast(R.string.no_network);
                    dismissDialog();
                } else if (!event.isSuccess()) {

                    if (event.errorCode == 1018) {
                        GalleryActionUtils.showUpgradeSpaceDialog(this);
                    } else {
                        ToastUtil.showToast(R.string.add_photo_to_cloud_upload_failed);
                    }
                    dismissDialog();
                }
                break;
            }
            case 4:
                // The loading view shown in onCreate is hidden whether or not the list loaded.
                loadingView.hide();
                if (event.isSuccess()) {
                    addCreateAlbumItem();
                    ArrayList src = (ArrayList) event.data;
                    if (src != null && src.size() > 0) {
                        for (int i = 0; i < src.size(); i++) {
                            // Albums with an image count of 0 are left out, so a result of five
                            // albums, two of them empty, shows the create entry plus three albums.
                            if (((AlbumItem) src.get(i)).imageCount != 0) {
                                albumItems.add(src.get(i));
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // On failure the list keeps whatever it held before.
                    ToastUtil.showToast(R.string.cloud_album_get_fail_tips);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_album_close_button:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Caches the selection first so it is in place when the new instance reads it, then starts the
     * screen with the jump_detail flag.
     */
    public static void start(Activity activity, ArrayList src, boolean pJumpToDetail) {
        Intent it = new Intent(activity, SelectOrCreateAlbumActivity.class);
        it.putExtra("jump_detail", pJumpToDetail);
        cacheSelectedItems(src);
        try {
            activity.startActivity(it);
        } catch (Exception e) {
        }
    }

    /**
     * A null or empty list leaves the previous selection in place, so selectedItems can still hold
     * photos from an earlier call.
     */
    public static void cacheSelectedItems(ArrayList src) {
        if (src != null && src.size() > 0) {
            selectedItems.clear();
            selectedItems.addAll(src);
        }
    }
}
