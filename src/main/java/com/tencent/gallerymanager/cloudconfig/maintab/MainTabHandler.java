/*
 * Reads main tab names from cloud response JSON and keeps them for later use. fetchData builds a
 * MainTabInfo through parseTabNames. onBusinessEvent then attaches the command's task state,
 * serializes the object to the app-private file main_tab_name through saveTabNames and reports the
 * command id. The saved name list lasts across restarts, but the task state is transient and is
 * never written.
 */
package com.tencent.gallerymanager.cloudconfig.maintab;

import MConch.Conch;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;
import com.tencent.gallerymanager.galrodor.convert.ConchConverter;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainTabHandler implements BusinessEventListener {
    /**
     * Each non-empty string is parsed as a JSON object with a tabname array, and every entry that
     * yields a non-empty array replaces mTabNameList, so the last valid entry wins. For example,
     * {"tabname":["Photos","Albums"]} gives the list [Photos, Albums]. A malformed entry is logged
     * and skipped, and if no entry parses the list stays null.
     */
    private void parseTabNames(MainTabInfo tabInfo, List<String> list) {
        String simpleLogMsg = "GalroDorMainTabName handleResp" + list;
        if (list != null && list.size() > 0) {
            for (String tabJson : list) {
                if (!TextUtils.isEmpty(tabJson)) {
                    try {
                        JSONArray jSONArray = new JSONObject(tabJson).getJSONArray("tabname");
                        if (jSONArray != null && jSONArray.length() > 0) {
                            // A fresh list is made for each entry instead of adding to the old
                            // one, so names from earlier entries are dropped.
                            tabInfo.mTabNameList = new ArrayList<>(jSONArray.length());
                            for (int i = 0; i < jSONArray.length(); i++) {
                                String string = jSONArray.getString(i);
                                tabInfo.mTabNameList.add(string);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        String simpleLogMsg2 = "GalroDorMainTabName handleResp Exception" + e.getMessage();
                    }
                }
            }
        }
    }

    private void saveTabNames(MainTabInfo tabInfo) {
        String simpleLogMsg = "GalroDorMainTabName handleResult event=" + tabInfo.toString();
        if (tabInfo == null) {
            return;
        }
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            // With MODE_PRIVATE each save replaces the previous file instead of
            // appending.
            fileOutputStream = AppContextHolder.context.openFileOutput("main_tab_name", Context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(tabInfo);
        } catch (Exception e) {
            e.printStackTrace();
            String simpleLogMsg2 = "GalroDorMainTabName handleResult Exception" + e.getMessage();
        } finally {
            // The object stream is closed before the file stream under it, and each close has its
            // own catch so that one failure does not skip the other.
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBusinessEvent(int retCode, Conch conch, Object businessObj, long taskId, long bizType) {
        if (retCode == 0 && businessObj != null) {
            // The cast requires the MainTabInfo type that fetchData returns, and any other type
            // throws ClassCastException here.
            MainTabInfo data = (MainTabInfo) businessObj;
            // Task state is filled before saving, but mBaseResult is transient and so is left out
            // of the file.
            data.mBaseResult = new TaskState();
            ConchConverter.fillModel(data.mBaseResult, conch);
            saveTabNames(data);
            GalroDorReporter.reportFailure(conch.cmdId, 1);
        }
    }

    @Override
    public Object fetchData(List<String> list) {
        try {
            MainTabInfo mainTabInfo = new MainTabInfo();
            parseTabNames(mainTabInfo, list);
            return mainTabInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
