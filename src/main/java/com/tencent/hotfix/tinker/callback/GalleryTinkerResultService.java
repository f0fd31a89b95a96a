/*
 * Receives Tinker's patch-result callback and ignores a null result. For any other result it
 * cancels the merge helper and records TIN_N_V_M as true. It then schedules a KeepAlive restart
 * or, when KeepAlive is suppressed or transmitting, records K_P_W_B and registers the home-key
 * receiver with false.
 */
package com.tencent.hotfix.tinker.callback;

import app.guard.KeepAlive;

import c.f.k.e.tinkermerge.TinkerMergeHelper;

import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.tinker.lib.service.AbstractResultService;
import com.tencent.tinker.lib.service.PatchResult;

public class GalleryTinkerResultService extends AbstractResultService {
    private static final String TAG = GalleryTinkerResultService.class.getSimpleName();

    @Override
    public void onPatchResult(PatchResult result) {
        if (result == null) {
            return;
        }
        TinkerMergeHelper.cancelMerge();
        PrefStore.getInstance().putBooleanValue("TIN_N_V_M", true);
        if (!KeepAlive.isSuppressed() && !KeepAlive.isTransmitting()) {
            KeepAlive.scheduleRestart();
        } else {
            PrefStore.getInstance().putBooleanValue("K_P_W_B", true);
            KeepAlive.registerHomeKeyReceiver(false);
        }
    }
}
