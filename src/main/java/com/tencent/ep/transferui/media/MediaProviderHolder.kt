/*
 * Keeps one process-wide MediaProvider, registered by set and read by get or getOrNull.
 */
package com.tencent.ep.transferui.media

/**
 * MediaProvider 单例 holder。
 */
object MediaProviderHolder {
    @Volatile
    private var provider: MediaProvider? = null

    fun set(provider: MediaProvider) {
        this.provider = provider
    }

    /**
     * Throws instead of returning null when set was never called or clear ran last.
     */
    fun get(): MediaProvider =
        provider ?: throw IllegalStateException(
            "MediaProvider 未初始化，请在 Info 中提供 mediaProvider 实现"
        )

    fun getOrNull(): MediaProvider? = provider

    fun clear() {
        provider = null
    }
}
