/*
 * Lays out exactly five children, picked by index, as a split panel: a top and a bottom panel that
 * meet at the vertical middle, a divider band across the middle, and two horizontally centred
 * buttons. gapHeight sets the band's height, and offsetY lifts each button above the line it rests
 * on. With any other child count, FrameLayout's normal layout is used instead.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.gallerymanager.R;

public class GifEntranceGroup extends FrameLayout {

    /**
     * 请保持与该类包含的子View的数量一致
     */
    private static int CHILD_COUNT = 5;

    private View topPanel;
    private View bottomPanel;
    private View dividerView;
    private View upButton;
    private View downButton;

    /**
     * Both values are in px from attributes and are 0 when missing; the indices below are
     * positions in the GifEntranceGroup styleable array.
     */
    private int offsetY = 0;
    private int gapHeight = 0;

    public GifEntranceGroup(@NonNull Context context) {
        this(context, null);
    }

    public GifEntranceGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifEntranceGroup(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GifEntranceGroup);
        offsetY = typedArray.getDimensionPixelSize(1, 0);
        gapHeight = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The children must be declared in the order top panel, bottom panel, divider, up button,
        // down button, because they are picked by index.
        if (getChildCount() == CHILD_COUNT) {
            topPanel = getChildAt(0);
            bottomPanel = getChildAt(1);
            dividerView = getChildAt(2);
            upButton = getChildAt(3);
            downButton = getChildAt(4);

            int parentWidth = getMeasuredWidth();
            int parentHeight = getMeasuredHeight();
            // Example: height 1000 and gapHeight 20 give a top panel from 0 to 510, a bottom panel
            // from 510 to 1000 and a divider from 490 to 510. The divider is child 2, so it draws
            // over the last 20 px of the top panel.
            topPanel.layout(0, 0, parentWidth, parentHeight / 2 + gapHeight / 2);
            bottomPanel.layout(0, parentHeight / 2 + gapHeight / 2, parentWidth, parentHeight);
            dividerView.layout(0, parentHeight / 2 - gapHeight / 2, parentWidth, parentHeight / 2 + gapHeight / 2);
            // The up button's bottom edge sits offsetY above the middle line, and the down
            // button's bottom edge sits offsetY above this view's bottom.
            upButton.layout((parentWidth - upButton.getMeasuredWidth()) / 2,
                    parentHeight / 2 - upButton.getMeasuredHeight() - offsetY,
                    (parentWidth + upButton.getMeasuredWidth()) / 2,
                    parentHeight / 2 - offsetY);
            downButton.layout((parentWidth - upButton.getMeasuredWidth()) / 2,
                    parentHeight - upButton.getMeasuredHeight() - offsetY,
                    (parentWidth + upButton.getMeasuredWidth()) / 2,
                    parentHeight - offsetY);

        } else {
            super.onLayout(changed, left, top, right, bottom);
        }

    }
}
