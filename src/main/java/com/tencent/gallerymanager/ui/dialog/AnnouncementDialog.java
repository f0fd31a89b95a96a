/*
 * Announcement dialog that fills its title and a styled, scrollable body from AnnouncementConfig
 * when it is constructed. In the body, literal backslash-n sequences become line breaks. When a
 * download URL is configured, a fixed phrase becomes clickable and underlined, and a configured
 * keyword is colored. Taps on those spans and on the refund button go to listeners that are read
 * only at click time, so callers may set them any time after construction. Each time the dialog is
 * shown, the scroll area is capped so the dialog fits the screen.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.util.DensityUtil;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.config.remote.announcement.AnnouncementConfig;
import com.tencent.gallerymanager.ui.MaxHeightScrollView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公告弹窗
 */
public class AnnouncementDialog extends Dialog {
    private MaxHeightScrollView mMaxHeightScrollView;
    private View.OnClickListener mDownloadListener;
    private View.OnClickListener mRefundListener;

    public AnnouncementDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void onRefundClicked(View v) {
        if (mRefundListener != null) {
            mRefundListener.onClick(v);
        }
        // Dismisses even when no refund listener is set.
        dismiss();
    }

    private void adjustHeightOnShow(Context context, DialogInterface dialog) {
        int measuredHeight = mMaxHeightScrollView.getMeasuredHeight();
        // Skips capping when the body has measured zero height.
        if (measuredHeight == 0) {
            return;
        }
        int otherHeight = DensityUtil.dip2px(context, 240.0f);
        // The cap is the screen height minus DensityUtil.dip2px(context, 240). For example, a 2000
        // px screen with 720 px subtracted gives 1280, so a 1500 px body is capped to 1280 and
        // scrolls, while a 1000 px body is left alone.
        int maxHeight = ScreenUtils.getScreenHeight() - otherHeight;
        if (maxHeight < measuredHeight) {
            mMaxHeightScrollView.setMaxHeight(maxHeight);
        }
    }

    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_announcement, null);
        setContentView(view);

        WindowManager.LayoutParams params = window.getAttributes();
        // Integer math multiplies before dividing, so a 1080 px screen gives 900 px.
        params.width = ScreenUtils.getScreenWidth() * 5 / 6;
        window.setAttributes(params);

        TextView title = view.findViewById(R.id.tv_title);
        title.setText(AnnouncementConfig.getTitle());
        TextView content = view.findViewById(R.id.tv_content);

        // The transparent highlight hides the tap background on spans, and LinkMovementMethod is
        // what lets a ClickableSpan receive taps.
        content.setHighlightColor(Color.TRANSPARENT);
        content.setMovementMethod(LinkMovementMethod.getInstance());

        mMaxHeightScrollView = view.findViewById(R.id.sv_content);
        findViewById(R.id.btn_i_knew).setOnClickListener(v -> onCloseClicked(v));
        findViewById(R.id.tv_refund).setOnClickListener(v -> onRefundClicked(v));

        String text = AnnouncementConfig.getContent();
        // The pattern matches a literal backslash followed by n, so config text holding that
        // two-character escape gets a real line break in its place.
        String tential = text.replaceAll("\\\\n", "\n");
        SpannableString spannableInfo = new SpannableString(tential);
        String keyArrWord = AnnouncementConfig.getHighlightKeyword();
        // Download spans are added only when the download URL is non-empty, and every occurrence
        // of the fixed phrase gets both the clickable and the underline span.
        if (!AnnouncementConfig.getDownloadUrl().equals("")) {
            Pattern pattern = Pattern.compile("【详细下载教程】");
            Matcher matcher = pattern.matcher(tential);
            while (matcher.find()) {
                spannableInfo.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        if (mDownloadListener != null) {
                            mDownloadListener.onClick(widget);
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        // The color is set after super, so it overrides the default link color.
                        ds.setColor(0xff4b66fe);
                    }
                }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableInfo.setSpan(new UnderlineSpan(), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }
        if (!keyArrWord.equals("")) {
            // The keyword is compiled as a regular expression, so any metacharacters in it act as
            // regex syntax; each match is colored but not made clickable.
            Pattern pattern = Pattern.compile(keyArrWord);
            Matcher matcher = pattern.matcher(tential);
            while (matcher.find()) {
                spannableInfo.setSpan(new ForegroundColorSpan(0xff4b66fe), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        content.setText(spannableInfo);

        // Registered once here, so the cap is worked out again on every show.
        setOnShowListener(dialog -> adjustHeightOnShow(context, dialog));
    }

    public void setOnClickDownloadUrlListener(View.OnClickListener listener) {
        mDownloadListener = listener;
    }

    public void setOnClickRefundListener(View.OnClickListener listener) {
        mRefundListener = listener;
    }
}
