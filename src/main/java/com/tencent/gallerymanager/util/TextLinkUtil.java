package com.tencent.gallerymanager.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity;

/**
 * Fills a TextView with pieces of text in order; a piece with an address becomes a link that
 * opens the page in the app's web view.
 */
public class TextLinkUtil {

    public static void setLinkTexts(TextView textView, LinkText... texts) {
        if (textView == null || texts == null) {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (final LinkText linkText : texts) {
            if (linkText == null || TextUtils.isEmpty(linkText.text)) {
                continue;
            }
            int start = builder.length();
            builder.append(linkText.text);
            if (TextUtils.isEmpty(linkText.url)) {
                continue;
            }
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (linkText.clickReportId != 0) {
                        ReportFacade.report(linkText.clickReportId);
                    }
                    SecureWebViewActivity.startBasic(widget.getContext(), 0, linkText.text, linkText.url);
                }
            }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (linkText.showReportId != 0) {
                ReportFacade.report(linkText.showReportId);
            }
        }
        textView.setText(builder);
        // Without LinkMovementMethod the ClickableSpans get no taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
