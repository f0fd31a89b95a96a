/*
 * Shows a scrollable strip of video thumbnails under a time bar and turns horizontal scrolling
 * into a start time in milliseconds. setData() must supply the video and times before the first
 * changed layout, because onLayout() builds the strip once from the laid-out width. The view's
 * width stands for duration milliseconds, so the strip is scaled to the full source length and
 * scrolled to startTime. After that, each scroll shifts startTime and reports it to the listener.
 */
package com.tencent.gallerymanager.ui.main.moment.imagecut;

import android.content.Context;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.main.moment.drawable.FilterPlayerDrawable;
import com.tencent.gallerymanager.ui.main.moment.edit.view.TimeControlBar;
import com.tencent.gallerymanager.ui.main.moment.edit.view.VideoThumbnailRecyclerView;
import com.tencent.gallerymanager.ui.main.moment.model.ContentInfo;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;

public class VideoEditTimeChoseView extends RelativeLayout {
    private int startTime;
    private int duration;
    private int layoutStartX;
    private int layoutEndX;

    private Context context;
    private VideoThumbnailRecyclerView thumbnailRecyclerView;
    private TimeControlBar timeControlBar;

    private TimeChangedListener timeChangedListener;

    /**
     * Target thumbnail width; setupThumbnails() replaces it with a width that fits a whole number
     * of thumbnails.
     */
    private float thumbWidth = GalleryActionUtils.dpToPxNoActivity(50.0F);
    private float thumbHeight = GalleryActionUtils.dpToPxNoActivity(60.0F);

    private boolean isSetup = false;

    /**
     * The fraction of a millisecond left over from the last scroll conversion, added into the next
     * one.
     */
    private float scrollRemainder = 0f;

    private AbsImageInfo imageInfo;

    public VideoEditTimeChoseView(Context context) {
        this(context, null);
    }

    public VideoEditTimeChoseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initChildViews();
    }

    private void initChildViews() {
        thumbnailRecyclerView = new VideoThumbnailRecyclerView(context, thumbWidth, thumbHeight);
        thumbnailRecyclerView.setNeedPaddingStartAndEnd(false);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(thumbnailRecyclerView, layoutParams);

        timeControlBar = new TimeControlBar(context);
        timeControlBar.setChangeEnabled(false);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(timeControlBar, layoutParams);
    }

    public Pair<Integer, Integer> getTime() {
        return new Pair<>(startTime, duration);
    }

    public void setData(AbsImageInfo imageInfo, int start, int duration) {
        this.imageInfo = imageInfo;
        startTime = start;
        // A negative start is clamped to 0; duration is kept as given.
        if (startTime < 0) {
            startTime = 0;
        }
        this.duration = duration;
    }

    @RequiresApi(api = VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // An unchanged layout keeps the existing strip. Children are laid out from 0 because their
        // coordinates are relative to this view.
        if (!changed) {
            return;
        }
        layoutStartX = l;
        layoutEndX = r;
        thumbnailRecyclerView.layout(0, 0, r - l, b - t);
        timeControlBar.layout(0, 0, r - l, b - t);
        setupThumbnails();
    }

    @RequiresApi(api = VERSION_CODES.JELLY_BEAN_MR1)
    private void setupThumbnails() {
        // Runs once. A missing imageInfo returns before isSetup is set, so a later changed layout
        // tries again.
        if (isSetup) {
            return;
        }
        ContentInfo contentInfo = new ContentInfo();
        ImageInfo imageInfo = (ImageInfo) this.imageInfo;
        if (imageInfo == null) {
            return;
        }
        contentInfo.imageInfo = imageInfo;
        // The source length in ms is the larger of cloudId and duration, so it never falls below
        // the visible window.
        float srcDuration = imageInfo.cloudId < duration ? duration : imageInfo.cloudId;
        float srcSeconds = srcDuration / 1000f;
        // Thirty per second of source, for example 900 for a 30 s source.
        contentInfo.startIndex = (int) (30f * srcSeconds);
        contentInfo.overlayLayer = new FilterPlayerDrawable(imageInfo, 0);
        ArrayList<ContentInfo> list = new ArrayList<>(1);
        list.add(contentInfo);
        float ratio = 0;
        float speed = 1;
        if (duration > 0) {
            // Pixels per ms across the view. Example: 1000 px for 10000 ms gives 0.1, so a 30000
            // ms source is 3000 px long. That length holds 20 thumbnails of 150 px, so thumbWidth
            // stays 150 and speed is 30/20 = 1.5 s per thumbnail.
            ratio = (layoutEndX - layoutStartX) / (float) duration;
            float scaledLength = srcDuration * ratio;
            float count = (int) scaledLength / (int) thumbWidth;
            thumbWidth = scaledLength / count;
            speed = srcSeconds / count;
        }
        thumbnailRecyclerView.setDataWithScale(list, speed, thumbWidth, -1);
        final float scrollRatio = ratio;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first scroll happens before the listener is added, so it leaves startTime
                // unchanged; 4000 ms at 0.1 px/ms scrolls 400 px.
                int scroll = (int) (scrollRatio * startTime);
                thumbnailRecyclerView.scrollBy(scroll, 0);
                thumbnailRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (Math.abs(dx) > 0) {
                            // Converts pixels back to ms. The fraction lost to truncation is carried
                            // to the next event, and only the lower bound of 0 is enforced.
                            float exact = dx / ((layoutEndX - layoutStartX) / (float) duration) + scrollRemainder;
                            // Example: at 0.3 px/ms a 1 px scroll is 3.333 ms, so 3 is added to
                            // startTime and 0.333 is carried.
                            int scroll = (int) exact;
                            scrollRemainder = exact - scroll;
                            startTime += scroll;
                            if (startTime < 0) {
                                // Clearing the carry here keeps a scroll past the start from
                                // shifting later moves.
                                startTime = 0;
                                scrollRemainder = 0f;
                            }
                            timeChangedListener.onTimeChanged(startTime, duration);
                        }
                    }
                });
            }
        }, 100L);
        isSetup = true;
    }

    public void setOnTimeChangedListener(TimeChangedListener listener) {
        timeChangedListener = listener;
    }

    public interface TimeChangedListener {
        void onTimeChanged(int startTime, int duration);
    }
}
