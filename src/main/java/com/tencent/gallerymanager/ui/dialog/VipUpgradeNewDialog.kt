/*
 * Builds a centered one-button dialog on BaseDialog. It uses mWindow and mDialogParams and sets up
 * the layout before wiring the button.
 */
package com.tencent.gallerymanager.ui.dialog

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.TextView

import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams

class VipUpgradeNewDialog(mContext: Context, mDialogParams: DialogParams) : BaseDialog(mContext, mDialogParams) {

  init {
    // setupBtn looks the button up in this layout, so the content view must be set first.
    installContent()
    setupBtn()
  }

  private fun installContent() {
    mWindow.setGravity(Gravity.CENTER)
    mWindow.setContentView(R.layout.dialog_image_one_btn)
  }

  private fun setupBtn() {
    val positiveView = mWindow.findViewById<TextView>(R.id.dialog_positive_btn)
    positiveView.setOnClickListener {
      // The listener always gets 0 as the button index, and the dialog closes after it returns.
      mDialogParams.positiveListener.onClick(this@VipUpgradeNewDialog, 0)
      dismiss()
    }
    // A null or empty positiveText keeps the label from the layout.
    if (!TextUtils.isEmpty(mDialogParams.positiveText)) {
      positiveView.text = mDialogParams.positiveText
    }
    // Tapping outside cancels the dialog only when a cancel listener was supplied.
    if (mDialogParams.cancelListener != null) {
      setCanceledOnTouchOutside(true)
      setOnCancelListener(mDialogParams.cancelListener)
    }
  }
}
