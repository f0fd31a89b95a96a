package com.tencent.gallerymanager.service.report;

import android.content.Context;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the classification report counts (ReportData) in one file in the app's files dir, so the
 * totals the classifier saves can be read and sent later by ClassifyReporter.reportAll.
 */
public class ReportFileStore {

    private static final String FILE_NAME = "classify_report.dat";

    private static File getFile() {
        Context context = AppContextHolder.appContext != null ? AppContextHolder.appContext : AppContextHolder.context;
        return context == null ? null : new File(context.getFilesDir(), FILE_NAME);
    }

    /** The stored counts, or null when none were saved or the file cannot be read. */
    public static synchronized ReportData loadReportData() {
        File file = getFile();
        if (file == null || !file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            Object data = in.readObject();
            return data instanceof ReportData ? (ReportData) data : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves the counts. With overwrite the file then holds exactly this report; otherwise its
     * entries are added to the stored ones (item and card counts summed per id).
     */
    public static synchronized boolean saveReportList(ReportData report, boolean overwrite) {
        File file = getFile();
        if (file == null || report == null) {
            return false;
        }
        ReportData toSave = report;
        if (!overwrite) {
            ReportData stored = loadReportData();
            if (stored != null) {
                for (ReportItem item : report.mReportList) {
                    stored.addToReportDataWithCard(item.mId, item.mItemCount, item.mCardCount);
                }
                toSave = stored;
            }
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(toSave);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
