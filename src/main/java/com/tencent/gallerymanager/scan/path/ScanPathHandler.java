/*
 * Parses server messages into scan directory paths and, after a successful business event,
 * serializes them to the private file that ScanPathCache reads. fetchData builds a ScanPathResult
 * from each message's "scnpth" string array. onBusinessEvent expects such a result as data,
 * attaches a TaskState filled from the Conch response, saves it, and calls
 * MediaDirectories.setResetPaths(true).
 */
package com.tencent.gallerymanager.scan.path;

import MConch.Conch;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gallerymanager.cloud.MediaDirectories;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;
import com.tencent.gallerymanager.galrodor.convert.ConchConverter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import common.foundation.platform.app.base.context.AppContextHolder;

public class ScanPathHandler implements BusinessEventListener {

    /**
     * Returns a ScanPathResult even when nothing parses; mScanPathList stays null if no message
     * holds a non-empty array.
     */
    @Override
    public Object fetchData(List<String> msgList) {
        try {
            ScanPathResult result = new ScanPathResult();
            parseScanPaths(result, msgList);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each non-empty message that holds a non-empty "scnpth" array replaces mScanPathList, so the
     * last such message wins. Example: {"scnpth":["DCIM/Camera","Pictures"]} yields two items with
     * those paths, in array order.
     */
    private void parseScanPaths(ScanPathResult result, List<String> msgList) {
        String content = "ScanPath handleResp" + msgList;
        if (msgList != null && msgList.size() > 0) {
            for (String msg : msgList) {
                if (TextUtils.isEmpty(msg)) {
                    continue;
                }

                // Invalid JSON, a missing "scnpth", or an unreadable element throws; the catch
                // moves on to the next message and keeps any items already added.
                try {
                    JSONArray jsonArray = new JSONObject(msg).getJSONArray("scnpth");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        result.mScanPathList = new ArrayList<>(jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String path = jsonArray.getString(i);
                            ScanPathItem item = new ScanPathItem();
                            item.mPath = path;
                            result.mScanPathList.add(item);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String errorMsg = "ScanPath handleResp Exception" + e.getMessage();
                }
            }
        }
    }

    /**
     * Acts only on resultCode 0 with non-null data; data of any other type makes the cast throw.
     */
    @Override
    public void onBusinessEvent(int resultCode, Conch res, Object data, long startTs, long endTs) {
        if (resultCode == 0) {
            if (data != null) {
                ScanPathResult result = (ScanPathResult) data;
                // mBaseResult is transient, so this TaskState stays in memory and is not part of
                // the saved file.
                result.mBaseResult = new TaskState();
                ConchConverter.fillModel(result.mBaseResult, res);
                saveScanPaths(result);
                GalroDorReporter.reportFailure(res.cmdId, 1);
            }
        }
    }

    // Writes the parsed list to the private file that ScanPathCache reads back.
    private void saveScanPaths(ScanPathResult result) {
        String content = "ScanPath handleResult event=" + result.toString();
        if (result == null) {
            return;
        }
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE overwrites the previous file, so the cache holds only the latest
            // result.
            fos = AppContextHolder.appContext.openFileOutput("scan_image_path",
                    Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(result);
            // Reached only when opening the file and writeObject did not throw.
            MediaDirectories.setResetPaths(true);
        } catch (Exception e) {
            e.printStackTrace();
            String errorMsg = "ScapPath handleResult Exception" + e.getMessage();
        } finally {
            // oos is closed before fos so that its buffered bytes are flushed into the file first.
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
