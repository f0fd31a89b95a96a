/*
 * Builds the deep-clean header: it inflates a detached layout, pads both it and the host container
 * by the status-bar height, and wires up a background image switcher with a 500 ms crossfade and a
 * looping vertical scan light. setLevel swaps the background image, and setScanning starts or
 * stops the light. The getters hand the text views and other children to the caller, which fills
 * them in. The caller must also attach getRootView() itself.
 */
package com.tencent.gallerymanager.ui.main.cleanup.ui.albumcacheclean.view

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.Transformation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewSwitcher
import com.airbnb.lottie.LottieAnimationView
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.util.GalleryActionUtils

/**
 * 深度清理标题View
 */
class CleanTitleView(titleContain: RelativeLayout, context: Context, private val statusBarHeight: Int) {
    /**
     * Inflated with a null parent, so it stays detached until the caller adds it to a hierarchy.
     */
    private val rootView: View
    private val sizeText: TextView
    private val unitText: TextView
    private val extraText: TextView
    private val tipText: TextView
    private val backgroundSwitcher: ImageSwitcher
    private val scanLight: ImageView
    private val scanAnimation: Animation
    private val titleLayout: RelativeLayout
    private val championAnimation: LottieAnimationView
    private val statusLayout: RelativeLayout
    private val titleText : TextView

    /**
     * 只计算过渡颜色，不修改变换
     */
    private class ColorAnimation(private val evaluator: ArgbEvaluator, private val startColor: Int, private val endColor: Int) : Animation() {

        /**
         * Works out the in-between ARGB colour for each frame but never touches the
         * Transformation, so the view is neither moved nor faded.
         */
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            val value = evaluator.evaluate(interpolatedTime, startColor, endColor) as Int
        }
    }

    /**
     * Supplies the two ImageView children that ImageSwitcher alternates between; FIT_XY stretches
     * each background to fill the whole switcher.
     */
    private class CleanBackgroundFactory(private val context: Context) : ViewSwitcher.ViewFactory {

        override fun makeView(): View {
            val imageView = ImageView(context)
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            imageView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return imageView

        }
    }

    init {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_clean_cache_titlelayout, null)
        // The status layout and the host container both get top padding, and the host grows by the
        // same amount so its content clears the status bar. For example, a 150 px container with a
        // 60 px bar becomes 210 px.
        if (statusBarHeight > 0){
            rootView.findViewById<RelativeLayout>(R.id.rl_title_status).setPadding(0, statusBarHeight, 0, 0)
            titleContain.setPadding(0, statusBarHeight, 0, 0)
            val layoutParams = titleContain.layoutParams
            layoutParams.height += statusBarHeight
            titleContain.layoutParams = layoutParams
        }
        titleLayout = titleContain
        statusLayout = rootView.findViewById<RelativeLayout>(R.id.rl_title_status)
        // Looked up in the host container rather than in rootView, because the title text lives
        // there.
        titleText = titleLayout.findViewById(R.id.tv_cache_true_title)
        sizeText = rootView.findViewById(R.id.tv_clean_size)
        unitText = rootView.findViewById(R.id.tv_clean_unit)
        extraText = rootView.findViewById(R.id.tv_clean_extra)
        tipText = rootView.findViewById(R.id.tv_clean_tip)
        backgroundSwitcher = rootView.findViewById(R.id.is_clean_background)
        scanLight = rootView.findViewById(R.id.scan_light)
        championAnimation = rootView.findViewById(R.id.lottie_clean_champion)
        sizeText.typeface = Typeface.createFromAsset(context.assets, "tttgb-medium.ttf")
        titleText.typeface = Typeface.createFromAsset(context.assets, "tttgb-medium.ttf")
        // Moves only vertically, from 123 dp above the light's position to 900 dp below it;
        // duration and repeat are set in setScanning.
        scanAnimation = TranslateAnimation(0F, 0F,
                -GalleryActionUtils.dpToPxNoActivity(123F).toFloat(),
                GalleryActionUtils.dpToPxNoActivity(900F).toFloat())
        // The incoming image fades in while the outgoing one fades out, each over 500 ms, giving a
        // crossfade on every image change.
        val inAnimation = AlphaAnimation(0F, 1F)
        inAnimation.duration = 500L
        backgroundSwitcher.inAnimation = inAnimation
        val outAnimation = AlphaAnimation(1F, 0F)
        outAnimation.duration = 500L
        backgroundSwitcher.outAnimation = outAnimation
        backgroundSwitcher.setFactory(CleanBackgroundFactory(context))
        // Must come after setFactory, since the switcher needs its factory-made children before it
        // can show an image.
        backgroundSwitcher.setImageResource(R.mipmap.bg_clean_blue)
    }

    /**
     * Level 0 shows the orange background and level 1 the green one. Any other level keeps the
     * current image and still runs the colour animation with the level-0 colours.
     */
    fun setLevel(level: Int) {
        var startColor = 0x77000000
        var endColor = 0x77FFEA00
        when (level) {
            0 -> {
                startColor = 0x77000000
                endColor = 0x77FFEA00
                backgroundSwitcher.setImageResource(R.mipmap.bg_clean_orange)
            }
            1 -> {
                startColor = 0x77FFEA00
                endColor = 0x7700FF00
                backgroundSwitcher.setImageResource(R.mipmap.bg_clean_green)
            }
        }
        val ofObject = ColorAnimation(ArgbEvaluator(), startColor, endColor)
        ofObject.duration = 500L
        backgroundSwitcher.startAnimation(ofObject)
    }

    /**
     * Passing true makes the light visible and restarts a 2000 ms sweep that repeats forever.
     * Passing false stops the sweep and removes the light from layout.
     */
    fun setScanning(scanning: Boolean) {
        if (scanning) {
            scanLight.visibility = View.VISIBLE
            scanAnimation.duration = 2000L
            scanAnimation.repeatMode = Animation.RESTART
            scanAnimation.repeatCount = Animation.INFINITE
            scanLight.startAnimation(scanAnimation)
        } else {
            scanLight.clearAnimation()
            scanLight.visibility = View.GONE
        }
    }

    /**
     * This and the getters below expose the views directly, since this class sets no text itself.
     */
    fun getExtraText(): TextView {
        return extraText
    }

    fun getSizeText(): TextView {
        return sizeText
    }

    fun getTipText(): TextView {
        return tipText
    }

    fun getUnitText(): TextView {
        return unitText
    }

    fun getRootView(): View {
        return rootView
    }

    fun getChampionAnimation(): LottieAnimationView {
        return championAnimation
    }

    fun getStatusLayout(): RelativeLayout {
        return statusLayout
    }
}
