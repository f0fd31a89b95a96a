/*
 * Renders text lines into per-page bitmaps and draws the current page into a movable rectangle, as
 * the base for animated text styles. layoutText stores the lines, sizes the font through
 * prepareRegion, asks the subclass for the initial bounds on the first layout that has text, and
 * clears the page cache. draw runs prepareRegion again. getPageBitmap then renders a missing page
 * by calling layoutStartPoint, measureLayout and drawPage in that order on a shared canvas.
 * nextPage steps pageIndex, which selects the cached bitmap. Touch drags move bounds, and a short
 * tap hands the lines to listener2.
 */
package com.tencent.gallerymanager.ui.main.drawman.textstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tencent.gallerymanager.ui.main.drawman.base.DrawHost;
import com.tencent.gallerymanager.ui.main.drawman.base.RegionMode;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.ui.main.drawman.base.TextChangeListener;
import com.tencent.gallerymanager.ui.main.drawman.base.TextElement;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.Iterator;
import java.util.List;

public abstract class AbstractTextDrawer extends TextElement
{
    /**
     * Page currently drawn and the key into pageCache; nextPage keeps it in the range 0 to
     * pageCount - 1.
     */
    protected int pageIndex = 0;
    /**
     * Number of pages that nextPage cycles through, set by setPageCount.
     */
    protected int pageCount;
    protected int viewWidth;
    protected int viewHeight;
    protected LinearGradient gradient;
    protected int paddingTop;
    protected int paddingRight;
    protected int paddingLeft;
    protected int paddingBottom;
    /**
     * Current text size in pixels, kept equal to the paint size by setTextSize.
     */
    protected float textSize4;
    /**
     * When true, prepareRegion sets the height of bounds to the padded text height and keeps its
     * top.
     */
    private boolean wrapWidth = true;
    /**
     * Set once text has been laid out or updated; while set, layoutText no longer calls
     * computeBounds, so a dragged position survives later edits.
     */
    private boolean dirty  = false;

    protected float maxTextSize = 74;//最大字体 单位 dp
    protected float minTextSize = 26;

    /**
     * Target rectangle the page bitmap is scaled into; computeBounds sets it and drags offset it.
     */
    protected Rect bounds = new Rect();

    /**
     * Rendered bitmaps keyed by page index, cleared on each layoutText so new text or a new size
     * is rendered again.
     */
    private SparseArray<Bitmap> pageCache = new SparseArray<>();
    private Canvas cacheCanvas = new Canvas();

    public AbstractTextDrawer(Context context, ViewGroup parent, ShapeType shape, int width, int height, DrawHost drawHost, TextChangeListener listener)
    {
        // Only the width goes to the base class; the height is kept here in viewHeight.
        super(context,parent, RegionMode.region,shape,width,drawHost,listener);
        viewWidth = width;
        viewHeight = height;
        textPaint.setColor(0xffffffff);
        textPaint.setAntiAlias(true);
        setTextSize(GalleryActionUtils.dpToPxNoActivity(maxTextSize));
        style = 7;
    }

    @Override
    public void update()
    {
        // Marks dirty only when there is text, which also stops layoutText from recomputing bounds
        // afterwards.
        if (textLines != null && textLines.size() > 0)
        {
            dirty =  true;//需要重绘
        }

        if (listener2 != null)
        {
            listener2.onEditFinish();
        }
    }

    @Override
    protected Rect getBounds()
    {
        return bounds;
    }

    @Override
    public void layoutText(List<String> textLines, Rect parentBound)
    {
        this.textLines = textLines;
        //准备设置规则
        prepareRegion();

        // Initial bounds come from the subclass only on the first layout that has text; after that
        // bounds keep their place, and only wrapWidth can change their height.
        if (!isDirty() &&  textLines != null && textLines.size() > 0)
        {
            dirty = true;
            computeBounds(bounds);
        }
        // Cached pages were drawn with the old text and size, so they are dropped.
        pageCache.clear();
        notifyChanged();
    }

    //更新规则
    @Override
    protected void prepareRegion() {
        if (textLines != null && !textLines.isEmpty())
        {
            // The starting size is the smaller of the per-character room (see getMaxCharWidth) and
            // the maximum size in pixels.
            setTextSize(textSize4 = Math.min(getMaxCharWidth(), GalleryActionUtils.dpToPxNoActivity(maxTextSize)));

            int measure = getMaxTextWidth();
            if (measure > this.gravity - paddingLeft - paddingRight)
            {
                textSize4 = (int)( (float)((this.gravity - paddingLeft - paddingRight) )/measure * getTextSize()  );
            }
            // Each extra line shrinks the size by 10%, so three lines give ×0.81; the result is
            // then clamped to the min/max dp range.
            textSize4 = (float) (textSize4 * Math.pow(0.9,textLines.size() -1));
            if(textSize4 > GalleryActionUtils.dpToPxNoActivity(maxTextSize))
            {
                textSize4 = (float) GalleryActionUtils.dpToPxNoActivity(maxTextSize);
            }
            else if(textSize4 < GalleryActionUtils.dpToPxNoActivity(minTextSize))
            {
                textSize4 = (float) GalleryActionUtils.dpToPxNoActivity(minTextSize);
            }
            // tempRect becomes as wide as the room and as tall as all lines at the final size.
            int width = this.gravity ;
            setTextSize(textSize4);
            int textW = getTotalHeight();
            int textH = width;
            tempRect.set(0, 0, textH, textW);
        }
        String message = "updateTextRect mTextSize :" + textSize4;
        // The rect keeps its centre; its height grows by paddingTop and paddingBottom, and its
        // width shrinks by paddingLeft and paddingRight.
        int x = tempRect.centerX();
        int y = tempRect.centerY();
        int top = y - (tempRect.height() / 2) - paddingTop;
        int left = x - (tempRect.width() / 2) + paddingLeft;
        int right = x + (tempRect.width() / 2) - paddingRight;
        int bottom = y + (tempRect.height() / 2) + paddingBottom;
        tempRect.set(left, top, right, bottom);
        if (wrapWidth)
        {
            bounds.set(bounds.left,bounds.top, bounds.right, bounds.top + tempRect.height() );
        }
    }

    @Override
    public void release()
    {
        // Hands the current lines to listener2; handleTouch calls this on a tap.
        if(listener2 != null)
            listener2.onTextsChanged(textLines);
    }

    public int getPageCount()
    {
        return pageCount;
    }

    abstract protected void measureLayout();

    abstract protected void computeBounds(Rect rect);

    abstract protected void layoutStartPoint();

    abstract protected void drawPage(Canvas canvas , Point point);

    /**
     * Subclasses scale this to space lines; getTotalHeight, and through it prepareRegion, depend
     * on it.
     */
    protected int getLineHeight()
    {
        return getTextHeight() + 0;
    }


    private int getTextHeight()
    {
        Paint.FontMetricsInt  fontMetricsInt = textPaint.getFontMetricsInt();
        // Height from the top of the tallest glyph to the bottom of descenders, at the current
        // paint size.
        return (int) Math.ceil(fontMetricsInt.descent - fontMetricsInt.top);
    }


    protected int measureText(String s)
    {
        return (int)textPaint.measureText(s);
    }

    /**
     * The shortest line decides the result. Example: room 600, lines "abc" and "abcdef" give 200
     * and 100, so 200. Zero-length lines are skipped.
     */
    protected int getMaxCharWidth()
    {
        int i = 0;
        // When gravity is not positive, the result is the maximum size in pixels.
        if(gravity > 0)
        {
            for(Iterator iterator = textLines.iterator(); iterator.hasNext();)
            {
                String s = (String)iterator.next();
                if (s.length() == 0)
                    continue;
                i = Math.max((gravity - paddingLeft - paddingRight) / s.length(), i);
            }

        }
        else
        {
            i = GalleryActionUtils.dpToPxNoActivity(maxTextSize);
        }
        return i;
    }

    protected int getBaselineOffset()
    {
        // FontMetrics top is negative, so this is the distance above the baseline less 10; a top
        // of −50 gives 40.
        return Math.abs(10 + textPaint.getFontMetricsInt().top);
    }

    protected float getTextSize()
    {
        return textSize4;
    }

    public boolean isDirty()
    {
        return dirty;
    }

    public boolean hasMultiplePages()
    {
        // Counts pages already rendered into the cache, not pageCount, so it stays false until a
        // second page has been drawn.
        return pageCache != null && pageCache.size()> 1;
    }

    protected int getMaxTextWidth()
    {
        int i = 0;
        for(Iterator iterator = textLines.iterator(); iterator.hasNext();)
        {
            String s = (String)iterator.next();
            // Widest line in pixels at the paint's current size.
            i = Math.max((int)textPaint.measureText(s), i);
        }

        return i;
    }


    public void nextPage()
    {
        // Advances with wrap-around: with pageCount 9, page 8 goes back to 0. A single page stays
        // at 0.
        if(pageCount == 1)
            pageIndex = 0;
        else
            pageIndex++;

        if (pageIndex>=pageCount || pageIndex < 0)
            pageIndex=0;
    }

    protected void notifyChanged()
    {
        // Reports the current pathType after layout changes and on touch release.
        if (getListener() != null)
            getListener().onTypeSelected(pathType);
    }

    // Chooses a page count close to 8, derived from the given count.
    public void setPageCount(int count)
    {
        // Doubles count until it passes 8, then compares that value and its half against 8.
        int shift ;
        for (shift = count; shift <= 8; shift = shift << 1) {
        }

        // Example: count 3 gives shift 12; 6 is closer to 8 than 12 is, and 6+3 = 9 is closer
        // still, so pageCount is 9. Count 5 gives 10, which is closer than 5, so 10. Count 1 gives
        // 8.
        if (Math.abs(shift - 8) > Math.abs((shift >> 1) - 8)) {
            pageCount = shift >> 1;

            if (Math.abs(pageCount + count - 8) < Math.abs(pageCount - 8))
                pageCount += count;
        } else {

            pageCount = shift;
        }

    }

    public void setPadding(int left, int top, int right, int bottom)
    {
        this.paddingTop = top;
        this.paddingLeft = left;
        this.paddingBottom = bottom;
        this.paddingRight = right;
    }

    public void setWrapWidth(boolean wrapWidth) {
        this.wrapWidth = wrapWidth;
    }

    protected void setTextSize(float size){
        // Keeps textSize4 and the paint size equal; getTextSize reads the field.
        this.textSize4 = size;
        textPaint.setTextSize(size);
    }
    @Override
    protected boolean handleTouch(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action)
        {
            // Remembers the touch point so that moves can be applied as deltas.
            case MotionEvent.ACTION_DOWN:
                endPoint.set(x,y);
                setSelected(true);
                notifyTypeChanged(pathType);
                break;
            // Drags bounds by the distance since the last event; endPoint then holds the latest
            // point.
            case MotionEvent.ACTION_MOVE:
                int offsetX = x - endPoint.x;
                int offsetY = y - endPoint.y;
                endPoint.set(x,y);
                bounds.offset(offsetX,offsetY);
                break;
            case MotionEvent.ACTION_UP:
                // Because endPoint follows moves, the tap check measures from the last move point,
                // not from the down point.
                if(isTap(event)){
                    if(listener2 != null)
                        release();
                }
                notifyChanged();
                break;
            default:
                break;
        }
        // Every event is consumed.
        return true;
    }


    @Override
    public void draw(Canvas canvas) {
        // Sizing runs on each frame. The cached bitmap is scaled into bounds, so a changed bounds
        // size stretches it rather than rendering it again.
        prepareRegion();
        Bitmap pb = getPageBitmap();
        if(pb != null){
            canvas.drawBitmap(pb,null,bounds,null);
        }
    }

    private boolean isTap(MotionEvent event){
        // A tap lasts at most 200 ms and ends within 10 dp of endPoint.
        return  event.getEventTime() - event.getDownTime() <= 200 && GalleryActionUtils.distance(event.getX(),event.getY(),endPoint.x,endPoint.y) < GalleryActionUtils.dpToPxNoActivity(10);
    }

    @Override
    public void setSize(int size) {
        // The int is used as the paint colour.
        textPaint.setColor(size);
    }

    private Bitmap getPageBitmap(){
        if(textLines == null || textLines.size() <= 0)
            return null;
        Bitmap b =  pageCache.get(pageIndex);
        // Renders a page only once per cache lifetime and only when bounds has area;
        // layoutStartPoint runs before measureLayout so subclasses can adjust the start point it
        // set.
        if(b == null && !bounds.isEmpty()) {
            layoutStartPoint();
            measureLayout();
            b = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            if(cacheCanvas != null) {
                cacheCanvas.setBitmap(b);
                if (textLines != null && textLines.size() > 0) {
                    // Clears to transparent before the page is drawn.
                    cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    drawPage(cacheCanvas, startPoint);
                }
            }
            // drawPage has moved startPoint; the next render resets it through layoutStartPoint.
            pageCache.put(pageIndex,b);
        }
        return b;
    }

    private int getTotalHeight(){
        // Number of lines times the subclass's line height.
        return textLines.size() * getLineHeight();
    }


}
