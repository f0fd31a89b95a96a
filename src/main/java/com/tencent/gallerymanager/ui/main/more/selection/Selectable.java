package com.tencent.gallerymanager.ui.main.more.selection;

/**
 * 多选接口
 */
public interface Selectable {

    /**
     * 判断选择状态
     *
     * @return 是否选择
     */
    boolean isSelected();
}
