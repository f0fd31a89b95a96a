/*
 * Shows a centred agreement dialog whose sentence turns each bracketed title into a blue link
 * without underline. onCreate sizes the window, inflates the layout and wires the close and
 * disagree buttons to dismiss and report a statistic. It also hands the open button to the
 * listener given at construction. A link tap forwards its bracketed text to the protocol click
 * listener held by SkinManager's callbacks, then reports a statistic for the two known titles.
 */
package com.tencent.ep.vipui.api.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.util.DensityUtil;
import com.tencent.ep.vipui.res.ViewIds;
import com.tencent.ep.vipui.res.LayoutIds;
import com.tencent.ep.vipui.api.SkinManager;
import vip.pay.core.StatHelper;
import com.tencent.ep.vipui.impl.view.EpBaseDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProtocolCheckDialog extends EpBaseDialog {
    protected Activity mContext;
    private TextView mContent;
    private TextView mDisagreeTx;
    private View.OnClickListener mProductOpenClickListener;
    private RelativeLayout mProductOpenLayout;
    private ImageView mCloseIv;

    /**
     * The listener may be null; then the open button gets no click handler.
     */
    public ProtocolCheckDialog(Activity context, View.OnClickListener listener) {
        super(context);
        this.mContext = context;
        this.mProductOpenClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // Full width, and 200 dp tall converted to pixels for this activity.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 200.0F));

        setCanceledOnTouchOutside(true);

        LayoutInflater layoutInflater = LayoutInflater.from(SkinManager.getInstance().wrapContext(mContext));
        View view = layoutInflater.inflate(LayoutIds.epvip_layout_protocol_check_dialog, null);
        mContent = view.findViewById(ViewIds.content_tx);
        mDisagreeTx = view.findViewById(ViewIds.protocal_disagree_tx);
        mCloseIv = view.findViewById(ViewIds.close_iv);
        mProductOpenLayout = view.findViewById(ViewIds.product_open_layout);
        if (mProductOpenClickListener != null) {
            mProductOpenLayout.setOnClickListener(mProductOpenClickListener);
        }

        // Disagree and close both dismiss and then report an exposure, each with its own id.
        mDisagreeTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                StatHelper.reportExposure(279363);

            }
        });

        mCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                StatHelper.reportExposure(279364);
            }
        });

        // The lazy .*? makes each bracketed title a separate match. A greedy pattern would run
        // from the first opening bracket to the last closing one and yield a single link over both
        // titles and the word between them.
        setTextHighLightWithClick(mContent, "我已阅读并同意《自动续费说明》与《会员用户协议》", "《(.*?)》");

        // The view is attached only after all listeners and spans are set on it.
        super.setContentView(view);
    }

    //设置点击文字高亮时,连接点击效果
    private void setTextHighLightWithClick(TextView textView, String text, String regex) {
        int start, end;
        String clickStr;
        textView.setClickable(true);
        //去掉点击文字背景色变化
        textView.setHighlightColor(Color.TRANSPARENT);
        // Without LinkMovementMethod, taps on a ClickableSpan do not reach its onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString ss = new SpannableString(text);
        Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher(ss);
        while (matcher.find()) {
            start = matcher.start();
            end = matcher.end();
            // group() is the whole match, brackets included, which is why onClick compares against
            // bracketed strings.
            clickStr = matcher.group();

            ProtocolLinkSpan clickableSpan = new ProtocolLinkSpan(clickStr);
            // With INCLUSIVE_EXCLUSIVE, text inserted at the span start joins the link and text
            // inserted at its end does not.
            ss.setSpan(clickableSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        textView.setText(ss);
    }

    class ProtocolLinkSpan extends ClickableSpan {
        private int linkColor = Color.parseColor("#1874FF");
        private boolean underlined = false;
        private String linkText;

        public ProtocolLinkSpan(String text) {
            this.linkText = text;
        }

        @Override
        public void onClick(View widget) {
            // The forward happens only when a listener is registered; the statistics below are
            // reported either way.
            if (SkinManager.getInstance().callbacks.getProtocolClickListener() != null) {
                SkinManager.getInstance().callbacks.getProtocolClickListener().onProtocolClick(linkText);
            }

            if (linkText.equals("《会员用户协议》")) {
                //会员用户协议;
                StatHelper.reportExposure(279360);
            } else if (linkText.equals("《自动续费说明》")) {
                StatHelper.reportExposure(279361);
                //自动续费说明;
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Replaces the default link styling: a fixed blue colour, and underline set from the
            // flag, which is false.
            ds.setColor(linkColor);
            ds.setUnderlineText(underlined);
        }
    }
}
