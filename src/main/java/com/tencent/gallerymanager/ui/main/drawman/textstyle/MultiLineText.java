/*
 * Joins the lines with newlines and splits the text into three pieces per page, drawing the middle
 * piece raised 20 px so a highlighted span steps through the text from page to page. Each piece
 * gets white and black outlines under a cyan-to-blue gradient fill, and a piece picks up on the
 * line where the previous one stopped. The split reads endIndex and lineStart left by the previous
 * measureLayout call, so the result for a page depends on which page was rendered before it.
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
import android.text.TextUtils;
import android.view.ViewGroup;

import com.tencent.gallerymanager.ui.main.drawman.base.DrawHost;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.ui.main.drawman.base.TextChangeListener;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class MultiLineText extends AbstractTextDrawer
{
    private String text;
    private int startIndex;
    private int endIndex;
    private StringBuilder textBuilder = new StringBuilder();
    /**
     * Text before, inside and after the highlighted span.
     */
    private String[] pageTexts = new String[3];
    /**
     * Split point carried between calls; the second-to-last page builds on it.
     */
    private int lineStart = 1;

    public MultiLineText(Context context, ViewGroup parent, ShapeType shape, int width, int height, DrawHost drawHost, TextChangeListener listener)
    {
        super(context,parent,shape,width,height,drawHost,listener);
    }


    @Override
    protected void measureLayout()
    {
        for (int i = 0; i < pageTexts.length; i++)
        {
            pageTexts[i] = null;
        }

        textBuilder.setLength(0);
        for (String s : textLines) {

                textBuilder.append(s + "\n");
        }

        // Drops the newline appended after the last line.
        textBuilder.deleteCharAt(textBuilder.length() - 1);

        text = textBuilder.toString();
        int endLevel = 1;
        // Short text, no longer than pageCount, highlights one character at index pageIndex modulo
        // the length. A single character is highlighted on even pages and nothing on odd ones,
        // since endIndex is capped at 1.
        if (text.length() <= pageCount)
        {
            if (text.length() == 1)
            {
                startIndex = pageIndex % 2;

                endIndex = startIndex + endLevel;
                if (endIndex>endLevel)
                    endIndex = endLevel;
            }
            else
            {
                startIndex = pageIndex % text.length();

                endIndex = startIndex + endLevel;
            }
        }
        else
        {
            // Long text: the span starts where the previous one ended and ends at a point that
            // grows with the page. Example: length 20, pageCount 8, n2 2: from a fresh state page
            // 0 gives an empty span, and pages 1 to 5 give [0,2), [2,4) … [8,10). Page 6 has 10
            // characters left, more than 4, so it ends at 15, and page 7 ends at 20.
            startIndex = endIndex;
            if (startIndex >= text.length())
            {
                startIndex = 0;
            }
            int n2 = text.length()/pageCount;
            if (pageIndex==pageCount -1)
            {
                lineStart = text.length();
            }
            else if(pageIndex==pageCount -2)
            {
                int temp  = text.length()-lineStart;
                if(temp > n2* 2)
                {
                    lineStart +=  temp / 2;
                }else
                {
                    lineStart = pageIndex*n2;
                }
            }
            else
            {
                lineStart = pageIndex * n2;
            }
            endIndex = lineStart;
            // If the span would run backwards, it restarts at endIndex and runs to the end of the
            // text.
            if (startIndex > endIndex)
            {
                startIndex = endIndex % text.length();
                endIndex = text.length();
            }
        }
        if (lineStart > text.length())
        {
            lineStart = text.length();
        }
        pageTexts[0] = text.substring(0, startIndex);
        try
        {
            pageTexts[1] = text.substring(startIndex, endIndex);
        } catch (Exception e)
        {
            e.printStackTrace();
            String message = "mStartIndex " + startIndex + "  mEndIndex " + endIndex + "  mDrawText.length() " + text.length() + "  " + pageIndex + "  " + pageCount;
        }

        // When the span reaches the end, pageTexts[2] stays null and draws nothing.
        if (endIndex < text.length())
        {
            pageTexts[2] = text.substring(endIndex, text.length());
        }
    }


    @Override
    protected int getLineHeight()
    {
        return  (int) (super.getLineHeight()* 1.3);
    }

    @Override
    protected void computeBounds(Rect rect)
    {
        // Full view width, 200 px from the top, as tall as the padded text.
        rect.set(0,200,this.viewWidth,200 + tempRect.height());
    }

    @Override
    protected void layoutStartPoint()
    {
        // Subtraction binds before >>, so x is half the width left over after the rect or after
        // the widest line, whichever is larger.
        startPoint.set(Math.max(bounds.width() - tempRect.width() >> 1, bounds.width() - getMaxTextWidth() >> 1),getBaselineOffset());
        startPoint.offset(0,paddingTop);
    }

    @Override
    protected void drawPage(Canvas canvas, Point startP)
    {
        drawLines(canvas,pageTexts[0]);
        // Raises only the middle piece, then restores the baseline for the last piece.
        startPoint.offset(0, -20);
        drawLines(canvas,pageTexts[1]);
        startPoint.offset(0, 20 );
        drawLines(canvas,pageTexts[2]);

    }

    private void drawLines(Canvas canvas, String s)
    {
        if (!TextUtils.isEmpty(s))
        {
            // split drops trailing empty strings, so a space keeps the line break at the end of a
            // piece.
            if (s.endsWith("\n"))
                s += " ";
            String[] textLines = s.split("\n");
            for (int ii = 0; ii < textLines.length; ii++)
            {
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setColor(Color.WHITE);
                textPaint.setStrokeWidth(GalleryActionUtils.dpToPxNoActivity(8));
                canvas.drawText(textLines[ii], startPoint.x, startPoint.y, textPaint);
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setColor(Color.BLACK);
                textPaint.setStrokeWidth(GalleryActionUtils.dpToPxNoActivity(6));
                canvas.drawText(textLines[ii], startPoint.x, startPoint.y, textPaint);

                gradient = new LinearGradient(startPoint.x, Math.max(0 ,startPoint.y -getLineHeight()),
                        startPoint.x, Math.max(0 ,startPoint.y -getLineHeight()) + textPaint.getTextSize(),
                        Color.parseColor("#00ffff"), Color.parseColor("#0481d0"),
                        Shader.TileMode.CLAMP);
                textPaint.setShader(gradient);
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setColor(Color.WHITE);
                textPaint.setStrokeWidth(0);
                canvas.drawText(textLines[ii], startPoint.x, startPoint.y, textPaint);
                textPaint.setShader(null);
                // Every line after the first in a piece starts back at the centred x; the first
                // line continues where the previous piece ended.
                if (ii != textLines.length - 1)
                    startPoint.x = Math.max(bounds.width() - tempRect.width() >> 1, bounds.width() - getMaxTextWidth() >> 1);
                startPoint.offset(0, getLineHeight());

            }
            // The pen ends just after the last line's trimmed text and back on that line, so the
            // next piece continues it.
            if (textLines.length > 0)
            {
                String lastLine = textLines[textLines.length - 1];
                startPoint.offset((int) textPaint.measureText(lastLine.trim()), 0);

            }
            startPoint.offset(0, -getLineHeight());

        }

    }


}
