/*
 * Calls the provider again on every event, so each event reaches whichever sampler the provider
 * returns at that moment.
 */
package com.tencent.ep.transfer.report

/**
 * 把 health 心跳失败段事件转发给当前的 [TransferSpeedSampler]；sampler 为 null 时忽略。
 */
class HealthConfirmWindowBinder(
    private val samplerProvider: () -> TransferSpeedSampler?
) {
    /** health 连续失败开始：开启心跳确认窗。 */
    fun onHealthFailStreakStart() {
        samplerProvider()?.beginHealthFailStreak()
    }

    /**
     * health 成功：从失败中恢复时取消确认窗，随后记一次心跳存活。
     */
    fun onHealthSuccess(outcome: HealthStreakTracker.SuccessResult) {
        samplerProvider()?.apply {
            // recovered is true only when the tracker counted failures before this success;
            // otherwise only the alive mark is recorded.
            if (outcome.recovered) cancelHealthFailStreak()
            noteHealthAlive()
        }
    }

    /**
     * teardown：连接丢失时跳过，否则取消确认窗。
     */
    fun onTeardown(connectionLost: Boolean) {
        if (connectionLost) return
        samplerProvider()?.cancelHealthFailStreak()
    }
}
