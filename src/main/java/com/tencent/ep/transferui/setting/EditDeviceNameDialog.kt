/*
 * Shows a full-screen bottom sheet for editing a device name and passes a changed, trimmed name to
 * onConfirm. onCreate sets up the window and layout, then binds the views and their listeners, and
 * onStart plays the slide-in animation. The overlay tap, the cancel and confirm buttons, and the
 * back key all close through the overridden dismiss, which runs animateOut and calls the real
 * Dialog.dismiss only when the animation ends. isAnimating is shared by dismiss and animateOut, so
 * repeated close requests during the exit animation are ignored.
 */
package com.tencent.ep.transferui.setting

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.tencent.ep.transferui.R

/**
 * 编辑设备名称底部弹窗
 *
 * - 输入框（含清除按钮）
 * - 取消 / 确认 按钮
 */
internal class EditDeviceNameDialog(
    context: Context,
    private val currentName: String,
    private val onConfirm: (String) -> Unit
) : Dialog(context, R.style.TransferUI_BottomSheetDialog) {

    private lateinit var overlay: View
    private lateinit var sheet: View
    private lateinit var etName: EditText
    private lateinit var btnClear: View
    private lateinit var btnCancel: TextView
    private lateinit var btnConfirm: TextView
    /**
     * Only the exit animation sets this, so it is true from the start of animateOut until its end
     * action runs. The enter animation leaves it alone.
     */
    private var isAnimating = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.transferui_dialog_edit_device_name)

        // Built-in cancelling is off. Back presses reach the overridden onBackPressed and taps
        // outside the sheet reach the overlay view, and both close through the animated dismiss.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        window?.apply {
            // The window fills the screen so the overlay view can cover and catch taps across the
            // whole screen behind the sheet.
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The keyboard opens with the dialog, and ADJUST_RESIZE shrinks the window so the
            // bottom-aligned sheet sits above the keyboard.
            setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            )
        }

        initViews()
        setupListeners()
    }

    override fun onStart() {
        super.onStart()
        animateIn()
    }

    private fun initViews() {
        overlay = findViewById(R.id.edit_device_overlay)
        sheet = findViewById(R.id.edit_device_sheet)
        etName = findViewById(R.id.edit_device_et_name)
        btnClear = findViewById(R.id.edit_device_btn_clear)
        btnCancel = findViewById(R.id.edit_device_btn_cancel)
        btnConfirm = findViewById(R.id.edit_device_btn_confirm)

        etName.setText(currentName)
        // Puts the cursor at the end of the name, for example at 5 for "Phone".
        etName.setSelection(currentName.length)
        etName.requestFocus()

        // Sets the clear button's first state by hand. The text watcher is added later, in
        // setupListeners, so setText above does not trigger it.
        updateClearButtonVisibility()
    }

    private fun setupListeners() {
        overlay.setOnClickListener { dismiss() }

        btnCancel.setOnClickListener { dismiss() }

        btnConfirm.setOnClickListener {
            // The input is trimmed before the comparison. With currentName "Phone", the input "
            // Phone " counts as unchanged and skips onConfirm, while an empty input is still
            // passed on.
            val newName = etName.text.toString().trim()
            if (newName != currentName) {
                onConfirm(newName)
            }
            // The dialog closes whether or not the name changed.
            dismiss()
        }

        btnClear.setOnClickListener {
            etName.text.clear()
            // Focus returns to the field so the keyboard stays on it after clearing.
            etName.requestFocus()
        }

        etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateClearButtonVisibility()
            }
        })
    }

    private fun updateClearButtonVisibility() {
        btnClear.visibility = if (etName.text.isNotEmpty()) View.VISIBLE else View.GONE
    }

    override fun dismiss() {
        // Ignores close requests while the exit animation is already running.
        if (isAnimating) return
        // The real dismiss is deferred until the exit animation ends.
        animateOut { super.dismiss() }
    }

    override fun onBackPressed() {
        dismiss()
    }

    private fun animateIn() {
        // The work is posted so it runs after layout. Before layout the sheet height is 0, and the
        // sheet would not slide in.
        sheet.post {
            // The sheet starts one full sheet height below its resting place and fades in while it
            // slides up.
            sheet.translationY = sheet.height.toFloat()
            sheet.alpha = 0f
            overlay.alpha = 0f

            sheet.animate()
                .translationY(0f)
                .alpha(1f)
                .setDuration(300)
                .setInterpolator(DecelerateInterpolator())
                .start()

            overlay.animate()
                .alpha(1f)
                .setDuration(300)
                .start()
        }
    }

    private fun animateOut(onEnd: () -> Unit) {
        if (isAnimating) return
        isAnimating = true

        // 收起动画开始前隐藏软键盘
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // The keyboard is hidden before the sheet slides out, so it does not linger after the
        // sheet is gone.
        imm?.hideSoftInputFromWindow(etName.windowToken, 0)

        sheet.animate()
            .translationY(sheet.height.toFloat())
            .setDuration(250)
            .setInterpolator(AccelerateInterpolator())
            .start()

        // Only the overlay animation carries the end action. Both animations last 250 ms, so they
        // finish together.
        overlay.animate()
            .alpha(0f)
            .setDuration(250)
            .withEndAction {
                // The flag is cleared before onEnd, which calls the real dismiss.
                isAnimating = false
                onEnd()
            }
            .start()
    }
}
