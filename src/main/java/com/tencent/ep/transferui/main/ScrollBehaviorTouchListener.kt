/*
 * Consumes only ACTION_MOVE events, so the view never handles drags; all other actions and null
 * events pass through.
 */
package com.tencent.ep.transferui.main

import android.view.MotionEvent
import android.view.View

internal object ScrollBehaviorTouchListener : View.OnTouchListener {

    override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
        return motionEvent?.actionMasked == MotionEvent.ACTION_MOVE
    }
}
