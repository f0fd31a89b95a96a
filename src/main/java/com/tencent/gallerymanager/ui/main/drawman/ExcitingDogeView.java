/*
 * Plays an animated DogeDrawPath over the view and supplies the parent's GIF composition with its
 * paints, watermark text and view rect. A Handler on the main looper drives the animation: message
 * 1 redraws, advances the path one frame and posts itself again after the path's getStartTime()
 * delay, while message 2 or removeCallbacksAndMessages stops it. setSrcBitmap prepares what frame
 * composition needs. The first changed layout records the view size as the visible rect and then
 * tells the status listener the view is ready. Touches are not consumed, so paths arrive only
 * through setPath and onPathAdded.
 */
package com.tencent.gallerymanager.ui.main.drawman;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.storage.DeviceInfo2;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.drawman.base.DogeDrawPath;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawPath;
import com.tencent.gallerymanager.ui.main.drawman.base.SaturationPaint;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.RomChecker;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Description 图片编辑功能的视图控件 <br>
 */

public class ExcitingDogeView extends ExcitingGifMakeView {
    private Bitmap srcBitmap;
    private Matrix scaleMatrix;
    private boolean layoutDone = false;

    /**
     * handleMessage runs on the main looper, so invalidate() and frame stepping happen on the UI
     * thread whichever thread sent the message.
     */
    private Handler refreshHandler = new Handler(getContext().getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (null != currentPath) {
                        if (currentPath instanceof DogeDrawPath) {
                            invalidate();
                            DogeDrawPath dogePath = (DogeDrawPath) currentPath;
                            dogePath.nextFrame();
                            // The next frame is scheduled after getStartTime() milliseconds, so
                            // the loop keeps going until currentPath is no longer a DogeDrawPath
                            // or the queue is cleared.
                            refreshHandler.sendEmptyMessageDelayed(1, dogePath.getStartTime());
                        }
                    }
                    break;
                case 2:
                    refreshHandler.removeCallbacksAndMessages(null);
                    break;
            }
        }
    };


    @Override
    public void onBeforeDraw() {
        super.onBeforeDraw();
        // Removing all paths and pending frame messages stops the previous animation from
        // advancing or redrawing.
        clearDrawPaths();
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);;
        }
    }

    public void setPath(DogeDrawPath path) {
        if (path != null) {
            // Clearing gifPath makes the next makeGif encode again instead of returning the file
            // built for the previous path.
            gifPath = null;
            currentPath = path;
            // Pending frames are dropped before restarting, so only one refresh loop drives the
            // new path.
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 根据样式和类型查找path
     */
    public DrawPath findPathByStyleAndType(int iStyle, ShapeType type) {
        // Returns the first path whose style and type both match; null when the list is null,
        // empty or has no match.
        if (null != drawPathList && !drawPathList.isEmpty()) {
            for (DrawPath path : drawPathList) {
                if (iStyle == path.getStyle() && type == path.getPathType()) {
                    return path;
                }
            }
        }
        return null;
    }

    /**
     * 将当前模版的所有编辑标记为修改过了
     */
    public void markAllDirty() {
        // Sets dirty on every path in the list; a null or empty list leaves nothing to mark.
        if (null != drawPathList && !drawPathList.isEmpty()) {
            Iterator<DrawPath> iterator = drawPathList.iterator();
            while (iterator.hasNext()) {
                DrawPath path = iterator.next();
                path.dirty = true;
            }
        }
    }


    public void setSrcBitmap(Bitmap bmp) {
        srcBitmap = bmp;
        // Software layer only on MIUI V5 with SDK 16, as needsSoftwareLayer decides.
        if (needsSoftwareLayer()) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null); //进行后续的绘制
        }
        // Paints and watermark are created once; later calls keep the existing objects and only
        // swap the bitmap.
        if (null == bitmapPaint) {
            bitmapPaint = new SaturationPaint(0.9f);
        }
        if (null == textPaint) {
            // The static frameTextSize is converted from dp to px only while textPaint is still
            // null; drawBackgroundAndPlane later replaces it with a size based on the 320 px frame
            // height.
            frameTextSize = GalleryActionUtils.dpToPxNoActivity(frameTextSize);
            textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setDither(true);
            textPaint.setTextSize(frameTextSize);
            textPaint.setColor(Color.GRAY);
        }
        if (null == watermarkText) {
            watermarkText = getContext().getString(R.string.water_marker);
        }

    }

    boolean needsSoftwareLayer()
    {
        return (RomChecker.isMiuiV5() && DeviceInfo2.getSdkInt() == 16);
    }

    public void startRefresh() {
        // Posts a frame without removing queued ones, and only when the current path is a
        // DogeDrawPath.
        if (null != getCurrentPath()) {
            if (refreshHandler != null) {
                refreshHandler.sendEmptyMessage(1);
            }
        }
    }

    public void stopRefresh() {
        // Stops the frame loop only when a DogeDrawPath is current; otherwise queued messages
        // stay.
        if (null != getCurrentPath()) {
            if (null != refreshHandler) {
                refreshHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    @Override
    public void onTypeSelected(ShapeType type) {
    }

    @Override
    public void onPathSelected(DrawPath item) {
    }

    @Override
    public void onPathRemoved(DrawPath item) {
    }

    @Override
    protected void applyMosaic(ArrayList<DrawPath> eraserPaths) {

    }

    @Override
    public void onPathAdded(DrawPath item) {
        if (null != item) {
            this.addDrawPath(item);
        }
    }

    @Override
    protected String getSrcImagePath() {
        return null;
    }

    @Override
    public void clearSelection() {
    }

    @Override
    protected DrawPath createDrawPath() {
        return null;
    }

    public DogeDrawPath getCurrentPath() {
        // Null when the current path is of any other kind.
        if (currentPath instanceof DogeDrawPath) {
            return (DogeDrawPath) currentPath;
        }
        return null;
    }

    @Override
    public Rect getImageRect() {
        // After the first layout this spans the whole view, from 0,0 to width,height.
        return visibleRect;
    }

    @Override
    public Matrix getScaleMatrix() {
        // Created lazily as an identity matrix; every later call returns the same instance.
        return null == scaleMatrix ? (scaleMatrix = new Matrix()) : scaleMatrix;
    }

    @Override
    public Bitmap getSrcBitmap() {
        return null != srcBitmap ? srcBitmap : null;
    }

    public ExcitingDogeView(Context context) {
        super(context);
    }

    public ExcitingDogeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExcitingDogeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The doge path is drawn after the parent's drawing so it appears on top.
        super.onDraw(canvas);
        if (null != currentPath) {
            if (currentPath instanceof DogeDrawPath) {
                ((DogeDrawPath) currentPath).draw(canvas);
            }
        }
    }

    @Override
    protected void onEncodeStateChanged(boolean isEnd) {

    }

    @Override
    public void onEditDone() {
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The listener hears of every layout, but onDrawViewReady is sent only once.
        if (null != getDrawViewStatusListener()) {
            getDrawViewStatusListener().onDrawViewLayout();
        }
        // Only the first changed layout records the size; later resizes keep the first viewWidth,
        // viewHeight and visibleRect.
        if (changed && !layoutDone) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            visibleRect.set(0, 0, getWidth(), getHeight());
            layoutDone = true;
            if (null != getDrawViewStatusListener()) {
                getDrawViewStatusListener().onDrawViewReady(true);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch to the parent, so this view cannot be edited by
        // touch.
        return false;
    }
}
