/*
 * Login callback that decides whether the image may be locked. A modified image gets the
 * file-is-writing tip. An image with status -1 or 2 moves on through LockCheckRunnable on the
 * thread pool, and any other status, or null info, gets the cannot-lock-while-uploading tip. The
 * later runnables in the chain read its info and activity fields.
 */
package com.tencent.gallerymanager.bigphotoview;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.util.ToastUtils;

final class LockStateCallback extends LoginCallback {

    final AbsImageInfo info;

    final FragmentActivity activity;

    LockStateCallback(AbsImageInfo info, FragmentActivity activity) {
        this.info = info;
        this.activity = activity;
    }

    @Override
    public void onLoginResult(boolean isFromAutoLogin) {
        // The modified check runs first, so a modified image gets the writing tip even when its
        // status would also block locking.
        if (ImageInfoUtils.isModified(info)) {
            ToastUtils.showBottomTipByRes(R.string.file_is_writing, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }

        // Only these two status values let locking go on; the work is handed to the thread pool
        // rather than run in the callback.
        if (null != info
                && (info.status == -1 || info.status == 2)) {
            ThreadPoolManager.getInstance().submitLegacyCommon(new LockCheckRunnable(this));
        } else {
            ToastUtils.showBottomTipByRes(R.string.cant_lock_while_uploading, ToastUtils.TipType.TYPE_ORANGE);
        }
    }
}
