/*
 * Plays an introduction video full screen in a loop and lets the user leave through either of two
 * views. onCreate binds the views, then initVideoPlayer sets the player up with a proxied address
 * and a controller whose only active hook shows or hides a wait dialog. The lifecycle methods then
 * drive the shared NiceVideoManager. onPause pauses it and records that it did, and onResume
 * resumes only when that flag is set. release runs at most once, whether it is reached from a
 * finishing onPause or from onDestroy.
 */
package com.tencent.gallerymanager.ai.info

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.ai.AiPhotoMainFragment
import com.tencent.gallerymanager.nicevideoplayer.NiceVideoManager
import com.tencent.gallerymanager.nicevideoplayer.NiceVideoPlayer
import com.tencent.gallerymanager.nicevideoplayer.NiceVideoPlayerController
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity
import com.tencent.gallerymanager.util.ResourceUtils
import com.tencent.gallerymanager.util.ToastUtil
import com.tencent.gallerymanager.videoplay.VideoProxyManager

class AiIntroduceActivity :  BaseFragmentTintBarActivity() {
    private var player: NiceVideoPlayer? = null
    private lateinit var mBackView: View
    private lateinit var lookMore: TextView
    private var controller: NiceVideoPlayerController? = null
    private var isPause = false
    /**
     * Set once the shared manager has been released, so whichever of onPause-while-finishing and
     * onDestroy comes second skips the release.
     */
    private var isReleaseNiceVideoManager = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_introduce)
        setStatusBarTransparent(null)
        player = findViewById(R.id.full_screen_video)
        mBackView = findViewById(R.id.iv_back)
        lookMore = findViewById(R.id.tv_look_all_temp)
        initVideoPlayer()
        bindClickListeners()
    }

    private fun release() {
        if (isReleaseNiceVideoManager) {
            return
        }
        NiceVideoManager.getInstance().release()
        isReleaseNiceVideoManager = true
    }

    override fun onDestroy() {
        super.onDestroy()
        release()
    }

    private fun initVideoPlayer() {
        player!!.setPlayerType(222)
        val url = "https://cdn.video.example/video/ai_introduce2.mp4"
        // The remote address is passed through the video proxy, so the player receives the proxy's
        // URL rather than the direct one.
        player!!.setUp(
            VideoProxyManager.getVideoProxy(this).getProxyUrl(url),
            null
        )
        // Every display hook is a no-op, so the player shows no volume, brightness, seek or title
        // UI of its own; only play state changes reach this screen.
        controller = object : NiceVideoPlayerController(this@AiIntroduceActivity) {
            override fun hideChangeVolume() = Unit

            override fun hideChangePosition() = Unit

            override fun showChangePosition(duration: Long, position: Int) = Unit

            override fun setLength(length: Long) = Unit

            override fun setTitle(title: String) = Unit

            override fun setImage(resId: Int) = Unit

            override fun onPlayModeChanged(playMode: Int) = Unit

            override fun showChangeVolume(newVolumeProgress: Int) = Unit

            override fun showChangeBrightness(newBrightnessProgress: Int) = Unit

            override fun hideChangeBrightness() = Unit

            override fun reset() = Unit

            override fun onPlayStateChanged(playState: Int) {
                // 1 shows the wait dialog, 3 hides it, -1 is a playback error
                when (playState) {
                    1 -> showLoading(ResourceUtils.getString(R.string.please_wait))
                    3 -> dismissLoadingDialog()
                    -1 -> {
                        dismissLoadingDialog()
                        ToastUtil.show(ResourceUtils.getString(R.string.play_video_error), Toast.LENGTH_LONG)
                    }
                }
            }

            override fun updateProgress() = Unit
        }
        player!!.setController(controller)
        player!!.start()
        player!!.setRepeat(true)
    }

    override fun onPause() {
        super.onPause()
        // Pausing only when the video is actually playing keeps isPause false otherwise, so
        // onResume never resumes a video this screen did not pause.
        if (player!!.isPlaying) {
            NiceVideoManager.getInstance().pause()
            isPause = true
        }
        // When the activity is finishing, the manager is released here already instead of waiting
        // for onDestroy.
        if (isFinishing()) {
            release()
        }
    }

    override fun onResume() {
        super.onResume()
        if (isPause) {
            NiceVideoManager.getInstance().resume()
            isPause = false
        }
    }

    fun bindClickListeners() {
        // One listener serves both views: each click reports the same event and then goes back.
        val onClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                AiPhotoMainFragment.report(4)
                onBackPressed()
            }
        }
        lookMore.setOnClickListener(onClickListener)
        mBackView.setOnClickListener(onClickListener)
    }
}
