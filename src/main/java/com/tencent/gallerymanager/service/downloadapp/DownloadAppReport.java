/*
 * Turns download lifecycle callbacks into analytics records. Each static method checks the task's
 * mode. For new downloads it adds a counter item chosen by the card ad type (0 or 1) and, except
 * in the failure case, a keyed entry under 80233 built from the ad id, the position id and a
 * per-event number. Failure and error also send an event to AdReporter for retry-mode tasks.
 * Progress, failure and error add a name-keyed entry under their own id whatever the mode. The
 * class holds no state, so call order does not matter to it, and a null task is ignored.
 */
package com.tencent.gallerymanager.service.downloadapp;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.service.downloadapp.model.DownloadTask;
import com.tencent.qqpim.discovery.AdReporter;

public class DownloadAppReport {

    /**
     * Records a task entering the waiting state. Only MODE_NEW tasks produce records. In that
     * branch cardAdInfo is read without a null check, so a new-mode task must carry one. An ad
     * type other than 0 or 1 adds no counter item, but the 80233 entry is still added, here with
     * trailing number 25.
     */
    public static void reportWaiting(DownloadTask downloadTask) {
        if (downloadTask == null) return;
        if (downloadTask.mode == DownloadMode.MODE_NEW) {
            if (downloadTask.cardAdInfo.type == 0) {
                ReportFacade.addItem(80310);
            } else if (downloadTask.cardAdInfo.type == 1) {
                ReportFacade.addItem(80319);
            }
            ReportFacade.addParamValues(80233, ReportKeys.buildIdsKey(downloadTask.cardAdInfo.adId, downloadTask.cardAdInfo.positionId, 25));
        } else if (downloadTask.mode == DownloadMode.MODE_RESUME) {
            // nothing is reported for resumed downloads
        }
    }

    /**
     * Same shape as reportWaiting, with counters 80306 or 80315 and trailing number 21 in the
     * 80233 key. Resumed and retried tasks add nothing.
     */
    public static void reportDownloadStart(DownloadTask downloadTask) {
        if (downloadTask == null) return;

        if (downloadTask.mode == DownloadMode.MODE_NEW) {
            if (downloadTask.cardAdInfo.type == 0) {
                ReportFacade.addItem(80306);
            } else if (downloadTask.cardAdInfo.type == 1) {
                ReportFacade.addItem(80315);
            }
            ReportFacade.addParamValues(80233, ReportKeys.buildIdsKey(downloadTask.cardAdInfo.adId, downloadTask.cardAdInfo.positionId, 21));

        } else if (downloadTask.mode == DownloadMode.MODE_RESUME) {
            // nothing is reported for resumed downloads
        }
    }

    /**
     * Same shape as reportWaiting, using counters 80308 or 80317 and trailing number 23.
     */
    public static void reportDownloadFinish(DownloadTask downloadTask) {
        if (downloadTask == null) return;

        if (downloadTask.mode == DownloadMode.MODE_NEW) {
            if (downloadTask.cardAdInfo.type == 0) {
                ReportFacade.addItem(80308);
            } else if (downloadTask.cardAdInfo.type == 1) {
                ReportFacade.addItem(80317);
            }
            ReportFacade.addParamValues(80233, ReportKeys.buildIdsKey(downloadTask.cardAdInfo.adId, downloadTask.cardAdInfo.positionId, 23));

        } else if (downloadTask.mode == DownloadMode.MODE_RESUME) {
            // nothing is reported for resumed downloads
        }
    }

    /**
     * For new-mode tasks this adds the counter, the 80233 entry (trailing number 7) and an 80154
     * entry built from 7 and the progress value passed in unchanged. The 82906 entry is added for
     * every non-null task, so resumed and retried downloads still report progress under the task
     * name.
     */
    public static void reportProgress(DownloadTask downloadTask, int progress) {
        if (downloadTask == null) return;

        if (downloadTask.mode == DownloadMode.MODE_NEW) {
            if (downloadTask.cardAdInfo.type == 0) {
                ReportFacade.addItem(80275);
            } else if (downloadTask.cardAdInfo.type == 1) {
                ReportFacade.addItem(80281);
            }
            ReportFacade.addParamValues(80233, ReportKeys.buildIdsKey(downloadTask.cardAdInfo.adId, downloadTask.cardAdInfo.positionId, 7));
            ReportFacade.addParamValues(80154, ReportKeys.buildVersionKey(7, progress));
        }
        ReportFacade.addParamValues(82906, ReportKeys.buildVersionedKey(7, progress, downloadTask.name));
    }

    /**
     * Same shape as reportWaiting, using counters 80305 or 80314 and trailing number 20.
     */
    public static void reportDownloadCancel(DownloadTask downloadTask) {
        if (downloadTask == null) return;

        if (downloadTask.mode == DownloadMode.MODE_NEW) {
            if (downloadTask.cardAdInfo.type == 0) {
                ReportFacade.addItem(80305);
            } else if (downloadTask.cardAdInfo.type == 1) {
                ReportFacade.addItem(80314);
            }
            ReportFacade.addParamValues(80233, ReportKeys.buildIdsKey(downloadTask.cardAdInfo.adId, downloadTask.cardAdInfo.positionId, 20));

        } else if (downloadTask.mode == DownloadMode.MODE_RESUME) {
            // nothing is reported for resumed downloads
        }
    }

    /**
     * Same shape as reportWaiting, using counters 80307 or 80316 and trailing number 22.
     */
    public static void reportDownloadRetry(DownloadTask downloadTask) {
        if (downloadTask == null) return;

        if (downloadTask.mode == DownloadMode.MODE_NEW) {
            if (downloadTask.cardAdInfo.type == 0) {
                ReportFacade.addItem(80307);
            } else if (downloadTask.cardAdInfo.type == 1) {
                ReportFacade.addItem(80316);
            }
            ReportFacade.addParamValues(80233, ReportKeys.buildIdsKey(downloadTask.cardAdInfo.adId, downloadTask.cardAdInfo.positionId, 22));

        } else if (downloadTask.mode == DownloadMode.MODE_RESUME) {
            // nothing is reported for resumed downloads
        }
    }

    /**
     * Same shape as reportWaiting, using counters 80309 or 80318 and trailing number 24.
     */
    public static void reportDownloadPaused(DownloadTask downloadTask) {
        if (downloadTask == null) return;

        if (downloadTask.mode == DownloadMode.MODE_NEW) {
            if (downloadTask.cardAdInfo.type == 0) {
                ReportFacade.addItem(80309);
            } else if (downloadTask.cardAdInfo.type == 1) {
                ReportFacade.addItem(80318);
            }
            ReportFacade.addParamValues(80233, ReportKeys.buildIdsKey(downloadTask.cardAdInfo.adId, downloadTask.cardAdInfo.positionId, 24));

        } else if (downloadTask.mode == DownloadMode.MODE_RESUME) {
            // nothing is reported for resumed downloads
        }
    }

    /**
     * In new mode the 80233 entry (trailing number 19) is added only when the ad type is 1.
     * Retry-mode tasks send event 5 to AdReporter using the task's own adId and adSource, not
     * cardAdInfo. The 82907 entry, built with progress 0, is added for every mode, including
     * MODE_RESUME.
     */
    public static void reportDownloadFailed(DownloadTask downloadTask) {
        if (downloadTask == null) return;

        if (downloadTask.mode == DownloadMode.MODE_NEW) {
            if (downloadTask.cardAdInfo.type == 0) {
                ReportFacade.addItem(80304);
            } else if (downloadTask.cardAdInfo.type == 1) {
                ReportFacade.addItem(80313);
                ReportFacade.addParamValues(80233, ReportKeys.buildIdsKey(downloadTask.cardAdInfo.adId, downloadTask.cardAdInfo.positionId, 19));
            }
        } else if (downloadTask.mode == DownloadMode.MODE_RETRY) {
            AdReporter.reportEvent(downloadTask.adId, downloadTask.adSource, 5);
        }
        ReportFacade.addParamValues(82907, ReportKeys.buildVersionedKey(7, 0, downloadTask.name));
    }

    /**
     * Follows reportDownloadFailed for retry mode, with AdReporter event 6. In new mode it adds
     * the 80233 entry (trailing number 6) for any ad type, plus an 80154 entry with progress 0,
     * matching the keys reportProgress uses. The 82905 entry is added for every mode.
     */
    public static void reportDownloadError(DownloadTask downloadTask) {
        if (downloadTask == null) return;

        if (downloadTask.mode == DownloadMode.MODE_NEW) {
            if (downloadTask.cardAdInfo.type == 0) {
                ReportFacade.addItem(80274);
            } else if (downloadTask.cardAdInfo.type == 1) {
                ReportFacade.addItem(80280);
            }
            ReportFacade.addParamValues(80233, ReportKeys.buildIdsKey(downloadTask.cardAdInfo.adId, downloadTask.cardAdInfo.positionId, 6));
            ReportFacade.addParamValues(80154, ReportKeys.buildVersionKey(7, 0));

        } else if (downloadTask.mode == DownloadMode.MODE_RETRY) {
            AdReporter.reportEvent(downloadTask.adId, downloadTask.adSource, 6);
        }
        ReportFacade.addParamValues(82905, ReportKeys.buildVersionedKey(7, 0, downloadTask.name));
    }
}
