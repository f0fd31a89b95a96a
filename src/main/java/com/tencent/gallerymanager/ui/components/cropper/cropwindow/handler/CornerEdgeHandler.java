package com.tencent.gallerymanager.ui.components.cropper.cropwindow.handler;

import android.graphics.Rect;

import com.tencent.gallerymanager.ui.components.cropper.cropwindow.edge.CropEdge;

/**
 * Handle on a corner: moves its two edges.
 */
class CornerEdgeHandler extends EdgeHandler {

    CornerEdgeHandler(CropEdge horizontalEdge, CropEdge verticalEdge) {
        super(horizontalEdge, verticalEdge);
    }

    @Override
    void adjustVerticalEdges(float x, float y, float targetAspectRatio, Rect imageRect, float snapMargin) {
        chooseActiveEdges(x, y, targetAspectRatio);
        CropEdge primary = getPrimaryEdge();
        CropEdge secondary = getSecondaryEdge();
        primary.adjustCoordinate(x, y, imageRect, snapMargin, targetAspectRatio);
        secondary.adjustCoordinate(targetAspectRatio);
        if (secondary.isOutsideMargin(imageRect, snapMargin)) {
            secondary.snapToRect(imageRect);
            primary.adjustCoordinate(targetAspectRatio);
        }
    }
}
