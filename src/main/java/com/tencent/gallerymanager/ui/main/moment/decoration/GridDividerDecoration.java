/*
 * Reserves and paints divider gaps between cells of a grid or staggered-grid RecyclerView.
 * getItemOffsets gives each cell room on its right and below it, sized from the divider drawable's
 * intrinsic width and height. An optional first item is treated as a header that gets only a
 * bottom gap. onDraw then paints a strip under and to the right of each attached child, before the
 * children themselves are drawn.
 */
package com.tencent.gallerymanager.ui.main.moment.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private Paint dividerPaint;

    /**
     * Replaced in the constructor by the drawable's intrinsic height and used as the thickness of
     * both painted strips.
     */
    private int dividerSize = 2;
    private Boolean skipFirst;

    public GridDividerDecoration(Context application, int resId, Boolean skipFirst) {
        divider = ContextCompat.getDrawable(application, resId);
        dividerSize = divider.getIntrinsicHeight();
        this.skipFirst = skipFirst;
    }

    /**
     * Returns -1 for layout managers other than the two grid kinds.
     */
    private int getSpanCount2(RecyclerView parent) {
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * Tells whether pos is in the last column. Grids and vertical staggered grids test (pos + 1) %
     * spanCount, so with 3 spans positions 2, 5 and 8 are last. Horizontal staggered grids round
     * the item count down to a multiple of spanCount: 10 items and 3 spans give 9, so only
     * position 9 counts. Other managers always give false.
     */
    private boolean isLastInRow(final RecyclerView parent, final int pos, final int spanCount
            , int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            if ((pos + 1) % spanCount == 0) {// 如果是最后一列，则不需要绘制右边

                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0)// 如果是最后一列，则不需要绘制右边
                {

                    return true;
                }
            } else {
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount)// 如果是最后一列，则不需要绘制右边
                {

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Paints a horizontal strip below each visible child. It runs from the child's left margin to
     * dividerSize past its right margin, so the corner under the vertical strip is also filled.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin + dividerSize;
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    /**
     * Paints a vertical strip to the right of each visible child, spanning its height including
     * top and bottom margins.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);

                divider.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int itemPosition = parent.getChildAdapterPosition(view);

        int spanCount = getSpanCount2(parent);

        int childCount = parent.getAdapter().getItemCount();
        // With skipFirst, item 0 gets only a bottom gap, and later positions are shifted down by
        // one so column checks ignore that first item.
        if (skipFirst) {
            if (itemPosition == 0) {
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
                return;
            }
            --itemPosition;
        }
        // Both outcomes reserve the divider's intrinsic width on the right and its intrinsic
        // height below.
        if (isLastInRow(parent, itemPosition, spanCount, childCount)) {
            outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
        }
    }

    /**
     * Decoration onDraw runs before the children are drawn, so these strips lie under the item
     * views.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawVertical(c, parent);
        drawHorizontal(c, parent);
    }
}
