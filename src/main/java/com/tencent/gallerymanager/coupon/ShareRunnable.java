/*
 * Pool-thread body of the share button. After a successful share it puts the use-coupon dialog
 * task right after the current one and advances the queue so that this task runs next; after a
 * failed share it shows a toast through the UI thread and clears the queue.
 */
package com.tencent.gallerymanager.coupon;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.wechat.WechatManager;
import com.tencent.gallerymanager.util.ToastUtils;

class ShareRunnable implements Runnable {
    final ShareClickListener owner;

    ShareRunnable(final ShareClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (WechatManager.getInstance().shareWebpageResId("https://share.example/v/2017050814342611986?webtype=share&from=2&sc=1&openid=123",
                false, R.mipmap.logo, "免费送你安全云空间", "担心云盘照片泄露？星云打造专业照片安全云空间，放心存！")) {
            // showUseCouponDialog only inserts the task; the finishCurrent that follows is what
            // starts it.
            CouponManager.showUseCouponDialog(owner.owner.activityRef, owner.info);
            CouponManager.getInstance().finishCurrent();
        } else {
            ToastUtils.showOnUiThread("分享失败！请安装微信的最新版本", ToastUtils.TipType.TYPE_ORANGE);
            CouponManager.getInstance().clearQueue();
        }
    }
}
