/*
 * Keeps the last oaid in PrefStore under "turing_oaid" and reports how a newly obtained value
 * compares with it. reportComparison picks a result word and code from the two values, and
 * reportResult joins them with device details into one semicolon-separated string for
 * ReportFacade.
 */
package com.tencent.gallerymanager.util;

import android.os.Build;
import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.turingfd.sdk.qps.y3;

public class TuringOaidReporter {

    /**
     * Field order: result, code, saveSuc, lowercased brand, lowercased model, SDK_INT, release,
     * then a value read through y3.
     */
    private static void reportResult(String result, int errCode, int saveSuc) {
        String msg = result + ";" + errCode + ";" + saveSuc + ";" + DeviceInfo2.getBrand().toLowerCase() + ";"
                + DeviceInfo2.getModel().toLowerCase() + ";" + Build.VERSION.SDK_INT + ";" + Build.VERSION.RELEASE + ";"
                + y3.a(AppContextHolder.appContext).b();
        ReportFacade.addParamValues(85016, msg);
    }
    public static String getOaid() {
        return PrefStore.getInstance().getString("turing_oaid", "");
    }

    /**
     * Empty values are ignored, so a failed fetch never clears a stored oaid.
     */
    public static void saveOaid(String oaid) {
        if (!TextUtils.isEmpty(oaid)) {
            PrefStore.getInstance().putStringValue("turing_oaid", oaid);
        }
    }

    /**
     * With no stored value the result is fail 100 when the new one is also empty and fail 104 when
     * it is present; with a stored value it is suc 101 when the new one is empty, 103 when equal
     * and 102 when different.
     */
    public static void reportComparison(String oldOaid, String newOaid, int saveSuc)  {
        if (TextUtils.isEmpty(oldOaid)) {
            //历史未存过
            if (TextUtils.isEmpty(newOaid)) {
                //历史未存过，本次未获取到
                reportResult("fail", 100, saveSuc);
            } else {
                //历史未存过，但本次获取到
                reportResult("fail", 104, saveSuc);
            }
        } else {
            if (TextUtils.isEmpty(newOaid)) {
                reportResult("suc", 101, saveSuc);
            } else {
                if(TextUtils.equals(oldOaid, newOaid)){
                    reportResult("suc", 103, saveSuc);
                }else {
                    reportResult("suc", 102, saveSuc);
                }
            }
        }
    }
}
