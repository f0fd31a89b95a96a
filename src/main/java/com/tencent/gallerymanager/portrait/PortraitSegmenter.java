/*
 * Cuts a person out of a photo with a segmentation model run through an on-device neural-network
 * interpreter, then trims the result to the area the mask covers. isSupported checks that OpenCV,
 * the online model files and the interpreter library load, and keeps a positive result for the
 * whole process. init builds the interpreter, session and preprocessing config under the instance
 * lock. cutPortrait scales the bitmap into the model's input tensor, runs the model and turns
 * positive output scores into a mask. It then finds a padded bounding box with coarse scans,
 * median-filters the mask and copies only the masked pixels of the cropped photo into a new
 * bitmap. release frees the native session and interpreter.
 */
package com.tencent.gallerymanager.portrait;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;

import com.tencent.gallerymanager.facedetect.OpenCvLoader;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.onlinedepend.model.FaceParseDepConfig;
import com.tencent.gallerymanager.prefs.OnlineDependLoader;
import com.tencent.gallerymanager.util.DeviceInfo2;

import app.lib.crash.report.CrashReporter;

import java.util.concurrent.atomic.AtomicBoolean;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class PortraitSegmenter {
    /**
     * Static, so a passed support check is shared by every instance; a false value is checked
     * again on each call.
     */
    private static AtomicBoolean supported = new AtomicBoolean(false);
    /**
     * Set from outside through setCheckCost and used only in the timing report.
     */
    private static long checkCost = 0;

    /**
     * Set to true at the end of a successful init; until then cutPortrait returns null.
     */
    private volatile AtomicBoolean initialized = new AtomicBoolean(false);

    private com.tencent.mnn.Interpreter interpreter = null;
    private com.tencent.mnn.Interpreter.Session session = null;
    private com.tencent.mnn.Interpreter.Session.Tensor outputTensor = null;
    private com.tencent.mnn.ImageProcessor.ImageProcessorConfig processConfig = null;

    private int processorNum = 0;

    public static boolean isSupported() {
        if (supported.get()) {
            return supported.get();
        }
        // Reached only while no check has passed yet. All three loaders run on each such call, and
        // the combined outcome is reported every time.
        OnlineDependLoader.updatePortraitParse();
        boolean openCvInit = OpenCvLoader.initOpenCv();
        boolean portraitCheck = OnlineDependLoader.checkPortraitParseReady();
        boolean mnnLoad = com.tencent.mnn.MnnLoader.init();
        if (openCvInit && portraitCheck && mnnLoad) {
            supported.set(true);
        }
        String info = "result:" + supported.get() + ";opencv:" + openCvInit + ";portrait:" + portraitCheck + ";mnn:" + mnnLoad;
        ReportFacade.addParamValues(85047, info);
        return supported.get();
    }

    public static void setCheckCost(long cost) {
        checkCost = cost;
    }

    public PortraitSegmenter() {
        // The constructor tries init once. If support is missing, the instance stays uninitialized
        // and a later init call can try again.
        init();
    }

    // Coarse scan of the mask for the first foreground column and row.
    public float[] getLeftTop(int[] pixels, int width, int height) {
        long startTime = System.currentTimeMillis();
        float left = 0.0f;
        float top = 0.0f;

        float[] leftTop = new float[2];

        // Only every 20th column and every 3rd row are sampled. A hit is moved back one step to
        // cover the skipped columns or rows. For example, a first hit at x=60 gives left 40, while
        // a hit at x=0 or x=20 gives 0.
        int precise = 20;
        boolean leftFounded = false;
        for (int x = 0; x < width; x += precise) {
            for (int y = 0; y < height; y += 3) {
                if (pixels[y * width + x] > 0) {
                    left = x > precise ? x - precise : 0;
                    leftFounded = true;
                    break;
                }
            }
            if (leftFounded) {
                break;
            }
        }

        boolean topFounded = false;
        for (int y = 0; y < height; y += precise) {
            for (int x = 0; x < width; x += 3) {
                if (pixels[y * width + x] > 0) {
                    top = y > precise ? y - precise : 0;
                    topFounded = true;
                    break;
                }
            }
            if (topFounded) {
                break;
            }
        }
        // If no sampled pixel is positive, left and top stay 0.
        leftTop[0] = left;
        leftTop[1] = top;

        String leftTopMsg = "getLeftTop cost = " + (System.currentTimeMillis() - startTime);
        return leftTop;
    }

    // Coarse scan of the mask for the last foreground column and row.
    public float[] getRightBottom(int[] pixels, int width, int height) {
        long startTime = System.currentTimeMillis();
        float right = 0.0f;
        float bottom = 0.0f;

        float[] rightBottom = new float[2];

        int precise = 20;
        boolean rightFounded = false;
        // Scans from the last column leftwards in steps of 20; a hit is pushed one step right and
        // capped at width. For example, with width 256, a hit at x=255 gives 256 and a hit at
        // x=215 gives 235.
        for (int x = width - 1; x >= 0; x -= precise) {
            for (int y = 0; y < height; y += 3) {
                if (pixels[y * width + x] > 0) {
                    right = x + precise >= width ? width : x + precise;
                    rightFounded = true;
                    break;
                }
            }
            if (rightFounded) {
                break;
            }
        }

        boolean bottomFounded = false;
        for (int y = height - 1; y >= 0; y -= precise) {
            for (int x = 0; x < width; x += 3) {
                if (pixels[y * width + x] > 0) {
                    bottom = y + precise >= height ? height : y + precise;
                    bottomFounded = true;
                    break;
                }
            }
            if (bottomFounded) {
                break;
            }
        }

        // With no positive sample, right and bottom stay 0.
        rightBottom[0] = right;
        rightBottom[1] = bottom;
        String rightBottomMsg = "getRightBottom cost = " + (System.currentTimeMillis() - startTime);
        return rightBottom;
    }

    public boolean init() {
        synchronized (this) {
            // An instance that is already initialized returns true at once. The lock keeps two
            // threads from building the interpreter twice.
            if (initialized.get())
                return initialized.get();

            if (!isSupported())
                return false;
            // The model file is read from the online model directory. The interpreter and session
            // hold native resources that release() frees.
            interpreter = com.tencent.mnn.Interpreter.factory.createInterpreter(FaceParseDepConfig.getModelDir() + "segment_s30_d0805.mnn");
            com.tencent.mnn.Interpreter.ScheduleConfig scheduleConfig = new com.tencent.mnn.Interpreter.ScheduleConfig();
            processorNum = Runtime.getRuntime().availableProcessors();
            String processorMsg = "processorNum = " + processorNum;
            // Runs two threads on the CPU backend whatever processorNum is; processorNum is only
            // recorded for the report.
            scheduleConfig.setNumThreads(2);
            scheduleConfig.setForwardType(com.tencent.mnn.ForwardType.FORWARD_CPU.getType());
            session = interpreter.createSession(scheduleConfig);
            // The tensor is fetched with a null name and stored as outputTensor. cutPortrait
            // writes the converted bitmap into it and reads its shape for the model's input size.
            outputTensor = session.getInput(null);
            processConfig = new com.tencent.mnn.ImageProcessor.ImageProcessorConfig();
            // The preprocessor applies these per-channel mean and normal values and produces BGR
            // pixels with bilinear sampling.
            final float[] mean = new float[]{105.492226f, 113.58582f, 128.36528f};
            final float[] norm = new float[]{0.015942773f, 0.015829885f, 0.01501676f};
            processConfig.setMean(mean);
            processConfig.setNormal(norm);
            processConfig.setFilter(com.tencent.mnn.ImageProcessor.FilterType.BILINEAL);
            processConfig.setDestFormat(com.tencent.mnn.ImageProcessor.ImageFormat.BGR);
            initialized.set(true);
            return initialized.get();
        }
    }

    public Bitmap cutPortrait(Bitmap bitmap) {
        synchronized (this) {
            // Returns null if init never succeeded, and also on any exception below.
            if (!initialized.get()) {
                return null;
            }
            Mat bitmapMat = null;
            Mat maskMat = null;
            Bitmap tempMaskBitmap = null;
            Mat bitmapDisp = null;
            Mat maskDisp = null;
            Mat medianMat = null;
            Mat bubbleMat = null;
            try {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                String sizeMsg = "width:height =" + bitmapWidth + ":" + bitmapHeight;
                // The shape is read with index 2 as height and index 3 as width.
                int[] tensorRange = outputTensor.getShape();
                int dstHeight = tensorRange[2];
                int dstWidth = tensorRange[3];
                Matrix matrix = new Matrix();
                // The matrix first maps bitmap coordinates to the tensor's size; for example, a
                // 1000x500 bitmap into a 256x256 input gives a scale of 0.256 by 0.512. It is then
                // inverted, so convertBitmap receives the mapping from tensor points back to
                // bitmap points.
                matrix.setScale(1.0f / bitmapWidth, 1.0f / bitmapHeight);
                matrix.postScale(dstWidth, dstHeight);
                matrix.invert(matrix);
                com.tencent.mnn.ImageProcessor.ImageProcessorConfig.convertBitmap(bitmap, outputTensor, processConfig, matrix);
                long startTime = System.currentTimeMillis();
                // modelRunCost covers only the model run; post-processing is timed from the reset
                // of startTime that follows.
                session.run();
                long modelRunCost = System.currentTimeMillis() - startTime;
                String checkCostMsg = "checkCost = " + checkCost;
                String modelRunCostMsg = "modelRunCost = " + modelRunCost;

                startTime = System.currentTimeMillis();
                // The output tensor is looked up by name, and the mask is built from its own
                // height and width.
                com.tencent.mnn.Interpreter.Session.Tensor output = session.getOutput("1033");
                int actualHeight = output.getShape()[2];
                int actualWidth = output.getShape()[3];
                float[] pixelData = output.getFloatData();

                bitmapMat = new Mat();
                Utils.bitmapToMat(bitmap, bitmapMat);
                maskMat = new Mat(actualWidth, actualHeight, CvType.CV_8UC1);
                int areaNum = actualHeight * actualWidth;
                int[] cutOut = new int[areaNum];
                // Positive scores become a nonzero ARGB value and all others stay 0. The same int
                // array serves as the mask bitmap and as input to the edge scans.
                for (int i = 0; i < areaNum; i++) {
                    if (pixelData[i] > 0) {
                        cutOut[i] = 0x7fffffff;
                    }
                }
                tempMaskBitmap = Bitmap.createBitmap(cutOut, actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
                Utils.bitmapToMat(tempMaskBitmap, maskMat);
                // The mask is scaled up to the bitmap's own size with linear interpolation, so it
                // lines up pixel for pixel with bitmapMat.
                Imgproc.resize(maskMat, maskMat, new Size(bitmapWidth, bitmapHeight), 0, 0, Imgproc.INTER_LINEAR);

                float[] leftTop = getLeftTop(cutOut, actualWidth, actualHeight);
                float[] rightBottom = getRightBottom(cutOut, actualWidth, actualHeight);

                Matrix xy = new Matrix();
                // Box corners found at mask resolution are scaled to bitmap resolution. For
                // example, a 256-wide mask on a 1024-wide bitmap multiplies x by 4, so a left of
                // 40 becomes 160.
                xy.setScale(bitmapWidth / (actualWidth * 1.0f), bitmapHeight / (actualHeight * 1.0f), 0, 0);

                float[] leftTopDisp = new float[2];
                float[] rightBottomDisp = new float[2];

                xy.mapPoints(leftTopDisp, leftTop);
                xy.mapPoints(rightBottomDisp, rightBottom);

                int width = (int) (rightBottomDisp[0] - leftTopDisp[0]);
                int height = (int) (rightBottomDisp[1] - leftTopDisp[1]);
                int left = (int) leftTopDisp[0];
                int right = (int) leftTopDisp[1];

                // The crop starts at the scaled top-left point and is sized by the distance to the
                // scaled bottom-right point.
                Rect rect = new Rect(left, right, width, height);

                bitmapDisp = bitmapMat.submat(rect);
                maskDisp = maskMat.submat(rect);

                medianMat = new Mat();
                // A 5-pixel median filter smooths the cropped mask before it becomes the copy
                // mask. Only photo pixels under nonzero mask values reach bubbleMat; the rest of
                // the newly allocated Mat stays zero.
                Imgproc.medianBlur(maskDisp, medianMat, 5);
                bubbleMat = new Mat();
                bitmapDisp.copyTo(bubbleMat, medianMat);

                // The result bitmap has the size of the crop, not of the source.
                Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(bubbleMat, resultBitmap);
                long terminalCost = System.currentTimeMillis() - startTime;
                String terminalMsg = "terminal cost = " + terminalCost;
                StringBuilder report = new StringBuilder();
                report.append(DeviceInfo2.getBrand()).append(":").append(DeviceInfo2.getModel()).append(":").append(Build.VERSION.SDK_INT).append(":").append(processorNum);
                // The report joins the check cost, model time, post-processing time, device brand
                // and model, SDK level, core count and source size.
                ReportFacade.addParamValues(85045, checkCost + ";" + modelRunCost + ";" + terminalCost + ";" + report.toString() + ";" + bitmapWidth + ":" + bitmapHeight);
                // The native Mats and the temporary mask bitmap are freed before returning; the
                // caller owns the result bitmap.
                if (tempMaskBitmap != null && !tempMaskBitmap.isRecycled()) {
                    tempMaskBitmap.recycle();
                }
                bubbleMat.release();
                medianMat.release();
                bitmapMat.release();
                maskMat.release();
                bitmapDisp.release();
                maskDisp.release();
                return resultBitmap;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure is reported, and whichever Mats exist so far are released;
                // releaseMats skips the null ones.
                CrashReporter.postCaughtException(new Thread(), new IllegalStateException("CatchedException", e), "portrait parse image error", null);
                releaseMats(bubbleMat, medianMat, bitmapMat, maskMat, bitmapDisp, maskDisp);
                if (tempMaskBitmap != null && !tempMaskBitmap.isRecycled()) {
                    tempMaskBitmap.recycle();
                }
                return null;
            }
        }
    }

    private static void releaseMats(Mat... mats) {
        for (Mat mat : mats) {
            if (mat != null) {
                mat.release();
            }
        }
    }

    public void release() {
        // Takes the same lock as init and cutPortrait, so it never overlaps a cut in progress.
        synchronized (this) {
            if (session != null) {
                session.release();
            }
            if (interpreter != null) {
                interpreter.release();
            }
            outputTensor = null;
            processConfig = null;
        }

    }
}
