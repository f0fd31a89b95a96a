/*
 * Draws each line with a bold black outline under a vertical yellow-to-orange gradient fill, and
 * pages slide the block from the right edge leftward.
 */
package com.tencent.gallerymanager.ui.main.drawman.textstyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.ViewGroup;

import com.tencent.gallerymanager.ui.main.drawman.base.DrawHost;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.ui.main.drawman.base.TextChangeListener;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class GradientText extends AbstractTextDrawer
{


    private int offsetX;
    private int offsetY;

    public GradientText(Context context, ViewGroup parent, ShapeType shape, int width, int height, DrawHost drawHost, TextChangeListener listener)
    {
        super(context,parent,shape,width,height,drawHost,listener);
    }

    @Override
    protected void measureLayout()
    {
        // measureLayout runs after layoutStartPoint, so this x wins. Example: width 1000 and
        // pageCount 8 give step 125, so page 0 is at 1000, page 4 at 0 and page 7 at −750.
        int step = bounds.width() / pageCount;
        startPoint.set(bounds.width() - pageIndex * 2 * step,startPoint.y);




    }



    @Override
    protected int getLineHeight()
    {
        // Lines are 30% further apart than the plain text height.
        return (int) (super.getLineHeight()* 1.3);
    }

    @Override
    protected void computeBounds(Rect rect)
    {

        // Bounds reach 100 px past each side of the view, start 200 px down and are as tall as the
        // padded text.
        offsetX = -100 ;
        offsetY = 200 ;
        rect.set( offsetX ,  offsetY, this.viewWidth  -offsetX ,  offsetY + tempRect.height());

    }

    @Override
    protected void layoutStartPoint()
    {
        // Only y matters here, since measureLayout replaces x.
        startPoint.set(viewWidth ,getBaselineOffset());
        startPoint.offset(0,paddingTop );


    }

    @Override
    protected void drawPage(Canvas canvas, Point sp)
    {
        if(textLines != null && textLines.size() > 0)
        {
            for (String s : textLines) {
                textPaint.setFakeBoldText(true);
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setColor(Color.BLACK);
                textPaint.setStrokeWidth(GalleryActionUtils.dpToPxNoActivity(7));
                canvas.drawText(s, sp.x, sp.y, textPaint);

                // The gradient runs from one line height above the baseline, but not above 0, down
                // by one text size. The shader is removed after the fill so the next outline is
                // plain black.
                gradient = new LinearGradient(sp.x, Math.max(0 ,sp.y -getLineHeight()),
                        sp.x, Math.max(0 ,sp.y -getLineHeight()) + textPaint.getTextSize(),
                        Color.parseColor("#ffff00"), Color.parseColor("#ffa902"),
                        Shader.TileMode.CLAMP);
                textPaint.setShader(gradient);
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setColor(Color.WHITE);
                textPaint.setStrokeWidth(0);
                canvas.drawText(s, sp.x, sp.y, textPaint);
                textPaint.setShader(null);

                sp.offset(0, getLineHeight());

            }

        }

    }




}
