/*
 * Turns a soft-update answer into one listener call. run registers the inner callback with
 * GalroDorManager. When that callback fires with a zero result and data, buildCmd copies the data
 * into a SoftUpdateGalroDor and dispatchResult sorts it by askType. Any other outcome maps
 * straight to the no-update or failed code. Each notification calls whichever listener setListener
 * last stored, if any.
 */
package com.tencent.gallerymanager.cloudconfig.galrodor.business.manager;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.softupdate.SoftUpdateGalroDor;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.softupdate.SoftUpdateEventHandler;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.softupdate.SoftUpdateResult;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;

/**
 * Registers a soft-update callback with GalroDorManager and turns each result into one listener
 * code from 1000 to 1004.
 */
public class SoftUpdateChecker implements Runnable {
    private final static String TAG = SoftUpdateChecker.class.getSimpleName();

    private Listener listener;

    private SoftUpdateEventHandler.Callback2 eventCallback = new SoftUpdateCallback();

    public interface Listener {
        void onResult(int iCode, SoftUpdateGalroDor cmd);
    }

    /**
     * askType 1 gives code 1000. askType 2 gives 1002 when tips.type is 20, and 1001 otherwise.
     * Both first report failure(200, 1). Any other askType, including the 0 that buildCmd sets
     * when tips is null, gives 1003 with no command.
     */
    private void dispatchResult(SoftUpdateGalroDor cmd) {
        switch (cmd.askType) {
            case 1:
                GalroDorReporter.reportFailure(200, 1);
                notifyNormal(cmd);
                break;
            case 2:
                GalroDorReporter.reportFailure(200, 1);
                if (cmd.tips != null && cmd.tips.type == 20) {
                    notifyAlert(cmd);
                } else {
                    notifyPrompt(cmd);
                }
                break;
            default:
                notifyNoUpdate();
                break;
        }
    }

    /**
     * Copies fields from result.info into a new command. result.info, its newVersion and its
     * silentDownloadInfo must be non-null, because each is dereferenced without a check.
     */
    private SoftUpdateGalroDor buildCmd(SoftUpdateResult result) {
        SoftUpdateGalroDor cmd = new SoftUpdateGalroDor();

        cmd.url = result.info.url;
        cmd.urlType = result.info.urlType;

        cmd.version = new BELNONOR.ProductVer();
        cmd.version.pversion = result.info.newVersion.pversion;
        cmd.version.cversion = result.info.newVersion.cversion;
        cmd.version.hotfix = result.info.newVersion.hotfix;

        cmd.buildNo = result.info.newBuildno;
        cmd.pkgSize = result.info.newPkgSize;
        cmd.feature = result.info.newFeature;
        cmd.market = result.info.market;
        cmd.silentDownloadEnabled = result.info.isSilentDownload;
        cmd.silentDownload = new BELNONOR.SilentDownload();
        cmd.silentDownload.title = result.info.silentDownloadInfo.title;
        cmd.silentDownload.msg = result.info.silentDownloadInfo.msg;
        cmd.silentDownload.msgType = result.info.silentDownloadInfo.type;
        cmd.silentDownload.askType = result.info.silentDownloadInfo.askType;
        cmd.silentDownload.url = result.info.silentDownloadInfo.url;

        cmd.tips = result.tips;
        cmd.timeCtrl = result.timeCtrl;
        // askType comes from tips, so a result without tips is dispatched as no update.
        cmd.askType = cmd.tips != null ? cmd.tips.askType : 0;
        return cmd;
    }

    private void notifyNormal(SoftUpdateGalroDor cmd) {
        // Reading the field once keeps the null check and the call on the same listener, even if
        // setListener runs in between.
        Listener l = listener;
        if (l != null) {
            l.onResult(1000, cmd);
        }
    }

    private void notifyPrompt(SoftUpdateGalroDor cmd) {
        Listener l = listener;
        if (l != null) {
            l.onResult(1001, cmd);
        }
    }

    private void notifyAlert(SoftUpdateGalroDor cmd) {
        Listener l = listener;
        if (l != null) {
            l.onResult(1002, cmd);
        }
    }

    private void notifyNoUpdate() {
        Listener l = listener;
        if (l != null) {
            l.onResult(1003, null);
        }
    }

    private void notifyFailed() {
        Listener l = listener;
        if (l != null) {
            l.onResult(1004, null);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Each run registers the same eventCallback instance.
        GalroDorManager.getInstance().registerSoftUpdate(eventCallback);
    }

    private final class SoftUpdateCallback implements SoftUpdateEventHandler.Callback2 {
        @Override
        public void onResult(int result, SoftUpdateResult newResult) {
            // Example: result 1006 leads to 1003, while 1005 or any other nonzero code leads to
            // 1004. A zero result with null data also gives 1003.
            if (0 == result) {
                if (newResult != null) {
                    SoftUpdateGalroDor cmd = buildCmd(newResult);
                    dispatchResult(cmd);
                } else {
                    notifyNoUpdate();
                }
            } else {
                if (1006 == result) {
                    notifyNoUpdate();
                } else {
                    notifyFailed();
                }
            }
        }
    }
}
