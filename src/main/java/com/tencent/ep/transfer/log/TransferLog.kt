/*
 * Provides a process-wide logging facade whose level methods forward to a replaceable Logger
 * delegate. setLogger swaps the delegate, with null restoring the built-in no-op logger, and
 * hasCustomLogger checks identity against that object. Every forwarding call catches anything the
 * delegate throws, so logging never passes an exception on to its callers.
 */
package com.tencent.ep.transfer.log

/**
 * 文件传输模块内部日志门面。
 *
 * ### 默认行为（未 [setLogger] 时）
 *
 * 默认 delegate 丢弃所有日志（NOP）。
 */
object TransferLog {

    /**
     * 日志输出代理接口。
     *
     * e/w 带可选 Throwable；d/i/v 单签名。
     */
    interface Logger {
        fun v(tag: String, msg: String)
        fun d(tag: String, msg: String)
        fun i(tag: String, msg: String)
        fun w(tag: String, msg: String, tr: Throwable? = null)
        fun e(tag: String, msg: String, tr: Throwable? = null)
    }

    /** 默认 NOP 实现。未被接管时等价于所有日志丢弃。 */
    private object DefaultLogger : Logger {
        override fun v(tag: String, msg: String) = Unit
        override fun d(tag: String, msg: String) = Unit
        override fun i(tag: String, msg: String) = Unit
        override fun w(tag: String, msg: String, tr: Throwable?) = Unit
        override fun e(tag: String, msg: String, tr: Throwable?) = Unit
    }

    /**
     * Volatile so a logger set on one thread is seen by callers on other threads without locking.
     */
    @Volatile
    private var delegate: Logger = DefaultLogger

    /** 是否额外把日志 tee 到 logcat 的开关。默认开。*/
    @Volatile
    private var teeToLogcat: Boolean = true

    /** 设置 [teeToLogcat] 开关。 */
    @JvmStatic
    fun setTeeToLogcat(enabled: Boolean) {
        teeToLogcat = enabled
    }

    /**
     * 注入自定义实现；传 null 回到默认 NOP 实现。
     *
     * 重复注入会覆盖。
     */
    @JvmStatic
    fun setLogger(logger: Logger?) {
        // Null maps back to DefaultLogger, so delegate itself is never null.
        delegate = logger ?: DefaultLogger
    }

    /** 判断当前是否有真实 logger 接管。 */
    @JvmStatic
    fun hasCustomLogger(): Boolean = delegate !== DefaultLogger

    private val shouldTee: Boolean
        get() = teeToLogcat && delegate !== DefaultLogger

    /**
     * 各级日志转发给当前 delegate；delegate 抛出的异常被吞掉。
     */
    @JvmStatic
    fun v(tag: String, msg: String) {
        // Catching Throwable also swallows Errors raised inside the delegate, not just exceptions.
        try { delegate.v(tag, msg) } catch (_: Throwable) {}
    }

    @JvmStatic
    fun d(tag: String, msg: String) {
        try { delegate.d(tag, msg) } catch (_: Throwable) {}
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        try { delegate.i(tag, msg) } catch (_: Throwable) {}
    }

    @JvmStatic
    @JvmOverloads
    fun w(tag: String, msg: String, tr: Throwable? = null) {
        // Through @JvmOverloads, Java callers may omit tr, which then reaches the delegate as
        // null.
        try { delegate.w(tag, msg, tr) } catch (_: Throwable) {}
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, msg: String, tr: Throwable? = null) {
        try { delegate.e(tag, msg, tr) } catch (_: Throwable) {}
    }
}
