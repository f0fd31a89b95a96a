/*
 * Wires the title bar's feedback and settings buttons. Depending on a stored flag, the feedback
 * web view loads either a fixed feedback page or a built address. The built one carries the user's
 * account or device ids, app version, model, OS level and network type, encrypted with a bundled
 * RSA public key, followed by a JSON membership block. openFeedback either opens the page directly
 * or shows a login prompt first, and in both cases starts an upload of today's color log. The
 * settings button opens MoreSettingActivity, and a separate marker view beside it can be made
 * visible.
 */
package com.tencent.gallerymanager.ui.main.more.card;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.ads.GoldManager;
import colorlog.upload.ColorLogUploader;
import app.storage.TeaCrypto;
import com.tencent.gallerymanager.util.NetworkUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.net.device.AccountProvider;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.more.MoreSettingActivity;
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity;
import com.tencent.gallerymanager.util.Base64Codec;
import com.tencent.gallerymanager.util.Base64Util;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.RsaKeys;
import com.tencent.gallerymanager.util.TuringOaidReporter;
import com.tencent.gallerymanager.util.AppVersionUtil;

import java.net.URLEncoder;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

public class TitleBarCard implements View.OnClickListener {

    private Activity activity;

    private View feedbackBtn;
    private View settingBtn;
    private View settingRed;

    public TitleBarCard(Activity activity, View root) {
        this.activity = activity;

        feedbackBtn = root.findViewById(R.id.main_title_feedback_btn);
        settingBtn = root.findViewById(R.id.main_title_setting_btn);
        settingRed = root.findViewById(R.id.main_title_setting_red);

        feedbackBtn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
    }

    private static String buildFeedbackUrl(Activity activity) {
        // Version is the version name, version code and build number joined by dots in that order.
        String versionCode = AppVersionUtil.getVersionName(activity) + "." + AppVersionUtil.getVersionCode(activity)+"." + AppVersionUtil.getBuildNumber();
        StringBuilder sb = new StringBuilder();
        sb.append("userid=");
        String oaid = TuringOaidReporter.getOaid();
        // userid is the login account when logged in; otherwise the OAID, or the device id when
        // the OAID is empty.
        oaid = TextUtils.isEmpty(oaid) ? AccountProvider.getDeviceId() : oaid;
        AccountInfoManager accountManager = AccountInfoManager.getInstance();
        sb.append(accountManager.isLoggedIn() ? accountManager.getLoginAccount() : oaid);
        sb.append("&version=");
        sb.append(versionCode);
        sb.append("&hardware=");
        sb.append(DeviceInfo2.getModel());
        sb.append("&os=");
        sb.append(Build.VERSION.SDK_INT);

        // net is 1 on Wi-Fi, 4 on any other connection, and left out of the query entirely when no
        // network is available.
        int netType = 0;
        if (NetworkUtils.isNetworkAvailable(activity)) {
            if (NetworkUtils.isWifi(activity)) {
                netType = 1;
            } else {
                netType = 4;
            }
        }

        if (netType > 0) {
            sb.append("&net=");
            sb.append(netType);
        }
        sb.append("&imei=");
        sb.append(DeviceInfo2.getImei(AppContextHolder.context));
        sb.append("&deviceId=");
        sb.append(AccountProvider.getDeviceId());
        String loginInfo = sb.toString();
        try {
            // The whole query is URL-encoded first, so it is encrypted as one value and travels as
            // a single data parameter.
            loginInfo = URLEncoder.encode(loginInfo, "UTF-8");
            // The query is encrypted with the bundled RSA public key
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // The key is stored encoded: it is Base64-decoded, decrypted with TeaCrypto, then
            // parsed from the resulting string.
            byte[] publicKey = TeaCrypto.decryptBytes(Base64Codec.decode(RsaKeys.PUBLIC_KEY_HEX));
            cipher.init(Cipher.ENCRYPT_MODE, RsaKeys.parsePublicKey(new String(publicKey)));
            // PKCS#1 padding encrypts one block, so a query longer than the key allows makes
            // doFinal throw and the catch below supplies the fallback address.
            byte[] result = cipher.doFinal(loginInfo.getBytes());
            String url = "https://h5.aisee.qq.com/index?appId=YOUR_APP_ID&pid=1&data="
                    + URLEncoder.encode(Base64Util.encode(result), "UTF-8");

            // The custom JSON is appended unencrypted after the encrypted data parameter.
            sb = new StringBuilder("&custom=");
            JSONObject jsonObject = new JSONObject();
            int vipLevel = AccountInfoManager.getInstance().getVipLevel();
            String member = "type_none";
            // VIP level 8 maps to type_vip, 16 to type_svip, and any other value to type_none.
            if (vipLevel == 8) {
                member = "type_vip";
            } else if (vipLevel == 16) {
                member = "type_svip";
            }
            try {
                jsonObject.put("member", member);
                // goldid is the task info's timestamp, or 0 when GoldManager has no task info.
                jsonObject.put("goldid", GoldManager.getInstance().getTaskInfo() != null ? GoldManager.getInstance().getTaskInfo().getTimestamp() : 0L);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return url + sb.append(jsonObject.toString()).toString();

        } catch (Throwable tr) {
            // Any failure in encoding, key setup or encryption returns the base address with an
            // empty data parameter and no custom block.
            tr.printStackTrace();
            return "https://h5.aisee.qq.com/index?appId=YOUR_APP_ID&pid=1&data=";
        }
    }

    private static String getFeedbackUrl(Activity activity) {
        // The flag defaults to true, so the encrypted address is used unless the stored value is
        // false.
        boolean isSuperSwitchOn = PrefStore.getInstance().getBoolean("I_A_S_O", true);
        return isSuperSwitchOn ? buildFeedbackUrl(activity) : "https://feedback.m.qq.com/?productId=30";
    }

    public static void openFeedback(final Activity activity) {
        // The flag defaults to false, so the login prompt route is taken unless the stored value
        // is true.
        boolean isOpt = PrefStore.getInstance().getBoolean("A_H_O_L", false);
        if(isOpt) {
            ReportFacade.addItem(80106);
            SecureWebViewActivity.startWithCache(activity, 0, GalleryActionUtils.getStringRes(R.string.more_string_feedback), getFeedbackUrl(activity), false);
        }else{
            LoginPrompt prompt = LoginPrompt.fromActivity(activity);
            prompt.setDisplayType(LoginPrompt.DisplayType.TYPE_SMALL_VIEW);
            prompt.setTitle(activity.getString(R.string.dialog_login_msg_feedback));
            prompt.show(new LoginCallback() {
                @Override
                public void onLoginResult(boolean result) {
                    ReportFacade.addItem(80106);
                    SecureWebViewActivity.startWithCache(activity, 0, GalleryActionUtils.getStringRes(R.string.more_string_feedback), getFeedbackUrl(activity), false);
                }
            });
        }

        // Runs right after the page is opened or the prompt is shown, without waiting for the
        // login callback.
        new ColorLogUploader().uploadToday();
    }

    public void release() {
        if (activity != null) {
            activity = null;
        }
    }

    public void showSettingRed(boolean isShow) {
        // Passing false does nothing, so once shown the marker stays visible.
        if (isShow) {
            if(settingRed!=null){
                settingRed.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Sent for every click, before the id is checked.
        ReportFacade.addItem(83939);

        final int id = v.getId();
        switch (id) {
            case R.id.main_title_back_btn:
                activity.finish();
                break;
            case R.id.main_title_feedback_btn:
                openFeedback(activity);
                break;
            case R.id.main_title_setting_btn:
                MoreSettingActivity.launch(activity);
                break;
        }
    }
}
