// Stand-in for the tab SDK's dependency set (com.tencent.tab.sdk.core.impl.TabDependInjector): the log, thread and report implementations its components use.
package com.tencent.tab.sdk.core.impl;

import com.tencent.tab.sdk.core.export.injector.log.ITabLog;
import com.tencent.tab.sdk.core.export.injector.report.ITabReport;
import com.tencent.tab.sdk.core.export.injector.thread.ITabThread;

public class TabDependInjector {
    private final ITabLog logImpl;
    private final ITabThread threadImpl;
    private final ITabReport reportImpl;

    public TabDependInjector(ITabLog logImpl, ITabThread threadImpl, ITabReport reportImpl) {
        this.logImpl = logImpl;
        this.threadImpl = threadImpl;
        this.reportImpl = reportImpl;
    }

    public ITabLog getLogImpl() {
        return logImpl;
    }

    public ITabThread getThreadImpl() {
        return threadImpl;
    }

    public ITabReport getReportImpl() {
        return reportImpl;
    }
}
