/*
 * Keeps the latest update command received over EventBus so callers can compare its build number
 * with a saved one, save that build number, and open forced or optional update prompts.
 * getInstance creates the single instance and registers it on the default EventBus, so
 * SoftUpdateEvent posts reach onEvent only after the first getInstance call. onEvent runs on the
 * main thread, stores the event's updateCmd and re-posts one or two NumberEvents depending on
 * eventId. The prompt methods pass the stored command to a new UpdatePromptController and do
 * nothing until a command has arrived.
 */
package com.tencent.gallerymanager.business.update;

import android.app.Activity;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.softupdate.SoftUpdateGalroDor;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.event2.SoftUpdateEvent;
import com.tencent.gallerymanager.event2.NumberEvent;
import com.tencent.gallerymanager.service.ConfigUpdateManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 软件升级业务逻辑
 */

public class SoftUpdateManager {
    private volatile static SoftUpdateManager instance;

    public static SoftUpdateManager getInstance() {
        // The null check and creation run under the class lock, so concurrent first calls create
        // and register only one instance.
        synchronized (SoftUpdateManager.class) {
            if (instance == null) {
                instance = new SoftUpdateManager();
                // Registration happens here, so no update event is received before the first
                // getInstance call.
                instance.registerEventBus();
            }
            return instance;
        }
    }

    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    private SoftUpdateGalroDor galroDor;

    private void setGalroDor(SoftUpdateGalroDor galroDor) {
        this.galroDor = galroDor;
    }

    public boolean hasNewVersion() {
        // True when a command is held and its buildNo differs from the saved value, not only when
        // it is higher; with nothing saved the read gives 0, so a buildNo of 120 counts as new.
        return galroDor != null && galroDor.buildNo != PrefStore.getInstance().getInt("M_U_H_P_B_N", 0);
    }

    public void stopUpdateService() {
        try {
            // Any exception from the config update check is printed and swallowed, so the caller
            // always continues.
            ConfigUpdateManager.getInstance().startVersionUpdateCheck();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveLastVersion() {
        if (galroDor != null) {
            int buildNo = galroDor.buildNo;
            // After this, hasNewVersion returns false for the same command until one with another
            // buildNo arrives.
            PrefStore.getInstance().putIntValue("M_U_H_P_B_N", buildNo);
        }
    }

    public void promptForcedUpdate(Activity activity) {
        if (activity == null || galroDor == null) {
            return;
        }
        UpdatePromptController controller = new UpdatePromptController();
        controller.startForcedUpdate(activity, galroDor);
    }

    public void promptOptionalUpdate(Activity activity) {
        if (activity == null || galroDor == null) {
            return;
        }
        UpdatePromptController controller = new UpdatePromptController();
        controller.startOptionalUpdate(activity, galroDor);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SoftUpdateEvent event) {
        // Event ids other than 0, 1 and 2 are ignored and leave the held command unchanged.
        switch (event.eventId) {
            case 0:
                setGalroDor(event.updateCmd);
                EventBus.getDefault().post(new NumberEvent(0));
                break;
            case 1:
                setGalroDor(event.updateCmd);
                EventBus.getDefault().post(new NumberEvent(1));
                break;
            case 2:
                setGalroDor(event.updateCmd);
                // Id 2 posts NumberEvent 2 and then NumberEvent 1, in that order.
                EventBus.getDefault().post(new NumberEvent(2));
                EventBus.getDefault().post(new NumberEvent(1));
                break;
        }
    }
}
