/*
 * Single-method callback that delivers an integer error code as its result.
 */
package app.callback;

/**
 * 通用结果回调
 *
 */
public interface ResultCallback {
    void onResult(int errCode);
}
