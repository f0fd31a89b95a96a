/*
 * SharkNetworkAdapter.sendOneWay builds one per call and calls the typed invoke. That invoke
 * passes its four values to replyPush on the manager held as receiver, keeping their positions.
 * The Object overload unboxes int, long and int, casts the last value to JceStruct and returns
 * Unit.
 */
package app.bootstrap;

import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function reference bound to SharkNetworkManager.replyPush.
 */
@kotlin.Metadata
final class SharkPushResultAdapter extends FunctionReferenceImpl implements Function4 {
    public final void invoke(int seqNo, long pushId, int cmd, JceStruct response) {
        ((SharkNetworkManager) this.receiver).replyPush(seqNo, pushId, cmd, response);
    }

    @Override
    public Object invoke(Object cmd, Object pushId, Object seqNo, Object response) {
        // Non-Number arguments throw ClassCastException.
        this.invoke(((Number) cmd).intValue(), ((Number) pushId).longValue(), ((Number) seqNo).intValue(), (JceStruct) response);
        return Unit.INSTANCE;
    }

    SharkPushResultAdapter(SharkNetworkManager manager) {
        super(4, manager, SharkNetworkManager.class, "sendSharkPushResult", "sendSharkPushResult(IJILcom/qq/taf/jce/JceStruct;)V", 0);
    }
}
