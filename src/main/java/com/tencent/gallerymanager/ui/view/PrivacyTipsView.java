/*
 * A collapsible tip banner that rebuilds its content from a layout chosen by the tip's type code,
 * shows or hides itself by animating or setting its layout height, and routes clicks into
 * type-specific actions. setTip is the entry point: it may suppress some types depending on
 * usedFor, calls applyTipType to inflate and bind a layout (which also records tipHeight), then
 * expands the banner or, if already expanded, resets its height. Clicks go through handleAction or
 * handleDefaultClick, which can close the tip through TipManager or start login or payment, then
 * notify the optional TipsViewListener. Actions that cast getContext() to Activity need the view
 * to sit in an Activity.
 */
package com.tencent.gallerymanager.ui.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.stat.log.ActionLogger;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.util.UiUtils;
import com.tencent.gallerymanager.ui.main.account.AccountLoginHelper;
import com.tencent.gallerymanager.ui.main.tips.TipHost;
import com.tencent.gallerymanager.ui.main.tips.TipInfo;
import com.tencent.gallerymanager.ui.main.tips.TipManager;
import com.tencent.gallerymanager.ui.main.tips.TipShowMode;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentChecker;
import com.tencent.gallerymanager.ui.main.privacy.manager.PrivacyManager;

public class PrivacyTipsView extends RelativeLayout implements View.OnClickListener {
    /**
     * Host handed to TipManager when a tip is dismissed or handled; set through setActivity.
     */
    private TipHost activity;
    /**
     * Position and id passed to every TipsViewListener callback.
     */
    private int tipPosition;
    private int tipId;

    /**
     * Height declared on rl_tips in the last populated layout: target of the expand and start of
     * the collapse; 0 until populate has run.
     */
    private int tipHeight;
    private TipInfo tipInfo;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;

    private TextView contentText;
    private TextView confirmButton;
    private TextView cancelButton;
    private ImageView closeButton;
    private View tipsLayout;

    // 为 那种业务 服务
    private int usedFor = 1;

    private TipsViewListener listener;

    public PrivacyTipsView(Context context) {
        super(context);
        init(context);
    }

    public PrivacyTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PrivacyTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setActivity(TipHost activity) {
        this.activity = activity;
    }

    public void setUsedFor(int usedFor) {
        this.usedFor = usedFor;
    }

    /**
     * Binds the initial single-line layout; populate later removes these views and rebinds every
     * field to the new ones.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.single_line_with_x_tip, this, true);

        contentText = (TextView) findViewById(R.id.tv_content);
        contentText.setOnClickListener(this);
        findViewById(R.id.rl_tips).setOnClickListener(this);

        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);

        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(this);

        closeButton = (ImageView) findViewById(R.id.tv_close);
        closeButton.setOnClickListener(this);

        this.setOnClickListener(this);
    }

    public void setTip(TipInfo tipInfo, TipShowMode tipShowMode) {
        this.tipInfo = tipInfo;
        if (this.tipInfo.type == 6
                || this.tipInfo.type == 5
                || this.tipInfo.type == 3
                || this.tipInfo.type == 2
                || this.tipInfo.type == 4
                || this.tipInfo.type == 8
                || this.tipInfo.type == 7) {
            // usedFor 1, the default, hides the banner for types 2 to 8 and returns before any
            // layout is applied; usedFor 2 lets them through to be shown.
            if (usedFor == 1) {
                // 不需要显示
                if (TipShowMode.SHOW_ANIM.equals(tipShowMode)) {
                    hideAnimated();
                } else if (TipShowMode.SHOW_DIRECT.equals(tipShowMode)) {
                    hide();
                }
                return;
            } else if (usedFor == 2) {
                // 不做处理
            }
        }

        applyTipType();

        // An already expanded view needs any running collapse stopped and its height reset, because
        // the new layout may declare a different height.
        if (isExpanded()) {
            if (hideAnimator != null && hideAnimator.isRunning()) {
                hideAnimator.cancel();
            }
            restoreHeight();
        } else {
            // A mode other than SHOW_ANIM or SHOW_DIRECT leaves a collapsed banner collapsed,
            // though its content was already replaced.
            if (TipShowMode.SHOW_ANIM.equals(tipShowMode)) {
                showAnimated();
            } else if (TipShowMode.SHOW_DIRECT.equals(tipShowMode)) {
                showDirect();
            }
        }
    }

    private void restoreHeight() {
        getLayoutParams().height = tipHeight;
        requestLayout();
    }

    public void applyTipType() {
        // Codes with no case here, such as 3, 4, 6 or 8, keep whatever layout is already inflated.
        switch (tipInfo.type) {
            case 2:
                showInfoTipA();
                break;
            case 105:
                showErrorTip();
                break;
            case 5:
                showInfoTipB();
                break;
            case 7:
                showSuccessTip();
                break;
            case 0:
                showDefaultTip();
                break;
            case 103:
                showLockTip();
                break;
            case 104:
                showPaymentTip();
                break;
            case 102:
                showPrivacyTip();
                break;
            case 106:
                showPrivacyAlertTip();
                break;
            default:
                break;
        }
    }

    private void showErrorTip() {
        populate(R.layout.layout_tips_error,
                R.color.tips_error_orange,
                tipInfo.content,
                tipInfo.confirmText,
                tipInfo.cancelText,
                true,
                true,
                R.mipmap.bigicon_error);
    }

    /**
     * The confirm button shows only while PaymentChecker.isEnabled() is false; the cancel button
     * always shows.
     */
    private void showPaymentTip() {
        populate(R.layout.layout_tips_error,
                R.color.tips_error_orange,
                tipInfo.content,
                tipInfo.confirmText,
                tipInfo.cancelText,
                !PaymentChecker.isEnabled(),
                true,
                R.mipmap.bigicon_error);
    }

    private void showLockTip() {
        populate(R.layout.layout_tips_error,
                R.color.tips_error_orange,
                tipInfo.content,
                tipInfo.confirmText,
                tipInfo.cancelText,
                true,
                true,
                R.mipmap.bigicon_error);
    }

    private void showPrivacyTip() {
        populate(R.layout.layout_tips_error,
                R.color.tips_error_orange,
                tipInfo.content,
                tipInfo.confirmText,
                tipInfo.cancelText,
                true,
                true,
                R.mipmap.bigicon_error);
    }

    private void showPrivacyAlertTip() {
        populate(R.layout.layout_tips_error,
                R.color.tips_error_orange,
                tipInfo.content,
                tipInfo.confirmText,
                tipInfo.cancelText,
                true,
                true,
                R.mipmap.bigicon_error);
    }

    /**
     * Green single-line banner with both buttons hidden; -1 fails the icon check in populate, so
     * no icon is set.
     */
    private void showSuccessTip() {
        populate(R.layout.single_line_with_x_tip,
                R.color.tips_error_green,
                tipInfo.content,
                "",
                "",
                false,
                false,
                -1);
    }

    private void showInfoTipA() {
        populate(R.layout.single_line_with_x_tip,
                R.color.blue_selector,
                tipInfo.content,
                "",
                "",
                false,
                false,
                -1);
    }

    private void showInfoTipB() {
        populate(R.layout.single_line_with_x_tip,
                R.color.blue_selector,
                tipInfo.content,
                "",
                "",
                false,
                false,
                -1);
    }

    private void showDefaultTip() {
        populate(R.layout.single_line_with_x_tip,
                R.color.blue_selector,
                tipInfo.content,
                "",
                "",
                false,
                false,
                -1);
    }

    /**
     * Replaces every child with a fresh inflation of layoutId and rebinds the view fields, since
     * old references point at removed views. isSingleButton drives the confirm button and the text
     * size (textsize_24 when shown, textsize_28 otherwise), isDoubleButton the cancel button. The
     * layout must contain tv_content, rl_tips, tv_confirm and tv_cancel; the icon and close views
     * are optional.
     */
    private void populate(int layoutId, int color, String tips, String confirmText, String cancelText, boolean isSingleButton, boolean isDoubleButton, int errorIcon) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);

        if (errorIcon > 0) {
            ImageView iv = (ImageView) findViewById(R.id.iv_icon);
            if (iv != null) {
                iv.setImageResource(errorIcon);
            }
        }

        contentText = (TextView) findViewById(R.id.tv_content);
        contentText.setText(tips);
        contentText.setOnClickListener(this);

        tipsLayout = findViewById(R.id.rl_tips);

        // Read from the declared layout params before any measure, so this declared height is what
        // the show and hide paths use.
        tipHeight = tipsLayout.getLayoutParams().height;

        tipsLayout.setBackgroundColor(UiUtils.getColor(color));

        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        confirmButton.setVisibility(isSingleButton ? VISIBLE : GONE);
        if (isSingleButton) {
            confirmButton.setText(confirmText);
            confirmButton.setTextColor(UiUtils.getColor(color));
            confirmButton.setOnClickListener(this);
        }

        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        cancelButton.setVisibility(isDoubleButton ? VISIBLE : GONE);
        if (isDoubleButton) {
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(this);
        }

        if (isSingleButton) {
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_24));
        } else {
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_28));
        }

        closeButton = (ImageView) findViewById(R.id.tv_close);
        if (closeButton != null) {
            // The close icon is hidden in every layout built here, whatever the type.
            closeButton.setVisibility(GONE);
            closeButton.setOnClickListener(this);
        }

        this.setOnClickListener(this);

        invalidate();
    }

    public void setTipsViewListener(TipsViewListener l) {
        listener = l;
    }

    @Override
    public void onClick(View v) {
        // The content text, rl_tips and the banner itself fall to default; for them only type 0
        // does anything beyond the listener call.
        switch (v.getId()) {
            case R.id.tv_confirm:
                // The type-specific action runs before the listener is told.
                handleAction(1);

                if (listener != null) {
                    listener.onConfirmClick(tipPosition, tipId);
                }
                break;

            case R.id.tv_cancel:
                handleAction(2);

                if (listener != null) {
                    listener.onCancelClick(tipPosition, tipId);
                }
                break;

            case R.id.tv_close:
                closeTip();

                // Type 0 sets the T_U_L_T preference on close, the same flag openAccountLogin
                // sets, so both dismissing and acting on that tip mark it.
                if (tipInfo.type == 0) {
                    PrefStore.getInstance().setBoolean("T_U_L_T", true);
                }

                if (listener != null) {
                    listener.onCloseClick(tipPosition, tipId);
                }
                break;

            default:
                handleDefaultClick();

                if (listener != null) {
                    listener.onContentClick(tipPosition, tipId);
                }
                break;
        }
    }

    private void closeTip() {
        hideAnimated();
        if (tipInfo != null) {
            tipInfo.state = 0;
        }
        // Collapses first, then resets the tip's state to 0 and has TipManager dismiss it for the
        // host.
        TipManager.getInstance().dismissTip(activity, tipInfo);
    }

    // which: 1 = confirm, 2 = cancel
    private void handleAction(int which) {
        // Type 0 opens login for either button, ignoring which. For 102, 103, 104 and 106 cancel
        // closes the tip and calls dismissPrivacy; confirm opens the policy (102), shows the lock
        // message (103), opens payment with a report and log entry (104) or does nothing (106).
        switch (tipInfo.type) {
            case 102:
                if (which == 1) {
                    PrivacyManager.getInstance().openPrivacyPolicy();
                } else if (which == 2) {
                    closeTip();
                    PrivacyManager.getInstance().dismissPrivacy();
                }
                break;

            case 103:
                if (which == 1) {
                    UiUtils.showMessage((Activity) getContext(), getContext().getString(R.string.lock));
                } else if (which == 2) {
                    closeTip();
                    PrivacyManager.getInstance().dismissPrivacy();
                }
                break;

            case 104:
                if (which == 1) {
                    UiUtils.openPaymentPage((Activity) getContext());
                    ReportFacade.report(80607);
                    ActionLogger.logAction("EnterPay_Tips");
                } else if (which == 2) {
                    closeTip();
                    PrivacyManager.getInstance().dismissPrivacy();
                }
                break;

            case 106:
                if (which == 1) {

                } else if (which == 2) {
                    closeTip();
                    PrivacyManager.getInstance().dismissPrivacy();
                }
                break;

            case 0:
                openAccountLogin();
                break;

            default:
                break;
        }
    }

    private void handleDefaultClick() {
        // Only type 0 reacts to a content or background click.
        switch (tipInfo.type) {
            case 0:
                openAccountLogin();
                break;
        }
    }

    private void openAccountLogin() {
        AccountLoginHelper.getInstance((Activity) getContext()).login();
        PrefStore.getInstance().setBoolean("T_U_L_T", true);
        ReportFacade.report(80491);
        hideAnimated();
        if (tipInfo != null) {
            // State 5 with handleTip, where closeTip uses state 0 with dismissTip.
            tipInfo.state = 5;
        }
        TipManager.getInstance().handleTip(activity, tipInfo);
    }

    public void showDirect() {
        // Skipped when already expanded, so it never resizes a visible banner; otherwise the
        // height jumps straight to tipHeight.
        if (!isExpanded()) {
            setVisibility(View.VISIBLE);
            getLayoutParams().height = tipHeight;
            requestLayout();
        }
    }

    public void showAnimated() {
        if (!isExpanded()) {
            setVisibility(View.VISIBLE);
            // A running expansion is left alone rather than restarted; otherwise each call builds
            // a new 500 ms animator from 0 to tipHeight with overshoot, whose values go to
            // TipsExpandListener.
            if (showAnimator == null || !showAnimator.isRunning()) {
                showAnimator = ValueAnimator.ofInt(0, tipHeight);
                showAnimator.addUpdateListener(new TipsExpandListener(this));
                showAnimator.setDuration(500L);
                showAnimator.setInterpolator(new OvershootInterpolator());
                showAnimator.start();
            }
        }
    }

    public void hide() {
        // Collapses without changing visibility; isExpanded turns false once the next layout pass
        // measures 0.
        getLayoutParams().height = 0;
        requestLayout();
    }

    public void hideAnimated() {
        // Does nothing when not expanded, and a collapse already running is not restarted; setTip
        // cancels it when a new tip arrives on an expanded banner.
        if (isExpanded()) {
            if (hideAnimator == null || !hideAnimator.isRunning()) {
                hideAnimator = ValueAnimator.ofInt(tipHeight, 0);
                hideAnimator.addUpdateListener(new TipsCollapseListener(this));
                hideAnimator.setDuration(500L);
                hideAnimator.setInterpolator(new DecelerateInterpolator());
                hideAnimator.start();
            }
        }
    }

    public boolean isExpanded() {
        // Uses the measured height from the last layout pass, so it reads false before the first
        // measure and lags behind a height change not yet laid out.
        return getVisibility() == View.VISIBLE && getMeasuredHeight() > 0;
    }
}
