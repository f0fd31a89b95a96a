/*
 * Stacks a horizontally scrolling strip of thumbnails with a draggable TimeControlBar above it,
 * and converts between bar pixels and milliseconds. setContents normalises the segment list and
 * feeds the strip; onLayout records the view's size and refreshes the strip. When the strip
 * reports its full pixel extent, the bar receives its bounds and minimum width and is
 * repositioned. Strip scrolling shifts the bar by the opposite amount. Dragging the bar's edges
 * recomputes startMills and durationMills and reports them to the listener; setRange converts in
 * the other direction.
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.ui.main.moment.model.ContentInfo;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;

public class TimeChoseView extends ViewGroup {
    /**
     * Thumbnail size in pixels. The first thumbWidth is handed to the strip's constructor, and
     * fixed spacing mode later replaces it with width / frameCount.
     */
    private float thumbWidth = GalleryActionUtils.dpToPxNoActivity(49f);
    private float thumbHeight = GalleryActionUtils.dpToPxNoActivity(60f);


    private VideoThumbnailRecyclerView thumbnailView;
    private TimeControlBar timeBar;

    // 画面参数
    private int left;
    private int top;
    private int right;
    private int bottom;

    // 参数数据
    private Context context;
    private ArrayList<ContentInfo> contents = new ArrayList<>();
    /**
     * Sum of each kept segment's length times 33, computed in setContents and used to scale the
     * thumbnails.
     */
    private int totalLength;
    private int frameCount;
    private boolean fixedSpacing;

    // 选中区间的起始时间和时长(毫秒)
    private int startMills;
    private int durationMills;

    private OnTimeChangedListener timeListener;

    public interface OnTimeChangedListener {
        public void onTimeChanged(int startMills, int durationMills);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        timeListener = listener;
    }



    public TimeChoseView(Context context) {
        this(context, null);
    }

    public TimeChoseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Example: 1500 becomes "1.5s".
     */
    private String formatTime(int millSeconds) {
        return String.format("%.1fs", millSeconds / 1000f);
    }
    /**
     * Maps milliseconds to pixels. With wholeL 0, wholeR 1000 and a total of 10000 ms, x is 0.1
     * px/ms, so a start of 2000 and a duration of 3000 place the bar at 200 to 500.
     */
    private void layoutTimeBar() {
        int wholeL = thumbnailView.getWholeLeft();
        int wholeR = thumbnailView.getWholeRight();
        float x = (wholeR - wholeL) / (float) thumbnailView.getTotalDurMills();
        int barLeft = Math.round(wholeL + startMills * x);
        int barRight = barLeft + Math.round(durationMills * x);
        timeBar.layout(barLeft, top, barRight, bottom);
    }

    /**
     * Example: a totalLength of 29700 over 10 frames gives a scale of 2.97. Before the first
     * layout, right - left is 0, so fixed spacing gives a real width only after onLayout calls
     * this again.
     */
    private void updateThumbnails() {
        float scale = 1;
        if (frameCount > 0) {
            scale = totalLength / 1000f / frameCount;
            if (fixedSpacing) {
                thumbWidth = (right - left) / (float) frameCount;
            }
        }
        // 缩略图展示
        thumbnailView.setDataWithScale(contents, scale, thumbWidth, frameCount);
    }

    protected void initViews() {
        // 缩略图视图对象
        thumbnailView = new VideoThumbnailRecyclerView(context, thumbWidth, thumbHeight);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(thumbnailView, lp);

        // 设置缩略图变化范围
        // 控制栏的最小范围对应800ms
        thumbnailView.setOnRangeChangedListener(new VideoThumbnailRecyclerView.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(int wholeL, int wholeR) {
                // 更新timebar的位置
                timeBar.setWholeRange(wholeL, wholeR);
                // 总持续时间
                int total = thumbnailView.getTotalDurMills();
                // 缩略图的长度
                int rangeLen = wholeR - wholeL;
                // The 800 ms minimum becomes pixels in integer arithmetic, which truncates before
                // rounding. For example, 800 * 1000 / 10000 gives 80 px.
                timeBar.setMinRange(Math.round(800 * rangeLen / total));
                layoutTimeBar();
            }
        });
        thumbnailView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Moving the bar by the opposite of the scroll keeps it over the same thumbnails.
                if (Math.abs(dx) > 0) {
                    timeBar.scrollBy(-dx);
                }
            }
        });
        thumbnailView.setNeedPaddingStartAndEnd(false);
        // 设置控制栏
        timeBar = new TimeControlBar(context);
        lp = new LayoutParams(GalleryActionUtils.dpToPxNoActivity(200f), LayoutParams.MATCH_PARENT);
        addView(timeBar, lp);

        // 控制栏显示时长
        timeBar.setText(formatTime(durationMills));
        timeBar.setOnRangeChangedListener(new TimeControlBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanges() {
                int barLeft = timeBar.getLeft();
                int barRight = timeBar.getRight();
                int wholeL = thumbnailView.getWholeLeft();
                int wholeR = thumbnailView.getWholeRight();

                // 计算得到每像素对应的时间
                float wholeDur = thumbnailView.getTotalDurMills() / (float) (wholeR - wholeL);

                // 由timebar相对缩略图的位置得到对应的毫秒数
                startMills = Math.round((barLeft - wholeL) * wholeDur);
                // Duration is the rounded right edge minus the rounded start, so start plus
                // duration always lands on the right edge's time. Example: edges 200 and 500 at 10
                // ms/px give a start of 2000 and a duration of 3000.
                durationMills = Math.round((barRight - wholeL) * wholeDur) - startMills;
                // 转换后更新控制杠显示的时间
                timeBar.setText(formatTime(durationMills));
                if (timeListener != null)
                {
                    // 回调通知
                    timeListener.onTimeChanged(startMills, durationMills);
                }
            }

            @Override
            public void onRangeChanged() {

            }
        });
    }
    /**
     * Normalises segments whose endIndex is a length. Example: (0,500), (300,400) and (400,100)
     * with totalMills 9000. The first is kept; the second trims the first's length to 300 and is
     * kept; the third ends at 500, before 700, and is dropped. The first then starts at 0 with
     * length 300, and the last gets 9000 - 300 = 8700. totalLength is (500+400)*33 = 29700, using
     * lengths taken before any trimming.
     */
    public void setContents(ArrayList<ContentInfo> contents, int totalMills, int frameNum,
                            boolean fixedSpacingMode) {
        if (contents == null || contents.isEmpty()) {
            return;
        }
        ContentInfo temp = null;
        ArrayList<ContentInfo> finalContents = new ArrayList<>(contents.size());
        int length = 0;
        for (int i = 0; i < contents.size(); i++) {
            ContentInfo content = contents.get(i);
            if (content != null)
            {
                int start = content.startIndex;
                int endMills = content.endIndex + start;

                temp = null;
                if (!finalContents.isEmpty()) {
                    temp = finalContents.get(finalContents.size() - 1);
                }

                if (temp != null) {
                    int lastStart = temp.startIndex;
                    // A segment ending before the last kept segment's end is skipped.
                    if (endMills < temp.endIndex + lastStart) {
                        continue;
                    }
                    // Cuts the previous kept segment so it ends where this one starts.
                    temp.endIndex = start - lastStart;
                }
                temp = new ContentInfo();
                temp.imageInfo = content.imageInfo;
                temp.startIndex = start;
                temp.endIndex = endMills - start;
                length += temp.endIndex * 33;
                finalContents.add(content);
            }
        }

        if (!finalContents.isEmpty()) {
            temp = finalContents.get(0);
            temp.endIndex += temp.startIndex;
            temp.startIndex = 0;
            temp = finalContents.get(finalContents.size() - 1);
            temp.endIndex = totalMills - temp.startIndex;
        }
        this.contents = finalContents;
        frameCount = frameNum;
        fixedSpacing = fixedSpacingMode;
        totalLength = length;
        updateThumbnails();
    }

    /**
     * 设置时间
     */
    public void setRange(int startMills, int durationMills) {
        // Only the duration is clamped, to what fits after the start. For example, a total of
        // 10000, a start of 8000 and a duration of 5000 give 2000.
        this.startMills = startMills;
        this.durationMills = durationMills;
        int total = thumbnailView.getTotalDurMills();
        if (this.durationMills > total - this.startMills) {
            this.durationMills = total - this.startMills;
        }
        timeBar.setText(formatTime(this.durationMills));
        layoutTimeBar();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        String msg = "onLayout, changed:" + changed;
        // Only the strip is laid out here. The bar's position comes from layoutTimeBar, strip
        // scrolling and its own drags.
        if (!changed) {
            return;
        }
        // Bounds, relative to this view, are stored before updateThumbnails because fixed spacing
        // divides right - left.
        left = 0;
        top = 0;
        right = r - l;
        bottom = b - t;
        updateThumbnails();
        // 位置信息变化
        thumbnailView.layout(left, top, right, bottom);
    }
}
