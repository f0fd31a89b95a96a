/*
 * Shows a list of folders in a RecyclerView, with up to two header rows separating folders that
 * have a non-negative sortIndex from those that do not. setFolders filters the list by the flag
 * bits, counts both groups and derives headerCount and dividerPosition; getItemCount,
 * getItemViewType, toFolderIndex and onBindViewHolder all depend on those two values to map
 * adapter positions to list entries. Selection is held twice, as each folder's isPinned flag and
 * as the selectedFolders list; toggleSelection and syncSelectionState keep the two in step, and
 * clearSelection resets both.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.FolderInfo;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.holder.FolderViewHolder;
import com.tencent.gallerymanager.ui.holder.TopLineHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FolderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<FolderInfo> folders;
    /**
     * Mirrors the folders whose isPinned is true; membership is tested with contains, so it relies
     * on FolderInfo equality.
     */
    private ArrayList<FolderInfo> selectedFolders = new ArrayList<>();
    private RequestBuilder<Bitmap> requestBuilder;
    private ViewClickCallback itemClickListener;
    private ViewLongClickCallback checkListener;
    /**
     * Number of header rows currently shown (0, 1 or 2), recomputed on every setFolders call.
     */
    private int headerCount = 0;
    private boolean editMode;
    /**
     * Adapter position of the second header row; when the header is hidden it becomes the position
     * of the only visible header, and it is -1 when no header is visible.
     */
    private int dividerPosition = 0;
    /**
     * Bit 1 drops folders whose isVideo() is true, bit 2 drops folders whose isGif() is true, and
     * bit 4 hides the top header row.
     */
    private int flags;

    public FolderListAdapter(Context context, ArrayList<FolderInfo> infos, RequestBuilder<Bitmap> requestBuilder, int flags) {
        this.requestBuilder = requestBuilder;
        this.flags = flags;
        setFolders(infos);
    }

    /**
     * Converts an adapter position to an index into folders by subtracting the header rows above
     * it. With 3 ordered and 2 unordered folders and both headers shown, dividerPosition is 4, so
     * position 5 becomes index 3. With the top header hidden, only positions at or past the
     * divider lose one.
     */
    private int toFolderIndex(int index) {
        if (headerCount == 2) {
            if (index >= dividerPosition) {
                index = index - 2;
            } else {
                index--;
            }
        } else if (headerCount == 1) {
            if (!isHeaderHidden() || index >= dividerPosition) {
                index--;
            }
        }
        return index;
    }

    private boolean isSkipHiddenFolders() {
        return (flags & 1) > 0;
    }

    private boolean isSkipLockedFolders() {
        return (flags & 2) > 0;
    }

    private boolean isHeaderHidden() {
        return (flags & 4) > 0;
    }

    public void setCheckListener(ViewLongClickCallback listener) {
        checkListener = listener;
    }

    /**
     * Takes an adapter position, flips that folder's isPinned flag and adds or removes it from
     * selectedFolders to match, then redraws every row.
     */
    public void toggleSelection(int pos) {
        pos = toFolderIndex(pos);
        FolderInfo i;
        if (folders != null && folders.size() > 0 && pos > -1) {
            i = folders.get(pos);
            i.isPinned = !i.isPinned;
            if (i.isPinned) {
                if (!selectedFolders.contains(i)) {
                    selectedFolders.add(i);
                }
            } else {
                if (selectedFolders.contains(i)) {
                    selectedFolders.remove(i);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Filters the passed list in place with Iterator.remove and then keeps that same list, so the
     * caller's list loses the filtered folders too.
     */
    public void setFolders(ArrayList<FolderInfo> list) {
        Iterator<FolderInfo> i = list.iterator();
        while (i.hasNext()) {
            final FolderInfo o = i.next();
            if (isSkipLockedFolders() && o.isGif()) {
                i.remove();
            }
            if (isSkipHiddenFolders() && o.isVideo()) {
                i.remove();
            }
        }
        folders = list;
        dividerPosition = 0;
        int ordered = 0, disordered = 0;
        headerCount = 0;
        if (folders != null && folders.size() > 0) {
            Iterator iterator = folders.iterator();
            while (iterator.hasNext()) {
                FolderInfo info = (FolderInfo) iterator.next();
                if (isSkipHiddenFolders() && info.isVideo()) {
                    iterator.remove();
                    continue;
                }

                if (isSkipLockedFolders() && info.isGif()) {
                    iterator.remove();
                    continue;
                }

                // Folders with sortIndex 0 or above count as ordered; negative values count as
                // unordered, and each non-empty group gets its own header.
                if (info.sortIndex >= 0) {
                    ordered++;
                } else {
                    disordered++;
                }
            }
            // 需要显示的顶部header
            if (ordered > 0) {
                headerCount++;
            }
            if (disordered > 0) {
                headerCount++;
            }
            if (headerCount == 2) {
                // The second header sits after the first header and all ordered rows; for example
                // 3 ordered folders give dividerPosition 3 + 2 - 1 = 4.
                dividerPosition = ordered + headerCount - 1;
            }
            // Hiding the top header shifts every later row up by one. With a single group this
            // leaves headerCount 0 and dividerPosition -1, so no row is treated as a header.
            if (isHeaderHidden()) {
                headerCount--;
                dividerPosition--;
            }
        } else {
            dividerPosition = 0;
            headerCount = 0;
        }
        this.notifyDataSetChanged();
    }

    /**
     * Rebuilds selectedFolders from the isPinned flags without notifying the view; it only adds or
     * removes entries, and it never drops entries that are no longer in folders.
     */
    public void syncSelectionState() {
        if (folders != null && folders.size() > 0) {
            Iterator iterator = folders.iterator();
            while (iterator.hasNext()) {
                FolderInfo info = (FolderInfo) iterator.next();
                if (info.isPinned) {
                    if (!selectedFolders.contains(info)) {
                        selectedFolders.add(info);
                    }
                } else {
                    if (selectedFolders.contains(info)) {
                        selectedFolders.remove(info);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty or null list shows nothing, headers included.
        return (folders != null && folders.size() > 0) ? folders.size() + headerCount : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a header row and type 1 a folder row; without headers every row is a folder.
        if (headerCount == 2) {
            if (position == 0 || position == dividerPosition) {
                return 0;
            } else {
                return 1;
            }
        } else if (headerCount == 1) {
            if ((position == 0 && !isHeaderHidden()) || position == dividerPosition) {
                return 0;
            } else {
                return 1;
            }
        }
        return 1;
    }

    public void clearSelection() {
        if (folders != null && folders.size() > 0) {
            for (int i = 0; i < folders.size(); i++) {
                folders.get(i).isPinned = false;
            }
        }
        selectedFolders.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Returns null for header positions whose mapped index is negative and for positions past the
     * end.
     */
    public FolderInfo getFolder(int pos) {
        pos = toFolderIndex(pos);
        return (folders != null && pos >= 0 && pos < folders.size()) ? folders.get(pos) : null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int p) {
        if (folders != null && folders.size() > 0) {
            if (holder.getItemViewType() == 1) {
                FolderInfo info = folders.get(toFolderIndex(p));
                FolderViewHolder viewHolder = (FolderViewHolder) holder;
                viewHolder.bind(info, requestBuilder, editMode);
            } else if (holder.getItemViewType() == 0) {
                // Only the header at position 0 shows its top line; the header at the divider
                // hides it.
                if (p != 0) {
                    TopLineHolder topLineHolder = (TopLineHolder) holder;
                    topLineHolder.setTopLineVisible(false);
                } else {
                    TopLineHolder topLineHolder = (TopLineHolder) holder;
                    topLineHolder.setTopLineVisible(true);
                }
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_list_item, parent, false);
            FolderViewHolder ml = new FolderViewHolder(v, itemClickListener, checkListener);
            return ml;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_list_header_item, parent, false);
            return new TopLineHolder(v);
        }
    }

    public List<FolderInfo> getFolderList() {
        return folders;
    }

    public int getSelectedCount() {
        return selectedFolders != null ? selectedFolders.size() : 0;
    }

    public ArrayList<FolderInfo> getSelectedFolders() {
        return selectedFolders;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * The parameter shadows the field; after removeAll, setFolders runs again so the header counts
     * and divider match the shorter list.
     */
    public void removeFolders(ArrayList<FolderInfo> folders) {
        if (folders != null && folders.size() > 0) {
            this.folders.removeAll(folders);
            setFolders(this.folders);
        }
    }

    /**
     * 设置编辑模式
     *
     * @param editMode 编辑模式
     *                 */
    public void setEditMode(boolean editMode) {
        // Leaving edit mode unpins every folder and refreshes all rows. Entering it does not
        // notify, so rows pick up the new mode the next time they are bound.
        if (this.editMode && !editMode) {
            clearSelection();
        }
        this.editMode = editMode;
    }

    public void setItemClickListener(ViewClickCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
