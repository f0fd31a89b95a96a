// Stand-in for the tab SDK's DataStorage of a component (com.tencent.tab.sdk.core.impl.TabDataStorage): the component names only its type.
package com.tencent.tab.sdk.core.impl;

abstract class TabDataStorage<Setting, DependInjector, ComponentContext, EventType, EventManager, DataType, DataKey, Data, ControlInfo> {
}
