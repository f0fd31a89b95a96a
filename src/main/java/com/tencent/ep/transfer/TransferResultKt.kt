/*
 * Runs block with the receiver, wrapping a return as Success and any throw as Failure.
 */
@file:JvmName("TransferResultKt")

package com.tencent.ep.transfer

/**
 * 以接收者为参数执行 [block]：正常返回 → Success，抛异常 → Failure。
 */
inline fun <T, R> T.runCatchingTransfer(block: (T) -> R): TransferResult<R> = try {
    TransferResult.success(block(this))
} catch (throwable: Throwable) {
    TransferResult.failure(throwable)
}
