/*
 * Receives the final ret code of a report together with the list that was reported.
 */
package com.tencent.qqpimsecure.pushcore.connect.request.report;

import java.util.ArrayList;

public interface IReportDataCallBack {
    public void onFinish(int ret, ArrayList reportList);
}
