/*
 * Handler for pushed Jce messages that returns a Triple of long, int and JceStruct to its caller.
 */
package app.jce;

import com.qq.taf.jce.JceStruct;

/**
 * 推送消息监听接口
 */
public interface PushListener {
  Triple<Long, Integer, JceStruct> onRecvPush(int proxyId, long pushId, int errorCode, JceStruct message);
}
