/*
 * A FrameLayout that inflates a VideoView with an overlay of controls and plays a local file with
 * play/pause, a seek bar and controls that hide themselves. playVideoFile sets the path and shows
 * a spinner. The prepared callback sets isPrepared, fills in the duration, starts playback and
 * begins a progress loop on a main-thread Handler. Taps and seeks act only once prepared, and a
 * delayed runnable hides the controls while playing. stopPlayback cancels both runnables and
 * clears isPrepared, and it runs on close and on detach.
 */
package com.tencent.ep.transferui.browser

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.R

import java.io.File

import kotlin.jvm.JvmOverloads

/**
 * 视频播放器视图
 * 封装 VideoView 的播放、暂停、进度控制
 */
class VideoPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "VideoPlayerView"
        /**
         * Delay in milliseconds before the control bar hides itself after playback starts, the
         * user finishes seeking or the controls are shown again while playing.
         */
        private const val CONTROLS_HIDE_DELAY = 3000L
    }

    private val videoView: VideoView
    private val ivPlayPause: ImageView
    private val layoutControls: View
    private val tvCurrentTime: TextView
    private val tvTotalTime: TextView
    private val seekBar: SeekBar
    private val btnClose: ImageButton
    private val pbLoading: android.widget.ProgressBar

    /**
     * Main-looper handler, so both runnables touch views on the UI thread; every post and removal
     * of progressRunnable and hideControlsRunnable goes through this one instance.
     */
    private val playHandler = Handler(Looper.getMainLooper())
    /**
     * Gate for control actions and progress updates; it is set only in the prepared callback and
     * cleared by playVideoFile and stopPlayback.
     */
    private var isPrepared = false
    /**
     * True while the seek thumb is held, so the periodic update does not overwrite the position
     * the user is dragging to.
     */
    private var isUserSeeking = false

    /** 关闭回调 */
    var onCloseListener: (() -> Unit)? = null



    init {
        LayoutInflater.from(context).inflate(R.layout.transferui_view_video_player, this, true)
        videoView = findViewById(R.id.video_view)
        ivPlayPause = findViewById(R.id.iv_play_pause)
        layoutControls = findViewById(R.id.layout_controls)
        tvCurrentTime = findViewById(R.id.tv_current_time)
        tvTotalTime = findViewById(R.id.tv_total_time)
        seekBar = findViewById(R.id.seek_bar)
        btnClose = findViewById(R.id.btn_close)
        pbLoading = findViewById(R.id.pb_video_loading)

        setupVideoViewListeners()
        setupListeners()
    }

    private fun setupVideoViewListeners() {
        videoView.setOnPreparedListener { mp ->
            TransferLog.d(TAG, "onPrepared: videoSize=${mp.videoWidth}x${mp.videoHeight}, duration=${mp.duration}")
            isPrepared = true
            pbLoading.visibility = View.GONE

            // 设置总时长
            val duration = mp.duration
            // Seek bar units are milliseconds, so progress maps straight to seekTo; for example, a
            // 95000 ms clip gives max 95000.
            seekBar.max = duration
            tvTotalTime.text = formatTime(duration)
            tvCurrentTime.text = formatTime(0)

            // 开始播放
            videoView.start()
            TransferLog.d(TAG, "VideoView started")
            ivPlayPause.visibility = View.GONE

            // 显示控制栏
            setControlsVisible(true)
            scheduleHideControls()

            // 启动进度更新
            playHandler.post(progressRunnable)
        }

        videoView.setOnCompletionListener {
            TransferLog.d(TAG, "onCompletion")
            ivPlayPause.setImageResource(android.R.drawable.ic_media_play)
            ivPlayPause.visibility = View.VISIBLE
            setControlsVisible(true)
            // Cancels auto-hide and the progress loop so the controls stay up at the end; the
            // final updateProgress moves the bar to the last position.
            playHandler.removeCallbacks(hideControlsRunnable)
            playHandler.removeCallbacks(progressRunnable)
            updateProgress()
        }

        videoView.setOnErrorListener { _, what, extra ->
            TransferLog.e(TAG, "onError: what=$what, extra=$extra")
            pbLoading.visibility = View.GONE
            ivPlayPause.setImageResource(android.R.drawable.ic_media_play)
            ivPlayPause.visibility = View.VISIBLE
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own and does not call the completion listener.
            true
        }

        videoView.setOnInfoListener { _, what, extra ->
            TransferLog.d(TAG, "onInfo: what=$what, extra=$extra")
            // Returning false leaves info events to default handling; this listener only logs
            // them.
            false
        }

    }

    private fun setupListeners() {
        // 播放/暂停按钮
        ivPlayPause.setOnClickListener {
            togglePlayPause()
        }

        // 点击视频区域切换控制栏
        videoView.setOnClickListener {
            toggleControls()
        }

        // 进度条拖动
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Only drags update the label here, because updateProgress sets the label
                    // itself when it moves the bar.
                    tvCurrentTime.text = formatTime(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                isUserSeeking = true
                // Keeps the controls on screen while dragging; the hide timer restarts in
                // onStopTrackingTouch.
                playHandler.removeCallbacks(hideControlsRunnable)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                isUserSeeking = false
                if (isPrepared) {
                    // The seek is applied once, on release, not during the drag.
                    videoView.seekTo(seekBar.progress)
                }
                scheduleHideControls()
            }
        })

        // 关闭按钮
        btnClose.setOnClickListener {
            stopPlayback()
            onCloseListener?.invoke()
        }
    }

    private fun toggleControls() {
        // Taps before preparation are ignored, leaving the loading state untouched.
        if (!isPrepared) return
        if (layoutControls.visibility == View.VISIBLE) {
            setControlsVisible(false)
            // When paused, the centre play icon hides and shows together with the control bar;
            // when playing, it stays gone.
            if (!videoView.isPlaying) {
                ivPlayPause.visibility = View.GONE
            }
        } else {
            setControlsVisible(true)
            if (!videoView.isPlaying) {
                ivPlayPause.visibility = View.VISIBLE
            }
            if (videoView.isPlaying) {
                // Auto-hide is scheduled only while playing, so a paused view keeps its controls.
                scheduleHideControls()
            }
        }
    }

    private fun togglePlayPause() {
        if (!isPrepared) return
        if (videoView.isPlaying) {
            videoView.pause()
            ivPlayPause.setImageResource(android.R.drawable.ic_media_play)
            ivPlayPause.visibility = View.VISIBLE
            playHandler.removeCallbacks(hideControlsRunnable)
            playHandler.removeCallbacks(progressRunnable)
        } else {
            // 如果播放到末尾，重新从头播放
            if (videoView.currentPosition >= videoView.duration - 100) {
                videoView.seekTo(0)
            }
            videoView.start()
            ivPlayPause.visibility = View.GONE
            scheduleHideControls()
            playHandler.post(progressRunnable)
        }
    }

    private fun updateProgress() {
        // Skipped while dragging so the thumb does not jump back to the playback position.
        if (!isPrepared || isUserSeeking) return
        try {
            val currentPosition = videoView.currentPosition
            seekBar.progress = currentPosition
            tvCurrentTime.text = formatTime(currentPosition)
        } catch (e: Exception) {
            // 忽略
        }
    }

    private val progressRunnable = object : Runnable {
        override fun run() {
            updateProgress()
            // Reposts itself every 500 ms, so it keeps running until removeCallbacks cancels it.
            playHandler.postDelayed(this, 500)
        }
    }

    private val hideControlsRunnable = Runnable {
        // Checked when the runnable fires, so pausing within the delay leaves the controls shown.
        if (isPrepared && videoView.isPlaying) {
            setControlsVisible(false)
        }
    }

    private fun setControlsVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        layoutControls.visibility = visibility
        // The close button shares the control bar's visibility.
        btnClose.visibility = visibility
    }

    private fun scheduleHideControls() {
        playHandler.removeCallbacks(hideControlsRunnable)
        playHandler.postDelayed(hideControlsRunnable, CONTROLS_HIDE_DELAY)
    }

    private fun formatTime(ms: Int): String {
        // Integer division truncates; 125999 ms gives 125 s, shown as 02:05. Minutes are not split
        // into hours, so 3725000 ms shows 62:05.
        val totalSeconds = ms / 1000
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        return String.format("%02d:%02d", minutes, seconds)
    }

    /**
     * 播放视频文件
     */
    fun playVideoFile(file: File) {
        TransferLog.d(TAG, "playVideoFile: ${file.absolutePath}, exists=${file.exists()}, size=${file.length()}")
        // Cleared first so controls and seeking stay disabled until the new source's prepared
        // callback runs.
        isPrepared = false
        pbLoading.visibility = View.VISIBLE
        ivPlayPause.visibility = View.GONE

        // Preparation is asynchronous, and playback begins in the OnPreparedListener rather than
        // here.
        videoView.setVideoPath(file.absolutePath)
        TransferLog.d(TAG, "setVideoPath done, requesting focus")
        videoView.requestFocus()
    }

    /**
     * 停止播放（不触发回调，不修改任何UI状态）
     */
    fun stopPlayback() {
        // Both runnables are removed before stopping, so no pending loop reads the stopped player.
        playHandler.removeCallbacks(progressRunnable)
        playHandler.removeCallbacks(hideControlsRunnable)
        try {
            videoView.stopPlayback()
        } catch (e: Exception) {
            // 忽略
        }
        // From here on, control actions are ignored until playVideoFile prepares a new source.
        isPrepared = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Ends the handler loops and the player when the view leaves the window.
        stopPlayback()
    }

}
