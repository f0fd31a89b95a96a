package com.tencent.gallerymanager.ui.main.payment.vip

import android.animation.ValueAnimator
import androidx.viewpager.widget.ViewPager

/**
 * Animator update listener that scrolls the ViewPager during
 * the hint animation on the VIP center page.
 */
internal class PagerScrollUpdateListener(private val viewPager: ViewPager?) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // ofInt produces Int values. scrollTo moves the content directly without changing the
        // selected page. A null pager makes this a no-op.
        val offset = animation.animatedValue as Int
        viewPager?.scrollTo(offset, 0)
    }
}
