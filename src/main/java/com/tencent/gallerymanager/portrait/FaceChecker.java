/*
 * Decides on background threads whether an image contains a face and answers on the UI thread
 * through a StateListener. checkFaceNum first reads a stored face count for the path. A positive
 * count succeeds at once, zero goes to checkPhotoSize, and a missing record goes to checkFace,
 * which runs detection on the whole image and falls back to checkPhotoSize when no face is found.
 * checkPhotoSize retries detection on three overlapping crops of clearly tall or wide images. Both
 * checks first need the downloadable face libraries and native loading, and static flags remember
 * when these are ready.
 */
package com.tencent.gallerymanager.portrait;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.database.ImageExtStore;
import com.tencent.gallerymanager.facedetect.OpenCvLoader;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.photobeauty.ui.PhotoBeautyActivity;
import com.tencent.gallerymanager.drawman.stack.StateListener;
import com.tencent.gallerymanager.prefs.OnlineDependLoader;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.mnn.MnnLoader;
import com.tencent.picscanner.JniUtil;

import common.foundation.platform.app.base.context.AppContextHolder;
import face.detection.FaceManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class FaceChecker {
    private static final String TAG = "c";
    /**
     * Set once all three downloadable dependencies are present and never cleared, so later calls
     * skip the checks.
     */
    private static AtomicBoolean faceLibReady = new AtomicBoolean(false);
    /**
     * Set once the permission check, OpenCV loading and MNN loading all succeed; never cleared.
     */
    private static AtomicBoolean nativeLibReady = new AtomicBoolean(false);

    /**
     * Checks face-cluster, OpenCV and MNN in that order, starts a download for the first one
     * missing and returns false. Later dependencies are neither checked nor downloaded in that
     * call, so it can take several calls before this returns true.
     */
    public static boolean checkFaceLibs() {
        if (faceLibReady.get()) {
            return true;
        }
        OnlineDependLoader.updateFaceCluster();
        if (!OnlineDependLoader.checkFaceClusterReady()) {
            OnlineDependLoader.downloadFaceCluster();
            return false;
        }
        if (!OnlineDependLoader.checkOpenCVReady()) {
            OnlineDependLoader.downloadOpenCV();
            return false;
        }
        if (!OnlineDependLoader.checkMnnReady()) {
            OnlineDependLoader.downloadMnn();
            return false;
        }
        faceLibReady.set(true);
        return true;
    }

    /**
     * Runs on a pool thread. Only images whose height/width ratio lies strictly between 16/9 and
     * 3, or strictly between 1/3 and 9/16, are scanned. Near-square and extremely elongated images
     * report onFailed.
     */
    public static void checkPhotoSize(final BaseFragmentActivity activity, final String path, final StateListener listener) {
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                // If the activity is gone the task ends without calling the listener.
                if (activity == null || !activity.isActivityAlive()) {
                    return;
                }
                // Reads only the header, getting the original dimensions without allocating
                // pixels.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int width = options.outWidth;
                int height = options.outHeight;
                // Example: a 1000×2400 image gives 2.4, which passes and is scanned as tall;
                // 1000×1500 gives 1.5, which lies inside 9/16..16/9 and fails at once.
                float radio = height * 1.0f / width;
                if ((radio <= 16 / 9f && radio >= 9 / 16f) || radio >= 3 || radio <= 1 / 3f) {
                    String textMsg = "ratio = " + radio + ";width = " + width + ",height=" + height;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailed();
                            }
                        }
                    });
                    return;
                }
                // Missing libraries, and failed native loading just below, are reported with
                // onStart rather than onFailed.
                if (!FaceChecker.checkFaceLibs()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onStart();
                            }
                        }
                    });
                    return;
                }
                if (!FaceChecker.initClusterLib()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onStart();
                            }
                        }
                    });
                    return;
                }
                int imageOrient = JniUtil.getJpgOrientation(path);
                int screenWidth = ScreenUtils.getScreenWidth();
                int screenHeight = ScreenUtils.getScreenHeight();
                // The decode is screen-fitted and orientation-corrected, so the crop sizes below
                // are in its dimensions, not in the header's.
                Bitmap originBitmap = ImageUtils.decodeFileScaledToFit(path, imageOrient, screenWidth, screenHeight, false);
                FaceManager faceManager = null;
                String stepMsg = TAG;
                if (originBitmap == null || originBitmap.isRecycled()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailed();
                            }
                        }
                    });
                    return;
                }
                Bitmap bitmap = null;
                long newWidth, newHeight;
                // Tall image: three full-width windows of half the height, stepped by a quarter of
                // the height. Example: a 1080×2592 decode gives 1080×1296 windows at y = 0, 648
                // and 1296, the last ending at the bottom edge.
                if (radio > 16 / 9f) {
                    newWidth = originBitmap.getWidth();
                    newHeight = originBitmap.getHeight() / 2;
                    for (int i = 0; i < 3; i++) {
                        int xOffSet = 0;
                        int yOffSet = (0) + (int) (newHeight / 2) * i;
                        stepMsg = TAG;
                        String textMsg = "ratio" + radio + ",i = " + i + ";xOffset = " + 0 + ",yOffset=" + yOffSet + ",w=" + newWidth + ",h = " + newHeight;
                        bitmap = ImageUtils.cropBitmap(originBitmap, xOffSet, yOffSet, (int) newWidth, (int) newHeight, false);
                        FaceManager.FaceResult[] faceInfo = faceManager.detectFaces(bitmap);
                        stepMsg = TAG;
                        if (faceInfo != null) {
                            stepMsg = TAG;
                            stepMsg = "faceInfo.length = " + faceInfo.length;
                            // The scan stops at the first window with at least one face, reporting
                            // success and recycling the full bitmap.
                            if (faceInfo.length >= 1) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ReportFacade.addParamValues(85120, "1");
                                        if (null != listener) listener.onSuccess();
                                    }
                                });
                                FaceChecker.recycleBitmap(originBitmap);
                                return;
                            }
                        }
                        // A window with no face is recycled before the next one is cut.
                        FaceChecker.recycleBitmap(bitmap);
                    }
                    // Reached only after all three windows found no face.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ReportFacade.addParamValues(85120, "0");
                            if (null != listener) listener.onFailed();
                        }
                    });
                } else if (radio < 9 / 16f) {
                    newWidth = originBitmap.getWidth() / 2;
                    newHeight = originBitmap.getHeight();
                    for (int i = 0; i < 3; i++) {
                        int xOffSet = 0 + (int) (newWidth / 2) * i;
                        int yOffSet = 0;
                        stepMsg = TAG;
                        String textMsg = "ratio" + radio + ",i = " + i + ";xOffset = " + xOffSet + ",yOffset=" + yOffSet + ",w=" + newWidth + ",h = " + newHeight;
                        bitmap = ImageUtils.cropBitmap(originBitmap, xOffSet, yOffSet, (int) newWidth, (int) newHeight, false);
                        FaceManager.FaceResult[] faceInfo = faceManager.detectFaces(bitmap);
                        stepMsg = TAG;
                        if (faceInfo != null) {
                            stepMsg = TAG;
                            stepMsg = "faceInfo.length = " + faceInfo.length;
                            if (faceInfo.length >= 1) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ReportFacade.addParamValues(85120, "1");
                                        if (null != listener) listener.onSuccess();
                                    }
                                });
                                FaceChecker.recycleBitmap(originBitmap);
                                return;
                            }
                        }
                        FaceChecker.recycleBitmap(bitmap);
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ReportFacade.addParamValues(85120, "0");
                            if (null != listener) listener.onFailed();

                        }
                    });
                }
            }
        }, "checkPhotoSizeAndParse");
    }

    //|          人脸抓取
    //|___________________________________________

    /**
     * 调用算法接口，检查图片中是否有人脸
     */
    public static void checkFace(final BaseFragmentActivity activity, final String path, final StateListener listener) {
        // Runs detection once on the screen-fitted whole image. A face gives onSuccess; a null
        // result or an empty one falls through to the crop scan. Missing libraries or failed
        // native loading give onStart.
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                String stepMsg = TAG;
                long checkClusterLibCostBegin = System.currentTimeMillis();
                // If the activity is gone the task ends without calling the listener.
                if (activity == null || !activity.isActivityAlive()) {
                    return;
                }
                if (!FaceChecker.checkFaceLibs()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onStart();
                            }
                        }
                    });
                    return;
                }
                stepMsg = TAG;
                stepMsg = "checkClusterLib cost =" + (System.currentTimeMillis() - checkClusterLibCostBegin);
                if (!FaceChecker.initClusterLib()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onStart();
                            }
                        }
                    });
                    return;
                }
                stepMsg = TAG;
                stepMsg = "initClusterLib cost =" + (System.currentTimeMillis() - checkClusterLibCostBegin);
                int orientation = JniUtil.getJpgOrientation(path);
                int screenWidth = ScreenUtils.getScreenWidth();
                int screenHeight = ScreenUtils.getScreenHeight();
                Bitmap bitmap = ImageUtils.decodeFileScaledToFit(path, orientation, screenWidth, screenHeight, false);

                stepMsg = TAG;
                stepMsg = "loadImage cost =" + (System.currentTimeMillis() - checkClusterLibCostBegin);
                stepMsg = TAG;
                FaceManager faceManager = null;
                FaceManager.FaceResult[] faceInfo = faceManager.detectFaces(bitmap);
                stepMsg = TAG;
                if (faceInfo != null) {
                    stepMsg = TAG;
                    stepMsg = "faceInfo.length = " + faceInfo.length;
                    if (faceInfo.length >= 1) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != listener) listener.onSuccess();
                            }
                        });
                        return;
                    }
                }
                // Called on this worker; it only queues a second pool task and returns.
                FaceChecker.checkPhotoSize(activity, path, listener);
            }
        }, "check face");
    }

    /**
     * Returns true only when a positive face count is already stored for the path. In every other
     * case it returns false, and any answer comes later through the listener.
     */
    public static boolean checkFaceNum(@NonNull final BaseFragmentActivity activity, final String path, boolean autoDecodeJobWorking, final StateListener listener) {
        if (activity == null) {
            return false;
        }
        // An empty path shows a toast and returns without touching the listener.
        if (TextUtils.isEmpty(path)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showBottomTip("图片路径不能为空", ToastUtils.TipType.TYPE_ORANGE);
                }
            });
            return false;
        }
        long getFaceNumCostBegin = System.currentTimeMillis();
        // The store is keyed by the upper-cased path, and -1 is the default when no count is
        // recorded.
        int faceNum = ImageExtStore.getInstance(AppContextHolder.appContext).getInt(path.toUpperCase(), "face_num", -1);
        String stepMsg = TAG;
        stepMsg = "getFaceNum cost = " + (System.currentTimeMillis() - getFaceNumCostBegin);
        // No record: onCancel is sent synchronously before the asynchronous check starts, so the
        // listener sees onCancel and then at most one of onStart, onSuccess or onFailed.
        if (faceNum < 0) {
            if (listener != null) {
                listener.onCancel();
            }
            FaceChecker.checkFace(activity, path, listener);
            return false;
        } else if (faceNum <= 0) {
            FaceChecker.checkPhotoSize(activity, path, listener);
        } else {
            if (listener != null) {
                listener.onSuccess();
            }
            return true;
        }
        return false;
    }

    /**
     * Needs the READ_PHONE_STATE permission, then loads OpenCV and then MNN. Any failure returns
     * false without setting the flag, so the next call repeats every step.
     */
    public static boolean initClusterLib() {
        if (nativeLibReady.get()) {
            return true;
        }
        if (!PermissionManager.hasCommonPermissions(AppContextHolder.appContext, Manifest.permission.READ_PHONE_STATE)) {
            return false;
        }
        if (!OpenCvLoader.initOpenCv()) {
            return false;
        }
        if (!MnnLoader.init()) {
            return false;
        }
        nativeLibReady.set(true);
        return true;
    }

    /**
     * Ignores null and already recycled bitmaps, so repeated calls have no effect.
     */
    private static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 美颜弹出框
     */
    public static void showBeautyDialog(@NonNull final BaseFragmentActivity activity, final StateListener listener) {
        // Two-button dialog: the button set through setNegativeButton, labelled with the confirm
        // text, sends onPause before dismissing; the other button only dismisses.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, PhotoBeautyActivity.class);
        builder.setNegativeButton(R.string.photo_beauty_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onPause();
                        }
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.createDialog(66).show();
    }
}
