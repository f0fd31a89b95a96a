package com.tencent.gallerymanager.service.report;

import java.io.Serializable;

/**
 * A report entry for one id; mCardCount stays 0 unless added through addToReportDataWithCard.
 */
public class ReportItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public int mId = 0;
    public int mItemCount = 0;
    public int mCardCount = 0;

}
