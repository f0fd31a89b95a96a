/*
 * Builds an animated GIF from background frames combined with the draw plane, encoding on a pool
 * thread and reporting through GifMakeListener. setFrameList and setMakeupRect come first, since
 * the crop rect selects which part of each frame and of the plane bitmap is used. makeGif returns
 * an already written gifPath when it exists; otherwise getCropImageLayers expands the frames to
 * fit the current text element, crops each one to cropRect, scales it to 320x320, draws the plane
 * and a watermark on top, and Giffle encodes the layers. A shared start stamp lets only the newest
 * makeGif call publish its file, and subclasses supply the image rect, matrix, source bitmap and
 * encode-state hook.
 */
package com.tencent.gallerymanager.ui.main.drawman;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.ui.main.drawman.base.AbsDrawPathView;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawPath;
import com.tencent.gallerymanager.ui.main.drawman.base.SaturationPaint;
import com.tencent.gallerymanager.ui.main.drawman.element.RegionTextElement;
import com.tencent.gallerymanager.ui.main.drawman.textstyle.AbstractTextDrawer;
import com.tencent.gallerymanager.ui.view.gifview.GifFrame;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gifmaker.Giffle;

import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import app.lib.crash.report.CrashReporter;
import app.storage.FileUtil;

public abstract class ExcitingGifMakeView extends AbsDrawPathView {
    private final String logTag = ExcitingGifMakeView.class.getSimpleName();

    protected ArrayList<GifFrame> frameList;
    protected TextPaint textPaint;
    protected String watermarkText;
    protected SaturationPaint bitmapPaint;
    protected Rect cropRect;
    /**
     * Static, so setFrameDelayTime changes the delay for every instance; the encoder receives it
     * cast to int.
     */
    public static long frameDelayTime = 150L;
    /**
     * Static and overwritten during composition with the 320 px frame height divided by 18.
     */
    protected static int frameTextSize = 5;
    /**
     * Text element that decides how many frames are built and is advanced one page or bitmap per
     * frame.
     */
    protected DrawPath currentPath2 = null;
    /**
     * Last successfully written GIF; while it names an existing file, makeGif returns it without
     * encoding.
     */
    protected String gifPath;
    /**
     * Start stamp of the newest makeGif; a worker whose stamp no longer matches discards its
     * output.
     */
    private long makeStartTime;
    /**
     * When set and more than three layers exist, the layers are played forward and then back.
     */
    protected boolean reverseFrames = false;

    public interface GifMakeListener {
        void onSuccess(String gifFile);

        void onCancel();

        void onStart();
    }

    public ExcitingGifMakeView(Context context) {
        super(context);
    }

    public ExcitingGifMakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExcitingGifMakeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFrameDelayTime(long frameDelayTime) {
        this.frameDelayTime = frameDelayTime;
    }

    public void setFrameList(ArrayList<GifFrame> frameList) {
        this.frameList = frameList;
    }

    /**
     * Sizes the plane bitmap to the rect and binds the canvas to it, replacing any earlier pair;
     * cropRect must be set before makeGif.
     */
    public void setMakeupRect(Rect rect) {
        cropRect = rect;
        bitmap = Bitmap.createBitmap(rect.width(), cropRect.height(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas();
        canvas.setBitmap(bitmap);
    }

    private Bitmap cropAndScale(Bitmap bitmap, Canvas canvas) {
        if (null == bitmap || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }
        // The frame is first copied into a fresh bitmap through bitmapPaint, so the saturation
        // paint is applied before cropping.
        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (null == croppedBitmap || croppedBitmap.isRecycled() || croppedBitmap.getWidth() <= 0 || croppedBitmap.getHeight() <= 0) {
            return null;
        }
        canvas.setBitmap(croppedBitmap);
        clearCanvas(canvas);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        // cropRect is in view coordinates; its left and top are mapped into image coordinates, and
        // its size is divided by scale.
        int cropRectX = (int) toImageX(cropRect.left);
        int cropRectY = (int) toImageY(cropRect.top);
        // A zero scale is stored back as 1 to avoid dividing by zero.
        scale = scale == 0 ? 1.0f : scale;
        // For example a 640 px wide rect at scale 2 gives 640 / 2 - 1 = 319 image pixels.
        int cropRectWidth = (int) (cropRect.width() / scale) - 1;
        int cropRectHeight = (int) (cropRect.height() / scale) - 1;

        if (cropRectX < 0) {
            cropRectX = 0;
        }
        if (cropRectY < 0) {
            cropRectY = 0;
        }
        // A crop running past the right or bottom edge falls back to the full width or height
        // starting at 0, keeping createBitmap inside the source.
        if (cropRectX + cropRectWidth > croppedBitmap.getWidth()) {
            cropRectWidth = croppedBitmap.getWidth();
            cropRectX = 0;
        }
        if (cropRectY + cropRectHeight > croppedBitmap.getHeight()) {
            cropRectHeight = croppedBitmap.getHeight();
            cropRectY = 0;
        }
        Bitmap midBmp = Bitmap.createBitmap(croppedBitmap, cropRectX, cropRectY, cropRectWidth, cropRectHeight);
        // Every layer ends up 320x320 whatever the rect's aspect; both intermediates are recycled,
        // and only the scaled copy is returned.
        bitmap = Bitmap.createScaledBitmap(midBmp, 320, 320, true);
        croppedBitmap.recycle();
        midBmp.recycle();
        return bitmap;
    }

    private void drawBackgroundAndPlane(Bitmap bitmap, Canvas canvas) {
        // Nothing is drawn when no plane bitmap was set up through setMakeupRect.
        if (null != this.bitmap) {
            int x = cropRect.left;
            int y = cropRect.top;
            int width = cropRect.width();
            int height = cropRect.height();
            if (x < 0) {
                x = 0;
            }
            if (y < 0) {
                y = 0;
            }
            // Same fallback as cropAndScale: an overflowing crop becomes the whole plane width or
            // height from 0.
            if (x + width > this.bitmap.getWidth()) {
                width = this.bitmap.getWidth();
                x = 0;
            }
            if (y + height > this.bitmap.getHeight()) {
                height = this.bitmap.getHeight();
                y = 0;
            }
            String msg = "mixBackgroundAndDrawPlane x:y:width:height" + x + ":" + y + ":" + width + ":" + height;
            Bitmap cropBitmap = Bitmap.createBitmap(this.bitmap, x, y, width, height);
            Bitmap scaleBitmap = Bitmap.createScaledBitmap(cropBitmap, 320, 320, true);
            // With the 320 px scaled plane the text size is 320 / 18 = 17 in integer division.
            frameTextSize = scaleBitmap.getHeight() / 18;
            textPaint.setTextSize(frameTextSize);
            canvas.setBitmap(bitmap);
            canvas.drawBitmap(scaleBitmap, 0, 0, null);
            // The watermark starts five text sizes from the right edge, 320 - 85 = 235, on a
            // baseline one text size down, 17.
            canvas.drawText(watermarkText, scaleBitmap.getWidth() - frameTextSize * 5, frameTextSize, textPaint);
            cropBitmap.recycle();
            scaleBitmap.recycle();
        }
    }

    private ArrayList<Bitmap> getCropImageLayers() {
        ArrayList<Bitmap> layers = new ArrayList<>();
        try {
            // A null or empty frame list yields an empty layer list, which makeGif reports as
            // onCancel.
            if (frameList != null && frameList.size() > 0) {
                ArrayList<GifFrame> actualFrames = new ArrayList<>();
                if (null != currentPath2 && currentPath2 instanceof RegionTextElement) {
                    // A single frame is repeated once per element bitmap; a bitmap count below 1
                    // leaves no frames at all.
                    if (frameList.size() == 1) {
                        int bitmapCount = ((RegionTextElement) currentPath2).getBitmapCount();
                        if (bitmapCount >= 1) {
                            for (int i = 0; i < bitmapCount; i++) {
                                actualFrames.add(frameList.get(0));
                            }
                        }
                    } else if (frameList.size() == 2) {
                        int bitmapCount = ((RegionTextElement) currentPath2).getBitmapCount();
                        int flag = 0;
                        // Two frames alternate to fill the bitmap count, for example a count of 3
                        // gives frame 0, frame 1, frame 0.
                        if (bitmapCount > 1) {
                            for (int i = 0; i < bitmapCount; i++) {
                                actualFrames.add(frameList.get(flag));
                                flag = flag == 1 ? 0 : flag + 1;
                            }
                        } else {
                            for (int i = 0; i < frameList.size(); i++) {
                                actualFrames.add(frameList.get(i));
                            }
                        }
                    } else {
                        actualFrames.addAll(frameList);
                    }
                } else if (null != currentPath2 && currentPath2 instanceof AbstractTextDrawer) {
                    int pageCount = ((AbstractTextDrawer) currentPath2).getPageCount();
                    // frameList is doubled in place until it covers the page count, for example 3
                    // frames and 7 pages gives 6 and then 12; the list is never empty here, so the
                    // loop ends.
                    while (frameList.size() < pageCount) {
                        frameList.addAll(frameList);
                    }
                    actualFrames.addAll(frameList);
                } else {
                    actualFrames.addAll(frameList);
                }
                if (null != canvas) {
                    canvas.setDrawFilter(drawFilter);
                }
                Canvas cropLayerCanvas = new Canvas();
                // Null or recycled frames are skipped, so fewer layers than frames may be
                // produced.
                for (GifFrame frame : actualFrames) {
                    if (null == frame || null == frame.bitmap || frame.bitmap.isRecycled()) {
                        continue;
                    }
                    Bitmap cropBmp = this.cropAndScale(frame.bitmap, cropLayerCanvas);
                    if (null != cropBmp) {
                        if (currentPath2 instanceof AbstractTextDrawer) {
                            // The shared plane is cleared and redrawn with the next page or bitmap
                            // before compositing, so each layer shows a different text state.
                            if (((AbstractTextDrawer) currentPath2).hasMultiplePages()) {
                                clearCanvas(canvas);
                                ((AbstractTextDrawer) currentPath2).nextPage();
                                ((AbstractTextDrawer) currentPath2).draw(canvas);
                            }
                        } else if (currentPath2 instanceof RegionTextElement) {
                            if (((RegionTextElement) currentPath2).isReady()) {
                                clearCanvas(canvas);
                                ((RegionTextElement) currentPath2).nextBitmap();
                                ((RegionTextElement) currentPath2).draw(canvas);
                            }
                        }
                        // The plane is drawn over the cropped frame in place; cropBmp itself
                        // becomes the layer.
                        drawBackgroundAndPlane(cropBmp, cropLayerCanvas);
                        layers.add(cropBmp);
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            ToastUtils.showTopTipByRes(R.string.make_gif_compose_fail, ToastUtils.TipType.TYPE_ORANGE);
            CrashReporter.reportException(new Thread(), e, null, null);
            return layers;
        }
        return layers;
    }

    public synchronized void makeGif(final GifMakeListener listener) {
        // A previous result is reused only when gifPath is non-empty and the file still exists.
        if (!TextUtils.isEmpty(gifPath) && FileUtil.fileExists(gifPath)) {
            if (listener != null) {
                listener.onSuccess(gifPath);
            }
            return;
        }
        if (!(currentPath2 instanceof AbstractTextDrawer)) {
        } else {
            reverseFrames = false;
        }
        // Each call stamps makeStartTime; an older worker that finishes after a newer call sees a
        // different stamp and deletes its file.
        makeStartTime = System.nanoTime();
        final long stamp = makeStartTime;
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                final long start = stamp;
                if (null != listener) {
                    listener.onStart();
                    // onStart and the start of encoding are only signalled when a listener is
                    // given.
                    onEncodeStateChanged(false);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                long startTime = System.currentTimeMillis();
                List<Bitmap> outLayers = getCropImageLayers();
                String layersMsg = "AnimatedGifEncoder getCropImageLayers time = " + (System.currentTimeMillis() - startTime);
                System.currentTimeMillis();
                if (outLayers != null && outLayers.size() > 0) {
                    String gifFile = StoragePaths.getVideoDir() + File.separator + "mqq_gif_" + System.currentTimeMillis() + ".gif";
                    long startTime2 = System.currentTimeMillis();
                    Giffle giffle = new Giffle();

                    // Layers from the second-to-last down to the second are appended, so A B C D E
                    // becomes A B C D E D C B; the appended entries are the same bitmaps.
                    if (ExcitingGifMakeView.this.reverseFrames && outLayers.size() > 3) {
                        for (int i = outLayers.size() - 2; i > 0; i--) {
                            outLayers.add(outLayers.get(i));
                        }
                    }
                    // Output size comes from the first layer, 320x320 after cropAndScale.
                    boolean success = giffle.encode(gifFile, outLayers.get(0).getWidth(), outLayers.get(0).getHeight(), outLayers, (int) frameDelayTime);
                    String encodeMsg = "AnimatedGifEncoder 1 time = " + (System.currentTimeMillis() - startTime2);
                    startTime2 = System.currentTimeMillis();
                    for (Bitmap layer : outLayers) {
                        // The isRecycled check matters because reversed layers share bitmaps, so
                        // each bitmap is recycled once.
                        if (layer != null && !layer.isRecycled()) {
                            layer.recycle();
                        }
                    }

                    String recycleMsg = "AnimatedGifEncoder 2 time = " + (System.currentTimeMillis() - startTime2);

                    startTime2 = System.currentTimeMillis();
                    File file = new File(gifFile);
                    // If encoding fails or the file is empty, the file is deleted and onCancel is
                    // called.
                    if (success && file.exists() && file.length() > 0) {
                        // Only the newest call registers the file with the image manager, stores
                        // gifPath and reports success.
                        if (null != listener && start == makeStartTime) {
                            ImageInfo imageInfo = new ImageInfo();
                            imageInfo.path = gifFile;
                            ImageInfoUtils.loadMetadata(imageInfo, true);
                            ImageManager.getInstance().addOrUpdateImage(imageInfo);
                            gifPath = gifFile;
                            listener.onSuccess(gifFile);
                        } else {
                            FileUtil.deleteFile(gifFile);
                            if (null != listener) {
                                listener.onCancel();
                            }
                        }
                    } else {
                        FileUtil.deleteFile(gifFile);
                        if (null != listener) {
                            listener.onCancel();
                        }
                    }
                    onEncodeStateChanged(true);
                    String refreshMsg = "ImageMgr refresh time = " + (System.currentTimeMillis() - startTime2);
                } else {
                    // With no layers, onCancel and the end of encoding are reported only when a
                    // listener exists.
                    if (null != listener) {
                        listener.onCancel();
                        onEncodeStateChanged(true);
                    }
                }
            }
        });
    }

    protected abstract void onEncodeStateChanged(boolean isEnd);

    @Override
    public abstract Rect getImageRect();

    @Override
    public abstract Matrix getScaleMatrix();

    @Override
    public abstract Bitmap getSrcBitmap();
}
