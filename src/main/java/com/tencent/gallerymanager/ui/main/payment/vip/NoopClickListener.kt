/*
 * A click listener that ignores every click, used where a dialog requires one.
 */
package com.tencent.gallerymanager.ui.main.payment.vip

import android.view.View

internal object NoopClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
