/*
 * Adds a fast scroller to a RecyclerView whose handle shows the date group of the item under it.
 * Touching the handle expands it, moving drags the handle and scrolls the list, and releasing
 * shrinks it; list scroll callbacks forward the scroll state to the handle and refresh its labels
 * while it is expanded. updateDateText() turns the handle's Y into an item through the scroller
 * held by the attached adapter and reads labels from that item or its parent. When the content
 * fits in the viewport, the handle ignores scrolling and touch.
 */
package com.tencent.gallerymanager.ui.components.damufastscroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.bean.DateGroupInfo;
import com.tencent.gallerymanager.model.AdItem;
import com.tencent.gallerymanager.model.CloudItem;
import com.tencent.gallerymanager.model.TextItem;
import com.tencent.gallerymanager.model.TimeLineItem;
import com.tencent.gallerymanager.ui.adapter.ClassifyAdapter;
import com.tencent.gallerymanager.ui.adapter.PhotoAdapter;
import com.tencent.gallerymanager.ui.adapter.SelectPhotoGridAdapter;
import com.tencent.gallerymanager.ui.adapter.TimelineAdapter;
import com.tencent.gallerymanager.ui.adapter.PrivacyAlbumTimelineAdapter;
import com.tencent.gallerymanager.ui.adapter.CloudTimelineAdapter;
import com.tencent.gallerymanager.ui.adapter.LocalTimelineAdapter;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.AbsDamuFastScroller;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.FastScrollHandle;
import com.tencent.gallerymanager.ui.main.moment.imagecut.ImageCutAdapter;

public class TimeLineFastScroller extends AbsDamuFastScroller {
    private DamuScrollHandle mHandle;
    /**
     * Makes the drag statistic report once per gesture: set on the first move, cleared on up or
     * cancel.
     */
    private boolean hasReportedDrag = false;

    @Override
    protected int getScrollerLayoutID() {
        return R.layout.damu_fastscroller_layout;
    }

    /**
     * Extent equals range when all content fits, so there is nothing to scroll; for example,
     * extent 1200 and range 1200 gives false, and range 3000 gives true. A null list counts as
     * scrollable.
     */
    private boolean isScrollable(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return true;
        }
        return recyclerView.computeVerticalScrollExtent() != recyclerView.computeVerticalScrollRange();
    }

    public TimeLineFastScroller(Context context) {
        super(context);
    }

    public TimeLineFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeLineFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollStateChanged2(RecyclerView recyclerView, int newState) {
        // Callbacks can come before getHandle() has built the handle; they are ignored until then.
        if (mHandle == null) {
            return;
        }
        if (!isScrollable(recyclerView)) {
            return;
        }
        mHandle.onScrollState(newState);
    }

    @Override
    protected void onScrolled2(RecyclerView recyclerView, int dx, int dy) {
        if (mHandle == null) {
            return;
        }

        // Labels are refreshed only while the handle is expanded, since only then are they shown.
        if (mHandle.isVisible()) {
            if (!isScrollable(recyclerView)) {
                return;
            }
            updateDateText();
        }
    }

    @Override
    protected FastScrollHandle getHandle() {
        // Built lazily, once; this view is passed as the handle's background, and the ids find the
        // handle and its two labels in this layout.
        if (mHandle == null)
            mHandle = new DamuScrollHandle(this, R.id.scroll_handle, R.id.date_text, R.id.sub_date_text);
        return mHandle;
    }

    void updateDateText() {
        // Each branch asks that adapter's scroller for the item at the handle's Y; a null result
        // leaves the labels unchanged. Headers supply their own labels, and other items take them
        // from their parent header.
        if (getRecyclerView().getAdapter() instanceof LocalTimelineAdapter) {
            TimeLineItem data = (TimeLineItem) ((LocalTimelineAdapter) getRecyclerView().getAdapter()).getScroller().convertOffset(mHandle.getHandleView().getY());
            if (data != null) {
                String title2, subtitle;
                if (data.isHeader()) {
                    title2 = data.subtitle;
                    subtitle = data.footnote;
                } else {
                    title2 = ((TimeLineItem) data.parent).subtitle;
                    subtitle = ((TimeLineItem) data.parent).footnote;
                }
                mHandle.setDates(title2, subtitle);
            }
        } else if (getRecyclerView().getAdapter() instanceof ImageCutAdapter) {
            TextItem data = (TextItem) ((ImageCutAdapter) getRecyclerView().getAdapter()).getFastScroller().convertOffset(mHandle.getHandleView().getY());
            if (data != null) {
                String title2, subtitle;
                if (data.isHeader()) {
                    title2 = data.title2;
                    subtitle = data.subtitle;
                } else {
                    title2 = ((TextItem) data.parent).title2;
                    subtitle = ((TextItem) data.parent).subtitle;
                }

                mHandle.setDates(title2, subtitle);

            }
        } else if (getRecyclerView().getAdapter() instanceof CloudTimelineAdapter) {
            TimeLineItem data = (TimeLineItem) ((CloudTimelineAdapter) getRecyclerView().getAdapter()).getFastScroller().convertOffset(mHandle.getHandleView().getY());
            if (data != null) {
                String title2, subtitle;
                if (data.isHeader()) {
                    title2 = data.subtitle;
                    subtitle = data.footnote;
                } else {
                    title2 = ((TimeLineItem) data.parent).subtitle;
                    subtitle = ((TimeLineItem) data.parent).footnote;
                }
                mHandle.setDates(title2, subtitle);
            }
        } else if (getRecyclerView().getAdapter() instanceof SelectPhotoGridAdapter) {
            TextItem data = (TextItem) ((SelectPhotoGridAdapter) getRecyclerView().getAdapter()).getFastScroller()
                    .convertOffset(mHandle.getHandleView().getY());
            // This branch also needs a parent, even for a header, before updating.
            if (data != null && data.parent != null) {
                String title2, subtitle;
                if (data.isHeader()) {
                    title2 = data.title2;
                    subtitle = data.subtitle;
                } else {
                    title2 = ((TextItem) data.parent).title2;
                    subtitle = ((TextItem) data.parent).subtitle;
                }

                mHandle.setDates(title2, subtitle);
            }
        } else if (getRecyclerView().getAdapter() instanceof TimelineAdapter) {
            // Here the item's own fields are used without a header check.
            TimeLineItem data = (TimeLineItem) ((TimelineAdapter) getRecyclerView().getAdapter()).getFastScroller().convertOffset(mHandle.getHandleView().getY());
            if (data != null) {
                String title2 = data.subtitle;
                String subtitle = data.footnote;
                mHandle.setDates(title2, subtitle);
            }
        } else if (getRecyclerView().getAdapter() instanceof PrivacyAlbumTimelineAdapter) {
            CloudItem data = (CloudItem) ((PrivacyAlbumTimelineAdapter) getRecyclerView().getAdapter()).getFastScroller().convertOffset(mHandle.getHandleView().getY());
            if (data != null) {
                String title2, subtitle;
                if (data.isHeader()) {
                    title2 = data.subtitle;
                    subtitle = data.footnote;
                } else {
                    title2 = ((CloudItem) data.parent).subtitle;
                    subtitle = ((CloudItem) data.parent).footnote;
                }
                mHandle.setDates(title2, subtitle);
            }
        } else if (getRecyclerView().getAdapter() instanceof ClassifyAdapter) {
            AdItem data = (AdItem) ((ClassifyAdapter) getRecyclerView().getAdapter()).getScroller().convertOffset(mHandle.getHandleView().getY());
            if (data != null) {
                String title2, subtitle;
                if (data.isHeader()) {
                    title2 = data.caption;
                    subtitle = data.footnote;
                } else {
                    title2 = ((AdItem) data.parent).caption;
                    subtitle = ((AdItem) data.parent).footnote;
                }
                mHandle.setDates(title2, subtitle);
            }
        } else if (getRecyclerView().getAdapter() instanceof PhotoAdapter
                && ((PhotoAdapter) getRecyclerView().getAdapter()).getScroller() != null) {
            // PhotoAdapter matches only when its scroller exists; the date group supplies year and
            // month as the two labels.
            DateGroupInfo groupInfo = (DateGroupInfo) ((PhotoAdapter) getRecyclerView().getAdapter()).getScroller().convertOffset(mHandle.getHandleView().getY());
            if (groupInfo != null) {
                mHandle.setDates(groupInfo.year, groupInfo.month);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 不可滑动时
        if (!isScrollable(getRecyclerView())) {
            // With nothing to scroll, events go straight to the base view and the handle does not
            // react.
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        String message = "LDM22 action:" + action;
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (mHandle != null) {
                    float top = mHandle.getHandleView().getY();
                    float bottom = top + mHandle.getHandleView().getHeight();
                    // A down inside the handle's vertical bounds expands it and fills its labels
                    // before any move; with the handle at y 200 and 60 px tall, y 230 hits and y
                    // 270 misses.
                    if (y >= top && y <= bottom) {
                        if (!mHandle.isVisible()) {
                            mHandle.show();
                            updateDateText();
                            scrollerVisible = false;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mHandle != null && mHandle.isVisible()) {
                    // Positions come from a point a third of the handle's height above the finger;
                    // with a 90 px handle, a touch at y 600 is used as 570.
                    y -= mHandle.getHandleView().getHeight() / 3f;
                    updateHandlePosition(y, 0); // 修改滑块的位置
                    setRecyclerViewPosition(y);// 滚动RecyclerView
                    // The listener gets a start callback on every move event, not once per drag.
                    if (listener != null) {
                        listener.onScrollStart();
                    }
                    scrollerVisible = true;
                    if (!hasReportedDrag) {
                        ReportFacade.addItem(80081);
                        hasReportedDrag = true;
                    }
                }
                // Move events are consumed here without reaching the base class, whether or not
                // the handle moved.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mHandle != null) {
                    scrollerVisible = false;
                    // Shrinks the handle to common width; the end of that animation queues the
                    // later shrink to short.
                    mHandle.hide();
                    if (listener != null) {
                        listener.onScrollEnd();
                    }
                }
                hasReportedDrag = false;
                break;
            default:
                // Any other action, such as an extra pointer, clears scrollerVisible.
                scrollerVisible = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
