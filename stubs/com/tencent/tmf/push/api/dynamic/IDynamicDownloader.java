// Stand-in for the TMF push SDK's downloader hook for the vendor push jar (com.tencent.tmf.push.api.dynamic.IDynamicDownloader).
package com.tencent.tmf.push.api.dynamic;

import java.io.File;

public interface IDynamicDownloader {
    void startDownload(String url, String name, String md5, String version, IDownloadCallback callback);

    interface IDownloadCallback {
        void onSuccess(File file, String md5, String name, String version);

        void onFail();
    }
}
