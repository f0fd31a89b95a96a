/*
 * Draws text that can collapse to a line limit and expand on a click. On the first measure with
 * non-empty text, layoutText wraps it with a StaticLayout and records each line. It then works out
 * the collapsed and expanded heights and how to shorten the last visible line, and the height
 * animates up from 0. Clicks switch collapsedLines between the limit and the full line count and
 * animate viewHeight through an ObjectAnimator whose setter requests layout. onDraw then draws
 * collapsedLines lines.
 */
package com.tencent.gallerymanager.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.gallerymanager.StyleableAttrs;

import java.util.ArrayList;
import java.util.List;

public class ExpandTextView extends View implements View.OnClickListener{
    private int maxLines; // TextView最大行数 -1无限制
    private int animDuration; // 展开动画持续时间
    private int textSize; // 文字尺寸
    private int textColor; // 文字色值
    private Drawable expandIcon;
    private Drawable collapseIcon;
    private int iconWidth;
    private int iconHeight;

    private StaticLayout layout;
    /**
     * One GridItemInfo per line, used as a holder. title holds the line text, index the baseline
     * plus top padding, row the line height and progress the line width. photoCount and column
     * hold the line's top and bottom.
     */
    private List<GridItemInfo> lines = new ArrayList<>();
    private TextPaint textPaint;
    private String text;
    private String ellipsis = "...";
    private float ellipsisWidth;
    /**
     * Last visible line when collapsed; when truncated, the prefix that leaves room for the
     * ellipsis and icon.
     */
    private String truncatedText;
    private float ellipsisX;
    private boolean truncated = false;
    private boolean showIcon = false;
    private int collapsedHeight;
    private int expandedHeight;
    /**
     * Equals maxLines when collapsed and lines.size() when expanded; onClick tells the states
     * apart by this.
     */
    private int collapsedLines;
    private int viewHeight;
    private boolean firstMeasure = true;

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 加载自定义属性值
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.ExpandTextView);
        maxLines = typedArray.getInt(4, -1);
        animDuration = typedArray.getInt(0, 300);
        textSize = typedArray.getDimensionPixelSize(7, 14);
        textColor = typedArray.getColor(6, 14);
        iconWidth = typedArray.getDimensionPixelSize(2,14);
        iconHeight = typedArray.getDimensionPixelSize(1,14);
        expandIcon = typedArray.getDrawable(3);
        collapseIcon = typedArray.getDrawable(5);
        typedArray.recycle();
        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextSize(textSize);
    }

    /**
     * Draws at the drawable's intrinsic size. Non-opaque drawables get ARGB_8888 to keep alpha;
     * opaque ones use RGB_565.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // 取 drawable 的长宽
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // 取 drawable 的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scales from intrinsic to requested size; a 28x28 drawable drawn at 14x14 uses factor 0.5 on
     * both axes.
     */
    public static Bitmap drawableToScaledBitmap(Drawable drawable,int width,int height){
        if(drawable == null) return null;
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap oldBitmap = drawableToBitmap(drawable);
        Matrix matrix = new Matrix();
        float scaleWidth = ((float)width) / w;
        float scaleHeight = ((float)height) / h;
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(oldBitmap,0,0,w,h,matrix,true);
    }

    private synchronized void layoutText(String text, int width){
        layout = new StaticLayout(text,textPaint,width - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL,1,0,true);
        int lineCount = layout.getLineCount();
        // -1, or a limit above the line count, becomes the line count: with 5 lines, a limit of 8
        // becomes 5 and a limit of 3 stays 3. maxLines keeps the clamped value.
        maxLines = (maxLines == -1 || maxLines > lineCount) ? lineCount : maxLines;
        collapsedHeight = 0;
        expandedHeight = 0;
        List<GridItemInfo> newLines = new ArrayList<>();
        int textHeight = 0;
        for(int i = 0;i < lineCount;i++){
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            GridItemInfo item = new GridItemInfo();
            item.setPadding(start);
            item.setSpacing(end - 1);
            item.setTitle(text.substring(start,end));
            item.setPhotoCount(layout.getLineTop(i));
            item.setColumn(layout.getLineBottom(i));
            item.setIndex(layout.getLineBaseline(i) + getPaddingTop());
            float lineWidth = layout.getLineWidth(i);
            item.setProgress(lineWidth);
            item.setRow(item.getColumn() - item.getPhotoCount());
            newLines.add(item);
            // With 5 lines of 20px and a limit of 3, collapsedHeight sums to 60 and textHeight to
            // 100, before padding.
            if(i < maxLines){
                collapsedHeight += item.getRow();
            }
            textHeight += item.getRow();
        }
        collapsedHeight += getPaddingTop() + getPaddingBottom();
        expandedHeight += getPaddingTop() + getPaddingBottom();
        ellipsisWidth = textPaint.measureText(ellipsis);
        // Only text over the limit gets an ellipsis or icon, and the icon needs both drawables.
        if(maxLines < lineCount){
            showIcon = (expandIcon != null && collapseIcon != null);
            float lastLineWidth = newLines.get(maxLines - 1).getProgress();
            float viewWidth = width - getPaddingLeft() - getPaddingRight();
            float minWidth = ellipsisWidth + (showIcon?iconWidth:0);
            String lastLine = newLines.get(maxLines - 1).getTitle();
            // The line is cut when the room left is smaller than the ellipsis plus icon. With an
            // inner width of 300, a 290px line, a 20px ellipsis and a 14px icon, 10 < 34.
            // Characters then drop from the end until the prefix is at most 266px.
            if(viewWidth - lastLineWidth < minWidth){
                truncated = true;
                truncatedText = "";
                ellipsisX = getPaddingLeft();
                // Stops at i = 1, so a kept prefix has at least one character. If nothing fits,
                // truncatedText is empty and ellipsisX is the left padding.
                for(int i = lastLine.length()-1;i > 0;i--){
                    String subLastLine = lastLine.substring(0,i);
                    float lineWidth = textPaint.measureText(subLastLine);
                    if(viewWidth - lineWidth >= minWidth){
                        ellipsisX = lineWidth + getPaddingLeft();
                        truncatedText = subLastLine;
                        break;
                    }
                }
            }else{
                truncatedText = lastLine;
                truncated = false;
            }
        }else{
            showIcon = false;
            truncated = false;
        }
        expandedHeight += textHeight + ((expandIcon != null && showIcon)?iconHeight:0);
        // Text within the limit shows fully; otherwise the view starts collapsed.
        viewHeight = (maxLines == lineCount)?expandedHeight:collapsedHeight;
        collapsedLines = maxLines;
        lines = newLines;
        if(viewHeight < expandedHeight){
            this.setClickable(true);
            this.setOnClickListener(this);
        }else{
            this.setClickable(false);
        }
    }

    private void animateHeight(int startHeight,int endHeight){
        // Drives the "viewHeight" property through setViewHeight on each animation frame.
        ObjectAnimator animator = ObjectAnimator.ofInt(this,"viewHeight",new int[]{startHeight,endHeight});
        animator.setDuration(animDuration);
        animator.start();
    }

    public String getText() {
        return text;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    @Override
    public void onClick(View v) {
        if(maxLines == lines.size()) return;
        // collapsedLines changes before the animation, so onDraw shows the new line set while the
        // height moves.
        if(collapsedLines == maxLines){
            collapsedLines = lines.size();
            animateHeight(collapsedHeight,expandedHeight);
        }else if(collapsedLines == lines.size()){
            collapsedLines = maxLines;
            animateHeight(expandedHeight,collapsedHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(lines.size() == 0) return;
        for(int i = 0;i < collapsedLines;i++){
            GridItemInfo item = lines.get(i);
            if(i < collapsedLines-1){
                canvas.drawText(item.getTitle(),getPaddingLeft(),item.getIndex(),textPaint);
            }else if(collapsedLines == maxLines && maxLines < lines.size()){
                if(truncated){
                    canvas.drawText(ellipsis,ellipsisX,item.getIndex(),textPaint);
                }
                canvas.drawText(truncatedText,getPaddingLeft(),item.getIndex(),textPaint);
                if(showIcon){
                    int dstLeft = getWidth() - iconWidth - getPaddingRight();
                    int dstTop = getHeight() - iconHeight - getPaddingBottom();
                    canvas.drawBitmap(drawableToScaledBitmap(collapseIcon,iconWidth,iconHeight),dstLeft,dstTop,null);
                }
            }else if(collapsedLines == lines.size()){
                canvas.drawText(item.getTitle(),getPaddingLeft(),item.getIndex(),textPaint);
                if(showIcon){
                    int dstLeft = getWidth() - iconWidth - getPaddingRight();
                    int dstTop = getHeight() - iconHeight - getPaddingBottom();
                    canvas.drawBitmap(drawableToScaledBitmap(expandIcon,iconWidth,iconHeight),dstLeft,dstTop,null);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only the first measure with text lays it out, so text set later is not re-wrapped.
        if(firstMeasure && !TextUtils.isEmpty(text)){
            firstMeasure = false;
            layoutText(text,width);
            animateHeight(0,viewHeight);
        }else{
            setMeasuredDimension(widthMeasureSpec,MeasureSpec.makeMeasureSpec(viewHeight,MeasureSpec.EXACTLY));
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setViewHeight(int viewHeight) {
        // requestLayout makes onMeasure pick up the new height on each animation step.
        this.viewHeight = viewHeight;
        requestLayout();
    }
}
