/*
 * Settings screen with two rows: one starts a PasswordManager flow to change the pattern password,
 * the other edits the safeQq value kept in DataRange. initData loads both DAOs and takes a
 * snapshot of the stored safe password; initViews then applies pixel margins and routes the back
 * button and both rows to one SettingsClickListener. onResume reads safeQq again each time the
 * screen comes back, so changes made in PrivacySafeQQChangeActivity show up. After a first-time
 * setting, saveSafeQq copies the new values into AccountStore when AccountStore's safe password
 * matches the snapshot.
 */
package com.tencent.gallerymanager.password.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.dao.AccountStore;
import com.tencent.gallerymanager.dao.DaoFactory;
import com.tencent.gallerymanager.dao.DataRange;
import com.tencent.gallerymanager.password.util.PasswordUtil;
import com.tencent.gallerymanager.password.manager.PasswordManager;
import com.tencent.gallerymanager.password.manager.PatternConfig;
import com.tencent.gallerymanager.service.ChangeListener;
import com.tencent.gallerymanager.util.DensityUtil;
import com.tencent.qqpimsecure.uilib.components.QTextView;

public class PrivacyPasswordSettingsActivity extends Activity {
    // Data
    private SettingsClickListener settingsClickListener;
    private AccountStore safeQqDao;
    private DataRange passwordDao;
    /**
     * Safe password read from DataRange at create time. saveSafeQq compares AccountStore's value
     * with this snapshot, not with the current DataRange value.
     */
    private String savedSafePassword;

    // Layout
    private int topMargin;
    /**
     * Pixel values from DensityUtil.dip2px, set in initViews: 14 dp for the top margin and 10 dp
     * for each side.
     */
    private int leftMargin;
    private int rightMargin;

    // Views

    private TextView safeQqText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.psw_settings);
        // initData has to come first: initViews attaches settingsClickListener, and onResume uses
        // passwordDao, both created there.
        initData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one after onCreate. An empty or missing safeQq
        // shows the setting_psw_safe_qq_none string instead of blank text.
        String safeQq = this.passwordDao.getSafeQq();
        this.safeQqText.setText(PasswordUtil.isNotEmpty(safeQq) ? safeQq : getActivity().getResources().getString(R.string.setting_psw_safe_qq_none));
    }

    private Activity getActivity(){
        return this;
    }

    private void initData() {
        this.passwordDao = DaoFactory.getDataRange();
        this.safeQqDao = DaoFactory.getAccountStore();
        this.settingsClickListener = new SettingsClickListener();
        this.savedSafePassword = this.passwordDao.getSafePassword();
    }

    private void initViews() {
        this.topMargin = DensityUtil.dip2px(getActivity(), 14.0f);
        this.leftMargin = DensityUtil.dip2px(getActivity(), 10.0f);
        this.rightMargin = DensityUtil.dip2px(getActivity(), 10.0f);

        // Layout
        RelativeLayout barLayout = (RelativeLayout) this.findViewById(R.id.inSettingsBar);

        RelativeLayout passwordLayout = (RelativeLayout) this.findViewById(R.id.inPassword);
        RelativeLayout safeQqLayout = (RelativeLayout) this.findViewById(R.id.inSafePassword);

        // Margins are changed on the existing layout params. The safe row gets side margins only,
        // so its top margin stays as the layout file set it.
        RelativeLayout.LayoutParams passwordLayoutParams = (RelativeLayout.LayoutParams) passwordLayout.getLayoutParams();
        passwordLayoutParams.topMargin = this.topMargin;
        passwordLayoutParams.leftMargin = this.leftMargin;
        passwordLayoutParams.rightMargin = this.rightMargin;
        passwordLayout.setLayoutParams(passwordLayoutParams);

        RelativeLayout.LayoutParams safeQqLayoutParams = (RelativeLayout.LayoutParams) safeQqLayout.getLayoutParams();
        safeQqLayoutParams.leftMargin = this.leftMargin;
        safeQqLayoutParams.rightMargin = this.rightMargin;
        safeQqLayout.setLayoutParams(safeQqLayoutParams);

        // Widget
        ImageButton backButton = (ImageButton) barLayout.findViewById(R.id.ibBarBack);
        QTextView barTitle = (QTextView) barLayout.findViewById(R.id.qtvBarTitle);

        // Both rows use the same item layout, so tvItemTitle is looked up inside each row's own
        // layout, not through the activity.
        TextView passwordText = (TextView) passwordLayout.findViewById(R.id.tvItemTitle);

        TextView safeQqPasswordText = (TextView) safeQqLayout.findViewById(R.id.tvItemTitle);
        this.safeQqText = (TextView) safeQqLayout.findViewById(R.id.tvItemContent);

        barTitle.setText(R.string.setting_bar_title);

        passwordText.setText(R.string.setting_password_change);

        safeQqPasswordText.setText(R.string.setting_safe_password_change);
        // Only the safe row shows content text; onResume and the onChanged callback fill it with
        // safeQq.
        this.safeQqText.setVisibility(View.VISIBLE);

        // All three views share one listener, which dispatches by view id.
        backButton.setOnClickListener(this.settingsClickListener);
        passwordLayout.setOnClickListener(this.settingsClickListener);
        safeQqLayout.setOnClickListener(this.settingsClickListener);
    }

    /**
     * Writes DataRange's current safe password and safeQq to AccountStore only when AccountStore's
     * safe password equals the snapshot from initData; when they differ nothing is written.
     */
    private void saveSafeQq() {
        if (PasswordUtil.isEqual(this.safeQqDao.getSafePassword(), this.savedSafePassword)) {
            this.safeQqDao.save(this.passwordDao.getSafePassword(), this.passwordDao.getSafeQq());
        }
    }

    class SettingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.ibBarBack:
                    exit();
                    break;
                case R.id.inPassword:
                    // 密码变更
                    PatternConfig patternConfig = new PatternConfig(null);
                    // The change flow is handed entirely to PasswordManager, and this screen keeps
                    // no result from it.
                    PasswordManager.getInstance(getActivity()).launch(2, 3, 1, 3, patternConfig);
                    break;
                case R.id.inSafePassword:
                    // 安全密码变更
                    if (PasswordUtil.isNotEmpty(DaoFactory.getDataRange().getSafeQq())) {
                        Intent intent = new Intent(getActivity(), PrivacySafeQQChangeActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        PasswordUtil.showSafeQqSetting(PrivacyPasswordSettingsActivity.this, 1, new ChangeListener() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onChanged() {
                                // The row is updated here before saveSafeQq copies the new value
                                // into AccountStore.
                                PrivacyPasswordSettingsActivity.this.safeQqText.setText(passwordDao.getSafeQq());

                                // 保存
                                PrivacyPasswordSettingsActivity.this.saveSafeQq();

                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only finishes, with no result and no custom animation.
     */
    private void exit() {
        finish();
    }
}
