// Stand-in for the tab SDK's storage factory injector (com.tencent.tab.sdk.core.export.injector.storage.ITabStorageFactory): one storage per name.
package com.tencent.tab.sdk.core.export.injector.storage;

public interface ITabStorageFactory {
    ITabStorage create(String storageName);
}
