// Stand-in for the feeds SDK's app download task (com.tencent.ep.feeds.api.download.DownloadTask): the package it installs and its state (0 not started, 7 running).
package com.tencent.ep.feeds.api.download;

public class DownloadTask {
    public String packageName;
    public int state;
}
