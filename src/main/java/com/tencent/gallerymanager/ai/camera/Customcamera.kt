/*
 * Runs a guided face-capture screen that first checks the camera permission. It then walks the
 * user through a fixed list of head-pose steps, each shown as a prompt, a rotated guide line, a
 * progress fill and a fading arrow. At the end it posts the capture parameters on EventBus and
 * closes. Control starts at the prepare button, which calls refreshStep; refreshStep ends the
 * flow, shows a timed notice, or hands off to showCurrentStep, whose progress animator advances
 * currentStep and calls refreshStep again. currentStep, isPaused, noticeToken and stepAnimator are
 * the shared state that lets a back press freeze this loop and later resume it.
 */
package com.tencent.gallerymanager.ai.camera

import android.Manifest
import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.GalleryApp
import com.tencent.gallerymanager.ai.select.PhotoAdapter
import com.tencent.gallerymanager.permission.PermissionChecker
import com.tencent.gallerymanager.permission.PermissionHelper
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog
import com.tencent.gallerymanager.util.ResourceUtils

import org.greenrobot.eventbus.EventBus

class Customcamera : BaseFragmentTintBarActivity() {

    companion object Launcher {
        /**
         * Opens the screen from any Context; a null bundle starts it with no extras, so
         * readSelectedPhotos falls back to an empty list.
         */
        fun start(activity: Context, bundle: Bundle?) {
            val intent = Intent(activity, Customcamera::class.java).apply {
                bundle?.let { putExtras(it) }
            }
            activity.startActivity(intent)
        }
    }

    private lateinit var backBtn: View
    private lateinit var titleText: TextView
    private var cameraView: GlRenderView? = null
    
    private lateinit var tipsMain: TextView
    private lateinit var tipsSub: TextView
    private lateinit var prepareBtn: TextView
    private lateinit var finishText: TextView
    private lateinit var finishBox: LinearLayout
    private lateinit var bottomBox: View
    private lateinit var bottomStepOne: View
    private lateinit var bottomStepTwo: View
    private lateinit var faceArrowGuide: LinearLayout
    private lateinit var faceInside: ImageView
    private lateinit var rightTips: View
    private lateinit var customProgressBar: CollectProcessBar
    private lateinit var middleLine: ImageView

    private val requiredPermissions = arrayOf(Manifest.permission.CAMERA)
    private val permissionRequestCode = 101
    
    /**
     * Index into guideSteps; reaching guideSteps.size (6) means every step is done, and
     * refreshStep then closes the screen.
     */
    private var currentStep = 0
    /**
     * Set while the exit dialog is up, so refreshStep and any pending notice callback do nothing.
     */
    private var isPaused = false
    /**
     * Bumped on each back press; a delayed notice callback compares it with the value it captured
     * and drops itself if they differ.
     */
    private var noticeToken = 0
    /**
     * Holds the latest progress animator so onBackPressed can cancel it before its update listener
     * advances the step.
     */
    private var stepAnimator: ValueAnimator? = null

    /**
     * Indices 0–1 fill the bar 0→50→100 for tilting up and down, and 3–4 fill it again from 0 for
     * turning left and right. Indices 2 and 5 are completion notices. refreshStep treats 2 and 5
     * as notices by index, not by these values, so reordering needs both changed.
     */
    private val guideSteps = listOf(
        GuideStep(0f, 90f, "请正对屏幕，轻微抬头", "保持人脸在拍摄框内，保持光线良好", 0, 50, 0f, 0f, 0f, -200f),
        GuideStep(180f, 90f, "请正对屏幕，轻微低头", "保持人脸在拍摄框内，保持光线良好", 50, 100, 0f, 0f, 0f, 200f),
        GuideStep(0f, 0f, "已完成正脸采集", "保持人脸在拍摄框内，保持光线良好", 0, 0, 0f, 0f, 0f, 0f),
        GuideStep(270f, 0f, "头部轻微左转", "保持人脸在拍摄框内，保持光线良好", 0, 50, 0f, -200f, 0f, 0f),
        GuideStep(90f, 0f, "头部轻微右转", "保持人脸在拍摄框内，保持光线良好", 50, 100, 0f, 200f, 0f, 0f),
        GuideStep(0f, 0f, "已完成脸部采集", "保持人脸在拍摄框内，保持光线良好", 0, 0, 0f, 0f, 0f, 0f)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_collect)
        setStatusBarTransparent(null)
        bindViews()
        readSelectedPhotos()
    }

    /**
     * A missing extra yields an empty mutable list rather than null.
     */
    private fun readSelectedPhotos() {
        val selectList = intent?.getParcelableArrayListExtra<Parcelable>("selectList")
            ?.toMutableList() ?: ArrayList()
        retInfoChecker.selectList = selectList

        retInfoChecker.initFromIntent(intent)

    }

    fun bindViews() {
        cameraView = findViewById<GlRenderView>(R.id.camera_container)
        rightTips = findViewById<View>(R.id.right_tips)
        prepareBtn = findViewById<TextView>(R.id.tv_collect_prepare)
        // Without camera permission the preview is hidden and the request starts; onResume or
        // onRequestPermissionsResult later switch to the ready state.
        if (!hasPermissions(requiredPermissions)) {
            requestCameraPermission()
            cameraView!!.visibility = View.GONE
        } else {
            cameraView!!.visibility = View.VISIBLE
        }
        faceArrowGuide = findViewById<LinearLayout>(R.id.face_arrow_guide)
        customProgressBar = findViewById<CollectProcessBar>(R.id.custom_progress_bar)
        titleText= findViewById<TextView>(R.id.main_title_tv)
        faceInside = findViewById<ImageView>(R.id.iv_collect_face)
        middleLine = findViewById<ImageView>(R.id.iv_collect_line)
        tipsMain= findViewById<TextView>(R.id.tv_tips_main)
        tipsSub = findViewById<TextView>(R.id.tv_tips_subtitle)
        finishBox= findViewById<LinearLayout>(R.id.lv_finished)
        finishText= findViewById<TextView>(R.id.tv_tips_finish)
        bottomBox= findViewById<View>(R.id.bottom_step)
        bottomStepOne = findViewById<View>(R.id.bottom_step_one)
        bottomStepTwo = findViewById<View>(R.id.bottom_step_two)

        // Both use views bound above, so they must come last; bindViews also re-runs from
        // onResume, so both must tolerate repeat calls.
        initTitleBar()
        setupCaptureButton()
    }
    private fun initTitleBar() {
        setStatusBarTransparent(null)
        val oldBack = findViewById<View>(R.id.main_title_back_btn)
        oldBack.visibility = View.GONE
        findViewById<View>(R.id.main_top_bar).setBackgroundColor(Color.TRANSPARENT)
        backBtn = findViewById<View>(R.id.main_title_back_new_btn)
        backBtn.visibility = View.VISIBLE
        titleText.text = ""
        // -0x1 is the colour int 0xFFFFFFFF, opaque white.
        titleText.setTextColor(-0x1)
        titleText.visibility = View.VISIBLE
        backBtn.setOnClickListener { onBackPressed() }
    }
    private fun setupCaptureButton() {
        // While the button shows the permission label set by updateCameraState(false), keep its
        // settings-opening listener instead of the start handler.
        if (prepareBtn.text == "开启相机权限") {
            return
        }
        prepareBtn.setOnClickListener(null)
        
        // Switches from the idle face outline to the collection layout and highlights the first
        // bottom stage. It also hides the button, which onBackPressed uses to tell that collection
        // is underway.
        prepareBtn.setOnClickListener {
            faceInside.visibility = View.GONE
            middleLine.visibility = View.VISIBLE
            customProgressBar.visibility = View.VISIBLE
            middleLine.visibility = View.VISIBLE
            bottomBox.visibility = View.VISIBLE
            bottomStepOne.alpha = 1f
            bottomStepTwo.alpha = 0.5f
            prepareBtn.visibility = View.GONE
            refreshStep()
        }
        
    }

    private fun refreshStep(){
        // A pause skips the step entirely; the dialog handlers call refreshStep again on resume.
        if (isPaused) return

        // After the last step, stop the camera, post the result as a PhotoSelectBean, then close.
        if (currentStep >= guideSteps.size) {
            cameraView!!.stopStreaming()
            EventBus.getDefault().post(PhotoAdapter.PhotoSelectBean(retInfoChecker.label, retInfoChecker.selectList,retInfoChecker.humanId,retInfoChecker.actionType,true))
            finish()
            return
        }
        cameraView!!.startStreaming()
        // Steps 2 and 5 only show the completion notice, then advance after a delay
        if (currentStep == 2 || currentStep == 5) {
            finishBox.visibility = View.VISIBLE
            tipsMain.visibility = View.GONE
            finishText.text = guideSteps[currentStep].mainText
            middleLine.visibility = View.GONE
            cameraView!!.stopStreaming()
            // Captured so the callback can detect a back press during the 1000 ms wait. For
            // example, token 0 is captured, a back press makes noticeToken 1, and the callback
            // returns without advancing.
            val token = noticeToken
            GalleryApp.instance().handler.postDelayed({
                if (isPaused || token != noticeToken) return@postDelayed
                currentStep++
                refreshStep()
            }, 1000)
        } else {
            showCurrentStep()
        }
    }


    private fun updateCameraState(hasRight:Boolean){
            // Cleared first so no stale handler survives a state change; each branch below
            // installs its own.
            prepareBtn.setOnClickListener(null)
        if (hasRight){
            cameraView!!.visibility = View.VISIBLE
            prepareBtn.text = "准备好了"
            // Must follow the text change above, because setupCaptureButton refuses to attach its
            // handler while the permission label is shown.
            setupCaptureButton()
            rightTips.visibility = View.GONE
        }else{
            rightTips.visibility = View.VISIBLE
            prepareBtn.text = "开启相机权限"
            prepareBtn.setOnClickListener {
                // Opens system settings; on return, onResume re-checks the permission and switches
                // to the ready state.
                PermissionHelper.openPermissionSettings(this, 2)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Covers returning from settings: views are re-read, and updateCameraState(true) replaces
        // the permission label and handler.
        if (hasPermissions(requiredPermissions)){
            bindViews()
            updateCameraState(true)
        }
    }


    private fun hasPermissions(permissions: Array<String>): Boolean {
        return permissions.all {
            ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun showCurrentStep() {
        // Steps 3 and 4 belong to the second stage, so the bottom indicators swap emphasis.
        if (currentStep > 2) {
            bottomStepOne.alpha = 0.5f
            bottomStepTwo.alpha = 1f
        }
        val step = guideSteps[currentStep]
        middleLine.rotation = step.endAngle
        tipsMain.text = step.mainText
        tipsSub.text = step.subText
        tipsMain.visibility = View.VISIBLE
        finishBox.visibility = View.GONE
        middleLine.rotation = step.endAngle
        middleLine.visibility = View.VISIBLE

        // Fills the bar from startProgress to endProgress over 4000 ms (half of stepDurationMs);
        // for example, step 1 runs 50→100.
        val progressAnimator = ValueAnimator.ofInt(step.startProgress, step.endProgress)
        progressAnimator.duration =stepDurationMs / 2
        progressAnimator.addUpdateListener { animator ->
            val progress = animator.animatedValue as Int
            customProgressBar.setProgress(progress)
            // The frame that reaches endProgress advances the step; the old animator is then
            // cancelled so it sends no further updates.
            if(progress == step.endProgress){
                currentStep++
                refreshStep()
                progressAnimator.cancel()
            }
        }
        stepAnimator = progressAnimator
        progressAnimator.start()

        // The arrow is rotated by startAngle, then slides by the step's X/Y deltas while fading
        // out over the same 4000 ms; for example, step 0 shifts by -200 in Y.
        faceArrowGuide.visibility = View.VISIBLE
        faceArrowGuide.rotation = step.startAngle
        val half = stepDurationMs/2

        val translateAnim = TranslateAnimation(
            step.startX, step.endX,
            step.startY, step.endY
        ).apply {
            duration = half
        }

        val alphaAnim = AlphaAnimation(1f, 0f).apply {
            duration = half
        }

        val animSet = AnimationSet(false).apply {
            addAnimation(translateAnim)
            addAnimation(alphaAnim)
        }

        translateAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // Without fillAfter the view snaps back to full alpha at its start position, so it
                // is hidden when the slide ends.
                faceArrowGuide.visibility = View.GONE
            }
            override fun onAnimationRepeat(animation: Animation) {}
        })

        faceArrowGuide.startAnimation(animSet)


    }

    override fun onBackPressed() {
        // A visible prepare button means collection has not started, so back leaves at once
        // without the dialog.
        if (prepareBtn.visibility == View.VISIBLE) {
            super.onBackPressed()
            return
        }
        // Freezes the loop: blocks refreshStep, invalidates any pending notice callback, stops the
        // animator before it can advance, and stops the camera.
        isPaused = true
        noticeToken++
        stepAnimator?.cancel()
        cameraView!!.stopStreaming()

        ButtonDialog.showDialog(
            this,
            "退出将不保存照片",
            "人脸采集中，退出将不保存采集过程中产生的照片",
            ResourceUtils.getString(R.string.cancel),
            DialogInterface.OnClickListener { _, _ ->
                isPaused = false
                // Resuming restarts the current step from its startProgress, because the cancelled
                // animator never advanced currentStep.
                refreshStep()
                cameraView!!.startStreaming()
            },
            ResourceUtils.getString(R.string.cloud_album_manager_member_exit_enter),
            DialogInterface.OnClickListener { _, _ ->
                finish()
                // Set after finish so no late callback advances a step while the screen closes.
                isPaused = true
                cameraView!!.stopStreaming()
            },
            DialogInterface.OnCancelListener {
                // Dismissing the dialog without a button resumes the same way as cancel.
                isPaused = false
                refreshStep()
                cameraView!!.startStreaming()
            })
    }

    private fun requestCameraPermission(){
        // The system dialog is requested only when the helper allows it and no rationale is due;
        // when requesting is not allowed, settings open instead. Either way the UI stays in the
        // denied state until a result arrives.
        if (PermissionChecker.canRequestPermission(Manifest.permission.CAMERA)){
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode)
            }
        }else{
            PermissionHelper.openPermissionSettings(this, 2)
        }
        updateCameraState(false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            // Only the first result is read, matching the single CAMERA entry in
            // requiredPermissions; an empty result counts as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updateCameraState(true)
            } else {
                updateCameraState(false)
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * startAngle rotates the arrow guide and endAngle the middle line. The progress pair is a bar
     * range within 0–100, and the X/Y pairs are the arrow's translation deltas in pixels.
     */
    class GuideStep(
        val startAngle: Float, val endAngle: Float,
        val mainText: String,
        val subText: String,
        val startProgress: Int,
        val endProgress: Int,
        val startX: Float, val endX: Float,
        val startY: Float, val endY: Float
    )

    /**
     * Full step length; showCurrentStep uses half of it, 4000 ms, for both the progress fill and
     * the arrow.
     */
    private val stepDurationMs: Long = 8000
}
