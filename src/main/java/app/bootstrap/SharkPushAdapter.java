/*
 * Hands each received push to the PushListener and builds the PushResult from the Triple it
 * returns, casting its elements to Long, Integer and JceStruct. A null Triple yields three nulls.
 */
package app.bootstrap;

import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.net.http.PushCallback;
import com.tencent.gallerymanager.net.http.PushResult;
import app.service.contract.transport.PushListener;
import app.service.contract.transport.Triple;
import kotlin.jvm.internal.Intrinsics;

/**
 * Turns a PushListener reply into a PushResult.
 */
public final class SharkPushAdapter implements PushCallback {
    final PushListener listener;

    @Override
    public PushResult<Long, Integer, JceStruct> onRecvPush(int cmd, long pushId, int seqNo, JceStruct jceStruct) {
        Intrinsics.checkNotNullParameter(jceStruct, "jceStruct");
        Triple reply = this.listener.onRecvPush(cmd, pushId, seqNo, jceStruct);
        // An element of another type throws ClassCastException here.
        return new PushResult<>(reply != null ? (Long) reply.first : null, reply != null ? (Integer) reply.second : null, reply != null ? (JceStruct) reply.third : null);

    }

    SharkPushAdapter(PushListener listener) {
        this.listener = listener;
    }
}
