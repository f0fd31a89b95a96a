package com.tencent.gallerymanager.ui.adapter;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.RequestBuilder;
import com.tencent.gallerymanager.callback.PhotoChangeListener;
import com.tencent.gallerymanager.callback.PhotoListener;
import com.tencent.gallerymanager.model.FolderInfo;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;

import java.util.ArrayList;

/**
 * The older folder screen's name for {@link FolderListAdapter} (the same rows and selection),
 * reporting to a PhotoListener: a tap in edit mode toggles the folder and reports a selection
 * change, a tap outside it reports a click, a long press reports a long click (the item is null,
 * the position is the adapter's). A removed folder is reported to the PhotoChangeListener.
 */
public class FolderAdapter extends FolderListAdapter implements ViewClickCallback, ViewLongClickCallback {
    private PhotoListener photoListener;
    private PhotoChangeListener photoChangeListener;

    public FolderAdapter(Context context, ArrayList<FolderInfo> infos, RequestBuilder requestBuilder) {
        super(context, infos, requestBuilder, 0);
        setItemClickListener(this);
        setCheckListener(this);
    }

    public void setPhotoListener(PhotoListener listener) {
        photoListener = listener;
    }

    public void setPhotoChangeListener(PhotoChangeListener listener) {
        photoChangeListener = listener;
    }

    public void setData(ArrayList<FolderInfo> list) {
        setFolders(list);
        notifyDataSetChanged();
    }

    public int getFolderCount() {
        return getFolderList() != null ? getFolderList().size() : 0;
    }

    public ArrayList<FolderInfo> getSelectedItems() {
        return getSelectedFolders();
    }

    /** Removes the folder at this adapter position (a header row removes nothing). */
    public void removeItem(int position) {
        FolderInfo folder = getFolder(position);
        if (folder != null) {
            ArrayList<FolderInfo> removed = new ArrayList<>();
            removed.add(folder);
            removeFolders(removed);
            if (photoChangeListener != null) {
                photoChangeListener.onChange(null, position, 0);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (isEditMode()) {
            toggleSelection(position);
            if (photoListener != null) {
                photoListener.onItemSelectedChange(null, view, position);
            }
        } else if (photoListener != null) {
            photoListener.onItemClick(null, view, position);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        if (photoListener != null) {
            photoListener.onItemLongClick(null, view, position);
        }
    }
}
