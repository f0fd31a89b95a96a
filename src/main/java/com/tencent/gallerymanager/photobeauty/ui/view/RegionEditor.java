/*
 * Crops the view's composited image to a selected region and makes the crop the view's new source,
 * keeping the pre-crop bitmap for undo. applyRegion crops, locks every existing path, records a
 * CropElement and pushes this editor onto the view's undo stack. When the view's undo triggers it,
 * onTrigger pops the element and restoreState puts the original bitmap back and unlocks the paths.
 */
package com.tencent.gallerymanager.photobeauty.ui.view;

import android.graphics.Bitmap;

import com.tencent.gallerymanager.drawman.stack.ActionListener;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawPath;
import com.tencent.gallerymanager.ui.main.drawman.base.RegionMode;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.ui.main.drawman.element.CropElement;

import java.util.ArrayList;

public class RegionEditor implements ActionListener {

    private Bitmap originalBitmap;
    /**
     * applyRegion clears this before adding, so after a crop it holds one entry.
     */
    private ArrayList<DrawPath> paths = new ArrayList<DrawPath>(1);
    private DrawManView view;

    public RegionEditor(DrawManView view) {
        this.view = view;
    }

    @Override
    public void onTrigger() {
        if (paths.size() != 0) {
            restoreState(paths.remove(paths.size() - 1));
            if (view != null) {
                view.refreshPanels(ShapeType.all);
            }
        }
    }

    public void addItem(DrawPath run) {
        this.paths.add(run);
        if (view != null) {
            view.pushUndoAction(this);
        }
    }

    /**
     * x and y are view coordinates mapped with toImageX and toImageY. width and height are divided
     * by scaleRatio and reduced by one; for example, width 300 at ratio 0.5 gives 599 image
     * pixels. The crop is then scaled back to the output size (300). If the region runs past an
     * edge, that axis falls back to the full span from 0; for example, x 900 plus width 200 on a
     * 1000-wide image becomes x 0 and width 1000. A negative origin is clamped to 0. The
     * composited bitmap and the intermediate crop are recycled; only the scaled output is
     * returned.
     */
    public Bitmap cropRegion(float x, float y, float width, float height) {
        int intOutWidth = (int) width;
        int intOutHeight = (int) height;
        int intRealX = (int) view.toImageX((int) x);
        int intRealY = (int) view.toImageY((int) y);
        int intRealWidth = (int) (intOutWidth / view.scaleRatio) - 1;
        int intRealHeight = (int) (intOutHeight / view.scaleRatio) - 1;
        Bitmap srcBitmap = view.getMixLayerBitmap();


        if (Math.max(intRealX, 0) + intRealWidth > srcBitmap.getWidth()) {
            intRealX = 0;
            intRealWidth = srcBitmap.getWidth();
        }
        if (Math.max(intRealY, 0) + intRealHeight > srcBitmap.getHeight()) {
            intRealY = 0;
            intRealHeight = srcBitmap.getHeight();
        }
        if (intRealX < 0) {
            intRealX = 0;
        }
        if (intRealY < 0) {
            intRealY = 0;
        }

        Bitmap tmp = Bitmap.createBitmap(srcBitmap, intRealX, intRealY, intRealWidth, intRealHeight);
        Bitmap out = Bitmap.createScaledBitmap(tmp, intOutWidth, intOutHeight, true);

        //回收中间bitmap
        srcBitmap.recycle();
        tmp.recycle();

        return out;
    }

    public void applyRegion(float x, float y, float width, float height) {
        Bitmap output = cropRegion(x, y, width, height);
        ArrayList<DrawPath> pathsList = view.getDrawPathList();
        if (pathsList != null && pathsList.size() > 0) {
            for (DrawPath drawPath : pathsList) {
                drawPath.locked = true;
            }
        }
        paths.clear();
        CropElement element = new CropElement(view.getContext(), view, RegionMode.none, view);
        addItem(element);
        // The original is captured only on the first crop, so undo after several crops returns to
        // the uncropped image.
        if (originalBitmap == null) {
            originalBitmap = view.getSrcBitmap();
        }
        view.setSrcImageBitmap(output);
        view.initMatrix();
        view.refreshPanels(ShapeType.all);
        if (view.getDrawViewStatusListener() != null) {
            view.getDrawViewStatusListener().onRegionCropped();
        }
    }

    public void restoreState(DrawPath state) {
        // A null state is ignored. Otherwise the cropped bitmap that is current is recycled before
        // the original is put back.
        if (state == null) {
            return;
        }
        if (originalBitmap != null) {
            view.getSrcBitmap().recycle();
            if (!originalBitmap.isRecycled()) {
                view.setSrcImageBitmap(originalBitmap);
                if (view.getDrawPathList() != null && view.getDrawPathList().size() > 0) {
                    for (DrawPath drawPath : view.getDrawPathList()) {
                        drawPath.locked = false;
                    }
                }
                view.initMatrix();
            }
        }
    }

    public void release() {
        // Drops references only; no bitmap is recycled here.
        originalBitmap = null;
        paths.clear();
        view = null;
    }
}
