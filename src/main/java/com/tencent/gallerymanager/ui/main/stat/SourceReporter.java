package com.tencent.gallerymanager.ui.main.stat;

import com.tencent.gallerymanager.analytics.report.ReportFacade;

/**
 * Reports an action together with the entry source that led to it (e.g. 8 = a single photo was
 * uploaded, with the launch source of the screen). The pair goes through the report channel's
 * int-parameter path.
 */
public class SourceReporter {

    public static void report(int action, int source) {
        ReportFacade.addIntParamValues(action, source);
    }
}
