/*
 * Lets the user place, edit, move and resize a block of text on a drawing. Positions and sizes are
 * kept in image coordinates, converted through the DrawHost listener. A first touch while
 * unselected and not hidden sets the anchor and opens an overlay EditText in the container. When
 * editing ends, the typed lines are read back, measured into textBounds, and painted by draw in
 * place of the EditText. While isHidden() is true, a gesture that starts on the bottom-right
 * handle of a selected block changes textSize; any other gesture drags the block from startPoint.
 * A quick tap after pressing an already selected block reopens the editor.
 */
package com.tencent.gallerymanager.ui.main.drawman.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawHost;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawPath;
import com.tencent.gallerymanager.ui.main.drawman.base.RegionMode;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.List;

/**
 * 文本涂鸦工具，需要根据屏幕坐标来绘制指示点和文本。
 */
public class TextSelectTool extends DrawPath {
    /**
     * Current text split into lines, read back from the EditText; draw paints nothing while this
     * is null or empty.
     */
    private List<String> lines;
    /**
     * True while the overlay editor is shown, so draw skips painting and setSelected(false)
     * finishes editing instead of deselecting.
     */
    private boolean editing = false;
    /**
     * Set when a gesture starts on the corner handle, so that move and up events keep going to
     * handleScaleTouch until the up event clears it.
     */
    private boolean dragging = false;
    private ViewGroup container;

    /**
     * Image-space top-left of the text box; updateBoxRect shifts textBounds by these values.
     */
    private float offsetX;
    private float offsetY;

    private float textSize;
    private Paint textPaint;

    private int borderWidth;
    private Paint borderPaint;

    private Paint pointOuterPaint;
    private Paint pointInnerPaint;

    private Path outerPath;
    private Path innerPath;

    private float outerRadius;
    private float innerRadius;

    /**
     * Committed top-left of the box; each ACTION_UP advances it by the drag displacement, and
     * moves are measured from it.
     */
    private Point startPoint;
    /**
     * Image-space point where the current move gesture went down.
     */
    private Point pressPoint;
    /**
     * Previous image-space point of a resize gesture, so each move adds only the step since the
     * last event.
     */
    private Point lastPoint;

    private int lineSpacing = 0;

    /**
     * textBounds is the box size at the origin; boxRect is that size moved to offsetX/offsetY, and
     * it is what gets drawn and hit-tested.
     */
    private Rect textBounds;
    private Rect boxRect;

    /**
     * One editor is added to the container and shown or hidden rather than recreated; it is
     * removed only when editing ends with no text.
     */
    private EditText editText;
    private int textPadding;
    /**
     * Reused by showEditor, whose left and top margins place the editor at a display position
     * inside the container.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private FrameLayout.LayoutParams editParams;

    /**
     * Set when a down event lands on an already selected block; combined with a quick tap on
     * release, it makes handleTouch reopen the editor.
     */
    private boolean pendingEdit = false;

    /**
     * Every dp or dimension size is divided by scalableRatio, e.g. 18dp at 3 px/dp with a ratio of
     * 1.5 gives a textSize of 54 / 1.5 = 36.
     */
    public TextSelectTool(Context context, ViewGroup container, float scalableRatio, DrawHost listener) {
        super(context, container, RegionMode.region, ShapeType.text, listener);
        this.container = container;
        // 画笔。
        textSize = GalleryActionUtils.dpToPxNoActivity(18) / scalableRatio;
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setShadowLayer(2 / scalableRatio, 3 / scalableRatio, 3 / scalableRatio, Color.argb(0x90, 0, 0, 0));
        // 边框画笔。
        borderWidth = (int) (this.context.getResources().getDimensionPixelSize(R.dimen.draw_select_rect_width) / scalableRatio);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(this.context.getResources().getColor(R.color.draw_select_rect_bg_color));
        // 外轮廓绘制画笔。
        pointOuterPaint = new Paint();
        pointOuterPaint.setAntiAlias(true);
        pointOuterPaint.setColor(Color.WHITE);
        pointOuterPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pointOuterPaint.setStrokeWidth(GalleryActionUtils.dpToPxNoActivity(1) / scalableRatio);

        pointInnerPaint = new Paint();
        pointInnerPaint.setAntiAlias(true);
        pointInnerPaint.setColor(getContext().getResources().getColor(R.color.draw_select_pointer_color));
        pointInnerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pointInnerPaint.setStrokeWidth(GalleryActionUtils.dpToPxNoActivity(1) / scalableRatio);

        outerPath = new Path();
        innerPath = new Path();
        outerRadius = this.context.getResources().getDimensionPixelSize(R.dimen.draw_select_point_out_radio) / scalableRatio;
        innerRadius = this.context.getResources().getDimensionPixelSize(R.dimen.draw_select_point_in_radio) / scalableRatio;
        // 其他。
        startPoint = new Point();

        pressPoint = new Point();
        lastPoint = new Point();

        // region is inherited from DrawPath and is reused by hitTest for its containment check.
        region = new Region();
        textBounds = new Rect();
        boxRect = new Rect();

        editText = new EditText(context);
        editText.setTextColor(Color.RED);
        editText.setShadowLayer(2 / scalableRatio, 3 / scalableRatio, 2 / scalableRatio, Color.argb(0x90, 0, 0, 0));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        editText.setMinimumWidth((int) (GalleryActionUtils.dpToPxNoActivity(100) / scalableRatio));
        this.textPadding = (int) (GalleryActionUtils.dpToPxNoActivity(7) / scalableRatio);
        editText.setPadding(this.textPadding, this.textPadding, this.textPadding, this.textPadding);
        editText.setBackgroundResource(R.drawable.shape_draw_select_rect_bg);
        editParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The editor joins the container now but stays invisible until showEditor makes it
        // visible.
        this.container.addView(editText, editParams);
        editText.setVisibility(View.INVISIBLE);
    }

    /**
     * 获取右下角的控制点选中的大小边框
     * 需要考虑缩放的因素
     *
     * @return 选中边框大小
     */
    private int getBoxSize() {
        // Height the editor needs on screen: text plus top and bottom padding, scaled by the host
        // ratio but never below 1. For example, textSize 36 and padding 14 give 64, which becomes
        // 128 at ratio 2 and stays 64 at ratio 0.5.
        int size = (int) textSize + textPadding * 2;
        float scale = getListener().getScaleRatio();
        if (scale < 1.0f) {
            scale = 1.0f;
        }
        return (int) (size * scale);
    }

    private boolean isTapNearPoint(MotionEvent event) {
        // Counts as a tap only if the gesture lasted at most 200 ms and ended, in image
        // coordinates, less than 10dp (unscaled) from pressPoint.
        long duration = event.getEventTime() - event.getDownTime();

        float x = event.getX();
        float y = event.getY();
        if (getListener() != null) {
            x = getListener().toImageX(x);
            y = getListener().toImageY(y);
        }
        if (duration <= 200 && GalleryActionUtils.distance(x, y, pressPoint.x, pressPoint.y) < GalleryActionUtils.dpToPxNoActivity(10)) {
            return true;
        }
        return false;
    }

    /**
     * 绘制外径和内径的控制点。
     *
     * @param canvas 画布。
     */
    private void drawCornerHandles(Canvas canvas) {
        // The paths are reused across frames, so they are reset first; otherwise circles from
        // earlier box positions would pile up. Both circles centre on the box's bottom-right
        // corner, the point isNearCorner tests.
        outerPath.reset();
        innerPath.reset();
        outerPath.addCircle(boxRect.right, boxRect.bottom, outerRadius, Path.Direction.CW);
        innerPath.addCircle(boxRect.right, boxRect.bottom, innerRadius, Path.Direction.CW);
        canvas.drawPath(outerPath, pointOuterPaint);
        canvas.drawPath(innerPath, pointInnerPaint);
    }

    /**
     * 完成编辑，读取输入的文字等等。
     */
    private void finishEditing() {
        editing = false;
        editText.setVisibility(View.INVISIBLE);
        // With text, the box is re-measured and the editor's minimum width reduced to 18dp. With
        // none, notifyPathReplaced gets this tool, the editor leaves the container, and the base
        // class is deselected directly.
        lines = GalleryActionUtils.getTextLines(editText);

        InputMethodManager imm = (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        if (lines != null && lines.size() > 0) {
            updateTextBounds();
            editText.setMinimumWidth(GalleryActionUtils.dpToPxNoActivity(18));
        } else {
            notifyPathReplaced(this);
            container.removeView(this.editText);
            super.setSelected(false);
        }
    }

    /**
     * Converts the screen point to image coordinates and checks it against the bottom-right corner
     * of boxRect, where the resize handle is drawn.
     */
    private boolean isNearCorner(float sx, float sy) {
        if (getListener() != null) {
            sx = getListener().toImageX(sx);
            sy = getListener().toImageY(sy);
        }
        return isWithinTouchSlop(sx, sy, boxRect.right, boxRect.bottom);
    }

    /**
     * 显示文本编辑窗口。
     *
     * @param x 显示位置。
     * @param y 显示位置。
     */
    private void showEditor(int x, int y) {
        editing = true;
        // Rebuilds the editable text by joining lines with newlines and no trailing one, so
        // ["ab","cd"] becomes "ab\ncd"; with no lines the editor starts empty.
        StringBuilder builder = new StringBuilder();
        if (lines != null && lines.size() > 0) {
            for (int i = 0; i < lines.size(); i++) {
                builder.append(lines.get(i));
                if (i != lines.size() - 1) {
                    builder.append("\n");
                }
            }
        }
        editText.setText(builder.toString());
        editText.setSelection(editText.getText().length());
        // x and y are display coordinates, applied as margins within the container.
        editParams.setMargins(x, y, 0, 0);
        editText.setLayoutParams(editParams);
        editText.setVisibility(View.VISIBLE);
        float ratio = 1.0f;
        if (getListener() != null) {
            ratio = getListener().getScaleRatio();
        }
        // textSize is in image pixels, so it is multiplied by the host scale ratio for the
        // on-screen editor; e.g. 36 at ratio 2 shows at 72px.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * ratio);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void updateTextBounds() {
        // Width is the widest line from getTextBounds plus padding on both sides; height is
        // textSize plus lineSpacing per line, plus padding. E.g. textSize 40, padding 10, two
        // lines with the widest 120 give spacing 4, width 140 and height 44*2+20 = 108. With null
        // lines, textBounds keeps its previous size.
        Rect rect = new Rect();
        if (lines != null) {
            int maxWidth = 0;
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                textPaint.getTextBounds(line, 0, line.length(), rect);
                maxWidth = Math.max(rect.width(), maxWidth);
            }
            maxWidth += textPadding * 2;
            //绘制间距固定为textsize的1/10
            lineSpacing = (int) (textSize / 10);
            int maxHeight = (int) ((textSize + lineSpacing) * lines.size()) + textPadding * 2;
            textBounds.set(0, 0, maxWidth, maxHeight);
            String s = "mLineSpacing :" + lineSpacing + " mTextSize:" + textSize + "  mEditText.getLineHeight() :" + editText.getLineHeight() + "  mTextPadding:" + textPadding;
        }
    }

    private void updateBoxRect() {
        boxRect.set(textBounds);
        // Offsets are truncated to whole pixels here.
        boxRect.offset((int) offsetX, (int) offsetY);
    }

    protected boolean handleDownTouch(MotionEvent event) {
        // Starts a new block at the touch point and opens the editor there; only ACTION_DOWN does
        // this, and other actions are accepted and ignored.
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        float cgx = event.getX();
        float cgy = event.getY();
        // If the raw touch y is closer to the image rect's bottom than getBoxSize, y is raised so
        // the editor fits; e.g. bottom 1000, box 128 and touch 950 give 872.
        if (getListener() != null) {
            int bottom = getListener().getImageRect().bottom;
            if ((bottom - y) < getBoxSize()) {
                cgy = (float) bottom - getBoxSize();
                y = cgy;
            }
        }
        if (getListener() != null) {
            x = getListener().toImageX(x);
            y = getListener().toImageY(y);
        }
        if (action == MotionEvent.ACTION_DOWN) {
            // The anchor takes the converted image point, while the editor opens at the
            // unconverted, possibly raised display point.
            startPoint.set((int) x, (int) y);
            offsetX = x;
            offsetY = y;
            addPath(this);
            setSelected(true);
            showEditor((int) cgx, (int) cgy);
        }
        return true;
    }

    protected boolean handleScaleTouch(MotionEvent event) {
        // Resizes the text by dragging the corner handle; up ends the drag.
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        if (getListener() != null) {
            x = getListener().toImageX(x);
            y = getListener().toImageY(y);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastPoint.set((int) x, (int) y);
                notifyTypeChanged(ShapeType.text);
                break;
            case MotionEvent.ACTION_MOVE:
                float detalX = x - lastPoint.x;
                float detalY = y - lastPoint.y;
                lastPoint.set((int) x, (int) y);
                //计算最长文字
                int max = 0;
                for (String line : lines) {
                    max = Math.max(line.length(), max);
                }
                // The axis that moved more decides the change, and x wins a tie; dragging left or
                // up shrinks the text.
                if (Math.max(Math.abs(detalX), Math.abs(detalY)) == Math.abs(detalX)) {
                    //以x方向为基准
                    textSize += detalX / (float) max;

                } else {
                    textSize += detalY / (float) max;
                }
                String s = "detalX = " + detalX + " detalY= " + detalY + " mTextSize = " + textSize;
                //检查textsize 不超越最大最小值
                if (textSize > GalleryActionUtils.dpToPxNoActivity(9999)) {
                    textSize = GalleryActionUtils.dpToPxNoActivity(9999);
                }
                if (textSize < GalleryActionUtils.dpToPxNoActivity(12)) {
                    textSize = GalleryActionUtils.dpToPxNoActivity(12);
                }
                textPaint.setTextSize(textSize);
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                updateTextBounds();
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;
        }

        return true;
    }

    public void applyTextColor(int sc) {
        textPaint.setColor(sc);
        editText.setTextColor(sc);
    }

    @Override
    public boolean hitTest(float sx, float sy) {
        // Refreshes lines, bounds and box from the editor before testing, so the result matches
        // the current text.
        if (getListener() != null) {
            sx = getListener().toImageX(sx);
            sy = getListener().toImageY(sy);
        }
        lines = GalleryActionUtils.getTextLines(editText);
        updateTextBounds();
        updateBoxRect();
        if (boxRect != null) {
            // A point counts as inside if either diagonal shift by touchSlop lands in the box.
            // With a box spanning 100..200 on both axes and slop 10, (205,150) passes via
            // (195,140), and (95,150) passes via (105,160).
            region.set(boxRect);
            if (region.contains((int) sx - touchSlop, (int) sy - touchSlop))
                return true;
            return region.contains((int) sx + touchSlop, (int) sy + touchSlop);
        }
        return false;
    }

    @Override
    protected boolean handleTouch(MotionEvent event) {
        // Drags the block; cgx/cgy are the image-space touch position.
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        float cgx = event.getX();
        float cgy = event.getY();
        if (getListener() != null) {
            cgx = getListener().toImageX(x);
            cgy = getListener().toImageY(y);
        }
        float moveOffsetX;
        float moveOffsetY;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                String s = "ACTION_DOWN x :" + cgx + " y:" + cgy;
                pressPoint.set((int) cgx, (int) cgy);
                // A down on an already selected block arms pendingEdit, so a quick release can
                // reopen the editor.
                if (selected) {
                    pendingEdit = true;
                }
                setSelected(true);
                notifyTypeChanged(ShapeType.text);
                break;
            case MotionEvent.ACTION_MOVE:
                // The offset becomes startPoint plus the finger's displacement. Start (50,50),
                // press (100,100) and finger at (130,90) give an offset of (80,40).
                moveOffsetX = (float) pressPoint.x - cgx;
                moveOffsetY = (float) pressPoint.y - cgy;
                offsetX = (int) (startPoint.x - moveOffsetX);
                offsetY = (int) (startPoint.y - moveOffsetY);
                break;
            case MotionEvent.ACTION_UP:
                // The displacement is committed to startPoint so the next drag starts from the new
                // place.
                startPoint.offset((int) cgx - pressPoint.x, (int) cgy - pressPoint.y);
                // A quick tap on an armed block reopens the editor at the box's display top-left;
                // otherwise the host is notified through notifyTypeChanged.
                if (isTapNearPoint(event) && pendingEdit && getListener() != null) {
                    showEditor((int) getListener().toDisplayX(startPoint.x), (int) getListener().toDisplayY(startPoint.y));
                } else {
                    notifyTypeChanged(ShapeType.text);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            default:
                break;
        }
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        // While editing, the EditText shows the text, so nothing is painted here.
        if (editing) {
            return;
        }
        if (lines == null || lines.size() <= 0) {
            return;
        }
        updateBoxRect();
        if (isSelected() && !isHidden()) {
            canvas.drawRect(boxRect, borderPaint);
            drawCornerHandles(canvas);
        }
        // Sets the first baseline so the text's vertical centre sits in the middle of the first
        // line's slot: (slot top + slot bottom - fm.top - fm.bottom) / 2. With top 0, height 150,
        // two lines, fm.top -40 and fm.bottom 10, that is (150-75+0-10+40)/2 = 52.
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        int lineHeight = (boxRect.height() / lines.size());
        int top_y = boxRect.bottom - (lineHeight * (lines.size() - 1)) + boxRect.top - fontMetrics.bottom - fontMetrics.top;
        int baseY = top_y / 2;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            // A non-zero color2 overrides the paint colour before each line is drawn.
            if (getColor2() != 0) {
                textPaint.setColor(getColor2());
            }
            // Later lines step down by textSize plus lineSpacing, the same pitch updateTextBounds
            // used to size the box.
            canvas.drawText(line, boxRect.left + textPadding, baseY + (i * (textSize + lineSpacing)), textPaint);
        }

    }

    @Override
    public boolean onTouchDown(MotionEvent event) {
        // When hidden, a touch on a selected block's corner starts a resize and any other touch
        // starts a drag. Otherwise, only an unselected tool handles the touch, by placing new
        // text.
        if (isHidden()) {
            if (isSelected() && isNearCorner(event.getX(), event.getY())) {
                dragging = true;
                return handleScaleTouch(event);
            }
            return handleTouch(event);
        } else {
            if (!isSelected()) {
                return handleDownTouch(event);
            }
        }
        return false;
    }

    @Override
    public boolean onTouchMove(MotionEvent event) {
        // Routes moves the same way: to the resize while dragging, else to the drag handler; an
        // unselected tool that is not hidden goes to handleDownTouch.
        if (isHidden()) {
            if (dragging) {
                return handleScaleTouch(event);
            }
            return handleTouch(event);
        } else {
            if (!isSelected()) {
                return handleDownTouch(event);
            }
        }
        return false;
    }

    @Override
    public boolean onTouchUp(MotionEvent event) {
        // Same routing as down and move, except that a selected tool that is not hidden still
        // consumes the up event by returning true.
        if (isHidden()) {
            if (dragging) {
                return handleScaleTouch(event);
            }
            return handleTouch(event);
        } else {
            if (!isSelected()) {
                return handleDownTouch(event);
            }
            return true;
        }
    }

    @Override
    public void setSize(int size) {
        // The given size is stored as color2 and applied as the text colour, then the host is told
        // to redraw.
        setColor2(size);
        notifyDrawChanged();
    }

    @Override
    public void setSelected(boolean selected) {
        // Deselecting while editing only ends the edit, so a block with text stays selected;
        // deselecting otherwise also disarms pendingEdit.
        if (selected) {
            super.setSelected(selected);
        } else if (editing) {
            finishEditing();
        } else {
            pendingEdit = false;
            super.setSelected(selected);
        }
    }

    @Override
    public void setColor2(int sc) {
        // Keeps the base colour, the drawing paint and the editor's text colour in step.
        super.setColor2(sc);
        applyTextColor(sc);
    }
}
