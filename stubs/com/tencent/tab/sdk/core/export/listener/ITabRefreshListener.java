// Stand-in for the tab SDK's refresh listener (com.tencent.tab.sdk.core.export.listener.ITabRefreshListener): told when a data refresh ends; its callbacks are made by SDK parts not in this build.
package com.tencent.tab.sdk.core.export.listener;

public interface ITabRefreshListener {
}
