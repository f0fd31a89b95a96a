/*
 * Caches splash ad images and videos as files under a splash_res directory in the app's files dir,
 * and reads them back. Each cached name is a key, the model's file name or an MD5 of the image URL
 * cut to its last path segment, then SEPARATOR, then the creation time in ms. isExpired reads that
 * time so that init can delete files older than seven days. init must run first: it sets rootPath
 * and the singleton, creates the directory and cleans it. saveADFiles downloads on a background
 * thread into a temp file and then copies it to the final name, which getFilePath later finds by
 * prefix for getADImage and getADVedio.
 */
package com.tencent.ep.splashAD.inner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.qq.e.comm.util.Md5Util;
import com.tencent.ep.splashAD.adpublic.SplashADProxy;
import com.tencent.qqpim.discovery.AdDisplayModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

/**
 * 负责开屏所需文件的存储和读取
 */
public class ADFileManager {

    /**
     * Joins the key and the creation time in cached names; getFilePath writes it and isExpired
     * splits on it. If it changed, names cached before would have no separator and would count as
     * expired.
     */
    private static final String SEPARATOR = "@@@";
    private static final String SPLASH_RES_DIR = "splash_res";
    private static final String TEMP_SUFFIX = "temp";

    private static ADFileManager instance;
    /**
     * Set only by init; every path helper builds on it, so nothing here works before init runs.
     */
    private static String rootPath; // 开屏广告资源的根目录


    private ADFileManager() {
    }


    private static boolean isExpired(String fileName) {
        String[] split = fileName.split(SEPARATOR);

        if (split == null) {
            return true;
        }

        if (split.length < 2) {
            return true;
        }

        long assetTime;
        try {
            assetTime = Long.parseLong(split[1]);
        } catch (NumberFormatException e) {
            return true;
        }

        // 将来的时间有问题
        if (assetTime > System.currentTimeMillis()) {
            return true;
        }

        // 7天前，过期删除
        return System.currentTimeMillis() - assetTime > 1000 * 60 * 60 * 24 * 7;
    }

    private boolean fileExists(String path) {
        File file = new File(path);

        return file.exists();
    }


    /**
     * Returns silently if the source is missing. Errors are printed and not rethrown; a target
     * left partly written is deleted, so it is never taken for a finished copy.
     */
    public static void copyFile(String s, String t) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            File sf = new File(s);

            if (!sf.exists()) {
                return;
            }
            int bytesum = 0;
            int byteread;
            in = new FileInputStream(s);
            out = new FileOutputStream(t);
            byte[] buffer = new byte[1444];
            while (true) {
                byteread = in.read(buffer);
                if (byteread != -1) {
                    bytesum += byteread;
                    System.out.println(bytesum);
                    out.write(buffer, 0, byteread);
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
            if (null != out) {
                new File(t).delete();
            }
        } finally {
            try {
                if (null != out) {
                    out.close();
                }
            } catch (Throwable throwable) {
                Log.e("ADFileManager", "[copyFile] finally error : " + throwable.getMessage());
            }

            try {
                if (null != in) {
                    in.close();
                }
            } catch (Throwable throwable) {
                Log.e("ADFileManager", "[copyFile] finally error : " + throwable.getMessage());
            }
        }
    }

    /**
     * Throws NullPointerException until init has assigned instance; it never creates one itself.
     */
    public static synchronized ADFileManager getInstance() {
        if (instance == null) {
            throw new NullPointerException("please call init() firstly!!");
        }

        return instance;
    }

    /**
     * 单次寿命过程中，只调用一次该方法
     */
    public static void init() {
        // rootPath must be set before ensureRootDir and cleanExpiredFiles, since both build their
        // File from it. Calling init again replaces the singleton and repeats the cleanup.
        rootPath = SplashADProxy.getContext().getFilesDir().getPath() + File.separator + SPLASH_RES_DIR;

        instance = new ADFileManager();
        ensureRootDir();
        cleanExpiredFiles();
    }

    public Bitmap getADImage(final AdDisplayModel adModel) {
        FileInputStream in = null;
        try {
            String fileName = adModel.imageFileName;
            if (TextUtils.isEmpty(fileName)) {
                // Falls back to the MD5 of the image URL, the same key saveADFiles uses, so reader
                // and writer resolve to one file.
                fileName = Md5Util.encode(adModel.imageUrl);
            }

            in = new FileInputStream(getFilePath(fileName));
            // When nothing is cached, getFilePath returns a fresh path that does not exist, so
            // opening it throws FileNotFoundException and the method yields null. decodeStream
            // also returns null for data it cannot decode.
            return BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            Log.e("ADFileManager", "get file error " + adModel.imageFileName + " , " + e.getMessage());
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Throwable throwable) {
                Log.e("ADFileManager", "[getADImage] finally error : " + throwable.getMessage());
            }
        }
    }

    public File getADVedio(final AdDisplayModel adModel) {
        // Video keys get no MD5 fallback. When nothing matches, getFilePath builds a new path, so
        // the returned File may not exist and callers must check it.
        String filePath = getFilePath(adModel.videoFileName);
        return new File(filePath);
    }

    public String getFilePath(String url) {
        url = toFileName(url);
        // 如果缓存目录里面已存在以url为key的文件，则直接返回
        File file = new File(rootPath);
        if (file.list() != null) {
            for (String name : file.list()) {
                if (name.startsWith(url) && ! name.endsWith(TEMP_SUFFIX)) {
                    String filePath = rootPath + File.separator + name;
                    Log.e("ADFileManager", "getFilePath1.path : " + filePath);
                    return filePath;
                }
            }
        }

        // 构造新的
        String filePath = rootPath + File.separator + url + SEPARATOR + System.currentTimeMillis();
        Log.e("ADFileManager", "getFilePath2.path : " + filePath);
        return filePath;
    }

    /**
     * Returns at once; each call starts its own thread, which downloads the models one after
     * another in list order. A failed download is caught inside downloadFile and does not stop the
     * rest.
     */
    public void saveADFiles(final List<AdDisplayModel> adModels) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                for (AdDisplayModel adModel : adModels) {
                    if (adModel.isGdtAd) {
                        continue;
                    }

                    String url;
                    String fileName;
                    boolean isVideo = false;
                    if (ADStyleUtil.isPicStyle(adModel.style)) {
                        url = adModel.imageUrl;
                        fileName = adModel.imageFileName;

                        if (TextUtils.isEmpty(fileName)) {
                            fileName = Md5Util.encode(url);
                        }
                    } else if (ADStyleUtil.isVideoStyle(adModel.style)) {
                        url = adModel.videoUrl;
                        fileName = adModel.videoFileName;
                        isVideo = true;
                    } else if (ADStyleUtil.isFestivalStyle(adModel.style)) {
                        if (! TextUtils.isEmpty(adModel.videoUrl)) {
                            url = adModel.videoUrl;
                            fileName = adModel.videoFileName;
                            isVideo = true;
                        } else if (! TextUtils.isEmpty(adModel.imageUrl)) {
                            url = adModel.imageUrl;
                            fileName = adModel.imageFileName;

                            if (TextUtils.isEmpty(fileName)) {
                                fileName = Md5Util.encode(url);
                            }
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }

                    // Videos download only on Wi-Fi; images download on any network.
                    if (isVideo) {
                        if (!WifiUtil.isWifiNetwork()) {
                            Log.d("ADFileManager", "res is video ," + "but net isnot wifi,stop download!");
                            continue;
                        }
                    }

                    // For a cached key getFilePath returns the existing file, so nothing is
                    // fetched again. Otherwise its fresh timestamped path does not exist yet, and
                    // the download runs.
                    String path = getFilePath(fileName);
                    if (!fileExists(path)) {
                        downloadFile(url, path);
                    }
                }
            }
        }, "ep_splashAD_ADFileDownload")).start();

    }

    private static void cleanExpiredFiles() {
        File rootFile = new File(rootPath);
        if (rootFile.list() == null) {
            return;
        }

        for (String name : rootFile.list()) {
            Log.d("ADFileManager", "res file: " + name);
            if (isExpired(name)) {
                String fullName = rootPath + File.separator + name;
                File file = new File(fullName);
                boolean del = file.delete();
                Log.d("ADFileManager", "delete  " + name + " , del : " + del);
                // Cleanup stops at the first file that cannot be deleted; names after it in the
                // listing are not checked on this run.
                if (! del) {
                    return;
                }
            }
        }
    }

    /**
     * Returns the target File whether or not the download succeeded, and null only for a null URL;
     * the caller ignores the result.
     */
    private static File downloadFile(final String urlStr, final String filename) {
        Log.d("ADFileManager", "filename : " + filename + " , urlStr : " + urlStr);

        if (urlStr == null) {
            return null;
        }

        // Recreates the root directory in case it was removed after init.
        ensureRootDir();

        InputStream in = null;
        OutputStream out = null;
        // Data goes into "<path>temp" first and is only then copied to the real path. A partial
        // download therefore never has a name getFilePath would return, since it skips names
        // ending in the temp suffix. The temp file is not removed after the copy; a later init
        // deletes it as expired.
        String tmpAbsoluteFilepath = getTempPath(filename);
        File tmpFile = new File(tmpAbsoluteFilepath);
        File file = new File(filename);
        try {
            tmpFile.deleteOnExit();
            URL url = new URL(urlStr);
            in = url.openStream();
            out = new FileOutputStream(tmpFile);

            byte[] buff = new byte[1024];
            int len = 0;
            int total = 0;
            while ((len = in.read(buff)) > 0) {
                out.write(buff, 0, len);
                total += len;
            }
            Log.d("ADFileManager", "download  success , size : " + total + " ,url : " + urlStr);

            file.deleteOnExit();

            copyFile(tmpAbsoluteFilepath, filename);

            Log.d("ADFileManager", "copy  success , size : " + total + " ,url : " + urlStr);
        } catch (Throwable e) {
            Log.e("ADFileManager", "download error : " + e.getMessage());
            return file;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }

                if (in != null) {
                    in.close();
                }
            } catch (Throwable throwable) {
                Log.e("ADFileManager", "download finally error : " + throwable.getMessage());
            }
        }

        return file;
    }

    private static String getTempPath(final String originPath) {
        return originPath + TEMP_SUFFIX;
    }

    private static String toFileName(final String name) {
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }

    /**
     * Returns null only when the directory was missing and mkdirs failed; callers here ignore the
     * result.
     */
    private static File ensureRootDir() {
        // 如果不存在,创建rootPath文件夹
        File newPath = new File(rootPath);
        if (!newPath.exists()) {
            if (newPath.mkdirs()) {
                Log.d("ADFileManager", "rootPath : " + rootPath + " dir create success");
                return newPath;
            }

            Log.e("ADFileManager", "failed to create folder: " + rootPath);

            return null;
        }

        int num = newPath.list() == null ? 0 : newPath.list().length;
        Log.d("ADFileManager", "rootPath : " + rootPath + " dir exists,and files : " + num);
        return newPath;
    }

}
