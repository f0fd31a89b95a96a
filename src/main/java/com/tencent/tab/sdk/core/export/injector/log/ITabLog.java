package com.tencent.tab.sdk.core.export.injector.log;

/**
 * Log printer the TAB SDK writes to, one method per level.
 */
public interface ITabLog {
    void v(String tag, String content);

    void d(String tag, String content);

    void i(String tag, String content);

    void w(String tag, String content);

    void e(String tag, String content);
}
