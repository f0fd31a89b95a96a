// Stand-in for the tab SDK's data manager of a component (com.tencent.tab.sdk.core.impl.TabDataManager): started and stopped by the component, its cache cleared on a switch.
package com.tencent.tab.sdk.core.impl;

import com.tencent.tab.sdk.core.export.listener.ITabRefreshListener;

abstract class TabDataManager<Setting, DependInjector, ComponentContext, EventType, EventManager, DataType, DataKey, Data, ControlInfo, DataStorage, DataFetcher, DataRoller> {
    abstract void startUse(ITabRefreshListener refreshListener);

    abstract void stopUse();

    abstract void clearAllCache();
}
