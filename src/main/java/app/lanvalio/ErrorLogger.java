/*
 * Sends each numeric error code as a string to BeaconReporter's patch-error queue.
 */
package app.lanvalio;

import com.tencent.gallerymanager.report.BeaconReporter;

public class ErrorLogger {
    public static void logCode(int code) {
        BeaconReporter.queuePatchError(String.valueOf(code));
    }
}
