package com.tencent.gallerymanager.util;

/**
 * One piece of a text built by TextLinkUtil: plain text, or a link to a web page with the report
 * ids of a tap on it and of its showing (0: none).
 */
public class LinkText {
    public final String text;
    public final String url;
    public final int clickReportId;
    public final int showReportId;

    public LinkText(String text) {
        this(text, null, 0, 0);
    }

    public LinkText(String text, String url, int clickReportId, int showReportId) {
        this.text = text;
        this.url = url;
        this.clickReportId = clickReportId;
        this.showReportId = showReportId;
    }
}
