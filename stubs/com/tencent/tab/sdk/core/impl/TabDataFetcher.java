// Stand-in for the tab SDK's DataFetcher of a component (com.tencent.tab.sdk.core.impl.TabDataFetcher): the component names only its type.
package com.tencent.tab.sdk.core.impl;

abstract class TabDataFetcher<Setting, DependInjector, ComponentContext, EventType, EventManager, DataType, DataKey, Data, ControlInfo> {
}
