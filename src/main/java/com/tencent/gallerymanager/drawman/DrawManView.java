/*
 * Drawing and cropping editor view built on BaseDrawView2: loadImage resets state and starts a
 * background load, createDrawPath makes a path object for the current tool, and onDraw stacks the
 * source bitmap, the mosaic layer, the path layer and the active path under one scale matrix.
 * Cropping flattens those layers into a new source bitmap, marks the remaining paths as merged and
 * appends a CropDrawPath. Undo and revertCrop use the bitmap saved before the first crop to
 * restore the image. Path counts and edit state are reported to the listener given to loadImage.
 */
package com.tencent.gallerymanager.drawman;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.tencent.gallerymanager.drawman.core.BaseDrawView2;
import com.tencent.gallerymanager.drawman.core.DrawPath;
import com.tencent.gallerymanager.drawman.core.PathState;
import com.tencent.gallerymanager.drawman.core.PathType;
import com.tencent.gallerymanager.drawman.paths.ArrowDrawPath;
import com.tencent.gallerymanager.drawman.paths.CropDrawPath;
import com.tencent.gallerymanager.drawman.paths.LineDrawPath;
import com.tencent.gallerymanager.drawman.paths.MosaicDrawPath;
import com.tencent.gallerymanager.drawman.paths.RectangleDrawPath;
import com.tencent.gallerymanager.drawman.paths.TextDrawPath;
import com.tencent.gallerymanager.util.RomChecker;

import java.util.ArrayList;

import pelmelix.common.g.n;

public class DrawManView extends BaseDrawView2 {

    /**
     * Source bitmap as it was before the first crop since loadImage; revertCrop puts it back, and
     * cropImage only sets it while it is null.
     */
    private Bitmap originalBitmap;
    /**
     * Listener passed to loadImage; it receives path counts and edit-state changes and stays null
     * until loadImage is called.
     */
    private DrawViewListener statusListener;
    private Matrix scaleMatrix;
    /**
     * Ensures the view size is captured and onLayoutReady fires only once.
     */
    private boolean layoutDone = false;
    private String srcImagePath;

    public DrawManView(Context context) {
        super(context);
    }

    public DrawManView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawManView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns null for any type without a branch here, such as crop or all, so callers must allow
     * for no path.
     */
    @Override
    protected DrawPath createDrawPath() {
        DrawPath path = null;

        if (currentPathType == PathType.test_line) {
            path = new LineDrawPath(getContext(), this, this);
        } else if (currentPathType == PathType.text) {
            path = new TextDrawPath(getContext(), this, this);
            ((TextDrawPath) path).setTextStyle(textStyle);
        } else if (currentPathType == PathType.arrow) {
            path = new ArrowDrawPath(getContext(), this, this);
        } else if (currentPathType == PathType.rectangle) {
            path = new RectangleDrawPath(getContext(), this, this);
        } else if (currentPathType == PathType.mosaic) {
            path = new MosaicDrawPath(getContext(), this, getMosaicWidth(), this);
        }

        return path;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Later layouts that change the size do not update viewWidth and viewHeight, because
        // layoutDone stays true.
        if (changed && !layoutDone) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            layoutDone = true;
            if (getDrawViewStatusLinstener() != null) {
                getDrawViewStatusLinstener().onLayoutReady();
            }
        }
    }

    @Override
    protected String getSrcImagePath() {
        return srcImagePath;
    }

    /**
     * Must be called before drawing, since it creates the scale matrix that onDraw concatenates;
     * it also drops any saved pre-crop bitmap, so an earlier crop cannot be reverted onto a new
     * image.
     */
    public void loadImage(String imagePath, DrawViewListener listener) {
        this.statusListener = listener;
        this.srcImagePath = imagePath;

        scaleMatrix = new Matrix();
        originalBitmap = null;

        // A software layer is used only when RomChecker.isMiuiV5() is true and n.a() returns 16.
        if (needsSoftwareLayer()) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        // Loading runs off the UI thread, so the source bitmap may still be missing when the first
        // draw happens.
        new Thread(new ImageLoadTask(this)).start();
    }

    /**
     * Puts the pre-crop bitmap back as the source and removes the crop path; it returns early when
     * the path is null or no crop has saved an original.
     */
    public void revertCrop(DrawPath path) {

        if (path == null) {
            return;
        }
        if (originalBitmap == null) {
            return;
        }
        getSrcBitmap().recycle();
        if (originalBitmap == null || originalBitmap.isRecycled()) {
            return;
        }
        setSrcImageBitmap(originalBitmap);

        removeDrawPath(path);

        // Paths were marked merged when cropped into the bitmap; on the restored original they
        // must be drawn again.
        if (pathList != null && pathList.size() > 0) {
            for (DrawPath p : pathList) {
                p.merged = false;
            }
        }

        // Rect, then scale, then layers: each step uses the size computed by the one before it for
        // the new source bitmap.
        updateImageRect();

        updateScale();

        updateLayers();

        refreshPaths(PathType.all);
    }

    /**
     * Flattens the current layers before any path is marked merged, so the new bitmap already
     * holds every drawn path.
     */
    public void cropImage(float offsetX, float offsetY, float width, float height) {
        Bitmap bitmap = cropBitmap(offsetX, offsetY, width, height);

        ArrayList<DrawPath> deletePathList = new ArrayList<>();

        if (pathList != null && pathList.size() > 0) {
            // earlier crops are dropped, the other paths are now part of the cropped bitmap
            for (DrawPath p : pathList) {
                if (PathType.crop == p.getPathType()) {
                    deletePathList.add(p);
                } else {
                    p.merged = true;
                }
            }
            // Removal runs in a second loop so pathList is not changed while the loop above
            // iterates it.
            for (DrawPath a : deletePathList) {
                pathList.remove(a);
            }
        }

        CropDrawPath cropDrawPath = new CropDrawPath(getContext(), this, PathState.none, this);

        // The crop path is appended last, so undo finds it at the end of the list and routes it to
        // revertCrop.
        addDrawPath(cropDrawPath);

        if (originalBitmap == null) {
            originalBitmap = getSrcBitmap();
        }
        setSrcImageBitmap(bitmap);

        updateImageRect();

        updateScale();

        updateLayers();

        refreshPaths(PathType.all);

        if (getDrawViewStatusLinstener() != null) {
            getDrawViewStatusLinstener().onCropFinished();
        }

        if (statusListener != null && pathList != null) {
            statusListener.onPathCountChanged(pathList.size());
        }
    }

    /**
     * Every layer is drawn at 0,0 in image coordinates and scaled by the matrix; save and restore
     * keep that matrix from leaking into later drawing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.concat(getScaleMatrix());
        if (drawFilter != null) {
            canvas.setDrawFilter(drawFilter);
        }

        if (getSrcBitmap() != null) {
            canvas.drawBitmap(getSrcBitmap(), 0, 0, null);
        }

        if (getMosaicLayerBitmap() != null) {
            canvas.drawBitmap(getMosaicLayerBitmap(), 0, 0, null);
        }

        if (pathLayerBitmap != null) {
            canvas.drawBitmap(pathLayerBitmap, 0, 0, null);
        }

        // The path being drawn is painted on top, directly on the canvas and not through a layer
        // bitmap.
        if (activePath != null) {
            activePath.draw(canvas);
        }

        canvas.restore();
    }

    public PathType getCurrentPathType() {
        return currentPathType;
    }

    @Override
    public void refresh() {
        invalidate();
    }

    @Override
    public void setPathType(PathType pathType) {
        refreshPaths(pathType);
    }

    @Override
    public Rect getImageRect() {
        return imageRect;
    }

    @Override
    public Matrix getScaleMatrix() {
        return scaleMatrix;
    }

    @Override
    public void addPath(DrawPath path) {
        addDrawPath(path);
        if (statusListener != null && pathList != null) {
            statusListener.onPathCountChanged(pathList.size());
        }
    }

    @Override
    public void removePath(DrawPath path) {
        removeDrawPath(path);
        if (statusListener != null && pathList != null) {
            statusListener.onPathCountChanged(pathList.size());
        }
    }

    @Override
    public void notifyEditState() {
        if (statusListener != null) {
            if (getEditDrawPath() != null) {
                statusListener.onEditStateChanged(true);
            } else {
                statusListener.onEditStateChanged(false);
            }
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap the size of the source bitmap that holds source, mosaic and
     * path layers but not the active path; the caller owns it.
     */
    public Bitmap getMixLayerBitmap() {
        // 先生成一张bitmap
        Bitmap bitmap = Bitmap.createBitmap(getSrcBitmap().getWidth(), getSrcBitmap().getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(drawFilter);
        // 绘制大于等于两层元素
        if (getSrcBitmap() != null) {
            canvas.drawBitmap(getSrcBitmap(), 0, 0, null);
        }

        if (getMosaicLayerBitmap() != null) {
            canvas.drawBitmap(getMosaicLayerBitmap(), 0, 0, null);
        }

        if (pathLayerBitmap != null) {
            canvas.drawBitmap(pathLayerBitmap, 0, 0, null);
        }

        return bitmap;
    }

    /**
     * Maps a view-space rectangle to image pixels and returns it scaled back to the view size, dw
     * by dh.
     */
    public Bitmap cropBitmap(float offsetX, float offsetY, float width, float height) {

        int dw = (int) width;
        int dh = (int) height;

        int x = Math.max(0, (int) toImageX((int) offsetX));
        int y = Math.max(0, (int) toImageY((int) offsetY));

        // Divides by scale to turn view pixels into image pixels, minus one; for example, dw 200
        // at scale 0.5 gives cropW 399.
        int cropW = (int) (dw / scale) - 1;
        int cropH = (int) (dh / scale) - 1;

        Bitmap mixLayerBitmap = getMixLayerBitmap();
        // fall back to the whole side when the crop area runs past the image
        if (x + cropW > mixLayerBitmap.getWidth()) {
            x = 0;
            cropW = mixLayerBitmap.getWidth();
        }
        if (y + cropH > mixLayerBitmap.getHeight()) {
            y = 0;
            cropH = mixLayerBitmap.getHeight();
        }

        // Negative offsets are already clamped to 0 above, before the overflow checks.
        Bitmap srcSub = Bitmap.createBitmap(mixLayerBitmap, x < 0 ? 0 : x, y < 0 ? 0 : y, cropW,
                cropH);
        Bitmap selectBitmap = Bitmap.createScaledBitmap(srcSub, dw, dh, true);

        // Both intermediate bitmaps are freed here; only the scaled result is returned.
        mixLayerBitmap.recycle();
        srcSub.recycle();
        return selectBitmap;
    }

    /**
     * Deselects the path being edited, takes it out of pathList and redraws only the layer for its
     * type.
     */
    public void commitEditPath() {
        DrawPath dp = getEditDrawPath();
        if (dp != null) {
            dp.setSelected(false);
            removeDrawPath(dp);
            refreshPaths(dp.getPathType());
            if (statusListener != null) {
                statusListener.onPathCountChanged(pathList.size());
            }
        }
    }

    /**
     * Removes the most recent path; a crop goes through revertCrop so the image is restored, and
     * any other path is deselected and its layer redrawn.
     */
    public void undo() {
        if (pathList != null && pathList.size() > 0) {
            DrawPath path = pathList.get(pathList.size() - 1);
            if (path != null) {
                if (path.getPathType() == PathType.crop) {
                    revertCrop(path);
                    if (statusListener != null) {
                        statusListener.onPathCountChanged(pathList.size());
                    }
                } else {
                    path.setSelected(false);
                    removeDrawPath(path);
                    refreshPaths(path.getPathType());
                    if (statusListener != null) {
                        statusListener.onPathCountChanged(pathList.size());
                    }
                }
            }
        }
    }

    /**
     * Clears selection on every path and redraws all layers.
     */
    public void deselectAll() {
        if (pathList != null && pathList.size() > 0) {
            for (DrawPath path : pathList) {
                path.setSelected(false);
            }
        }
        refreshPaths(PathType.all);
    }

    boolean needsSoftwareLayer() {
        return RomChecker.isMiuiV5() && (n.a() == 16);
    }

}
