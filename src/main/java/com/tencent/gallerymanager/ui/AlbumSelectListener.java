package com.tencent.gallerymanager.ui;

import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.callback.PhotoListener;
import com.tencent.gallerymanager.cloud.CloudManager;
import com.tencent.gallerymanager.model.AlbumItem;
import com.tencent.gallerymanager.model.ImageInfo;

/**
 * Album clicks of {@link SelectOrCreateAlbumActivity}: the picked photos go into the clicked album,
 * or into a new album under the default name for the create entry. The screen waits, with its
 * dialog up, for the answer about that album.
 */
class AlbumSelectListener implements PhotoListener {
    private final SelectOrCreateAlbumActivity activity;

    AlbumSelectListener(SelectOrCreateAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(ImageInfo item, View view, int position) {
        AlbumItem album = activity.adapter.getItem(position);
        if (album.type == AlbumItem.TYPE_CREATE) {
            album = new AlbumItem();
            album.title = activity.getString(R.string.add_photo_to_cloud_default_name);
        }
        activity.showDialog();
        activity.targetAlbumId = CloudManager.getInstance().uploadToAlbum(album, SelectOrCreateAlbumActivity.selectedItems);
    }

    @Override
    public void onItemLongClick(ImageInfo item, View view, int position) {
    }

    @Override
    public void onItemSelectedChange(ImageInfo item, View view, int position) {
    }

    @Override
    public void onItemSelectedAround(ImageInfo item, View view, int position) {
    }

    @Override
    public void onItemEditModeChange(int currentMode, View view, int position) {
    }
}
