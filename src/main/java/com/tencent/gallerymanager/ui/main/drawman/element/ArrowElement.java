/*
 * Draws an arrow as a closed seven-point outline in image coordinates and lets the user draw it,
 * move it, or drag either end by touch. Every event is first converted from screen to image space
 * through the host, then routed by state. While neither hidden nor selected, a gesture draws a new
 * arrow from the down point to the current point. While hidden, a down on an end handle of a
 * selected arrow drags that end; any other touch moves the whole arrow. updateArrowHead rebuilds
 * the outline from the two ends after each change. Stroke widths, head size, handle radii and
 * touchSlop are all divided by scale.
 */
package com.tencent.gallerymanager.ui.main.drawman.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawHost;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawPath;
import com.tencent.gallerymanager.ui.main.drawman.base.RegionMode;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 矢量箭头
 * 
 */
public class ArrowElement extends DrawPath {

	private Paint linePaint;
	private Paint handlePaint;
	private Paint pointerPaint;
	private Path outerCirclePath;
	private Path innerCirclePath;
	/**
	 * Image-space point of the previous event in a whole-arrow move; each move shifts both ends by
	 * the difference from it.
	 */
	public PointF lastTouch;
	/**
	 * Seven points in a fixed order; only index 0 (bodyEnd) and index 3 (headEnd) are set by
	 * touch, and updateArrowHead derives the rest from them.
	 */
	private List<PointF> points;
	private double arrowHeadWidth;
	private double arrowHeadHeight;
	private float outerRadius;
	private float innerRadius;
	/**
	 * Set when a down lands on a handle; it keeps move and up events going to handleDragTouch
	 * until up clears it.
	 */
	private boolean dragging = false;
    /**
     * Which handle is being dragged: true for headEnd, false for bodyEnd.
     */
    private boolean draggingEnd = false;
    private float scale = 1;

	public ArrowElement(Context context, ViewGroup parent,  float scale,DrawHost listener) {
		super(context, parent, RegionMode.outline, ShapeType.arrow,listener);
        this.scale = scale;
		linePaint =  new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.RED);
		linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		linePaint.setStrokeWidth(GalleryActionUtils.dpToPxNoActivity(1)/scale);
		linePaint.setShadowLayer(2/scale, 3/scale, 3/scale, 0x90000000);

		handlePaint =  new Paint();
		handlePaint.setAntiAlias(true);
		handlePaint.setColor(Color.WHITE);
		handlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		handlePaint.setStrokeWidth(GalleryActionUtils.dpToPxNoActivity(1)/scale);

		pointerPaint = new Paint();
		pointerPaint.setAntiAlias(true);
		pointerPaint.setColor(getContext().getResources().getColor(R.color.draw_select_pointer_color));
		pointerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		pointerPaint.setStrokeWidth(GalleryActionUtils.dpToPxNoActivity(1)/scale);

		outerCirclePath = new Path();
		innerCirclePath = new Path();

		lastTouch = new PointF();
		points = new ArrayList<PointF>();
		// All seven points start at the origin until the first down sets bodyEnd.
		for(int i=0; i<7; i++) {
			points.add(new PointF());
		}

		arrowHeadWidth = GalleryActionUtils.dpToPxNoActivity(20)/scale;
		arrowHeadHeight = GalleryActionUtils.dpToPxNoActivity(20)/scale;
		outerRadius = this.context.getResources().getDimensionPixelSize(R.dimen.draw_select_point_out_radio) / scale;
		innerRadius = this.context.getResources().getDimensionPixelSize(R.dimen.draw_select_point_in_radio) / scale;
		// Converted into image units, because hitHandle compares image-space coordinates against
		// the ends.
		touchSlop = (int) (touchSlop / scale);
	}

	/**
	 * Derives the barbs, neck and centre from bodyEnd and headEnd, then replaces the whole outline
	 * path.
	 */
	private synchronized void updateArrowHead() {
		if (points == null || points.size() != 7) return;

		getPath().reset();

		// 按照顺序存放 bodyEnd, bodyHead, headLeft, headEnd, headRight, bodyTop, center 的坐标
		PointF bodyEnd = points.get(0);
		PointF bodyHead = points.get(1);
		PointF headLeft = points.get(2);
		PointF headEnd = points.get(3);
		PointF headRight = points.get(4);
		PointF bodyTop = points.get(5);
		PointF center = points.get(6);

		int p2x = (int) headEnd.x;
		int p2y = (int) headEnd.y;
		int p1x = (int) bodyEnd.x;
		int p1y = (int) bodyEnd.y;

		//箭头与直线的夹角
		double atan = Math.atan(arrowHeadHeight / arrowHeadWidth);
		double arrowHeadLength = Math.sqrt(arrowHeadHeight * arrowHeadHeight + arrowHeadWidth * arrowHeadWidth);
		//得到箭头在书写区域的坐标
		double[] rotateLeft = NumberUtils.rotateOffset(p2x - p1x, p2y - p1y, atan, true, arrowHeadLength);
		double[] rotateRight = NumberUtils.rotateOffset(p2x - p1x, p2y - p1y, -atan, true, arrowHeadLength);

		int topX = p2x - (int) Math.ceil(rotateLeft[0]);
		int topY = p2y - (int) Math.ceil(rotateLeft[1]);
		int bottomX = p2x - (int) Math.ceil(rotateRight[0]);
		int bottomY = p2y - (int) Math.ceil(rotateRight[1]);

		headLeft.set(topX, topY);
		headRight.set(bottomX, bottomY);
		// centre is the midpoint of the barbs, and bodyHead and bodyTop are midpoints between each
		// barb and centre, so the neck is half as wide as the head base. Example: barbs (0,0) and
		// (40,0) give centre (20,0) and a neck from (10,0) to (30,0).
		center.set((headLeft.x + headRight.x)/2, (headLeft.y + headRight.y)/2);
		bodyHead.set((headLeft.x + center.x)/2, (headLeft.y + center.y)/2);
		bodyTop.set((headRight.x + center.x)/2, (headRight.y + center.y)/2);

		// 按顺序连成箭头轮廓
		getPath().moveTo(bodyEnd.x, bodyEnd.y);
		getPath().lineTo(bodyHead.x, bodyHead.y);
		getPath().lineTo(headLeft.x, headLeft.y);
		getPath().lineTo(headEnd.x, headEnd.y);
		getPath().lineTo(headRight.x, headRight.y);
		getPath().lineTo(bodyTop.x, bodyTop.y);
		getPath().lineTo(bodyEnd.x, bodyEnd.y);
		getPath().close();
	}


	/**
	 * Handles mark only the two touch-controlled ends; all outer circles share one path and all
	 * inner circles another, so each color takes a single draw call.
	 */
	private void drawHandles(Canvas canvas) {
		if (points == null || points.size() != 7) return;
		PointF bodyEnd = points.get(0);
		PointF headEnd = points.get(3);
		outerCirclePath.reset();
		innerCirclePath.reset();
		outerCirclePath.addCircle(bodyEnd.x, bodyEnd.y, outerRadius, Path.Direction.CW);
		innerCirclePath.addCircle(bodyEnd.x, bodyEnd.y, innerRadius, Path.Direction.CW);
		outerCirclePath.addCircle(headEnd.x, headEnd.y, outerRadius, Path.Direction.CW);
		innerCirclePath.addCircle(headEnd.x, headEnd.y, innerRadius, Path.Direction.CW);
		canvas.drawPath(outerCirclePath, handlePaint);
		canvas.drawPath(innerCirclePath, pointerPaint);
	}

	/**
	 * Takes screen coordinates and converts them itself. bodyEnd is checked first, so when both
	 * ends pass the check, the tail is chosen and draggingEnd is false.
	 */
	private boolean hitHandle(float x, float y) {
        // 由于是通过调整比例放大，所以这里把坐标转换为原图上的坐标
		if (getListener() != null) {
            x = getListener().toImageX(x);
			y = getListener().toImageY(y);
        }
		if (points == null || points.size() != 7) return false;
		PointF bodyEnd = points.get(0);
		PointF headEnd = points.get(3);
		if (isWithinTouchSlop(x, y, bodyEnd.x, bodyEnd.y)) {
			draggingEnd = false;
			return true;
		}
		if (isWithinTouchSlop(x, y, headEnd.x, headEnd.y)) {
			draggingEnd = true;
			return true;
		}
		return false;
	}

	/**
	 * Draws a new arrow: down fixes bodyEnd and registers this element through addPath, and each
	 * move sets headEnd and rebuilds the outline. On up, if GalleryActionUtils.distance between
	 * the ends is below 4 image units, notifyPathReplaced is called and false returned; otherwise
	 * the result is true.
	 */
	protected boolean handleDrawTouch(MotionEvent e) {
		int action = e.getAction();
        float screenX = e.getX();
        float screenY = e.getY();
        float imageX = screenX;
        float imageY = screenY;
		// 由于是通过调整比例放大，所以这里把坐标转换为原图上的坐标
		if (getListener() != null) {
            imageX = getListener().toImageX(screenX);
            imageY = getListener().toImageY(screenY);
        }
        PointF bodyEnd = points.get(0);
		PointF headEnd = points.get(3);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			bodyEnd.set(imageX, imageY);
			getPath().moveTo(imageX, imageY);
			addPath(this);
			break;
		case MotionEvent.ACTION_MOVE:
			headEnd.set(imageX, imageY);
			updateArrowHead();
			notifyDrawChanged();
			break;
		case MotionEvent.ACTION_UP:
			headEnd.set(imageX, imageY);
			if (GalleryActionUtils.distance(bodyEnd.x, bodyEnd.y, headEnd.x, headEnd.y) < 4) {
				notifyPathReplaced(this);
				notifyDrawChanged();
				return false;
			}
			break;
		}
		return true;
	}

	protected Paint getLinePaint() {
		return linePaint;
	}

	/**
	 * Moves only the end chosen by hitHandle to the touch point and rebuilds; down only reports
	 * the arrow type, and up clears dragging so later gestures go to handleTouch.
	 */
	protected boolean handleDragTouch(MotionEvent e) {
		int action = e.getAction();
        float screenX = e.getX();
        float screenY = e.getY();
        float imageX = screenX;
        float imageY = screenY;
		// 由于是通过调整比例放大，所以这里把坐标转换为原图上的坐标
		if (getListener() != null) {
            imageX = getListener().toImageX(screenX);
            imageY = getListener().toImageY(screenY);
        }

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			notifyTypeChanged(ShapeType.arrow);
			break;
		case MotionEvent.ACTION_MOVE:
            PointF bodyEnd = points.get(0);
            PointF headEnd = points.get(3);
			if (draggingEnd) {
				headEnd.set(imageX, imageY);
			} else {
				bodyEnd.set(imageX, imageY);
            }
			updateArrowHead();
			notifyDrawChanged();
			break;
		case MotionEvent.ACTION_UP:
			dragging = false;
			break;
		}
		return true;
	}

	/**
	 * Moves the whole arrow: each move or up shifts both ends by the change since lastTouch, then
	 * stores the new point. Example: lastTouch (50,50) and a touch at (60,45) give delta (-10,5),
	 * so bodyEnd (0,0) becomes (10,-5). Down selects the arrow and reports its type.
	 */
	@Override
	protected boolean handleTouch(MotionEvent e) {
		int action = e.getAction();
        float screenX = e.getX();
        float screenY = e.getY();
        float imageX = screenX;
        float imageY = screenY;
		// 由于是通过调整比例放大，所以这里把坐标转换为原图上的坐标
		if (getListener() != null) {
            imageX = getListener().toImageX(screenX);
            imageY = getListener().toImageY(screenY);
        }
		String debugMessage = "pkpkpk x:" + imageX + "  y:" + imageY;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastTouch.set(imageX, imageY);
			setSelected(true);
			notifyTypeChanged(ShapeType.arrow);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			{
				float deltaX = lastTouch.x - imageX;
				float deltaY = lastTouch.y - imageY;
				PointF bodyEnd = points.get(0);
				PointF headEnd = points.get(3);

				bodyEnd.set(bodyEnd.x - deltaX, bodyEnd.y - deltaY);
				headEnd.set(headEnd.x - deltaX, headEnd.y - deltaY);
				updateArrowHead();
				notifyDrawChanged();
				lastTouch.set(imageX, imageY);
			}
			break;
		}
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		// A zero value leaves the current line color in place; any other value replaces it.
		if (getColor2() != 0) {
			getLinePaint().setColor(getColor2());
		}
		canvas.drawPath(getPath(), getLinePaint());
		// Handles appear only when the arrow is selected and not hidden.
		if (isSelected() && !isHidden()) {
				drawHandles(canvas);
		}
	}

	@Override
	public boolean onTouchDown(MotionEvent e) {
		// The shadow is dropped for the gesture and put back in onTouchUp. A selected, not-hidden
		// arrow declines the touch with false.
		if (isHidden()) {
			linePaint.clearShadowLayer();
			if (isSelected() && hitHandle(e.getX(), e.getY())) {
				dragging = true;
				return handleDragTouch(e);
			} else {
				return handleTouch(e);
			}
		} else if (!isSelected()) {
			return handleDrawTouch(e);
		}
		return false;
	}

	@Override
	public void setSize(int size) {
		// The size argument is stored as the color through setColor2, which draw applies to the
		// line paint.
		setColor2(size);
		notifyDrawChanged();
	}

	@Override
	public boolean onTouchMove(MotionEvent e) {
		linePaint.clearShadowLayer();
		if (isHidden()) {
			if (dragging) {
				return handleDragTouch(e);
			} else {
				return handleTouch(e);
			}
		} else if (!isSelected()) {
			return handleDrawTouch(e);
		}
		return false;
	}

	@Override
	public boolean onTouchUp(MotionEvent e) {
		// Puts back the same shadow the constructor sets, scaled the same way.
		linePaint.setShadowLayer(2/ scale, 3/ scale, 3/ scale, 0x90000000);
		if (isHidden()) {
			if (dragging) {
				return handleDragTouch(e);
			} else {
				return handleTouch(e);
			}
		} else if (!isSelected()) {
			return handleDrawTouch(e);
		}
		return false;
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
        // Every selection change, including deselection, re-applies the constructor's shadow.
        linePaint.setShadowLayer(2/ scale, 3/ scale, 3/ scale, 0x90000000);
	}

}
