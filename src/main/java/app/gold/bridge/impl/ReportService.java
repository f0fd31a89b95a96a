/*
 * Reports a list of strings by packing it into one text with Base64Codec.encodeList and adding
 * that value under the given report id.
 */
package app.gold.bridge.impl;

import app.service2.StringReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.util.Base64Codec;

import java.util.ArrayList;

public class ReportService implements StringReporter {

    @Override
    public void reportString(int id, ArrayList<String> message) {
        String valueStr = Base64Codec.encodeList(message);
        ReportFacade.addParamValues(id, valueStr);
    }
}
