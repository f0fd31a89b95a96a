/*
 * Downloads an update package and accepts it only after checks. download first looks for a stored
 * package for the requested version; if there is none, it fetches one through a FileDownloader
 * that initDownloader sets up. Either way the package must pass signature verification and
 * verifyConfig, and a fresh download must also pass checkZipFile. verifyConfig extracts only the
 * packaged config entry with unzipConfig, decrypts it with TeaCrypto, and compares its version and
 * build with the values download stored. The FileDownloader reports through the Listener
 * callbacks, which forward progress and finish events to the DownloadListener2 given to the
 * constructor.
 */
package com.tencent.gallerymanager.business.update;

import android.content.Context;
import android.os.Bundle;

import app.storage.StorageStats;
import app.storage.TeaCrypto;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.net.listener.FileDownloader;
import com.tencent.gallerymanager.net.listener.ListenerDispatcher;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.PackageUtils;
import com.tencent.gallerymanager.util.SignatureUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * @brief 更新下载器，下载新安装包，并校验其完整性。
 *
 */
public class UpdateDownloader implements ListenerDispatcher.Listener {
    /**
     * Set only through setDownloading or startDownload; while it is true, download calls
     * onAlreadyDownloaded and returns true at once.
     */
    private boolean downloading = false;

    /**
     * Created by initDownloader on each download call that gets past the busy check; it is null
     * before that, so pause and resume calls do nothing until then.
     */
    private FileDownloader downloader = null;
    private final DownloadListener2 listener;
    /**
     * Both are set by download before the busy check and read by verifyConfig, which fails unless
     * the config's version and build equal them exactly.
     */
    private String expectedVersion = null;
    private String expectedBuild = null;
    /**
     * Path of the last accepted package; a later failed call leaves it unchanged, and it stays
     * null until a call succeeds.
     */
    private String apkPath = null;
    public UpdateDownloader(DownloadListener2 l)
    {
        listener = l;
    }

    /**
     * Returns true only when the extracted config exists, decrypts and parses, and holds a version
     * and build equal to the expected ones; any exception leaves the result false.
     */
    private boolean verifyConfig(String apkPath) {
        String assetPath = null;
        boolean verified = false;

        // Both branches build the same temp layout, <root>/mqqgallery/tmp/, rooted at external
        // storage when its path is known and at the app files directory otherwise.
        String root = FileUtils.getExternalStoragePath();
        if (root == null) {
            root = AppContextHolder.appContext.getFilesDir().getAbsolutePath();
            assetPath = root + File.separator + "mqqgallery" + File.separator + "tmp" + File.separator;
        } else {
            assetPath = root + File.separator + "mqqgallery" + File.separator + "tmp" + File.separator;
        }

        unzipConfig(apkPath, assetPath);

        InputStream inputStream = null;
        try {
            File file = new File(assetPath + "assets" + File.separator + "config.properties");
            if (file.exists() == false) {
                return false;
            }

            inputStream = new FileInputStream(file);

            // A single read of up to 1024 bytes is taken as the whole encrypted config; on an
            // empty file read returns -1, the array allocation throws, and the result stays false.
            byte[] data = new byte[1024];
            int len = inputStream.read(data);
            byte[] encodeData = new byte[len];
            System.arraycopy(data, 0, encodeData, 0, len);
            byte[] decodeData = TeaCrypto.decryptBytes(encodeData);

            Properties prop = new Properties();
            prop.load(new ByteArrayInputStream(decodeData));
            String version = null;
            String build = null;
            version = prop.getProperty("version");
            build = prop.getProperty("build");

            String configRoot = null;
            String assetRoot = null;

            // The extracted file, its assets directory and the tmp directory are deleted before
            // the comparison; File.delete removes a directory only when it is empty.
            if (file.exists()) {
                configRoot = file.getParent();
                assetRoot = new File(configRoot).getParent();
                file.delete();
            }

            File assetsDir = new File(configRoot);
            if (assetsDir.exists()) {
                assetsDir.delete();
            }

            File rootDir = new File(assetRoot);
            if (rootDir.exists()) {
                rootDir.delete();
            }

            if (version == null || build == null || version.equals(expectedVersion) == false
                    || build.equals(expectedBuild) == false) {
                verified = false;
            } else {
                verified = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return verified;
    }

    /**
     * Copies only the entry named assets/config.properties from the zip into strPath, keeping its
     * relative path, and stops after that entry; entries named ../ are skipped, and an IOException
     * ends extraction without a report.
     */
    public static void unzipConfig(String strZipFile, String strPath) {
        ZipFile zip = null;
        InputStream in = null;
        FileOutputStream out = null;

        try {
            File fileTemp = new File(strPath);
            if (!fileTemp.exists()) {
                fileTemp.mkdirs();
            }
            // A trailing separator is added so that strPath + entryName forms a child path, e.g.
            // /x/tmp plus assets/config.properties becomes /x/tmp/assets/config.properties.
            if (!strPath.endsWith(File.separator)) {
                strPath = strPath + File.separator;
            }
            zip = new ZipFile(strZipFile);

            byte[] data = new byte[4096];
            for (Enumeration entries = zip.entries(); entries.hasMoreElements();) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                if (entryName.equals("../")) {
                    continue;
                }
                if(entryName.equals("assets/config.properties")) {


                File target = new File(strPath + entryName);
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                else {
                    // Creates the assets directory under strPath so that the FileOutputStream
                    // below can open its file.
                    target.getParentFile().mkdirs();
                }

                File targetFile = new File(strPath + entryName);

                    out = new FileOutputStream(targetFile);
                    in = zip.getInputStream(entry);
                    int len = 0;
                    // Copies the entry in 4096-byte chunks until read returns -1.
                    while (true) {
                        len = in.read(data);
                        if (len == -1) {
                            break;
                        }
                        out.write(data, 0, len);
                    }
                    // only the first config entry is extracted
                    break;
                }
            }
        } catch (IOException e) {
            // extraction failure is ignored; streams are closed below
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @brief 遍历文件中的所有内容，以验证zip文件的完整性
     * @param strZipFile
     *            zip文件路径
     * @return true：文件完好；false：文件已损坏
     */
    public static boolean checkZipFile(String strZipFile) {
        FileInputStream fileStream = null;
        ZipInputStream zipInputStream = null;
        ZipEntry zipEntry = null;
        boolean isOK = true;
        try {
            fileStream = new FileInputStream(strZipFile);
            zipInputStream = new ZipInputStream(new BufferedInputStream(fileStream));
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                byte[] buf = new byte[8 * 1024];
                zipInputStream.read(buf, 0, buf.length);
            }
        } catch (Exception e) {
            isOK = false;
            e.printStackTrace();
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isOK;
    }

    /**
     * Files go to <root>/mqqgallery/apks, with root chosen as in verifyConfig; each call replaces
     * any earlier FileDownloader and registers this instance as its listener.
     */
    private boolean initDownloader(Context ctx)
    {
        String sdcardPath = FileUtils.getExternalStoragePath();
        if(sdcardPath == null) {
            sdcardPath = ctx.getFilesDir().getAbsolutePath();
            if(sdcardPath == null) {
                return false;
            }
        }

        downloader = new FileDownloader(ctx, "update");
        downloader.setFilesDirPath(sdcardPath + File.separator + "mqqgallery/apks");
        downloader.setListener(this);
        downloader.setMaxRetries(1);

        return true;
    }

    /**
     * onStateChanged receives 3 when free space is short and 1 when a package path is ready;
     * onFinished is also called on several failure paths.
     */
    public interface DownloadListener2 {
        void onStateChanged(int state);
        void onProgress(long size);
        void onFinished();
        void onAlreadyDownloaded();
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onData(Bundle data) {
        if(data == null) {
            return;
        }
        // Only the progress value is forwarded to the listener.
        data.getLong("key_donwload_file_size");
        long downloadSize = data.getLong("key_donwload_progress");
        listener.onProgress(downloadSize);
    }

    @Override
    public void onNetworkEvent(Bundle data) {
        // Every network event is reported to the listener as finished, whatever the bundle holds.
        listener.onFinished();
    }

    /**
     * Marks the download as active and unpaused; both changes reach the FileDownloader only if
     * initDownloader has already run.
     */
    public void startDownload() {
        setDownloading(true);
        setPaused(false);
    }

    /**
     * Downloads the package for apkVersion, or reuses a stored one, and verifies it. Returns true
     * when a verified package path is ready for getApkPath, or when a download is already in
     * progress. Returns false on an empty address, too little space, a failed download or a failed
     * check, each of which the listener is told of.
     */
    public boolean download(final String apkDownloadAddress, final int apkVersion, final int apkSize, String expectedBuild, String expectedVersion) {
        if(apkDownloadAddress == null || apkDownloadAddress.length() <= 0) {
            listener.onFinished();
            return false;
        }

        // These are stored before the busy check, so a call that finds a download running still
        // replaces the values that the next verifyConfig compares against.
        this.expectedBuild = expectedBuild;
        this.expectedVersion = expectedVersion;
        if(isDownloading()) {
            listener.onAlreadyDownloaded();
            return true;
        }

        if(!initDownloader(AppContextHolder.appContext)) {
            listener.onFinished();
            return false;
        }

        // A stored package for this version is reused only if its signature and its config both
        // pass; otherwise it is deleted, so a fresh copy gets fetched.
        String apkFileLocation = PackageUtils.getApkPath(AppContextHolder.appContext.getPackageName(), apkVersion);
        boolean alreadyDownloaded = false;
        if(apkFileLocation != null && apkFileLocation.length() > 0) {
            File apkFile = new File(apkFileLocation);
            if (apkFile.exists()) {
                alreadyDownloaded = SignatureUtils.verifyApkPackageAndSignature(apkFileLocation);
                if (alreadyDownloaded) {
                    alreadyDownloaded = verifyConfig(apkFileLocation);
                }
                if (!alreadyDownloaded) {
                    apkFile.delete();
                }
            }
        }

        // 检查空间是否充足
        StorageStats.SpaceInfo externalInfo = new StorageStats.SpaceInfo();
        StorageStats.SpaceInfo internalInfo = new StorageStats.SpaceInfo();
        StorageStats.getExternalSpace(externalInfo);
        StorageStats.getInternalSpace(internalInfo);
        // apkSize is in KB, so 2048 requires 2,097,152 available bytes. 1024L forces long
        // arithmetic so the product cannot overflow int. The space of the storage that
        // initDownloader picks is compared, and this also runs when a stored package will be reused.
        if(apkSize * 1024L > (FileUtils.getExternalStoragePath() != null ? externalInfo : internalInfo).availableBytes) {
            listener.onStateChanged(3);
            return false;
        }

        String apkLocalAddress;

        boolean success;
        if(alreadyDownloaded == false) {
            apkLocalAddress = null;
            // The file is saved as <package name>.<apkVersion>.apk; for example, version 5 gives
            // <package name>.5.apk.
            downloader.setSaveName(AppContextHolder.appContext.getPackageName() + "." + apkVersion + ".apk");
            AtomicLong downloadSize = new AtomicLong();
            success = downloader.download(apkDownloadAddress, false, downloadSize);
        }
        else {
            success = true;
        }

        if (!success) {
            return false;
        }

        if(alreadyDownloaded == false) {
            apkLocalAddress = downloader.getSavePath();
            // The checks run in order and stop at the first failure: zip readability, package
            // signature, then config version and build; a rejected file is deleted.
            if (!checkZipFile(apkLocalAddress)
                    || !SignatureUtils.verifyApkPackageAndSignature(apkLocalAddress)
                    || !verifyConfig(apkLocalAddress)) {
                if (apkLocalAddress != null) {
                    new File(apkLocalAddress).delete();
                }
                listener.onFinished();
                return false;
            }
        }
        else {
            apkLocalAddress = apkFileLocation;
        }

        // Reached only after the package has passed every check, whether it was stored or freshly
        // downloaded.
        this.apkPath = apkLocalAddress;
        listener.onStateChanged(1);

        return true;
    }

    public String getApkPath() {
        return apkPath;
    }

    public boolean isDownloading()
    {
        return downloading;
    }

    public void resume() {
        setPaused(false);
    }

    /**
     * The pause flag lives in the FileDownloader, so this has no effect before initDownloader has
     * run.
     */
    public void setPaused(boolean paused) {
        if(downloader != null){
            downloader.setPaused(paused);
        }
    }

    public void setDownloading(boolean downloading)
    {
        this.downloading = downloading;
        if(downloader != null){
            // Re-applies the pause state, which wakes a waiting download when not paused.
            downloader.setPaused(downloader.isPaused());
        }
    }

    public void pause() {
        setPaused(true);
    }

}
