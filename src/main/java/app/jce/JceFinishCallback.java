/*
 * Callback for a finished Jce request, carrying return and error codes, the request cookie and
 * command, and the response struct.
 */
package app.jce;

import com.qq.taf.jce.JceStruct;

/**
 * Jce请求完成回调接口
 */
public interface JceFinishCallback {
  void onFinish(int retCode, int cookie, int errCode, int reqCmd, JceStruct rsp);
}
