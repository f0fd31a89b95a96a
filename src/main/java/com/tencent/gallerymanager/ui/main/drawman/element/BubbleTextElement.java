/*
 * Draws text inside a speech-bubble image. The element picks one of twenty bubble drawables by
 * shape type and chosen color, stretches it around the text area with fixed dp padding, and paints
 * it before the parent draws. setColor2 keeps the raw chosen color for picking the bitmap, and
 * hands the parent a paint color that contrasts with that bubble. The bubble bitmap is decoded
 * again on every draw and the previous one is recycled, so a color change shows on the next frame.
 * positionByGravity pushes the start point in by the same amounts the frame extends beyond the
 * text.
 */
package com.tencent.gallerymanager.ui.main.drawman.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.ViewGroup;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawHost;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.ui.main.drawman.base.TextChangeListener;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class BubbleTextElement extends TextSticker {

    /**
     * Paint color given to the parent when the yellow bubble is chosen, in place of white.
     */
    private static final int YELLOW_COLOR = Color.parseColor("#EFBA00");

    /**
     * Decoded bubble image. Each loadBubbleBitmap call recycles it and replaces it.
     */
    private Bitmap bubbleBitmap;
    /**
     * The source rect covers the whole bitmap. The destination is the text area grown by the
     * padding, and it also serves as the element's bounds.
     */
    private Rect bitmapSrcRect, bitmapDstRect;
    /**
     * Raw color last passed to setColor2, compared against the ex_gif color resources to choose
     * the bitmap variant. It stays 0 until setColor2 is called on this class, because the
     * constructor goes through super.setColor2.
     */
    private int color2;
    private ShapeType bubbleType;

    /**
     * Sets pixel sizes from dp and a white base paint, then decodes the first bubble. color2 is
     * still 0 at the loadBubbleBitmap call, so the white variant is picked unless one of the
     * resource colors equals 0.
     */
    public BubbleTextElement(Context context, ViewGroup parentView, ShapeType type, int color, DrawHost listener, TextChangeListener listener2) {
        super(context, parentView, color, listener, listener2);
        defaultTextSize = GalleryActionUtils.dpToPxNoActivity(25f);
        maxTextSize = GalleryActionUtils.dpToPxNoActivity(35f);
        setTextSize(GalleryActionUtils.dpToPxNoActivity(35f));
        textPaint.setTextSize(getTextSize());
        paint.setColor(Color.WHITE);
        this.pathType = type;

        // gravity gets the color argument minus a quarter of it, using integer division; for
        // example, 400 gives 400 - 100 = 300.
        gravity = (color - color / 4);
        bitmapSrcRect = new Rect();
        bitmapDstRect = new Rect();
        textSize = 51;

        bubbleType = type;
        loadBubbleBitmap(type);
        style = 4;

        // Calling the parent directly skips the override below, so the parent's color becomes gray
        // while color2 stays unchanged.
        super.setColor2(Color.GRAY);
    }

    /**
     * Recycles the current bitmap before decoding, so nothing may draw the old one after this
     * call. Only the four bubble shape types decode an image. Within each type, a color2 that
     * matches none of green, orange, yellow or red falls back to the white drawable.
     */
    private void loadBubbleBitmap(ShapeType type) {

        if (bubbleBitmap != null && !bubbleBitmap.isRecycled()) {
            bubbleBitmap.recycle();
        }

        if (type == ShapeType.ex_bubble_circle) {
            if (color2 == context.getResources().getColor(R.color.ex_gif_green)) {
                bubbleBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_ex_text_bubble_circle_480_green);
            } else if (color2 == context.getResources().getColor(R.color.ex_gif_orange)) {
                bubbleBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_ex_text_bubble_circle_480_orange);
            } else if (color2 == context.getResources().getColor(R.color.ex_gif_yellow)) {
                bubbleBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_ex_text_bubble_circle_480_yellow);
            } else if (color2 == context.getResources().getColor(R.color.ex_gif_red)) {
                bubbleBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_ex_text_bubble_circle_480_red);
            } else {
                bubbleBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_ex_text_bubble_circle_480_white);
            }

        } else if (type == ShapeType.ex_bubble_bomb) {
            if (color2 == context.getResources().getColor(R.color.ex_gif_green)) {
                bubbleBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_ex_text_bubble_bomb_480_green);
            } else if (color2 == context.getResources().getColor(R.color.ex_gif_orange)) {
                bubbleBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_ex_text_bubble_bomb_480_orange);
            } else if (color2 == context.getResources().getColor(R.color.ex_gif_yellow)) {
                bubbleBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_ex_text_bubble_bomb_480_yellow);
            } else if (color2 == context.getResources().getColor(R.color.ex_gif_red)) {
                bubbleBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_ex_text_bubble_bomb_480_red);
            } else {
                bubbleBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_ex_text_bubble_bomb_480_white);
            }

        } else if (type == ShapeType.ex_bubble_love) {
            if (color2 == context.getResources().getColor(R.color.ex_gif_green)) {
                bubbleBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_ex_text_bubble_love_480_green);
            } else if (color2 == context.getResources().getColor(R.color.ex_gif_orange)) {
                bubbleBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_ex_text_bubble_love_480_orange);
            } else if (color2 == context.getResources().getColor(R.color.ex_gif_yellow)) {
                bubbleBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_ex_text_bubble_love_480_yellow);
            } else if (color2 == context.getResources().getColor(R.color.ex_gif_red)) {
                bubbleBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_ex_text_bubble_love_480_red);
            } else {
                bubbleBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_ex_text_bubble_love_480_white);
            }

        } else if (type == ShapeType.ex_bubble_think) {
            if (color2 == context.getResources().getColor(R.color.ex_gif_green)) {
                bubbleBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_ex_text_bubble_think_480_green);
            } else if (color2 == context.getResources().getColor(R.color.ex_gif_orange)) {
                bubbleBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_ex_text_bubble_think_480_orange);
            } else if (color2 == context.getResources().getColor(R.color.ex_gif_yellow)) {
                bubbleBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_ex_text_bubble_think_480_yellow);
            } else if (color2 == context.getResources().getColor(R.color.ex_gif_red)) {
                bubbleBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_ex_text_bubble_think_480_red);
            } else {
                bubbleBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_ex_text_bubble_think_480_white);
            }

        }
    }

    /**
     * Reports the bubble rectangle rather than the text rectangle, so anything that reads bounds
     * sees the padded frame.
     */
    @Override
    protected Rect getBounds() {
        return bitmapDstRect;
    }

    /**
     * After the parent places the start point, this pushes it inward by the frame padding: 30dp
     * for left, 25dp for right, 27dp for top and 35dp for bottom. Corner pairs are tested before
     * single edges, so TOP|LEFT gets (30, 27) from the first branch. CENTER leaves the point as it
     * is.
     */
    @Override
    protected void positionByGravity(int gravity, Point startPoint, Rect containerBounds) {
        super.positionByGravity(gravity, startPoint, containerBounds);

        if (startPoint != null && getBounds() != null) {
            if (hasFlag(gravity, Gravity.TOP) && hasFlag(gravity, Gravity.LEFT)) {
                startPoint.set(startPoint.x + GalleryActionUtils.dpToPxNoActivity(30), startPoint.y + GalleryActionUtils.dpToPxNoActivity(27));
            } else if (hasFlag(gravity, Gravity.TOP) && hasFlag(gravity, Gravity.RIGHT)) {
                startPoint.set(startPoint.x + GalleryActionUtils.dpToPxNoActivity(25), startPoint.y + GalleryActionUtils.dpToPxNoActivity(27));
            } else if (hasFlag(gravity, Gravity.BOTTOM) && hasFlag(gravity, Gravity.LEFT)) {
                startPoint.set(startPoint.x + GalleryActionUtils.dpToPxNoActivity(30), startPoint.y + GalleryActionUtils.dpToPxNoActivity(35));
            } else if (hasFlag(gravity, Gravity.BOTTOM) && hasFlag(gravity, Gravity.RIGHT)) {
                startPoint.set(startPoint.x + GalleryActionUtils.dpToPxNoActivity(25), startPoint.y + GalleryActionUtils.dpToPxNoActivity(35));
            } else if (hasFlag(gravity, Gravity.LEFT)) {
                startPoint.set(startPoint.x + GalleryActionUtils.dpToPxNoActivity(30), startPoint.y + GalleryActionUtils.dpToPxNoActivity(27));
            } else if (hasFlag(gravity, Gravity.TOP)) {
                startPoint.set(startPoint.x + GalleryActionUtils.dpToPxNoActivity(25), startPoint.y + GalleryActionUtils.dpToPxNoActivity(27));
            } else if (hasFlag(gravity, Gravity.RIGHT)) {
                startPoint.set(startPoint.x + GalleryActionUtils.dpToPxNoActivity(25), startPoint.y + GalleryActionUtils.dpToPxNoActivity(27));
            } else if (hasFlag(gravity, Gravity.BOTTOM)) {
                startPoint.set(startPoint.x + GalleryActionUtils.dpToPxNoActivity(25), startPoint.y + GalleryActionUtils.dpToPxNoActivity(35));
            } else if (hasFlag(gravity, Gravity.CENTER)) {
                startPoint.set(startPoint.x, startPoint.y);
            }
        }
    }

    /**
     * Grows the parent's text rectangle tempRect into the bubble rectangle. At density 1, tempRect
     * (100,100,300,160) has centre (200,130) and half sizes 100 and 30, giving dst
     * (70,73,325,195). Halving uses integer division, so an odd width or height can lose one
     * pixel.
     */
    @Override
    protected void prepareRegion() {
        super.prepareRegion();
        // Requires a decoded bubbleBitmap. The source is always the full image.
        bitmapSrcRect.set(0, 0, bubbleBitmap.getWidth(), bubbleBitmap.getHeight());
        int centerX = tempRect.centerX();
        int centerY = tempRect.centerY();
        int top = centerY - tempRect.height() / 2 - GalleryActionUtils.dpToPxNoActivity(27);
        int left = centerX - tempRect.width() / 2 - GalleryActionUtils.dpToPxNoActivity(30);
        int right = centerX + tempRect.width() / 2 + GalleryActionUtils.dpToPxNoActivity(25);
        int bottom = centerY + tempRect.height() / 2 + GalleryActionUtils.dpToPxNoActivity(35);
        bitmapDstRect.set(left, top, right, bottom);
    }

    /**
     * Backed by textSize2, not textSize, so the value 51 written in the constructor does not reach
     * this getter.
     */
    @Override
    protected float getTextSize() {
        return this.textSize2;
    }

    /**
     * Keeps textPaint in step with the stored size.
     */
    @Override
    protected void setTextSize(float textSize) {
        this.textSize2 = textSize;
        textPaint.setTextSize(getTextSize());
    }

    /**
     * Returns the raw chosen color, whereas getColor2 returns the mapped paint color held by the
     * parent.
     */
    public int getColor3() {
        return color2;
    }

    @Override
    public int getColor2() {
        return super.getColor2();
    }

    /**
     * Reloads the bubble on each frame, so the variant always matches the current color2. The
     * bubble is painted only when there is text. It is painted before super.draw, so whatever the
     * parent paints lands on top of it.
     */
    @Override
    public void draw(Canvas canvas) {

        loadBubbleBitmap(bubbleType);

        if (textLines != null && !textLines.isEmpty()) {
            prepareRegion();
            canvas.drawBitmap(bubbleBitmap, bitmapSrcRect, bitmapDstRect, null);
        }
        super.draw(canvas);
    }

    /**
     * Keeps the raw color for choosing the bitmap and gives the parent a paint color that shows on
     * that bubble. A white bubble gets gray, a yellow bubble gets YELLOW_COLOR, and every other
     * choice gets white. For example, choosing ex_gif_red yields the red bubble with a white paint
     * color.
     */
    @Override
    public void setColor2(int color2) {
        this.color2 = color2;

        if (color2 == context.getResources().getColor(R.color.ex_gif_white)) {
            this.color = Color.GRAY;
        } else if (color2 == context.getResources().getColor(R.color.ex_gif_yellow)) {
            this.color = YELLOW_COLOR;
        } else {
            this.color = Color.WHITE;
        }

        super.setColor2(this.color);
    }
}
