/*
 * Extends PushListener with a variant that receives the raw byte buffer instead of a decoded
 * struct.
 */
package app.service.contract.transport;

import com.qq.taf.jce.JceStruct;

public interface RawPushListener extends PushListener {
    Triple<Long, Integer, JceStruct> onRecvPushRaw(final int seq, final long uin, final int cmdId, final byte[] buf);
}
