/*
 * Maps each command id to the listener that handles its results, in two int-keyed SparseArrays for
 * push and pull, plus a set of every id registered for pull.
 */
package com.tencent.gallerymanager.cloud.cmd.dispatch;

import android.util.SparseArray;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;

import java.util.HashSet;
import java.util.Set;

public class BusinessRegistry {
    private SparseArray<BusinessEventListener> pushBusinesses = new SparseArray<>();
    private SparseArray<BusinessEventListener> pullBusinesses = new SparseArray<>();
    private Set<Integer> registeredCmdIds = new HashSet<>();

    BusinessRegistry() {
    }

    /**
     * Returns null when no listener is stored for the id; the getters lock this registry, while
     * register and hasBusiness rely on the dispatcher's lock.
     */
    synchronized BusinessEventListener getPullBusiness(int cmdId) {
        String s = "getPullBusinessObsv() cmdId = " + cmdId;
        return null != pullBusinesses ? pullBusinesses.get(cmdId) : null;
    }

    synchronized BusinessEventListener getPushBusiness(int cmdId) {
        String s = "getPushBusinessObsv() cmdId = " + cmdId;
        return null != pushBusinesses ? pushBusinesses.get(cmdId) : null;
    }

    boolean hasBusiness(int cmdId) {
        return null != pullBusinesses && null != pullBusinesses.get(cmdId);
    }

    void registerPullBusiness(int cmdId, BusinessEventListener business) {
        String s = "registerPullBusinessObsv cmdId = " + cmdId;
        if (null == pullBusinesses) {
            pullBusinesses = new SparseArray<>();
        }
        // put replaces any listener already stored under the id, so the dispatcher checks
        // hasBusiness first to keep the first registration.
        pullBusinesses.put(cmdId, business);
        if (null == registeredCmdIds) {
            registeredCmdIds = new HashSet<>();
        }
        registeredCmdIds.add(cmdId);
    }
}
