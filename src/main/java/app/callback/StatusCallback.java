/*
 * Single-method callback that delivers an integer error code together with an error message.
 */
package app.callback;

/**
 * 通用回调
 *
 */
public interface StatusCallback {
    void onStatus(int errCode, String errMsg);
}
