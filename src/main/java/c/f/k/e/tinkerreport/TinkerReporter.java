/*
 * Forwards patch events as success reports under the fixed id 6009, passing the operation id
 * through; the downloader sends VERSION_DOWNLOADED after a finished download.
 */
package c.f.k.e.tinkerreport;

import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;

public class TinkerReporter {

    public static final int VERSION_DOWNLOADED = 11;

    public static void reportVersion(int operationId) {
        GalroDorReporter.reportSuccess(6009, operationId);
    }


}
