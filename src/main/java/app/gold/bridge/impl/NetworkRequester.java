/*
 * Sends JCE requests through the app's network manager singleton and relays each response to the
 * caller's JceCallback with all five values unchanged.
 */
package app.gold.bridge.impl;

import com.qq.taf.jce.JceStruct;
import app.service.jce.JceCallback;
import app.service.jce.JceRequester;
import com.tencent.gallerymanager.net.http.ResponseCallback;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;

public class NetworkRequester implements JceRequester {

    @Override
    public void invoke(int cmd, JceStruct request, JceStruct response, int timeout, final JceCallback base, long flags) {
        // Passes 0 as the second argument and the caller's flags last; base is dereferenced when
        // the response arrives, so it must not be null.
        SharkNetworkManager.getInstance().sendRequestWithTimeout(cmd, 0, request, response, new ResponseCallback() {
            @Override
            public void onFinish(int respCmd, int volume, int code, int subCode, JceStruct response) {
                base.onFinish(respCmd, volume, code, subCode, response);
            }
        }, flags);
    }

    @Override
    public void invokeOneway(int commandId, JceStruct request, JceStruct callback, int volume, final JceCallback base) {
        // Same relay, but through sendRequest, which takes no flags argument.
        SharkNetworkManager.getInstance().sendRequest(commandId, 0, request, callback, new ResponseCallback() {
            @Override
            public void onFinish(int respCmd, int volume, int code, int subCode, JceStruct response) {
                base.onFinish(respCmd, volume, code, subCode, response);
            }
        });
    }
}
