// Stand-in for the TMF push SDK's exception hook interface (com.tencent.tmf.push.api.dynamic.IExceptionService).
package com.tencent.tmf.push.api.dynamic;

public interface IExceptionService {
    void handleCatchException(Throwable throwable);

    boolean needHandleException();
}
