/*
 * Turns cloud-delivered JSON strings into named boolean switches and hands them to
 * BusinessCloudConfig. fetchData parses the raw strings into a CommonSwitchResult. onBusinessEvent
 * then receives that object as data, attaches a TaskState filled from the Conch command, applies
 * it and passes the command id with 1 to GalroDorReporter. Parsing errors are printed and
 * swallowed, so a bad payload gives a result with fewer or no items rather than a thrown
 * exception.
 */
package com.tencent.gallerymanager.cloudconfig.commonswitch;

import MConch.Conch;

import android.text.TextUtils;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.BusinessCloudConfig;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;
import com.tencent.gallerymanager.galrodor.convert.ConchConverter;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonSwitchHandler implements BusinessEventListener {
    private void applyResult(CommonSwitchResult commonSwitchResult) {
        if (commonSwitchResult != null) {
            BusinessCloudConfig.applySwitchConfigs(commonSwitchResult);
        }
    }

    /**
     * Each non-empty string must be a JSON array of objects such as {"name":"x","value":true}.
     * Every array with elements replaces items with a new list, so when several strings arrive
     * only the last non-empty array's items remain. An exception is caught per string: objects
     * added before the bad element stay, later ones are dropped, and the next string is still
     * tried.
     */
    private void parseResult(CommonSwitchResult commonSwitchResult, List<String> list) {
        String message = "CommonSwitch handleResp" + list;
        if (list != null && list.size() > 0) {
            for (String json : list) {
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONArray jsonArray = new JSONArray(json);
                        if (jsonArray.length() > 0) {
                            commonSwitchResult.items = new ArrayList<>(jsonArray.length());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject != null) {
                                    // getString and getBoolean throw when the key is missing or
                                    // holds the wrong type, which stops parsing of this string at
                                    // this element.
                                    SwitchItem switchItem = new SwitchItem(jsonObject.getString("name"), jsonObject.getBoolean("value"));
                                    commonSwitchResult.items.add(switchItem);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public Object fetchData(List<String> list) {
        try {
            CommonSwitchResult commonSwitchResult = new CommonSwitchResult();
            parseResult(commonSwitchResult, list);
            return commonSwitchResult;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onBusinessEvent(int resultCode, Conch conch, Object data, long seqNo, long extra) {
        // A non-zero result code or null data (fetchData returned null) is ignored. Otherwise data
        // must be the CommonSwitchResult built by fetchData, or the cast throws.
        if (resultCode == 0 && data != null) {
            CommonSwitchResult commonSwitchResult = (CommonSwitchResult) data;
            // The config is filled before applyResult so BusinessCloudConfig receives the
            // command's state together with the items.
            commonSwitchResult.config = new TaskState();
            ConchConverter.fillModel(commonSwitchResult.config, conch);
            applyResult(commonSwitchResult);
            GalroDorReporter.reportFailure(conch.cmdId, 1);
        }
    }
}
