/*
 * Parses name/value pairs sent from the cloud and hands them to BusinessCloudConfig's cleanup
 * configuration. fetchData fills a NumericalInfo through parseNumericals. On return code 0,
 * onBusinessEvent sets its task state from the command, applies it through applyNumericals and
 * reports the command id. The handler itself stores nothing.
 */
package com.tencent.gallerymanager.cloudconfig.numerical;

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

public class NumericalHandler implements BusinessEventListener {

    /**
     * Each non-empty string must be a JSON array of objects with the string fields name and value,
     * so [{"name":"a","value":"5"}] yields one NumericalItem(a, 5). Each non-empty array replaces
     * numericalList, so the last one wins.
     */
    private void parseNumericals(NumericalInfo info, List<String> response) {
        String simpleLogMsg = "CommonNumerical handleResp" + response;

        if (response != null && response.size() > 0) {
            for (String result : response) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONArray numericalArray = new JSONArray(result);
                        int sum = numericalArray.length();
                        if (sum > 0) {
                            info.numericalList = new ArrayList<>(numericalArray.length());
                            for (int i = 0; i < numericalArray.length(); i++) {
                                JSONObject numerical = numericalArray.getJSONObject(i);
                                if (numerical != null) {
                                    String name = numerical.getString("name");
                                    String value = numerical.getString("value");
                                    NumericalItem item = new NumericalItem(name, value);
                                    info.numericalList.add(item);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Bad JSON or a missing key ends only the current string, and items
                        // already added from it stay in the list.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void applyNumericals(NumericalInfo cloudManage) {
        if (cloudManage == null) {
            return;
        }

        BusinessCloudConfig.applyCleanupConfigs(cloudManage);
    }

    @Override
    public void onBusinessEvent(int i, Conch conch, Object eventData, long uin, long salt) {
        if (i == 0 && eventData != null) {
            // The cast requires the NumericalInfo type that fetchData returns, and any other type
            // throws ClassCastException.
            NumericalInfo data = (NumericalInfo) eventData;
            data.baseResult = new TaskState();
            ConchConverter.fillModel(data.baseResult, conch);

            applyNumericals(data);
            GalroDorReporter.reportFailure(conch.cmdId, 1);
        }
    }

    @Override
    public Object fetchData(List<String> response) {
        // An info object is returned even for null or empty input, with numericalList left null,
        // and null comes back only if parsing throws past its own catch.
        try {
            NumericalInfo info = new NumericalInfo();
            parseNumericals(info, response);
            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
