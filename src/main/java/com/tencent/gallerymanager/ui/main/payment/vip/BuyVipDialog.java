/*
 * Shows a confirmation dialog that turns every 《…》 title in its body text into a tappable link and
 * passes the buy or cancel choice to a listener supplied by the caller. The constructor inflates
 * the skin-themed layout, looks up the views and then calls updateView, which styles the buy
 * button by tier and attaches the click handlers. Each buy, cancel or background tap calls the
 * listener first and dismisses afterwards, so the listener runs while the dialog is still showing.
 * Taps on plain agreement text fall through to the text's parent through the custom movement
 * method.
 */
package com.tencent.gallerymanager.ui.main.payment.vip;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ep.vipui.api.SkinManager;
import com.tencent.ep.vipui.impl.view.EpBaseDialog;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BuyVipDialog extends EpBaseDialog {

    private Activity mContext;

    private int mVipType = 0;

    private LinearLayout mBackView;

    private TextView mDealText;

    private String mText;

    private TextView mBuyButton;

    private TextView mCancelButton;

    private BuyVipDialogListener mListener;

    /**
     * The listener must be non-null, because every click handler calls it without a check.
     */
    public BuyVipDialog(Activity context, int vipType, String text, BuyVipDialogListener listener) {
        super(context);
        this.mContext = context;
        this.mVipType = vipType;
        this.mText = text;
        this.mListener = listener;

        LayoutInflater inflater = LayoutInflater.from(SkinManager.getInstance().getSkinContext(mContext));
        View rootview = inflater.inflate(R.layout.vip_center_buy_vip_dialog, null);
        super.setContentView(rootview);

        mBackView = (LinearLayout) rootview.findViewById(R.id.background_view);
        mDealText = (TextView) rootview.findViewById(R.id.deal_content);
        mBuyButton = (TextView) rootview.findViewById(R.id.buy_button);
        mCancelButton = (TextView) rootview.findViewById(R.id.cancel_button);

        // updateView needs the views found above, so it must run after the lookups.
        updateView();
    }

    private void setTextHighLightWithClick(TextView textview, String str, String patternStr) {
        textview.setClickable(true);
        textview.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString spanStr = new SpannableString(str);
        // The pattern is lazy, so a string holding two titles gives two matches rather than one
        // match spanning from the first 《 to the last 》.
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(spanStr);

        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // The span receives the whole match, brackets included, which is the form
            // TitleClickSpan compares against.
            TitleClickSpan clickSpan = new TitleClickSpan(matcher.group());
            // start + 1 and end - 1 leave the one-character brackets out of the link. For example,
            // "《A》" at index 0 matches 0..3, and the span covers only 1..2, the "A".
            spanStr.setSpan(clickSpan, start + 1, end - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textview.setText(spanStr);
        // This replaces the LinkMovementMethod set at the top of the method, so touches on
        // non-link text are passed to the parent.
        textview.setMovementMethod(new SpanClickMovementMethod());
    }

    private void updateView() {
        setTextHighLightWithClick(mDealText, mText, "《(.*?)》");

        // Only vipType 0 gets the first button drawable and text colour; every other value gets
        // the second pair.
        if (mVipType == 0) {
            mBuyButton.setBackgroundResource(R.drawable.buy_vip_dialog_btn_shape);
            mBuyButton.setTextColor(Color.parseColor("#99540C"));
        } else {
            mBuyButton.setBackgroundResource(R.drawable.buy_svip_dialog_btn_shape);
            mBuyButton.setTextColor(Color.parseColor("#FFE6A6"));
        }

        // A tap on the background counts as a cancel, the same as the cancel button.
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCancel();
                dismiss();
            }
        });

        mBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onBuy();
                dismiss();
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCancel();
                dismiss();
            }
        });
    }

    /**
     * Link look for a 《…》 title: fixed colour, no underline. A click reports which agreement was
     * opened; the text handed in keeps its brackets.
     */
    class TitleClickSpan extends ClickableSpan {
        private int linkColor = Color.parseColor("#1874FF");
        private boolean underlined = false;
        private String linkText;

        public TitleClickSpan(String text) {
            this.linkText = text;
        }

        @Override
        public void onClick(View widget) {
            // Only these two exact strings, brackets included, are reported; a click on any other
            // title does nothing.
            if (linkText.equals("《会员用户协议》")) {
                ReportFacade.report(279360);
            } else if (linkText.equals("《自动续费说明》")) {
                ReportFacade.report(279361);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(linkColor);
            ds.setUnderlineText(underlined);
        }
    }

    /**
     * A touch that is not on a title returns false. On ACTION_UP the click is then passed to the
     * parent view group, so tapping plain agreement text still acts like tapping its container.
     */
    class SpanClickMovementMethod extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            boolean superResult = super.onTouchEvent(widget, buffer, event);
            // Only ACTION_UP is forwarded, so one tap produces one performClick on the parent, and
            // down or move events produce none.
            if (!superResult && event.getAction() == MotionEvent.ACTION_UP) {
                ViewParent parent = widget.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).performClick();
                }
            }
            // The super result is returned unchanged, so a tap on plain text is still not marked
            // as consumed.
            return superResult;
        }
    }

    public interface BuyVipDialogListener {
        void onBuy();

        void onCancel();
    }
}
