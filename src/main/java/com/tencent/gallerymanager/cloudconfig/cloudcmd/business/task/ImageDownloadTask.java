package com.tencent.gallerymanager.cloudconfig.cloudcmd.business.task;

import android.text.TextUtils;

import com.tencent.wscl.wslib.log.WsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one image a cloud command names into filePath. The bytes go to a ".tmp" file beside
 * it first, so filePath only ever holds a complete image.
 */
public class ImageDownloadTask implements Runnable {
    private static final String TAG = ImageDownloadTask.class.getSimpleName();
    private final int id;
    private final String url;
    private final String filePath;

    public ImageDownloadTask(int id, String url, String filePath) {
        this.id = id;
        this.url = url;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            return;
        }
        File target = new File(filePath);
        File temp = new File(filePath + ".tmp");
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                WsLog.d(TAG, "download id = " + id + " failed, http " + response.code());
                return;
            }
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            if (!temp.renameTo(target)) {
                WsLog.d(TAG, "download id = " + id + " could not move to " + filePath);
            }
        } catch (Exception e) {
            WsLog.d(TAG, "download id = " + id + " error " + e.getMessage());
        } finally {
            temp.delete();
        }
    }
}
