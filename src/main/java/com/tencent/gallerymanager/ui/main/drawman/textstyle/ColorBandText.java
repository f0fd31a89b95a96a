/*
 * Renders nine rows of repeated text in a band of four cycling colours, each row with a white
 * outline and its own size. Pages slide the whole band horizontally. computeBounds gives bounds a
 * margin around the view. measureLayout places the start point for the current page and sizes the
 * rows from the view height, and drawPage fills the rows.
 */
package com.tencent.gallerymanager.ui.main.drawman.textstyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.tencent.gallerymanager.ui.main.drawman.base.DrawHost;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.ui.main.drawman.base.TextChangeListener;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.List;

public class ColorBandText extends AbstractTextDrawer
{
    private int [] colors = new int[]{Color.parseColor("#ff0000"),Color.parseColor("#f39700"),
            Color.parseColor("#01df01"),Color.parseColor("#3e78c0")};
    private int[] textSizes;

    /**
     * Horizontal shift of each of the nine rows, as a fraction of viewWidth.
     */
    private Double[] spacingRatios = new Double[]{0.4,0.22,0.12,0.37,0.1,0.3,0.25,0.1,0.22};
    private int rowHeight;
    private int offsetX;
    private int offsetY;
    public ColorBandText(Context context, ViewGroup parent, ShapeType shape, int width, int height, DrawHost drawHost, TextChangeListener listener)
    {
        super(context,parent,shape,width,height,drawHost,listener);
        // Bounds keep the height computeBounds gives them instead of the text height.
        setWrapWidth(false);
    }


    @Override
    public void layoutText(List<String> textLines, Rect parentBound)
    {
        super.layoutText(textLines,parentBound);
    }

    @Override
    protected void measureLayout()
    {


        // Page 0 starts at the right edge, and each page moves 2 × step further left. Example:
        // width 1000 and pageCount 9 give step 125, so page 4 starts at 0 and page 8 at −1000.
        int step = bounds.width() / (pageCount - 1);
        startPoint.set(bounds.width() - pageIndex * 2 * step,startPoint.y);

        startPoint.offset(0,-getBaselineOffset() / 10) ;

        // Nine rows fill the view height, and row text sizes are fractions of one row.
        rowHeight = viewHeight / 9;

        textSizes = new int[]{
                (int) (rowHeight * 0.6),
                (int) (rowHeight * 0.7),
                (int) (rowHeight * 1.2),
                (int) (rowHeight * 0.6),
                (int) (rowHeight * 0.9),
                (int) (rowHeight * 0.4),
                (int) (rowHeight * 0.6),
                (int) (rowHeight * 0.7),
                (int) (rowHeight * 0.4)};
    }

    @Override
    protected void computeBounds(Rect rect)
    {
        // Bounds extend 10% of viewWidth past each side and one line height above and below;
        // viewWidth 1000 gives left −100 and right 1100.
        offsetX = (int)(-viewWidth * 0.1) ;
        offsetY = -getLineHeight() ;

        rect.set(offsetX, offsetY, viewWidth - offsetX, viewHeight - offsetY);
    }


    @Override
    protected void layoutStartPoint()
    {
        startPoint.set(bounds.width() ,getBaselineOffset());
        startPoint.offset(0,getBaselineOffset()/2);
    }

    @Override
    protected void drawPage(Canvas canvas, Point sp)
    {
        for (int i = 0; i < 9; i++)
        {
            String text = textLines.get(i % textLines.size());
            // The row is shifted right by its ratio and shifted back after drawing, so every row
            // begins at the same x.
            sp.offset((int) (viewWidth * spacingRatios[i%spacingRatios.length]), 0);

            // Each row draws the text twice, three spaces apart, first as a 3 dp white stroke and
            // then filled in its colour.
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setTextSize(textSizes[i%textSizes.length]);
            textPaint.setColor(Color.WHITE);
            textPaint.setStrokeWidth(GalleryActionUtils.dpToPxNoActivity(3));
            canvas.drawText(text + "   " + text, sp.x, sp.y, textPaint);

            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextSize(textSizes[i%textSizes.length]);
            textPaint.setColor(colors[i % colors.length]);
            canvas.drawText(text + "   " + text, sp.x, sp.y, textPaint);
            sp.offset((int) (-viewWidth * spacingRatios[i]), rowHeight); // Move down.
        }
    }
}
