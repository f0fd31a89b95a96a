package com.tencent.qqpimsecure.pushcore.api.handle;

/**
 * The push dispatcher of the core process.
 */
public interface IPushHandleService extends IHandleBase {
    void clearAllPush();

    void setContentListHandler(IContentListHandler handler);

    void setCommonBusinessHandler(IBusinessHandler handler);
}
