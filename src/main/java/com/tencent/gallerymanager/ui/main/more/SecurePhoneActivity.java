/*
 * Shows whether the user has a bound secure phone and lets them bind one or replace it through
 * PhoneNumberActivity. onCreate builds the views, reads the bound number and renders one of two
 * states. It then registers for MobileBindEvent, so a later bind can re-render the page. The
 * button starts a one-step bind flow when no valid phone is bound. Otherwise it starts a two-step
 * flow that verifies the current number and then collects the new one. Both flows end by opening
 * AccountActivity and finishing the activity that confirmed the number.
 */
package com.tencent.gallerymanager.ui.main.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.accountsecurity.MobileBindEvent;
import com.tencent.gallerymanager.accountsecurity.MobilePhoneHelper;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.numberappeal.ui.NumberAppealActivity;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.util.Base64Codec;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SecurePhoneActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {


    private TextView mainText;
    private TextView actionButton;
    private TextView wordingText;
    private TextView titleText;
    private View    topBarView;
    /**
     * securePhone and hasSecurePhone are always set together in refreshPhoneState; onClick reads
     * hasSecurePhone to choose a flow.
     */
    private String  securePhone;
    private boolean hasSecurePhone;
    private View    appealView;

    private void initViews() {
        setContentView(R.layout.activity_secure_phone);
        topBarView = findViewById(R.id.rl_topbar);
        actionButton = findViewById(R.id.tv_button);
        mainText = findViewById(R.id.tv_main);
        wordingText = findViewById(R.id.tv_wording);
        titleText = findViewById(R.id.main_title_tv);
        appealView = findViewById(R.id.phone_number_appeal);

        titleText.setText(R.string.open_real_time_monitor);
        // The preference defaults to 1, so the appeal entry is visible unless a stored value other
        // than 1 exists.
        boolean alwaysShow = PrefStore.getInstance().getInt("C_C_P_A_S", 1) == 1;
        if (alwaysShow) {
            appealView.setVisibility(View.VISIBLE);
            appealView.setOnClickListener(this);
        } else {
            appealView.setVisibility(View.GONE);
        }
        findViewById(R.id.main_title_back_btn).setOnClickListener(this);
        actionButton.setOnClickListener(this);
        appealView.setOnClickListener(this);
    }

    /**
     * Any exception from startActivity is caught and printed, so a failed launch does not reach
     * the caller.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SecurePhoneActivity.class);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshPhoneState() {
        securePhone = MobilePhoneHelper.syncBoundPhone();
        // A number counts as bound only if isValidPhone accepts it; otherwise the page shows the
        // unbound texts.
        hasSecurePhone = Base64Codec.isValidPhone(securePhone);
        updateViews(hasSecurePhone);
    }

    private void updateViews(boolean hasPhone) {
        actionButton.setSelected(hasPhone);
        // With a phone, the will_inform format is filled with the masked number; without one, a
        // fixed prompt is shown. The button state and all four texts switch on the same flag.
        wordingText.setText(
                hasPhone ? String.format(GalleryActionUtils
                        .getStringRes(R.string.will_inform), MobilePhoneHelper.maskPhone(securePhone)) : GalleryActionUtils.getStringRes(R.string.set_phone_to_get_sms));
        actionButton.setText(hasPhone ? R.string.change_secure_phone : R.string.bind_now);
        titleText.setText(hasPhone ? R.string.change_secure_phone : R.string.set_secure_phone);
        mainText.setText(hasPhone ? R.string.enable_warning : R.string.real_time_warning);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_title_back_btn) {
            finish();
        } else if (id == R.id.phone_number_appeal) {
            ReportFacade.addItem(83661);
            NumberAppealActivity.start(this);
        } else if (id == R.id.tv_button) {
            //点击按钮
            PhoneNumberActivity.returnToAlbum = true;
            // These static settings are written before either launcher is built, so
            // PhoneNumberActivity sees them in both flows.
            PhoneNumberActivity.entryMode = 1;
            if (hasSecurePhone) {
                // 跳转到更换安全手机号
                PhoneNumberActivity.Launcher launcher = PhoneNumberActivity.builder(this);
                // Verification uses the number read fresh from syncBoundPhone rather than the
                // cached securePhone. ChangeFlowCallback then launches the second step.
                launcher.forPhoneVerify(new ChangeFlowCallback(), MobilePhoneHelper.syncBoundPhone());
                launcher.launch();
            } else {
                // 跳转到绑定手机号
                PhoneNumberActivity.Launcher launcher = PhoneNumberActivity.builder(this);
                launcher.setGiveUp(false);
                // SetDoneCallback opens AccountActivity and finishes the phone screen; this page
                // itself is not finished by the callback.
                launcher.setCallback(new SetDoneCallback());
                launcher.setTitle(GalleryActionUtils.getStringRes(R.string.set_secure_phone));
                launcher.launch();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Must follow initViews, because updateViews writes into the views that initViews looks
        // up.
        refreshPhoneState();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Second step of the change flow: once the old number is confirmed, it opens a new
     * PhoneNumberActivity from the verifying activity for the new number. The verifying activity
     * is left open, and BindDoneCallback ends the flow.
     */
    public static class ChangeFlowCallback extends PhoneNumberActivity.PhoneNumberCallback {

        @Override
        public void onConfirm(final Activity from, String number, String verifyCode) {
            PhoneNumberActivity.Launcher launcher = PhoneNumberActivity.builder(from);
            launcher.setCallback(new BindDoneCallback());
            launcher.setTitle(GalleryActionUtils.getStringRes(R.string.change_secure_phone));
            launcher.launch();
        }
    }

    public static class BindDoneCallback extends PhoneNumberActivity.PhoneNumberCallback {

        @Override
        public void onConfirm(Activity from, String number, String verifyCode) {
            AccountActivity.startAccountActivity(from);
            from.finish();
        }
    }

    private static class SetDoneCallback extends PhoneNumberActivity.PhoneNumberCallback {

        /**
         * Same behaviour as BindDoneCallback, but private and used only for the first-time bind
         * started from onClick.
         */
        @Override
        public void onConfirm(Activity from, String number, String verifyCode) {
            AccountActivity.startAccountActivity(from);
            from.finish();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MobileBindEvent event) {
        // Re-renders only for state 0 with a valid bound number; any other event leaves the
        // current display as it is.
        if (event.state == 0) {
            String phone = MobilePhoneHelper.syncBoundPhone();
            if (Base64Codec.isValidPhone(phone)) {
                refreshPhoneState();
            }
        }
    }

    @Override
    protected void onResume() {
        // The returned number is not used here; the views change only when refreshPhoneState runs,
        // from onCreate or a MobileBindEvent.
        super.onResume();
        // 同步手机绑定状态
        MobilePhoneHelper.syncBoundPhone();
    }
}
