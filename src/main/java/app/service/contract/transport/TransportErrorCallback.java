package app.service.contract.transport;

/**
 * 传输错误回调
 *
 */
public interface TransportErrorCallback {
    /**
     * 产生传输问题
     *
     * @param errCode
     * @param errMsg
     */
    void onError(int errCode, String errMsg);
}
