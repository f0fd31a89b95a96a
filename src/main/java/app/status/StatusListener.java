package app.status;

/**
 * 状态监听接口
 */
public interface StatusListener {
    
    /**
     * 消息通知
     *
     * @param code   消息代码
     * @param reason 消息原因
     */
    void onMessage(int code, String reason);
    
    /**
     * 状态变更通知
     *
     * @param from 原状态值
     * @param to   目标状态值
     */
    void onCodeChanged(int from, int to);

}
