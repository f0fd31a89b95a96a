/*
 * Helpers for opening a camera with the android.hardware.Camera API and working out its angles and
 * sizes. openCamera reads the display rotation and finds a camera with the wanted facing. It opens
 * that camera and stores the preview orientation and capture rotation in a CameraInfoHolder. The
 * size pickers choose preview and picture sizes from a device's supported list against a target
 * height.
 */
package com.tencent.gallerymanager.ui.main.gifcamera.capture;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraUtils {

    /**
     * Result of openCamera; camera stays null when no camera had the requested facing or when
     * opening threw, so callers must check it.
     */
    public static class CameraInfoHolder {
        public Camera camera;
        public int orientation;
        public int rotation;
    }

    /**
     * Maps the Surface rotation constant to degrees; an unknown value matches no case and yields
     * 0.
     */
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return degrees;
    }

    /**
     * Front cameras mirror the preview, so the display angle is added and the sum negated: sensor
     * 270 at display 0 gives (270+0)%360=270, then (360-270)%360=90. Back cameras subtract it
     * instead: sensor 90 at display 90 gives (90-90+360)%360=0.
     */
    public static int getCameraDisplayOrientation(int cameraId,
                                                  int displayRotation) {
        int degrees = displayRotation;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * Sorts the list in place by width ascending, then takes the first size whose height reaches
     * disHeight. For example, 640x480, 1280x720 and 1920x1080 with disHeight 720 give 1280x720.
     * When no height is large enough, pos ends equal to the list size and falls back to index 0,
     * the narrowest size.
     */
    public static Camera.Size pickPictureSize(List<Camera.Size> picSizes, int disHeight) {
        int pos = 0;
        Collections.sort(picSizes, new SizeComparator());
        for (Camera.Size size : picSizes) {
            String sizeStr = "picSizes w:" + size.width + " h:" + size.height;
        }
        for (Camera.Size size : picSizes) {
            if (size.height >= disHeight) {
                break;
            }
            pos++;
        }
        pos = pos == picSizes.size() ? 0 : pos;
        if (pos < picSizes.size()) {
            Camera.Size picSize = picSizes.get(pos);
            String sizeStr = "picSize w:" + picSize.width + " h:" + picSize.height;
            return picSize;
        }
        return picSizes.get(0);
    }

    /**
     * Makes the same choice as pickPictureSize, except that a 480x480 size is passed over even
     * when it is tall enough.
     */
    public static Camera.Size pickPreviewSize(List<Camera.Size> preSizes, int disHeight) {
        int pos = 0;
        Collections.sort(preSizes, new SizeComparator());
        for (Camera.Size size : preSizes) {
            String sizeStr = "preSize w:" + size.width + " h:" + size.height;
        }
        for (Camera.Size size : preSizes) {
            if (size.height >= disHeight && !(size.height == 480 && size.width == 480)) {
                break;
            }
            pos++;
        }
        pos = pos == preSizes.size() ? 0 : pos;
        if (pos < preSizes.size()) {
            Camera.Size preSize = preSizes.get(pos);
            String sizeStr = "preSize w:" + preSize.width + " h:" + preSize.height;
            return preSize;
        }
        return preSizes.get(0);
    }

    /**
     * Rounds screenRotation to the nearest multiple of 90 by integer division: 100 gives
     * (145/90)*90=90 and 40 gives 0. Front cameras subtract that angle from the sensor angle and
     * back cameras add it.
     */
    public static int getCaptureRotation(int cameraId, int screenRotation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int rotation;
        int orientation = (screenRotation + 45) / 90 * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (info.orientation - orientation + 360) % 360;
        } else {
            rotation = (info.orientation + orientation) % 360;
        }
        return rotation;
    }

    /**
     * With several cameras, only the first camera whose facing matches is opened; with exactly
     * one, camera 0 is opened whatever its facing. The capture rotation is computed for screen
     * rotation 0, which for either facing equals the sensor orientation. Any exception from
     * opening or setup is swallowed, and the partly filled holder is returned.
     */
    public static CameraInfoHolder openCamera(Activity activity, int facing) {
        int deviceRotation = CameraUtils.getDisplayRotation(activity);
        String deviceRotationStr = "deviceRotation:" + deviceRotation;
        CameraInfoHolder infoHolder = new CameraInfoHolder();
        try {
            int numCamera = Camera.getNumberOfCameras();
            // With zero cameras this branch runs no iteration and camera stays null.
            if (numCamera != 1) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                for (int i = 0; i < numCamera; i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == facing) {
                        infoHolder.camera = Camera.open(i);
                        infoHolder.orientation = CameraUtils.getCameraDisplayOrientation(i, deviceRotation);
                        infoHolder.rotation = CameraUtils.getCaptureRotation(i, 0);
                        // The orientation is applied right after opening, so the preview matches
                        // the current display rotation.
                        infoHolder.camera.setDisplayOrientation(infoHolder.orientation);
                        String face = "face:" + cameraInfo.facing;
                        String orientationStr = "orientation:" + infoHolder.orientation;
                        String rotationStr = "rotation: " + infoHolder.rotation;

                        break;
                    }
                }
            } else {
                infoHolder.camera = Camera.open(0);
                infoHolder.orientation = CameraUtils.getCameraDisplayOrientation(0, deviceRotation);
                infoHolder.rotation = CameraUtils.getCaptureRotation(0, 0);
                infoHolder.camera.setDisplayOrientation(infoHolder.orientation);
                String orientationStr = "orientation:" + infoHolder.orientation;
                String rotationStr = "rotation: " + infoHolder.rotation;
            }
        } catch (Exception e) {
            String openErr = "open Error:" + e.getMessage();
        }
        return infoHolder;
    }

    /**
     * Orders by width only, so sizes of equal width compare as equal. Because Collections.sort is
     * stable, such sizes keep their input order, which decides which height the pickers meet
     * first.
     */
    public static class SizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.width == rhs.width) {
                return 0;
            } else if (lhs.width > rhs.width) {
                return 1;
            }
            return -1;
        }
    }
}
