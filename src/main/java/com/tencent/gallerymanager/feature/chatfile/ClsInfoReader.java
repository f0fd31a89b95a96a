/*
 * Answers whether a path lies in a folder with a 32-character name directly under one of the
 * directories from StoragePaths.getMicroMsgDirs. It also reads the leading non-empty lines of
 * clspinfo.txt in the hidden .clsppl folder on external storage. The two parts share no state, and
 * the folder path is fixed once when the class loads.
 */
package com.tencent.gallerymanager.feature.chatfile;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.gallerymanager.common.util.io.CloseUtils;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClsInfoReader {
    /**
     * Built once at class load from the external storage root, so a root that changes later is not
     * picked up.
     */
    private static final String clsDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.clsppl";

    public static boolean isClsFile(String path) {
        return matchesClsEntry(path);
    }

    /**
     * Checks each directory in list order and returns true at the first match. An empty path, an
     * empty directory list or no matching directory gives false.
     */
    private static boolean matchesClsEntry(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        ArrayList<String> microMsgDirs = StoragePaths.getMicroMsgDirs();
        if (CollectionUtils.isCollectionEmpty(microMsgDirs)) {
            return false;
        }
        Iterator<String> it = microMsgDirs.iterator();
        while (true) {
            if (!it.hasNext()) {
                return false;
            }
            String dir = it.next();
            // the rest of the path must begin with a 32-character folder name
            if (!TextUtils.isEmpty(dir) && path.startsWith(dir) && path.length() >= dir.length() + 32) {
                // The first separator after the directory prefix must sit at index 32. With dir
                // "/d/" and a path of "/d/" plus 32 characters plus "/x.jpg", it does. A dir
                // without a trailing separator puts the separator at index 0, so the check fails.
                int indexOf = path.substring(dir.length()).indexOf(File.separator);
                if (indexOf >= 0 && indexOf == 32) {
                    return true;
                }
            }
        }
    }

    /**
     * Returns the lines, decoded as UTF-8, up to the first empty line or the end of the file. A
     * missing file gives an empty list.
     */
    public static List<String> readClsInfo() {
        ArrayList arrayList = new ArrayList();
        String infoPath = clsDir + File.separator + "clspinfo.txt";
        File file = new File(infoPath);
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            String message = "[method: UnsupportedEncodingException ] mE = [" + e.toString() + "]";
            CloseUtils.close(inputStreamReader);
            return arrayList;
        } catch (FileNotFoundException e) {
            String message = "[method: FileNotFoundException ] mE = [" + e.toString() + "]";
            CloseUtils.close(inputStreamReader);
            return arrayList;
        } catch (Throwable t) {
            CloseUtils.close(inputStreamReader);
            throw t;
        }
        try {
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            // when a read fails, reading stops with the lines read so far
            String readLine = null;
            while (true) {
                try {
                    readLine = bufferedReader.readLine();
                    if (TextUtils.isEmpty(readLine)) {
                        CloseUtils.close(bufferedReader);
                        CloseUtils.close(inputStreamReader);
                        return arrayList;
                    }
                } catch (IOException e) {
                    String message = "[method: IOException ] mE = [" + e.toString() + "]";
                    CloseUtils.close(bufferedReader);
                    CloseUtils.close(inputStreamReader);
                    return arrayList;
                }
                arrayList.add(readLine);
            }
        } catch (Throwable t) {
            CloseUtils.close(inputStreamReader);
            throw t;
        }
    }
}
