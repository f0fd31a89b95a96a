package com.tencent.qqpimsecure.pushcore.api.handle;

import java.util.List;

/**
 * Receives the content list of a fetch.
 */
public interface IContentListHandler {
    void handleContentList(List list);
}
