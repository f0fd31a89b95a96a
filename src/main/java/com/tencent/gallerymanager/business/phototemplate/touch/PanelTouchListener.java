/*
 * Callback contract for the three touch phases on a panel, each given the current PanelState and
 * the raw MotionEvent.
 */
package com.tencent.gallerymanager.business.phototemplate.touch;

import android.view.MotionEvent;

import com.tencent.gallerymanager.business.phototemplate.base.PanelState;

public interface PanelTouchListener {

    void onTouchDown(PanelState panelState, MotionEvent event);

    void onTouchMove(PanelState panelState, MotionEvent event);

    void onTouchUp(PanelState panelState, MotionEvent event);
}
