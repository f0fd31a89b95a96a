// Stand-in for the tab SDK's thread injector (com.tencent.tab.sdk.core.export.injector.thread.ITabThread): where listener notifications and network work run.
package com.tencent.tab.sdk.core.export.injector.thread;

public interface ITabThread {
    void execNotifyTask(Runnable task);

    void execWorkTask(Runnable task);
}
