package app.stat;

import org.json.JSONObject;

/**
 * 统计上报器接口
 * 用于上报统计事件数据
 */
public interface StatReporter {

    /**
     * 设置用户ID
     *
     * @param userId 用户ID
     */
    void setUserId(String userId);

    /**
     * 上报统计事件
     *
     * @param webSite     事件网站标识
     * @param eventName   事件名称
     * @param params      事件参数
     * @param customParam 自定义参数
     * @param priority    事件优先级
     * @param callback    结果回调
     */
    void reportEvent(String webSite, String eventName, JSONObject params, String customParam, int priority, ResultCallback callback);

    /**
     * 结果回调接口
     */
    interface ResultCallback {
        /**
         * 回调结果
         *
         * @param errorCode 错误码
         * @param object    返回对象
         */
        void onResponse(int errorCode, JSONObject object);
    }
}
