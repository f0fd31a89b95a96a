package com.tencent.qqpimsecure.pushcore.api.data;

import com.tencent.qqpimsecure.pushcore.api.IPushService;

import java.util.Map;

/**
 * The data service (id 10002): fetch callbacks and reports.
 */
public interface IDataBase extends IPushService {
    void addFetchCallback(IFetchCallback callback);

    void removeFetchCallback(IFetchCallback callback);

    void addNormalReport(int eventType, String taskId, String sessionId, Map<String, String> map);
}
