/*
 * Reports relation data through RelationReporter, then polls for the server's analysis result and
 * saves it. The listener acts only when told index 0: it sets the "I_R_P_R" preference flag and
 * then blocks while polling. Polling makes at most three attempts, sleeping five seconds after
 * each one that fails; a status of 1 saves the result list and stops at once. A null response, a
 * status of 0 and any other status each count as a failed attempt.
 */
package com.tencent.gallerymanager.business.facecluster.x;

import BELVELIA.GetRelationAnalysisResp;

import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationListener;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationReporter;

/**
 * 聚类结果上报服务任务
 */
public class RelationReportTask implements Runnable {
    private static final String logTag = RelationReportTask.class.getSimpleName();

    @Override
    public void run() {
        requestAndSaveRelations();
    }

    private void requestAndSaveRelations() {
        RelationReporter.reportRelations(false, 0, new RelationListener() {
            @Override
            public void onIndexChanged(int index) {
                // Any index other than 0 returns at once, without setting the flag or polling.
                if (index == 0) {
                    PrefStore.getInstance().putBooleanValue("I_R_P_R", true);
                } else {
                    return;
                }
                // 轮询分析结果，最多尝试3次
                int tryCount = 0;
                // Example: responses null, status 0, then status 1 give two five-second sleeps
                // before the save; three failures wait 15 seconds in total and save nothing.
                while (tryCount < 3) {
                    GetRelationAnalysisResp result = RelationReporter.fetchRelationAnalysis();
                    if (result != null) {
                        if (result.status == 0) {
                            tryCount++;
                            try {
                                // An interrupt only cuts this wait short; the attempt still counts
                                // and polling carries on.
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else if (result.status == 1) {
                            RelationReporter.saveRelationResults(result.resultList);
                            break;
                        } else {
                            tryCount++;
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        tryCount++;
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}
