/*
 * Shrinks each carousel item and shifts it according to its distance from the center. The center
 * item keeps full size, and items farther out get smaller and are pulled toward the center.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.view;

import android.view.View;

import androidx.annotation.NonNull;

public class CarouselScaleTransformer implements CarouselLayoutManager.ChildTransformer {
    @Override
    public ItemTransformation transformChild(@NonNull View child, float itemPositionToCenterDiff, int orientation) {
        // For distance d, scale = 2·(1 − atan(1+|d|)·2/π): d = 0 gives 1, d = 1 gives about 0.59,
        // and the scale falls toward 0 as |d| grows.
        float scale = (float) (2 * (-StrictMath.atan(1 + Math.abs(itemPositionToCenterDiff)) * (2d / Math.PI) + 1));

        float moveX = 0, moveY = 0;
        // 1 is the value of RecyclerView.VERTICAL, so vertical carousels shift on Y and all others
        // shift on X.
        if (1 == orientation) {
            moveY = Math.signum(itemPositionToCenterDiff) * (child.getMeasuredHeight() * (1 - scale) / 2f);

        } else {
            // The shift is half the size lost to scaling, with its sign taken from the side of the
            // center; for example, a 200 px wide item at d = 1 moves about 41 px.
            moveX = Math.signum(itemPositionToCenterDiff) * (child.getMeasuredWidth() * (1 - scale) / 2f);
        }
        return new ItemTransformation(scale, scale, moveX, moveY);
    }
}
