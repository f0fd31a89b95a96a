/*
 * Draws a pill-shaped on/off switch whose thumb drawable and two captions slide sideways together,
 * and turns drags and flings on the thumb into checked-state changes. init computes all geometry
 * once from a 60x24 dip track and the thumb drawable's intrinsic size, and onMeasure reports that
 * fixed size. While dragging, onTouchEvent moves thumbPosition between 0 and scrollRange.
 * stopDragging then picks the final state, and applyChecked snaps thumbPosition to one end. onDraw
 * turns thumbPosition, or the countdown in animateStep after an animated change, into a horizontal
 * offset, and re-posts itself through mHandler until the countdown ends.
 */
package com.tencent.qqpimsecure.uilib.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.gallerymanager.R;
import com.tencent.qqpimsecure.uilib.frame.ResourceHelper;
import com.tencent.gallerymanager.util.DensityUtil;

public class QSwitchCheckBox extends QCompoundButton
{
  public static final String ATTRBUTE_TYPE_KEY = "type";
  public static final int TYPE_TEXT_ALLOW_DISABLE = 1;
  public static final int TYPE_TEXT_ON_OFF = 0;
  public static final int TYPE_TEXT_SHOW_HIDE = 2;
  private static final String TAG = QSwitchCheckBox.class.getSimpleName();
  private static float strokeWidth = 0.2F;
  /**
   * -1 means draw the thumb at thumbPosition. applyChecked sets 4 for an animated change, and each
   * onDraw counts it down by one.
   */
  private int animateStep = -1;
  private View.OnClickListener clickListener;
  private Paint fillPaint;
  private float textBaseY;
  private float textOffX;
  private float textOnX;
  /**
   * Its messages only invalidate the view; onDraw sends one 20 ms later to draw the next animation
   * frame.
   */
  private Handler mHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      String tag = QSwitchCheckBox.TAG;
      String text = "onDraw invalidate animateStep: " + QSwitchCheckBox.this.animateStep;
      QSwitchCheckBox.this.invalidate();
    }
  };
  private Context mContext;
  private float mDownX;
  private float mDownY;
  /**
   * 0 is idle, 1 is pressed on the thumb but not yet moved past touchSlop, and 2 is dragging.
   */
  private int mDragState;
  private int mMinFlingVelocity;
  private int mType;
  private boolean needAnimate = false;
  private RectF rightArcRect;
  private float scrollRange;
  private Paint strokePaint;
  private TextPaint textPaint;
  private String textOn = "";
  private String textOff = "";
  private float centerX;
  private float leftArcCenterX;
  private float rightArcCenterX;

  private float thumbPadding;
  /**
   * Distance of the thumb from its unchecked end, kept within 0..scrollRange; 0 is unchecked and
   * scrollRange is checked.
   */
  private float thumbPosition;
  private Drawable thumbDrawable;
  private int thumbWidth;
  private int thumbHeight;
  private int thumbLeft;
  private int thumbTop;
  private int thumbRight;
  private int thumbBottom;
  private float trackLeft;
  private float trackTop;
  private float trackRight;
  private float trackBottom;
  private int trackWidth;
  private int trackHeight;
  private int trackColor;
  private RectF leftArcRect;

  private int touchSlop;
  private VelocityTracker velocityTracker = VelocityTracker.obtain();

  public QSwitchCheckBox(Context context)
  {
    super(context);
    init(context, 0);
  }

  public QSwitchCheckBox(Context context, int type)
  {
    super(context);
    init(context, type);
  }

  public QSwitchCheckBox(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // Reads an integer "type" attribute from the custom namespace, defaulting to 0.
    init(context, attrs.getAttributeIntValue("com.tencent.qqpimsecure", "type", 0));
  }

  private void init(Context context, int type)
  {
    // Any value other than the three TYPE_ constants falls back to TYPE_TEXT_ON_OFF.
    if ((type != 0) && (type != 1) && (type != 2))
    {
      String tag = TAG;
      String msg = "init param type: " + type + " invalid and set default type TYPE_TEXT_ON_OFF";
      type = 0;
    }
    this.mContext = context;
    this.mType = type;
    if (type == 1)
    {
      this.textOn = "已允许";
      this.textOff = "已禁止";
      this.trackColor = -874717;
    }
    else if (type == 2)
    {
      this.textOn = "已显示";
      this.textOff = "已隐藏";
      this.trackColor = -3288364;
    }
    else
    {
      this.textOn = "已开启";
      this.textOff = "已关闭";
      this.trackColor = -3288364;
    }
    this.textPaint = new TextPaint();
    this.textPaint.setAntiAlias(true);
    this.textPaint.setTextAlign(Paint.Align.CENTER);
    this.textPaint.setColor(ResourceHelper.getColor(context, R.color.white_text));
    this.textPaint.density = context.getResources().getDisplayMetrics().density;
    this.fillPaint = new Paint();
    this.fillPaint.setAntiAlias(true);
    this.fillPaint.setColor(-874717);
    this.strokePaint = new Paint();
    this.strokePaint.setAntiAlias(true);
    this.strokePaint.setStyle(Paint.Style.STROKE);
    this.strokePaint.setColor(-1610612736);
    this.strokePaint.setStrokeWidth(strokeWidth);
    ViewConfiguration configuration = ViewConfiguration.get(context);
    this.touchSlop = configuration.getScaledTouchSlop();
    this.mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    String tag = TAG;
    String msg = "init 0 mTouchSlop : " + this.touchSlop + " mMinFlingVelocity: " + this.mMinFlingVelocity;
    this.thumbDrawable = ResourceHelper.getDrawable(context, R.drawable.switchbox_selector);
    this.thumbWidth = this.thumbDrawable.getIntrinsicWidth();
    this.thumbHeight = this.thumbDrawable.getIntrinsicHeight();
    this.trackWidth = DensityUtil.dipToPx(context, 60.0F);
    this.trackHeight = DensityUtil.dipToPx(context, 24.0F);
    this.centerX = (this.trackWidth / 2.0F);
    this.leftArcCenterX = (this.trackHeight / 2.0F);
    this.rightArcCenterX = (this.trackWidth - this.leftArcCenterX);
    tag = TAG;
    msg = "init 1 :  mTrackWidth: " + this.trackWidth + " mTrackHeight: " + this.trackHeight + " mCenterX: " + this.centerX
        + " mLeftArcCenterX: " + this.leftArcCenterX + " mRightArcCenterX: " + this.rightArcCenterX;
    this.trackLeft = 0.0F;
    this.trackRight = this.trackWidth;
    this.thumbTop = 0;
    this.thumbBottom = this.thumbHeight;
    // Centres the track vertically inside the thumb's height; for example, a 40 px thumb and a 24
    // px track give trackTop 8.
    this.trackTop = (this.thumbTop + (this.thumbHeight - this.trackHeight) / 2.0F);
    this.trackBottom = (this.trackTop + this.trackHeight);
    // The thumb bounds stay centred on the track and never change. onDraw moves the thumb by
    // translating the canvas instead.
    this.thumbLeft = ((int)(this.trackLeft + (this.trackWidth - this.thumbWidth) / 2));
    this.thumbRight = (this.thumbLeft + this.thumbWidth);
    this.thumbDrawable.setBounds(this.thumbLeft, this.thumbTop, this.thumbRight, this.thumbBottom);
    // Squares of side trackHeight at each end of the track; onDraw draws the rounded end caps
    // inside them.
    this.leftArcRect = new RectF(this.trackLeft, this.trackTop, this.trackHeight, this.trackBottom);
    this.rightArcRect = new RectF(this.trackWidth - this.trackHeight, this.trackTop, this.trackRight, this.trackBottom);
    tag = TAG;
    msg = "init 2 mTrackLeft: " + this.trackLeft + " mTrackTop: " + this.trackTop + " mTrackBottom: " + this.trackBottom
        + " mTrackRight: " + this.trackRight + " mThumbLeft: " + this.thumbLeft + " mThumbTop: " + this.thumbTop
        + " mThumbBottom: " + this.thumbBottom + " mThumbRight: " + this.thumbRight;
    // Worked example: trackWidth 120 px gives scrollWidth 192 and scrollRange 72. A 60 px thumb
    // gives thumbPadding (60+192-240)/2 = 6, textWidth 192-120-6 = 66 and textSize 22.
    float scrollWidth = this.trackWidth * 1.6F;
    this.thumbPadding = (this.thumbWidth + scrollWidth - this.trackWidth * 2) / 2.0F;
    this.scrollRange = (scrollWidth - this.trackWidth);
    float textWidth = scrollWidth - this.trackWidth - this.thumbPadding;
    float textSize = textWidth / 3.0F;
    this.textPaint.setTextSize(textSize);
    Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
    float textHeight = fontMetrics.bottom - fontMetrics.top;
    // Places the baseline so that the text's top-to-bottom font box is vertically centred in the
    // thumb's height.
    this.textBaseY = (this.thumbHeight - (this.thumbHeight - textHeight) / 2.0F - fontMetrics.bottom);
    this.textOnX = (this.thumbPadding / 4.0F);
    this.textOffX = (this.trackWidth - this.textOnX);
    tag = TAG;
    msg = "init 3 mThumbPadding: " + this.thumbPadding + " mScrollRange: " + this.scrollRange + " textWidth: " + textWidth
        + "textSize: " + textSize + " mTextBaseY: " + this.textBaseY + " mTextOnX: " + this.textOnX
        + " mTextOffX: " + this.textOffX;
  }

  // Sends a cancel copy of the event to the base class.
  private void cancelTouchEvent(MotionEvent event)
  {
    // Works on a copy so the caller's event keeps its action; action 3 is ACTION_CANCEL, and the
    // copy is recycled afterwards.
    event = MotionEvent.obtain(event);
    event.setAction(3);
    super.onTouchEvent(event);
    event.recycle();
  }

  private boolean isTouchOnThumb(float x, float y)
  {
    // Hit area is the thumb's height plus touchSlop above and below. Horizontally it runs from
    // touchSlop left of thumbPosition to thumbPosition plus thumbWidth.
    float top = this.thumbTop - this.touchSlop;
    float left = this.trackLeft + this.thumbPosition - this.touchSlop;
    float right = this.thumbWidth + left + this.touchSlop;
    float bottom = this.thumbBottom + this.touchSlop;
    return (x > left) && (x < right) && (y > top) && (y < bottom);
  }

  private void stopDragging(MotionEvent event)
  {
    this.mDragState = 0;
    // Only an ACTION_UP on an enabled view commits a new state; a cancel restores the previous
    // state.
    boolean commitChange = (event.getAction() == MotionEvent.ACTION_UP) && (isEnabled());
    // The base class sees this gesture as cancelled, not as a click.
    cancelTouchEvent(event);
    boolean wasChecked = isChecked();
    boolean newChecked;
    if (commitChange)
    {
      // Velocity is in pixels per second. A fling faster than the system minimum decides by
      // direction, with rightward meaning checked; otherwise the thumb's position decides.
      this.velocityTracker.computeCurrentVelocity(1000);
      float xVelocity = this.velocityTracker.getXVelocity();
      if (Math.abs(xVelocity) > this.mMinFlingVelocity)
      {
        newChecked = xVelocity > 0.0F;
      }
      else
      {
        newChecked = shouldBeChecked();
      }
    }
    else
    {
      newChecked = wasChecked;
    }
    applyChecked(newChecked);
    // The accessibility event (1 is TYPE_VIEW_CLICKED), the click sound and the listener call
    // happen only when the state actually changed.
    if (newChecked != wasChecked)
    {
      sendAccessibilityEvent(1);
      if (this.clickListener != null)
      {
        playSoundEffect(0);
        this.clickListener.onClick(this);
      }
    }
  }

  /**
   * Calls super.setChecked directly, which skips this class's unchanged-state check. needAnimate
   * is consumed here, so it applies to one change only.
   */
  private void applyChecked(boolean checked)
  {
    super.setChecked(checked);
    float targetPosition;
    if (checked)
      targetPosition = this.scrollRange;
    else
      targetPosition = 0.0F;
    if (this.needAnimate)
    {
      this.needAnimate = false;
      this.animateStep = 4;
    }
    else
    {
      this.animateStep = -1;
    }
    String tag = TAG;
    String msg = "animateThumbToCheckedState animateStep: " + this.animateStep + " mThumbPosition: " + this.thumbPosition
        + " targetPos: " + targetPosition;
    // The logical position jumps straight to the target end; only the drawing is animated, through
    // animateStep.
    this.thumbPosition = targetPosition;
    invalidate();
  }

  private boolean shouldBeChecked()
  {
    // Checked once the thumb is at or past the midpoint; with scrollRange 72, position 36 is
    // checked and 35 is not.
    return 2.0F * this.thumbPosition >= this.scrollRange;
  }

  public int getType()
  {
    return this.mType;
  }

  public CharSequence getTextOn()
  {
    return this.textOn;
  }

  public CharSequence getTextOff()
  {
    return this.textOff;
  }

  @Override
  protected void drawableStateChanged()
  {
    super.drawableStateChanged();
    if (this.thumbDrawable != null)
      this.thumbDrawable.setState(getDrawableState());
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    float center = this.centerX;
    float top = this.trackTop;
    float bottom = this.trackBottom;
    float leftArcX = this.leftArcCenterX;
    float rightArcX = this.rightArcCenterX;
    TextPaint paint = this.textPaint;
    Paint trackPaint = this.fillPaint;
    Paint outlinePaint = this.strokePaint;
    float baseY = this.textBaseY;
    float range = this.scrollRange;
    int step = this.animateStep;
    float dx;
    if (step < 0)
    {
      // dx is the offset from the track centre: position 0 gives -range/2 and position range gives
      // +range/2.
      dx = this.thumbPosition - range / 2.0F;
    }
    else
    {
      // Animated frames for steps 4..0. Moving to unchecked, dx goes from 0.3*range down to
      // -range/2. Moving to checked, it goes from -0.3*range up to +range/2. After step 0,
      // animateStep becomes -1.
      dx = (this.thumbPosition == 0.0F ? step : 5 - step) * range / 5.0F - range / 2.0F;
      this.animateStep -= 1;
    }
    String tag = TAG;
    String msg = "onDraw this: " + hashCode() + " mThumbPosition: " + this.thumbPosition + " step: " + step
        + " mAnimateStep: " + this.animateStep + " range: " + range + " dx: " + dx;
    // The part left of the thumb's centre line gets this fixed colour, and the part to its right
    // gets trackColor. Each part is drawn only when it has positive width.
    trackPaint.setColor(-8593521);
    float onRight = center + dx;
    if (leftArcX < onRight)
    {
      canvas.drawRect(leftArcX, top, onRight, bottom, trackPaint);
      // 90 to 270 degrees fills the left half-disc of leftArcRect; the right cap uses 270 plus 180
      // for the right half.
      canvas.drawArc(this.leftArcRect, 90.0F, 180.0F, false, trackPaint);
      canvas.drawArc(this.leftArcRect, 90.0F, 180.0F, false, outlinePaint);
    }
    trackPaint.setColor(this.trackColor);
    float offLeft = center + dx;
    if (offLeft < rightArcX)
    {
      canvas.drawRect(offLeft, top, rightArcX, bottom, trackPaint);
      canvas.drawArc(this.rightArcRect, 270.0F, 180.0F, false, trackPaint);
      canvas.drawArc(this.rightArcRect, 270.0F, 180.0F, false, outlinePaint);
    }
    canvas.save();
    // Captions and thumb move together by dx, so the "on" text sits left of the thumb and the
    // "off" text to its right.
    canvas.translate(dx, 0.0F);
    canvas.drawText(this.textOn, this.textOnX, baseY, paint);
    canvas.drawText(this.textOff, this.textOffX, baseY, paint);
    this.thumbDrawable.draw(canvas);
    canvas.restore();
    // No new frame is posted once step 0 has been drawn, which ends the five-frame, 20
    // ms-per-frame slide.
    if (step > 0)
      this.mHandler.sendEmptyMessageDelayed(0, 20L);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    boolean handled = true;
    // When auto-toggle on click is off, every event goes to the base class and dragging is
    // disabled.
    if (!isAutoToggleOnClick())
    {
      String tag = TAG;
      handled = super.onTouchEvent(event);
    }
    else
    {
      this.velocityTracker.addMovement(event);
      // The mask drops the pointer-index bits: 0 is down, 1 up, 2 move, 3 cancel.
      switch (0xFF & event.getAction())
      {
      case 0:
      {
        float x = event.getX();
        float y = event.getY();
        if ((isEnabled()) && (isTouchOnThumb(x, y)))
        {
          this.mDragState = 1;
          this.mDownX = x;
          this.mDownY = y;
        }
        break;
      }
      case 1:
      case 3:
        if (this.mDragState == 2)
        {
          stopDragging(event);
          return handled;
        }
        this.mDragState = 0;
        // Clears the tracker so the next gesture's velocity is not mixed with this one's.
        this.velocityTracker.clear();
        break;
      case 2:
        switch (this.mDragState)
        {
        case 1:
        {
          float x = event.getX();
          float y = event.getY();
          if ((Math.abs(x - this.mDownX) > this.touchSlop) || (Math.abs(y - this.mDownY) > this.touchSlop))
          {
            this.mDragState = 2;
            // Once dragging starts, the parent is asked not to intercept, for example a scrolling
            // list taking over the move.
            getParent().requestDisallowInterceptTouchEvent(true);
            // Resets the anchor so the first drag move is measured from here; otherwise the thumb
            // would jump by the slop distance.
            this.mDownX = x;
            this.mDownY = y;
            return handled;
          }
          break;
        }
        case 2:
        {
          float x = event.getX();
          // Moves by the finger's delta, clamped to 0..scrollRange; for example, position 30,
          // mDownX 100 and x 150 give 80, clamped to 72.
          float position = Math.max(0.0F, Math.min(x - this.mDownX + this.thumbPosition, this.scrollRange));
          if (position != this.thumbPosition)
          {
            this.thumbPosition = position;
            this.mDownX = x;
            invalidate();
          }
          return handled;
        }
        default:
          break;
        }
        break;
      default:
        break;
      }
      handled = super.onTouchEvent(event);
    }
    return handled;
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Reports a fixed size of track width by thumb height, whatever the measure specs ask for.
    setMeasuredDimension(this.trackWidth, this.thumbHeight);
    String tag = TAG;
    String msg = "onMeasure setMeasuredDimension: mTrackWidth : " + this.trackWidth + " mThumbHeight: " + this.thumbHeight;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    String tag = TAG;
    String msg = "onLayout changed: " + changed + " left: " + left + " top: " + top + " right: " + right
        + " bottom: " + bottom;
  }

  @Override
  public void setChecked(boolean checked)
  {
    String tag = TAG;
    String msg = "dx this: " + hashCode() + " isChecked(): " + isChecked() + " checked: " + checked;
    // Repeated calls with the current state change nothing and do not restart an animation.
    if (isChecked() != checked)
    {
      tag = TAG;
      msg = "dx this: " + hashCode() + " isChecked(): " + isChecked() + " checked: " + checked
          + " animateThumbToCheckedState";
      applyChecked(checked);
    }
  }

  @Override
  public void setOnClickListener(View.OnClickListener listener)
  {
    super.setOnClickListener(listener);
    // Kept so stopDragging can call the listener when a drag changes the state.
    this.clickListener = listener;
  }

  @Override
  public void toggle()
  {
    String tag = TAG;
    String msg = "dx toggle this: " + hashCode() + "  mIgnoreToggle: " + this.mIgnoreToggle + " check: " + isChecked();
    // When the inherited mIgnoreToggle is set, toggle does nothing. Otherwise needAnimate is set
    // first, so a change that reaches applyChecked is drawn as a slide.
    if (!this.mIgnoreToggle)
    {
      this.needAnimate = true;
      super.toggle();
    }
  }

  public boolean isNeedAnimate()
  {
    return this.needAnimate;
  }

  public void setNeedAnimate(boolean needAnimate)
  {
    // Makes the next applyChecked animate once.
    this.needAnimate = needAnimate;
  }
}
