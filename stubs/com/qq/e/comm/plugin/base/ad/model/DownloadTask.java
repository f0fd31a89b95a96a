// Stand-in for the ad SDK's download task: an id, a URL and a status code.
package com.qq.e.comm.plugin.base.ad.model;

public class DownloadTask {
    private final int taskId;
    private final String url;
    private final int status;

    public DownloadTask(int taskId, String url, int status) {
        this.taskId = taskId;
        this.url = url;
        this.status = status;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }
}
