package screen.capture.projection;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import app.logging.LogHelper;
import com.tencent.ailenhu.feedbackassist.fg.FeedbackConfig;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorder {

    private static final String MODULE_NAME = "FeedBack-MediaProject";

    /**
     * The holder class is initialised on first getInstance, giving a lazy singleton without
     * locking.
     */
    private static class InstanceHolder {
        static final ScreenRecorder INSTANCE = new ScreenRecorder();
    }
    public MediaProjectionManager projectionManager = null;
    public Intent resultData = null;

    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private Surface inputSurface;
    private MediaCodec encoder;
    private MediaMuxer muxer;
    private boolean muxerStarted = false;
    private int trackIndex = -1;
    private MediaProjection mediaProjection = null;
    private VirtualDisplay virtualDisplay = null;
    /**
     * True while no drain loop runs. drainEncoder keeps looping until this becomes true.
     */
    private AtomicBoolean idle = new AtomicBoolean(true);

    private void writeOutputBuffer(int outputBufferId) {
        ByteBuffer outputBuffer = encoder.getOutputBuffer(outputBufferId);
        // Config data reaches the muxer through the output format in startMuxer, not as a sample.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // Codec config data is not written as a sample
            bufferInfo.size = 0;
        }
        if (bufferInfo.size == 0) {
            outputBuffer = null;
        }
        // Position and limit restrict the write to this sample's bytes inside the codec buffer.
        if (outputBuffer != null) {
            ((Buffer) outputBuffer).position(bufferInfo.offset);
            ((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);
            muxer.writeSampleData(trackIndex, outputBuffer, bufferInfo);
        }
    }

    private Bitmap imageToBitmap(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        final Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();//每个像素在内存中的跨度
        int rowStride = planes[0].getRowStride();//每一行像素在内存中的跨度
        // Rows may be padded. Example: width 1080, pixelStride 4, rowStride 4352 gives 32 bytes,
        // so the bitmap is 1088 wide and is then cropped to 1080.
        int rowPadding = rowStride - pixelStride * width;
        Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride,
                height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
        // Closing frees the reader slot; the reader holds at most 2 images.
        image.close();
        return croppedBitmap;
    }

    public static ScreenRecorder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * If a recording is still active, setting idle ends its drain loop. This thread then polls
     * every 500 ms until release() clears mediaProjection. There is no upper bound on the wait,
     * and an interrupt does not end it.
     */
    private void waitForRelease() {
        if (idle.get() == false && mediaProjection != null) {
            idle.set(true);
            LogHelper.logInfo(MODULE_NAME, "上次 meidiaproject进入释放过程.....");
            while (mediaProjection != null) {
                try {
                    LogHelper.logInfo(MODULE_NAME, "释放中.....");
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * A false enabled flag requests a stop. It is reset to true so the next recording is not
     * stopped at once.
     */
    private void stopIfRequested() {
        if (!FeedbackConfig.getInstance().enabled) {
            LogHelper.logInfo(MODULE_NAME, "Set Quit");
            idle.set(true);
            FeedbackConfig.getInstance().enabled = true;
        }
    }

    private void drainEncoder() {
        while (!idle.get()) {
            stopIfRequested();
            // The timeout is in microseconds: 10 ms. -2 and -1 are MediaCodec's format-changed and
            // try-again codes. Other negative codes are ignored.
            int outputBufferId = encoder.dequeueOutputBuffer(bufferInfo, 10000);
            if (outputBufferId == -2) {
                startMuxer();
                continue;
            }
            if (outputBufferId == -1) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    continue;
                }
            } else if (outputBufferId >= 0) {
                // A sample can only be written after startMuxer has added the track.
                if (!muxerStarted) {
                    throw new IllegalStateException("MediaMuxer dose not call addTrack(format) ");
                } else {
                    writeOutputBuffer(outputBufferId);
                }
                // Each dequeued buffer must go back to the codec, or the encoder stalls.
                encoder.releaseOutputBuffer(outputBufferId, false);
            }
        }
    }

    /**
     * The encoder stops before its display source is released. If no format change ever arrived,
     * muxer.stop throws and recordToFile reports failure.
     */
    private void release() {
        this.idle.set(false);
        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }

        if (muxer != null) {
            LogHelper.logInfo(MODULE_NAME, "mutex start is" + muxerStarted);
            muxer.stop();
            muxer.release();
            muxer = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
            LogHelper.logInfo(MODULE_NAME, "projection is null");
        }
        muxerStarted = false;
    }

    /**
     * Runs once per recording, on the format-change code. addTrack must come before start.
     */
    private void startMuxer() {
        if (muxerStarted) {
            throw new IllegalStateException("output format already changed!");
        }
        MediaFormat newFormat = encoder.getOutputFormat();
        trackIndex = muxer.addTrack(newFormat);
        muxer.start();
        muxerStarted = true;
    }

    /**
     * Blocks until a stop request ends the drain loop. The callback, if set, is called once in
     * finally. Success means the drain and release finished without an exception.
     */
    private void recordToFile(String path, CaptureLauncher.Callback2 callback) {
        boolean success = true;
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            LogHelper.logInfo(MODULE_NAME, "new MediaMutex");
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            idle.set(false);
            drainEncoder();
            release();
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
            LogHelper.logWarning(MODULE_NAME, "have error");
        } finally {
            if (callback != null) {
                if (success) {
                    callback.onSuccess(path);
                } else {
                    callback.onFailure();
                }
            }
        }
    }

    public void captureScreenshot(Display display,
                                  String path, CaptureLauncher.Callback2 callback) {
        // Without consent data this returns with no callback.
        if (projectionManager == null||resultData == null) {
            return;
        }
        waitForRelease();
        System.currentTimeMillis();
        try {
            LogHelper.logInfo(MODULE_NAME, "get MediaProjection");
            mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, resultData);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        int width = display.getWidth();
        int height = display.getHeight();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // This is the density scale factor, truncated. For example, 2.75 becomes 2.
        int dpi = (int) (displayMetrics.density);
        // RGBA_8888 is four bytes per pixel, which matches the ARGB_8888 bitmap copy in
        // imageToBitmap.
        ImageReader mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        Surface surface = mImageReader.getSurface();
        VirtualDisplay virtualDisplay = mediaProjection.createVirtualDisplay("mediaprojection",
                width, height, dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                surface, null, null);

        // The pause gives the virtual display time to deliver a frame. acquireLatestImage returns
        // null if none has arrived.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //Image类 包含图像数据以及读取这些数据的描述信息
        Image image = mImageReader.acquireLatestImage();
        Bitmap bitmap = imageToBitmap(image);

        FileOutputStream out = null;
        try {
            File file = new File(path);
            out = new FileOutputStream(file);
            // Write errors are only logged. The callback below is still reached.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mImageReader.close();
        try {
            mediaProjection.stop();
            LogHelper.logInfo(MODULE_NAME, "stop MediaProjection project is null");
        } catch (Exception e) {
        } finally {
            // Runs even if stop throws. Clearing mediaProjection is what waitForRelease polls for.
            virtualDisplay.release();
            mediaProjection = null;
        }
        LogHelper.logInfo(MODULE_NAME,
                "projection is null");
        if (callback != null) {
            callback.onSuccess(path);
        }
    }

    public void startRecording(Display display, String path, CaptureLauncher.Callback2 callback) {
        if (projectionManager == null || resultData == null) {
            callback.onFailure();
            return;
        }
        waitForRelease();
        System.currentTimeMillis();
        try {
            LogHelper.logInfo(MODULE_NAME, "getMediaProjection");
            mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, resultData);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The output size is fixed; the display is mirrored scaled into 480x640.
        int width = 480;
        int height = 640;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int dpi = (int) (displayMetrics.density);
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                width, height);
        // 6 Mbps at 15 fps, with a key frame every 2 seconds.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 6000000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
        // Surface input is required because frames arrive through createInputSurface.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);

        try {
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // createInputSurface must come after configure and before start.
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = encoder.createInputSurface();
        encoder.start();
        // Created after the encoder starts, so mirrored frames go to a live surface.
        virtualDisplay = mediaProjection.createVirtualDisplay("mediaprojection",
                width, height, dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                inputSurface, null, null);

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Blocks the calling thread until recording is stopped.
        recordToFile(path, callback);
    }
}
