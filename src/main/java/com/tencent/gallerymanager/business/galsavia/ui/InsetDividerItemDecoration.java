/*
 * Draws list dividers that are inset from the left and right edges, for a vertical list only.
 * onDraw checks that a layout manager and a drawable exist, then drawInsetDividers paints one
 * divider at the bottom of each attached child. The offsets are fixed in the constructor and are
 * measured from the padded edges or the raw edges, depending on clipToPadding.
 */
package com.tencent.gallerymanager.business.galsavia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class InsetDividerItemDecoration extends DividerItemDecoration {

    /**
     * Subtracted from the left edge position; endOffset is taken off the right edge position.
     */
    private int startOffset;
    private int endOffset;
    /**
     * A reused buffer that getDecoratedBoundsWithMargins fills for each child, so no Rect is
     * allocated per row on each draw.
     */
    private final Rect bounds = new Rect();

    public InsetDividerItemDecoration(Context context,  int startOffset, int endOffset) {
        // The orientation is fixed to VERTICAL, so the superclass reserves space below each item,
        // and drawInsetDividers assumes rows are stacked vertically.
        super(context, VERTICAL);
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    private void drawInsetDividers(Canvas canvas, RecyclerView parent) {
        // The save here and the restore at the end undo the clipRect, so later drawing on the same
        // canvas is not clipped.
        canvas.save();
        final int left;
        final int right;

        // With clipToPadding on, the divider is inset from the padded width by both offsets.
        // The canvas is clipped to the padded area.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft() + startOffset;
            right = parent.getWidth() - parent.getPaddingRight() - endOffset;
            canvas.clipRect(parent.getPaddingLeft(), parent.getPaddingTop(),
                    parent.getWidth() - parent.getPaddingRight(),
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0 + startOffset;
            // Without clipping, dividers may run into the padding. For example, width 1080,
            // startOffset 0 and endOffset 51 span x 0 to 1029.
            right = parent.getWidth() - endOffset;
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, bounds);

            // Adding translationY keeps the divider attached to a row while it is animating.
            // bounds.bottom includes the decoration offset and the margins.
            final int bottom = bounds.bottom + Math.round(child.getTranslationY());
            final int top = bottom - getDrawable().getIntrinsicHeight();

            getDrawable().setBounds(left, top, right, bottom);
            getDrawable().draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // With no layout manager there are no laid-out children to measure, and with no drawable
        // there is nothing to paint.
        if (parent.getLayoutManager() == null || getDrawable() == null) {
            return;
        }
        drawInsetDividers(c, parent);
    }
}
