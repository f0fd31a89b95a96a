/*
 * Shows candidate baby faces as round head images in a RecyclerView and lets the user toggle a
 * selection set, optionally prefilled from filterIds. Each bind tries a saved head image file, a
 * cover from the face cluster store or an in-memory bitmap, and otherwise posts a FaceImageLoader
 * to a private worker HandlerThread that crops the face from its photo. Results come back through
 * mainHandler as ShowBitmapTask, which draws into the still-tagged view and fills bitmapCache, or
 * FaceRemoveTask, which drops the item. One position set by setHighlightPosition can use the
 * "more" layout instead. release recycles cached bitmaps and stops the worker thread.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babyface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyFaceDbItem;
import com.tencent.gallerymanager.business.facecluster.ClusterImageUtil;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.business.facecluster.FaceClusterData;
import com.tencent.gallerymanager.database.FaceCoverDao;
import com.tencent.gallerymanager.database.ImageExtStore;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BabyFaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private AdapterView.OnItemClickListener itemClickListener;
    private SelectionListener selectionListener;
    /**
     * View type ids; onCreateViewHolder also falls back to the choice layout for any other value.
     */
    private int itemViewTypeChoice = 1;
    private int itemViewTypeMore = 2;
    /**
     * Selection is held by item identity in a HashSet, so it relies on BabyFaceDbItem's equals and
     * hashCode and does not depend on positions.
     */
    private Set<BabyFaceDbItem> selectedItems = new HashSet<>();
    List<BabyFaceDbItem> items = new ArrayList<>();
    /**
     * Pixel side length for head images; it is 0 until setImageSize is called, and while it is 0
     * choice rows keep their layout size.
     */
    int imageSize;
    /**
     * -1 matches no position, so until setHighlightPosition is called every row is a choice row.
     */
    private int moreItemPosition = -1;
    private ArrayList<Integer> filterIds;
    /**
     * Cropped face bitmaps keyed by itemCacheKey, i.e. clusterId_imageKey; only ShowBitmapTask
     * adds to it, on the main thread, and release recycles them.
     */
    Map<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Bound to the Looper of the thread that creates the adapter; the worker posts results here,
     * and release sets it to null, which FaceImageLoader checks before posting a bitmap.
     */
    Handler mainHandler = new Handler();
    /**
     * Background thread for face cropping, started in the constructor and quit in release.
     */
    private HandlerThread workerThread = ThreadPoolManager.getInstance().newHandlerThread("head");
    private Handler workerHandler;


    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    /**
     * Selectable face cell: a bordered round head image and a check mark whose selected state
     * mirrors selectedItems.
     */
    static class ChoiceHolder extends RecyclerView.ViewHolder {
        private CircleImageView headImage;
        private ImageView checkBox;


        public ChoiceHolder(@NonNull View itemView) {
            super(itemView);

            headImage = itemView.findViewById(R.id.baby_guide_head_portrait);
            headImage.setBorderWidth(GalleryActionUtils.dpToPxNoActivity(2.0f));
            checkBox = itemView.findViewById(R.id.baby_guide_head_portrait_check);
        }

    }

    /**
     * Tags the view with imageKey before any load so a late ShowBitmapTask can tell whether the
     * view still belongs to this item. Items with sourceType >= 0 try imagePath, then the cluster
     * cover looked up by sourceType, then an async crop that is saved to disk; other items try the
     * rect label file for imageKey and clusterId, then bitmapCache, then an async crop kept only
     * in memory.
     */
    private void loadHeadImage(BabyFaceDbItem item, CircleImageView headImage) {
        // Without an imageKey nothing is loaded and the view keeps its previous tag and image.
        if (TextUtils.isEmpty(item.imageKey)) {
            return;
        }
        headImage.setTag(item.imageKey);
        if (item.sourceType >= 0) {
            if (!TextUtils.isEmpty(item.imagePath) && new File(item.imagePath).exists()) {
                Glide.with(headImage.getContext())
                        .asBitmap()
                        .override(imageSize, imageSize)
                        .load(item.imagePath)
                        .placeholder(R.mipmap.account_default)
                        .into(headImage);
            } else {
                //从原人脸聚类中加载
                ClusterItem clusterItem = FaceCoverDao.getInstance(AppContextHolder.context).getFace(item.sourceType);
                if (clusterItem != null && !TextUtils.isEmpty(clusterItem.coverPath) && new File(clusterItem.coverPath).exists()) {
                    // Storing the found cover path lets the next bind take the first, file-based
                    // branch.
                    item.imagePath = clusterItem.coverPath;
                    Glide.with(headImage.getContext())
                            .asBitmap()
                            .override(imageSize, imageSize)
                            .load(item.imagePath)
                            .placeholder(R.mipmap.account_default)
                            .into(headImage);
                } else {
                    loadHeadAsync(item, headImage,true);
                }
            }
        } else {
            String headImagePath = ClusterImageUtil.getRectLabelPath(item.imageKey, item.clusterId);
            if (new File(headImagePath).exists()) {
                // Storing the path lets later binds reuse the file.
                item.imagePath = headImagePath;
                Glide.with(headImage.getContext())
                        .asBitmap()
                        .override(imageSize, imageSize)
                        .load(item.imagePath)
                        .placeholder(R.mipmap.account_default)
                        .into(headImage);
            } else if (bitmapCache.containsKey(itemCacheKey(item))) {
                Glide.with(headImage.getContext())
                        .asBitmap()
                        .override(imageSize, imageSize)
                        .load(bitmapCache.get(itemCacheKey(item)))
                        .into(headImage);
            } else {
                loadHeadAsync(item, headImage,false);
            }
        }
    }

    /**
     * Highlighted "more" cell with only a bordered head image and no selection state.
     */
    static class MoreHolder extends RecyclerView.ViewHolder {
        private CircleImageView headImage;

        public MoreHolder(@NonNull View itemView) {
            super(itemView);
            headImage = itemView.findViewById(R.id.baby_guide_head_portrait);
            headImage.setBorderWidth(GalleryActionUtils.dpToPxNoActivity(2.0f));
            TextView tv = itemView.findViewById(R.id.baby_guide_head_portrait_check);
        }
    }

    public BabyFaceAdapter(Context context) {
        this(context, null);
    }

    /**
     * filterIds lists faceIds that setItems preselects; null preselects nothing. The worker thread
     * is started first so workerHandler can be built on its Looper at once.
     */
    public BabyFaceAdapter(Context mContext, ArrayList<Integer> filterIds) {
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        this.filterIds = filterIds;
    }

    /**
     * Adds or removes the item, rebinds only its row to update the border and check mark, then
     * reports the new count; with two selected, tapping a third reports 3.
     */
    private void toggleSelect(BabyFaceDbItem item, int position) {
        if (this.selectedItems == null) {
            return;
        }
        if (this.selectedItems.contains(item)) {
            this.selectedItems.remove(item);
        } else {
            this.selectedItems.add(item);
        }
        notifyItemChanged(position);
        if (this.selectionListener != null) {
            this.selectionListener.onSelectionChanged(this.selectedItems.size());
        }
    }

    /**
     * Returns a copy in HashSet iteration order, not in tap order.
     */
    public ArrayList<BabyFaceDbItem> getSelectedItems() {
        return new ArrayList<>(this.selectedItems);
    }

    /**
     * Recycles every cached bitmap and stops the worker. Afterwards mainHandler is null, so a
     * loader still running drops its bitmap, and since workerHandler is null loadHeadAsync must
     * not be reached again.
     */
    public void release() {
        if (!bitmapCache.isEmpty()) {
            Iterator<String> it = bitmapCache.keySet().iterator();
            while (it.hasNext()) {
                Bitmap bmp = bitmapCache.get(it.next());
                if (bmp != null) {
                    if (!bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
            }
        }
        // quit discards queued loads that have not started yet.
        workerThread.quit();
        workerHandler = null;
        mainHandler = null;
    }

    /**
     * Rebuilds items: an item whose imageKey file exists is kept only when ImageExtStore has face
     * data for the upper-cased key, and is then preselected if its faceId is in filterIds; an item
     * whose file is missing is kept only when its faceId is -1. The current selection is not
     * cleared, and the listener may fire once per preselected item.
     */
    public void setItems(List<BabyFaceDbItem> items) {
        if (items != null) {
            this.items.clear();
            for (BabyFaceDbItem item : items) {
                if (new File(item.imageKey).exists()) {
                    FaceClusterData faceClusterData = ImageExtStore.getInstance(AppContextHolder.context).getFace(item.imageKey.toUpperCase(), false);
                    if (faceClusterData != null) {
                        this.items.add(item);
                        //如果是选中的则直接添加到集合中
                        if (this.filterIds != null && this.filterIds.contains(item.faceId)) {
                            this.selectedItems.add(item);
                            if (this.selectionListener != null) {
                                this.selectionListener.onSelectionChanged(this.selectedItems.size());
                            }
                        }
                    }
                } else {
                    if (item.faceId == -1) {
                        this.items.add(item);
                    }
                }
            }
            // Full redraw because the list may shrink, grow or change order.
            notifyDataSetChanged();
        }
    }

    /**
     * Redraws all rows so layout params and Glide size overrides pick up the new value.
     */
    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
        notifyDataSetChanged();
    }

    /**
     * Only stores the position; no notify call is made, so rows change type when the adapter next
     * refreshes them.
     */
    public void setHighlightPosition(int position) {
        this.moreItemPosition=position;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // At most one position gets the "more" type; all others are choice rows.
        if (moreItemPosition == position) {
            return itemViewTypeMore;
        }
        return itemViewTypeChoice;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final BabyFaceDbItem item = items.get(position);
        if (holder instanceof ChoiceHolder) {
            final ChoiceHolder choiceHolder = (ChoiceHolder) holder;
            // In choice rows the size goes on the head image, in "more" rows on the whole
            // itemView.
            if (imageSize != 0) {
                ViewGroup.LayoutParams params = choiceHolder.headImage.getLayoutParams();
                params.width = params.height = imageSize;
                choiceHolder.headImage.setLayoutParams(params);
            }
            if (!TextUtils.isEmpty(item.imageKey)) {
                // Blue border and checked box when selected, white and unchecked otherwise; both
                // are set on every bind because holders are recycled.
                if (selectedItems != null && selectedItems.contains(item)) {
                    choiceHolder.headImage.setBorderColor(Color.BLUE);
                    choiceHolder.checkBox.setSelected(true);
                } else {
                    choiceHolder.headImage.setBorderColor(Color.WHITE);
                    choiceHolder.checkBox.setSelected(false);
                }
                loadHeadImage(item, choiceHolder.headImage);
            }
            choiceHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection toggles before the external listener runs, so the listener already
                    // sees the new state; it receives a null parent and the position as both
                    // position and id.
                    toggleSelect(item, position);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(null, choiceHolder.itemView, position, position);
                    }

                }
            });
        } else if (holder instanceof MoreHolder) {
            final MoreHolder moreHolder = (MoreHolder) holder;
            if (imageSize > 0) {
                ViewGroup.LayoutParams params = moreHolder.itemView.getLayoutParams();
                params.width = params.height = imageSize;
                moreHolder.itemView.setLayoutParams(params);
            }
            moreHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(null, moreHolder.itemView, position, position);
                    }
                }
            });
            // "More" rows are always drawn unselected.
            moreHolder.headImage.setBorderColor(Color.WHITE);
            loadHeadImage(item, moreHolder.headImage);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == itemViewTypeChoice) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.babyguide_choice_item, parent, false);
            viewHolder = new ChoiceHolder(view);
        } else if (viewType == itemViewTypeMore) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.babyguide_more_item, parent, false);
            viewHolder = new MoreHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.babyguide_choice_item, parent, false);
            viewHolder = new ChoiceHolder(view);
        }
        return viewHolder;
    }


    /**
     * 加载头像图
     */
    private void loadHeadAsync(BabyFaceDbItem item, ImageView imageView,boolean supportSave) {
        // Moves the crop off the main thread; supportSave tells the loader whether to write the
        // crop to disk and record its path.
        workerHandler.post(new FaceImageLoader(this, item, supportSave, imageView));
    }

    /**
     * Key for bitmapCache, e.g. clusterId 1 and imageKey /a.jpg give "1_/a.jpg"; a null item gives
     * the empty string.
     */
    final String itemCacheKey(BabyFaceDbItem item) {
        if (item != null) {
            return item.clusterId + "_" + item.imageKey;
        } else {
            return "";
        }
    }

    /**
     * Empties the selection without notifying the adapter or the selection listener.
     */
    public void clearSelection() {
        if (this.selectedItems != null) {
            this.selectedItems.clear();
        }
    }

    /**
     * The index comes first, e.g. index 0 and key k give "0_k".
     */
    private String makeCacheKey(String key, int index) {
        return index + "_" + key;
    }


    /**
     * Looks bitmapCache up with makeCacheKey, i.e. faceIndex_imagePath, and returns null when
     * there is no entry.
     */
    public Bitmap getCachedBitmap(String imagePath, int faceIndex) {
        if (this.bitmapCache != null && this.bitmapCache.containsKey(makeCacheKey(imagePath, faceIndex))) {
            return this.bitmapCache.get(makeCacheKey(imagePath, faceIndex));
        }
        return null;
    }
}
