package app.jce;

/**
 * 二进制结果回调接口
 */
public interface BinaryResultCallback {
  /**
   * 二进制响应结果回调
   */
  void onBinaryResult(int cookie, int result, int data, int errorMsg, byte[] status);
}
