/*
 * Routes command results from the cloud pull layer to per-command listeners and records reports
 * for every outcome. The constructor builds a requester, whose driver comes from GalroDorFactory,
 * and a starter around a separate GalroDorPuller; both call back into this object. Callers
 * register a listener per command id, then start() or the request methods trigger pulls.
 * onCmdResult and onSoftUpdate find the listener, save timing and sequence params through
 * GalroDorReporter, pass the data on and count the result in ReportFacade and BeaconReporter.
 * Listeners read those saved params back when they report their own result.
 */
package com.tencent.gallerymanager.cloud.cmd.dispatch;

import MConch.Conch;
import MConch.SoftUpdateInfo;

import android.content.Context;

import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.galrodor.pull.GalroDorCallback;
import com.tencent.gallerymanager.galrodor.pull.GalroDorPuller;
import com.tencent.gallerymanager.galrodor.pull.GalroDorType;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.util.NetworkUtils;

import java.util.List;

public final class GalroDorDispatcher implements GalroDorCallback {
    private GalroDorRequester requester;
    private GalroDorStarter starter;
    /**
     * Shared lookup table; registration and pull-side lookups run under this dispatcher's lock.
     */
    private BusinessRegistry registry = new BusinessRegistry();

    public GalroDorDispatcher(Context context, GalroDorType type) {
        requester = new GalroDorRequester(context, type, this);
        GalroDorPuller puller = new GalroDorPuller(context, this);
        starter = new GalroDorStarter(puller);
    }

    public void start() {
        starter.start();
    }

    public void registerRequestBusiness(int cmdId, BusinessEventListener business) {
        String s = "registerRequestBusiness() cmdId = " + cmdId;
        synchronized (this) {
            // Only the first listener registered for a cmdId is kept; later calls with the same id
            // are ignored.
            if (!registry.hasBusiness(cmdId)) {
                registry.registerPullBusiness(cmdId, business);
            }
        }
    }

    /**
     * Pulls cmdId 0 through the factory-built driver, while start() pulls cmdId 0 through the
     * puller held by the starter.
     */
    public void requestInitialCmd() {
        requester.requestGalroDor(0);
    }

    public void requestCloudCmds(List<Integer> galroDorIds) {
        // A null or empty list sends nothing; each id in the list gets its own pull.
        if (null != galroDorIds && galroDorIds.size() > 0) {
            for (Integer galroDorId : galroDorIds) {
                String s = "requestGalroDor() cmdId = " + galroDorId;
                requester.requestGalroDor(galroDorId);
            }
        }
    }

    /**
     * push picks which map is tried first: a pushed result prefers the push listener and falls
     * back to pull, a pulled result does the reverse; null only when neither map has the id.
     */
    private BusinessEventListener getBusiness(int cmdId, boolean push) {
        if (push) {
            BusinessEventListener business = registry.getPushBusiness(cmdId);
            if (null == business) {
                synchronized (this) {
                    business = registry.getPullBusiness(cmdId);
                }
            }
            return business;
        } else {
            BusinessEventListener business;
            synchronized (this) {
                business = registry.getPullBusiness(cmdId);
            }
            if (null == business) {
                business = registry.getPushBusiness(cmdId);
            }
            return business;
        }
    }

    @Override
    public void onSoftUpdate(int result, Conch conch, int retCode, SoftUpdateInfo info, long firstTs, long lastTs,
                             boolean push) {
        // The first int argument carries the command id.
        int cmdId = result;
        BusinessEventListener business = getBusiness(cmdId, push);
        if (null == business) {
            return;
        }
        if (retCode == 0) {
            // Saved before the listener runs, so a listener that reports its own result can load
            // these params for the same cmdId.
            GalroDorReporter.saveParams(cmdId, firstTs, lastTs, conch == null ? 0 : conch.conchSeqno);
            // Any Throwable from the listener or the reports is caught and counted under 80343
            // instead of reaching the caller.
            try {
                business.onBusinessEvent(retCode, conch, info, firstTs, lastTs);
                GalroDorReporter.reportCommand(cmdId, conch, firstTs, lastTs, retCode);
                ReportFacade.addItem(80340);
                ReportFacade.addParamValues(80154, ReportKeys.buildVersionKey(9, retCode));

                BeaconReporter.reportPullGalroDor(cmdId, retCode);
            } catch (Throwable e) {
                ReportFacade.addItem(80343);
                e.printStackTrace();
            }
        } else if (retCode == 1006) {
            business.onBusinessEvent(retCode, null, null, firstTs, lastTs);
        } else {
            GalroDorReporter.saveParams(cmdId, firstTs, lastTs, conch == null ? 0 : conch.conchSeqno);
            GalroDorReporter.reportCommand(cmdId, conch, firstTs, lastTs, retCode);
            business.onBusinessEvent(retCode, null, null, firstTs, lastTs);

            // Without a network the failure is counted with -100002 in place of retCode, and
            // BeaconReporter gets no report.
            if (!NetworkUtils.isNetworkAvailable()) {
                ReportFacade.addItem(80342);
                ReportFacade.addParamValues(80154,
                        ReportKeys.buildVersionKey(9, -100002));
            } else {
                ReportFacade.addItem(80341);
                ReportFacade.addParamValues(80154,
                        ReportKeys.buildVersionKey(9, retCode));
                BeaconReporter.reportPullGalroDor(cmdId, retCode);
            }
        }
    }

    @Override
    public void onCmdResult(int cmdId, Conch conch, int retCode, List<String> params, long firstTs, long lastTs,
                         boolean push) {
        String s = "onResult() cmdId = " + cmdId;
        int galroDorId = cmdId;
        // On success the Conch's own cmdId replaces the callback's id: callback id 7 with
        // conch.cmdId 42 routes to the listener for 42 and saves params under 42.
        if (retCode == 0 && null != conch) {
            galroDorId = conch.cmdId;
        }

        BusinessEventListener business = getBusiness(galroDorId, push);
        if (null == business) {
            return;
        }
        if (retCode != 0) {
            String ss = "onResult() retCode = " + retCode;
            business.onBusinessEvent(retCode, null, null, firstTs, lastTs);
            // As with soft updates, 1006 skips saving and reporting.
            if (retCode != 1006) {
                GalroDorReporter.saveParams(galroDorId, firstTs, lastTs, conch == null ? 0 : conch.conchSeqno);
                GalroDorReporter.reportCommand(galroDorId, conch, firstTs, lastTs, retCode);

                if (!NetworkUtils.isNetworkAvailable()) {
                    ReportFacade.addItem(80339);
                    ReportFacade.addParamValues(80154,
                            ReportKeys.buildVersionKey(3, -100002));
                } else {
                    ReportFacade.addItem(80142);
                    ReportFacade.addParamValues(80154,
                            ReportKeys.buildVersionKey(3, retCode));
                    BeaconReporter.reportPullGalroDor(galroDorId, retCode);
                }
            }
        } else {
            // A success without params is passed to the listener and reported as retCode 1003, and
            // counted as -100001.
            if (null == params) {
                business.onBusinessEvent(1003, null, null, firstTs, lastTs);
                GalroDorReporter.saveParams(galroDorId, firstTs, lastTs, conch == null ? 0 : conch.conchSeqno);
                GalroDorReporter.reportCommand(galroDorId, conch, firstTs, lastTs,
                        1003);
                ReportFacade.addItem(80142);
                ReportFacade.addParamValues(80154,
                        ReportKeys.buildVersionKey(3, -100001));
                BeaconReporter.reportPullGalroDor(galroDorId, -100001);
                return;
            }

            // Saved before onBusinessEvent because the listeners call
            // GalroDorReporter.reportFailure for conch.cmdId, which loads these params; here
            // galroDorId equals conch.cmdId, so both use the same key.
            GalroDorReporter.saveParams(galroDorId, firstTs, lastTs, conch == null ? 0 : conch.conchSeqno);

            // fetchData parses params into the listener's own result type; if it returns null, the
            // shown listeners do nothing with it.
            business.onBusinessEvent(0, conch, business.fetchData(params), firstTs, lastTs);
            GalroDorReporter.reportCommand(galroDorId, conch, firstTs, lastTs, retCode);

            ReportFacade.addItem(80141);
            ReportFacade.addParamValues(80154,
                    ReportKeys.buildVersionKey(3, retCode));

            BeaconReporter.reportPullGalroDor(galroDorId, retCode);
        }
    }
}
