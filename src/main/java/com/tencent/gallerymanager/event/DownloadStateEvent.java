package com.tencent.gallerymanager.event;

/**
 * DownloadService 的下载状态：0 开始，1 完成一张，2 全部完成，3 结束有失败，4 等待 Wi-Fi，5 无网络，6 本地空间不足；
 * 附带当前这一批的计数。
 */
public class DownloadStateEvent {
    public int state;
    public int downloadedCount;
    public int totalCount;
    public int existCount;

    public DownloadStateEvent(int state) {
        this.state = state;
    }
}
