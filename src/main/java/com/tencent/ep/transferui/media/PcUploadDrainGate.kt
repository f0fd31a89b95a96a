/*
 * Reports that uploads have drained only after several quiet samples in a row.
 */
package com.tencent.ep.transferui.media

/**
 * 上传排空判定：连续 [requiredZeroSamples] 次采样无活跃上传且静默不短于 [minQuietMs] 时返回 true。
 */
class PcUploadDrainGate(
    private val minQuietMs: Long,
    private val requiredZeroSamples: Int = 2
) {
    private var consecutiveZeroSamples = 0

    fun observe(activeUploads: Int, quietMs: Long): Boolean {
        // Any busy or too-recent sample resets the streak: with minQuietMs 1000, samples (0,1500)
        // then (0,2000) return false, then true.
        consecutiveZeroSamples = if (activeUploads == 0 && quietMs >= minQuietMs) {
            consecutiveZeroSamples + 1
        } else {
            0
        }
        return consecutiveZeroSamples >= requiredZeroSamples
    }

    fun zeroSamples(): Int = consecutiveZeroSamples
}
