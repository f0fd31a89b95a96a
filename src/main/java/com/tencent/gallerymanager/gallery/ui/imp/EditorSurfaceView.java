/*
 * Loads an image from a file or content URI into a downsampled ARGB_8888 bitmap and paints it on a
 * SurfaceView. The image is centred, rotated by a settable angle and scaled to fit inside the
 * view. Two bitmaps are held, the source and a second "filter" bitmap. Pressing on the view paints
 * the source and lifting the finger paints the filter bitmap, which gives a before/after
 * comparison. Painting happens when the surface is created, after a layout pass that changes the
 * bounds, and on those touches, using the view size recorded in onLayout and the angle last given
 * to setRotate.
 */
package com.tencent.gallerymanager.gallery.ui.imp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class EditorSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private Context mContext;
    private Uri uri;
    public Bitmap mBitmapSrc;
    public Bitmap mBitmapFilter;
    private Paint paint;
    /**
     * Angle in degrees, passed straight to Canvas.rotate; it also decides in selectDimension
     * whether width and height swap when fitting.
     */
    private int rotate = 0;
    /**
     * Fit factor rewritten by every draw call; the last draw wins.
     */
    private float scale;
    /**
     * Recorded only in onLayout when the bounds change; both draw methods scale against this and
     * viewHeight.
     */
    private int viewWidth;
    private int viewHeight;

    public EditorSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        holder = getHolder();
        holder.addCallback(this);

        paint = new Paint();
        paint.setDither(true);
    }


    /**
     * Recycles each bitmap only if it exists and is not already recycled, so repeated calls do
     * nothing more.
     */
    public void release() {
        if (mBitmapSrc != null && !mBitmapSrc.isRecycled()) {
            mBitmapSrc.recycle();
        }
        if (mBitmapFilter != null && !mBitmapFilter.isRecycled()) {
            mBitmapFilter.recycle();
        }
    }

    /**
     * Tolerates null and already-recycled bitmaps, so any caller can pass whatever it holds.
     */
    public void recycleBitmay(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Draws nothing if mBitmapSrc has not been set; drawSrcBitmap returns early in that case.
        drawSrcBitmap();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }


    /**
     * Only stores the angle; nothing is redrawn until the next drawSrcBitmap or drawFilterBitmap
     * call.
     */
    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    /**
     * Reads the whole stream into memory, decodes only the bounds, picks a sample size, then
     * decodes the pixels from the same bytes. A null uri returns before the old bitmap is touched.
     */
    public void setUri(Uri uri) {
        this.uri = uri;
        if (this.uri == null)
            return;

        // The old source is dropped before loading, so every early return or caught error below
        // leaves mBitmapSrc null rather than showing a stale image.
        if (mBitmapSrc != null && !mBitmapSrc.isRecycled()) {
            mBitmapSrc.recycle();
        }
        mBitmapSrc = null;

        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            // A "file" scheme is opened directly by path; any other scheme goes through the
            // content resolver.
            if (this.uri.getScheme().toLowerCase().startsWith("file")) {
                String filePathString = this.uri.getPath();

                is = new FileInputStream(filePathString);
            } else {
                is = mContext.getContentResolver().openInputStream(this.uri);
            }
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[100];
            int nRead = 0;
            try {
                // Copies 100 bytes per read; the loop ends when read returns -1 at end of stream.
                while ((nRead = is.read(buffer, 0, buffer.length)) > 0) {
                    baos.write(buffer, 0, nRead);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // On a read error the method returns with mBitmapSrc null; the finally block still
                // closes both streams.
                return;
            }
            byte[] data = baos.toByteArray();

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // In bounds-only mode, BitmapFactory fills outWidth/outHeight without allocating
            // pixels, so size is known cheaply.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // -1 dimensions mean the bytes could not be decoded as an image; mBitmapSrc stays
            // null.
            if (options.outWidth == -1 || options.outHeight == -1) {
                return;
            }

            // For example, a 3000x2000 image gets sample size 4 and decodes to 750x500.
            options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, true);

            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;

            // If this decode runs out of memory, the OutOfMemoryError catch below leaves
            // mBitmapSrc null.
            mBitmapSrc = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static int selectDimension(int rotation, int width, int height) {
        // For 90 or 270 degrees the dimensions swap, so fitting uses the rotated image's on-screen
        // bounding box.
        return rotation % 180 != 0 ? height : width;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);
        // Size is recorded only when the bounds actually change; the redraw is posted to the
        // view's queue, so it runs after this layout pass returns.
        if (changed) {
            viewWidth = r - l;
            viewHeight = b - t;

            if (mBitmapSrc != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        drawSrcBitmap();
                    }
                });
            }
        }
    }

    /**
     * Needs mBitmapSrc non-null. Replaces and recycles any previous filter bitmap with a new blank
     * bitmap of the source's size and config.
     */
    public void srcCopyToFilter() {
        if (mBitmapFilter != null && !mBitmapFilter.isRecycled()) {
            mBitmapFilter.recycle();
        }
        mBitmapFilter = Bitmap.createBitmap(mBitmapSrc.getWidth(), mBitmapSrc.getHeight(), mBitmapSrc.getConfig());
    }

    /**
     * The scale is the smaller of the two view/image ratios, so the whole rotated image fits. For
     * example, a 1080x1920 view and a 750x500 image at 90 degrees gives imgwidth 500 and imgheight
     * 750, so propw 2.16, proph 2.56 and scale 2.16.
     */
    public void drawSrcBitmap() {
        Canvas canvas;
        if (mBitmapSrc == null) {
            return;
        }
        int imgwidth = selectDimension(rotate, mBitmapSrc.getWidth(), mBitmapSrc.getHeight());
        int imgheight = selectDimension(rotate, mBitmapSrc.getHeight(), mBitmapSrc.getWidth());
        float propw = (float) viewWidth / (float) imgwidth;
        float proph = (float) viewHeight / (float) imgheight;

        scale = (propw < proph ? propw : proph);

        if (holder != null) {
            canvas = holder.lockCanvas();
            // lockCanvas gives null when the surface is not available, in which case nothing is
            // drawn.
            if (canvas != null) {
                //绘制底图
                canvas.translate(viewWidth / 2, viewHeight / 2);
                canvas.rotate(rotate);
                canvas.scale(scale, scale);
                // The canvas origin sits at the view centre, rotated then scaled, so offsetting
                // the bitmap by half its size puts its centre on the view centre.
                canvas.drawBitmap(mBitmapSrc, -mBitmapSrc.getWidth() / 2, -mBitmapSrc.getHeight() / 2, paint);
                canvas.translate(-viewWidth / 2, -viewHeight / 2);
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Same fitting and transform as drawSrcBitmap, applied to mBitmapFilter; returns silently if
     * there is no filter bitmap or holder.
     */
    public void drawFilterBitmap() {
        if (mBitmapFilter == null || holder == null) {
            return;
        }
        int imgwidth = selectDimension(rotate, mBitmapFilter.getWidth(), mBitmapFilter.getHeight());
        int imgheight = selectDimension(rotate, mBitmapFilter.getHeight(), mBitmapFilter.getWidth());
        float propw = (float) viewWidth / (float) imgwidth;
        float proph = (float) viewHeight / (float) imgheight;

        scale = (propw < proph ? propw : proph);

        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            canvas.translate(viewWidth / 2, viewHeight / 2);
            canvas.rotate(rotate);
            canvas.scale(scale, scale);
            canvas.drawBitmap(mBitmapFilter, -mBitmapFilter.getWidth() / 2, -mBitmapFilter.getHeight() / 2, paint);
            canvas.translate(-viewWidth / 2, -viewHeight / 2);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        // Returning true for ACTION_DOWN makes the framework deliver the matching ACTION_UP, which
        // shows the filter bitmap again after the press showed the source.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            drawSrcBitmap();
        } else if (MotionEvent.ACTION_UP == event.getAction()) {
            drawFilterBitmap();
        } else {
            handled = super.onTouchEvent(event);
        }

        return handled;
    }


    /**
     * setUri passes true, so the target is 500 px. 4000x3000 gives initialSize 8 and returns 8
     * (500x375). 10000x8000 gives 20, rounds to 24, then halves to 12.
     */
    private static int computeSampleSize(int width, int height, boolean thumbnail) {

        int roundedSize;
        int targetSize = thumbnail ? 500 : 1000;

        int initialSize = Math.max(width / targetSize, height / targetSize);

        // Up to 8 the size rounds up to a power of two; above 8 it rounds up to a multiple of 8.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        // Halves while the larger downsampled side would fall below the target. A 400x300 image
        // falls to 0, which BitmapFactory treats as 1 (full size).
        while (roundedSize > 0 && Math.max(width / roundedSize, height / roundedSize) < targetSize) {
            roundedSize /= 2;
        }

        return roundedSize;
    }

}
