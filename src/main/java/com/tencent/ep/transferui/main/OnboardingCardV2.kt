/*
 * Hosts the onboarding card inflated from a layout: a Lottie animation, the capacity row and a
 * start button. Playback goes only through updatePlayback, which is called on attach, window and
 * view visibility changes, composition load and page resume. The animation plays from the start at
 * most once per page resume and pauses whenever a condition fails. bindTotal forwards the byte
 * total to the capacity row, and onMeasure shrinks the animation container on short screens.
 * release() detaches listeners, stops the animation, releases its parts and makes later calls do
 * nothing.
 */
package com.tencent.ep.transferui.main

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transferui.R

internal class OnboardingCardV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private var capacityView: OnboardingCapacityView? = null
    private var animationView: LottieAnimationView? = null

    private var pageResumed = false
    /**
     * Set when playback starts and cleared only on a move from not resumed to resumed. Visibility
     * changes within one resume therefore never restart the animation.
     */
    private var playedForCurrentResume = false
    private var released = false
    /**
     * -1 cannot equal a real scale (at least MIN_ANIMATION_SCALE), so the first computed scale is
     * always applied.
     */
    private var lastLayoutScale = -1f
    private val imageDelegate = OnboardingAnimationImages()

    var onStartClicked: (() -> Unit)? = null

    init {
        clipChildren = false
        clipToPadding = false
        // The inflated root and this card both turn off child clipping, so the animation may draw
        // outside its container's bounds.
        LayoutInflater.from(context).inflate(R.layout.transferui_onboarding_animation_v2, this, true)
        (getChildAt(0) as? ViewGroup)?.apply {
            clipChildren = false
            clipToPadding = false
        }
        capacityView = findViewById(R.id.transferui_v2_capacity)
        animationView = findViewById<LottieAnimationView>(R.id.transferui_v2_animation).also { lottie ->
            lottie.setCacheComposition(false)
            lottie.setRepeatCount(0)
            lottie.setImageAssetDelegate(imageDelegate)
            lottie.setFailureListener { error ->
                TransferLog.e(TAG, "Unable to load onboarding animation", error)
            }
            // setAnimation loads the composition; this listener lets playback start once it is
            // ready, because updatePlayback does nothing while the composition is null.
            lottie.addLottieOnCompositionLoadedListener { updatePlayback() }
            lottie.setAnimation(lottie.resources.openRawResource(R.raw.transferui_onboarding_v2), null)
        }

        findViewById<TextView>(R.id.transferui_v2_btn_start)?.setOnClickListener {
            TransferReport.report("tf_try_now_click")
            // 点击漏斗事件（feature 维度）。
            TransferReport.report(
                "tf_funnel_click_new",
                mapOf("dimension" to "feature"),
            )
            onStartClicked?.invoke()
        }
    }

    fun bindTotal(totalBytes: Long) {
        if (released) return
        capacityView?.bindTotal(totalBytes)
    }

    fun setPageResumed(resumed: Boolean) {
        // Only a move from false to true allows a new play; repeated true calls keep the played
        // flag.
        if (resumed && !pageResumed) {
            playedForCurrentResume = false
        }
        pageResumed = resumed
        updatePlayback()
    }

    fun release() {
        // Repeated calls return here, so the release steps run only once.
        if (released) return
        released = true
        onStartClicked = null
        findViewById<TextView>(R.id.transferui_v2_btn_start)?.setOnClickListener(null)
        animationView?.apply {
            cancelAnimation()
            removeAllLottieOnCompositionLoadedListener()
            setFailureListener(null)
            setImageAssetDelegate(null)
            setImageDrawable(null)
        }
        animationView = null
        capacityView?.release()
        capacityView = null
        imageDelegate.release()
        // Runs last, after the children have been stopped and released.
        removeAllViews()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updatePlayback()
    }

    override fun onDetachedFromWindow() {
        animationView?.pauseAnimation()
        super.onDetachedFromWindow()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        updatePlayback()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        updatePlayback()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        adjustForShortScreens()
    }

    private fun adjustForShortScreens() {
        // Reads the last laid-out height, not the one being measured, so the first measure pass,
        // when height is still 0, makes no change.
        if (released || height <= 0) return
        val density = resources.displayMetrics.density
        val baseAnimationHeight = width / BASE_ANIMATION_ASPECT_RATIO
        // The fixed parts add up to 351 dp. At density 3 that reserves 1053 px; a height of 1800
        // leaves 747 px. With a width of 1080, baseAnimationHeight is about 915, so the scale is
        // about 0.816 and the top margin about 220 px.
        val requiredHeight = ANIMATION_TOP_MARGIN_DP +
            TITLE_MARGIN_TOP_DP +
            TITLE_HEIGHT_DP +
            BENEFITS_MARGIN_TOP_DP +
            BENEFITS_HEIGHT_DP +
            CAPACITY_HEIGHT_DP +
            NOTE_HEIGHT_DP +
            NOTE_BOTTOM_MARGIN_DP +
            CTA_HEIGHT_DP +
            CTA_BOTTOM_MARGIN_DP
        val reservedHeight = requiredHeight * density
        val availableHeight = height - reservedHeight
        if (availableHeight <= 0f) return
        val baseLayoutScale = (availableHeight / baseAnimationHeight).coerceIn(
            MIN_ANIMATION_SCALE,
            1f,
        )
        // Skips unchanged scales. Setting layoutParams asks for a new layout, so without this
        // check each measure could trigger another one.
        if (baseLayoutScale == lastLayoutScale) return
        lastLayoutScale = baseLayoutScale
        val container = findViewById<View>(R.id.transferui_v2_animation_container)
        val layoutParams = container.layoutParams as? MarginLayoutParams ?: return
        layoutParams.height = (baseAnimationHeight * baseLayoutScale).toInt()
        layoutParams.topMargin =
            (ANIMATION_TOP_MARGIN_DP * density * baseLayoutScale).toInt()
        container.layoutParams = layoutParams
    }

    private fun updatePlayback() {
        val animation = animationView ?: return
        // Every condition must hold: not released, page resumed, attached, shown, window visible
        // and composition loaded. Any one that fails pauses the animation.
        if (!released && pageResumed && isAttachedToWindow && isShown && windowVisibility == View.VISIBLE &&
            animation.composition != null) {
            if (!animation.isAnimating && !playedForCurrentResume) {
                playedForCurrentResume = true
                // Resets to the first frame so each resume plays the animation from the start.
                animation.setProgress(0f)
                animation.playAnimation()
            }
        } else {
            animation.pauseAnimation()
        }
    }

    private companion object {
        private const val TAG = "OnboardingCardV2"
        private const val BASE_ANIMATION_ASPECT_RATIO = 1.1801802f
        private const val ANIMATION_TOP_MARGIN_DP = 90f
        private const val TITLE_MARGIN_TOP_DP = 24f
        private const val TITLE_HEIGHT_DP = 30f
        private const val BENEFITS_MARGIN_TOP_DP = 24f
        private const val BENEFITS_HEIGHT_DP = 20f
        private const val CAPACITY_HEIGHT_DP = 64f
        private const val NOTE_HEIGHT_DP = 16f
        private const val NOTE_BOTTOM_MARGIN_DP = 30f
        private const val CTA_HEIGHT_DP = 48f
        private const val CTA_BOTTOM_MARGIN_DP = 5f
        private const val MIN_ANIMATION_SCALE = 0.30f
    }
}
