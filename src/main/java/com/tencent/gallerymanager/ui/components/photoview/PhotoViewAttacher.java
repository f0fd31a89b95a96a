package com.tencent.gallerymanager.ui.components.photoview;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

/**
 * Pinch zoom, double-tap zoom, drag and rotation for an ImageView, done with its image matrix:
 * the base matrix fits the picture into the display area (the view less the display padding),
 * the supplementary matrix holds the user's zoom, pan and rotation.
 */
public class PhotoViewAttacher implements PhotoViewListeners, View.OnTouchListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];
    private final Rect displayPadding = new Rect();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private float minScale = DEFAULT_MIN_SCALE;
    private float midScale = DEFAULT_MID_SCALE;
    private float maxScale = DEFAULT_MAX_SCALE;
    private int zoomDuration = DEFAULT_ZOOM_DURATION;
    private boolean dragging;
    private int lastWidth, lastHeight;

    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private OnScaleChangeListener scaleChangeListener;
    private View.OnLongClickListener longClickListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        final PhotoGestureListener tapListener = new PhotoGestureListener(this);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                onDrag(-distanceX, -distanceY);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
                }
            }
        });
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (scaleChangeListener != null) {
                    scaleChangeListener.onPhotoTap();
                }
                return tapListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return tapListener.onDoubleTap(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return tapListener.onDoubleTapEvent(e);
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (scaleChangeListener != null) {
                    scaleChangeListener.onScaleBegin();
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                float scale = getScale();
                if ((scale < maxScale || factor < 1f) && (scale > minScale / 2f || factor > 1f)) {
                    suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    checkAndDisplayMatrix();
                    if (scaleChangeListener != null) {
                        scaleChangeListener.onScaleChange(factor, detector.getFocusX(), detector.getFocusY());
                    }
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (scaleChangeListener != null) {
                    scaleChangeListener.onScaleEnd();
                }
            }
        });
        update();
    }

    @Override
    public ImageView getImageView() {
        return imageView;
    }

    /** Refits the picture after the drawable, the view size or the padding changed; resets the zoom (no user's change). */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            updateBaseMatrix(drawable);
        }
        suppMatrix.reset();
        checkAndDisplayMatrix(false);
    }

    private int displayWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight()
                - displayPadding.left - displayPadding.right;
    }

    private int displayHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom()
                - displayPadding.top - displayPadding.bottom;
    }

    private void updateBaseMatrix(Drawable drawable) {
        baseMatrix.reset();
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0 || displayWidth() <= 0 || displayHeight() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, dw, dh);
        RectF dst = new RectF(displayPadding.left, displayPadding.top,
                displayPadding.left + displayWidth(), displayPadding.top + displayHeight());
        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    @Override
    public RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return new RectF(displayRect);
    }

    private void checkAndDisplayMatrix() {
        checkAndDisplayMatrix(true);
    }

    /** Keeps the picture inside the display area (centred where it is smaller) and shows the matrix; reports it when asked. */
    private void checkAndDisplayMatrix(boolean report) {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float dx = 0, dy = 0;
            float left = displayPadding.left, top = displayPadding.top;
            float width = displayWidth(), height = displayHeight();
            if (rect.height() <= height) {
                dy = top + (height - rect.height()) / 2 - rect.top;
            } else if (rect.top > top) {
                dy = top - rect.top;
            } else if (rect.bottom < top + height) {
                dy = top + height - rect.bottom;
            }
            if (rect.width() <= width) {
                dx = left + (width - rect.width()) / 2 - rect.left;
            } else if (rect.left > left) {
                dx = left - rect.left;
            } else if (rect.right < left + width) {
                dx = left + width - rect.right;
            }
            suppMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(getDrawMatrix());
        if (report && scaleChangeListener != null) {
            scaleChangeListener.onMatrixChanged();
        }
    }

    private void onDrag(float dx, float dy) {
        RectF before = getDisplayRect();
        suppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();
        dragging = true;
        if (scaleChangeListener != null) {
            scaleChangeListener.onDrag();
        }
        RectF after = getDisplayRect();
        if (before == null || after == null) {
            return;
        }
        ViewParent parent = imageView.getParent();
        boolean stuckX = Math.abs(after.left - before.left) < 1f && Math.abs(dx) >= 1f;
        if (stuckX) {
            // the picture cannot move further sideways: let the pager take the swipe
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
            if (scaleChangeListener != null) {
                if (dx > 0) {
                    scaleChangeListener.onScrollLeftOut();
                } else {
                    scaleChangeListener.onScrollRightOut();
                }
            }
        }
        if (dy > 0 && Math.abs(after.top - before.top) < 1f && scaleChangeListener != null) {
            scaleChangeListener.onScrollReachBottom();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        ViewParent parent = v.getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (scaleChangeListener != null) {
                    scaleChangeListener.onGestureBegin();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getScale() < minScale) {
                    setScale(minScale, true);
                    if (scaleChangeListener != null) {
                        scaleChangeListener.onScaleReset();
                    }
                }
                if (dragging && scaleChangeListener != null) {
                    scaleChangeListener.onDragEnd();
                }
                dragging = false;
                if (scaleChangeListener != null) {
                    scaleChangeListener.onGestureEnd();
                }
                break;
            default:
                break;
        }
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        return handled;
    }

    @Override
    public void onGlobalLayout() {
        if (imageView.getWidth() != lastWidth || imageView.getHeight() != lastHeight) {
            lastWidth = imageView.getWidth();
            lastHeight = imageView.getHeight();
            update();
        }
    }

    @Override
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        return (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X]
                + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
    }

    @Override
    public float getMinimumScale() {
        return minScale;
    }

    @Override
    public float getMediumScale() {
        return midScale;
    }

    @Override
    public float getMaximumScale() {
        return maxScale;
    }

    @Override
    public void setMinimumScale(float minimumScale) {
        minScale = minimumScale;
    }

    @Override
    public void setMediumScale(float mediumScale) {
        midScale = mediumScale;
    }

    @Override
    public void setMaximumScale(float maximumScale) {
        maxScale = maximumScale;
    }

    @Override
    public void setScale(float scale) {
        setScale(scale, false);
    }

    @Override
    public void setScale(float scale, boolean animate) {
        setScale(scale, imageView.getWidth() / 2f, imageView.getHeight() / 2f, animate);
    }

    @Override
    public void setScale(final float scale, final float focalX, final float focalY, boolean animate) {
        if (!animate) {
            float current = getScale();
            if (current > 0) {
                suppMatrix.postScale(scale / current, scale / current, focalX, focalY);
            }
            checkAndDisplayMatrix();
            return;
        }
        final float start = getScale();
        ValueAnimator animator = ValueAnimator.ofFloat(start, scale);
        animator.setDuration(zoomDuration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float target = (float) animation.getAnimatedValue();
            float current = getScale();
            if (current > 0) {
                suppMatrix.postScale(target / current, target / current, focalX, focalY);
                checkAndDisplayMatrix();
            }
        });
        animator.start();
    }

    /** Turns the picture by degrees (around the view's centre) over durationMs. */
    public void rotateBy(float degrees, int durationMs) {
        final float cx = imageView.getWidth() / 2f, cy = imageView.getHeight() / 2f;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, degrees);
        animator.setDuration(Math.max(0, durationMs));
        final float[] done = {0f};
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            suppMatrix.postRotate(value - done[0], cx, cy);
            done[0] = value;
            checkAndDisplayMatrix();
        });
        animator.start();
    }

    @Override
    public void setZoomTransitionDuration(int milliseconds) {
        zoomDuration = milliseconds < 0 ? DEFAULT_ZOOM_DURATION : milliseconds;
    }

    public Matrix getBaseMatrix() {
        return new Matrix(baseMatrix);
    }

    public Matrix getSuppMatrix() {
        return new Matrix(suppMatrix);
    }

    /** Restores matrices taken earlier with getBaseMatrix/getSuppMatrix. */
    public void setMatrices(Matrix base, Matrix supp) {
        baseMatrix.set(base);
        suppMatrix.set(supp);
        checkAndDisplayMatrix();
    }

    /** Adds a transformation (in view pixels) to the user's zoom and pan. */
    public void applyMatrix(Matrix matrix) {
        suppMatrix.postConcat(matrix);
        checkAndDisplayMatrix();
    }

    /** Space kept free around the display area (for example a crop frame's margins). */
    public void setDisplayPadding(int left, int top, int right, int bottom) {
        displayPadding.set(left, top, right, bottom);
        update();
    }

    /** The view's current picture as a bitmap, or null before it is laid out. */
    public Bitmap getVisibleRectangleBitmap() {
        if (imageView.getWidth() <= 0 || imageView.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
        imageView.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public OnPhotoTapListener getOnPhotoTapListener() {
        return photoTapListener;
    }

    @Override
    public OnViewTapListener getOnViewTapListener() {
        return viewTapListener;
    }

    @Override
    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    @Override
    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    @Override
    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        scaleChangeListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }
}
