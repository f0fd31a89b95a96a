/*
 * Shows nothing on screen; once created, it posts a status-bar notification using the content's
 * title and subtitle and the bundle's pending intent. If the title or content is null, empty or
 * whitespace-only, or there is no pending intent, it calls onFailed instead.
 */
package com.tencent.push.banner;

import android.app.PendingIntent;
import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.qqpimsecure.pushcore.api.handle.NotificationBundle;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.qqpimsecure.pushcore.ui.PushControl;

import kotlin.text.StringsKt;

/**
 * 状态栏通知
 */
public final class NotificationPush extends PushControl {

    @Override
    protected void doOnCreate() {
        super.doOnCreate();
        tryPostNotification();
    }

    @Override
    public void onPushClear() {
        // Clearing the notification is handled as a dismissal by calling the base dismiss handler.
        super.onPushDismiss();
    }

    private void tryPostNotification() {
        PendingIntent pendingIntent = mPushBundle.getNotificationPendingIntent();

        String title = null, content = null;
        ContentInfoForPush contentInfoForPush = mPushBundle.getContentInfo();
        ContentInfoForPush.ContentInfo contentInfo = contentInfoForPush != null ? contentInfoForPush.mContentInfo : null;
        if (contentInfo != null) {
            title = contentInfo.mTitle;
            content = contentInfo.mSubTitle;
        }

        // StringsKt.isBlank: blank check on the text
        if ((TextUtils.isEmpty(title) || StringsKt.isBlank(title))
                || (TextUtils.isEmpty(content) || StringsKt.isBlank(content))
                || pendingIntent == null) {
            // For example, a title of "   " passes the isEmpty check but fails isBlank, so it ends
            // up here.
            onFailed();
            return;
        }

        NotificationBundle nb = new NotificationBundle();
        // Business ID plus 10000 gives the same ID as ImageBannerPush's fallback, so a
        // notification from either class for one business takes the same slot.
        nb.ntId = (mPushBundle.getBusinessId() + 10000);
        nb.title = title;
        nb.content = content;
        nb.smallIconResId = R.mipmap.ic_launcher;
        nb.pendingIntent = pendingIntent;
        pushToNotification(nb);
    }

}
