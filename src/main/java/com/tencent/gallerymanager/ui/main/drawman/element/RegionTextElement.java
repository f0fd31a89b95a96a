/*
 * Places either a framed text block or a sequence of bitmap frames on the drawing surface,
 * depending on whether the shape type is ex_extend_text_bedeck. In text mode, prepareRegion fits
 * the font so the widest line stays within the width held in gravity, then wraps the lines in a
 * padded rectangle. In image mode, it scales the first bitmap's size into the bounds given to
 * layoutText, guided by ratio. Both modes anchor at startPoint, which the first layoutText call
 * sets and touch dragging later moves. draw recomputes the region on every frame, and nextBitmap
 * advances the frame shown.
 */
package com.tencent.gallerymanager.ui.main.drawman.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawHost;
import com.tencent.gallerymanager.ui.main.drawman.base.RegionMode;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.ui.main.drawman.base.TextChangeListener;
import com.tencent.gallerymanager.ui.main.drawman.base.TextElement;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.List;

public class RegionTextElement extends TextElement {

    /**
     * Current font size in pixels, mirrored into textPaint by setFontSize.
     */
    protected float textSize3;
    /**
     * Upper limit for the fitted font size. The constructor converts it from dp to pixels.
     */
    protected float maxTextSize = 50f;
    protected float paddingScale = 30f;
    protected int margin = 30;
    /**
     * Animation frames. All of them are drawn with the same srcRect, which is taken from the first
     * frame's size.
     */
    private ArrayList<Bitmap> bitmaps;

    private Rect srcRect, dstRect;
    /**
     * Area available to image mode: the screen rect shrunk at its right and bottom edges by
     * bedeckMargin.
     */
    private Rect boundsRect;
    /**
     * Paddings in dp around the text block in text mode. They are converted to pixels each time
     * they are used.
     */
    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;
    private int bedeckMargin = 0;
    /**
     * Finger-down position, recorded together with the startPoint at that moment to compute drag
     * offsets.
     */
    private Point touchDownPoint;
    private int startX = -1, startY = -1;
    /**
     * True only when the touch began on an element that was already selected.
     */
    private boolean dragging = false;
    private int imageWidth = 0;
    private int imageHeight = 0;
    private float scale = 1f;
    /**
     * -1 means no ratio, in which case image mode fits the bounds. Otherwise ratio scales the
     * bounds width.
     */
    private float ratio = -1;
    /**
     * Once set, later layoutText calls keep the existing bounds, source rect and start position.
     */
    private boolean ready = false;
    /**
     * Line gap in text mode, equal to a tenth of the font size.
     */
    protected int color3;
    private int frameIndex = 0;
    /**
     * Passed to positionByGravity as its gravity flags on the first layout.
     */
    private int maxLength;

    public RegionTextElement(Context context, ViewGroup parentView, int style, boolean hasMargin, ShapeType type, int color, int maxLength, float ratio, DrawHost listener) {
        super(context, parentView, RegionMode.region, type, color, listener, null);
        this.paddingScale = GalleryActionUtils.dpToPxNoActivity(30f);
        this.maxTextSize = GalleryActionUtils.dpToPxNoActivity(this.maxTextSize);
        this.margin = GalleryActionUtils.dpToPxNoActivity(this.margin);
        this.style = style;
        bitmaps = new ArrayList<>();
        this.maxLength = maxLength;
        this.ratio = ratio;
        touchDownPoint = new Point();
        boundsRect = new Rect();
        srcRect = new Rect();
        dstRect = new Rect();

        // Runs before the text-mode paint setup, which then sets both paints to gray again.
        setColor2(Color.GRAY);

        // maxTextSize already holds pixels here and goes through dpToPxNoActivity again. In text
        // mode, prepareRegion replaces this size once text exists.
        setFontSize(GalleryActionUtils.dpToPxNoActivity(maxTextSize));
        // Text mode draws with textPaint and measures the width limit with paint, so both get the
        // same size, color and left alignment.
        if (type == ShapeType.ex_extend_text_bedeck) {
            textPaint.setAntiAlias(true);
            textPaint.setColor(Color.GRAY);
            textPaint.setTextSize(getFontSize());
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setDither(true);

            paint.setAntiAlias(true);
            paint.setColor(Color.GRAY);
            paint.setTextSize(getFontSize());
            paint.setTextAlign(Paint.Align.LEFT);
        }
        if (hasMargin) {
            // Stored in dp. layoutText converts it when trimming the bounds.
            setBedeckMargin(15);
        }
    }

    /**
     * A tap is an up event within 200 ms of the down and under 10dp from where it started. The
     * duration test short-circuits the distance check.
     */
    private boolean isClick(MotionEvent event) {
        boolean isClick = (event.getEventTime() - event.getDownTime()) <= 200;
        if (isClick) {
            isClick = GalleryActionUtils.distance(event.getX(), event.getY(), touchDownPoint.x, touchDownPoint.y) < GalleryActionUtils.dpToPxNoActivity(10);
        }
        return isClick;
    }

    /**
     * Returns null when no frame has been added.
     */
    private Bitmap getCurrentBitmap() {
        if (bitmaps != null && bitmaps.size() > 0) {
            return bitmaps.get(frameIndex);
        }
        return null;
    }

    protected float getFontSize() {
        return this.textSize3;
    }

    /**
     * Width of the longest line, measured with paint when the flag is true and with textPaint
     * otherwise. textLines must be non-null, and an empty list gives 0.
     */
    private float maxTextWidth(boolean isTextWidth) {
        float maxTextWidth = 0;
        float textWidth = 0;
        for (String text : this.textLines) {
            textWidth = isTextWidth ? paint.measureText(text) : textPaint.measureText(text);
            maxTextWidth = Math.max(textWidth, maxTextWidth);
        }
        return maxTextWidth;
    }

    /**
     * Marks the element ready once it has text. In text mode, it also tells the edit listener that
     * editing finished.
     */
    @Override
    public void update() {
        if (textLines != null && textLines.size() > 0) {
            ready = true;
        }

        if (listener2 != null && pathType == ShapeType.ex_extend_text_bedeck) {
            listener2.onEditFinish();
        }
    }

    public boolean isReady() {
        return ready;
    }

    public boolean hasMultipleBitmaps() {
        return bitmaps != null && bitmaps.size() > 1;
    }

    @Override
    protected Rect getBounds() {
        return dstRect;
    }

    /**
     * Only in text mode, moves the parent-chosen start point inward by the padding for the edges
     * named in gravity. These are the same amounts prepareRegion adds around the text, and corner
     * pairs are checked before single edges. Image mode keeps the parent's placement.
     */
    @Override
    protected void positionByGravity(int gravity, Point startPoint, Rect containerBounds) {
        super.positionByGravity(gravity, startPoint, containerBounds);

        if (startPoint != null && getBounds() != null && pathType == ShapeType.ex_extend_text_bedeck) {
            if (hasFlag(gravity, Gravity.TOP) && hasFlag(gravity, Gravity.LEFT)) {
                startPoint.set(startPoint.x + GalleryActionUtils.dpToPxNoActivity(paddingLeft), startPoint.y + GalleryActionUtils.dpToPxNoActivity(paddingTop));
            } else if (hasFlag(gravity, Gravity.TOP) && hasFlag(gravity, Gravity.RIGHT)) {
                startPoint.set(startPoint.x + GalleryActionUtils.dpToPxNoActivity(paddingRight), startPoint.y + GalleryActionUtils.dpToPxNoActivity(paddingTop));
            } else if (hasFlag(gravity, Gravity.BOTTOM) && hasFlag(gravity, Gravity.LEFT)) {
                startPoint.set(startPoint.x + GalleryActionUtils.dpToPxNoActivity(paddingLeft), startPoint.y + GalleryActionUtils.dpToPxNoActivity(paddingBottom));
            } else if (hasFlag(gravity, Gravity.BOTTOM) && hasFlag(gravity, Gravity.RIGHT)) {
                startPoint.set(startPoint.x + GalleryActionUtils.dpToPxNoActivity(paddingRight), startPoint.y + GalleryActionUtils.dpToPxNoActivity(paddingBottom));
            } else if (hasFlag(gravity, Gravity.LEFT)) {
                startPoint.set(startPoint.x + GalleryActionUtils.dpToPxNoActivity(paddingLeft), startPoint.y + GalleryActionUtils.dpToPxNoActivity(paddingTop));
            } else if (hasFlag(gravity, Gravity.TOP)) {
                startPoint.set(startPoint.x + GalleryActionUtils.dpToPxNoActivity(paddingRight), startPoint.y + GalleryActionUtils.dpToPxNoActivity(paddingTop));
            } else if (hasFlag(gravity, Gravity.RIGHT)) {
                startPoint.set(startPoint.x + GalleryActionUtils.dpToPxNoActivity(paddingRight), startPoint.y + GalleryActionUtils.dpToPxNoActivity(paddingTop));
            } else if (hasFlag(gravity, Gravity.BOTTOM)) {
                startPoint.set(startPoint.x + GalleryActionUtils.dpToPxNoActivity(paddingRight), startPoint.y + GalleryActionUtils.dpToPxNoActivity(paddingBottom));
            } else if (hasFlag(gravity, Gravity.CENTER)) {
                startPoint.set(startPoint.x, startPoint.y);
            }
        }
    }

    /**
     * Bounds, source rect and start point are derived only while the element is not yet ready.
     * Every call stores the lines, recomputes the region and notifies both listeners.
     */
    @Override
    public void layoutText(List<String> textLines, Rect screenRect) {
        if (listener != null) {
            listener.onElementChanged(this);
        }

        this.textLines = textLines;

        if (!isReady()) {

            int centerX = screenRect.centerX();
            int centerY = screenRect.centerY();
            int top = centerY - screenRect.height() / 2;
            int left = centerX - screenRect.width() / 2;
            // bedeckMargin trims only the right and bottom edges, so the top-left corner stays at
            // the screen rect's corner.
            int right = centerX + screenRect.width() / 2 - GalleryActionUtils.dpToPxNoActivity(bedeckMargin);
            int bottom = centerY + screenRect.height() / 2 - GalleryActionUtils.dpToPxNoActivity(bedeckMargin);

            boundsRect.set(left, top, right, bottom);

            // The source uses the size recorded from the first bitmap added. It is not reset
            // later.
            srcRect.set(0, 0, imageWidth, imageHeight);

            prepareRegion();

            // Seeds startPoint with the screen corner, lets positionByGravity adjust a copy, and
            // writes the result back.
            Point startPoint = new Point(screenRect.left, screenRect.top);
            this.startPoint.set(startPoint.x, startPoint.y);
            positionByGravity(maxLength, startPoint, screenRect);
            this.startPoint.set(startPoint.x, startPoint.y);

            ready = true;
        }

        // Runs again so that changed lines after the first layout update the region.
        prepareRegion();
        notifyListener();
    }

    /**
     * Computes dstRect, which doubles as the bounds, for whichever mode the shape type selects.
     */
    @Override
    protected void prepareRegion() {
        if (pathType == ShapeType.ex_extend_text_bedeck) {
            if (this.textLines != null && !this.textLines.isEmpty()) {
                if (!this.isHidden()) {
                    float maxTextWidth = maxTextWidth(true);
                    float maxTextWidth2 = maxTextWidth(false);

                    // Shrinks the font when the widest line exceeds the gravity width. With
                    // gravity 600, both widths 800 and font 100, the new size is 600 / 800 * 100 =
                    // 75, capped at maxTextSize. Otherwise the font returns to maxTextSize, so it
                    // grows back once lines get shorter.
                    if (maxTextWidth > this.gravity) {
                        float newTextSize = (int) (this.gravity / maxTextWidth2 * getFontSize());
                        if (newTextSize > this.maxTextSize) {
                            newTextSize = (int) this.maxTextSize;
                        }
                        setFontSize(newTextSize);
                    } else {
                        setFontSize((int) this.maxTextSize);
                    }
                }

                // The block height is the line count times the font size plus a tenth-font gap;
                // for 2 lines at 60px, that is 2 * (60 + 6) = 132.
                this.color3 = (int) (getFontSize() / 10);
                tempRect.set(0, 0, (int) maxTextWidth(false), (int) (this.textLines.size() * (getFontSize() + color3)));
                tempRect.offset(this.startPoint.x, this.startPoint.y);
            } else {
                // With no text, the block is empty and not offset, so dstRect becomes just the
                // paddings around the origin.
                tempRect.set(0, 0, 0, 0);
            }

            int centerX = tempRect.centerX();
            int centerY = tempRect.centerY();
            int top = centerY - tempRect.height() / 2 - GalleryActionUtils.dpToPxNoActivity(paddingTop);
            int left = centerX - tempRect.width() / 2 - GalleryActionUtils.dpToPxNoActivity(paddingLeft);
            int right = centerX + tempRect.width() / 2 + GalleryActionUtils.dpToPxNoActivity(paddingRight);
            int bottom = centerY + tempRect.height() / 2 + GalleryActionUtils.dpToPxNoActivity(paddingBottom);
            dstRect.set(left, top, right, bottom);
            return;
        }

        // Without a ratio, the image is scaled by width if the bounds are wider, else by height if
        // they are taller, else shrunk by the smaller side. Bounds 1080 wide and a 540x300 image
        // give scale 2 and a 1080x600 rect.
        if (ratio == -1 || ratio > 1) {

            if (boundsRect.width() > imageWidth) {
                scale = (float) boundsRect.width() / imageWidth;
            } else if (boundsRect.height() > imageHeight) {
                scale = (float) boundsRect.height() / imageHeight;
            } else {
                if (boundsRect.width() < imageWidth) {
                    scale = (float) boundsRect.width() / imageWidth;
                } else if (boundsRect.height() < imageHeight) {
                    scale = (float) boundsRect.height() / imageHeight;
                } else {
                    scale = 1;
                }
            }

            dstRect.set(0, 0, (int) (imageWidth * scale), (int) (imageHeight * scale));
        } else if (ratio < 1) {
            // A ratio below 1 takes that fraction of the bounds width and keeps the aspect. Bounds
            // 1000 wide, ratio 0.5 and a 250x100 image give width 500, scale 0.5 and height 200.
            int newWidth = (int) (boundsRect.width() * ratio);
            int newHeight = 0;
            scale = (float) imageWidth / newWidth;
            newHeight = (int) (imageHeight / scale);
            dstRect.set(0, 0, newWidth, newHeight);
        } else {
            // The remaining case, ratio 1, fills the bounds width and keeps the aspect.
            int newWidth = boundsRect.width();
            int newHeight = 0;
            scale = (float) imageWidth / newWidth;
            newHeight = (int) (imageHeight / scale);
            dstRect.set(0, 0, newWidth, newHeight);
        }

        // Each image branch builds the rect at the origin, and this offset moves it to the start
        // point.
        dstRect.offset(this.startPoint.x, this.startPoint.y);
    }

    /**
     * In text mode, reports the current lines to the edit listener.
     */
    @Override
    public void release() {
        if (listener2 != null && pathType == ShapeType.ex_extend_text_bedeck) {
            listener2.onTextsChanged(textLines);
        }
    }

    /**
     * The first bitmap fixes imageWidth and imageHeight. Later frames are drawn using that size as
     * their source rect.
     */
    public void addBitmap(Bitmap bitmap) {
        if (bitmaps != null) {
            if (imageWidth == 0 || imageHeight == 0) {
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
            }

            bitmaps.add(bitmap);
        }
    }

    /**
     * Skips null entries.
     */
    public void addBitmaps(ArrayList<Bitmap> bitmaps) {
        if (bitmaps != null && bitmaps.size() > 0) {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null) {
                    addBitmap(bitmap);
                }
            }
        }
    }

    public int getBitmapCount() {
        if (bitmaps != null) {
            return bitmaps.size();
        }
        return 0;
    }

    /**
     * Recomputes the region on each frame so drag moves and text changes show at once. It then
     * draws the current frame and, in text mode, the lines over it.
     */
    @Override
    public void draw(Canvas canvas) {
        prepareRegion();
        Bitmap bitmap = getCurrentBitmap();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }

        if (this.textLines != null && this.textLines.size() > 0 && this.pathType == ShapeType.ex_extend_text_bedeck) {
            Paint.FontMetricsInt textFontMetricsInt = this.textPaint.getFontMetricsInt();
            int height = tempRect.height() / this.textLines.size();
            // Centres the first line in its slot, which runs from top to bottom minus the other
            // lines' heights; subtracting fm.top + fm.bottom centres the glyphs on the baseline.
            // With top 0, bottom 220, two lines of height 110, fm.top -93 and fm.bottom 24, the
            // baseline is (110 + 69) / 2 = 89.
            int textLineY = (tempRect.bottom - height * (this.textLines.size() - 1) + tempRect.top - textFontMetricsInt.bottom - textFontMetricsInt.top) / 2;
            for (int i = 0; i < this.textLines.size(); ++i) {
                String textLine = this.textLines.get(i);
                this.textPaint.setStyle(Paint.Style.FILL);
                // A zero color2 leaves textPaint's current color unchanged.
                if (getColor2() != 0) {
                    this.textPaint.setColor(getColor2());
                }
                this.textPaint.setStrokeWidth(0);
                // Each later line steps down by the font size plus the gap. Lines start at the
                // block's left edge because the paint is left-aligned.
                canvas.drawText(textLine, tempRect.left, textLineY + i * (getFontSize() + color3), textPaint);
            }
        }
    }

    /**
     * Advances to the next frame and wraps to 0 past the end. A single frame stays at 0, and an
     * empty list leaves the index untouched.
     */
    public void nextBitmap() {
        if (bitmaps != null && bitmaps.size() > 0) {
            if (bitmaps.size() == 1) {
                frameIndex = 0;
            } else {
                ++frameIndex;
                if (frameIndex >= bitmaps.size() || frameIndex < 0) {
                    frameIndex = 0;
                }
            }
        }
    }

    /**
     * Reports ex_extend_bedeck to the host as the selected type.
     */
    protected void notifyListener() {
        if (getListener() != null) {
            getListener().onTypeSelected(ShapeType.ex_extend_bedeck);
        }
    }

    public void setBedeckMargin(int bedeckMargin) {
        this.bedeckMargin = bedeckMargin;
    }

    public void setEditListener(TextChangeListener listener) {
        this.listener2 = listener;
    }

    /**
     * Values are in dp. prepareRegion and positionByGravity convert them when used.
     */
    public void setPaddings(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    /**
     * Applies the value as the text paint's color. setColor2 calls it with the mapped color.
     */
    @Override
    public void setSize(int textSize) {
        this.textPaint.setColor(textSize);
    }

    protected void setFontSize(float textSize) {
        this.textSize3 = textSize;
        textPaint.setTextSize(textSize);
    }

    /**
     * Lays out with no text. Only the first layout uses this rect, because ready stays true
     * afterwards.
     */
    public void setBounds(Rect screenRect) {
        layoutText(null, screenRect);
    }

    /**
     * Always returns true, so every event is consumed.
     */
    @Override
    protected boolean handleTouch(MotionEvent event) {

        boolean click = false;
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownPoint.set((int) x, (int) y);
                startX = this.startPoint.x;
                startY = this.startPoint.y;
                dragging = false;

                // dragging is set only for a touch on an element that was already selected. The
                // first touch only selects it.
                if (selected) {
                    dragging = true;
                }

                setSelected(true);
                notifyTypeChanged(ShapeType.ex_text);
                break;
            case MotionEvent.ACTION_MOVE:
                // The element follows the finger. A down at (100,100) with start (50,50), moving
                // to (130,90), gives deltas -30 and 10 and a new start of (80,40).
                float deltaX = touchDownPoint.x - x;
                float deltaY = touchDownPoint.y - y;
                this.startPoint.set(startX - (int) deltaX, startY - (int) deltaY);
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                click = isClick(event);
                // Only a quick tap on an element that was already selected, with an edit listener
                // set, calls release.
                if (click && dragging && listener2 != null) {
                    release();
                }
                notifyListener();
                break;
        }

        return true;
    }

    /**
     * Maps white to gray, then stores the color through the parent and also applies it to
     * textPaint.
     */
    @Override
    public void setColor2(int color) {
        if (color == context.getResources().getColor(R.color.ex_gif_white)) {
            color = Color.GRAY;
        }

        super.setColor2(color);
        setSize(color);
    }
}
