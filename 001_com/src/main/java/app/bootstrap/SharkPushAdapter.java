package app.bootstrap;

import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.net.http.PushCallback;
import com.tencent.gallerymanager.net.http.SharkPushResult;
import app.service.contract.transport.PushListener;
import app.sdk.base.service.adapter.contract.transport.PushReply;
import kotlin.jvm.internal.Intrinsics;

/**
 * Turns a PushListener reply into a SharkPushResult.
 */
public final class SharkPushAdapter implements PushCallback {
    final PushListener listener;

    @Override
    public SharkPushResult<Long, Integer, JceStruct> onRecvPush(int cmd, long pushId, int seqNo, JceStruct jceStruct) {
        Intrinsics.e(jceStruct, "jceStruct");
        PushReply reply = this.listener.onRecvPush(cmd, pushId, seqNo, jceStruct);
        // A null reply gives a result with all three fields null. Fields of any other type throw
        // ClassCastException.
        return new SharkPushResult<>(reply != null ? (Long) reply.first : null, reply != null ? (Integer) reply.second : null, reply != null ? (JceStruct) reply.third : null);

    }

    SharkPushAdapter(PushListener listener) {
        this.listener = listener;
    }
}
