/*
 * Implements the five ITabLog levels d, e, i, v and w through one shared parameter check, and each
 * level returns at once when its tag or content is null or empty.
 */
package com.tencent.tab.sdk.core.impl;

import android.text.TextUtils;

import com.tencent.tab.sdk.core.export.injector.log.ITabLog;

/**
 * Tab component log implementation<p>
 * <p>
 * Tab组件日志接口实现
 */
final class TabLogImpl implements ITabLog {

    // Whether the empty log parameter
    private boolean isLogParamsEmpty(String tag, String content) {
        // TextUtils.isEmpty treats null and zero-length strings alike, so a null tag is rejected
        // the same way as an empty one.
        return TextUtils.isEmpty(tag) || TextUtils.isEmpty(content);
    }

    @Override
    public void d(String tag, String content) {
        if (isLogParamsEmpty(tag, content)) {
            return;
        }
    }

    @Override
    public void e(String tag, String content) {
        if (isLogParamsEmpty(tag, content)) {
            return;
        }
    }

    @Override
    public void i(String tag, String content) {
        if (isLogParamsEmpty(tag, content)) {
            return;
        }
    }

    @Override
    public void v(String tag, String content) {
        if (isLogParamsEmpty(tag, content)) {
            return;
        }
    }

    @Override
    public void w(String tag, String content) {
        if (isLogParamsEmpty(tag, content)) {
            return;
        }
    }
}
