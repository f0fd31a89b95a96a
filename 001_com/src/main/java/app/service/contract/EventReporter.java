package app.service.contract;

/**
 * 用于上报日志/event结果
 */
public interface EventReporter {
    void onEvent(String str, String str2, String str3);

    /**
     * Deprecated overloads stay declared, so every implementation must still provide them.
     */
    @Deprecated
    void onEvent(String str, String str2, String str3, int i);

    @Deprecated
    void reportEventCount(String str, String str2, int i);

    void reportEventWithLabel(String str, String str2, String str3);

    void reportEventWithValue(String str, String str2, String str3, long j);

    void reportEvent(String str, String str2);

    @Deprecated
    void reportEventNumeric(String str, int i, int i2);
}
