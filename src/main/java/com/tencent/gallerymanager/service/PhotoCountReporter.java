/*
 * Collects daily statistics about camera media and sends them to ReportFacade as semicolon-joined
 * strings. checkPhotoCountUpload is the gate and runs at most once per day string from
 * DateFormatter. It first scans the camera folders on disk, counting photos and videos overall and
 * those whose names contain yesterday's date. It then tallies the tags on camera images created
 * during the previous local day. The last run time is kept in PrefStore under u_photo_m_u_once,
 * and any error from either report is swallowed so that the run is still recorded.
 */
package com.tencent.gallerymanager.service;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.babyalbum.data.feed.DateFormatter;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.cloud.MediaDirectories;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.service.category.TagClassifier;
import com.tencent.gallerymanager.fileutil.StorageUtil;
import com.tencent.gallerymanager.util.DeviceInfo2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;

public class PhotoCountReporter {
    /**
     * Each name is resolved against external storage and listed without recursion, so DCIM and
     * DCIM/Camera are separate passes and a file inside DCIM/Camera is counted only in the
     * DCIM/Camera pass.
     */
    public static final String[] CAMERA_DIR_NAMES;
    static {
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.DIRECTORY_DCIM);
        sb.append("/Camera");
        StringBuilder sb2 = new StringBuilder();
        sb2.append(Environment.DIRECTORY_DCIM);
        sb2.append("/100MEDIA");
        CAMERA_DIR_NAMES = new String[]{sb.toString(), sb2.toString(), Environment.DIRECTORY_DCIM, "Camera", "相机"};
    }

    public static void checkPhotoCountUpload() {
        String str;
        // Time of the last run; 0 when it has never run.
        long j = PrefStore.getInstance().getLong("u_photo_m_u_once", 0);
        String formatDate = DateFormatter.formatDate(j);
        long currentTimeMillis = System.currentTimeMillis();
        String formatDate2 = DateFormatter.formatDate(currentTimeMillis);
        boolean ran = false;
        // Skips when the clock is not past the last run or both times format to the same day
        // string; this limits runs to one per day and keeps a clock moved backwards from causing a
        // rerun.
        if (!(currentTimeMillis > j) || TextUtils.equals(formatDate2, formatDate)) {
            str = "checkPhotoCountUpload = ";
        } else {
            ran = true;
            // Camera counts run first, so a Throwable from them also skips the tag tally for that
            // day.
            try {
                reportCameraFileCounts();
                reportTimelineClassify();
                str = "checkPhotoCountUpload = ";
            } catch (Throwable unused) {
                str = "checkPhotoCountUpload = ";
            }
            // Written whether or not the reports succeeded, so a failed run is not retried until
            // the day string changes.
            PrefStore.getInstance().putLongValue("u_photo_m_u_once", currentTimeMillis);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        sb.append(ran ? "true" : "false");
        sb.append(", lastTimeString = ");
        sb.append(formatDate);
        sb.append(", currentTimeString = ");
        sb.append(formatDate2);
        sb.toString();
    }

    @SuppressLint("SimpleDateFormat")
    public static String getYesterdayDateString() {
        // Subtracts a fixed 86400000 ms (24 hours) from now and formats the result as yyyyMMdd;
        // reportCameraFileCounts looks for this string in file names.
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000));
    }

    public static void reportTimelineClassify() {
        String str;
        String sb;
        ArrayList localImages = ImageManager.getInstance().getLocalImages("xx_media_type_timeline_no_screenshot");
        // A null or empty timeline list reports nothing.
        if (localImages != null && !localImages.isEmpty()) {
            ArrayList arrayList = new ArrayList();
            String cameraDir = MediaDirectories.getCameraDir();
            GregorianCalendar gregorianCalendar = new GregorianCalendar();
            gregorianCalendar.setTimeInMillis(System.currentTimeMillis());
            // Moves the calendar to the start of today in local time, leaving milliseconds as
            // read; the window below runs from 24 hours before that point up to it, exclusive at
            // both ends.
            gregorianCalendar.set(Calendar.HOUR_OF_DAY, 0);
            gregorianCalendar.set(Calendar.MINUTE, 0);
            gregorianCalendar.set(Calendar.SECOND, 0);
            long timeInMillis = gregorianCalendar.getTimeInMillis() - 86400000;
            StringBuilder sb2 = new StringBuilder();
            sb2.append("time = ");
            sb2.append(new Date(timeInMillis).toLocaleString());
            sb2.append(" time=");
            sb2.append(timeInMillis);
            sb2.toString();
            StringBuilder sb3 = new StringBuilder();
            sb3.append("cameraPath = ");
            sb3.append(cameraDir);
            sb3.toString();
            Iterator it = localImages.iterator();
            while (it.hasNext()) {
                ImageInfo imageInfo = (ImageInfo) it.next();
                // Keeps images whose path contains the camera directory, whose creation time falls
                // in yesterday's window, and that carry flag 16 as tested by
                // ImageInfoUtils.hasFlag.
                if (imageInfo.path.contains(cameraDir)) {
                    long j = imageInfo.createTime;
                    if (j > timeInMillis && j < gregorianCalendar.getTimeInMillis()) {
                        boolean hasFlag = ImageInfoUtils.hasFlag(imageInfo, 16);
                        StringBuilder sb4 = new StringBuilder();
                        sb4.append("mPath = ");
                        sb4.append(imageInfo.path);
                        sb4.append(" classifyStatus=");
                        sb4.append(hasFlag);
                        sb4.toString();
                        if (hasFlag) {
                            arrayList.add(imageInfo);
                        }
                    }
                }
            }
            if (!arrayList.isEmpty()) {
                HashMap hashMap = new HashMap();
                Iterator it2 = arrayList.iterator();
                int i = 0;
                while (it2.hasNext()) {
                    ArrayList arrayList2 = ((ImageInfo) it2.next()).tagIds;
                    // i counts images with no tag ids; a tagged image adds one to each of its ids,
                    // so an image tagged [5, 7] counts toward both 5 and 7.
                    if (arrayList2 == null || arrayList2.isEmpty()) {
                        i++;
                    } else {
                        Iterator it3 = arrayList2.iterator();
                        while (it3.hasNext()) {
                            Integer num = (Integer) it3.next();
                            Integer num2 = (Integer) hashMap.get(num);
                            // Counts are never stored as 0, so the zero test behaves like the null
                            // case and starts a new tag at 1.
                            if (num2 == null || num2.intValue() == 0) {
                                hashMap.put(num, Integer.valueOf(1));
                            } else {
                                hashMap.put(num, Integer.valueOf(num2.intValue() + 1));
                            }
                        }
                    }
                }
                StringBuilder sb5 = new StringBuilder();
                StringBuilder sb6 = new StringBuilder();
                StringBuilder sb7 = new StringBuilder();
                // The three builders are filled in the same key order, so ids, names and counts
                // stay aligned by position; HashMap iteration order is unspecified, so tag order
                // can differ between runs.
                Iterator it4 = hashMap.keySet().iterator();
                while (it4.hasNext()) {
                    int intValue = ((Integer) it4.next()).intValue();
                    if (sb5.length() > 0) {
                        sb5.append(",");
                    }
                    sb5.append(intValue);
                    if (sb6.length() > 0) {
                        sb6.append(",");
                    }
                    // A tag with no name from TagClassifier falls back to "Tag" plus its id, e.g.
                    // "Tag12".
                    String eventTagName = TagClassifier.getEventTagName(intValue);
                    if (TextUtils.isEmpty(eventTagName)) {
                        StringBuilder sb8 = new StringBuilder();
                        sb8.append("Tag");
                        sb8.append(intValue);
                        eventTagName = sb8.toString();
                    }
                    sb6.append(eventTagName);
                    Integer num3 = (Integer) hashMap.get(Integer.valueOf(intValue));
                    if (sb7.length() > 0) {
                        sb7.append(",");
                    }
                    sb7.append(num3);
                    StringBuilder sb9 = new StringBuilder();
                    sb9.append("classify_id=");
                    sb9.append(intValue);
                    sb9.append(" num=");
                    sb9.append(num3);
                    sb9.toString();
                }
                // Untagged images are appended as id 0 with a fixed label. Example: image A tagged
                // [5, 7], B tagged [5] and C untagged give ids "5,7,0" and counts "2,1,1", sent
                // under 84453 as ids;names;counts.
                if (i > 0) {
                    if (sb5.length() > 0) {
                        sb5.append(",");
                        sb6.append(",");
                        sb7.append(",");
                    }
                    sb5.append("0");
                    sb6.append("无分类");
                    sb7.append(i);
                }
                if (sb5.length() > 0) {
                    sb = sb5.toString() + ";" + sb6.toString() + ";" + sb7.toString();
                    str = "param=";
                    StringBuilder sb10 = new StringBuilder();
                    sb10.append(str);
                    sb10.append(sb);
                    sb10.toString();
                    ReportFacade.addParamValues(84453, sb);
                }
            }
        }
    }


    public static void reportCameraFileCounts() {
        // Start of the scan; the elapsed time is reported in every row below.
        long startTime = System.currentTimeMillis();
        int fileCount;
        String sb3 = getYesterdayDateString();
        StringBuilder sb4 = new StringBuilder();
        sb4.append("dateString = ");
        sb4.append(sb3);
        sb4.toString();
        String externalStoragePath = StorageUtil.getExternalStoragePath();
        int photoCount = 0;
        int takenPhotoCount = 0;
        int videoCount = 0;
        int takenVideoCount = 0;
        for (String dirName : CAMERA_DIR_NAMES) {
            StringBuilder sb5 = new StringBuilder();
            sb5.append(externalStoragePath);
            sb5.append(File.separator);
            sb5.append(dirName);
            String sb6 = sb5.toString();
            File file = new File(sb6);
            if (file.exists() && file.isDirectory()) {
                File[] listFiles = file.listFiles();
                // listFiles returns null when the directory cannot be read, and that case is
                // treated as no files.
                if (listFiles != null) {
                    fileCount = listFiles.length;
                } else {
                    fileCount = 0;
                }
                if (fileCount != 0) {
                    StringBuilder sb7 = new StringBuilder();
                    sb7.append("into cameraName = ");
                    sb7.append(dirName);
                    sb7.toString();
                    for (int fileIndex = 0; fileIndex < fileCount; fileIndex++) {
                        File file2 = listFiles[fileIndex];
                        String name = file2.getName();
                        // The extension is the text after the last dot, lowercased; a name with no
                        // dot yields the whole name, because lastIndexOf returns -1.
                        String lowerCase = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
                        if (lowerCase.equals("jpg") || lowerCase.equals("jpeg")) {
                            photoCount++;
                            // A file counts as taken yesterday when its name contains the yyyyMMdd
                            // string anywhere, e.g. IMG_ followed by yesterday's eight digits.
                            if (name.contains(sb3)) {
                                StringBuilder sb8 = new StringBuilder();
                                sb8.append("fileName => ");
                                sb8.append(name);
                                sb8.toString();
                                StringBuilder sb9 = new StringBuilder();
                                sb9.append("getPath = ");
                                sb9.append(file2.getPath());
                                sb9.toString();
                                takenPhotoCount++;
                            }
                        } else if (lowerCase.equals("3gp") || lowerCase.equals("mp4") || lowerCase.equals("mov")) {
                            videoCount++;
                            if (name.contains(sb3)) {
                                StringBuilder sb10 = new StringBuilder();
                                sb10.append("fileName => ");
                                sb10.append(name);
                                sb10.toString();
                                StringBuilder sb11 = new StringBuilder();
                                sb11.append("getPath = ");
                                sb11.append(file2.getPath());
                                sb11.toString();
                                takenVideoCount++;
                            }
                        }
                    }
                    continue;
                }
                continue;
            }
        }
        StringBuilder sb12 = new StringBuilder();
        sb12.append("photoCount = ");
        sb12.append(photoCount);
        sb12.append(", takenPhotCount => ");
        sb12.append(takenPhotoCount);
        sb12.toString();
        StringBuilder sb13 = new StringBuilder();
        sb13.append("videoCount = ");
        sb13.append(videoCount);
        sb13.append(", takenVideoCount => ");
        sb13.append(takenVideoCount);
        sb13.toString();
        // Brand, device and model are lowercased and trimmed before they are appended as the last
        // three fields of each row.
        String lowerCase2 = DeviceInfo2.getBrand().toLowerCase().trim();
        String lowerCase3 = Build.DEVICE.toLowerCase().trim();
        String lowerCase4 = DeviceInfo2.getModel().toLowerCase().trim();
        // The total covers photos plus videos over all scanned directories; the elapsed time
        // covers only the scan since startTime.
        int totalCount = photoCount + videoCount;
        long elapsedMillis = System.currentTimeMillis() - startTime;
        StringBuilder sb14 = new StringBuilder();
        // Four rows share the tail elapsed;total;brand;device;model and differ in the leading
        // count: all photos go to 84454, all videos to 84455, yesterday's photos to 84451, and
        // yesterday's videos to 84452. Example: 10 JPEGs (3 from yesterday) and 2 MP4s scanned in
        // 40 ms give "10;40;12;…" under 84454 and "3;40;12;…" under 84451.
        sb14.append(photoCount);
        sb14.append(";");
        sb14.append(elapsedMillis);
        sb14.append(";");
        sb14.append(totalCount);
        sb14.append(";");
        sb14.append(lowerCase2);
        sb14.append(";");
        sb14.append(lowerCase3);
        sb14.append(";");
        sb14.append(lowerCase4);
        ReportFacade.addParamValues(84454, sb14.toString());
        StringBuilder sb15 = new StringBuilder();
        sb15.append(videoCount);
        sb15.append(";");
        sb15.append(elapsedMillis);
        sb15.append(";");
        sb15.append(totalCount);
        sb15.append(";");
        sb15.append(lowerCase2);
        sb15.append(";");
        sb15.append(lowerCase3);
        sb15.append(";");
        sb15.append(lowerCase4);
        ReportFacade.addParamValues(84455, sb15.toString());
        StringBuilder sb16 = new StringBuilder();
        sb16.append(takenPhotoCount);
        sb16.append(";");
        sb16.append(elapsedMillis);
        sb16.append(";");
        sb16.append(totalCount);
        sb16.append(";");
        sb16.append(lowerCase2);
        sb16.append(";");
        sb16.append(lowerCase3);
        sb16.append(";");
        sb16.append(lowerCase4);
        ReportFacade.addParamValues(84451, sb16.toString());
        StringBuilder sb17 = new StringBuilder();
        sb17.append(takenVideoCount);
        sb17.append(";");
        sb17.append(elapsedMillis);
        sb17.append(";");
        sb17.append(totalCount);
        sb17.append(";");
        sb17.append(lowerCase2);
        sb17.append(";");
        sb17.append(lowerCase3);
        sb17.append(";");
        sb17.append(lowerCase4);
        ReportFacade.addParamValues(84452, sb17.toString());
    }
}
