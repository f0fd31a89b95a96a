/*
 * A send call whose result and filled output DisplayMsgHandler reads at once, plus a Context.
 */
package com.tencent.qqpimsecure.pushcore.connect;

import android.content.Context;
import android.os.Bundle;

public interface IServiceProxy {
    boolean sendRequest(int funcId, int[] simpleData, Bundle input, Bundle output);

    Context getContext();
}
