package com.tencent.gallerymanager.ui.components.cropper.cropwindow.handler;

import android.graphics.Rect;

import com.tencent.gallerymanager.ui.components.cropper.cropwindow.edge.CropEdge;
import com.tencent.gallerymanager.ui.components.cropper.util.CropMath;

/**
 * Moves the crop window's edges for one handle: a corner moves two edges, a side one.
 */
abstract class EdgeHandler {
    private static final float UNFIXED_ASPECT_RATIO = 1;

    private final CropEdge horizontalEdge;
    private final CropEdge verticalEdge;
    private CropEdge primaryEdge;
    private CropEdge secondaryEdge;

    EdgeHandler(CropEdge horizontalEdge, CropEdge verticalEdge) {
        this.horizontalEdge = horizontalEdge;
        this.verticalEdge = verticalEdge;
        this.primaryEdge = horizontalEdge;
        this.secondaryEdge = verticalEdge;
    }

    /** Free resizing: the handle's edges follow the touch point. */
    void updateCropWindow(float x, float y, Rect imageRect, float snapMargin) {
        if (horizontalEdge != null) {
            horizontalEdge.adjustCoordinate(x, y, imageRect, snapMargin, UNFIXED_ASPECT_RATIO);
        }
        if (verticalEdge != null) {
            verticalEdge.adjustCoordinate(x, y, imageRect, snapMargin, UNFIXED_ASPECT_RATIO);
        }
    }

    /** Resizing that keeps targetAspectRatio (width / height). */
    abstract void adjustVerticalEdges(float x, float y, float targetAspectRatio, Rect imageRect, float snapMargin);

    /**
     * For a corner: the edge that the touch point would make the window too wide or too high
     * along is moved first (primary), the other follows the aspect ratio.
     */
    void chooseActiveEdges(float x, float y, float targetAspectRatio) {
        float left = verticalEdge == CropEdge.LEFT ? x : CropEdge.LEFT.getCoordinate();
        float top = horizontalEdge == CropEdge.TOP ? y : CropEdge.TOP.getCoordinate();
        float right = verticalEdge == CropEdge.RIGHT ? x : CropEdge.RIGHT.getCoordinate();
        float bottom = horizontalEdge == CropEdge.BOTTOM ? y : CropEdge.BOTTOM.getCoordinate();
        if (CropMath.ratioOf(left, top, right, bottom) > targetAspectRatio) {
            primaryEdge = verticalEdge;
            secondaryEdge = horizontalEdge;
        } else {
            primaryEdge = horizontalEdge;
            secondaryEdge = verticalEdge;
        }
    }

    CropEdge getPrimaryEdge() {
        return primaryEdge;
    }

    CropEdge getSecondaryEdge() {
        return secondaryEdge;
    }
}
