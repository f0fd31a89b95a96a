package com.tencent.gallerymanager.service.report;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 存储上报信息
 */

public class ReportData implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * At most one entry per id through these methods, in first-insertion order; lookup is a linear
     * scan.
     */
    public ArrayList<ReportItem> mReportList = new ArrayList<>();


    /**
     * Adds count to the entry with this id, or appends a new one; card count is left unchanged.
     */
    public void addToReportData(int id, int count) {
        boolean findFlag = false;
        for (ReportItem item : mReportList) {
            if (item.mId == id) {
                item.mItemCount += count;
                findFlag = true;
                break;
            }
        }

        if (!findFlag) {
            ReportItem item = new ReportItem();
            item.mId = id;
            item.mItemCount = count;
            mReportList.add(item);
        }
    }

    /**
     * Same merge, also summing cardCount; an entry first made by addToReportData starts from card
     * count 0.
     */
    public void addToReportDataWithCard(int id, int count, int cardCount) {
        boolean findFlag = false;
        for (ReportItem item : mReportList) {
            if (item.mId == id) {
                item.mItemCount += count;
                item.mCardCount += cardCount;
                findFlag = true;
                break;
            }
        }

        if (!findFlag) {
            ReportItem item = new ReportItem();
            item.mId = id;
            item.mItemCount = count;
            item.mCardCount = cardCount;
            mReportList.add(item);
        }

    }
}
