/*
 * Dialog that shows one of two fixed messages, chosen by Type, and turns the tail of the message
 * into a link. The text comes from a string resource. From a fixed character offset to its end it
 * is underlined, bold, colored and clickable. Tapping that span calls the OpenListener, if one is
 * set, and dismisses the dialog; the close icon only dismisses.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.R;

/**
 * 禁止弹窗
 */
public class ProhibitDialog extends Dialog {
    /**
     * Assigned in the constructor before init, which switches on it; calling init first would
     * switch on null and throw.
     */
    private final Type mType;
    private OpenListener mListener;

    public enum Type {
        BACKUP,
        JOIN_VIP,
    }

    public ProhibitDialog(@NonNull Context context, Type type) {
        super(context);
        mType = type;
        init(context);
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_prohibit, null);
        setContentView(view);

        TextView content = view.findViewById(R.id.tv_content);
        content.setHighlightColor(Color.TRANSPARENT);
        findViewById(R.id.iv_close).setOnClickListener(v -> onCloseClicked(v));

        WindowManager.LayoutParams params = window.getAttributes();
        // Five sixths of the screen width, for example 900 px on a 1080 px screen.
        params.width = ScreenUtils.getScreenWidth() * 5 / 6;
        window.setAttributes(params);

        String keyWord = null;
        Integer start = null;
        Integer end = null;
        switch (mType) {
            case BACKUP:
                keyWord = getContext().getString(R.string.prohibit_backup);
                // The span runs from offset 22 to the end of the prohibit_backup string, so that
                // string must be at least 22 characters long or setSpan throws
                // IndexOutOfBoundsException.
                start = 22;
                end = keyWord.length();
                break;
            case JOIN_VIP:
                keyWord = getContext().getString(R.string.prohibit_join_vip);
                // The same rule applies with offset 26 for the prohibit_join_vip string.
                start = 26;
                end = keyWord.length();
                break;
        }
        if (keyWord == null) {
            return;
        }
        SpannableString spannableInfo = new SpannableString(keyWord);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xff4b66fe);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (mListener != null) {
                    mListener.open();
                }
                // Dismisses whether or not a listener was set.
                dismiss();
            }
        };
        // All four spans share the same range, so the whole tail looks and acts as one link.
        spannableInfo.setSpan(underlineSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableInfo.setSpan(styleSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableInfo.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableInfo.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setText(spannableInfo);
        // Needed for the ClickableSpan to receive taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnCheckAnnouncementListener(OpenListener listener) {
        // Read when the span is tapped, so it may be set after construction.
        mListener = listener;
    }

    public interface OpenListener {
        void open();
    }
}
