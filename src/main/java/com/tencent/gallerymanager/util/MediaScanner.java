/*
 * Asks the system media scanner to index one file. The constructor connects, the connected
 * callback starts a scan of the file's absolute path, and the completion callback disconnects, so
 * each instance scans once.
 */
package com.tencent.gallerymanager.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * 扫描单个媒体文件
 */

public class MediaScanner implements
        MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection mScannerConnection;
    private File mFile;

    public MediaScanner(Context context, File file) {
        mFile = file;
        mScannerConnection = new MediaScannerConnection(context, this);
        mScannerConnection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        mScannerConnection.scanFile(mFile.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        mScannerConnection.disconnect();
    }
}
