/*
 * Keeps an ordered list of sticker items drawn over a panel, lets one be selected and edits it by
 * touch. List order is paint order, so hit tests scan from the end and a touched sticker is moved
 * to the end to bring it to the front. Touch handling is a small state machine in touchMode:
 * onActionDown reads the sticker and handle that findStickerAtPoint and pressHandleAt leave
 * behind, then onPointerDown, onActionMove, onHandleClick and onActionUp drag, pinch or drive the
 * delete, zoom and flip handles laid out at the selected sticker's corners. Screen points are
 * turned into sticker space through the inverse of transform, and each edit reports an operation
 * code to the PanelEvents callback.
 */
package com.tencent.gallerymanager.business.phototemplate.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.phototemplate.base.DrawItem;
import com.tencent.gallerymanager.business.phototemplate.base.PanelEvents;
import com.tencent.gallerymanager.business.phototemplate.base.PanelOperation;
import com.tencent.gallerymanager.business.phototemplate.base.PanelState;
import com.tencent.gallerymanager.business.phototemplate.base.SelectableItem;
import com.tencent.gallerymanager.business.phototemplate.gesture.GestureUtils;
import com.tencent.gallerymanager.business.phototemplate.touch.PanelTouchListener;
import com.tencent.gallerymanager.util.ImageUtils;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.Arrays;

public class StickerLayer extends PanelOperation {
    private static final String TAG = "e";
    /**
     * Scratch buffers shared by draw, getCorners, findHandleAt, mapToLocal, getCenter and
     * moveItem, so calls into these must not overlap.
     */
    private final float[] cornerPoints = new float[8];
    private final float[] mappedCornerPoints = new float[8];
    private final float[] tempPointsA = new float[2];
    private final float[] tempPointsB = new float[2];
    private final PointF tempPoint = new PointF();
    /**
     * Delete, zoom and flip handles filled by initHandles; a handle is added only if its bitmap
     * decoded, so the list can hold fewer than three.
     */
    ArrayList<CallbackItem> handles = new ArrayList<>(3);
    private boolean visible = true;
    private ArrayList<SelectableItem> stickers;
    private SelectableItem selectedSticker;
    private PanelEvents callback;
    private Matrix handleMatrix = new Matrix();
    /**
     * Inverse of transform, refreshed each time transform is set; mapToLocal uses it to turn
     * screen coordinates into sticker space.
     */
    private Matrix inverseMatrix = new Matrix();
    private Paint paint = new Paint();
    /**
     * Pivot for scale, rotate and flip: the selected sticker's mapped center from onActionDown, or
     * the two-finger midpoint from onPointerDown.
     */
    private PointF centerPoint = new PointF();
    /**
     * Smallest finger-to-center distance at which the zoom handle still scales; starts at
     * sqrt(5000), about 70.7, the diagonal of a 50-by-50 square, and is recomputed on each zoom
     * move from the sticker's aspect ratio.
     */
    private double limitDistance;
    private int baseSize = 50;
    private CallbackItem touchedHandle;
    private float touchDownX, touchDownY;
    // 0: none, 1: single-finger drag, 2: two-finger scale/rotate, 3: handle pressed
    private int touchMode = 0;
    private Bitmap deleteBitmap;
    private Bitmap flipBitmap;
    private Bitmap zoomBitmap;
    /**
     * Pointer distance and angle at the previous step, so each move applies only the change since
     * then.
     */
    private float lastDistance;
    private float lastRotation;
    private CallbackItem deleteHandle;
    private CallbackItem zoomHandle;
    private CallbackItem flipHandle;
    private PanelTouchListener flipListener = new PanelTouchListener() {

        // Fired from onHandleClick when the flip handle is released over itself; flips the
        // selected sticker about centerPoint with mode 1.
        @Override
        public void onTouchDown(PanelState item, MotionEvent event) {
            if (selectedSticker != null) {
                flipItem(selectedSticker, 1);
            }
        }

        @Override
        public void onTouchMove(PanelState item, MotionEvent event) {
        }

        @Override
        public void onTouchUp(PanelState item, MotionEvent event) {
        }
    };
    private PanelTouchListener deleteListener = new PanelTouchListener() {
        // Removes the selected sticker through drawOn on the layer passed as item, which is this
        // StickerLayer when called from onHandleClick.
        @Override
        public void onTouchDown(PanelState item, MotionEvent event) {
            if (selectedSticker != null) {
                ((PanelOperation) item).drawOn(selectedSticker);
            }
        }

        @Override
        public void onTouchMove(PanelState item, MotionEvent event) {
        }

        @Override
        public void onTouchUp(PanelState item, MotionEvent event) {
        }
    };
    private PanelTouchListener zoomListener = new PanelTouchListener() {

        @Override
        public void onTouchDown(PanelState item, MotionEvent event) {

        }

        @Override
        public void onTouchMove(PanelState item, MotionEvent event) {

        }

        // Zoom follows the drag: onActionMove calls onTouchUp on the pressed handle for every
        // single-finger move in mode 3, so scale and rotation track the finger around centerPoint.
        @Override
        public void onTouchUp(PanelState item, MotionEvent event) {
            if (selectedSticker != null) {
                tempPoint.x = event.getX();
                tempPoint.y = event.getY();
                // The event is in screen space while centerPoint is in sticker space, so the
                // finger is mapped before measuring.
                mapToLocal(tempPoint);
                float distance = GestureUtils.distance(centerPoint.x, centerPoint.y, tempPoint.x, tempPoint.y);
                float rotation = GestureUtils.angle(centerPoint.x, centerPoint.y, tempPoint.x, tempPoint.y);

                // minimum distance from the center, derived from the sticker's aspect ratio
                if (selectedSticker.getWidth2() > selectedSticker.getHeight2()) {
                    // The limit is half the diagonal of a box whose short side is baseSize and
                    // whose long side keeps the sticker's ratio; for a 200-by-100 sticker,
                    // scaleWidth = 50 * 200 / 100 = 100 and limit = sqrt(25² + 50²) ≈ 55.9.
                    float scaleWidth = baseSize * selectedSticker.getWidth2() / (selectedSticker.getHeight2() * 1.0f);
                    limitDistance = Math.sqrt(baseSize / 2.0f * baseSize / 2.0f + scaleWidth / 2.0f * scaleWidth / 2.0f);
                } else {
                    float scaleWidth = baseSize * selectedSticker.getHeight2() / (selectedSticker.getWidth2() * 1.0f);
                    limitDistance = Math.sqrt(baseSize / 2.0f * baseSize / 2.0f + scaleWidth / 2.0f * scaleWidth / 2.0f);
                }
                // Ratio to the last accepted distance: 80 to 100 scales by 1.25. Inside the limit
                // nothing is scaled and lastDistance is kept, so the next accepted step is
                // measured from the last accepted one.
                float scale = distance / lastDistance;
                if (distance >= limitDistance) {
                    scaleItem(selectedSticker,centerPoint, scale);
                    lastDistance = distance;
                }
                // Rotation is applied even when the scale step was refused.
                rotateItem(selectedSticker, centerPoint, rotation - lastRotation);
                lastRotation = rotation;
            }
        }
    };

    public StickerLayer(int width, int height, @NonNull Matrix matrix, PanelEvents callback) {
        // The matrix is kept by reference; if it cannot be inverted, Matrix.invert leaves
        // inverseMatrix as the identity it was created as.
        transform = matrix;
        transform.invert(inverseMatrix);
        this.width = width;
        this.height = height;
        this.callback = callback;
        stickers = new ArrayList<>();

        limitDistance = Math.sqrt(5000);
    }

    public SelectableItem findStickerAtPoint(float x, float y) {
        // Stores the result as the selection, so a miss clears it.
        return selectedSticker = findStickerAt(x, y);
    }

    /**
     * find sticker at (x, y)
     */
    @Nullable
    private SelectableItem findStickerAt(float x, float y) {
        // Scans from last to first because later stickers are drawn on top, so the topmost hit
        // wins.
        for (int i = stickers.size() - 1; i >= 0; --i) {
            if (hitTest(stickers.get(i), x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Nullable
    public CallbackItem pressHandleAt(float x, float y) {
        // Records the pressed handle for onActionDown and onHandleClick; null when nothing is
        // selected or no handle is in reach.
        return touchedHandle = findHandleAt(x, y);
    }

    /**
     * Find handle at (x, y)
     */
    @Nullable
    private CallbackItem findHandleAt(float x, float y) {
        if (selectedSticker != null) {
            for (final CallbackItem handle : handles) {
                // apply the selected sticker's matrix to the handle
                handleMatrix.reset();
                // Handle positions are in the selected sticker's target space, so they go through
                // its matrix before being compared with the screen point.
                handleMatrix.postConcat(selectedSticker.getTargetMatrix());
                // obtain the screen point
                tempPointsB[0] = handle.getX();
                tempPointsB[1] = handle.getY();
                handleMatrix.mapPoints(tempPointsA, tempPointsB);
                float dx = tempPointsA[0] - x;
                float dy = tempPointsA[1] - y;
                // Circular hit area with radius half-width plus half-height: a 50-by-50 handle is
                // hit within 50 pixels of its position. Handles are checked in list order, so
                // where two overlap the earlier wins.
                final float size = handle.getWidth2() / 2.0f + handle.getHeight2() / 2.0f;
                if (dx * dx + dy * dy <= Math.pow(size, 2.0)) return handle;
            }
        }
        return null;
    }

    /**
     * get sticker corners
     */
    public void getCorners(@Nullable SelectableItem object, @NonNull float[] dst) {
        // dst must hold 8 floats, four x,y pairs; a null item yields all zeros so callers still
        // get a full array.
        if (object == null) {
            Arrays.fill(dst, 0f);
            return;
        }
        object.computeCorners(mappedCornerPoints);
        object.mapPoints(dst, mappedCornerPoints);
    }

    /**
     * hitTest : object, x, y
     */
    public boolean hitTest(@NonNull SelectableItem object, float x, float y) {
        return object.hitTest(x, y);
    }

    public void init() {
        // busyFlag is set by release, so init after release does nothing.
        if (busyFlag.get()) return;
        //初始化操作点数据
        initHandles();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    public void release() {
        // Set first so init no longer rebuilds handles; each sticker gets onReset before the list
        // is dropped.
        busyFlag.set(true);
        if (stickers != null) {
            for (SelectableItem item : stickers) {
                item.onReset();
            }
            stickers.clear();
            stickers = null;
        }

        if (flipBitmap != null && !flipBitmap.isRecycled()) {
            flipBitmap.recycle();
            flipBitmap = null;
        }
        if (zoomBitmap != null && !zoomBitmap.isRecycled()) {
            zoomBitmap.recycle();
            zoomBitmap = null;
        }
        if (deleteBitmap != null && !deleteBitmap.isRecycled()) {
            deleteBitmap.recycle();
            deleteBitmap = null;
        }

        inverseMatrix = null;

        transform = null;

        selectedSticker = null;

        paint = null;

        callback = null;
    }

    public void draw(Canvas canvas, boolean hideHandles) {
        // Each exit path restores the canvas, keeping save and restore balanced for the caller.
        canvas.save();
        if (!visible) {
            canvas.restore();
            return;
        }
        // draw all stickers
        for (int i = 0; i < stickers.size(); ++i) {
            final SelectableItem st = stickers.get(i);
            if (st != null) {
                // Only the selected sticker, and only when handles are shown, is drawn locked and
                // with the layer's paint; all others are unlocked and get a null paint.
                if (!hideHandles && selectedSticker != null && st == selectedSticker) {
                    st.setLocked(true);
                    st.onDraw(canvas, paint);
                } else {
                    st.setLocked(false);
                    st.onDraw(canvas, null);
                }
            }
        }
        if (hideHandles) {
            canvas.restore();
            return;
        }

        if (selectedSticker != null) {

            // Corners come back as four x,y pairs; the border joins pairs 0-1, 0-2, 1-3 and 3-2.
            getCorners(selectedSticker, cornerPoints);

            // get corner points
            final float pt0 = cornerPoints[0];
            final float pt1 = cornerPoints[1];
            final float pt2 = cornerPoints[2];
            final float pt3 = cornerPoints[3];
            final float pt4 = cornerPoints[4];
            final float pt5 = cornerPoints[5];
            final float pt6 = cornerPoints[6];
            final float pt7 = cornerPoints[7];

            // draw border lines
            paint.setAntiAlias(true);
            paint.setColor(selectedSticker.getBorderColor());
            paint.setStrokeWidth(2.0F);
            canvas.drawLine(pt0, pt1, pt2, pt3, paint);
            canvas.drawLine(pt0, pt1, pt4, pt5, paint);
            canvas.drawLine(pt2, pt3, pt6, pt7, paint);
            canvas.drawLine(pt6, pt7, pt4, pt5, paint);

            // The angle of the edge from corner 3 to corner 2 is the sticker's on-screen rotation,
            // so the handle icons turn with it.
            final float rotation = GestureUtils.angle(pt6, pt7, pt4, pt5);

            // layout handles
            final int handleCount = handles.size();
            for (int i = 0; i < handleCount; ++i) {
                final CallbackItem handle = handles.get(i);
                int cornerIndex = handle.getIndex();
                // Each handle's index picks the corner it sits on; a handle with any other index
                // is drawn where it was last laid out.
                switch (cornerIndex) {
                    case 3: // zoom
                        layoutHandle(handle, pt6, pt7, rotation);
                        break;
                    case 2: // flip
                        layoutHandle(handle, pt4, pt5, rotation);
                        break;
                    case 0: // delete
                        layoutHandle(handle, pt0, pt1, rotation);
                        break;
                    default:
                        break;
                }
                // draw handle
                handle.onDraw(canvas, paint);
            }

        }
        canvas.restore();
    }

    public void flipItem(DrawItem item, int flipMode) {
        if (item != null) {
            // Pivots on centerPoint, the center captured at the last touch-down; reports code 16.
            item.onFlip(centerPoint, flipMode);
            invalidate();
            if (callback != null) {
                callback.onItemSelected(item, 16);
            }
        }
    }

    public void moveItem(DrawItem item, float dx, float dy) {
        if(item != null){
            // Puts the sticker's mapped center in tempPoint; the move is applied to
            // selectedSticker rather than item.
            selectedSticker.mapPoint(tempPoint,tempPointsB,tempPointsA);

            // stop moving once the sticker center reaches the panel edge
            if (dx > 0 && tempPoint.x + dx >= width || dx < 0 && tempPoint.x + dx <= 0) {
                dx = 0;
            }
            if (dy > 0 && tempPoint.y + dy >= height || dy < 0 && tempPoint.y + dy <= 0) {
                dy = 0;
            }

            // The screen delta divided by transform's scale gives a sticker-space delta: with
            // scale 2, a 10-pixel drag translates by 5.
            float dxAfterScale = dx / GestureUtils.matrixScale(transform);
            float dyAfterScale = dy / GestureUtils.matrixScale(transform);
            selectedSticker.translate(dxAfterScale,dyAfterScale);
            invalidate();
            if(callback != null){
                callback.onItemSelected(item,2);
            }
        }
    }

    public void invalidate() {
    }

    public void refresh() {
        invalidate();
        if (callback != null) {
            callback.onPanelReady();
        }
    }

    public void rotateItem(DrawItem item, PointF centerPoint, float rotation) {
        if (item != null) {
            // Pivots on the centerPoint field rather than the parameter; reports code 8.
            item.rotate(this.centerPoint, rotation);
            invalidate();
            if (callback != null) {
                callback.onItemSelected(item, 8);
            }
        }
    }

    public void scaleItem(DrawItem item, PointF centerPoint, float scaleFactor) {
        if (item != null) {
            // Pivots on the centerPoint field rather than the parameter; reports code 4.
            item.scale(this.centerPoint, scaleFactor);
            invalidate();
            if (callback != null) {
                callback.onItemSelected(item, 4);
            }

        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        invalidate();
    }

    public int getStickerCount() {
        if (stickers != null) {
            return stickers.size();
        }
        return 0;
    }

    public void updateTransform(Matrix newTransform) {
        // Stored by reference and pushed into every sticker, so drawing and hit tests follow the
        // new transform.
        transform = newTransform;
        transform.invert(inverseMatrix);

        if (stickers == null || (stickers != null && stickers.size() == 0)) return;
        for (SelectableItem st : stickers) {
            st.setTargetMatrix(transform);
        }
    }

    @Override
    public void drawOn(@NonNull DrawItem item) {
        // Removes the item, clears the selection if it was this item and reports code 64; an item
        // not in the list only triggers the callback.
        stickers.remove(item);
        if (selectedSticker == item) selectedSticker = null;
        invalidate();
        if (callback != null) {
            callback.onItemSelected(item, 64);
        }
    }

    public void addItem(@NonNull DrawItem item) {
        // The cast requires a SelectableItem; new stickers go at the end and so draw on top.
        stickers.add((SelectableItem) item);
        invalidate();
        if (callback != null) {
            callback.onItemSelected(item, 32);
        }
    }

    public void addAndSelectItem(@NonNull DrawItem item) {
        stickers.add((SelectableItem) item);
        selectedSticker = (SelectableItem) item;
        invalidate();
        if (callback != null) {
            callback.onItemSelected(item, 32);
        }
    }

    /**
     * Map input point to local coordinates.
     */
    public PointF mapToLocal(PointF point) {
        // Mutates and returns the same point, going through the shared scratch arrays.
        tempPointsA[0] = point.x;
        tempPointsA[1] = point.y;
        inverseMatrix.mapPoints(tempPointsB, tempPointsA);
        point.x = tempPointsB[0];
        point.y = tempPointsB[1];
        return point;
    }

    public boolean onActionDown(MotionEvent event) {
        // Starts as a drag and becomes handle mode if a handle was pressed; distance and angle
        // from the sticker center to the finger are the zoom handle's baseline.
        touchMode = 1;

        touchDownX = event.getX();
        touchDownY = event.getY();

        // getCenter fills and returns the centerPoint object itself, which reads (0,0) when
        // nothing is selected.
        centerPoint = getCenter(selectedSticker);
        tempPoint.x = touchDownX;
        tempPoint.y = touchDownY;
        mapToLocal(tempPoint);
        lastDistance = GestureUtils.distance(centerPoint.x, centerPoint.y, tempPoint.x, tempPoint.y);
        lastRotation = GestureUtils.angle(centerPoint.x, centerPoint.y, tempPoint.x, tempPoint.y);

        if (touchedHandle != null) {
            touchMode = 3;
            touchedHandle.onTouchMove(this, event);
            invalidate();
            if (callback != null) {
                callback.onItemSelected(touchedHandle, 1);
            }
        } else if (selectedSticker != null) {
            // 把更新的贴纸，添加到最后，即放置最前面
            stickers.remove(selectedSticker);
            stickers.add(selectedSticker);
            invalidate();
            if (callback != null) {
                callback.onItemSelected(selectedSticker, 1);
            }
        }
        return true;
    }

    public boolean onActionMove(MotionEvent event) {

        if (selectedSticker != null) {
            // With two fingers, mode 2 pinches: spacing 100 to 120 scales by 1.2 and the angle
            // change rotates. If onPointerDown did not switch to mode 2, mode 1 keeps dragging by
            // the first pointer.
            if (event.getPointerCount() > 1) {
                if (touchMode == 2) {
                    float distance = GestureUtils.spacing(event);
                    float rotation = GestureUtils.eventAngle(event);
                    scaleItem(selectedSticker, centerPoint, distance / lastDistance);
                    rotateItem(selectedSticker, centerPoint, rotation - lastRotation);
                    lastDistance = distance;
                    lastRotation = rotation;
                } else if (touchMode == 1) {
//                  进行图片拖动
                    float moveX = event.getX() - touchDownX;
                    float moveY = event.getY() - touchDownY;
                    moveItem(selectedSticker, moveX, moveY);
                    touchDownX = event.getX();
                    touchDownY = event.getY();

                }
            } else {
                // Mode 1 drags by the step since the last event; mode 3 feeds each move to the
                // pressed handle, which for zoom scales and rotates.
                if (touchMode == 1) {
                    float moveX = event.getX() - touchDownX;
                    float moveY = event.getY() - touchDownY;
                    moveItem(selectedSticker, moveX, moveY);
                } else if (touchMode == 3) {
                    if (touchedHandle != null && selectedSticker != null) {
                        touchedHandle.onTouchUp(this, event);
                    }
                }
                // The baseline is updated after every single-pointer move, so drag steps never add
                // up twice.
                touchDownX = event.getX();
                touchDownY = event.getY();
            }
        }
        return true;
    }

    public boolean onPointerDown(MotionEvent event) {

        if (selectedSticker != null) {
            // Pinch mode starts only when both fingers hit the selected sticker as the topmost
            // item and neither hits a handle; otherwise the mode is unchanged.
            SelectableItem itemFinger1 = findStickerAt(event.getX(0), event.getY(0));
            SelectableItem itemFinger2 = findStickerAt(event.getX(1), event.getY(1));
            if (itemFinger1 == selectedSticker && itemFinger2 == selectedSticker
                && findHandleAt(event.getX(0), event.getY(0)) == null
                && findHandleAt(event.getX(1), event.getY(1)) == null) {
//            获取中点,需要映射到队形矩阵上的点
                touchMode = 2;
                lastDistance = GestureUtils.spacing(event);
                lastRotation = GestureUtils.eventAngle(event);
                // The finger midpoint, mapped to sticker space, replaces centerPoint with a new
                // PointF as the pinch pivot.
                PointF pf = GestureUtils.midpoint(event);
                mapToLocal(pf);
                centerPoint = pf;
            }
        }
        return true;
    }

    public boolean onActionUp(MotionEvent event) {
        // Ends any mode; onHandleClick acts only in mode 3, so it must run before this.
        touchMode = 0;
        return true;
    }

    public boolean onHandleClick(MotionEvent event) {
        if (touchMode == 3) {
            if (touchedHandle != null && selectedSticker != null) {
                // The handle action fires only if the release point still hits the pressed handle,
                // so sliding off cancels delete or flip.
                final CallbackItem handle = findHandleAt(event.getX(), event.getY());
                if (handle == touchedHandle) {
                    touchedHandle.onTouchDown(this, event);
                }
            }

        }
        return true;
    }

    /**
     * Return the mapped center point of input item
     */
    @NonNull
    protected PointF getCenter(SelectableItem object) {
        // Writes into and returns the centerPoint field itself, not a new point.
        if (object == null) {
            centerPoint.set(0, 0);
        } else {
            object.mapPoint(centerPoint, tempPointsB, tempPointsA);
        }
        return centerPoint;
    }

    /**
     * Drops the selection and the pressed handle; the stickers stay.
     */
    public void clearSelection() {
        selectedSticker = null;
        touchedHandle = null;
        invalidate();
    }

    public void clear() {
        // Unlike clearSelection this drops every sticker, without calling onReset on them or
        // invalidate.
        selectedSticker = null;
        touchedHandle = null;
        if (stickers != null) {
            stickers.clear();
        }
    }

    public void initHandles() {
        // Handle objects are rebuilt on each call while still-valid bitmaps are reused; a decode
        // that yields null leaves that handle out. Adding order delete, zoom, flip is also
        // hit-test priority.
        handles.clear();
        deleteHandle = new CallbackItem(0, deleteListener);
        if (deleteBitmap == null || deleteBitmap.isRecycled()) {
            deleteBitmap = ImageUtils.decodeResourceScaled(AppContextHolder.context, R.drawable.icon_delete_sticker, 50, 50);
        }
        if (deleteBitmap != null) {
            deleteHandle.setBitmap(deleteBitmap);
            handles.add(deleteHandle);
        }
        zoomHandle = new CallbackItem(3, zoomListener);
        if (zoomBitmap == null || zoomBitmap.isRecycled()) {
            zoomBitmap = ImageUtils.decodeResourceScaled(AppContextHolder.context, R.drawable.icon_zoom_sticker, 50, 50);
        }
        if (zoomBitmap != null) {
            zoomHandle.setBitmap(zoomBitmap);
            handles.add(zoomHandle);
        }

        flipHandle = new CallbackItem(2, flipListener);
        if (flipBitmap == null || flipBitmap.isRecycled()) {
            flipBitmap = ImageUtils.decodeResourceScaled(AppContextHolder.context, R.drawable.icon_flip_sticker, 50, 50);
        }
        if (flipBitmap != null) {
            flipHandle.setBitmap(flipBitmap);
            handles.add(flipHandle);
        }
    }

    protected void layoutHandle(@NonNull CallbackItem handle, float cx, float cy, float rotation) {
        handle.setX(cx);
        handle.setY(cy);
        // Rotates about the handle's own center, then shifts that center onto the corner: a
        // 50-by-50 handle at corner (100, 200) is translated to (75, 175).
        handle.getMatrix().reset();
        handle.getMatrix().postRotate(rotation, handle.getWidth2() / 2, handle.getHeight2() / 2);
        handle.getMatrix().postTranslate(cx - handle.getWidth2() / 2, cy - handle.getHeight2() / 2);
    }

}
