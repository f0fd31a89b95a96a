/*
 * Declares event-reporting calls keyed by category, action and label, with a variant that adds a
 * long value. The overloads that take an int extra, and the count-based and numeric-key reporting,
 * are marked deprecated.
 */
package app.service.contract;

/**
 * 用于上报日志/event结果
 */
public interface EventReporter {
    void onEvent(String category, String action, String label);

    @Deprecated
    void onEvent(String category, String action, String label, int i);

    @Deprecated
    void reportEventCount(String id, String label, int num);

    void reportEventWithLabel(String category, String action, String label);

    void reportEventWithValue(String category, String action, String label, long value);

    void reportEvent(String category, String action);

    @Deprecated
    void reportEventNumeric(String id, int numKey, int value);
}
