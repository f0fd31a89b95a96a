/*
 * Sends a request struct with a response struct; only invoke takes a timeout, and both report
 * through JceCallback.
 */
package app.service.jce;

import com.qq.taf.jce.JceStruct;

public interface JceRequester {
    void invoke(int cmdId, JceStruct req, JceStruct rsp, int flag, JceCallback callback, long timeout);

    void invokeOneway(int cmdId, JceStruct req, JceStruct rsp, int flag, JceCallback callback);
}
