/*
 * Callback that receives a request's sequence, three result codes and the response struct.
 */
package app.service.contract.transport;

import com.qq.taf.jce.JceStruct;

public interface FinishListener {
    void onFinish(int seq, int errCode, int openCode, int callCode, JceStruct response);
}
