// Stand-in for the tab SDK's default storage (com.tencent.tab.sdk.core.impl.TabStorageImpl): a named store; the SDK parts that read and write it are not in this build.
package com.tencent.tab.sdk.core.impl;

import com.tencent.tab.sdk.core.export.injector.storage.ITabStorage;

final class TabStorageImpl implements ITabStorage {
    private final String name;

    TabStorageImpl(String name) {
        this.name = name;
    }
}
