// Stand-in for the AMS dynamic-ad engine's downloader hook (com.tencent.ams.dsdk.download.DKDownloadManager).
package com.tencent.ams.dsdk.download;

public interface DKDownloadManager {
}
