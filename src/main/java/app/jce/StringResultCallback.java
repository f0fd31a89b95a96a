/*
 * Single-method callback that reports a result by cookie together with an error message string.
 */
package app.jce;

/**
 * 字符串结果回调接口
 */
public interface StringResultCallback {
  void onResult(int cookie, String errorMsg);
}
