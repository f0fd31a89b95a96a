/*
 * Runs an on-device MNN scene-classification model over a single gallery image. The constructor
 * loads the model from the downloaded model directory and builds a two-thread CPU session. It also
 * prepares an input converter that scales 8-bit pixels to 0..1 RGB, and marks the instance ready
 * only if none of this throws. classify decodes the image downsampled and rotated upright, then
 * runs the session unless the engine is unavailable or the image already carries flags 64 and 16.
 * Scores and timings come back in a SceneAndIdClassifyRes. Decoded bitmaps are taken from and
 * returned to Glide's bitmap pool.
 */
package com.tencent.gallerymanager.business.sceneclassify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.onlinedepend.model.MnnIDAndSceneDepConfig;
import com.tencent.gallerymanager.onlinedepend.model.OnlineDependConfig;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.mnn.ImageProcessor;
import com.tencent.mnn.Interpreter;

import common.foundation.platform.app.base.context.AppContextHolder;

public final class SceneClassifier {
    private com.tencent.mnn.Interpreter engine;
    private com.tencent.mnn.Interpreter.Session session;

    private com.tencent.mnn.Interpreter.Session.Tensor inputTensor;
    private com.tencent.mnn.ImageProcessor.ImageProcessorConfig imageProcessor;
    /**
     * Set only after the whole setup block completes without an exception; classify skips
     * inference while it is false.
     */
    private boolean ready;

    private int getForwardType() {
        int forwardType = com.tencent.mnn.ForwardType.FORWARD_CPU.getType();
        return forwardType;
    }

    public SceneClassifier() {
        // Without the native library nothing is created and ready stays false, so every classify
        // call yields engineUsed false.
        if (com.tencent.mnn.MnnLoader.isAvailable()) {
            int mVersion = 0;
            try {
                // The config version only feeds the failure report; if reading it fails, the
                // report shows 0.
                OnlineDependConfig working = MnnIDAndSceneDepConfig.instance().getWorking();
                if (working != null) {
                    mVersion = working.mVersion;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            int forwardType = getForwardType();
            try {
                engine = com.tencent.mnn.Interpreter.factory.createInterpreter(MnnIDAndSceneDepConfig.getModelDir() + "models/scene/classify.mnn");
                com.tencent.mnn.Interpreter.ScheduleConfig scheduleConfig = new com.tencent.mnn.Interpreter.ScheduleConfig();
                scheduleConfig.setNumThreads(2);
                scheduleConfig.setForwardType(forwardType);
                // Each step is null-guarded on the previous one, so a null interpreter leaves
                // session and inputTensor null without throwing.
                session = engine != null ? engine.createSession(scheduleConfig) : null;
                inputTensor = session != null ? session.getInput(null) : null;
                imageProcessor = new ImageProcessor.ImageProcessorConfig();

                if (imageProcessor != null) {
                    // 0.003921569 is 1/255, mapping channel values 0..255 onto 0..1.
                    float[] normalVals = new float[]{0.003921569f, 0.003921569f, 0.003921569f};
                    imageProcessor.setNormal(normalVals);
                }
                if (imageProcessor != null) {
                    imageProcessor.setDestFormat(com.tencent.mnn.ImageProcessor.ImageFormat.RGB);
                }
                ready = true;
            } catch (Exception e) {
                e.printStackTrace();
                ReportFacade.report(80154, ReportKeys.buildVersionedKey(36, 2, "workversion:" + mVersion + " msg:" + e.getMessage() + " detail:" + e.getMessage()));
            }
            // Reported on every construction attempt where MNN is available, whether setup
            // succeeded or not.
            ReportFacade.report(80154, ReportKeys.buildVersionedKey(36, 0, forwardType + ";"));
        }
    }

    /**
     * Returns null only when decoding fails; otherwise a result whose costMillis covers decoding
     * alone.
     */
    public final SceneAndIdClassifyRes classify(ImageInfo imageInfo) {
        SceneAndIdClassifyRes result = new SceneAndIdClassifyRes();
        long startMillis = System.currentTimeMillis();
        Bitmap bitmap = decodeRotatedBitmap(imageInfo.path, imageInfo.orientation);
        result.costMillis = System.currentTimeMillis() - startMillis;
        if (bitmap == null) {
            return null;
        }

        // 标记 64 和 16 都已存在时不再走识别引擎
        if (!ready || engine == null || (ImageInfoUtils.hasFlag(imageInfo, 64) && ImageInfoUtils.hasFlag(imageInfo, 16))) {
            // sceneScores stays null on this path, so callers must check engineUsed or null before
            // reading scores.
            result.engineUsed = false;
        } else {
            startMillis = System.currentTimeMillis();
            result.engineUsed = true;
            float[] score = null;
            try {
                final float classifyModelWidth = 224f;
                final float classifyModelHeight = 224f;
                Matrix m = new Matrix();
                // Scales the bitmap onto the 224x224 model input; a 448x336 bitmap gives factors
                // 0.5 and about 0.667.
                m.postScale(classifyModelWidth / bitmap.getWidth(), classifyModelHeight / bitmap.getHeight());
                // Inverted in place so it maps model-input coordinates back to source pixels; the
                // example becomes 2 and 1.5.
                m.invert(m);
                final com.tencent.mnn.ImageProcessor.ImageProcessorConfig config = imageProcessor;
                com.tencent.mnn.ImageProcessor.ImageProcessorConfig.convertBitmap(bitmap, inputTensor, config, m);
                if (session != null) {
                    session.run();
                }
                com.tencent.mnn.Interpreter.Session.Tensor outputTensor = session != null ? session.getOutput(null) : null;
                score = outputTensor != null ? outputTensor.getFloatData() : null;
                result.sceneScores = score;
            } catch (Exception e) {
                String msg = "mSceneClassifyEngine.classify() message:" + e.getMessage();
                e.printStackTrace();
                ReportFacade.report(80154, ReportKeys.buildVersionedKey(36, 2, Log.getStackTraceString(e)));
            }
            // Covers conversion, inference and reading the output tensor.
            result.timingMillis[0] = System.currentTimeMillis() - startMillis;
            long startFaceMillis = System.currentTimeMillis();
            result.timingMillis[2] = System.currentTimeMillis() - startFaceMillis;
        }
        // The bitmap goes back to the pool for the next decode to reuse, so it must not be touched
        // after this line.
        Glide.get(AppContextHolder.appContext).getBitmapPool().put(bitmap);
        return result;
    }

    public void release() {
        if (engine != null) {
            engine.release();
        }
    }

    /**
     * Decodes in two passes: first bounds only, then pixels with a sample size aimed at 640x640.
     * Returns null for unreadable bounds or any exception.
     */
    private Bitmap decodeRotatedBitmap(String path, int rotateDegree) {
        BitmapFactory.Options sOption = new BitmapFactory.Options();
        sOption.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, sOption);
        sOption.inJustDecodeBounds = false;
        sOption.inPreferredConfig = Bitmap.Config.ARGB_8888;
        sOption.inDither = true;
        // 按图片宽高计算解析度
        sOption.inSampleSize = ImageUtils.computeSampleSize(sOption.outWidth, sOption.outHeight, 640, 640, true);
        // BitmapFactory leaves a non-positive outWidth when the file can't be decoded, which ends
        // the method before the pool is touched.
        if (sOption.outWidth <= 0 || sOption.outHeight <= 0) {
            return null;
        }

        Bitmap bitmap = null;
        try {
            // From API 19 on, the decode reuses a pooled bitmap whose size is the
            // sampled size rounded up; for example, 1001 px at sample size 2 gives 501.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                sOption.inBitmap = Glide.get(AppContextHolder.appContext).getBitmapPool().get(
                        (int) Math.ceil((float) sOption.outWidth / (double) sOption.inSampleSize), (int) Math.ceil((float) sOption.outHeight / (double) sOption.inSampleSize),
                        Bitmap.Config.ARGB_8888);
            }
            bitmap = BitmapFactory.decodeFile(path, sOption);
            if (bitmap != null) {
                Matrix matrix = new Matrix();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Bitmap newBitmap2 = null;
                if (rotateDegree != 0) {
                    // Pivots on the centre; createBitmap sizes the copy to the rotated bounds, so
                    // 90 degrees swaps width and height.
                    matrix.postRotate(rotateDegree, width / 2, height / 2);
                    newBitmap2 = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                    String errConfig = null;
                    // A rotated copy that is not ARGB_8888 is only reported, with sub-key 4, and
                    // is still returned.
                    if (newBitmap2.getConfig() != Bitmap.Config.ARGB_8888) {
                        errConfig = "config:" + newBitmap2.getConfig().name() + " path:" + path;
                    }
                    if (!TextUtils.isEmpty(errConfig)) {
                        ReportFacade.report(80154, ReportKeys.buildVersionedKey(36, 4, errConfig));
                    }
                    // The pre-rotation bitmap is handed back to the pool before the reference is
                    // replaced by the rotated copy.
                    Glide.get(AppContextHolder.appContext).getBitmapPool().put(bitmap);
                    bitmap = newBitmap2;
                } else {
                    String errConfig = null;
                    if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                        errConfig = "config:" + bitmap.getConfig().name() + " path:" + path;
                    }
                    if (!TextUtils.isEmpty(errConfig)) {
                        ReportFacade.report(80154, ReportKeys.buildVersionedKey(36, 4, errConfig));
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during decoding or rotation is treated like an unreadable file.
            return null;
        }

        return bitmap;
    }
}
