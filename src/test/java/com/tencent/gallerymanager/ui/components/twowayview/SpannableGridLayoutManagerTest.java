package com.tencent.gallerymanager.ui.components.twowayview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpannableGridLayoutManagerTest {

    /** Spans as the photo adapters set them while binding: {rows, columns}. */
    private static final int[][] SPANS = {{1, 6}, {2, 2}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}};

    private static class SpanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = new View(parent.getContext());
            view.setLayoutParams(((RecyclerView) parent).getLayoutManager().generateLayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SpannableGridLayoutManager.LayoutParams lp = (SpannableGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            lp.setRowCol(SPANS[position][0], SPANS[position][1]);
            if (position == 0) {
                lp.setForceHeightSize(30);
            }
        }

        @Override
        public int getItemCount() {
            return SPANS.length;
        }
    }

    private View childAt(TwoWayView view, int position) {
        return view.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void placesItemsByTheirSpans() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TwoWayView view = new TwoWayView(activity);
        view.setOrientation(TwoWayLayoutManager.Orientation.VERTICAL);
        view.setAdapter(new SpanAdapter());
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 1000);

        assertTrue(view.getLayoutManager() instanceof SpannableGridLayoutManager);
        // header: full width, forced height
        View header = childAt(view, 0);
        assertEquals(0, header.getLeft());
        assertEquals(600, header.getWidth());
        assertEquals(30, header.getHeight());
        // 2x2 item: 100 px cells, under the header on the left
        View big = childAt(view, 1);
        assertEquals(0, big.getLeft());
        assertEquals(30, big.getTop());
        assertEquals(200, big.getWidth());
        assertEquals(200, big.getHeight());
        // 1x1 items fill the rest of the first rows beside it, then the next free row
        assertEquals(200, childAt(view, 2).getLeft());
        assertEquals(30, childAt(view, 2).getTop());
        assertEquals(500, childAt(view, 5).getLeft());
        assertEquals(30, childAt(view, 5).getTop());
        assertEquals(200, childAt(view, 6).getLeft());
        assertEquals(130, childAt(view, 6).getTop());
        assertEquals(500, childAt(view, 9).getLeft());
        assertEquals(130, childAt(view, 9).getTop());
        SpannableGridLayoutManager lm = (SpannableGridLayoutManager) view.getLayoutManager();
        assertEquals(0, lm.findFirstVisiblePosition());
        assertEquals(9, lm.findLastVisiblePosition());
    }

    @Test
    public void scrollsAndReportsVisiblePositions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TwoWayView view = new TwoWayView(activity);
        view.setAdapter(new SpanAdapter());
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 150);
        SpannableGridLayoutManager lm = (SpannableGridLayoutManager) view.getLayoutManager();
        assertEquals(0, lm.findFirstVisiblePosition());

        view.scrollBy(0, 120);
        // the header (0..30) is gone; the 2x2 item (30..230) stays
        assertEquals(1, lm.findFirstVisiblePosition());
        // the content is 230 px high: scrolling far stops at its end
        view.scrollBy(0, 1000);
        assertEquals(230 - 150, view.computeVerticalScrollOffset());
        assertEquals(9, lm.findLastVisiblePosition());
    }
}
