/*
 * Draws a filled horizontal divider between the rows of a RecyclerView, with no divider after the
 * last adapter item. getItemOffsets reserves dividerHeight pixels above every row and stores the
 * row's adapter position in its view tag. onDraw reads that tag to skip the last item, so layout
 * must have run getItemOffsets on each child before it is drawn. The strip painted below one row
 * falls into the gap reserved above the next row.
 */
package com.tencent.goldsystem.baopi.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private Paint dividerPaint;
    private float dividerHeight;
    private int leftInset;
    private int rightInset;

    public ListDividerDecoration(float dividerHeight, int dividerColor, int leftInset, int rightInset) {
        this.dividerHeight = dividerHeight;
        this.leftInset = leftInset;
        this.rightInset = rightInset;
        // Anti-aliased fill paint, created once and reused for every strip.
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Overwrites any other tag on the row view; onDraw unboxes it as an Integer.
        view.setTag(parent.getChildAdapterPosition(view));
        // The fractional part of the height is dropped here, while onDraw draws the full float
        // height.
        outRect.top = (int) dividerHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // The cast requires the list to use a LinearLayoutManager.
        final LinearLayoutManager lm = (LinearLayoutManager) parent.getLayoutManager();
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            // For 10 items, the row tagged 9 gets no divider.
            if ((int) child.getTag() == (lm.getItemCount() - 1)) continue;
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            float top = child.getBottom();
            float bottom = child.getBottom() + dividerHeight;
            // Example: a row spanning 0 to 1080 with insets 32 and 16 gives a strip from 32 to
            // 1064.
            float left = child.getLeft() + leftInset;
            float right = child.getRight() - rightInset;
            c.drawRect(left, top, right, bottom, dividerPaint);
        }
    }
}
