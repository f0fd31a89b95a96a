/*
 * Lets the user pick folders from the list FolderManager provides and hands the chosen paths back
 * to the caller. start() passes the previously chosen paths in the "sel_folders" extra, and
 * onCreate builds the list in edit mode and re-marks those paths. Leaving by the system back key
 * or the title back button returns the current selection under the same key with RESULT_OK. While
 * the screen exists it listens for FlagEvent on EventBus and reloads the folder list for codes 0
 * to 3.
 */
package com.tencent.gallerymanager.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.event2.FlagEvent;
import com.tencent.gallerymanager.model.FolderInfo;
import com.tencent.gallerymanager.cloud.FolderManager;
import com.tencent.gallerymanager.ui.adapter.FolderListAdapter;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FolderSelectActivity extends BaseFragmentTintBarActivity implements ViewClickCallback, View.OnClickListener {
    private RecyclerView recyclerView;
    private FolderListAdapter adapter;
    private RequestBuilder<Bitmap> requestBuilder;

    private void initViews() {
        findViewById(R.id.main_title_back_btn).setOnClickListener(this);
        ArrayList<FolderInfo> folders = FolderManager.getInstance().getFolderInfos(false);
        // One Glide bitmap request with a center-crop transform is built here and passed to the
        // adapter for loading thumbnails.
        requestBuilder = Glide.with(this).asBitmap().apply(RequestOptions.centerCropTransform());
        adapter = new FolderListAdapter(this, folders, requestBuilder, 7);
        adapter.setItemClickListener(this);
        recyclerView = findViewById(R.id.rv_folder_list);
        NCLinearLayoutManager fastScrollLinearLayoutManager = new NCLinearLayoutManager(this);
        fastScrollLinearLayoutManager.setModuleName("folder_select");
        recyclerView.setLayoutManager(fastScrollLinearLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setEditMode(true);
        // Selection is restored only after the adapter is attached and in edit mode, so the
        // notifyDataSetChanged at the end of restoreSelection redraws the marked rows.
        restoreSelection();
        // EventBus rejects registering the same subscriber twice, hence the check; onDestroy
        // undoes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * requestCode comes back to the caller together with the paths that onBackPressed sets as the
     * result; with an empty list no folder starts marked.
     */
    public static void start(Activity activity, ArrayList<String> selected, int requestCode) {
        Intent intent = new Intent(activity, FolderSelectActivity.class);
        intent.putStringArrayListExtra("sel_folders", selected);
        activity.startActivityForResult(intent, requestCode);
    }

    private void restoreSelection() {
        ArrayList<String> select_folders = null;
        // Any failure while reading the extras is swallowed and treated as if no earlier selection
        // was passed in.
        try {
            if (getIntent() != null) {
                select_folders = getIntent().getStringArrayListExtra("sel_folders");
            }
        } catch (Throwable ignored) {
        }
        // Nothing is restored when either the incoming paths or the loaded folders are empty, and
        // the adapter is then left as it is.
        if (CollectionUtils.isCollectionEmpty(select_folders) || CollectionUtils.isCollectionEmpty(adapter.getFolderList())) {
            return;
        }

        // Every incoming path is compared with every folder path ignoring case, so "/DCIM/Camera"
        // matches "/dcim/camera"; a path matching several folders marks each of them, and
        // unmatched paths are ignored.
        for (String path : select_folders) {
            for (FolderInfo folderInfo : adapter.getFolderList()) {
                if (folderInfo.path.equalsIgnoreCase(path)) {
                    folderInfo.isPinned = true;
                }
            }
        }
        // syncSelectionState runs once, after all flags are set, and before the list redraws.
        adapter.syncSelectionState();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int index) {
        if (adapter != null) {
            adapter.toggleSelection(index);
        }
    }

    @Override
    public void onBackPressed() {
        // Collects the path of every selected folder; the result is sent with RESULT_OK even when
        // nothing is selected, so an emptied selection comes back as an empty list rather than as
        // a cancel.
        ArrayList<FolderInfo> folders = adapter.getSelectedFolders();
        ArrayList<String> select_folders = new ArrayList<>();
        if (!CollectionUtils.isCollectionEmpty(folders)) {
            for (FolderInfo folderInfo : folders) {
                select_folders.add(folderInfo.path);
            }
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("sel_folders", select_folders);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        // The title back button returns exactly the same result as the system back key.
        if (view.getId() == R.id.main_title_back_btn) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_select);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FlagEvent evn) {
        // Codes 0, 1 and 2 reload only when the event is enabled, then clear the selection and
        // re-apply the paths passed in at start, dropping changes made on this screen; code 3
        // reloads and clears the selection unconditionally without restoring it.
        switch (evn.code) {
            case 1:
            case 0:
            case 2: {
                if (evn.enabled) {
                    ArrayList<FolderInfo> folders = FolderManager.getInstance().getFolderInfos(false);
                    adapter.setFolders(folders);
                    adapter.clearSelection();
                    restoreSelection();
                }
                break;
            }
            case 3: {
                ArrayList<FolderInfo> folders = FolderManager.getInstance().getFolderInfos(false);
                adapter.setFolders(folders);
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
