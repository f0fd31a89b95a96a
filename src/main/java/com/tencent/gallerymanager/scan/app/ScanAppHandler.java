/*
 * Parses server messages into app scan entries and, after a successful business event, serializes
 * them to the private file that ScanAppCache reads. fetchData builds a ScanAppResult from each
 * message's "scnapp" array. onBusinessEvent expects such a result as data, attaches a TaskState
 * filled from the Conch response, saves it, and calls MediaDirectories.setResetEntries(true).
 */
package com.tencent.gallerymanager.scan.app;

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

public class ScanAppHandler implements BusinessEventListener {

    /**
     * Returns a ScanAppResult even when nothing parses; mScanAppList stays null if no message
     * holds a non-empty array.
     */
    @Override
    public Object fetchData(List<String> msgList) {
        try {
            ScanAppResult result = new ScanAppResult();
            parseScanApps(result, msgList);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each non-empty message that holds a non-empty "scnapp" array replaces mScanAppList, so the
     * last such message wins. Example: {"scnapp":[{"pth":"p1","nm":"n1"},{"pth":"p2","nm":"n2"}]}
     * yields items (p1, n1) and (p2, n2) in array order.
     */
    private void parseScanApps(ScanAppResult result, List<String> msgList) {
        String context = "ScanApp handleResp" + msgList;
        if (msgList != null && msgList.size() > 0) {
            for (String msg : msgList) {
                if (TextUtils.isEmpty(msg)) {
                    continue;
                }

                // Invalid JSON, a missing "scnapp", or an element without "pth" or "nm" throws;
                // the catch moves on to the next message and keeps any items already added.
                try {
                    JSONArray jsonArray = new JSONObject(msg).getJSONArray("scnapp");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        result.mScanAppList = new ArrayList<>(jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            if (object != null) {
                                ScanAppItem item = new ScanAppItem(object.getString("pth"),
                                        object.getString("nm"));
                                result.mScanAppList.add(item);
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String errorMsg = "ScanApp handleResp Exception" + e.getMessage();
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
                ScanAppResult result = (ScanAppResult) data;
                // mBaseResult is transient, so this TaskState stays in memory and is not part of
                // the saved file.
                result.mBaseResult = new TaskState();
                ConchConverter.fillModel(result.mBaseResult, res);
                saveScanApps(result);
                GalroDorReporter.reportFailure(res.cmdId, 1);
            }
        }
    }

    // Writes the parsed list to the private file that ScanAppCache reads back.
    private void saveScanApps(ScanAppResult result) {
        if (result == null) {
            return;
        }
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = AppContextHolder.appContext.openFileOutput("image_path_for_apps",
                    Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(result);
            // Reached only when opening the file and writeObject did not throw.
            MediaDirectories.setResetEntries(true);
        } catch (Exception e) {
            e.printStackTrace();
            String errorMsg = "ScapApp handleResult Exception" + e.getMessage();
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
