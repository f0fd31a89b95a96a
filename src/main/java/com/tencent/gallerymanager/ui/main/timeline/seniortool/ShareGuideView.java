/*
 * Draws a full-screen translucent mask with a rounded hole around a highlighted rectangle, and
 * swallows every touch while it is shown. The construction steps must run in order:
 * readScreenSize, then initPaint. initPaint sizes the mask bitmap from the screen metrics, fills
 * it with maskColor once, and builds the paint that cuts the hole. Nothing is drawn until
 * setHighLightRect supplies a rectangle.
 */
package com.tencent.gallerymanager.ui.main.timeline.seniortool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class ShareGuideView extends View {


    private Paint maskPaint;
    private Bitmap maskBitmap;
    private Canvas maskCanvas;

    private int screenWidth;
    private int screenHeight;
    private Rect highlightRect;
    public int blurType = 0;// 0:质感；1:模糊； 2:镂空
    private Context mContext;
    /**
     * An ARGB value with alpha 0x77, about 47% opaque black.
     */
    private int maskColor = 0x77000000;
    private int padding = 5;
    private int margin = 0;
    private View contentView;

    public ShareGuideView(Context context) {
        this(context, null);
    }

    private void readScreenSize(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The context must be an Activity, or this cast throws. initPaint also casts getContext to
        // Activity.
        WindowManager wm = ((Activity) context).getWindowManager();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int widthAndHeight[] = new int[]{displayMetrics.widthPixels, displayMetrics.heightPixels};
        screenWidth = widthAndHeight[0];
        screenHeight = widthAndHeight[1];
    }

    public ShareGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        readScreenSize(mContext);
        initPaint(mContext);
    }

    private void initPaint(Context context) {
        contentView = ((Activity) getContext()).findViewById(android.R.id.content);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        //新建一个alpha图层
        maskPaint.setARGB(0, 255, 0, 0);
        //设置图像混合模式,显示下层图像
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        //设置高斯模糊效果
        BlurMaskFilter.Blur blur = null;
        // blurType is read only here, during construction, while it still holds its default 0.
        // Assigning it afterwards does not change the paint.
        switch (blurType) {
            default:
            case 0:
                blur = BlurMaskFilter.Blur.SOLID;
                break;
            case 1:
                blur = BlurMaskFilter.Blur.NORMAL;
                break;
            case 2:
                blur = BlurMaskFilter.Blur.SOLID;
                break;
        }
        // The filter softens the edge of the hole over a 15-pixel radius.
        maskPaint.setMaskFilter(new BlurMaskFilter(15, blur));
        // The bitmap is the size of the display metrics and is painted once. A later size or
        // rotation change does not redraw it.
        maskBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_4444);
        maskCanvas = new Canvas(maskBitmap);
        maskCanvas.drawColor(maskColor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch, so views underneath get no events while this view
        // is on screen.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (highlightRect == null) {
            return;
        }
        canvas.drawBitmap(maskBitmap, 0, 0, null);
        // The hole grows by padding plus margin on each side. With padding 5 and margin 0, a rect
        // (100,200,300,260) becomes (95,195,305,265) with 20-pixel corner radii. Because the paint
        // uses DST_IN and alpha 0, the area it covers is made transparent instead of being painted
        // over.
        canvas.drawRoundRect(new RectF(highlightRect.left - padding - margin,
                        highlightRect.top - padding - margin,
                        highlightRect.right + padding + margin,
                        highlightRect.bottom + padding + margin),
                20, 20, maskPaint);
    }

    public void setHighLightRect(Rect rect) {
        // The rect is kept by reference and invalidate triggers onDraw. Passing null hides the
        // mask, since onDraw then draws nothing.
        highlightRect = rect;
        invalidate();
    }
}
