/*
 * Dialog for choosing between high and original video upload quality; ResourceUtils stores the
 * choice as 0 or 1. With the action button hidden, tapping an option applies it at once. With the
 * button visible, tapping only moves the selection, and the button then commits it through the
 * listener set by setOnClickListener. Choosing original needs VIP; otherwise a payment flow starts
 * and the dialog stays open. From onCreate until dismiss or cancel, it subscribes on EventBus to
 * TitledCodeEvent, and codes 4 and 5 store original and close it.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.event2.TitledCodeEvent;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager;
import com.tencent.gallerymanager.util.ResourceUtils;
import com.tencent.gallerymanager.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SingleSelectVideoDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Set by setOnClickListener, and also decides how onEvent finishes.
     */
    private View.OnClickListener mBtnClickListener;
    private VideoQualityListener videoQualitySelectListener;
    private boolean isOriginal;
    /**
     * Stays -1 until setSelected is called; onCreate reads the stored setting only while it is
     * still -1, so an explicit setSelected wins.
     */
    private int isSetOriginal = -1;
    /**
     * Cleared by setTitle, setBtnText and setOnClickListener; while it is true, onCreate hides the
     * title and button and show skips its report.
     */
    private boolean isSimpleDialog = true;

    public SingleSelectVideoDialog(Context context) {
        super(context);
        installContent();
    }

    private boolean getIsUploadVideoQualityOriginal() {
        // Non-VIP users always get false; for VIP users, a stored value of -1 or 1 means original,
        // and anything else, such as 0, means high.
        boolean ret = false;
        if (AccountManager.getInstance().isVip()) {
            if (ResourceUtils.getUploadVideoQuality() == -1) {
                ret = true;
            } else if (ResourceUtils.getUploadVideoQuality() == 1) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    private void installContent() {
        mWindow.setContentView(R.layout.layout_upload_video_quality);
    }

    private void setSelectedNoBtn(boolean original) {
        mWindow.findViewById(R.id.select_high).setSelected(!original);
        mWindow.findViewById(R.id.select_original).setSelected(original);
    }

    private void setUploadVideoQuality(boolean b) {
        // Stores 1 for original and 0 for high, the values that are read back above.
        ResourceUtils.setUploadVideoQuality(b ? 1 : 0);
    }

    @Override
    public void onClick(View v) {
        // A visible button selects the deferred path, where the tap only moves the selection,
        // updates the button text and reports; with the button hidden, the tap applies the choice
        // at once.
        Button btn = (Button) findViewById(R.id.dialog_btn);

        boolean done = false;
        switch (v.getId()) {
            case R.id.high:
                if (btn.getVisibility() == View.VISIBLE) {
                    setSelectedNoBtn(false);
                    if (btn.getVisibility() == View.VISIBLE) {
                        btn.setText(R.string.upload_pay);
                    }
                    ReportFacade.report(85284);
                } else if (isOriginal) {
                    setUploadVideoQuality(false);
                    setSelectedNoBtn(false);
                    if (btn.getVisibility() == View.VISIBLE) {
                        btn.setText(R.string.upload_pay);
                    }
                    done = true;
                    if (videoQualitySelectListener != null) {
                        videoQualitySelectListener.onQualitySelected(false);
                    }
                }
                break;
            case R.id.original:
                if (btn.getVisibility() == View.VISIBLE) {
                    setSelectedNoBtn(true);
                    if (btn.getVisibility() == View.VISIBLE) {
                        btn.setText(R.string.upload_open_vip);
                    }
                    ReportFacade.report(85283);
                } else if (!isOriginal) {
                    if (AccountManager.getInstance().isVip()) {
                        setUploadVideoQuality(true);
                        setSelectedNoBtn(true);
                        if (btn.getVisibility() == View.VISIBLE) {
                            btn.setText(R.string.upload_open_vip);
                        }
                        done = true;
                        if (videoQualitySelectListener != null) {
                            videoQualitySelectListener.onQualitySelected(true);
                        }
                    } else {
                        PaymentManager.getInstance().startPay(mActivity, "main_auto_pop_tip");
                    }
                }
                break;
        }
        // When a change was applied, waits 300 ms, dismisses, then shows the success toast 200 ms
        // later; otherwise the posted task does nothing.
        final boolean fDone = done;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fDone) {
                    dismiss();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(mContext.getResources().getString(R.string.change_done), ToastUtil.TipType.TYPE_GREEN);
                        }
                    }, 200);
                }
            }
        }, (done ? 300 : 0));


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isSetOriginal == -1) {
            isOriginal = getIsUploadVideoQualityOriginal();
            setSelectedNoBtn(isOriginal);
        }
        mWindow.findViewById(R.id.high).setOnClickListener(this);
        mWindow.findViewById(R.id.original).setOnClickListener(this);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Unregisters on both dismiss and cancel, and the isRegistered checks keep the
                // second call from acting.
                if (EventBus.getDefault().isRegistered(SingleSelectVideoDialog.this)) {
                    EventBus.getDefault().unregister(SingleSelectVideoDialog.this);
                }
            }
        });

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (EventBus.getDefault().isRegistered(SingleSelectVideoDialog.this)) {
                    EventBus.getDefault().unregister(SingleSelectVideoDialog.this);
                }
            }
        });
        // EventBus rejects registering the same subscriber twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        LinearLayout rlLayout = (LinearLayout) mWindow.findViewById(R.id.video_dialog);
        // The mode is read here at creation, so the setters called before show decide whether the
        // title and button are hidden.
        if (isSimpleDialog) {
            rlLayout.setBackgroundResource(R.drawable.bg_4_radius_white);
            TextView title = (TextView) mWindow.findViewById(R.id.title);
            title.setVisibility(View.GONE);
            Button mBtnOK = (Button) mWindow.findViewById(R.id.dialog_btn);
            mBtnOK.setVisibility(View.GONE);
        } else {
            rlLayout.setBackgroundResource(R.drawable.dialog_progress_bg);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TitledCodeEvent event) {
        if (event != null) {
            String log = "onEvent event = " + event.code;
            // Codes 4 and 5 both store original and close the dialog; any other code is ignored.
            if (event.code == 5 || event.code == 4) {
                // With a button listener, it is called with the button view as if the button had
                // been tapped; without one, the selection listener is told and the toast shows
                // right away.
                if (mBtnClickListener != null) {
                    setUploadVideoQuality(true);
                    mBtnClickListener.onClick(findViewById(R.id.dialog_btn));
                    dismiss();
                } else {
                    setUploadVideoQuality(true);
                    if (videoQualitySelectListener != null) {
                        videoQualitySelectListener.onQualitySelected(true);
                    }
                    dismiss();
                    ToastUtil.show(mContext.getResources().getString(R.string.change_done), ToastUtil.TipType.TYPE_GREEN);
                }
            }
        }
    }

    public void setBtnText(String text) {
        // Null or empty text is ignored and leaves the mode unchanged.
        if (!TextUtils.isEmpty(text)) {
            Button mBtnOK = (Button) mWindow.findViewById(R.id.dialog_btn);
            mBtnOK.setText(text);
            mBtnOK.setVisibility(View.VISIBLE);
            isSimpleDialog = false;
        }
    }

    public void setOnClickListener(final View.OnClickListener l) {
        mBtnClickListener = l;
        isSimpleDialog = false;
        Button mBtnOK = (Button) mWindow.findViewById(R.id.dialog_btn);
        mBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The committed choice is read from the selected state of the original indicator,
                // not from isOriginal.
                if (mWindow.findViewById(R.id.select_original).isSelected()) {
                    boolean vip = AccountManager.getInstance().isVip();
                    if (vip) {
                        setUploadVideoQuality(true);
                        if (l != null) {
                            l.onClick(v);
                        }
                        dismiss();
                    } else {
                        // A non-VIP user choosing original goes to payment; the dialog stays open
                        // and the listener is not called.
                        PaymentManager.getInstance().startPay(mActivity, "main_auto_pop_tip");
                    }
                } else {
                    setUploadVideoQuality(false);
                    if (l != null) {
                        l.onClick(v);
                    }
                    dismiss();
                }
            }
        });
    }

    public void setOnSelectListener(VideoQualityListener videoQualitySelectListener) {
        this.videoQualitySelectListener = videoQualitySelectListener;
    }

    public void setSelected(boolean b) {
        // Records an explicit choice so that onCreate keeps it; the button text then depends on
        // whether original is chosen without VIP.
        isSetOriginal = b ? 1 : 0;
        isOriginal = b;
        mWindow.findViewById(R.id.select_high).setSelected(!b);
        mWindow.findViewById(R.id.select_original).setSelected(b);
        Button mBtnOK = (Button) mWindow.findViewById(R.id.dialog_btn);
        if (b && !AccountManager.getInstance().isVip()) {
            mBtnOK.setText(R.string.become_vip_backup);
        } else {
            mBtnOK.setText(R.string.backup_know);
        }
        // Makes the button visible but does not clear isSimpleDialog, so on its own it does not
        // leave simple mode, and onCreate hides the button again.
        mBtnOK.setVisibility(View.VISIBLE);
    }

    public void setTitle(String titleText) {
        if (!TextUtils.isEmpty(titleText)) {
            TextView title = (TextView) mWindow.findViewById(R.id.title);
            title.setText(titleText);
            title.setVisibility(View.VISIBLE);
            isSimpleDialog = false;
        }
    }

    @Override
    public void show() {
        super.show();
        // Reports only when the dialog is not simple.
        if (!isSimpleDialog) {
            ReportFacade.report(85282);
        }
    }

    public interface VideoQualityListener {
        /**
         * Receives true for original and false for high.
         */
        void onQualitySelected(boolean isOriginal);
    }
}
