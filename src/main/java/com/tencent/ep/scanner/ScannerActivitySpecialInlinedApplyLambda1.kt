/*
 * Animates a dot from the animated value: alpha follows the value, and scale runs linearly from
 * 0.8 at 0.2 to 1.2 at 1.0.
 */
package com.tencent.ep.scanner

import android.animation.ValueAnimator
import android.view.View

internal class ScannerActivitySpecialInlinedApplyLambda1(private val index: Int, private val dot: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(anim: ValueAnimator) {
        val value = anim.animatedValue as Float
        dot.alpha = value
        val scale = 0.8f + (value - 0.2f) * 0.5f
        dot.scaleX = scale
        dot.scaleY = scale
    }
}
