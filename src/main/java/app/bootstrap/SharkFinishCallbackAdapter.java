/*
 * Function5 bridge to FinishListener.onFinish, used by SharkNetworkAdapter.sendAsync. The Object
 * invoke unboxes four numbers to int, casts the fifth value to JceStruct, calls onFinish on the
 * listener held as receiver, and returns Unit. A non-Number argument throws ClassCastException.
 */
package app.bootstrap;

import com.qq.taf.jce.JceStruct;

import app.service.contract.transport.FinishListener;
import kotlin.Unit;
import kotlin.jvm.functions.Function5;
import kotlin.jvm.internal.FunctionReferenceImpl;

@kotlin.Metadata
final class SharkFinishCallbackAdapter extends FunctionReferenceImpl implements Function5 {
    public final void invoke(int cmd, int seqNo, int retCode, int dataRetCode, JceStruct response) {
        ((FinishListener) this.receiver).onFinish(cmd, seqNo, retCode, dataRetCode, response);
    }

    @Override
    public Object invoke(Object cmd, Object seqNo, Object retCode, Object dataRetCode, Object response) {
        this.invoke(((Number) cmd).intValue(), ((Number) seqNo).intValue(), ((Number) retCode).intValue(), ((Number) dataRetCode).intValue(), (JceStruct) response);
        return Unit.INSTANCE;
    }

    SharkFinishCallbackAdapter(FinishListener listener) {
        // Arity 5 plus the method name and JVM signature let Kotlin reflection describe this as
        // onFinish.
        super(5, listener, FinishListener.class, "onFinish", "onFinish(IIIILcom/qq/taf/jce/JceStruct;)V", 0);
    }
}
