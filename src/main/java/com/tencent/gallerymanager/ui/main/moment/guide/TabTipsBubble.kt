/*
 * Shows a Lottie tip bubble over one of the bottom tabs, whose image asset is a remote bitmap
 * fetched on demand. The constructor finds the bubble view for the tab and attaches a listener
 * that keeps the animating flag in step with the running animation. show() must come first: it
 * makes the view visible and sets reversed, so the first allowed call is playForward(). After
 * that, playForward() and playReverse() take turns, and each is ignored while an animation runs.
 * All view changes are posted to the activity handler, and the nested delegate invalidates the
 * view once its background load finishes.
 */
package com.tencent.gallerymanager.ui.main.moment.guide

import android.animation.Animator
import android.graphics.Bitmap
import android.view.View
import com.airbnb.lottie.ImageAssetDelegate
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieImageAsset
import com.bumptech.glide.Glide
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity


class TabTipsBubble(
    val activity: BaseFragmentTintBarActivity, tabId: Int, val url: String
) {

    private val animationView: LottieAnimationView

    private var shown = false
    private var reversed = false
    private var animating = false

    init {
        // Tab ids 2, 3 and 4 each have their own bubble view, and any other id falls back to the
        // tab 2 view.
        val viewResId = when (tabId) {
            2 -> R.id.tab_tips_net_tab2
            3 -> R.id.tab_tips_net_tab3
            4 -> R.id.tab_tips_net_tab4
            else -> R.id.tab_tips_net_tab2
        }
        animationView = activity.findViewById(viewResId)
        animationView.setImageAssetDelegate(BubbleImageDelegate(this))
        // Between start and end or cancel, animating stays true, so play calls made during a run
        // are dropped rather than queued.
        animationView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                animating = false
            }

            override fun onAnimationCancel(animation: Animator) {
                animating = false
            }

            override fun onAnimationStart(animation: Animator) {
                animating = true
            }
        })
    }

    /**
     * Returns false and schedules nothing when the activity is no longer alive; true only means
     * the change was queued, not that the view is already visible.
     */
    fun show(): Boolean {
        return if (activity.isActivityAlive()) {
            activity.handler.post {
                animationView.visibility = View.VISIBLE
                reversed = true
                shown = true
            }
            true
        } else false
    }

    fun playForward() {
        if (shown && !animating && reversed) {
            activity.handler.post {
                // A positive speed plays the composition from start to end, which is the direction
                // the reversed flag expects next.
                animationView.speed = 1f
                animationView.visibility = View.VISIBLE
                animationView.playAnimation()
                reversed = false
            }
        }
    }

    fun playReverse() {
        if (shown && !animating && !reversed) {
            activity.handler.post {
                // Speed -1 runs the same composition backwards, from end to start, so it undoes a
                // forward play.
                animationView.speed = -1f
                animationView.visibility = View.VISIBLE
                animationView.playAnimation()
                reversed = true
            }
        }
    }

    fun hide() {
        // Leaves shown and reversed as they are, so play calls after hide() still pass their
        // guards and make the view visible again.
        if (shown && activity.isActivityAlive()) {
            activity.handler.post {
                animationView.cancelAnimation()
                animationView.visibility = View.GONE
            }
        }
    }

    /**
     * Supplies the bubble's single image asset from the URL, caching it after the first successful
     * load.
     */
    private class BubbleImageDelegate(private val bubble: TabTipsBubble) : ImageAssetDelegate {
        @Volatile
        private var bitmap: Bitmap? = null
        @Volatile
        private var loading = false

        override fun fetchBitmap(payload: LottieImageAsset): Bitmap? {
            // Lottie asks for the bitmap synchronously, so load it on a worker thread and redraw once it is ready
            bitmap?.let { return it }
            // The loading flag stops repeated fetchBitmap calls from starting more download
            // threads while one is in flight.
            if (!loading) {
                loading = true
                Thread {
                    try {
                        bitmap = Glide.with(bubble.activity)
                                .asBitmap()
                                .load(bubble.url)
                                .submit().get()
                        // Invalidating makes Lottie redraw and call fetchBitmap again, which now
                        // returns the cached bitmap.
                        bubble.activity.handler.post { bubble.animationView.invalidate() }
                    } catch (e: Exception) {
                        // A failed load leaves the bitmap null instead of throwing out of the worker.
                        e.printStackTrace()
                        // Clearing the flag lets the next fetchBitmap call start a new download
                        // attempt.
                        loading = false
                    }
                }.start()
            }
            return null
        }
    }

}
