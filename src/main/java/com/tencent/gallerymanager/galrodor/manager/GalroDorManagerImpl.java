/*
 * Implements GalroDorManager by forwarding each call to a single GalroDorDispatcher that is
 * created with the manager. start, refreshCmdIds and registerBusiness each delegate one to one to
 * that dispatcher, while stop does nothing.
 */
package com.tencent.gallerymanager.galrodor.manager;

import android.content.Context;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.galrodor.pull.GalroDorType;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorDispatcher;

import java.util.List;

/**
 * Desc: 中央cmd面向商业的管理类
 */
public class GalroDorManagerImpl implements GalroDorManager {
    private GalroDorDispatcher dispatcher;

    public GalroDorManagerImpl(Context context) {
        // The dispatcher is created once per manager and is always bound to CLOUD_CMD_3_0, so
        // every delegated call reaches this same instance.
        dispatcher = new GalroDorDispatcher(context, GalroDorType.CLOUD_CMD_3_0);
    }

    @Override
    public void start() {
        dispatcher.start();
    }

    @Override
    public void refreshCmdIds(List<Integer> cmdIds) {
        dispatcher.requestCloudCmds(cmdIds);
    }

    @Override
    public void registerBusiness(int cmdId, BusinessEventListener listener) {
        String msg = "registerPullBusiness() cmdId = " + cmdId;
        dispatcher.registerRequestBusiness(cmdId, listener);
    }

    @Override
    public void stop() {
        // GalroDorDispatcher has no stop: once started, cloud cmds are received until the process ends.
    }
}
