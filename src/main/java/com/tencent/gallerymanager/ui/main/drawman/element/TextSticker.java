/*
 * Draws editable lines of text as a sticker that can be moved by touch and auto-sized to a width
 * limit. layoutText receives the lines and a layout rectangle, places the text on first layout,
 * and ends the editing phase. prepareRegion picks a text size and computes the text rectangle
 * tempRect at startPoint; draw recomputes it before painting each line with an optional black
 * outline. handleTouch drags startPoint, and a quick tap on an already selected sticker hands the
 * lines back through listener2.onTextsChanged. The current size lives in textSize2 and textPaint,
 * while paint keeps the size set in the constructor.
 */
package com.tencent.gallerymanager.ui.main.drawman.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tencent.gallerymanager.ui.main.drawman.base.DrawHost;
import com.tencent.gallerymanager.ui.main.drawman.base.RegionMode;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.ui.main.drawman.base.TextChangeListener;
import com.tencent.gallerymanager.ui.main.drawman.base.TextElement;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.List;

public class TextSticker extends TextElement {
    /**
     * These sizes are in dp here and are converted by dpToPxNoActivity in the constructor.
     */
    protected float maxTextSize = 80;
    protected float defaultTextSize = 30;
    protected int padding = 30;
    /**
     * True from the start of layoutText until finishEditing; draw paints nothing while it is set.
     */
    private boolean editing = false;
    /**
     * Set when a down lands on a sticker that is already selected; a quick tap then releases the
     * text.
     */
    private boolean moved = false;
    /**
     * startPoint at the moment of the last down, used as the base of a drag.
     */
    private int startX = -1;
    private int startY = -1;
    protected int lineSpacing;
    /**
     * Becomes true once update sees non-empty lines and is never cleared in this class; after
     * that, layoutText keeps the current position.
     */
    private boolean textReady = false;
    /**
     * Current text size, kept apart from the inherited textSize field that positionByGravity
     * receives.
     */
    protected float textSize2;

    public TextSticker(Context context, ViewGroup container, int padding, DrawHost hMosaicBrush, TextChangeListener textChangeListener) {
        super(context, container, RegionMode.region, ShapeType.ex_text, padding, hMosaicBrush, textChangeListener);

        defaultTextSize = GalleryActionUtils.dpToPxNoActivity(defaultTextSize);
        maxTextSize = GalleryActionUtils.dpToPxNoActivity(maxTextSize);
        this.padding = (int) GalleryActionUtils.dpToPxNoActivity(this.padding);
        this.setTextSize(GalleryActionUtils.dpToPxNoActivity(maxTextSize));
        // gravity, the width limit for the widest line in prepareRegion, is the padding argument
        // minus the converted padding field.
        this.gravity = padding - this.padding;

        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(getTextSize());
        textPaint.setTextAlign(Paint.Align.LEFT);

        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextSize(getTextSize());
        paint.setTextAlign(Paint.Align.LEFT);

        style = 2;
        textSize = 48;
    }

    private boolean isTap(MotionEvent event) {
        // A tap is an up within 200 ms of its down and less than 10 dp (via dpToPxNoActivity) from
        // the down point stored in endPoint.
        return event.getEventTime() - event.getDownTime() <= 200 && GalleryActionUtils.distance(event.getX(), event.getY(),
                endPoint.x, endPoint.y) < GalleryActionUtils.dpToPxNoActivity(10.0F);
    }

    /**
     * Returns the width of the widest line, measured with paint or textPaint; an empty list gives
     * 0.
     */
    private float measureMaxWidth(boolean asMeasurePaint) {
        float maxWidth = 0;
        for (String line : textLines) {
            float bw = asMeasurePaint ? paint.measureText(line) : textPaint.measureText(line);
            maxWidth = Math.max(bw, maxWidth);
        }
        return maxWidth;
    }

    @Override
    public void update() {
        if (textLines != null && textLines.size() > 0) {
            textReady = true;
        }
        if (null != listener2) {
            listener2.onEditFinish();
        }
    }

    @Override
    protected Rect getBounds() {
        return tempRect;
    }

    @Override
    public void layoutText(List<String> texts, Rect rect) {
        textLines = texts;
        editing = true;
        // Null or empty text, or a missing rectangle, locks the sticker instead of laying it out.
        boolean valid = texts != null && !texts.isEmpty() && rect != null;
        if (valid) {
            locked = false;

            // Only the first layout places the text; once textReady is set, later edits keep the
            // current startPoint.
            if (!isTextReady()) {
                Point position = new Point(rect.left, rect.top);
                startPoint.set(position.x, position.y);
                // prepareRegion runs before positionByGravity so that the text size and tempRect
                // match the new lines at the rectangle's corner.
                prepareRegion();
                positionByGravity(textSize, position, rect);
                startPoint.set(position.x, position.y);
            }
        } else {
            locked = true;
        }
        prepareRegion();
        // finishEditing clears editing, so draw resumes after every layout.
        finishEditing();
    }

    @Override
    protected void prepareRegion() {
        // No lines means an empty tempRect at the origin, and no size is chosen.
        if (tempRect == null || textLines == null || textLines.isEmpty()) {
            if (tempRect != null) {
                tempRect.set(0, 0, 0, 0);
            }
            return;
        }
        if (!isHidden()) {
            // paint keeps its constructor text size, so the overflow test uses that fixed size
            // while the scale factor uses textPaint's current size.
            float maxTextWidth = measureMaxWidth(true);
            float maxTextWidth2 = measureMaxWidth(false);

            // textSize等于 [按照比例缩放到合适大小后所得的文字大小] 和 [字号的上限（maxTextSize）] 中的较小值
            float fixedTextSize = 0;
            if (maxTextWidth > gravity) {
                // Example: size 100, gravity 540 and a widest line of 600 give 90, which is then
                // capped at maxTextSize.
                fixedTextSize = (int) (getTextSize() * ((float) gravity / maxTextWidth2));
                if (fixedTextSize > maxTextSize) {
                    fixedTextSize = (int) maxTextSize;
                }

            } else {
                fixedTextSize = (int) maxTextSize;
            }
            setTextSize(fixedTextSize);

        }
        // Each line takes the text size plus a tenth as spacing: size 90 gives spacing 9, and
        // three lines give a height of 297.
        lineSpacing = (int) (getTextSize() / 10);
        int width = (int) (measureMaxWidth(false));
        int height = (int) ((getTextSize() + lineSpacing) * textLines.size());

        tempRect.set(0, 0, width, height);
        // The rectangle is anchored at startPoint, which drags move.
        tempRect.offset(startPoint.x, startPoint.y);
    }

    @Override
    public void release() {
        if (null != listener2) {
            listener2.onTextsChanged(textLines);
        }
    }

    /**
     * Returns textSize2, not the inherited textSize.
     */
    protected float getTextSize() {
        return textSize2;
    }

    public boolean isTextReady() {
        return textReady;
    }

    /**
     * Ends the editing phase so draw paints again, and reports ex_text to the listener if one is
     * set.
     */
    public void finishEditing() {
        editing = false;
        if (getListener() != null) {
            getListener().onTypeSelected(ShapeType.ex_text);
        }
    }

    protected void setTextSize(float textSize) {
        this.textSize2 = textSize;
        // Only textPaint follows the new size; paint keeps its own.
        textPaint.setTextSize(textSize);
    }

    @Override
    protected boolean handleTouch(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                endPoint.set((int) x, (int) y);
                // Snapshots the text origin so moves are applied relative to where the drag began.
                startX = startPoint.x;
                startY = startPoint.y;
                // A second down on an already selected sticker marks it for release on a tap.
                if (selected) {
                    moved = true;
                }
                setSelected(true);
                notifyTypeChanged(ShapeType.ex_text);
                break;
            case MotionEvent.ACTION_MOVE:
                float dXTotal = endPoint.x - x;
                float dYTotal = endPoint.y - y;
                // Example: start (100,200), down at (50,50) and finger at (80,40) move the text to
                // (130,190).
                startPoint.set(startX - (int) dXTotal, startY - (int) dYTotal);
                break;
            case MotionEvent.ACTION_UP:
                // A quick tap on a sticker that was already selected sends the lines back through
                // release.
                if (isTap(event)) {
                    if (moved) {
                        if (listener2 != null) {
                            release();
                        }
                    }
                }
                // Every up ends editing and reports ex_text, whether or not it was a tap.
                finishEditing();
                break;
        }
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (editing) {
            return;
        }
        // Recomputed on each draw, since drags move startPoint and the size depends on the lines.
        prepareRegion();
        if ((textLines != null && textLines.size() > 0)) {
            Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
            // Centres the first baseline in the first line slot: top 100, height 300, three lines,
            // fm.top -40 and fm.bottom 10 give (400 - 200 + 100 - 10 + 40) / 2 = 165.
            int yOffset = (tempRect.bottom - tempRect.height() / textLines.size() * (textLines.size() - 1) + tempRect.top - fm.bottom - fm.top) / 2;
            for (int i = 0; i< textLines.size(); i++) {
                String text = textLines.get(i);
                // Saved so the fill pass restores the colour that the outline pass replaced.
                int fillColor = textPaint.getColor();
                // For ex_text only, a 4 dp black outline is drawn first, under the fill.
                if (pathType == ShapeType.ex_text) {
                    textPaint.setStyle(Paint.Style.STROKE);
                    textPaint.setColor(Color.BLACK);
                    textPaint.setStrokeWidth(GalleryActionUtils.dpToPxNoActivity(4.0F));
                    canvas.drawText(text, tempRect.left, yOffset + i * (getTextSize() + lineSpacing), textPaint);
                }
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setColor(fillColor);
                // A colour of 0 keeps the paint colour from before the outline.
                if (getColor2() != 0) {
                    textPaint.setColor(getColor2());
                }
                textPaint.setStrokeWidth(0);
                canvas.drawText(text, tempRect.left, yOffset + i * (getTextSize() + lineSpacing), textPaint);
            }
        }
    }

    @Override
    public void setSize(int size) {
        // The argument is used as the text colour.
        textPaint.setColor(size);
    }

    @Override
    public void setColor2(int c) {
        super.setColor2(c);
        // Applies the new colour to textPaint as well.
        setSize(c);
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            super.setSelected(selected);
        } else if (editing) {
            finishEditing();
        } else {
            // A full deselect clears moved, so the next tap on the sticker only selects it.
            moved = false;
            super.setSelected(selected);
        }
    }
}
