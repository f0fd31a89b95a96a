/*
 * Shows a bottom-sheet dialog for renaming a face item, with its photo and current name. Each edit
 * is checked live by isValid, which sets the tip colour and the save button's style. Save sends
 * the name to AiHumanViewModel.renameFace; a result of 0 updates the item, notifies
 * onNameChangedListener and closes the dialog, and any other result sets up a warning toast. A
 * layout listener on the activity's decor view is added in onStart and removed in onStop. It
 * estimates the keyboard height and moves the dialog window by that amount.
 */
package com.tencent.gallerymanager.ai.manage

import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.tencent.gallerymanager.util.DensityUtil
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.ai.info.FaceInfo
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity
import com.tencent.gallerymanager.ui.view.BaseBottomDialog
import com.tencent.gallerymanager.util.ToastUtil2

class EditNameDialog(private val activity: BaseFragmentActivity, private val faceItem: FaceInfo.FaceItem) :
    BaseBottomDialog(activity) {

    private lateinit var avatarPhoto: ImageView
    private lateinit var closeBtn: ImageView
    private lateinit var saveBtn: TextView
    private lateinit var inputText: EditText
    private lateinit var tvTips: TextView
    private lateinit var aiHumanViewModel: AiHumanViewModel

    private val toastUtil: ToastUtil2

    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    init {
        toastUtil = ToastUtil2(context, R.layout.common_toast_layout, "")
    }

    /**
     * Looks up the platform status_bar_height dimension by name and returns 0 when no resource id
     * is found, so the keyboard estimate then subtracts nothing.
     */
    private fun getNotchHeight(): Int {
        val resources: Resources = context.resources
        val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    private fun setLisent() {
        inputText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence, start: Int,
                count: Int, after: Int
            ) {
            }

            // setLisent runs after initView has prefilled the name, so that name is not checked
            // here; the button keeps its layout state until the first edit.
            override fun onTextChanged(
                s: CharSequence, start: Int,
                before: Int, count: Int
            ) {
                val name = s.toString()
                val isValid = isValid(name)
                if (isValid) {
                    tvTips.setTextColor(Color.parseColor("#6B6B6B"))
                    saveBtn.setBackgroundResource(R.drawable.blue_button_bg)
                    saveBtn.isClickable = true
                } else {
                    tvTips.setTextColor(Color.parseColor("#FF4D95"))
                    saveBtn.setBackgroundResource(R.drawable.gray_btn_disable)
                    saveBtn.isClickable = false
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        saveBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val name = inputText.text.toString()
                val code = aiHumanViewModel.renameFace(name, faceItem.faceId)

                // A null or nonzero code counts as failure. Code -10 selects the
                // non-compliant-name text, and null or any other code, say 5, selects the generic
                // failure text. Either way the toast sits at the bottom, 150dp up, with duration
                // 3000.
                if (code == null || code != 0) {
                    toastUtil.setIcon(R.drawable.icon_warn_tips)
                    toastUtil.setGravity(Gravity.BOTTOM, 0, DensityUtil.dp2px(context, 150f))
                    if (code == null || code != -10) {
                        toastUtil.setText("修改虚拟形象名称失败")
                        toastUtil.setDuration(3000)
                    } else {
                        toastUtil.setText("名称不合规")
                        toastUtil.setDuration(3000)
                    }
                } else {
                    // The listener gets the name before faceItem.name is updated, and dismissal
                    // comes last.
                    onNameChangedListener?.onNameChanged(name)
                    faceItem.name = name
                    dismiss()
                }
                // Reported on every save click, whether or not the rename succeeded.
                ReportFacade.report(85422)
            }
        })
    }

    /**
     * Sets the window's y offset to the given height and assigns the attributes back to the
     * window; 0 puts it back at its resting position.
     */
    private fun updateDialogPosition(keyboardHeight: Int) {
        val dialog = window
        if (dialog != null) {
            val layoutParams = dialog.attributes
            if (layoutParams != null) {
                layoutParams.y = keyboardHeight
                val window = window
                window?.attributes = layoutParams
            }
        }
    }

    override fun initView() {
        // aiHumanViewModel is only assigned for a BaseFragmentTintBarActivity, and the save
        // handler reads this lateinit field.
        if (activity is BaseFragmentTintBarActivity) {
            val application = activity.application
            aiHumanViewModel = AiHumanViewModel(application)
        }

        avatarPhoto = findViewById(R.id.iv_face_photo)
        closeBtn = findViewById(R.id.close)
        closeBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
        inputText = findViewById(R.id.nameEditText)
        saveBtn = findViewById(R.id.tv_save)
        tvTips = findViewById(R.id.tv_select_tips)
        Glide.with(activity).load(faceItem.photoPath).into(avatarPhoto)
        inputText.setText(faceItem.name)
        setLisent()
        val dialogWindow = window
        if (dialogWindow != null) {
            // Adjust-resize with full width and wrapped height lets the sheet follow the visible
            // area as the keyboard opens.
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        val mActivity = activity
        val decorView = mActivity.window.decorView
        // Read once here and captured by the listener below.
        val notchHeight = getNotchHeight()
        layoutListener = object :
            ViewTreeObserver.OnGlobalLayoutListener {
            // Starts at -1 so the first layout pass repositions the dialog unless the offset
            // happens to equal -1.
            private var lastOffset = -1
            override fun onGlobalLayout() {
                val rect = Rect()
                decorView.getWindowVisibleDisplayFrame(rect)
                val screenHeight = rect.bottom - rect.top
                val height = decorView.height
                // Example: decor height 2400, visible frame 1500 and status bar 80 give an offset
                // of 820. The ratio is 0.625, so y becomes 820. With the keyboard hidden the frame
                // is 2320, the ratio about 0.97, and y goes back to 0.
                val keyboardOffset = height - screenHeight - notchHeight

                // 判断键盘是否弹出
                if (lastOffset != keyboardOffset) {
                    val ration = (screenHeight.toDouble()) / (height.toDouble())
                    // A visible share above 0.8 is read as no keyboard, whatever the offset.
                    if (ration > 0.8) {
                        updateDialogPosition(0)
                    } else {
                        updateDialogPosition(keyboardOffset)
                    }
                }
                lastOffset = keyboardOffset
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered only while the dialog is started and removed in onStop, so layout passes
        // don't move a stopped dialog.
        layoutListener?.let { activity.window.decorView.viewTreeObserver.addOnGlobalLayoutListener(it) }
    }

    override fun onStop() {
        layoutListener?.let { activity.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        super.onStop()
    }

    /**
     * The length must be 1 to 12 UTF-16 chars, so empty input fails. Each char must be in
     * U+4E00–U+9FA5 or be an ASCII letter. "Tom李" passes, while "Tom 1" fails on the space and the
     * digit.
     */
    fun isValid(input: String): Boolean {
        // 检查字符串长度
        if (input.length < 1 || input.length > 12) {
            return false
        }

        // 检查字符串是否只包含中文字符或英文字符
        val chinesePattern = Regex("[\\u4e00-\\u9fa5]")
        val englishPattern = Regex("[\\u0041-\\u005a\\u0061-\\u007a]")
        if (!input.all { chinesePattern.matches(it.toString()) || englishPattern.matches(it.toString()) }) {
            return false
        }

        return true
    }

    interface OnNameChangedListener {
        fun onNameChanged(name: String)
    }

    /**
     * Called with the new name only when renameFace returns 0.
     */
    var onNameChangedListener: OnNameChangedListener? = null

    override fun getContentViewId(): Int {
        return R.layout.dialog_edit_ai_human_name
    }

}
