package com.tencent.gallerymanager.ui.main.more.event;

// 购买历史同步完成后发送，用来触发列表更新
public class HistoryChangedEvent {
}
