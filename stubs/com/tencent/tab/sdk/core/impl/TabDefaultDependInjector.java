// Stand-in for the tab SDK's default dependencies (com.tencent.tab.sdk.core.impl.TabDefaultDependInjector): the SDK's own log and report, and one background thread for notifications and network work.
package com.tencent.tab.sdk.core.impl;

import com.tencent.tab.sdk.core.export.injector.thread.ITabThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class TabDefaultDependInjector {
    private static final TabDefaultDependInjector SINGLETON = new TabDefaultDependInjector();
    private final TabDependInjector dependInjector;

    private TabDefaultDependInjector() {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        ITabThread thread = new ITabThread() {
            @Override
            public void execNotifyTask(Runnable task) {
                executor.execute(task);
            }

            @Override
            public void execWorkTask(Runnable task) {
                executor.execute(task);
            }
        };
        dependInjector = new TabDependInjector(new TabLogImpl(), thread, new TabReportImpl());
    }

    static TabDefaultDependInjector singleton() {
        return SINGLETON;
    }

    TabDependInjector getDependInjector() {
        return dependInjector;
    }
}
