/*
 * Draws each line as five stacked outlines of shrinking width in consecutive palette colours under
 * a black fill, giving ringed text whose colours rotate one step per page.
 */
package com.tencent.gallerymanager.ui.main.drawman.textstyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.ViewGroup;

import com.tencent.gallerymanager.ui.main.drawman.base.DrawHost;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.ui.main.drawman.base.TextChangeListener;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class StrokeText extends AbstractTextDrawer
{
    private int [] colors = new int[]{Color.parseColor("#f601e5"),Color.parseColor("#3303ff"),
            Color.parseColor("#00ffff"),Color.parseColor("#ffff00"),Color.RED};
    private int offsetX;
    private int offsetY;
    /**
     * First palette entry for this page, set by measureLayout.
     */
    private int colorIndex;

    public StrokeText(Context context, ViewGroup parent, ShapeType shape, int width, int height, DrawHost drawHost, TextChangeListener listener)
    {
        super(context,parent,shape,width,height,drawHost,listener);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    protected void measureLayout()
    {
        // Page 2 starts at colour 2, so its rings use colours 2, 3, 4, 0 and 1 from the outermost
        // in.
        colorIndex = pageIndex % colors.length;;
    }


    @Override
    protected int getLineHeight()
    {
        // Lines are 45% further apart than the plain text height to leave room for the wide
        // outlines.
        return (int) (super.getLineHeight()* 1.45);
    }

    @Override
    protected void computeBounds(Rect rect)
    {
        // Bounds reach 100 px past each side, start 200 px down and are as tall as the padded
        // text.
        offsetX = -100 ;
        offsetY = 200 ;
        rect.set( offsetX ,  offsetY, this.viewWidth  -offsetX ,  offsetY + tempRect.height());
    }


    @Override
    protected void layoutStartPoint()
    {
        // x clears the 100 px left overhang plus the left padding, and offsetX is 0 until
        // computeBounds has run. y drops a quarter of the text size below the baseline offset.
        startPoint.set(Math.abs(offsetX)+ paddingLeft ,getBaselineOffset());
        startPoint.offset(0,(int)(textSize4 / 4));
    }

    @Override
    protected void drawPage(Canvas canvas, Point sp)
    {
        if(textLines != null && textLines.size() > 0)
        {
            for (String s : textLines) {
                // A coordinate that is not positive is replaced by an eighth of the text size.
                sp.x = sp.x > 0? sp.x:(int)(textSize4 /8);
                sp.y = sp.y > 0? sp.y:(int)(textSize4 /8);
                this.textPaint.setStyle(Paint.Style.STROKE);
                this.textPaint.setColor(colors[colorIndex % colors.length]);
                // Each wider stroke is drawn first, so the narrower ones on top leave a ring of
                // every colour visible.
                this.textPaint.setStrokeWidth(GalleryActionUtils.dpToPxNoActivity(10));
                canvas.drawText(s, sp.x , sp.y , this.textPaint);

                int colorInt = 1;
                this.textPaint.setStyle(Paint.Style.STROKE);
                this.textPaint.setColor(colors[(colorIndex+colorInt++) % colors.length]);
                this.textPaint.setStrokeWidth(GalleryActionUtils.dpToPxNoActivity(8));
                canvas.drawText(s, sp.x , sp.y , this.textPaint);

                this.textPaint.setStyle(Paint.Style.STROKE);
                this.textPaint.setColor(colors[(colorIndex+colorInt++)% colors.length]);
                this.textPaint.setStrokeWidth(GalleryActionUtils.dpToPxNoActivity(6));
                canvas.drawText(s, sp.x , sp.y , this.textPaint);

                this.textPaint.setStyle(Paint.Style.STROKE);
                this.textPaint.setColor(colors[(colorIndex+colorInt++) % colors.length]);
                this.textPaint.setStrokeWidth(GalleryActionUtils.dpToPxNoActivity(4));
                canvas.drawText(s, sp.x , sp.y , this.textPaint);

                this.textPaint.setStyle(Paint.Style.STROKE);
                this.textPaint.setColor(colors[(colorIndex+colorInt++) % colors.length]);
                this.textPaint.setStrokeWidth(GalleryActionUtils.dpToPxNoActivity(2));
                canvas.drawText(s, sp.x , sp.y , this.textPaint);

                this.textPaint.setStyle(Paint.Style.FILL);
                this.textPaint.setColor(Color.BLACK);
                // The black fill covers the glyph interiors last; then the pen moves down one
                // line.
                this.textPaint.setStrokeWidth(0.0F);
                canvas.drawText(s, sp.x , sp.y , this.textPaint);
                sp.offset(0, getLineHeight());

            }

        }
    }


}
