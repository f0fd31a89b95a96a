/*
 * Swallows clicks: a view with this listener consumes taps without doing anything.
 */
package com.tencent.ep.scanner

import android.view.View

internal object ScannerActivityInitViews10 : View.OnClickListener {
    override fun onClick(v: View) { /* 吃掉点击 */ }
}
