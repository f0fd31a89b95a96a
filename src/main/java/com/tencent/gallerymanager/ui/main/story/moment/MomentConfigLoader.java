/*
 * Keeps one shared loader that asks ConfigFileRequester for a config file and passes the result to
 * every listener waiting at that moment. loadConfig queues the listener in pendingCallbacks, and a
 * background request is submitted only when the loading flag flips from false to true; calls made
 * while a request is in flight just join the queue. Both configListener callbacks clear the flag,
 * copy the queued listeners under the set's lock, empty the set, and then notify each listener
 * outside the lock. With no network, the background task reports failure through the same callback
 * path.
 */
package com.tencent.gallerymanager.ui.main.story.moment;

import com.tencent.gallerymanager.cloudconfig.configfile.ConfigFileCallback;
import com.tencent.gallerymanager.cloudconfig.configfile.request.ConfigFileRequester;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.ui.main.story.moment.bean.MomentMessageListener;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class MomentConfigLoader {

    private final static String TAG = "b";
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed loader.
     */
    private static volatile MomentConfigLoader instance;
    ConfigFileCallback configListener = new ConfigFileCallback() {
        @Override
        public void onSuccess(int configState) {
            String msg = "getConfigFileSuccess" + configState;
            // Clears the in-flight flag first so the next loadConfig starts a fresh request.
            // Success is reported through onSucceeded.
            loading.compareAndSet(true, false);
            // The copy is taken and the set is cleared under the lock, and listeners are called
            // after the lock is released. A listener that calls loadConfig from inside its
            // callback is therefore queued for the next round rather than this one.
            List<MomentMessageListener> snapshot;
            synchronized (pendingCallbacks) {
                snapshot = new ArrayList<>(pendingCallbacks);
                pendingCallbacks.clear();
            }
            for (MomentMessageListener pending : snapshot) {
                if (pending != null) {
                    pending.onSucceeded(null);
                }
            }
        }

        @Override
        public void onFailure(int configState) {
            String msg = "getConfigFileFailure" + configState;
            loading.compareAndSet(true, false);
            List<MomentMessageListener> snapshot;
            synchronized (pendingCallbacks) {
                snapshot = new ArrayList<>(pendingCallbacks);
                pendingCallbacks.clear();
            }
            for (MomentMessageListener pending : snapshot) {
                if (pending != null) {
                    // Failure is reported through onFailed, matching the listener mapping
                    // StoryMomentActivity relies on.
                    pending.onFailed(null);
                }
            }
        }
    };
    private AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * A set, so a listener registered twice before a result arrives is notified only once.
     */
    private Set<MomentMessageListener> pendingCallbacks = new HashSet<>();
    private ConfigFileRequester configFile;

    /**
     * Runs only once, through getInstance. It registers the single config id with the requester
     * before any request can be made.
     */
    private MomentConfigLoader() {
        configFile = new ConfigFileRequester(AppContextHolder.appContext, configListener);
        List<Integer> configList = new ArrayList<>();
        configList.add(40708);
        configFile.createFileManager(configList);
    }

    public static MomentConfigLoader getInstance() {
        if (instance == null) {
            synchronized (MomentConfigLoader.class) {
                if (instance == null) {
                    instance = new MomentConfigLoader();
                }
            }
        }
        return instance;
    }

    public void loadConfig(MomentMessageListener callback) {
        if (callback != null) {
            synchronized (pendingCallbacks) {
                pendingCallbacks.add(callback);
            }
        }
        // Only the caller that flips the flag starts a request. For example, three loadConfig
        // calls made before a result arrives produce one request and three notifications.
        if (loading.compareAndSet(false, true)) {
            ThreadPoolManager.getInstance().submitDirect(new Runnable() {
                @Override
                public void run() {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        // no network: report failure to the waiting callbacks
                        if (null != configListener) {
                            configListener.onFailure(1);
                        }
                        return;
                    }
                    configFile.requestConfigFile2();
                }
            }, "config_file");
        }
    }
}
