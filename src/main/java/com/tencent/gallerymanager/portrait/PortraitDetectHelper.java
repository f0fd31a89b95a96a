package com.tencent.gallerymanager.portrait;

import com.tencent.gallerymanager.drawman.stack.StateListener;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.util.ToastUtils;

/**
 * Portrait check before a portrait template opens: the photo must show a face.
 */
public class PortraitDetectHelper {

    /**
     * True when the stored face count already says yes; otherwise the listener hears the result
     * later (onCancel while the check runs).
     */
    public static boolean startDetect(BaseFragmentActivity activity, String path, boolean showLoading, StateListener listener) {
        return FaceChecker.checkFaceNum(activity, path, showLoading, listener);
    }

    /**
     * Tells the user and lets them pick another photo through the listener's onPause.
     */
    public static void handleDetectFailed(BaseFragmentActivity activity, StateListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ToastUtils.showTopTipByRes(com.tencent.gallerymanager.R.string.doge_anime_face_no_face, ToastUtils.TipType.TYPE_ORANGE);
        if (listener != null) {
            listener.onPause();
        }
    }
}
