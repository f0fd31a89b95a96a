/*
 * Shows a horizontal strip of thumbnails for one piece of moment content, with a draggable
 * TimeControlBar drawn over it, and turns the bar's pixel span back into a clip length and start
 * stored in the ContentInfo. setContentInfo builds the real cells: video frames from
 * VideoThumbnailRetriever, repeated copies of one image, or blank cells. The adapter wraps them in
 * a half-screen-wide padding cell at each end. After every scroll and layout, updateVisibleRange
 * recomputes the pixel span covered by the real cells. That span and totalDuration give the
 * pixels-per-millisecond ratio that layoutTimeBar uses to place the bar and that the bar's
 * listener uses to turn its edges back into times, which are passed to the ContentClipCallback.
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.main.moment.drawable.FilterPlayerDrawable;
import com.tencent.gallerymanager.ui.main.moment.model.ContentInfo;
import com.tencent.gallerymanager.ui.main.moment.preview.VideoThumbnailRetriever;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class MomentContentClipView extends ViewGroup {
    private final static String TAG = MomentContentClipView.class.getSimpleName();
    /**
     * Real cells only; the adapter adds a padding cell before and after them, so adapter position
     * p maps to index p - 1 here.
     */
    private ArrayList<ClipItem> items;
    private VideoThumbnailRecyclerView.OnRangeChangedListener rangeChangedListener;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TimeControlBar timeControlBar;
    private ThumbnailAdapter adapter;
    /**
     * Default pixel width of a normal cell; updateVisibleRange adds up ClipItem widths, which
     * start at this value.
     */
    public static int thumbnailWidth = GalleryActionUtils.dpToPxNoActivity(60f);
    public static int thumbnailHeight = GalleryActionUtils.dpToPxNoActivity(45f);
    private GlideImageLoader imageLoader;
    /**
     * Multiplier on the number of repeated cells built for image and blank content; at 1 there is
     * one cell per 30 frames of totalDuration.
     */
    public static float timeScale = 1f;
    /**
     * Pixel edges of the run of real cells, in this view's coordinates, as last computed by
     * updateVisibleRange; both stay 0 until a range has been computed.
     */
    private int visibleLeft;
    private int visibleRight;
    /**
     * Milliseconds the whole run of real cells stands for; buildClipItems never leaves it at zero
     * when given a non-null contentInfo.
     */
    private int totalDuration;
    private ContentInfo contentInfo;
    /**
     * Selected clip length in milliseconds, taken from contentInfo.startIndex as a frame count at
     * 30 per second; layoutTimeBar sizes and labels the bar from it.
     */
    private int duration;
    private ContentClipCallback contentCallback;


    /**
     * Receives thumbnail paths that the retriever delivers later, builds cells from them, and
     * posts the list swap and adapter notify to the view's UI queue.
     */
    private VideoThumbnailRetriever.ThumbnailCallback extractListener = new VideoThumbnailRetriever.ThumbnailCallback() {
        @Override
        public void onThumbnailsReady(String path, final List<String> list) {
            final ArrayList<ClipItem> cache = new ArrayList<>();
            for (final String thumbPath : list) {
                final ClipItem item = new ClipItem();
                final AbsImageInfo imageInfo = new ImageInfo();
                imageInfo.path = thumbPath;
                item.imageInfo = imageInfo;
                cache.add(item);
            }

            post(new Runnable() {
                @Override
                public void run() {
                    updateItems(cache);
                }
            });
        }

        private void updateItems(ArrayList<ClipItem> items) {
            MomentContentClipView.this.items.clear();
            MomentContentClipView.this.items.addAll(items);
            adapter.notifyDataSetChanged();
            recyclerView.scrollBy(0, 0);
        }
    };


    public MomentContentClipView(Context context) {
        this(context, null);
    }

    public MomentContentClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MomentContentClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    /**
     * Off-screen cells have no views to measure, so this starts from the first fully visible cell
     * and extrapolates: it subtracts the widths of the real cells before it and adds the widths of
     * those after it. For example, if the first fully visible position is 3 with its left edge at
     * 100, and cells 1 and 2 are 60 px wide, regionLeft is 100 - 60 - 60 = -20. With a count of 2
     * or less, only the padding cells exist and nothing is reported.
     */
    private void updateVisibleRange() {
        int count = adapter.getItemCount();
        if (count <= 2) {
            return;
        }

        int firstPos = layoutManager.findFirstCompletelyVisibleItemPosition();
        ThumbnailHolder firstHolder = findThumbnailHolder(firstPos);
        if (firstHolder == null) {
            return;
        }
        int regionLeft;
        // Position 0 is the start padding cell, and its right edge is exactly where the first real
        // cell begins.
        if (firstPos == 0) {
            regionLeft = firstHolder.itemView.getRight();
        } else {
            regionLeft = firstHolder.itemView.getLeft();
            // The loop stops at 1 so the start padding cell's width is never subtracted.
            for (int i = firstPos - 1; i >= 1; i--) {
                ClipItem item = adapter.getItem(i);
                if (item == null) {
                    continue;
                }
                regionLeft -= item.width;
            }
        }
        String firstLeft = "firstLeft" + regionLeft;


        int regionRight;
        int lastViewPos = count - 1;
        // When only the end padding cell is fully visible, its left edge is where the last real
        // cell ends.
        if (firstPos == lastViewPos) {
            regionRight = firstHolder.itemView.getLeft();
        } else {
            regionRight = firstHolder.itemView.getRight();
            // The loop stops at count - 2 so the end padding cell's width is never added.
            for (int i = firstPos + 1; i <= count - 2; i++) {
                ClipItem item = adapter.getItem(i);
                if (item == null) {
                    continue;
                }
                regionRight += item.width;
            }
        }
        String lastRight = "lastRight:" + regionRight;

        // Only a real change is reported, so repeated scroll and layout callbacks with the same
        // span do not reset the bar's range.
        if (regionLeft != visibleLeft || regionRight != visibleRight) {
            visibleLeft = regionLeft;
            visibleRight = regionRight;
            if (rangeChangedListener != null) {
                rangeChangedListener.onRangeChanged(regionLeft, regionRight);
            }
        }
    }

    /**
     * Returns the real cells for the content and, as a side effect, sets duration and
     * totalDuration. There are three cases: an overlay with video, an overlay with an image, and
     * no overlay. A null contentInfo, or a null image info under an overlay, returns an empty list
     * and leaves both durations unchanged.
     */
    private ArrayList<ClipItem> buildClipItems(ContentInfo contentInfo) {
        ArrayList<ClipItem> allCanditateItems = new ArrayList<>();
        //解析content为itemInfo
        if (contentInfo == null) {
            return allCanditateItems;
        }

        FilterPlayerDrawable drawable = contentInfo.overlayLayer;
        if (drawable != null) {
            AbsImageInfo imageInfo = contentInfo.getImageInfo();
            if (imageInfo == null) {
                return allCanditateItems;
            }

            //视频文件
            if (ImageInfoUtils.isVideo(imageInfo)) {
                // The default is written into contentInfo itself, so later reads of startIndex see
                // 30 as well.
                if (contentInfo.startIndex == 0) {
                    contentInfo.startIndex = 30;//default: 30 frames
                }
                // For example, a startIndex of 45 gives 45 * 1000 / 30 = 1500 ms.
                duration = contentInfo.startIndex * 1000 / 30;
                // The larger of imageInfo.cloudId and duration is taken, so the selection is never
                // longer than the strip.
                totalDuration = (int) (imageInfo.cloudId > duration ? imageInfo.cloudId : duration);
                if (totalDuration == 0) {
                    totalDuration = 1000;
                }
                // The returned paths fill the strip now; extractListener replaces them if the
                // retriever calls back later.
                List<String> videoThumbnails = VideoThumbnailRetriever.getInstance().getThumbnails(imageInfo.path, 0, totalDuration, extractListener);
                for (String thumbPath : videoThumbnails) {
                    ClipItem item = new ClipItem();
                    AbsImageInfo img = new ImageInfo();
                    img.path = thumbPath;
                    item.imageInfo = img;
                    allCanditateItems.add(item);
                }
                return allCanditateItems;
            } else {
                ClipItem clipItem = new ClipItem();
                clipItem.imageInfo = imageInfo;
                allCanditateItems.add(clipItem);
                // At least 20 groups of 30 frames are used, and startIndex / 30 truncates. For
                // example, a startIndex of 300 gives max(20, 10) * 30 = 600 frames, so
                // totalDuration is 20000 ms and there are 20 cells. A startIndex of 900 gives 900
                // frames, 30000 ms and 30 cells.
                int frameCount = Math.max(20, contentInfo.startIndex / 30) * 30;
                totalDuration = frameCount * 1000 / 30;
                duration = contentInfo.startIndex * 1000 / 30;
                int needCount = Math.round(timeScale * (frameCount / 30.0f));
                // One cell is already in the list, so needCount - 1 copies are added, all sharing
                // the same imageInfo.
                if (needCount > 1) {
                    for (int i = 0; i < needCount - 1; i++) {
                        allCanditateItems.add(new ClipItem(clipItem));
                    }
                }
                return allCanditateItems;
            }
        } else {
            // Without an overlay there is a fixed 150 frames (5000 ms) of blank cells; at
            // timeScale 1 that is round(5) = 5 cells.
            ClipItem defaultItem = new ClipItem();
            defaultItem.imageInfo = null;
            allCanditateItems.add(defaultItem);
            totalDuration = 150 * 1000 / 30;
            duration = contentInfo.startIndex * 1000 / 30;
            int needCount = Math.round(timeScale * (150 / 30.0f));
            if (needCount > 1) {
                for (int i = 0; i < needCount - 1; i++) {
                    allCanditateItems.add(new ClipItem(defaultItem));
                }
            }
            return allCanditateItems;
        }
    }

    private class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnailView;
        public View maskView;

        public ThumbnailHolder(View itemView) {
            super(itemView);
            if (itemView == null) return;
            thumbnailView = (ImageView) itemView.findViewById(R.id.video_thumbnail);
            maskView = itemView.findViewById(R.id.mask);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            getLayoutPosition();
        }
    }

    /**
     * One strip cell; type marks the two padding cells, and width is in pixels and feeds the sums
     * in updateVisibleRange.
     */
    public class ClipItem {
        public static final int TYPE_START = 1;
        public static final int TYPE_END = 3;
        public static final int TYPE_NORMAL = 2;
        public AbsImageInfo imageInfo;
        public int width;
        public int type;

        public ClipItem() {
            imageInfo = null;
            width = thumbnailWidth;
            type = TYPE_NORMAL;
        }

        /**
         * Falls back to the defaults when item is null; the imageInfo reference is shared, not
         * cloned.
         */
        public ClipItem(ClipItem item) {
            this();
            if (item != null) {
                imageInfo = item.imageInfo;
                type = item.type;
                width = item.width;
            }
        }
    }

    /**
     * Adds a half-screen padding cell at position 0 and at the last position, so the first and
     * last real cells can scroll toward the middle of the screen.
     */
    private class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailHolder> {
        private ClipItem edgeStartItem;
        private ClipItem edgeEndItem;
        /**
         * Position whose mask is shown; -1 matches no position.
         */
        private int selectedPosition = -1;

        @Override
        public int getItemCount() {
            return items.size() + 2;
        }

        @Nullable
        public ClipItem getItem(int pos) {
            // Padding cells are created on first request and kept, so their width reflects the
            // screen width at that moment.
            if (pos == 0) {
                if (edgeStartItem == null) {
                    edgeStartItem = createEdgeItem(true);
                }
                return edgeStartItem;
            } else if (pos == getItemCount() - 1) {
                if (edgeEndItem == null) {
                    edgeEndItem = createEdgeItem(false);
                }
                return edgeEndItem;
            } else {
                ClipItem item = null;
                try {
                    // An index outside items is logged and yields null; onBindViewHolder and
                    // updateVisibleRange skip null cells.
                    item = items.get(pos - 1);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                return item;
            }
        }

        @Override
        public void onBindViewHolder(ThumbnailHolder holder, int pos) {
            ClipItem item = getItem(pos);
            if (item == null) {
                return;
            }

            // Padding cells are transparent and show no image; bound views are recycled, so the
            // image is cleared explicitly.
            if (item.type == ClipItem.TYPE_START || item.type == ClipItem.TYPE_END) {
                holder.thumbnailView.setBackgroundColor(GalleryActionUtils.getColorCompat(R.color.transparent));
                holder.thumbnailView.setImageDrawable(null);
            } else {
                holder.thumbnailView.setBackgroundColor(GalleryActionUtils.getColorCompat(R.color.gray_bg_color));
                if (item.imageInfo != null) {
                    imageLoader.displayThumbnail(holder.thumbnailView, item.imageInfo);
                } else {
                    holder.thumbnailView.setImageDrawable(null);
                }
            }


            int height = thumbnailHeight;
            // The width comes from the cell, so padding cells span half the screen while the
            // height is fixed.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(item.width, height);
            params.topMargin = GalleryActionUtils.dpToPxNoActivity(3f);
            holder.thumbnailView.setLayoutParams(params);

            if (selectedPosition == pos) {
                holder.maskView.setVisibility(VISIBLE);
            } else {
                holder.maskView.setVisibility(GONE);
            }
        }

        @Override
        public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.moment_edit_video_thumbnail_item, null);
            return new ThumbnailHolder(v);
        }
    }

    private ClipItem createEdgeItem(boolean first) {
        ClipItem item = new MomentContentClipView.ClipItem();
        item.imageInfo = null;
        //half the screen width as edge padding
        item.width = ScreenUtils.getScreenWidth() / 2;
        if (first) {
            item.type = MomentContentClipView.ClipItem.TYPE_START;
        } else {
            item.type = MomentContentClipView.ClipItem.TYPE_END;
        }
        return item;
    }


    private int layoutLeft;
    private int layoutTop;
    private int layoutRight;
    private int layoutBottom;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutLeft = 0;
        layoutTop = 0;
        layoutRight = right - left;
        layoutBottom = bottom - top;
        recyclerView.layout(layoutLeft, layoutTop, layoutRight, layoutBottom);
    }

    /**
     * Rebuilds the cells and then posts layoutTimeBar to a later UI pass, because it depends on
     * the visibleLeft, visibleRight and totalDuration values this change feeds.
     */
    public void setContentInfo(ContentInfo info) {
        this.contentInfo = info;
        items.clear();
        items.addAll(buildClipItems(info));
        adapter.notifyDataSetChanged();
        post(new Runnable() {
            @Override
            public void run() {
                layoutTimeBar();
            }
        });
    }

    /**
     * Converts milliseconds to pixels with ratio = visible span / totalDuration, places the bar,
     * then scrolls so the bar is centred, or at the left edge if it is wider than the view. For
     * example, a 1200 px span over 20000 ms gives 0.06 px/ms, so 3000 ms becomes 180 px; in a 1080
     * px view, expectedLeft is (1080 - 180) / 2 = 450.
     */
    private void layoutTimeBar() {
        //计算当前timebar的位置
        float ratio = (visibleRight - visibleLeft) / (float) totalDuration;
        int left = Math.round(visibleLeft + ratio * (contentInfo.type / 1000));
        int durationPixels = Math.round(duration * ratio);
        timeControlBar.layout(left, layoutTop, left + durationPixels, layoutBottom);
        int expectedLeft = (layoutRight - layoutLeft - durationPixels) / 2 + layoutLeft;
        if (expectedLeft < layoutLeft) {
            expectedLeft = layoutLeft;
        }

        int needScrollDx = expectedLeft - left;
        // Scrolling reaches the scroll listener, which passes the opposite of the scrolled dx to
        // timeControlBar.scrollBy, so the bar moves together with the content.
        recyclerView.scrollBy(-needScrollDx, 0);
        timeControlBar.setText(formatSeconds(duration));
    }

    /**
     * Formats with one decimal place; 1500 ms gives 1.5s.
     */
    private String formatSeconds(int duration) {
        return String.format("%.1fs", duration / 1000f);
    }

    public void setMomentContetnClipCallBack(ContentClipCallback callback) {
        contentCallback = callback;
    }

    public void setOnRangeChangedListener(VideoThumbnailRecyclerView.OnRangeChangedListener rangeChangedListener) {
        this.rangeChangedListener = rangeChangedListener;
    }

    @Nullable
    private ThumbnailHolder findThumbnailHolder(int position) {
        // Returns null when no view holder is attached at that position, such as one scrolled off
        // screen.
        return (ThumbnailHolder) recyclerView.findViewHolderForAdapterPosition(position);
    }


    /**
     * The constructors call this; it must run before any other method because it creates items,
     * the adapter and both children. The bar is added after the RecyclerView so it is drawn on
     * top.
     */
    public void initViews() {
        items = new ArrayList<>();
        imageLoader = new GlideImageLoader<>(getContext());
        // Recomputes the visible span on every scroll.
        recyclerView = new RecyclerView(getContext()) {
            @Override
            public void onScrolled(int dx, int dy) {
                super.onScrolled(dx, dy);
                String str = "dx:" + dx + "| dy : " + dy;
                updateVisibleRange();
            }
        };

        layoutManager = new LinearLayoutManager(getContext()) {

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                // Exceptions thrown while laying out children are caught and logged here rather
                // than propagated.
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                // Also recomputes after each layout, so the span is known without any scroll, for
                // example right after setContentInfo.
                updateVisibleRange();
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ThumbnailAdapter();
        recyclerView.setAdapter(adapter);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(recyclerView, params);

        // This is the default range listener; setOnRangeChangedListener replaces it, and
        // timeControlBar then stops receiving whole and minimum ranges from here. The minimum
        // covers 800 ms: a 1200 px span over 20000 ms gives 1200 * 800 / 20000 = 48 px.
        rangeChangedListener = new VideoThumbnailRecyclerView.OnRangeChangedListener() {

            @Override
            public void onRangeChanged(int left, int right) {
                timeControlBar.setWholeRange(left, right);

                int regionWidth = right - left;
                int total = totalDuration;
                if (total == 0) {
                    total = 1000;
                }
                timeControlBar.setMinRange(Math.round(regionWidth * 800 / total));
            }
        };
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Moving the bar opposite to the scroll keeps it over the same thumbnails.
                if (Math.abs(dx) > 0) {
                    timeControlBar.scrollBy(-dx);
                }
            }
        });
        timeControlBar = new TimeControlBar(getContext());
        params = new ViewGroup.LayoutParams(GalleryActionUtils.dpToPxNoActivity(200f), ViewGroup.LayoutParams.MATCH_PARENT);
        addView(timeControlBar, params);

        timeControlBar.setOnRangeChangedListener(new TimeControlBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanges() {
                int left = timeControlBar.getLeft();
                int right = timeControlBar.getRight();
                int visibleRegionWidth = visibleRight - visibleLeft;
                float ratio = (float) totalDuration / visibleRegionWidth;
                int startPos = Math.round((left - visibleLeft) * ratio);
                int endPos = Math.round((right - visibleLeft) * ratio);
                timeControlBar.setText(formatSeconds(endPos - startPos));
            }

            @Override
            public void onRangeChanged() {
                int left = timeControlBar.getLeft();
                int right = timeControlBar.getRight();

                int visibleRegionWidth = visibleRight - visibleLeft;

                float ratio = (float) totalDuration / visibleRegionWidth;
                int startTime = Math.round((left - visibleLeft) * ratio);
                int endTime = Math.round((right - visibleLeft) * ratio);
                int length = endTime - startTime;
                contentInfo.startIndex = length * 30 / 1000;
                if (contentInfo.selected) {
                    contentInfo.defaultElement.endTime = contentInfo.defaultElement.startTime + contentInfo.startIndex;
                } else {
                    AbsImageInfo imageInfo = contentInfo.getImageInfo();
                    if (imageInfo == null) {
                        return;
                    }
                    if (ImageInfoUtils.isVideo(imageInfo) && contentInfo.type < (imageInfo.cloudId * 1000)) {
                        contentInfo.type = startTime * 1000;
                    } else {
                        contentInfo.type = 0;
                    }
                }
                // The callback is notified only after every field has been written; a null image
                // info returns earlier without notifying.
                if (contentCallback != null) {
                    contentCallback.onContentChanged(contentInfo);
                }
            }


        });
    }

    public static interface ContentClipCallback {
        void onContentChanged(ContentInfo info);
    }

}
