package app.jce;

import com.qq.taf.jce.JceStruct;

/**
 * Jce请求发送接口
 * 定义Jce协议请求发送和推送消息注册的接口
 */
public interface JceRequestSender {
  /**
   * 发送Jce请求
   *
   * @param cmd      命令码
   * @param req      请求对象
   * @param reqDat   响应数据对象
   * @param option   请求选项
   * @param callback 请求完成回调
   */
  void sendRequest(int cmd, JceStruct req, JceStruct reqDat, int option, JceFinishCallback callback);

  /**
   * 注册推送消息监听
   *
   * @param cmd     命令码
   * @param payload 负载数据
   * @param flags   标志位
   * @param handler 推送消息监听器
   */
  void registerPush(int cmd, JceStruct payload, int flags, PushListener handler);
}
