/*
 * Lets the user restore or delete old private data. Delete takes two taps, because the first tap
 * swaps the bottom bar for a single confirm button. Restore first opens a separate screen, a
 * QQ-specific one when the stored path passes QqPathChecker, and continues only if that screen
 * returns key_restore_finish. In both cases message 1000 starts a thread that obtains
 * CloudSyncManager with a listener, and its onResult runs the old data processor's delete or
 * restore. One second later message 1001 shows a toast, dismisses the progress dialog, saves the
 * data range, requests a sync and finishes with a result.
 */
package com.tencent.gallerymanager.password.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.CloudSyncManager;
import com.tencent.gallerymanager.cloud.SecureResult;
import com.tencent.gallerymanager.dao.DaoFactory;
import com.tencent.gallerymanager.dao.DataRange;
import com.tencent.gallerymanager.gallery.util.QqPathChecker;
import com.tencent.gallerymanager.service.SyncManager;
import com.tencent.qqpimsecure.uilib.components.QOperationBar;
import com.tencent.qqpimsecure.uilib.components.QProgressDialog;
import com.tencent.qqpimsecure.uilib.components.QTextView;
import com.tencent.qqpimsecure.uilib.components.QToast;
import com.tencent.qqpimsecure.uilib.components.model.ButtonModel;
import com.tencent.qqpimsecure.uilib.frame.UIActivity;

import java.util.ArrayList;
import java.util.List;

public class PrivacyRestoreOldDataActivity extends UIActivity {

    private ButtonModel restoreButton;
    private ButtonModel deleteButton;
    private ButtonModel deleteConfirmButton;
    private QOperationBar bottomBar;
    List<ButtonModel> mainButtons;
    List<ButtonModel> confirmButtons;

    private ImageButton backButton;
    private QTextView titleText;

    private DataRange dataRange;
    private boolean isInitialized;
    private QProgressDialog progressDialog;
    private CloudSyncManager taskManager;
    private String qqPath;
    private boolean isQqPrivacy;
    /**
     * For message 1000, arg1 holds the operation: 1 is restore and 2 is delete. Message 1001
     * carries the same code so it can pick the matching toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000: {
                    final int operationType = msg.arg1;
                    // CloudSyncManager.getInstance is called off the main thread with a listener;
                    // only its onResult callback does work here.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // This replaces the taskManager stored in onResume with the instance
                            // that was given the listener.
                            taskManager = CloudSyncManager.getInstance(new CloudSyncManager.SyncListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onProgress(int total) {
                                }

                                @Override
                                public void onResult(SecureResult secureResult) {
                                    if (operationType == 2) {//删除
                                        // onResult may run on another thread. The end methods only
                                        // post to mHandler, so the toast and dialog work happen on
                                        // the handler's thread.
                                        secureResult.getOldDataProcessor().delete();
                                        onDeleteEnd();
                                    } else if (operationType == 1) {//恢复
                                        secureResult.getOldDataProcessor().restore();
                                        onRestoreEnd();
                                    }
                                }
                            });
                        }
                    }).start();
                }
                break;
                case 1001: {
                    // Any arg1 other than 2 is treated as a restore.
                    if (msg.arg1 == 2) {//删除
                        QToast.show(PrivacyRestoreOldDataActivity.this, R.string.process_old_data_delete_success);
                    } else {//恢复
                        QToast.show(PrivacyRestoreOldDataActivity.this, R.string.process_old_data_restore_success);
                    }
                    progressDialog.dismiss();
                    finishWithResult();
                }
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_privacy_safe_history_data_restore);
        isInitialized = false;
        progressDialog = new QProgressDialog(this);

        restoreButton = new ButtonModel(this.getResources().getString(R.string.restore),
                Gravity.CENTER, buttonClickListener);
        // Each model is set as its own tag, so the shared click listener can tell the buttons
        // apart by identity.
        restoreButton.setTag(restoreButton);
        deleteButton = new ButtonModel(this.getResources().getString(R.string.delete),
                Gravity.CENTER, buttonClickListener);
        deleteButton.setTag(deleteButton);
        deleteConfirmButton = new ButtonModel(this.getResources().getString(R.string.delete_confirm),
                (Gravity.RIGHT | Gravity.CENTER_VERTICAL), buttonClickListener);
        deleteConfirmButton.setTag(deleteConfirmButton);
        mainButtons = new ArrayList<ButtonModel>();
        mainButtons.add(deleteButton);
        mainButtons.add(restoreButton);

        confirmButtons = new ArrayList<ButtonModel>();
        confirmButtons.add(deleteConfirmButton);

        bottomBar = (QOperationBar) findViewById(R.id.bottom_operation_bar);
        // The bar starts with delete and restore; the confirm set replaces them after the first
        // tap on delete.
        bottomBar.setDataModel(mainButtons);

        backButton = (ImageButton) findViewById(R.id.title_bar).findViewById(R.id.ibBarBack);
        titleText = (QTextView) findViewById(R.id.title_bar).findViewById(R.id.qtvBarTitle);
        titleText.setText(R.string.process_old_data);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button only finishes and sets no result.
                finish();
            }
        });

        // dataRange is read once here and written back in finishWithResult.
        dataRange = DaoFactory.getDataRange();
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() == restoreButton) {
                goToRestore();
            } else if (view.getTag() == deleteButton) {
                bottomBar.setDataModel(confirmButtons);
            } else if (view.getTag() == deleteConfirmButton) {
                startDelete();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The guard does these lookups on the first resume only, not again after returning from
        // the restore screen. goToRestore depends on isQqPrivacy set here.
        if (!isInitialized) {
            isInitialized = true;
            taskManager = CloudSyncManager.getInstance(null);
            qqPath = DaoFactory.getInstance().getQqPath();
            isQqPrivacy = QqPathChecker.isQqPath(qqPath);
        }
    }

    private void finishWithResult() {
        Intent i = new Intent();
        i.putExtra("key_restore_finish", true);
        this.setResult(Activity.RESULT_OK, i);
        // The range read in onCreate is saved before the sync is requested and the screen closes.
        DaoFactory.getInstance().saveRange(dataRange.getStart(), dataRange.getEnd());
        SyncManager.getInstance(this).sync(null);
        finish();
    }

    private void goToRestore() {
        Intent intent = isQqPrivacy ? new Intent(this, RestorePrivacySafeQQActivity.class) : new Intent(this, RestorePatternPasswordActivity.class);
        // Request code 100 is matched in onActivityResult.
        startActivityForResult(intent, 100);
    }

    private void startDelete() {
        progressDialog.setMessage(getResources().getString(R.string.process_old_data_deleting));
        progressDialog.show();
        // An arg1 of 2 selects delete in the handler for message 1000.
        mHandler.obtainMessage(1000, 2, 0).sendToTarget();
    }

    public void onRestoreEnd() {
        Message message = mHandler.obtainMessage(1001, 1, 0);
        // The success message is delayed by one second, that is 1000 ms.
        mHandler.sendMessageDelayed(message, 1000);
    }


    public void onDeleteEnd() {
        Message message = mHandler.obtainMessage(1001, 2, 0);
        mHandler.sendMessageDelayed(message, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the restore screen, with data present and
        // key_restore_finish true, starts the actual restore. Anything else leaves this screen
        // open with its buttons unchanged.
        if (resultCode == RESULT_OK && data != null && requestCode == 100) {
            boolean isFinished = data.getBooleanExtra("key_restore_finish", false);
            if (isFinished) {
                progressDialog.setMessage(getResources().getString(R.string.process_old_data_restoring));
                progressDialog.show();
                mHandler.obtainMessage(1000, 1, 0).sendToTarget();
            }
        }

    }

}
