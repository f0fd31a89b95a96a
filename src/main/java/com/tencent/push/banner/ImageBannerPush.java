/*
 * Builds a ten-second banner from the push bundle's content: title, subtitle, an image loaded with
 * Glide from the first image URL, and button text taken from the "data4" extra. configData copies
 * these values into the four fields, which getView and tryPostNotification then read. A click on
 * the content area or the button reports the click and then dismisses the banner. When the banner
 * is dismissed or fails, the same title and subtitle are posted as a status-bar notification, but
 * only if the bundle carries a pending intent.
 */
package com.tencent.push.banner;

import android.app.PendingIntent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.qqpimsecure.pushcore.api.handle.NotificationBundle;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.qqpimsecure.pushcore.ui.CommonUIPush;

import java.util.List;
import java.util.Map;

/**
 * 文字 + 图片类型的通知
 */
public final class ImageBannerPush extends CommonUIPush {

    private String title;
    private String subTitle;
    private String imageUrl;
    private String buttonText;

    /**
     * Both the content view and the button share this listener, so either one reports the click
     * first and then dismisses.
     */
    private final View.OnClickListener clickListener = view -> {
        handleClick(this);
        dismissView(true);
    };

    @Override
    protected View getView() {

        // The duration is set before the title check, so it is set even when no view is returned.
        setDuration(10 * 1000);

        configData();
        // Only the title is required; subtitle, image URL and button text may still be null past
        // this point.
        if (TextUtils.isEmpty(title)) {
            return null;
        }

        View view = super.getView();

        Glide.with(mLeftImageView).asDrawable().load(imageUrl).into(mLeftImageView);

        mTitleView.setText(title);
        mSubTitleView.setText(subTitle);
        mButton.setText(buttonText);

        // The right container is as wide as its content, 60dp tall, and pinned to the right edge,
        // centred vertically. The button inside it is 80x30dp and centred.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, GalleryActionUtils.dp2px(60));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mRightContainer.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams btnParam = new FrameLayout.LayoutParams(GalleryActionUtils.dp2px(80), GalleryActionUtils.dp2px(30));
        btnParam.gravity = Gravity.CENTER;
        mButton.setLayoutParams(btnParam);
        mButton.setBackgroundResource(R.drawable.blue_purple_gradient_35);

        //开放点击代理
        mContentView.setOnClickListener(clickListener);
        mButton.setOnClickListener(clickListener);

        return view;
    }

    @Override
    protected void onPushDismiss() {
        // Dismissing the banner falls back to a status-bar notification, which is posted after the
        // base dismissal handling.
        super.onPushDismiss();
        tryPostNotification();
    }

    @Override
    protected void onFailed() {
        // Failure takes the same fallback as dismissal.
        super.onFailed();
        tryPostNotification();
    }

    /**
     * 点击处理
     */
    public static void handleClick(final ImageBannerPush push) {
        // The click goes straight to onPushClick; it is static so the listener lambda can pass
        // this instance.
        push.onPushClick();
    }


    private void tryPostNotification() {
        PendingIntent pendingIntent = mPushBundle.getNotificationPendingIntent();
        if (null != pendingIntent) {
            // The fields are filled only by configData. If getView has not run yet, title is still
            // null, so the data is loaded here. If the title is still empty after that, nothing is
            // posted.
            if (TextUtils.isEmpty(title)) {
                configData();
                if (TextUtils.isEmpty(title)) {
                    return;
                }
            }
            NotificationBundle nb = new NotificationBundle();
            // The notification ID is the business ID plus 10000; for example, business ID 7 gives
            // 10007. NotificationPush uses the same formula.
            nb.ntId = (mPushBundle.getBusinessId() + 10000);
            nb.title = title;
            nb.content = subTitle;
            nb.smallIconResId = R.mipmap.ic_launcher;
            nb.pendingIntent = pendingIntent;
            pushToNotification(nb);
        }
    }

    /**
     * If the content info or its inner info is null, no field changes. Title and subtitle are
     * otherwise always overwritten, even with null. The image URL changes only when the URL list
     * is non-empty, and the button text only when "data4" is present, so earlier values can
     * remain.
     */
    protected final void configData() {
        ContentInfoForPush contentInfoForPush = mPushBundle.getContentInfo();
        if (contentInfoForPush != null) {
            ContentInfoForPush.ContentInfo info = contentInfoForPush.mContentInfo;
            if (info != null) {
                List<String> urls = info.mImgUrls;
                if (urls != null && urls.size() > 0) {
                    imageUrl = urls.get(0);
                }

                title = info.mTitle;
                subTitle = info.mSubTitle;
                Map<String, String> hashMap = info.mOtherData;
                // If the key is present but mapped to null, the button text becomes null.
                if (hashMap != null && hashMap.containsKey("data4")) {
                    buttonText = info.mOtherData.get("data4");
                }
            }
        }
    }
}
