/*
 * Runs a drag handle beside a photo grid: a touch on the handle starts a drag, and moving the
 * finger scrolls the RecyclerView to the matching point and labels the handle with the year and
 * month of the date group at the handle's height. The handle is created lazily by getHandle, and
 * the scroll callbacks from FastScrollerBase reach it only after that and only while the content
 * is taller than the view. The date label works with three adapter kinds, each of which looks up a
 * DateGroupInfo through getDateIndexer using the handle's y. A report goes out once per drag.
 */
package com.tencent.gallerymanager.ui.components.damufastscroller;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bean.DateGroupInfo;
import com.tencent.gallerymanager.g.DataReporter;
import com.tencent.gallerymanager.ui.a.AlbumAdapter;
import com.tencent.gallerymanager.ui.a.PhotoAdapter;
import com.tencent.gallerymanager.ui.a.TimelineAdapter;
import com.tencent.gallerymanager.ui.components.damufastscroller.a.FastScrollerBase;
import com.tencent.gallerymanager.ui.components.damufastscroller.a.ScrollHandle;

public class PhotoThumbTimelineFastScroller extends FastScrollerBase {

    /**
     * Created on the first getHandle call; the scroll and touch callbacks check it for null before
     * use.
     */
    private TimelineScrollHandle handle;
    /**
     * Set by the first move of a drag and cleared on up or cancel, so report 80081 goes out once
     * per drag no matter how many moves follow.
     */
    private boolean hasReportedDrag = false;

    public PhotoThumbTimelineFastScroller(Context context) {
        super(context);
    }

    public PhotoThumbTimelineFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoThumbTimelineFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getScrollerLayoutID() {
        return R.layout.damu_fastscroller_layout;
    }

    @Override
    protected ScrollHandle getHandle() {
        if (handle == null) {
            handle = new TimelineScrollHandle(this, R.id.scroll_handle, R.id.date_text, R.id.sub_date_text);
        }
        return handle;
    }

    @Override
    protected void onScrollStateChanged(RecyclerView recyclerView, int cNewState) {
        // State changes reach the handle only when the list can scroll.
        if (handle != null && canScroll(recyclerView)) {
            handle.onScrollStateChanged(cNewState);
        }
    }

    @Override
    protected void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The date text is refreshed on scroll only while the handle is being dragged; other
        // scrolling leaves it unchanged.
        if (handle != null && handle.isDragging() && canScroll(recyclerView)) {
            updateDateFromPosition();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        // When the content fits in the view, the touch is left entirely to the base class.
        if (!canScroll(getRecyclerView())) {
            handled = super.onTouchEvent(event);
        } else {
            float yCurrentPosition;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (handle != null) {
                        float yHandle = handle.getHandleView().getY();
                        float hHandle = handle.getHandleView().getHeight();
                        float yTouch = event.getY();
                        // A drag starts only when the down event lands within the handle's span: a
                        // handle at y=200 with height 60 accepts touches from 200 to 260.
                        if (yTouch >= yHandle && yTouch <= yHandle + hHandle && !handle.isDragging()) {
                            handle.startDrag();
                            updateDateFromPosition();
                        }
                    }
                    handled = super.onTouchEvent(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // a move is consumed here and never passed to the parent
                    if (handle != null && handle.isDragging()) {
                        yCurrentPosition = event.getY();
                        // The finger is held a third of the way down the handle: with a 60 px
                        // handle and a touch at 500, both the handle and the list position use
                        // 480.
                        yCurrentPosition = yCurrentPosition - handle.getHandleView().getHeight() / 3.0F;
                        moveHandleTo(yCurrentPosition, 0);
                        setRecyclerViewPosition(yCurrentPosition);
                        if (!hasReportedDrag) {
                            DataReporter.report(80081);
                            hasReportedDrag = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                // Up and cancel end the drag and reset the report flag, then fall through to
                // default so the base class sees them too.
                case MotionEvent.ACTION_UP:
                    if (handle != null) {
                        handle.stopDrag();
                    }
                    hasReportedDrag = false;
                default:
                    handled = super.onTouchEvent(event);
                    break;
            }
        }

        return handled;
    }

    void updateDateFromPosition() {
        // The three branches differ only in the adapter cast. A null group keeps the previous
        // text, and any other adapter type changes nothing; the callers only reach this once
        // handle exists.
        if (getRecyclerView().getAdapter() instanceof TimelineAdapter) {
            DateGroupInfo groupInfo = (DateGroupInfo) ((TimelineAdapter) getRecyclerView().getAdapter()).getDateIndexer().getItemAt(handle.getHandleView().getY());
            if (groupInfo != null) {
                String year = groupInfo.year;
                String month = groupInfo.month;
                handle.setDateText(year, month);
            }
        } else if (getRecyclerView().getAdapter() instanceof AlbumAdapter) {
            DateGroupInfo groupInfo = (DateGroupInfo) ((AlbumAdapter) getRecyclerView().getAdapter()).getDateIndexer().getItemAt(handle.getHandleView().getY());
            if (groupInfo != null) {
                String year = groupInfo.year;
                String month = groupInfo.month;
                handle.setDateText(year, month);
            }
        } else if (getRecyclerView().getAdapter() instanceof PhotoAdapter) {
            DateGroupInfo groupInfo = (DateGroupInfo) ((PhotoAdapter) getRecyclerView().getAdapter()).getDateIndexer().getItemAt(handle.getHandleView().getY());
            if (groupInfo != null) {
                String year = groupInfo.year;
                String month = groupInfo.month;
                handle.setDateText(year, month);
            }
        }
    }

    private boolean canScroll(RecyclerView mRecyclerViewTimeline) {
        // True when there is no RecyclerView or when the visible extent differs from the total
        // range: a range of 5000 with an extent of 1800 can scroll, while equal values cannot.
        return mRecyclerViewTimeline == null
                || mRecyclerViewTimeline.computeVerticalScrollExtent() != mRecyclerViewTimeline.computeVerticalScrollRange();
    }
}
