/*
 * Supplies the two list sizes and the position comparisons that DiffCalculator makes while walking
 * the lists.
 */
package com.tencent.gallerymanager.util.diff;

public abstract class DiffCallback {
    public abstract int getOldListSize();

    public abstract int getNewListSize();

    public abstract boolean areItemsTheSame(int oldItemPosition, int newItemPosition);

    public abstract boolean areContentsTheSame(int oldItemPosition, int newItemPosition);
}
