/*
 * Shows the settings screen: a box-feature switch, a switch for the private-space entrance in the
 * album list, and rows for password, about and update check. onCreate calls initData before
 * initViews, because initViews relies on the managers and click listener that initData creates.
 * Whenever the CloudSyncManager is not connected, it is bound again and the privacyManager field
 * is replaced. Bind callbacks pass their results to mHandler: messages 1 and 2 sync the two
 * switches with the service, and message 3 starts password verification. The applyingBoxState flag
 * lets code set the box switch without the box listener forwarding or reporting the change.
 */
package com.tencent.gallerymanager.gallery.app.imp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.gallery.data.album.AlbumDataManager;
import com.tencent.gallerymanager.gallery.util.PreferenceHelper;
import com.tencent.gallerymanager.password.activity.PrivacyPasswordSettingsActivity;
import com.tencent.gallerymanager.password.core.PasswordManager;
import com.tencent.gallerymanager.password.core.PatternConfig;
import com.tencent.gallerymanager.password.util.PasswordUtil;
import com.tencent.gallerymanager.secure.CloudSyncManager;
import com.tencent.gallerymanager.secure.SecureGuideManager;
import com.tencent.gallerymanager.secure.SecureResult;
import com.tencent.gallerymanager.service.AppInstallChecker;
import com.tencent.gallerymanager.service.StatisticsReporter;
import com.tencent.gallerymanager.update.ui.UpdateDialog;
import com.tencent.qqpimsecure.uilib.components.QSwitchCheckBox;
import com.tencent.qqpimsecure.uilib.components.QTextView;
import com.tencent.qqpimsecure.uilib.components.ToastUtil;
import com.tencent.gallerymanager.util.DensityUtil;
import com.tencent.tmsecure.util.DebugLog;

/**
 * 设置界面。
 */
public class SettingActivity extends Activity {

    /**
     * Returns this activity, so the anonymous listeners and handler below can pass it as a Context
     * without qualifying the outer class.
     */
    private Activity getActivity() {
        return SettingActivity.this;
    }

    private RelativeLayout settingBar;

    private RelativeLayout boxLayout;
    private QTextView boxTitle;
    private ImageView boxIcon;
    private QSwitchCheckBox boxSwitch;

    private RelativeLayout privacyLayout;
    private QTextView privacyTitle;
    private ImageView privacyIcon;
    private QSwitchCheckBox privacySwitch;

    private RelativeLayout passwordLayout;
    private QTextView passwordTitle;
    private ImageView passwordIcon;

    private RelativeLayout aboutLayout;
    private QTextView aboutTitle;
    private ImageView aboutIcon;

    private RelativeLayout checkLayout;
    private QTextView checkTitle;
    private ImageView checkIcon;

    private ImageButton backButton;

    private ClickListener clickListener;
    private PasswordManager passwordManager;

    /**
     * Pixel margins from initViews; only the box and about rows get topMargin, and every row gets
     * sideMargin on the left and edgeMargin on the right.
     */
    private int topMargin;
    private int sideMargin;
    private int edgeMargin;

    /**
     * Replaced by each CloudSyncManager.bind call, so every check reads whichever binding was made
     * last.
     */
    private CloudSyncManager privacyManager;
    private AppInstallChecker serviceManager;

    /**
     * The box state that message 1 last computed and sent to the service.
     */
    private boolean boxEnabled = false;

    /**
     * True only while code sets boxSwitch from the service state; the box listener ignores changes
     * made while it is set.
     */
    private boolean applyingBoxState = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android needs requestWindowFeature before setContentView, so this call must stay ahead
        // of the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.setting);
        initData();
        initViews();
        // Runs after the views exist; when the checker reports the helper is not installed, the
        // guide is shown over the fresh screen.
        if (!serviceManager.isInstalled()) {
            SecureGuideManager.getInstance().showGuide(getActivity());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When installed and connected, normal touches reach the switch and its change listener
        // does the work; otherwise the touch listener below takes over.
        if (serviceManager.isInstalled() && privacyManager.isConnected()) {
            boxSwitch.setOnTouchListener(null);
        } else {
            // onTouch returns true for every event, so the switch never flips by itself. A finger
            // release either syncs at once through messages 1 and 2 or binds the service first.
            boxSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEvent.ACTION_UP == event.getAction()) {
                        if (privacyManager.isConnected()) {
                            // Queued on the same handler, so message 1 (flip the box state) is
                            // handled before message 2 (refresh the privacy switch).
                            mHandler.sendEmptyMessage(1);
                            mHandler.sendEmptyMessage(2);

                        } else {
                            // The new binding replaces privacyManager, so later isConnected checks
                            // use it. A loading view covers the wait.
                            privacyManager = CloudSyncManager
                                    .bind(new CloudSyncManager.SyncListener() {

                                        @Override
                                        public void onServiceBindStart() {
                                            SecureGuideManager.getInstance().showLoading(getActivity());
                                        }

                                        @Override
                                        public void onServiceBindFinish(SecureResult result) {
                                            SecureGuideManager.getInstance().dismissLoading();
                                            mHandler.sendEmptyMessage(1);
                                            mHandler.sendEmptyMessage(2);
                                        }

                                        @Override
                                        public void onServiceBindError(int errCode) {
                                            SecureGuideManager.getInstance().dismissLoading();
                                            // On a bind error the touch listener stays in place,
                                            // so the next release tries to bind again.
                                            SecureGuideManager.getInstance().showGuide(getActivity());
                                        }
                                    });
                        }
                    }
                    return true;
                }
            });
        }
    }

    private void initViews() {
        topMargin = DensityUtil.dip2px(getActivity(), 14f);
        sideMargin = DensityUtil.dip2px(getActivity(), 10f);
        edgeMargin = DensityUtil.dip2px(getActivity(), 10f);

        settingBar = (RelativeLayout) findViewById(R.id.settingBar);
        boxLayout = (RelativeLayout) findViewById(R.id.rlBox);
        privacyLayout = (RelativeLayout) findViewById(R.id.rlPrivacy);
        passwordLayout = (RelativeLayout) findViewById(R.id.password);
        aboutLayout = (RelativeLayout) findViewById(R.id.about);
        checkLayout = (RelativeLayout) findViewById(R.id.check);

        // The cast holds only while this row's parent is a RelativeLayout. The params must be set
        // back for the new margins to take effect.
        RelativeLayout.LayoutParams boxLayoutLayoutParams = (RelativeLayout.LayoutParams) boxLayout
                .getLayoutParams();
        boxLayoutLayoutParams.topMargin = topMargin;
        boxLayoutLayoutParams.leftMargin = sideMargin;
        boxLayoutLayoutParams.rightMargin = edgeMargin;
        boxLayout.setLayoutParams(boxLayoutLayoutParams);

        RelativeLayout.LayoutParams passwordLayoutLayoutParams = (RelativeLayout.LayoutParams) passwordLayout
                .getLayoutParams();
        passwordLayoutLayoutParams.leftMargin = sideMargin;
        passwordLayoutLayoutParams.rightMargin = edgeMargin;
        passwordLayout.setLayoutParams(passwordLayoutLayoutParams);

        RelativeLayout.LayoutParams privacyLayoutLayoutParams = (RelativeLayout.LayoutParams) privacyLayout
                .getLayoutParams();
        privacyLayoutLayoutParams.leftMargin = sideMargin;
        privacyLayoutLayoutParams.rightMargin = edgeMargin;
        privacyLayout.setLayoutParams(privacyLayoutLayoutParams);

        RelativeLayout.LayoutParams aboutLayoutLayoutParams = (RelativeLayout.LayoutParams) aboutLayout
                .getLayoutParams();
        aboutLayoutLayoutParams.topMargin = topMargin;
        aboutLayoutLayoutParams.leftMargin = sideMargin;
        aboutLayoutLayoutParams.rightMargin = edgeMargin;
        aboutLayout.setLayoutParams(aboutLayoutLayoutParams);

        RelativeLayout.LayoutParams checkLayoutLayoutParams = (RelativeLayout.LayoutParams) checkLayout
                .getLayoutParams();
        checkLayoutLayoutParams.leftMargin = sideMargin;
        checkLayoutLayoutParams.rightMargin = edgeMargin;
        checkLayout.setLayoutParams(checkLayoutLayoutParams);

        // The back button is looked up inside the title bar rather than the whole layout.
        backButton = (ImageButton) settingBar.findViewById(R.id.ibBarBack);

        boxIcon = (ImageView) findViewById(R.id.ivBoxIcon);
        boxTitle = (QTextView) findViewById(R.id.qtvBoxTitle);
        boxSwitch = (QSwitchCheckBox) findViewById(R.id.qscbBoxRight);
        boxIcon.setImageResource(R.drawable.set_icon_box);
        boxTitle.setText(R.string.setting_box);

        // The password, about and check rows reuse the same child ids, so their icon and title are
        // looked up within each row; the box and privacy rows have their own ids.
        passwordIcon = (ImageView) passwordLayout.findViewById(R.id.ivItemIcon);
        passwordTitle = (QTextView) passwordLayout.findViewById(R.id.tvItemTitle);
        passwordIcon.setImageResource(R.drawable.set_icon_password);
        passwordTitle.setText(R.string.setting_password);

        privacyIcon = (ImageView) findViewById(R.id.ivPrivacyIcon);
        privacyTitle = (QTextView) findViewById(R.id.qtvPrivacyTitle);
        privacySwitch = (QSwitchCheckBox) findViewById(R.id.qscbPrivacyRight);
        privacyIcon.setImageResource(R.drawable.set_icon_hide_encrypt);
        privacyTitle.setText(R.string.setting_privacy);

        aboutIcon = (ImageView) aboutLayout.findViewById(R.id.ivItemIcon);
        aboutTitle = (QTextView) aboutLayout.findViewById(R.id.tvItemTitle);
        aboutIcon.setImageResource(R.drawable.set_icon_about);
        aboutTitle.setText(R.string.setting_about);

        checkIcon = (ImageView) checkLayout.findViewById(R.id.ivItemIcon);
        checkTitle = (QTextView) checkLayout.findViewById(R.id.tvItemTitle);
        checkIcon.setImageResource(R.drawable.set_icon_update);
        checkTitle.setText(R.string.setting_check);

        backButton.setOnClickListener(clickListener);
        passwordLayout.setOnClickListener(clickListener);
        aboutLayout.setOnClickListener(clickListener);
        checkLayout.setOnClickListener(clickListener);

        // Sets the initial state before any listener is attached, so nothing is stored or
        // reported. An unset preference counts as true, which shows the entrance.
        privacySwitch.setChecked(PreferenceHelper.getInstance().getBoolean("open_albumset_privatespace_entrance", true));

        // At start-up the hidden state of the entrance is reported on statistic 80032; the
        // listener below reports later changes.
        if (!PreferenceHelper.getInstance().getBoolean("open_albumset_privatespace_entrance", true)) {
            StatisticsReporter.reportStateOn(80032);
        }

        privacySwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.getInstance().putBoolean("open_albumset_privatespace_entrance", isChecked);
                // The choice is copied into privacy_guide_show only while
                // privacy_guide_show_first_time is false or unset.
                if (!PreferenceHelper.getInstance().getBoolean("privacy_guide_show_first_time", false)) {
                    PreferenceHelper.getInstance().putBoolean("privacy_guide_show", isChecked);
                }
                // Album data is reloaded so the album list reflects the new entrance setting.
                AlbumDataManager.getInstance(getApplicationContext()).reload();
                // Statistic 80032 is on while the entrance is hidden. Turning the switch on
                // reports it off; turning it off reports it on and shows a tip.
                if (isChecked) {
                    StatisticsReporter.reportStateOff(80032);
                } else {
                    StatisticsReporter.reportStateOn(80032);
                    ToastUtil.show(getActivity(), R.string.setting_privacy_tip);
                }

            }
        });
        privacySwitch.setChecked(PreferenceHelper.getInstance().getBoolean("open_albumset_privatespace_entrance", true));

        // privacyManager comes from initData's bind(null). If it is already connected, the box
        // switch is set at once, before the box listener exists, so the value is not sent back.
        // Otherwise the service is bound again and the state is applied once binding finishes.
        if (privacyManager != null && privacyManager.isConnected()) {
            boxSwitch.setChecked(privacyManager.isBoxEnabled());
        } else {

            privacyManager = CloudSyncManager.bind(new CloudSyncManager.SyncListener() {
                @Override
                public void onServiceBindStart() {
                }

                @Override
                public void onServiceBindError(int errCode) {

                }

                @Override
                public void onServiceBindFinish(final SecureResult result) {
                    // Posted to mHandler so the switch is set on the handler's thread, with the
                    // guard flag around it so the box listener ignores it.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (boxSwitch != null) {
                                applyingBoxState = true;
                                boxSwitch.setChecked(result.getManager().isBoxEnabled());
                                applyingBoxState = false;
                            }
                        }
                    });

                }
            });
        }

        boxSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Changes applied from the service state are never reported or sent; other
                // changes only when the service is installed and connected.
                if (!applyingBoxState && serviceManager.isInstalled() && privacyManager.isConnected()) {
                    if (isChecked) {
                        StatisticsReporter.reportStateOn(80031);
                    } else {
                        StatisticsReporter.reportStateOff(80031);
                    }
                    // The user's choice goes to the service only after the statistic is reported.
                    privacyManager.setBoxEnabled(isChecked);
                }
            }
        });
    }

    private void initData() {
        passwordManager = PasswordManager.getInstance(getActivity());
        clickListener = new ClickListener();
        serviceManager = AppInstallChecker.getInstance();
        // A binding with no callbacks; later code only reads its isConnected state to decide
        // whether to bind again.
        privacyManager = CloudSyncManager.bind(null);
    }

    /**
     * Dispatches clicks on the back button and the password, about and check rows by view id.
     */
    class ClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.ibBarBack: {
                    finishSettings();
                    break;
                }
                // 设置密码
                case R.id.password: {
                    // 统计：点击密码进入设置界面
                    StatisticsReporter.reportEvent(80033);
                    // If connected, password verification starts right away through message 3.
                    // Otherwise it binds with a loading view, sends message 3 when binding
                    // finishes, or shows the guide if binding fails.
                    if (privacyManager.isConnected()) {
                        mHandler.sendEmptyMessage(3);
                    } else {
                        privacyManager = CloudSyncManager.bind(new CloudSyncManager.SyncListener() {
                            @Override
                            public void onServiceBindStart() {
                                DebugLog.d("SettingActivity", "onServiceBindStart");
                                SecureGuideManager.getInstance().showLoading(getActivity());
                            }

                            @Override
                            public void onServiceBindFinish(SecureResult result) {
                                DebugLog.d("SettingActivity", "onServiceBindFinish");
                                SecureGuideManager.getInstance().dismissLoading();
                                mHandler.sendEmptyMessage(3);
                            }

                            @Override
                            public void onServiceBindError(int errCode) {
                                DebugLog.d("SettingActivity", "onServiceBindError -> errCode:"
                                        + errCode);
                                SecureGuideManager.getInstance().dismissLoading();
                                SecureGuideManager.getInstance().showGuide(getActivity());
                            }
                        });

                    }
                    break;
                }
                // 关于
                case R.id.about: {
                    Intent intent = new Intent(getActivity(), AboutActivity.class);
                    startActivity(intent);
                    break;
                }
                // 检查更新
                case R.id.check: {
                    // 统计：点击检查更新进入设置界面
                    StatisticsReporter.reportEvent(80034);
                    // Starts an update check from this screen, flagged as manually requested.
                    UpdateDialog updateDialog = new UpdateDialog(SettingActivity.this, true, false);
                    updateDialog.setManualCheck(true);
                    updateDialog.startCheck();
                    break;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;

        // Back closes the screen and the event is reported as
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishSettings();
            consumed = true;
        } else {
            // Keys other than back keep the default activity handling.
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    // 关闭界面
    private void finishSettings() {
        finish();
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity. Messages 1 and 2 come from the box touch flow; message 3 comes from the
     * password row.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // boxEnabled is set to the opposite of the state the service reports.
                    boxEnabled = !privacyManager.isBoxEnabled();
                    if (boxSwitch != null) {
                        // The box change listener is kept from forwarding or reporting this
                        // value; that happens once below.
                        applyingBoxState = true;
                        boxSwitch.setChecked(boxEnabled);
                        applyingBoxState = false;
                    }
                    // The service gets the new value once, here; statistic 80031 is reported only
                    // when turning the box on. Example: the service reports enabled, so boxEnabled
                    // becomes false, the switch unchecks, setBoxEnabled(false) runs and nothing is
                    // reported. If the service reports disabled, boxEnabled becomes true, the
                    // switch checks and "on" is reported.
                    privacyManager.setBoxEnabled(boxEnabled);
                    if (boxEnabled) {
                        StatisticsReporter.reportStateOn(80031);
                    }
                    // After the first sync, touches reach the switch again and changes go through
                    // the box change listener.
                    boxSwitch.setOnTouchListener(null);
                    break;

                case 2:
                    // Shows the service's privacy state on the entrance switch.
                    privacySwitch.setChecked(privacyManager.isPrivacyEnabled());
                    break;
                case 3:
                    // 统计：点击密码设置进入设置界面
                    if (PasswordUtil.hasPassword()) {
                        StatisticsReporter.reportEvent(80002);
                    }
                    // The success callback opens the privacy password settings screen; it runs
                    // only after the password manager verifies the pattern.
                    PatternConfig passwordLauncher = new PatternConfig(new PatternConfig.SuccessCallback() {
                        @Override
                        public void onSuccess() {
                            Intent intent = new Intent(getActivity(), PrivacyPasswordSettingsActivity.class);
                            getActivity().startActivity(intent);
                        }
                    });
                    // Verification starts here; the settings screen opens only from the callback
                    // above.
                    passwordManager.verifyPassword(2, 3, passwordLauncher);
                    break;
                default:
                    break;
            }
        }

        ;

    };
}
