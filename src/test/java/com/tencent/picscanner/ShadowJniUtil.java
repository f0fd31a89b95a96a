package com.tencent.picscanner;

import androidx.exifinterface.media.ExifInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Host stand-in for the picture scanner's native library (libpicscanner, not in the sources): a
 * shadow of JniUtil, named in robolectric.properties, that does in Java the scans whose results the
 * app shows: the folders that hold pictures, the media files of a folder, every folder of a storage
 * root, and a JPEG's orientation from its EXIF. Dates are in seconds, as the callers read them;
 * hidden folders (name starting with a dot) are not entered, nor the subfolders of a folder marked
 * .nomedia (as the app's own Java scan, FolderManager.scanDirsJava). The other native methods
 * answer Robolectric's defaults (null, 0): nothing found.
 */
@Implements(JniUtil.class)
public class ShadowJniUtil {
    private static final Set<String> IMAGES = new HashSet<>(Arrays.asList("jpg", "jpeg", "png", "gif", "heic", "heif", "webp", "bmp"));
    private static final Set<String> VIDEOS = new HashSet<>(Arrays.asList("mp4", "3gp", "mov"));

    /** Each folder under path that directly holds media of mediaType (1 images, 16 videos, 17 both). */
    @Implementation
    protected static ArrayList<ScanObjectInfo> getPicFolder(String path, int mediaType) {
        ArrayList<ScanObjectInfo> out = new ArrayList<>();
        for (File dir : folders(new File(path), null)) {
            if (!media(dir, false, mediaType).isEmpty()) {
                boolean hidden = new File(dir, ".nomedia").exists();
                out.add(info(dir, hidden ? ScanObjectInfo.HIDDEN_MEDIA_FOLDER_TYPE : ScanObjectInfo.MEDIA_FOLDER_TYPE));
            }
        }
        return out;
    }

    /** Every folder under rootPath but the subtrees of skipPaths and the folders marked .nomedia. */
    @Implementation
    protected static ArrayList<ScanObjectInfo> getAllFolder(String rootPath, String[] folderPaths, String[] skipPaths) {
        ArrayList<ScanObjectInfo> out = new ArrayList<>();
        for (File dir : folders(new File(rootPath), skipPaths)) {
            if (!new File(dir, ".nomedia").exists()) {
                out.add(info(dir, 0));
            }
        }
        return out;
    }

    /** The media files of mediaType in the folder (deep 1: with its subfolders); null when it is no folder. */
    @Implementation
    protected static ArrayList<ScanObjectInfo> scanFolder(String folderPath, int deep, int mediaType) {
        File folder = new File(folderPath);
        if (!folder.isDirectory()) {
            return null;
        }
        ArrayList<ScanObjectInfo> out = new ArrayList<>();
        for (File file : media(folder, deep == 1, mediaType)) {
            ScanObjectInfo info = info(file, VIDEOS.contains(extension(file)) ? JniUtil.MEDIA_TYPE_VIDEO : JniUtil.MEDIA_TYPE_IMAGE);
            info.mFileSize = file.length();
            out.add(info);
        }
        return out;
    }

    /** Rotation in degrees (0, 90, 180, 270) that the EXIF orientation asks for; 0 without one. */
    @Implementation
    protected static int getJpgOrientation(String path) {
        try {
            return new ExifInterface(path).getRotationDegrees();
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private static ScanObjectInfo info(File file, long type) {
        ScanObjectInfo info = new ScanObjectInfo();
        info.mFilePath = file.getAbsolutePath();
        info.mModifyDate = file.lastModified() / 1000L;
        info.mType = type;
        return info;
    }

    private static List<File> folders(File root, String[] skipPaths) {
        Set<String> skip = new HashSet<>();
        if (skipPaths != null) {
            for (String s : skipPaths) {
                skip.add(new File(s).getAbsolutePath().toLowerCase(Locale.ROOT));
            }
        }
        List<File> out = new ArrayList<>();
        Deque<File> todo = new ArrayDeque<>();
        todo.push(root);
        while (!todo.isEmpty()) {
            File dir = todo.pop();
            if (!dir.isDirectory() || skip.contains(dir.getAbsolutePath().toLowerCase(Locale.ROOT))) {
                continue;
            }
            out.add(dir);
            File[] children = new File(dir, ".nomedia").exists() ? null : dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory() && !child.getName().startsWith(".")) {
                        todo.push(child);
                    }
                }
            }
        }
        return out;
    }

    private static List<File> media(File folder, boolean deep, int mediaType) {
        List<File> out = new ArrayList<>();
        for (File dir : deep ? folders(folder, null) : Arrays.asList(folder)) {
            File[] files = dir.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                String ext = extension(file);
                if (file.isFile() && ((mediaType & JniUtil.MEDIA_TYPE_IMAGE) != 0 && IMAGES.contains(ext)
                        || (mediaType & JniUtil.MEDIA_TYPE_VIDEO) != 0 && VIDEOS.contains(ext))) {
                    out.add(file);
                }
            }
        }
        return out;
    }

    private static String extension(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }
}
