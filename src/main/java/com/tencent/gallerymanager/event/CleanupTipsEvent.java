package com.tencent.gallerymanager.event;

/**
 * 清理提示：type 1 隐藏提示；size 为可清理的大小，show 表示是否显示。
 */
public class CleanupTipsEvent {
    public final int type;
    public final long size;
    public final boolean show;

    public CleanupTipsEvent(int type, long size, boolean show) {
        this.type = type;
        this.size = size;
        this.show = show;
    }
}
