/*
 * Base for elements that draw lines of text on an image, holding the lines, paints, typeface and
 * two anchor points, while subclasses supply layout, bounds and region building. positionByGravity
 * places a point so the subclass bounds sit inside a text region at a 15 dp margin. Touches are
 * handled only while isHidden() is true, and each hit test rebuilds the region from getBounds()
 * first.
 */
package com.tencent.gallerymanager.ui.main.drawman.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.List;

/**
 * 图像化的文本
 * 
 */
public abstract class TextElement extends DrawPath {

    protected TextChangeListener listener2;

    protected int textSize;

    protected TextPaint textPaint;

    /**
     * Android Gravity flags; with 0 no branch of positionByGravity matches, and the point is left
     * unchanged.
     */
    protected int gravity = 0;

    protected Paint paint;

    protected List<String> textLines;

    protected Point startPoint;

    protected Point endPoint;


    protected Typeface typeface;
    protected Rect tempRect;

    public TextElement(Context context, ViewGroup parent, RegionMode regionMode, ShapeType type, int gravity, DrawHost listener, TextChangeListener listener2) {
        super(context, parent, regionMode, type, listener);
        textPaint = new TextPaint();
        paint = new Paint();
        this.color = Color.WHITE;
        startPoint = new Point();
        endPoint = new Point();
        region = new Region();
        tempRect = new Rect();
        GalleryActionUtils.dpToPxNoActivity(7);
        this.gravity = gravity;
        this.listener2 = listener2;
    }

    /**
     * True only when there is at least one line and no line is empty; a single empty line among
     * several makes it false, as does a null or empty list.
     */
    public boolean hasNonEmptyText() {
        if (textLines == null || textLines.size() < 1) {
            return false;
        }
        for (String text : textLines) {
            if (TextUtils.isEmpty(text)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null is ignored, so both the field and textPaint keep the previous typeface.
     */
    public void setTypeface(Typeface typeface) {
        if (typeface != null) {
            this.typeface = typeface;
            textPaint.setTypeface(typeface);
        }
    }

    /**
     * Requires every bit of flag, not just any: Gravity.LEFT and Gravity.RIGHT share a bit, so a
     * nonzero test would match RIGHT when asked for LEFT.
     */
    protected boolean hasFlag(int gravity, int flag) {
        return (gravity & flag) == flag;
    }

    /**
     * Sets point to where the top-left of getBounds() goes inside textRegion: 15 dp from each
     * named edge, and centred on an axis with no named edge. Corner pairs are tested before single
     * edges, so TOP|LEFT takes the corner branch. Example: region left 0 and width 300, bounds
     * width 100, gravity TOP gives x = 0 + (300 - 100) / 2 = 100. Returns without change if point
     * or bounds is null; textRegion must be non-null.
     */
    protected void positionByGravity(int gravity, Point point, Rect textRegion) {
        if (point == null || getBounds() == null) {
            return;
        }
        if (hasFlag(gravity, Gravity.TOP) && hasFlag(gravity, Gravity.LEFT)) {
            point.x = textRegion.left + GalleryActionUtils.dpToPxNoActivity(15);
            point.y = textRegion.top + GalleryActionUtils.dpToPxNoActivity(15);
        } else if (hasFlag(gravity, Gravity.TOP) && hasFlag(gravity, Gravity.RIGHT)) {
            point.x = textRegion.right - GalleryActionUtils.dpToPxNoActivity(15) - getBounds().width();
            point.y = textRegion.top + GalleryActionUtils.dpToPxNoActivity(15);
        } else if (hasFlag(gravity, Gravity.BOTTOM) && hasFlag(gravity, Gravity.LEFT)) {
            point.x = textRegion.left + GalleryActionUtils.dpToPxNoActivity(15);
            point.y = textRegion.bottom - GalleryActionUtils.dpToPxNoActivity(15) - getBounds().height();
        } else if (hasFlag(gravity, Gravity.BOTTOM) && hasFlag(gravity, Gravity.RIGHT)) {
            point.x = textRegion.right - GalleryActionUtils.dpToPxNoActivity(15) - getBounds().width();
            point.y = textRegion.bottom - GalleryActionUtils.dpToPxNoActivity(15) - getBounds().height();
        } else if (hasFlag(gravity, Gravity.LEFT)) {
            point.x = textRegion.left + GalleryActionUtils.dpToPxNoActivity(15);
            point.y = textRegion.top + (textRegion.height() - getBounds().height()) / 2;
        } else if (hasFlag(gravity, Gravity.TOP)) {
            point.x = textRegion.left + (textRegion.width() - getBounds().width()) / 2;
            point.y = textRegion.top + GalleryActionUtils.dpToPxNoActivity(15);
        } else if (hasFlag(gravity, Gravity.RIGHT)) {
            point.x = textRegion.right - GalleryActionUtils.dpToPxNoActivity(15) - getBounds().width();
            point.y = textRegion.top + (textRegion.height() - getBounds().height()) / 2;
        } else if (hasFlag(gravity, Gravity.BOTTOM)) {
            point.x = textRegion.left + (textRegion.width() - getBounds().width()) / 2;
            point.y = textRegion.bottom - GalleryActionUtils.dpToPxNoActivity(15) - getBounds().height();
        } else if (hasFlag(gravity, Gravity.CENTER)) {
            point.x = textRegion.left + (textRegion.width() - getBounds().width()) / 2;
            point.y = textRegion.top + (textRegion.height() - getBounds().height()) / 2;
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show here.
     */
    public void setTextLines(List<String> textLines) {
        this.textLines = textLines;
    }

    public abstract void layoutText(List<String> textLines, Rect textRegion);


    public abstract void update();

    public abstract void release();

    protected abstract void prepareRegion();

    protected abstract Rect getBounds();

    /**
     * Rebuilds the region from the current bounds, then accepts the point shifted by touchSlop
     * either up-left or down-right. Example: bounds a 0..100 square, touchSlop 8; touch (-5, 50)
     * fails as (-13, 42) but hits as (3, 58). Null bounds give false.
     */
    @Override
    public boolean hitTest(float x, float y) {
        prepareRegion();
        if (getBounds() != null) {
            region.set(getBounds());
            if (region.contains((int) x - touchSlop, (int) y - touchSlop)) {
                return true;
            } else if (region.contains((int) x + touchSlop, (int) y + touchSlop)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchDown(MotionEvent e) {
        // Touches are handled only while hidden; otherwise the event is declined with false.
        if (isHidden()) {
            return handleTouch(e);
        }
        return false;
    }

    @Override
    public boolean onTouchMove(MotionEvent e) {
        if (isHidden()) {
            return handleTouch(e);
        }
        return false;
    }

    @Override
    public boolean onTouchUp(MotionEvent e) {
        if (isHidden()) {
            return handleTouch(e);
        }
        return false;
    }


}
