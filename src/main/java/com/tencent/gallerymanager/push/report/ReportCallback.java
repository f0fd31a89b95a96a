package com.tencent.gallerymanager.push.report;

/**
 * Receives the outcome of one ReportSender.sendReport call, on the pool worker thread.
 */
public interface ReportCallback {

    /**
     * 任务处理结果返回
     *
     * @param busiCode 0-表示成功，4-已经有发送中的任务，不执行发送
     * @param busiRsp  上报的请求对象
     */
    void onResult(int busiCode, Object busiRsp);
}
