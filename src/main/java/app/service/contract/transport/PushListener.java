/*
 * Listener for pushed structs that returns a triple of a long, an int and a struct.
 */
package app.service.contract.transport;

import com.qq.taf.jce.JceStruct;

/**
 * 网络push数据监听
 *
 */
public interface PushListener {
    Triple<Long, Integer, JceStruct> onRecvPush(final int seq, final long uin, final int cmd, final JceStruct in);
}
