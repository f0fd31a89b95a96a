/*
 * Turns camera preview frames or a list of image files into GIF frames on a dedicated handler
 * thread and appends them to the shared BitmapCache. onPreviewFrame queues each raw buffer and
 * posts a message. The decode thread then drains the queue, converting each buffer through JPEG
 * into a rotated, optionally flipped bitmap cropped to the visible area's aspect ratio. setImages
 * instead empties the cache and posts a message that decodes, crops and scales every listed image.
 * When either path finishes, the FinishListener is told; release stops the thread and drops the
 * queue, after which onPreviewFrame does nothing.
 */
package com.tencent.gallerymanager.ui.main.gifcamera.capture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.ui.view.gifview.GifFrame;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 解码摄像头和图片列表的线程
 */
public class PreviewDecoder {
    private boolean mirrored;
    private Camera.Size previewSize;
    private List<? extends AbsImageInfo> images;
    private int screenRotation = 0;
    private int visibleWidth;
    private int visibleHeight;
    private int targetWidth;
    private int targetHeight;
    /**
     * Set while drainFrameQueue runs; release clears it so the drain loop stops after the current
     * frame.
     */
    private volatile boolean decoding = false;
    private Handler decodeHandler;
    private HandlerThread decodeThread;
    /**
     * Carries raw preview buffers from the caller's thread to the decode thread; release sets it
     * to null.
     */
    private LinkedBlockingQueue<byte[]> frameQueue;
    private int format;
    private int displayRotation;
    private FinishListener listener;

    public PreviewDecoder(Activity activity) {

        screenRotation = CameraUtils.getDisplayRotation(activity);
        frameQueue = new LinkedBlockingQueue<>();
        decodeThread = ThreadPoolManager.getInstance().newHandlerThread("GifCameraDecode");
        decodeThread.start();
        // Messages 1 and 2 both drain the queued preview frames, and 3 decodes the image list. All
        // of them run in order on the one decode thread, so a drain and an image-list decode never
        // overlap.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (!decoding) {
                            drainFrameQueue();
                        }
                        break;

                    case 2:
                        if (!decoding) {
                            drainFrameQueue();
                        }
                        break;
                    case 3:
                        decodeImageList();
                        break;
                }
            }
        };

    }

    /**
     * 将byte[]转化为bitmap并做一系列处理
     */
    private void decodePreviewFrame(byte[] data) {
        // Uses the size, format, rotation and flip values last stored by onPreviewFrame, not
        // values captured with this buffer, so every queued frame is decoded with the newest
        // settings.
        final long t = SystemClock.uptimeMillis();
        YuvImage yuvImage = new YuvImage(data, format, previewSize.width, previewSize.height, null);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // YuvImage offers no direct bitmap conversion, so the frame is compressed to JPEG at
        // quality 80 and decoded back as RGB_565, which takes half the memory of ARGB_8888.
        yuvImage.compressToJpeg(new Rect(0, 0, previewSize.width, previewSize.height), 80, outputStream);
        byte[] bytes = outputStream.toByteArray();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        String preBitmapSize = "prebitmap w:" + bitmap.getWidth() + " h:" + bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.reset();
        // Rotates by the sum of the camera display orientation and the screen rotation in one
        // pass; this is skipped when both are 0.
        if (displayRotation != 0 || screenRotation != 0) {
            matrix.postRotate(displayRotation + screenRotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            preBitmapSize = "prebitmap w:" + bitmap.getWidth() + " h:" + bitmap.getHeight();
            matrix.reset();
        }

        // The horizontal flip is only recorded in the matrix here and is applied by the crop
        // below; it is added when mirrored is false.
        if (!mirrored) {
            matrix.postScale(-1, 1);
        }

        String disStr = "mPictureSize w:" + previewSize.width + " h:" + previewSize.height;
        disStr = "mVisiableH:" + visibleHeight + " mVisiableW:" + visibleWidth;

        Bitmap newbitmap;
        // The crop treats previewSize.height as the bitmap's width and previewSize.width as its
        // height, the dimensions after a 90 or 270 degree turn. If the visible area is no taller
        // than the frame, the full width is kept and the top part taken: a 1280x720 preview on a
        // 1080x1920 view gives 720x1280. Otherwise a centred strip is kept: on 1080x2340, sideWith
        // = 1080*1280/2340 = 590 and x = (720-590)/2 = 65.
        if ((float) visibleHeight / visibleWidth <= (float) previewSize.width / previewSize.height) {
            newbitmap = Bitmap.createBitmap(bitmap, 0, 0, previewSize.height, visibleHeight * previewSize.height
                    / visibleWidth, matrix, true);
        } else {
            int sideWith = visibleWidth * previewSize.width / visibleHeight;
            newbitmap = Bitmap.createBitmap(bitmap,
                    (previewSize.height - sideWith) / 2,
                    0,
                    sideWith,
                    previewSize.width,
                    matrix,
                    true);
        }

        GifFrame pack = new GifFrame(newbitmap, 150);
        BitmapCache.getInstance().addFrame(pack);

        // createBitmap can return its source unchanged, so the intermediate bitmap is recycled
        // only when a new one was made.
        if (bitmap != newbitmap) {
            bitmap.recycle();
        }
        final long time = SystemClock.uptimeMillis() - t;
        String logTime = "doPreviewDecodeTime:" + time;
    }

    /**
     * Clamps a region that overruns an axis to that whole axis instead of failing. On a 100-wide
     * bitmap, roiX 30 with roiWidth 80 becomes roiX 0 and roiWidth 100; negative origins are
     * raised to 0.
     */
    public static Bitmap cropBitmap(Bitmap inputBitmap, int roiX, int roiY, int roiWidth, int roiHeight, Matrix
            matrix, boolean filter) {
        if (roiX + roiWidth > inputBitmap.getWidth()) {
            roiX = 0;
            roiWidth = inputBitmap.getWidth();
        }
        if (roiY + roiHeight > inputBitmap.getHeight()) {
            roiY = 0;
            roiHeight = inputBitmap.getHeight();
        }
        return Bitmap.createBitmap(inputBitmap, Math.max(0, roiX), Math.max(0, roiY), roiWidth, roiHeight, matrix,
                filter);
    }

    /**
     * Takes each frame under the decoder's lock, the same lock release holds, so the queue cannot
     * be cleared and nulled in the middle of a decode. The listener is called once per drain, even
     * when release stopped it early.
     */
    private void drainFrameQueue() {
        decoding = true;
        LinkedBlockingQueue<byte[]> queue = frameQueue;
        // The local reference keeps the size check working if release sets frameQueue to null; the
        // field is then checked again inside the lock.
        while (decoding && queue != null && queue.size() > 0) {
            synchronized (this) {
                if (frameQueue != null) {
                    byte[] data = frameQueue.poll();
                    decodePreviewFrame(data);
                }
            }
        }
        decoding = false;
        if (null != listener) {
            listener.onFinish();
        }
    }

    /**
     * Reads the list into a local variable, so a concurrent release that nulls the field does not
     * affect this pass.
     */
    private void decodeImageList() {
        List<? extends AbsImageInfo> images = this.images;
        if (images == null) {
            return;
        }
        Matrix matrix;
        // A single image is fitted to the screen width and target height, then scaled so its
        // shorter side equals the screen width. For example, a 540x960 result on a 1080-wide
        // screen gives s = 2 and a 1080x1920 frame.
        if (images.size() == 1) {
            AbsImageInfo imageInfo = images.get(0);
            matrix = new Matrix();
            int screenWidth = ScreenUtils.getScreenWidth(AppContextHolder.context);
            Bitmap originBitmap = ImageUtils.decodeFileScaledToFit(imageInfo.getLocalPath(),
                    imageInfo.orientation,
                    screenWidth,
                    targetHeight,
                    true
            );
            if (originBitmap != null && !originBitmap.isRecycled()) {

                float s = originBitmap.getHeight() >= originBitmap.getWidth() ? (float) screenWidth / (float)
                        originBitmap.getWidth() : (float) screenWidth / (float) originBitmap.getHeight();

                matrix.postScale(s, s);
                Bitmap finalBitmap = Bitmap.createScaledBitmap(originBitmap,
                        (int) (originBitmap.getWidth() * s),
                        (int) (originBitmap.getHeight() * s),
                        true
                );
                GifFrame frame = new GifFrame(finalBitmap, 150);
                BitmapCache.getInstance().addFrame(frame);

                if (originBitmap != finalBitmap) {
                    originBitmap.recycle();
                }
            }

        } else {
            for (AbsImageInfo imageInfo : images) {
                Bitmap originBitmap = ImageUtils.decodeFileScaledToFit(imageInfo.getLocalPath(),
                        imageInfo.orientation,
                        targetWidth, targetHeight, true
                );
                // Each image is centre-cropped to the target aspect ratio and scaled to the target
                // size in one createBitmap call. For a 480x480 target and a 600x800 bitmap, the
                // first branch keeps intercept_H = 600 rows from y = 100 and scales by 0.8 to
                // 480x480. Images that fail to decode are skipped, so the cache can hold fewer
                // frames than the list.
                if (originBitmap != null && !originBitmap.isRecycled()) {

                    //高宽比值小的那边作为Scale标准
                    if ((float) targetHeight / targetWidth <= (float) originBitmap.getHeight() / (float) originBitmap
                            .getWidth()) {

                        //截取中间到高度部分

                        //图片高\宽截出来的高
                        int intercept_H = (int) (((float) targetHeight / (float) targetWidth) * (float) originBitmap
                                .getWidth());
                        int y = (originBitmap.getHeight() - intercept_H) / 2;
                        matrix = new Matrix();
                        matrix.postScale(
                                (float) targetWidth / (float) originBitmap.getWidth(),
                                (float) targetWidth / (float) originBitmap.getWidth()
                        );
                        Bitmap crop = cropBitmap(originBitmap, 0, y, originBitmap.getWidth(), intercept_H,
                                matrix, true
                        );
                        GifFrame frame = new GifFrame(crop, 150);
                        BitmapCache.getInstance().addFrame(frame);
                        if (originBitmap != crop) {
                            originBitmap.recycle();
                        }
                    } else {

                        //截取中间部分


                        int intercept_W = (int) (((float) targetWidth / (float) targetHeight) * (float) originBitmap
                                .getHeight());
                        // Here the strip is centred horizontally: an 800x600 bitmap with a 480x480
                        // target gives intercept_W = 600 and x = 100.
                        int x = (originBitmap.getWidth() - intercept_W) / 2;

                        matrix = new Matrix();
                        matrix.postScale((float) targetHeight / (float) originBitmap.getHeight(), (float)
                        targetHeight / (float) originBitmap.getHeight());
                        Bitmap crop = cropBitmap(originBitmap, x, 0, intercept_W, originBitmap.getHeight(),
                                matrix, true
                        );
                        GifFrame frame = new GifFrame(crop, 150);
                        BitmapCache.getInstance().addFrame(frame);
                        if (originBitmap != crop) {
                            originBitmap.recycle();
                        }
                    }
                }

            }
        }
        // Called once after the whole list is processed, including when the single image failed to
        // decode.
        if (listener != null)
            listener.onFinish();

    }

    /**
     * Releases the shared cache first, recycling any earlier frames, so this list replaces them
     * rather than adding to them; the decoding itself happens on the decode thread.
     */
    public void setImages(List<? extends AbsImageInfo> list, int targetWidth, int targetHeight) {
        BitmapCache.release();
        this.images = list;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        decodeHandler.sendEmptyMessage(3);

    }


    /**
     * Runs on the caller's thread and only stores the frame settings in fields and queues the
     * buffer. The same array is queued, not a copy, so it must stay unchanged until it is decoded.
     * put does not wait, because the queue has no capacity limit.
     */
    public void onPreviewFrame(byte[] data, boolean mirrored, Camera.Size previewSize, int visiableWidth, int
            visiableHeight, int displayRotation, int format) {
        this.mirrored = mirrored;
        this.previewSize = previewSize;
        this.visibleHeight = visiableHeight;
        this.visibleWidth = visiableWidth;
        this.displayRotation = displayRotation;
        this.format = format;
        byte[] input = data;
        try {
            if (frameQueue != null && decodeHandler != null) {
                frameQueue.put(input);
                decodeHandler.sendEmptyMessage(2);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized with the frame loop in drainFrameQueue, so it waits for the frame being
     * decoded. Pending messages are removed and the looper quit. The BitmapCache is not touched,
     * so frames already decoded stay available.
     */
    public synchronized void release() {
        decoding = false;
        if (decodeHandler != null && decodeThread != null && frameQueue != null) {
            decodeHandler.removeCallbacksAndMessages(null);
            decodeThread.quit();
            decodeHandler = null;
            decodeThread = null;
            frameQueue.clear();
            frameQueue = null;
        }
        if (images != null) {
            // The list given to setImages is dropped, not cleared.
            images = null;
        }

    }

    /**
     * The listener is called on the decode thread, not on the main thread.
     */
    public void setFinishListener(FinishListener listener) {
        this.listener = listener;
    }

    public interface FinishListener {
        void onFinish();
    }
}
