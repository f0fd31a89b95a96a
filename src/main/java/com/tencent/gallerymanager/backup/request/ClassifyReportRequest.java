package com.tencent.gallerymanager.backup.request;

import BELVELIA.ClassifyReportReq;
import BELVELIA.ClassifyReportResp;

/**
 * Uploads the user's classification corrections (v/datareport/page/ClassifyReporter). Command
 * 7517 is not in the tree: it is a free id in the photo command family, between copy photo (7516)
 * and encrypt photo (7518).
 */
public class ClassifyReportRequest {

    /** Null when no answer came; the answer's retcode is left to the caller. */
    public ClassifyReportResp reportClassify(ClassifyReportReq req) {
        return (ClassifyReportResp) SharkSender.sendData(7517, req, new ClassifyReportResp());
    }
}
