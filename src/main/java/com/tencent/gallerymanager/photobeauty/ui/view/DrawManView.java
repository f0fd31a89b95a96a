/*
 * An Android drawing view that stacks a source bitmap, a mosaic layer and a text layer, and lets
 * the user draw shapes over them through element types picked by pathType. init loads the bitmap
 * on a pool thread, computes the matrix there, then finishes on the UI thread. onImageReady builds
 * panelList (mosaic, then text), which getDrawPathList flattens into one list. onDraw concatenates
 * the scale matrix, so layers and the in-progress path are drawn in image coordinates. Undo is a
 * LIFO of ActionListener entries whose depth is reported to the controller after every push or
 * pop, and RegionEditor uses that stack to undo a crop.
 */
package com.tencent.gallerymanager.photobeauty.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.storage.DeviceInfo2;

import com.tencent.gallerymanager.portrait.BuilderCache;
import com.tencent.gallerymanager.drawman.stack.ActionListener;
import com.tencent.gallerymanager.drawman.stack.DrawStack;
import com.tencent.gallerymanager.ui.main.drawman.DrawStateListener;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawPath;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.ui.main.drawman.element.ArrowElement;
import com.tencent.gallerymanager.ui.main.drawman.element.FreehandShape;
import com.tencent.gallerymanager.ui.main.drawman.element.MosaicBrush;
import com.tencent.gallerymanager.ui.main.drawman.element.RectSelectShape;
import com.tencent.gallerymanager.ui.main.drawman.element.TextSelectTool;
import com.tencent.gallerymanager.util.RomChecker;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.LinkedList;

public class DrawManView extends AbsDrawPathView2 {
    /**
     * Filled only by onImageReady, mosaic layer first and text layer second; getDrawPathList keeps
     * this order when it flattens the panels.
     */
    private ArrayList<DrawStack> panelList = new ArrayList<>();
    private MosaicLayer mosaicPanel;
    private TextLayer overlayPanel;
    private Bitmap srcBitmap;
    private RegionEditor regionEditor;
    private DrawStateListener controller;
    /**
     * Filled by addPendingAction and emptied by clearPendingActions and clearState; no shown
     * method reads it.
     */
    private LinkedList<ActionListener> pendingActions = new LinkedList<>();
    /**
     * Used as a stack: pushUndoAction appends at the tail and undo removes from the tail, so the
     * most recent action is triggered first.
     */
    private LinkedList<ActionListener> undoStack = new LinkedList<>();
    private Matrix scaleMatrix;
    /**
     * Makes sure the view size is captured only on the first layout pass that reports a change.
     */
    private boolean laidOut = false;

    public DrawManView(Context context) {
        super(context);
    }

    public DrawManView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawManView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Paint order sets stacking: the source bitmap at the origin, then mosaic, then text, each
     * covering the one before. onDraw passes drawAll as false and getMixLayerBitmap passes true. A
     * null or recycled source is skipped, but the layers are still drawn.
     */
    private void drawLayers(Canvas canvas, boolean drawAll) {
        if (drawFilter != null) {
            canvas.setDrawFilter(drawFilter);
        }
        Bitmap map = getSrcBitmap();
        if (map != null && !map.isRecycled()) {
            canvas.drawBitmap(map, 0, 0, null);
        }

        if (mosaicPanel != null) {
            mosaicPanel.draw(canvas, drawAll);
        }
        if (overlayPanel != null) {
            overlayPanel.draw(canvas, drawAll);
        }
    }

    @Override
    public void clearState() {
        // The layers are released and set to null so that the next onImageReady creates new ones
        // instead of refreshing the old ones.
        super.clearState();
        initialized = false;
        panelList.clear();
        pendingActions.clear();
        undoStack.clear();
        if (mosaicPanel != null) {
            mosaicPanel.release();
            mosaicPanel = null;
        }
        if (overlayPanel != null) {
            overlayPanel.release();
            overlayPanel = null;
        }
        if (regionEditor != null) {
            regionEditor.release();
            regionEditor = null;
        }
    }

    @Override
    protected DrawPath createDrawPath() {
        DrawPath path = null;
        // Each supported ShapeType maps to one element class; any other type returns null, so no
        // path is created.
        if (pathType == ShapeType.test_line) {
            path = new FreehandShape(getContext(), this, getScaleRatio(), this);
        } else if (pathType == ShapeType.text) {
            TextSelectTool textSelectTool = new TextSelectTool(getContext(), this, getScaleRatio(), this);
            // The text tool takes the current color only when it is created; later color changes
            // do not reach a tool that already exists.
            textSelectTool.applyTextColor(currentColor);
            path = textSelectTool;
        } else if (pathType == ShapeType.arrow) {
            path = new ArrowElement(getContext(), this, getScaleRatio(), this);
        } else if (pathType == ShapeType.rectangle) {
            path = new RectSelectShape(getContext(), this, getScaleRatio(), this);
        } else if (pathType == ShapeType.mosaic) {
            // The brush width comes from mosaicPanel, so onImageReady must have created the mosaic
            // layer before a mosaic path is made.
            path = new MosaicBrush(getContext(), this, getMosaicWidth(), getScaleRatio(), this);
        }
        return path;
    }

    @Override
    protected boolean handlePathDown(DrawPath drawPath, MotionEvent event) {
        return super.handlePathDown(drawPath, event);
    }

    @Override
    protected boolean handlePathMove(DrawPath drawPath, MotionEvent event) {
        return super.handlePathMove(drawPath, event);
    }

    @Override
    protected boolean handlePathUp(DrawPath drawPath, MotionEvent event) {
        return super.handlePathUp(drawPath, event);
    }

    public void addPendingAction(ActionListener pendingAction) {
        if (pendingActions != null) {
            pendingActions.add(pendingAction);
        }
    }

    /**
     * Appends the action and reports the new depth; for example, two pushes on an empty stack end
     * with onIndexChanged(2).
     */
    public void pushUndoAction(ActionListener redoAction) {
        if (undoStack != null) {
            undoStack.add(redoAction);
            if (controller != null) {
                controller.onIndexChanged(undoStack.size());
            }
        }
    }

    public void deselectAll() {
        // getDrawPathList builds a fresh flattened list on each call, so this check and the loop
        // each build their own copy.
        if (getDrawPathList() != null && getDrawPathList().size() > 0) {
            for (DrawPath path : getDrawPathList()) {
                path.setSelected(false);
            }
        }
        // Refreshes every panel, because the deselected paths can be in any layer.
        refreshPanels(ShapeType.all);
    }

    public void clearPendingActions() {
        if (pendingActions != null) {
            pendingActions.clear();
        }
    }

    /**
     * Commits the path being edited through addPath and refreshes only the panel for that path's
     * type.
     */
    public void finishEditing() {
        DrawPath path = getEditDrawPath();
        if (path != null) {
            path.setSelected(false);
            addPath(path);
            refreshPanels(path.getPathType());
        }
    }

    /**
     * controller and scaleMatrix are set synchronously, so they exist before the background task
     * runs. Loading the bitmap (getSrcBitmap may pull it from BuilderCache) and initMatrix run on
     * the pool thread. updateMatrix and the listener call are posted to the UI thread. If no
     * bitmap is available, the listener receives setSelectable(false).
     */
    public void init(final String path, DrawStateListener controller) {
        this.controller = controller;
        scaleMatrix = new Matrix();
        if (useSoftwareLayer()) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                final boolean success;
                if (getSrcBitmap() != null) {
                    initMatrix();
                    success = true;
                } else {
                    success = false;
                }
                // postInvalidate is used here because this code runs off the UI thread.
                postInvalidate();
                post(new Runnable() {
                    @Override
                    public void run() {
                        updateMatrix();
                        if (getDrawViewStatusListener() != null) {
                            getDrawViewStatusListener().setSelectable(success);
                        }
                    }
                });
            }
        });
    }

    boolean useSoftwareLayer() {
        // software rendering only for this ROM and device type combination
        return RomChecker.isMiuiV5() && DeviceInfo2.getSdkInt() == 16;
    }

    public void onRegionSelected(float x, float y, float width, float height) {
        if (regionEditor != null) {
            regionEditor.applyRegion(x, y, width, height);
        }
    }

    /**
     * Pops the newest action, triggers it and reports the remaining depth; for example, with 3
     * entries the controller gets onIndexChanged(2). An empty stack does nothing.
     */
    public void undo() {
        if (undoStack != null && undoStack.size() != 0) {
            ActionListener action = undoStack.remove(undoStack.size() - 1);
            action.onTrigger();
            if (controller != null) {
                controller.onIndexChanged(undoStack.size());
            }
        }
    }

    @Override
    public void onPathAdded(DrawPath path) {
        // Notification that a path was added is routed to erasePath.
        erasePath(path);
    }

    @Override
    public void onPathRemoved(DrawPath path) {

    }

    @Override
    public void onTypeSelected(ShapeType pathType) {
        refreshPanels(pathType);
    }

    @Override
    public void removePath(DrawPath path) {
        // A removePath request is routed to addPath.
        addPath(path);
    }

    public ShapeType getCurrentPathType() {
        return pathType;
    }

    /**
     * Returns a new list holding the items of every panel in panelList order; changing that list
     * does not change the panels. If onImageReady found no usable bitmap, the list is empty.
     */
    @Override
    public ArrayList<DrawPath> getDrawPathList() {
        ArrayList<DrawStack> list = getPanelList();
        ArrayList<DrawPath> paths = new ArrayList<>();
        for (DrawStack panel : list) {
            paths.addAll(panel.getItems());
        }
        return paths;
    }

    public FilterSession getFilterBitmap() {
        return BuilderCache.getInstance().getDrawView();
    }

    @Override
    public Rect getImageRect() {
        return clipRect;
    }

    public boolean getIsInited() {
        return initialized;
    }

    @Override
    public Bitmap getMixLayerBitmap() {
        // Renders all layers into a new ARGB_8888 bitmap sized to the source, without the view's
        // scale matrix, so the result is in image pixels. The source must not be null. The caller
        // owns the result; RegionEditor recycles it after cropping.
        Bitmap bitmap = Bitmap.createBitmap(getSrcBitmap().getWidth(), getSrcBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawLayers(canvas, true);
        return bitmap;
    }

    public MosaicLayer getMosaicPanel() {
        return mosaicPanel;
    }

    public int getMosaicWidth() {
        return mosaicPanel.getStrokeWidth();
    }

    @Override
    protected ArrayList<DrawStack> getPanelList() {
        return panelList;
    }

    @Override
    public Matrix getScaleMatrix() {
        return scaleMatrix;
    }

    @Override
    public Bitmap getSrcBitmap() {
        if (srcBitmap != null) {
            return srcBitmap;
        }
        srcBitmap = BuilderCache.getInstance().getBitmap();
        return srcBitmap;
    }

    @Override
    protected String getSrcImagePath() {
        return BuilderCache.getInstance().getImagePath();
    }

    @Override
    public void clearSelection() {
        // Tells the controller whether an edit path is still active: true while one exists, false
        // otherwise.
        if (controller != null) {
            if (getEditDrawPath() != null) {
                controller.onStateChanged(true);
            } else {
                controller.onStateChanged(false);
            }
        }
    }

    @Override
    public void onEditDone() {
        invalidate();
    }

    @Override
    protected void updateClipRect() {
        // Passes the recalculated clip rect on to the mosaic layer so it clips to the same bounds.
        super.updateClipRect();
        if (mosaicPanel != null) {
            mosaicPanel.setClipRect(clipRect);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until initialized is set, only the superclass drawing happens.
        if (!initialized) {
            return;
        }
        // save and restore keep the scale matrix from leaking into later drawing on this canvas.
        // The unfinished path is drawn last, above every layer.
        canvas.save();
        canvas.concat(getScaleMatrix());
        drawLayers(canvas, false);
        DrawPath path = currentDrawPath;
        if (path != null) {
            path.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && !laidOut) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            laidOut = true;
            if (getDrawViewStatusListener() != null) {
                getDrawViewStatusListener().onUpdate();
            }
        }
    }

    @Override
    protected void onImageReady() {
        // panelList is rebuilt on every call, while existing layers are reused: the mosaic layer
        // is refreshed with updateBitmaps and the text layer with resetBitmap. If the bitmap is
        // null or recycled, panelList stays empty.
        panelList.clear();
        if (getSrcBitmap() != null && !getSrcBitmap().isRecycled()) {
            if (mosaicPanel == null) {
                mosaicPanel = new MosaicLayer(this, clipRect);
                mosaicPanel.init();
            } else {
                mosaicPanel.updateBitmaps();
            }
            panelList.add(mosaicPanel);
            if (overlayPanel == null) {
                // The text layer is sized to the source bitmap in image pixels, not to the view.
                overlayPanel = new TextLayer(this, getSrcBitmap().getWidth(), getSrcBitmap().getHeight());
                overlayPanel.init();
            } else {
                overlayPanel.resetBitmap();
            }
            panelList.add(overlayPanel);

            // Only one region editor is created, and it survives later image reloads until
            // clearState releases it.
            if (regionEditor == null) {
                regionEditor = new RegionEditor(this);
            }
        }
    }

    public void setMosaicWidth(int width) {
        // Requires the mosaic layer, which exists only after onImageReady has found a usable
        // bitmap.
        mosaicPanel.setStrokeWidth(width);
    }

    public void setSrcImageBitmap(Bitmap srcBitmap) {
        // Only replaces the cached bitmap. It does not invalidate or rebuild the layers, so
        // RegionEditor calls initMatrix and refreshPanels after it.
        this.srcBitmap = srcBitmap;
    }
}
