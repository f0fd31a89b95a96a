/*
 * Creates a new TabStorageImpl for each non-empty storage name, so repeated calls with one name
 * each build a separate instance, while null or empty names yield null.
 */
package com.tencent.tab.sdk.core.impl;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.tab.sdk.core.export.injector.storage.ITabStorage;
import com.tencent.tab.sdk.core.export.injector.storage.ITabStorageFactory;

/**
 * Tab组件存储工厂类
 */
final class TabStorageFactoryImpl implements ITabStorageFactory {

    /**
     * 根据存储文件名字创建存储
     *
     * @param storageName 存储文件名字（为空时返回null）
     * @return 存储对象实例
     */
    @Nullable
    @Override
    public ITabStorage create(@NonNull String storageName) {
        if (TextUtils.isEmpty(storageName)) {
            return null;
        }
        return new TabStorageImpl(storageName);
    }
}
