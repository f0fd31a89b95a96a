// Stand-in for the tab SDK's key-value storage injector (com.tencent.tab.sdk.core.export.injector.storage.ITabStorage).
package com.tencent.tab.sdk.core.export.injector.storage;

public interface ITabStorage {
}
