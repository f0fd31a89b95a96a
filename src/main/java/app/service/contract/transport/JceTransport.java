package app.service.contract.transport;

import com.qq.taf.jce.JceStruct;

/**
 * Jce 网络传输相关
 *
 */
public interface JceTransport {
    /**
     * 异步发送,需要回调
     *
     * @param sequence
     * @param request
     * @param response
     * @param cmdId
     * @param listener
     */
    void sendAsync(int sequence, JceStruct request, final JceStruct response,
                   final int cmdId, final FinishListener listener);

    /**
     * 设置超时时间
     *
     * @param cmdId
     * @param timeoutMillis
     */
    void setTimeout(final int cmdId, final int timeoutMillis);

    /**
     * Async with timeout.
     *
     * @param sequence
     * @param request
     * @param response
     * @param cmdId
     * @param listener
     * @param timeoutMillis
     */
    void sendAsyncWithTimeout(final int sequence, final JceStruct request, final JceStruct response,
                              final int cmdId, final FinishListener listener, final long timeoutMillis);


    /**
     * 单向发送，不会通知对面的方法执行结果
     *
     * @param sequence
     * @param uin
     * @param cmdId
     * @param request
     */
    void sendOneWay(final int sequence, final long uin, final int cmdId, final JceStruct request);



    /**
     * A single setter for the error listener; whether a second call replaces the first is left to
     * the implementation.
     */
    void setErrorListener(final TransportErrorCallback errorListener);

    /**
     * 用于注册对push数据监听
     * @param cmdId
     * @param pushStruct
     * @param seq
     * @param pushListener
     */
    void registerPushListener(final int cmdId, final JceStruct pushStruct, final int seq, final PushListener pushListener);

    /**
     * Returns a guid string, kept separate from getDeviceId; this interface does not say whether
     * either may be null.
     */
    String getGuid();

    /**
     * 获取设备id
     * @return
     */
    String getDeviceId();
}
