/*
 * Static file helpers for an Android gallery app: finding mounted storage volumes, registering,
 * scanning and deleting entries in the system media store, zipping and unzipping, copying files,
 * streams and bundled assets, reading and writing bytes or text, building and de-duplicating path
 * strings, and loading native libraries. The class holds no state, so calls share only the file
 * system and the media store. The asset helpers without a Context parameter, plus getAppDataDir
 * and loadNativeLibrary, read through AppContextHolder.appContext, which must be set before they
 * run. Most methods report failure through a false, null or empty return rather than by throwing.
 */
package com.tencent.gallerymanager.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.onlinedepend.model.BaseDepConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtils
{
    /**
     * 获取内部和外部SD卡的路径
     */
    public static ArrayList<String> getMountedStoragePaths(Context context)
    {
        // Asks StorageManager by reflection for its volume list and for the state of each volume
        // path, and keeps the absolute paths of volumes whose state equals MEDIA_MOUNTED;
        // reflection failures are printed or ignored rather than thrown.
        StorageManager mStorageManager;
        mStorageManager = (StorageManager) context.getApplicationContext().getSystemService(Context.STORAGE_SERVICE);
        ArrayList<String> storageList = new ArrayList<String>();
        // Reflection is tried only on API level HONEYCOMB_MR1 and above; on older devices the list
        // stays empty and the fallback at the end supplies the single path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
        {
            Object[] storageVolumes = null;
            Method mGetVolumeList = null;
            Method mGetVolumeState = null;
            try
            {
                // If either lookup throws, at least one method reference stays null and the guard
                // below skips the whole volume scan.
                mGetVolumeList = android.os.storage.StorageManager.class.getDeclaredMethod("getVolumeList");
                mGetVolumeState = android.os.storage.StorageManager.class.getDeclaredMethod("getVolumeState", (Class<?>[]) new Class[] {String.class});
                mGetVolumeList.setAccessible(true);
                mGetVolumeState.setAccessible(true);
            }
            catch (SecurityException ex)
            {
                ex.printStackTrace();
            }
            catch (NoSuchMethodException ex)
            {
                ex.printStackTrace();
            }
            if (null != mGetVolumeState && null != mGetVolumeList)
            {
                try
                {
                    storageVolumes = (Object[]) mGetVolumeList.invoke(mStorageManager);
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                catch (InvocationTargetException e)
                {
                    e.printStackTrace();
                }
                if (storageVolumes != null)
                {
                    String tmppath = null;
                    String state = null;
                    for (int i = 0; i < storageVolumes.length; i++)
                    {
                        Method getPath;
                        try
                        {
                            // Each volume object has a class known only at run time, so its
                            // getPath is found on that object's own class before the path is
                            // passed to getVolumeState.
                            getPath = storageVolumes[i].getClass().getDeclaredMethod("getPath");
                            getPath.setAccessible(true);
                            tmppath = (String) getPath.invoke(storageVolumes[i]);
                            try
                            {
                                state = (String) mGetVolumeState.invoke(mStorageManager, tmppath);
                            }
                            catch (Exception e)
                            {}
                        }
                        catch (Exception e)
                        {
                        }
                        // A volume counts only when both its path and its state were obtained and
                        // the state equals Environment.MEDIA_MOUNTED, so an unmounted or removed
                        // card is left out.
                        if (tmppath != null && state != null)
                        {
                            if (state.equals(Environment.MEDIA_MOUNTED))
                            {
                                File volumePath = new File(tmppath);
                                storageList.add(volumePath.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        }
        // The fallback adds the primary external storage path without checking its state, so the
        // returned list is never empty.
        if (storageList.size() <= 0)
        {
            storageList.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return storageList;
    }

    /**
     * 通知系统扫描指定文件
     *
     * @param filePath 文件路径
     */
    public static void scanMediaFile(Context context, String filePath)
    {
        // 通知媒体库更新
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The same File supplies both the file Uri for the scan broadcast and the MediaScanner
        // built for it; that MediaScanner instance is not kept.
        File file = new File(filePath);
        Uri uri = Uri.fromFile(file);
        scanIntent.setData(uri);
        context.sendBroadcast(scanIntent);
        new MediaScanner(context, file);
    }

    public static boolean unzipFile(File srcFile, String unzipDir)
    {
        // flag starts true and turns false on any exception. A read failure inside one entry also
        // sets it, and extraction then continues with the next entry. A missing or unreadable zip
        // likewise yields false.
        boolean flag = true;
        // An empty or null target directory is rejected before any stream is opened.
        if (TextUtils.isEmpty(unzipDir))
        {
            return false;
        }
        ArrayList<String> list = new ArrayList<String>();
        ZipInputStream zipInputStream = null;
        ZipEntry zipEntry = null;
        FileOutputStream fout = null;
        try
        {
            byte[] data = new byte[4096];
            File dir = new File(unzipDir);
            if (!dir.exists())
            {
                dir.mkdirs();
            }
            zipInputStream = new ZipInputStream(new FileInputStream(srcFile));
            zipEntry = zipInputStream.getNextEntry();
            while (zipEntry != null)
            {
                // 跳过目录以及试图跳出解压目录的条目
                if (!(zipEntry.getName().contains("../") || zipEntry.isDirectory()))
                {
                    int count;
                    // Entry names are appended to unzipDir as given, so an entry "img/a.jpg"
                    // extracted to "/sdcard/out" lands at "/sdcard/out/img/a.jpg". Its parent
                    // folder is created first because directory entries themselves are skipped.
                    File unzipFile = new File(unzipDir + File.separator + zipEntry.getName());
                    File parentFile = unzipFile.getParentFile();
                    if (!parentFile.exists())
                    {
                        parentFile.mkdirs();
                    }
                    // An existing file at the target path is overwritten, since the stream is
                    // opened without append.
                    fout = new FileOutputStream(unzipFile);
                    try
                    {
                        list.add(unzipFile.getAbsolutePath());
                        while ((count = zipInputStream.read(data)) != -1)
                        {
                            fout.write(data, 0, count);
                        }
                    }
                    catch (Exception e)
                    {
                        flag = false;
                    }
                    finally
                    {
                        fout.close();
                    }
                }
                // getNextEntry also closes the current entry, so the read loop above only has to
                // drain it.
                zipEntry = zipInputStream.getNextEntry();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            flag = false;
        }
        finally
        {
            if (zipInputStream != null)
            {
                try
                {
                    zipInputStream.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }

    /**
     * Writes the whole buffer to file, first creating the file and any missing parent folders, and
     * appends or overwrites according to bAppend. The write happens only while primary external
     * storage reports MEDIA_MOUNTED. Otherwise nothing is written and the method still reaches the
     * final return true. A null buffer, a failed createNewFile or any thrown error yields false.
     */
    public static boolean writeBytesToFile(File file, byte[] bytesBuffer, boolean bAppend)
    {
        if (bytesBuffer == null)
        {
            return false;
        }
        FileOutputStream fos = null;
        try
        {
            // 外部存储未挂载时不写入
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            {
                if (!file.exists())
                {
                    file.getAbsoluteFile().getParentFile().mkdirs();
                    // createNewFile returns false when the file appeared between the exists check
                    // and this call, and that case is reported as failure.
                    boolean mkResult = file.createNewFile();
                    if (!mkResult)
                    {
                        return false;
                    }
                }
                fos = new FileOutputStream(file, bAppend);
                fos.write(bytesBuffer);
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * Does the same as writeBytesToFile but writes whatever the external storage state is. A null
     * buffer, failed creation or any thrown error returns false; otherwise it returns true.
     */
    public static boolean writeBytesToFileNoCheck(File file, byte[] bytesBuffer, boolean bAppend)
    {
        if (bytesBuffer == null)
        {
            return false;
        }
        FileOutputStream fos = null;
        try
        {
            if (!file.exists())
            {
                file.getAbsoluteFile().getParentFile().mkdirs();
                boolean mkResult = file.createNewFile();
                if (!mkResult)
                {
                    return false;
                }
            }
            fos = new FileOutputStream(file, bAppend);
            fos.write(bytesBuffer);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * Adds path + srcFile to the archive under the entry name srcFile, recursing into folders, so
     * entry names stay relative to path. A file's bytes go into one entry in 4096-byte chunks. A
     * folder with no children becomes a single entry ending in the separator.
     */
    private static void addFileToZip(String path, String srcFile, ZipOutputStream zos) throws IOException
    {
        // A null stream makes the call a no-op.
        if (zos == null)
        {
            return;
        }
        File file = new File(path + srcFile);
        if (file.isFile())
        {
            ZipEntry zipEntry = new ZipEntry(srcFile);
            FileInputStream fis = null;
            try
            {
                fis = new FileInputStream(file);
                zos.putNextEntry(zipEntry);
                int len = 0;
                byte[] buf = new byte[4096];
                while ((len = fis.read(buf)) != -1)
                {
                    zos.write(buf, 0, len);
                }
                zos.closeEntry();
            }
            catch (Exception e)
            {
            }
            finally
            {
                // The input file is closed even when copying failed. The copy error itself is
                // swallowed, so the remaining files are still added.
                if (fis != null)
                {
                    fis.close();
                }
            }
        }
        else
        {
            String fileList[] = file.list();
            if (fileList.length <= 0)
            {
                // Example: an empty folder "logs/cache" becomes the entry "logs/cache/".
                ZipEntry zipEntry = new ZipEntry(srcFile + File.separator);
                zos.putNextEntry(zipEntry);
                zos.closeEntry();
            }
            for (int i = 0; i < fileList.length; i++)
            {
                // The child name is joined onto srcFile, not onto path, so the entry name keeps
                // the whole relative chain, such as "logs/day/a.txt".
                addFileToZip(path, srcFile + File.separator + fileList[i], zos);
            }
        }
    }

    /**
     * Zips sourcePath, whether a file or a folder, into zipFilePath, with entry names starting at
     * the source's own name: zipping "/sdcard/logs" gives entries like "logs/a.txt". Exceptions
     * are swallowed and nothing is returned, so callers must check the output file themselves.
     */
    public static void zipFile(String sourcePath, String zipFilePath)
    {
        try
        {
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFilePath));
            File srcFile = new File(sourcePath);
            addFileToZip(srcFile.getParent() + File.separator, srcFile.getName(), zos);
            // finish writes the archive's central directory, and close then releases the
            // underlying file stream.
            zos.finish();
            zos.close();
        }
        catch (Exception e)
        {
        }

    }

    /**
     * 把图片添加到媒体库
     */
    public static void addImageToMediaStore(Context context, ImageInfo imageInfo)
    {
        // Only images that ImageInfoUtils.isJpeg accepts are inserted, and a null context ends the
        // call before any values are built.
        if (!ImageInfoUtils.isJpeg(imageInfo) || null == context)
        {
            return;
        }
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, imageInfo.displayName);// 设置文件名
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "");
        // 设置图片类型
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, ImageInfoUtils.getMimeType(imageInfo));
        // DATE_ADDED comes from the current clock, while DATE_TAKEN comes from the image's own
        // createTime.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, imageInfo.createTime);
        // DATA holds the file path, which ties the new media store row to the image on disk.
        values.put(MediaStore.Images.ImageColumns.DATA, imageInfo.path);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, imageInfo.orientation);
        values.put(MediaStore.Images.ImageColumns.SIZE, imageInfo.size);
        if (cr != null)
            try
            {
                // Insert failures are swallowed and the returned Uri is discarded, so the caller
                // gets no signal about whether the row was created.
                cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            catch (Exception e)
            {
            }
    }

    /**
     * 将inputStream的内容写到outputstream, 并返回写的字节数
     */
    public static long copyStreamCountBytes(InputStream inputStream, OutputStream outputStream) throws IOException
    {
        // A null input counts as zero bytes copied. Neither stream is flushed or closed here, so
        // the caller owns both.
        if (inputStream == null)
        {
            return 0;
        }
        byte[] buffer = new byte[4096];
        long copied = 0;
        int n;
        while (true)
        {
            n = inputStream.read(buffer);
            if (n == -1)
                break;
            outputStream.write(buffer, 0, n);
            // copied is a long, so totals beyond the int range still count. For example, reads of
            // 4096, 4096 and 100 bytes return 8292.
            copied += n;
        }
        return copied;
    }

    /**
     * 复制Asset文件
     */
    public static boolean copyAssetFile(final String assetFilePath, String targetFilePath)
    {
        // Copies the asset at assetFilePath to targetFilePath using the application context held
        // by AppContextHolder. true means the copy and the closes finished without an IOException.
        AssetManager assetManager = AppContextHolder.appContext.getAssets();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try
        {
            inputStream = assetManager.open(assetFilePath);
            File targetFile = new File(targetFilePath);
            // mkdir creates only the immediate parent folder. If deeper folders are missing, the
            // file creation below throws an IOException and the method returns false.
            targetFile.getParentFile().mkdir();
            targetFile.createNewFile();
            outputStream = new FileOutputStream(targetFile);
            // copyStream moves the data in 16 KB chunks and leaves the closing to this method.
            copyStream(inputStream, outputStream);
            inputStream.close();

            outputStream.flush();
            outputStream.close();
        }
        catch (IOException e)
        {
            return false;
        }
        return true;
    }

    /**
     * 复制文件
     *
     * @param sourceFile 源文件
     * @param targetFile 目的文件
     */
    public static boolean copyFile(File sourceFile, File targetFile)
    {
        // A null or missing source is rejected up front; FileOutputStream creates or truncates the
        // target.
        if (sourceFile == null || !sourceFile.exists())
        {
            return false;
        }
        FileInputStream inputStream = null;
        FileChannel inChannel = null;
        FileOutputStream outputStream = null;
        FileChannel outChannel = null;
        try
        {
            inputStream = new FileInputStream(sourceFile);
            inChannel = inputStream.getChannel();
            outputStream = new FileOutputStream(targetFile);
            outChannel = outputStream.getChannel();
            // A single transferTo call copies from offset 0, and success requires the moved count
            // to equal the source length. A 10000-byte file must report 10000 bytes moved;
            // otherwise false is returned, and the target may then hold a partial copy.
            return (inChannel.transferTo(0, inChannel.size(), outChannel) == sourceFile.length());
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
                if (inChannel != null)
                {
                    inChannel.close();
                }
                if (outputStream != null)
                {
                    outputStream.close();
                }
                if (outChannel != null)
                {
                    outChannel.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies until read returns -1, using a 16 KB buffer, and leaves flushing and closing both
     * streams to the caller.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException
    {
        byte[] buffer = new byte[1024 * 16];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1)
        {
            outputStream.write(buffer, 0, len);
        }
    }

    /**
     * Deletes a file, or deletes a folder after deleting its children depth first, since
     * File.delete cannot remove a non-empty folder. The result is only that of the final delete on
     * fileOrDirectory itself. A path that is neither a file nor a folder, such as a missing one,
     * returns false.
     */
    public static boolean deleteRecursively(File fileOrDirectory)
    {
        boolean bRet = false;
        if (fileOrDirectory.isFile())
        {
            bRet = fileOrDirectory.delete();
        }
        else if (fileOrDirectory.isDirectory())
        {
            // listFiles can return null, for example for an unreadable folder. The children step
            // is then skipped and the final delete alone decides the result.
            File childFile[] = fileOrDirectory.listFiles();
            if (childFile != null && childFile.length > 0)
            {
                for (int i = 0; i < childFile.length; i++)
                {
                    deleteRecursively(childFile[i]);
                }
            }
            bRet = fileOrDirectory.delete();
        }

        return bRet;
    }

    /**
     * Finds or creates the media store Files row for filePath, writes mediaId into its MEDIA_TYPE
     * column, then deletes that row. It returns true only when the delete reports at least one row
     * removed; any thrown error, including one from the update, gives false.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean deleteMediaFile(Context context, String filePath, int mediaId)
    {
        // getMediaStoreFileUri inserts a new row when the path is not yet indexed, so even an
        // unindexed path yields a row to delete here.
        Uri rowUri = getMediaStoreFileUri(context, filePath);
        if (rowUri == null)
        {
            return false;
        }

        boolean bRet = false;
        try
        {
            ContentResolver resolver = context.getContentResolver();

            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaId);
            // The update runs before the delete, and its row count is not checked.
            resolver.update(rowUri, values, null, null);

            int count = resolver.delete(rowUri, null, null);
            if (count > 0)
            {
                bRet = true;
            }
        }
        catch (Throwable e)
        {

        }
        return bRet;
    }

    /**
     * Reads the whole asset at path through AppContextHolder.appContext. read_limit is only the
     * size of the chunk buffer, not a cap: a 10000-byte asset read with 4096 can arrive as chunks
     * of 4096, 4096 and 1808 bytes, and all 10000 are returned. An IOException yields null.
     */
    public static byte[] readAssetBytes(String path, int read_limit)
    {
        ByteArrayOutputStream baos = null;
        InputStream inputStream = null;
        try
        {
            baos = new ByteArrayOutputStream();
            byte[] buf = new byte[read_limit];
            int len;
            inputStream = AppContextHolder.appContext.getAssets().open(path);
            while ((len = inputStream.read(buf)) != -1)
            {
                baos.write(buf, 0, len);
            }
            return baos.toByteArray();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            // Closing a ByteArrayOutputStream leaves its data intact, and toByteArray has already
            // returned its own copy.
            if (baos != null)
            {
                try
                {
                    baos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The target is the app cache folder plus assetName. The asset is copied when override is true
     * or the cached file is missing. The path is returned whether or not the copy worked, since
     * copyAssetFile's result is ignored.
     */
    public static String copyAssetToCache(Context context, String assetName, boolean override)
    {
        String cacheName = context.getCacheDir() + File.separator + assetName;
        File oscFile = new File(cacheName);
        if (override || !oscFile.exists())
        {
            FileUtils.copyAssetFile(assetName, cacheName);
        }
        return cacheName;
    }

    /**
     * Returns the parent of the app's files folder with a trailing separator. If that parent is
     * empty, "data", "data" and the package name joined by separators are used instead. The
     * trailing separator lets loadNativeLibrary append a file name directly.
     */
    public static String getAppDataDir()
    {
        String applicationPath = AppContextHolder.appContext.getFilesDir().getParent();
        StringBuilder res = new StringBuilder();
        if (TextUtils.isEmpty(applicationPath))
        {
            res.append("data").append(File.separator).append("data").append(File.separator).append(AppContextHolder.appContext.getPackageName());
        }
        else
        {
            res.append(applicationPath);
        }
        res.append(File.separator);
        return res.toString();
    }

    /**
     * Returns the text after the last dot, or an empty string. A dot at index 0 is not treated as
     * an extension, so ".nomedia" gives "", while "a.b.jpg" gives "jpg" and "a." gives "".
     */
    public static String getFileExtension(final String filePath)
    {
        if (!TextUtils.isEmpty(filePath))
        {
            final int strPos = filePath.lastIndexOf(".");
            if (strPos > 0 && strPos < filePath.length())
            {
                return filePath.substring(strPos + 1);
            }
        }
        return "";
    }

    /**
     * Returns the text after the last File.separator. With no separator, lastIndexOf gives -1, the
     * start becomes 0 and the whole string comes back. So "/sdcard/a.jpg" gives "a.jpg", "a.jpg"
     * stays "a.jpg", and a path ending in a separator gives "".
     */
    public static String getFileName(final String filePath)
    {
        if (!TextUtils.isEmpty(filePath))
        {
            int strPos = filePath.lastIndexOf(File.separator) + 1;
            if (strPos >= 0 && strPos <= filePath.length())
            {
                return filePath.substring(strPos);
            }
            else
            {
                return filePath;
            }
        }
        return "";
    }

    /**
     * Cuts the path just before the last occurrence of the character whose code is passed to
     * lastIndexOf. Unlike getFileNameWithoutExtension, a path without that character yields an
     * empty string rather than the name.
     */
    public static String removeExtension(final String filePath)
    {
        if (!TextUtils.isEmpty(filePath))
        {
            final int strPos = filePath.lastIndexOf(46);
            return strPos < 0 ? "" : filePath.substring(0, strPos);
        }
        return "";
    }

    /**
     * Takes the name after the last '/' and drops everything from the last dot on, but only when
     * that dot lies after the slash. So "/x/photo.jpg" gives "photo", while "/x.y/photo" gives
     * "photo" whole. It splits on '/' directly rather than on File.separator.
     */
    public static String getFileNameWithoutExtension(final String filePath)
    {
        if (!TextUtils.isEmpty(filePath))
        {
            int strPos = filePath.lastIndexOf('/') + 1;
            int dotPos = filePath.lastIndexOf('.');
            return strPos < dotPos ? filePath.substring(strPos, dotPos) : filePath.substring(strPos);
        }
        return "";
    }

    /**
     * Returns the suffix from the last dot onward, dot included, so "a.jpg" gives ".jpg"; it
     * returns "" for an empty string or one with no dot. Unlike getFileExtension, a leading dot
     * counts, so ".nomedia" comes back whole.
     */
    public static String getExtensionWithDot(String strPath)
    {
        if (TextUtils.isEmpty(strPath)) return "";
        int nPos = strPath.lastIndexOf(".");
        if (nPos >= 0 && nPos <= strPath.length())
        {
            return strPath.substring(nPos);
        }
        else
        {
            return "";
        }
    }

    /**
     * Finds the external Files row whose DATA equals path and returns that row's Uri. If no row
     * exists, it inserts one holding just the path and returns the Uri from the insert. It returns
     * null when the resolver is missing, when the first row's DATA does not match exactly, or when
     * anything throws.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static Uri getMediaStoreFileUri(Context context, String path)
    {
        Uri mediaUri = null;
        try
        {
            String strVolMedia = "external";
            mediaUri = MediaStore.Files.getContentUri(strVolMedia);
            ContentResolver resolverMedia = context.getContentResolver();

            if (resolverMedia == null)
            {
                return null;
            }
            String selection = MediaStore.Files.FileColumns.DATA + " = ? ";
            String selectionArgs[] = new String[]{path};
            // Sorting by _ID makes moveToFirst pick the row with the lowest id when several rows
            // share the path.
            String orderBy = MediaStore.Files.FileColumns._ID;
            Cursor cursor = resolverMedia.query(mediaUri, new String[]{MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DATA}, selection, selectionArgs, orderBy);
            if (cursor != null)
            {
                try
                {
                    if (cursor.getCount() > 0)
                    {
                        cursor.moveToFirst();
                        String photoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));

                        // The stored path is compared again with String.equals, so a row is used
                        // only on an exact match.
                        if (photoPath.equals(path))
                        {
                            // The id is read as a long, turned into a string and parsed back, so
                            // the Uri carries the same numeric id.
                            String strMediaId = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID)) + "";
                            mediaUri = MediaStore.Files.getContentUri(strVolMedia, Long.parseLong(strMediaId));
                        }
                        else
                        {
                            mediaUri = null;
                        }
                    }
                    else
                    {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(MediaStore.Files.FileColumns.DATA, path);
                        // This insert registers a path the media store did not know, which lets
                        // deleteMediaFile go ahead for unindexed files.
                        mediaUri = resolverMedia.insert(MediaStore.Files.getContentUri(strVolMedia), contentValues);
                    }
                }
                catch (Throwable t)
                {
                    mediaUri = null;
                }

                // The cursor is closed after the inner try, so it is released whether the lookup
                // succeeded or failed inside it.
                cursor.close();
                cursor = null;
            }
        }
        catch (Throwable e)
        {
            mediaUri = null;
        }

        return mediaUri;
    }

    /**
     * 获取SD卡路径
     */
    public static String getExternalStoragePath()
    {
        // Returns the primary external storage root only while it reports MEDIA_MOUNTED; otherwise
        // callers get null and must check for it.
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if (sdCardExist)
        {
            File sdDir;
            sdDir = Environment.getExternalStorageDirectory();    //获取根目录
            return sdDir.toString();
        }
        return null;
    }

    /**
     * 返回不重复的路径名
     */
    public static String getUniqueFilePath(String path)
    {
        //路径为空，直接返回原路径
        if (TextUtils.isEmpty(path))
        {
            return path;
        }
        File file = new File(path);
        //文件已存在的话，继续重新命名处理
        if (!file.exists())
        {
            return path;
        }

        // The new name is the folder, plus the base name with bracketed numbers removed, plus the
        // extension with its dot. If "/p/a(1).jpg" exists, "a(1)" becomes "a". Then "/p/a.jpg",
        // "/p/a(0).jpg", "/p/a(1).jpg" and so on are tried, and the first missing path is
        // returned.
        String filePath = file.getParent() + File.separator;
        String fileNameNoExt = FileUtils.getFileNameWithoutExtension(path);
        // The pattern allows zero digits, so "()" is removed too, and every such group goes:
        // "x(2)y(3)" becomes "xy".
        String fileNameNoExtWithoutNumber = fileNameNoExt.replaceAll("\\(\\d*\\)", "");
        // The extension is taken from the bare file name, so a dot in a folder name is never taken
        // for one; a name without a dot gets no extension.
        String extension = FileUtils.getExtensionWithDot(FileUtils.getFileName(path));

        String returnPath = filePath + fileNameNoExtWithoutNumber + (extension != null ? extension : "");
        File targetFile = new File(returnPath);
        int i = 0;
        // The counter starts at 0 and grows by one per name already taken, and the loop ends only
        // when a free name is found.
        while (targetFile.exists())
        {
            String fileName = "(" + i + ")";
            returnPath = filePath + fileNameNoExtWithoutNumber + fileName + extension;
            targetFile = new File(returnPath);
            i++;
        }
        return returnPath;
    }

    public static boolean fileExists(String path)
    {
        // Empty or null paths count as missing rather than being passed to File.
        if (TextUtils.isEmpty(path))
        {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }

    /**
     * 判断两个文件内容是否相等
     */
    public static boolean isSameFileContent(File src, File dest)
    {
        // Both arguments must be existing regular files; folders or missing files give false.
        if (src == null || !src.exists() || !src.isFile())
        {
            return false;
        }

        if (dest == null || !dest.exists() || !dest.isFile())
        {
            return false;
        }
        // Different lengths settle the answer without hashing either file.
        if (src.length() != dest.length())
        {
            return false;
        }
        // Equal-length files are compared by the MD5 strings from FileHashUtil. If either hash
        // comes back empty, the files are treated as different.
        String oldHashCode = FileHashUtil.getFileMd5(src);
        String hashCode = FileHashUtil.getFileMd5(dest);
        if (TextUtils.isEmpty(hashCode) || TextUtils.isEmpty(oldHashCode))
        {
            return false;
        }
        return oldHashCode.equals(hashCode);
    }

    /**
     * Tries System.loadLibrary and, after each failure, trims a trailing ".so", then a leading
     * "lib", and tries again. When nothing is left to trim, it rebuilds the "lib...so" file name
     * from the original argument. It then loads the first existing file that loads from the app
     * data folder, its "lib" subfolder or BaseDepConfig.getSoDir(). "libfoo.so" is tried as
     * "libfoo.so", "libfoo", "foo", then as those three files.
     */
    public static boolean loadNativeLibrary(String libName)
    {
        if (TextUtils.isEmpty(libName))
        {
            return false;
        }

        // store keeps the original argument, because the trimming steps rewrite libName.
        String store = libName;
        boolean flag = false;
        // Each pass either succeeds, trims a strictly shorter name and retries, or ends in the
        // file search, so the loop always terminates.
        while (!flag)
        {
            try
            {
                System.loadLibrary(libName);
                flag = true;
            }
            catch (Throwable t)
            {
                if (libName.endsWith(".so"))
                {
                    int lenstr = libName.length();
                    libName = libName.substring(0, lenstr - 3);
                    continue;
                }

                if (libName.startsWith("lib"))
                {
                    libName = libName.substring(3);
                    continue;
                }

                StringBuilder sb = new StringBuilder();
                if (!store.startsWith("lib")) sb.append("lib");
                sb.append(store);
                if (!store.endsWith(".so")) sb.append(".so");
                libName = sb.toString();

                final String appDataName = getAppDataDir();
                // A null entry means the app data root itself, and getAppDataDir's trailing
                // separator lets the file name be appended directly. A null from getSoDir is
                // treated the same way.
                String[] folders = {null, "lib", BaseDepConfig.getSoDir()};
                for (int i = 0; i < folders.length; i++)
                {
                    String loadName;
                    if (folders[i] == null)
                    {
                        loadName = appDataName + libName;
                    }
                    else
                    {
                        loadName = appDataName + folders[i] + File.separator + libName;
                    }
                    File file = new File(loadName);
                    if (file.exists())
                    {
                        try
                        {
                            System.load(loadName);
                            return true;
                        }
                        catch (Throwable tt)
                        {
                        }
                    }
                }

                // false is returned only after every candidate file was missing or failed to load.
                return false;
            }
        }

        return true;
    }

    /**
     * 读取assets目录下的文本文件
     */
    public static String readAssetAsString(Context context, String assetName)
    {
        // Reads the asset line by line in the platform default charset and appends '\n' after each
        // line. So "\r\n" endings become "\n", and a non-empty result always ends with a newline.
        // An IOException on open or read returns null.
        BufferedReader in = null;
        try
        {
            StringBuilder buf = new StringBuilder();
            InputStream is = context.getResources().getAssets().open(assetName);
            in = new BufferedReader(new InputStreamReader(is));

            String line;
            while ((line = in.readLine()) != null)
            {
                buf.append(line);
                buf.append('\n');
            }
            return buf.toString();
        }
        catch (IOException e)
        {
            return null;
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    /**
     * Reads lines the same way as readAssetAsString, but from a file path. A path that is not a
     * regular file returns null, an empty file returns "", and read errors return null. A failure
     * while closing is rethrown as a RuntimeException.
     */
    public static String readFileAsString(String fileName)
    {
        File file = new File(fileName);
        StringBuilder result = new StringBuilder("");
        if (!file.isFile())
        {
            return null;
        }

        BufferedReader reader = null;

        try
        {
            InputStreamReader inputStreamReader = null;
            inputStreamReader = new InputStreamReader(new FileInputStream(file));

            reader = new BufferedReader(inputStreamReader);

            String tempString = null;
            while ((tempString = reader.readLine()) != null)
            {
                result.append(tempString).append('\n');
            }
            return result.toString();
        }
        catch (IOException e)
        {
            return null;
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
    }

    /**
     * Reads the whole file through a buffered stream in 1 KB chunks. Any Throwable, including a
     * missing file, yields an empty array, so an empty file and a failed read look the same to the
     * caller.
     */
    public static byte[] readFileBytes(File file)
    {
        BufferedInputStream in = null;
        ByteArrayOutputStream out = null;
        try
        {
            in = new BufferedInputStream(new FileInputStream(file));
            out = new ByteArrayOutputStream();
            byte[] temp = new byte[1024];
            int size = 0;
            while ((size = in.read(temp)) != -1)
            {
                out.write(temp, 0, size);
            }
            return out.toByteArray();
        }
        catch (Throwable e)
        {
            return "".getBytes();
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the whole file into a heap buffer sized from the channel's size when it is opened, and
     * returns that buffer's backing array. A missing file throws FileNotFoundException before any
     * stream opens. Read errors are printed and rethrown.
     */
    public static byte[] readFileBytesNio(File f) throws IOException
    {
        if (!f.exists())
        {
            throw new FileNotFoundException(f.getAbsolutePath());
        }
        FileInputStream in = null;
        FileChannel inc = null;
        try
        {
            in = new FileInputStream(f);
            inc = in.getChannel();
            ByteBuffer byteBuffer = ByteBuffer.allocate((int) inc.size());
            // Reads repeat until one returns 0, which happens once the buffer is full, or -1 at
            // end of file. A file that grew after sizing is cut at the original size.
            while (inc.read(byteBuffer) > 0)
            {
            }
            return byteBuffer.array();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (inc != null)
                {
                    inc.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies an asset or an asset folder tree to targetFolder. An empty listing is taken as a
     * single file and streamed to targetFolder used as a file path. Otherwise the folder is
     * created and each child is copied recursively, with '/' joining both names: "fonts/a.ttf"
     * goes to targetFolder + "/a.ttf". Each call catches its own exceptions, so one failing child
     * does not stop its siblings.
     */
    public static void copyAssetsDirectory(Context context, String folderName, String targetFolder)
    {
        try
        {
            String[] fileNames = context.getAssets().list(folderName);
            if (fileNames.length <= 0)
            {
                InputStream inputStream = context.getAssets().open(folderName);
                FileOutputStream outputStream = new FileOutputStream(new File(targetFolder));
                byte[] buffer = new byte[1024];
                for (; ; )
                {
                    int i = inputStream.read(buffer);
                    if (i == -1)
                    {
                        break;
                    }
                    outputStream.write(buffer, 0, i);
                }
                outputStream.flush();
                inputStream.close();
                outputStream.close();
                return;
            }
            new File(targetFolder).mkdirs();
            int i = fileNames.length;
            for (int j = 0; j < i; j++)
            {
                copyAssetsDirectory(context, folderName + "/" + fileNames[j], targetFolder + "/" + fileNames[j]);
            }
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
