/*
 * Single-method callback implemented by the host; as a fun interface it can be given as a lambda.
 */
package com.tencent.ep.transfer.report

/**
 * 由宿主实现的事件上报接口，通过 [TransferReport.setReporter] 注入。
 */
fun interface TransferReporter {
    fun report(eventCode: String, params: Map<String, String>)
}
