/*
 * Parses named ranges sent from the cloud and passes them to BusinessCloudConfig's report
 * configuration. fetchData builds a RangeInfo through parseRanges. On return code 0,
 * onBusinessEvent fills its task state from the command, applies it through applyRanges and
 * reports the command id. It follows the numerical handler, with a begin and an end in place of a
 * single value.
 */
package com.tencent.gallerymanager.cloudconfig.range;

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

public class RangeHandler implements BusinessEventListener {

    /**
     * Each non-empty string must be a JSON array of objects with name, begin and end, so
     * [{"name":"r","begin":"1","end":"9"}] yields RangeItem(r, 1, 9). The bounds stay strings, and
     * each non-empty array replaces rangeList, so the last one wins.
     */
    private void parseRanges(RangeInfo info, List<String> response) {
        String simpleLogMsg = "CommonRange handleResp" + response;

        if (response != null && response.size() > 0) {
            for (String result : response) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONArray rangeArray = new JSONArray(result);
                        int sum = rangeArray.length();
                        if (sum > 0) {
                            info.rangeList = new ArrayList<>(rangeArray.length());
                            for (int i = 0; i < rangeArray.length(); i++) {
                                JSONObject range = rangeArray.getJSONObject(i);
                                if (range != null) {
                                    String name = range.getString("name");
                                    String begin = range.getString("begin");
                                    String end = range.getString("end");

                                    RangeItem item = new RangeItem(name, begin, end);
                                    info.rangeList.add(item);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Bad JSON or a missing key ends only this string, and items added before
                        // it are kept.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void applyRanges(RangeInfo cloudManage) {
        if (cloudManage == null) {
            return;
        }

        BusinessCloudConfig.applyReportConfigs(cloudManage);
    }

    @Override
    public void onBusinessEvent(int i, Conch conch, Object eventData, long uin, long salt) {
        if (i == 0 && eventData != null) {
            // The cast requires the RangeInfo type that fetchData returns.
            RangeInfo data = (RangeInfo) eventData;
            data.baseResult = new TaskState();
            ConchConverter.fillModel(data.baseResult, conch);

            applyRanges(data);
            GalroDorReporter.reportFailure(conch.cmdId, 1);
        }
    }

    @Override
    public Object fetchData(List<String> response) {
        // For null or empty input the result has a null rangeList instead of being null itself.
        try {
            RangeInfo info = new RangeInfo();
            parseRanges(info, response);
            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
