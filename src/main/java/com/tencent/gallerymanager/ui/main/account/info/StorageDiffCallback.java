/*
 * Tells ListAdapter how to diff StorageBean lists. Identity is full bean equality, including type
 * and listener, while content compares only title, url and size joined into one string.
 */
package com.tencent.gallerymanager.ui.main.account.info;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

public final class StorageDiffCallback extends DiffUtil.ItemCallback<StorageBean> {
    @Override
    public boolean areItemsTheSame(@NonNull StorageBean oldItem, @NonNull StorageBean newItem) {
        //对应的对象是否是同一个
        return oldItem.equals(newItem);
    }

    @Override
    public boolean areContentsTheSame(@NonNull StorageBean oldItem, @NonNull StorageBean newItem) {
        //对应的内容是否相同 因为闭包不能比较所以不比较它
        return (oldItem.getTitle() + oldItem.getUrl() + oldItem.getSize()).equals(newItem.getTitle() + newItem.getUrl() + newItem.getSize());
    }
}
