/*
 * Paints a rounded rectangle filled with a diagonal linear gradient, where each corner can stay
 * round or be squared off. onBoundsChange must run before draw: it stores the bounds and builds
 * the shader that draw fills with. setAlpha keeps the alpha on the paint, and the alpha is
 * reapplied whenever the shader is rebuilt.
 */
package vip.pay;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class GradientBorderDrawable extends Drawable {
	private final RectF bounds = new RectF();
	private int startColor;
	private int endColor;
	private boolean squareTopLeft;
	private boolean squareBottomLeft;
	private boolean squareTopRight;
	private boolean squareBottomRight;
	private Paint paint;
	/**
	 * Radius used for both axes of the rounding and as the side length of each squaring rectangle.
	 */
	private int cornerRadius;
	private LinearGradient gradient;
	private int alpha = 255;

	public GradientBorderDrawable(int startColor, int endColor,
			boolean squareBorderTopLeft, boolean squareBorderBottomLeft,
			boolean squareBorderTopRight, boolean squareBorderBottomRight,
			int cornerRadius) {
		this.startColor = startColor;
		this.endColor = endColor;
		this.squareTopLeft = squareBorderTopLeft;
		this.squareBottomLeft = squareBorderBottomLeft;
		this.squareTopRight = squareBorderTopRight;
		this.squareBottomRight = squareBorderBottomRight;
		this.cornerRadius = cornerRadius;
		this.paint = new Paint();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		RectF bound = new RectF(getBounds());
		// Example: bounds 0,0,200,100 with radius 20 and squareTopLeft false draws the rounded
		// shape, then fills 0,0 to 20,20, which leaves that corner square.
		canvas.drawRoundRect(bound, cornerRadius, cornerRadius, paint);
		// A corner whose flag is false is filled in with a plain rect, covering the rounding
		if (squareTopLeft == false) {
			// Corner squares are placed using bounds, which holds the real bounds (see
			// onBoundsChange).
			canvas.drawRect(bounds.left, bounds.top, bounds.left + cornerRadius,
					bounds.top + cornerRadius, paint);
		}
		if (squareBottomLeft == false) {
			canvas.drawRect(bounds.left, bounds.bottom - cornerRadius, bounds.left + cornerRadius,
					bounds.bottom, paint);
		}
		if (squareTopRight == false) {
			canvas.drawRect(bounds.right - cornerRadius, bounds.top, bounds.right,
					bounds.top + cornerRadius, paint);
		}
		if (squareBottomRight == false) {
			canvas.drawRect(bounds.right - cornerRadius, bounds.bottom
					- cornerRadius, bounds.right, bounds.bottom, paint);
		}
		canvas.restore();
	}

	@Override
	public void setAlpha(int alpha) {
		// Stored so onBoundsChange can reapply it after replacing the shader.
		this.alpha = alpha;
		if (paint != null) {
			paint.setAlpha(alpha);
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public int getAlpha() {
		return alpha;
	}

	@Override
	protected void onBoundsChange(Rect r) {
		super.onBoundsChange(r);
		// The real bounds; draw uses them for the corner squares.
		bounds.set(r);
		// Runs from (0, bottom) to (right, 0), so startColor sits at the bottom-left and endColor
		// at the top-right; for bounds 0,0,200,100 that is (0,100) to (200,0). CLAMP extends the
		// end colors past those points.
		LinearGradient gradientLocal = gradient = new LinearGradient(0, r.bottom, r.right, 0,
				startColor, endColor, Shader.TileMode.CLAMP);
		paint.setShader(gradientLocal);
		paint.setAlpha(alpha);
	}

}
