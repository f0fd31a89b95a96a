/*
 * Places a bitmap on the drawing surface as a sticker that can be dragged. setBitmap scales the
 * given bitmap to fit a target rectangle and puts its top-left corner there, and draw paints it at
 * offsetX/offsetY. During a drag, handleTouch moves offsetX/offsetY relative to the committed
 * position and the down point, then commits the move into position when the finger lifts. hitTest
 * rebuilds bounds and region from the current offset before testing a point.
 */
package com.tencent.gallerymanager.ui.main.drawman.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tencent.gallerymanager.ui.main.drawman.base.DrawHost;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawPath;
import com.tencent.gallerymanager.ui.main.drawman.base.RegionMode;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;

public class ImageSticker extends DrawPath {
    /**
     * Committed top-left corner. It changes only when a drag ends or a new bitmap is set, and each
     * drag is measured from it.
     */
    private Point position;
    /**
     * Top-left corner where the bitmap is drawn right now; it follows the finger while dragging.
     */
    private int offsetX;
    private int offsetY;
    private Point touchDown;
    private Paint paint;
    private Bitmap bitmap;

    private Rect bounds;

    public ImageSticker(Context context, ViewGroup container, DrawHost host) {
        super(context, container, RegionMode.region, ShapeType.ex_question, host);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        style = 3;
        position = new Point();
        touchDown = new Point();
        region = new Region();
        bounds = new Rect();
    }

    /**
     * Recomputes bounds as the bitmap's size placed at the current offset; with no bitmap, bounds
     * keep their previous value.
     */
    private void updateBounds() {
        if (bitmap != null) {
            bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            bounds.offset(offsetX, offsetY);
        }
    }

    public void setBitmap(Bitmap b, Rect bounds) {
        if (b != null){
            int w = b.getWidth();
            int h = b.getHeight();
            // Scales by the longer side and keeps the aspect ratio: a 400x200 bitmap with a
            // 300-wide target gives scale 0.75 and a 300x150 copy.
            float scale = (w > h ? (float) bounds.width() / w : (float) bounds.height() / h);
            bitmap = Bitmap.createScaledBitmap(b, (int)(w * scale), (int)(h * scale), false);
            // The caller's bitmap is recycled, so it must not be used after this call.
            b.recycle();
            offsetX = bounds.left;
            offsetY = bounds.top;
            position.set(offsetX, offsetY);
            updateBounds();
            notifyTypeChanged(ShapeType.ex_question);
        }
    }

    @Override
    public boolean hitTest(float x, float y) {
        updateBounds();
        if (bounds != null) {
            region.set(bounds);
            // A point counts as a hit if either corner of the touch-slop square around it lies
            // inside bounds.
            return region.contains((int) x - touchSlop, (int) y - touchSlop)
                    || region.contains((int) x + touchSlop, (int) y + touchSlop);
        }
        return false;
    }

    @Override
    protected boolean handleTouch(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDown.set((int) x, (int) y);
                setSelected(true);
                notifyTypeChanged(ShapeType.ex_question);
                break;

            case MotionEvent.ACTION_MOVE:
                float detalX = touchDown.x - x;
                float detalY = touchDown.y - y;
                // Example: position (100,50), down at (10,10) and finger at (25,40) give offset
                // (115,80).
                offsetX = (int)(position.x - detalX);
                offsetY = (int)(position.y - detalY);
                break;

            case MotionEvent.ACTION_UP:
                // Commits the drag to position so the next drag starts from where this one ended.
                position.offset((int) x - touchDown.x, (int) y - touchDown.y);
                notifyTypeChanged(ShapeType.ex_text);
                break;
        }
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, offsetX, offsetY, paint);
        }
    }

    @Override
    public boolean onTouchDown(MotionEvent event) {
        // Touches are handled only while isHidden() is true; otherwise false is returned and no
        // state changes.
        return isHidden() ? handleTouch(event) : false;
    }

    @Override
    public boolean onTouchMove(MotionEvent event) {
        return isHidden() ? handleTouch(event) : false;
    }

    @Override
    public boolean onTouchUp(MotionEvent event) {
        return isHidden() ? handleTouch(event) : false;
    }

    /**
     * Size has no effect on this sticker.
     */
    @Override
    public void setSize(int size) {
    }
}
