// Stand-in for the tab SDK's data roller of a component (com.tencent.tab.sdk.core.impl.TabDataRoller): the component names only its type.
package com.tencent.tab.sdk.core.impl;

abstract class TabDataRoller<Setting, DependInjector, ComponentContext, EventType, EventManager, DataType, DataKey, Data> {
}
