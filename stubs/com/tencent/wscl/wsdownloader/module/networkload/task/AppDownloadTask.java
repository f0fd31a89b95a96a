// Stand-in for the downloader SDK's app (APK) download task (com.tencent.wscl.wsdownloader): a NetworkLoadTask kind.
package com.tencent.wscl.wsdownloader.module.networkload.task;

public class AppDownloadTask extends NetworkLoadTask {
}
