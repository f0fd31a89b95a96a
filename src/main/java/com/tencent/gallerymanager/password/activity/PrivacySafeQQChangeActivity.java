/*
 * Shows the current safe QQ and saves it after a password check. The finish button calls
 * PasswordUtil.startVerify with 3. Its onConfirm refreshes the label and runs saveChange, while
 * onCancel does nothing. safeInfo and accountStore are fetched once from DaoFactory in initData.
 * onResume rereads the safe QQ each time the page comes to the front.
 */
package com.tencent.gallerymanager.password.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.a.CloudSyncManager;
import com.tencent.gallerymanager.a.SecureResult;
import com.tencent.gallerymanager.dao.AccountStore;
import com.tencent.gallerymanager.dao.DaoFactory;
import com.tencent.gallerymanager.dao.DataRange;
import com.tencent.gallerymanager.password.a.PasswordUtil;
import com.tencent.gallerymanager.service.AppInstallChecker;
import com.tencent.gallerymanager.service.ChangeListener;
import com.tencent.qqpimsecure.uilib.components.QOperationBar;
import com.tencent.qqpimsecure.uilib.components.QTextView;
import com.tencent.qqpimsecure.uilib.components.model.ButtonModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 保密箱安全QQ更改页面
 */
public class PrivacySafeQQChangeActivity extends Activity {

    /**
     * Holds both the original and the safe QQ. The safe QQ is read again each time it is shown
     * rather than copied into a field.
     */
    private DataRange safeInfo;
    /**
     * Snapshot taken in initData. saveChange compares the signed-in account against this value,
     * not against a fresh read.
     */
    private String originalQQ;
    private AccountStore accountStore;

    private QTextView titleText;
    private ImageButton backButton;
    private QTextView safeQQText;
    private QOperationBar operationBar;
    private List<ButtonModel> buttonList;
    private ButtonModel finishButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.psw_setting_safe_change);
        initData();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads on every resume, so the label follows safeInfo after returning from another
        // screen.
        safeQQText.setText(safeInfo.getSafeQQ());
    }

    private void initData() {
        safeInfo = DaoFactory.getSafeInfo();
        originalQQ = safeInfo.getOriginalQQ();
        accountStore = DaoFactory.getAccountStore();
    }

    private void initViews() {

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.inBarSafeChange);
        backButton = (ImageButton) relativeLayout.findViewById(R.id.ibBarBack);
        titleText = (QTextView) relativeLayout.findViewById(R.id.qtvBarTitle);
        titleText.setText(R.string.setting_safe_password_change);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitPage();
            }
        });
        safeQQText = (QTextView) findViewById(R.id.tvSafeQQ);
        buttonList = new ArrayList<>();
        finishButton = new ButtonModel(getResources().getString(
                R.string.setting_psw_safe_change_finish), Gravity.CENTER,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The value 3 is passed through to startVerify unchanged. Only onConfirm
                        // acts.
                        PasswordUtil.startVerify(PrivacySafeQQChangeActivity.this,
                                3, new ChangeListener() {
                                    @Override
                                    public void onConfirm() {
                                        safeQQText.setText(safeInfo.getSafeQQ());
                                        saveChange();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }
                });
        buttonList.add(finishButton);
        operationBar = (QOperationBar) findViewById(R.id.btChangeSafe);
        operationBar.setDataModel(buttonList);
    }

    /**
     * Two independent steps. First, when AppInstallChecker reports installed, it registers a sync
     * listener that writes the current safe QQ into the secure data of each result it receives.
     * Second, when the signed-in QQ matches originalQQ according to PasswordUtil.isMatch,
     * accountStore maps the original QQ to the safe QQ.
     */
    private void saveChange() {
        String userQQ = accountStore.getCurrentQQ();
        if (AppInstallChecker.getInstance().isInstalled()) {
            CloudSyncManager.register(new CloudSyncManager.SyncListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int process) {

                }

                @Override
                public void onResult(SecureResult result) {
                    // Reads safeInfo when a result arrives, not at registration time, so a later
                    // change is picked up.
                    result.getSecureData().setSafeQQ(safeInfo.getSafeQQ());
                }
            });
        }
        // The match uses the cached originalQQ. The update key is reread from safeInfo.
        if (PasswordUtil.isMatch(userQQ, originalQQ)) {
            accountStore.update(safeInfo.getOriginalQQ(), safeInfo.getSafeQQ());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is consumed and simply finishes. Other keys keep default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    private void exitPage() {
        finish();
    }
}
