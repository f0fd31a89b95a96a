/*
 * Completion callback carrying status codes and a response struct.
 */
package app.service.jce;

import com.qq.taf.jce.JceStruct;

public interface JceCallback {
    void onFinish(int type, int requestId, int retCode, int result, JceStruct response);
}
