/*
 * Callback base for push events. Subclasses must handle the token, message clicks and error codes,
 * while notify, alias and status default to doing nothing.
 */
package app.push.base;

/**
 * Push消息接收回调
 */
public abstract class PushReceiver {
    public abstract void onToken(String token);

    public void onNotify(int pushId, int type, final String content) {
    }

    public abstract void onMessageClicked(final int pushId, final int type, final String content);

    public void onAlias(String alias) {
    }

    public void onStatus(long srvStatus, String msg) {
    }

    /**
     * 错误回调
     *
     * @param errCode 错误码
     */
    public abstract void onErrorCode(final int errCode);
}
