package com.tencent.gallerymanager.ui.components.cropper.cropwindow.handler;

import android.graphics.Rect;

import com.tencent.gallerymanager.ui.components.cropper.cropwindow.edge.CropEdge;

/**
 * The places of the crop window that can be dragged, each with the edges it moves.
 */
public enum CropHandle {
    TOP_LEFT(new CornerEdgeHandler(CropEdge.TOP, CropEdge.LEFT)),
    TOP_RIGHT(new CornerEdgeHandler(CropEdge.TOP, CropEdge.RIGHT)),
    BOTTOM_LEFT(new CornerEdgeHandler(CropEdge.BOTTOM, CropEdge.LEFT)),
    BOTTOM_RIGHT(new CornerEdgeHandler(CropEdge.BOTTOM, CropEdge.RIGHT)),
    LEFT(new SymmetricEdgeHandler(CropEdge.LEFT)),
    TOP(new HorizontalEdgeHandler(CropEdge.TOP)),
    RIGHT(new SymmetricEdgeHandler(CropEdge.RIGHT)),
    BOTTOM(new HorizontalEdgeHandler(CropEdge.BOTTOM)),
    CENTER(new CenterEdgeHandler());

    private final EdgeHandler handler;

    CropHandle(EdgeHandler handler) {
        this.handler = handler;
    }

    public void updateCropWindow(float x, float y, Rect imageRect, float snapMargin) {
        handler.updateCropWindow(x, y, imageRect, snapMargin);
    }

    public void updateCropWindow(float x, float y, float targetAspectRatio, Rect imageRect, float snapMargin) {
        handler.adjustVerticalEdges(x, y, targetAspectRatio, imageRect, snapMargin);
    }
}
