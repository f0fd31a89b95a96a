/*
 * Fetches the patch file named in a LanvaLioConfig into the patch directory, verifies it and
 * reports each failure through ErrorLogger. downloadPatch first rejects a missing config, a
 * missing digest or a path outside the patch directory, then reuses an existing file whose MD5
 * matches. Otherwise it streams the HTTP body to disk and checks the length and the MD5. Only
 * after both checks pass does it remove every other file in the patch directory.
 */
package app.guard;

import android.text.TextUtils;

import app.lanvalio.CachePaths;
import app.lanvalio.ErrorLogger;

import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.fileutil.StorageUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import common.foundation.network.http.HttpClient;
import common.foundation.network.http.request.CallableRequest;
import common.foundation.network.http.request.HttpRequestBuilder;
import okhttp3.Response;

/**
 * 描述：0 下载成功或本地补丁摘要一致  1 存储空间不足  2 下载失败，文件大小或摘要不一致  3 下载失败，请求未成功  4 请求或写文件发生IO异常 5 补丁路径为空或不在补丁目录内 6 配置为空或缺少补丁摘要
 */
public class LanvaLioDownloader {

    /**
     * 删除旧的补丁
     */
    private static void deleteOldPatches(LanvaLioConfig lanvaLio) {
        // Keeps only the file whose name equals patchName; it runs after the new patch is
        // verified, so the previous patch survives a failed download.
        if (lanvaLio == null || TextUtils.isEmpty(lanvaLio.patchName)) {
            return;
        }
        File[] files = new File(CachePaths.getPatchDirPath()).listFiles();
        if (files == null || files.length < 1) {
            return;
        }

        for (File f : files) {
            if (!lanvaLio.patchName.equals(f.getName())) {
                if (!f.delete()) {
                    ErrorLogger.logCode(30);
                }
            }
        }

    }


    /**
     * Canonical paths resolve '..' and symlinks. Requiring the base plus a separator as prefix
     * rejects names that leave the directory, and the directory itself. For example, patchName
     * '../c' resolves to the config file and returns false.
     */
    private static boolean isInPatchDir(File file) {
        try {
            String base = new File(CachePaths.getPatchDirPath()).getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static int downloadPatch(LanvaLioConfig lanvaLio) {
        if (lanvaLio == null) {
            return 6;
        }

        // getPatchDirPath ends with a separator, so the name is appended directly as a child file.
        String patchFileName = CachePaths.getPatchDirPath() + lanvaLio.patchName;
        if (TextUtils.isEmpty(patchFileName)) {
            ErrorLogger.logCode(26);
            return 5;
        }

        if (TextUtils.isEmpty(lanvaLio.patchDigest)) {
            ErrorLogger.logCode(27);
            return 6;
        }


        File dstFile = new File(patchFileName);
        if (!isInPatchDir(dstFile)) {
            ErrorLogger.logCode(26);
            return 5;
        }
        if (dstFile.exists()) {
            // A matching file already on disk counts as success without a download;
            // deleteOldPatches is not called on this path.
            if (lanvaLio.patchDigest.equalsIgnoreCase(FileHashUtil.getFileMd5(dstFile))) {
                return 0;
            } else {
                dstFile.delete();
                ErrorLogger.logCode(28);
            }
        }

        BufferedInputStream is = null;
        BufferedOutputStream os = null;
        okhttp3.Response response = null;
        try {
            HttpRequestBuilder requestBuilder = HttpClient.newRequestBuilder();
            requestBuilder.url(lanvaLio.patchUrl);
            response = ((CallableRequest) requestBuilder).build().execute();
            if (response.isSuccessful()) {
                // contentLength is -1 when the server sends no length; the space check receives
                // that value as is, and the size check below is skipped for it.
                long astSize = response.body().contentLength();
                if (!StorageUtil.hasEnoughSpace(astSize)) {
                    ErrorLogger.logCode(25);
                    return 1;
                }


                is = new BufferedInputStream(response.body().byteStream());
                os = new BufferedOutputStream(new FileOutputStream(dstFile, false));

                byte data[] = new byte[8 * 1024];
                int count;
                int writeBytes = 0;
                while ((count = is.read(data)) != -1) {
                    writeBytes += count;
                    os.write(data, 0, count);
                }
                os.flush();
                // Compares the announced length with the bytes actually written; e.g. 4096
                // announced but 4000 received returns 2.
                if (astSize >= 0 && astSize != writeBytes) {
                    ErrorLogger.logCode(23);
                    return 2;
                }
                // The stream is closed and nulled before hashing, so the MD5 covers the complete
                // file and the finally block does not close it again.
                os.close();
                os = null;
                if (!lanvaLio.patchDigest.equalsIgnoreCase(FileHashUtil.getFileMd5(dstFile))) {
                    dstFile.delete();
                    ErrorLogger.logCode(28);
                    return 2;
                }

                deleteOldPatches(lanvaLio);
                return 0;
            } else {
                ErrorLogger.logCode(24);
                return 3;
            }
        } catch (IOException e) {
            // 请求或写文件失败
            ErrorLogger.logCode(22);
            return 4;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (response != null && response.body() != null) {
                    response.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
