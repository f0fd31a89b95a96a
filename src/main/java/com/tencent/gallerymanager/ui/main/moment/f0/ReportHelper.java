/*
 * Parses a decimal id string and passes it to ReportFacade.addItem; empty input, unparsable text
 * and values of zero or below are dropped without reporting.
 */
package com.tencent.gallerymanager.ui.main.moment.f0;

import android.text.TextUtils;

import com.tencent.gallerymanager.analytics.report.ReportFacade;

public class ReportHelper {

    public static void reportId(String idStr){
        if(TextUtils.isEmpty(idStr)){
            return ;
        }
        int itemId = -1;
        try {
            itemId = Integer.valueOf(idStr);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(itemId > 0){
            ReportFacade.addItem(itemId);
        }
    }
}
