/*
 * Adapts a Function5 to the network ResponseCallback. onFinish boxes its five arguments into the
 * function and throws NullPointerException if the function returns null, while both adapters
 * SharkNetworkAdapter passes in return Unit.
 */
package app.bootstrap;

import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.net.http.ResponseCallback;

import kotlin.jvm.functions.Function5;
import kotlin.jvm.internal.Intrinsics;

final class SharkFinishForwarder implements ResponseCallback {
    private final Function5 callback;

    @Override
    public final void onFinish(int cmd, int seqNo, int retCode, int dataRetCode, JceStruct response) {
        Intrinsics.checkNotNullExpressionValue(this.callback.invoke(cmd, seqNo, retCode, dataRetCode, response), "invoke(...)");
    }

    SharkFinishForwarder(Function5 callback) {
        this.callback = callback;
    }
}
