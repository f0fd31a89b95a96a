package com.tencent.gallerymanager.event;

/**
 * Outcome of a data-report upload, posted on the EventBus to ReportService: type 0 means the
 * upload is over; the other types ask it to retry.
 */
public class UploadReportEvent {
    private final int type;

    public UploadReportEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
