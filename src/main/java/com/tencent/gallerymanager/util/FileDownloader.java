/*
 * Downloads a URL to a file through the project's HttpClient and maps each outcome to an integer
 * code in DownloadResult. The checks run in order: the arguments, then the existing-file policy,
 * then the response, then free space, and finally the streamed copy. An interrupted read is turned
 * into an InterruptedException instead of a code, with the file deleted. The finally block closes
 * the response and both streams on every exit.
 */
package com.tencent.gallerymanager.util;

import android.text.TextUtils;

import common.foundation.network.http.HttpClient;
import common.foundation.network.http.download.DownloadRequest;

import com.tencent.gallerymanager.fileutil.StorageUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.Response;

public class FileDownloader {
    public static class DownloadResult {
        // 下载错误码
        // 0：下载成功
        // 1：下载Url为空
        // 2：下载目录为空
        // 3：下载目标文件名为空
        // 4：服务器响应失败
        // 5：目标文件已存在
        // 6：下载异常,包括IOException
        // 7：空间不足
        // 8：写入文件中断
        public int code = 0;
    }

    /**
     * 下载文件并返回结果码
     *
     * @param shouldExists 为true时删除已存在的目标文件，为false时目标文件已存在则直接返回
     */
    public static DownloadResult downloadFile(String url, String path, String fileName, boolean shouldExists, String tag) throws InterruptedException {
        // Arguments are checked in order, so a call with both url and path empty reports 1.
        DownloadResult result = new DownloadResult();
        if (TextUtils.isEmpty(url)) {
            result.code = 1;
            return result;
        }
        if (TextUtils.isEmpty(path)) {
            result.code = 2;
            return result;
        }
        if (TextUtils.isEmpty(fileName)) {
            result.code = 3;
            return result;
        }
        File destDir = new File(path, fileName);
        // Both branches finish before any request is made, so code 5 costs no network traffic.
        if (shouldExists) {
            if (destDir.exists()) {
                destDir.delete();
            }
        } else {
            if (destDir.exists()) {
                result.code = 5;
                return result;
            }
        }

        Response response = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        try {
            DownloadRequest request = HttpClient.newRequest().tag(tag).url(url).build();
            request.setTimeout(5000L);
            response = request.execute();
            // A response without a body or with a status outside 2xx gives code 4, and nothing is
            // written to disk.
            if (response.body() != null && response.isSuccessful()) {
                // OkHttp reports -1 for an unknown length; the byte count is then not checked
                // against it.
                long totalSize = response.body().contentLength();
                if (!StorageUtil.hasEnoughSpace(totalSize)) {
                    result.code = 7;
                    return result;
                }
                // Missing parent folders are created first. FileOutputStream with append false
                // then truncates any old content, so the file holds only this download.
                destDir.getAbsoluteFile().getParentFile().mkdirs();
                destDir.createNewFile();
                bis = new BufferedInputStream(response.body().byteStream());
                bos = new BufferedOutputStream(new FileOutputStream(destDir, false));
                byte[] buff = new byte[1024 * 8];
                long curSize = 0;
                int read;
                while ((read = bis.read(buff)) != -1) {
                    // curSize counts the bytes actually written, for the length check after the
                    // loop.
                    curSize += read;
                    bos.write(buff, 0, read);
                }
                bos.flush();
                // On code 8 (and on 6) the partial file is deleted, so a later call with
                // shouldExists false downloads it again.
                if (totalSize >= 0 && totalSize != curSize) {
                    destDir.delete();
                    result.code = 8;
                    return result;
                }
            } else {
                result.code = 4;
                return result;
            }
            // 下载成功
            result.code = 0;
            return result;
        } catch (InterruptedIOException ioe) {
            destDir.delete();
            throw new InterruptedException(ioe.toString());
        } catch (IOException e) {
            e.printStackTrace();
            destDir.delete();
            result.code = 6;
        } finally {
            try {
                // Closing the response also releases its body stream, which is the stream that bis
                // wraps.
                if (response != null && response.body() != null) {
                    response.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException ex) {

                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ex) {

                }
            }
        }
        // Reached only from the IOException catch; every other path returns inside try or throws.
        return result;
    }
}
