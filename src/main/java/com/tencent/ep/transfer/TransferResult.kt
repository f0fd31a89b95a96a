/*
 * Models an outcome as either a Success holding a value or a Failure holding a Throwable. The
 * companion factories and runCatching are the only ways the code builds either case: runCatching
 * turns a block's normal return or throw into one of the two. Each instance method branches on the
 * receiver's subclass. The accessors read the value or the exception. onSuccess and onFailure run
 * side effects and hand back the same instance. map, mapCatching and fold derive new outputs, and
 * the two mapping methods pass a Failure through unchanged.
 */
package com.tencent.ep.transfer

/**
 * Transfer 模块对外的统一返回类型（Java 友好的结果容器）。
 *
 * - 语义上表达"成功或失败"；
 * - 失败时保留原始异常；
 * - Java 可以直接调用成员方法，Kotlin 侧则拥有与 `kotlin.Result` 对齐的方法体验。
 *
 * ## 用法示例
 * - Kotlin 侧：`result.mapCatching { ... }`、`result.onSuccess { ... }`；
 * - Java 侧：`result.getOrNull()`、`result.isSuccess()`、`result.fold(onSuccess, onFailure)`。
 */
sealed class TransferResult<out T> {
    /** 成功分支：承载业务结果值 [value]。 */
    data class Success<T>(val value: T) : TransferResult<T>()

    /** 失败分支：承载异常 [exception]。 */
    data class Failure(val exception: Throwable) : TransferResult<Nothing>()

    // ---------------- companion 工厂方法 ----------------
    companion object {
        /**
         * Returns the sealed supertype rather than Success, so callers and Java code see only
         * TransferResult<T>.
         */
        fun <T> success(value: T): TransferResult<T> = Success(value)

        /**
         * Failure extends TransferResult<Nothing>, and T is declared out, so one Failure fits any
         * TransferResult<T> without a cast.
         */
        fun <T> failure(exception: Throwable): TransferResult<T> = Failure(exception)

        /** 包装任意代码块，内部抛异常 → Failure；正常返回 → Success。 */
        inline fun <T> runCatching(block: () -> T): TransferResult<T> = try {
            // Every Throwable is caught, Errors included, so nothing thrown by block escapes; it
            // becomes a Failure instead.
            success(block())
        } catch (throwable: Throwable) {
            failure(throwable)
        }
    }

    // ---------------- 与 kotlin.Result 对齐的方法 ----------------

    val isSuccess: Boolean get() = this is Success<*>

    val isFailure: Boolean get() = this is Failure

    /**
     * 失败时返回 [onFailure] 的结果；成功时透传。用于统一 Failure 路径。
     */
    inline fun getOrElse(onFailure: (Throwable) -> @UnsafeVariance T): T = when (this) {
        is Success -> value
        is Failure -> onFailure(exception)
    }

    /**
     * 成功时调用 [action]。
     */
    inline fun onSuccess(action: (T) -> Unit): TransferResult<T> = apply {
        // apply returns the receiver itself, so onSuccess(...).onFailure(...) can be chained on
        // one result.
        if (this is Success) action(value)
    }

    /**
     * 失败时调用 [action]。
     */
    inline fun onFailure(action: (Throwable) -> Unit): TransferResult<T> = apply {
        // Mirrors onSuccess: only the Failure case runs action, and the same instance is returned.
        if (this is Failure) action(exception)
    }

    /** 成功时返回值，失败时返回 null。 */
    fun getOrNull(): T? = when (this) {
        is Success -> value
        is Failure -> null
    }

    /** 取成功值，失败则抛出原异常。 */
    fun getOrThrow(): T = when (this) {
        is Success -> value
        is Failure -> throw exception
    }

    /** 取异常（成功返回 null）。 */
    fun exceptionOrNull(): Throwable? = when (this) {
        is Success -> null
        is Failure -> exception
    }

    /** 取值（失败返回 [defaultValue]）。 */
    fun getOrDefault(defaultValue: @UnsafeVariance T): T = when (this) {
        is Success -> value
        is Failure -> defaultValue
    }

    /** 对成功值做变换；失败透传。 */
    inline fun <R> map(transform: (T) -> R): TransferResult<R> = when (this) {
        is Success -> success(transform(value))
        is Failure -> this
    }

    /**
     * 对成功值做变换；transform 自身抛异常时转为 Failure 而不是向上抛。
     */
    inline fun <R> mapCatching(transform: (T) -> R): TransferResult<R> = when (this) {
        is Success -> TransferResult.runCatching { transform(value) }
        is Failure -> this
    }

    /**
     * 二合一：成功 / 失败各映射为同类型输出。
     */
    inline fun <R> fold(
        onSuccess: (T) -> R,
        onFailure: (Throwable) -> R
    ): R = when (this) {
        is Success -> onSuccess(value)
        is Failure -> onFailure(exception)
    }
}
