package app.track;

/**
 * 事件追踪器接口
 */
public interface EventTracker {

    /**
     * 页面开始事件
     *
     * @param pageName 页面名称
     * @param context  上下文信息
     */
    void onPageStart(String pageName, String context);

    /**
     * 页面结束事件
     *
     * @param pageName 页面名称
     * @param context  上下文信息
     * @param param    额外参数
     */
    void onPageEnd(String pageName, String context, String param);

    /**
     * 持续时间事件
     *
     * @param eventName 事件名称
     * @param page      页面名称
     * @param param     额外参数
     * @param duration  持续时间
     */
    void onDuration(String eventName, String page, String param, long duration);

    /**
     * 计数事件
     *
     * @param eventName 事件名称
     * @param count     计数值
     */
    void onCount(String eventName, int count);

    /**
     * 开关事件
     *
     * @param id    开关ID
     * @param name  开关名称
     * @param state 开关状态
     */
    void onSwitch(int id, String name, boolean state);

    /**
     * 事件
     *
     * @param policySetId 策略集id
     * @param versionId   版本id
     * @param traceId     追踪id
     */
    void onEvent(String policySetId, String versionId, String traceId);
}
