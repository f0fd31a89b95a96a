/*
 * Tells RecyclerView's DiffUtil how member-space list entries relate. Identity is the user id plus
 * the status, while content equality uses the item's own equals.
 */
package com.tencent.gallerymanager.ui.main.sharespace.manager;

import androidx.recyclerview.widget.DiffUtil;

import com.tencent.gallerymanager.ui.main.sharespace.MemberSpaceItemInfo;

import kotlin.jvm.internal.Intrinsics;

public final class ShareSpaceItemDiffCallback extends DiffUtil.ItemCallback<MemberSpaceItemInfo> {
    @Override
    public boolean areContentsTheSame(
            MemberSpaceItemInfo oldItem, MemberSpaceItemInfo newItem) {
        Intrinsics.checkNotNullParameter(oldItem, "oldItem");
        Intrinsics.checkNotNullParameter(newItem, "newItem");
        return Intrinsics.areEqual(oldItem, newItem);
    }

    @Override
    public boolean areItemsTheSame(
            MemberSpaceItemInfo oldItem, MemberSpaceItemInfo newItem) {
        Intrinsics.checkNotNullParameter(oldItem, "oldItem");
        Intrinsics.checkNotNullParameter(newItem, "newItem");
        // The identity key joins uin and status, so uin 123 with status 1 gives "123_1". A status
        // change therefore counts as a different item, not an updated one.
        return Intrinsics.areEqual(oldItem.getUin() + "_" + oldItem.getStatus(),
                newItem.getUin() + "_" + newItem.getStatus());
    }
}
