/*
 * Declares, with no implementation, what a photo grid needs from its data side: selection and
 * highlight marks, header views tied to item positions, holder creation and binding, item lookup,
 * a column count and moving items. The class is not a RecyclerView.Adapter itself, and subclasses
 * supply every method.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.model.CountInfo;

/**
 * T must extend CountInfo, so getItemAt and getItemAtOrNull return CountInfo subtypes.
 */
public abstract class PhotoAdapterBase<T extends CountInfo> {

    /**
     * 标记所选
     */
    public abstract void setSelected(int... positions);

    /**
     * 标记闪烁
     */
    public abstract void setHighlighted(int... positions);

    /**
     * 清楚选择
     */
    public abstract void clearSelection();

    /**
     * 清楚闪烁
     */
    public abstract void clearHighlight();

    /**
     * 创建新的头部视图
     *
     * @param itemPosition 头部视图对应的第一项位置
     * @param recyclerView RecyclerView
     */
    public abstract View createHeaderView(int itemPosition, ViewGroup recyclerView);

    public abstract RecyclerView.ViewHolder createHolder(@NonNull ViewGroup parent, int viewType);

    public abstract int getSelectedCount();

    public abstract T getItemAt(int pos);

    public abstract T getItemAtOrNull(int pos);

    public abstract int getColumnCount();

    /**
     * 重用头部视图
     */
    public abstract void bindHeaderView(int itemPosition, View header);

    /**
     * 绑定ViewHolder
     */
    public abstract void bindHolder(@NonNull RecyclerView.ViewHolder holder, int pos);

    /**
     * 交换两项位置
     */
    public abstract void moveItem(int fromPosition, int toPosition);

}
