/*
 * A crop-typed element that draws nothing and declines every touch. Its three touch methods return
 * false, and draw and setSize do nothing, so no event reaches handleTouch through them.
 */
package com.tencent.gallerymanager.ui.main.drawman.element;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tencent.gallerymanager.ui.main.drawman.base.DrawHost;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawPath;
import com.tencent.gallerymanager.ui.main.drawman.base.RegionMode;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;

public class CropElement extends DrawPath {

    public CropElement(Context context, ViewGroup parent, RegionMode regionMode, DrawHost listener) {
        super(context, parent, regionMode, ShapeType.crop, listener);
    }

    @Override
    protected boolean handleTouch(MotionEvent e) {
        // Throws if called, so nothing may route events into it; the touch overrides above never
        // do.
        throw new AbstractMethodError();
    }

    @Override
    public void draw(Canvas canvas) {

    }

    @Override
    public boolean onTouchDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchMove(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchUp(MotionEvent e) {
        return false;
    }

    @Override
    public void setSize(int size) {

    }
}
