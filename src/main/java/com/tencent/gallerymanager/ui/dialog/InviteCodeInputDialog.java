/*
 * Lets the user type or paste a share-space invite text, extracts a token from it and asks the
 * attached ShareSpaceIntroViewModel to join with that token. The constructor inflates the layout
 * and wires the views. setViewModel must then be called with the host activity, because both the
 * join and the result handling go through that view model. Join results come back through its
 * LiveData. Success opens ShareSpaceMgrActivity and closes both the host activity and this dialog,
 * while each failure code picks the tip shown under the input.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.main.sharespace.introduce.ShareSpaceIntroViewModel;
import com.tencent.gallerymanager.ui.main.sharespace.manager.ShareSpaceMgrActivity;
import com.tencent.gallerymanager.util.ClipboardUtil;
import com.tencent.gallerymanager.util.UIUtil;

import kotlin.text.StringsKt;

public final class InviteCodeInputDialog extends BaseDialog {

    private Button mBtn;
    private EditText mInput;
    private TextView mTip;

    private ShareSpaceIntroViewModel viewmodel;

    /**
     * installContent must run first, because the view lookups in the next two steps read from the
     * content it sets on the window.
     */
    public InviteCodeInputDialog(Context context, DialogParams params) {
        super(context, params);
        installContent();
        setupView();
        setupButton();
    }

    private void installContent() {
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setContentView(R.layout.dialog_invite_input);
    }

    private void setupButton() {
        mBtn = mWindow.findViewById(R.id.dialog_btn_invite_confirm);
        // The extracted token is joined, not the raw text. A blank token shows the input-error tip
        // and leaves the clipboard untouched. The report item is added on every click, whether or
        // not the token was usable.
        mBtn.setOnClickListener(v -> {
            String token = ClipboardUtil.INSTANCE.extractToken(mInput.getText().toString());
            if (!StringsKt.isBlank(token)) {
                // Without a view model the clipboard is still cleared, but no join is started.
                if (viewmodel != null) {
                    viewmodel.doJoin(token);
                }
                ClipboardUtil.INSTANCE.clearClipboard();
            } else {
                showTip(UIUtil.getString(R.string.share_space_input_tip_error));
            }
            // 点击 「加入私密空间」
            ReportFacade.addItem(83874);
        });
    }

    private void setupView() {
        mTip = mWindow.findViewById(R.id.dialog_tv_invite_tip);
        mInput = mWindow.findViewById(R.id.dialog_et_input);
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit hides a tip left over from an earlier attempt.
                mTip.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only while the box holds at least one character. No text
                // is set during construction, so mBtn has already been assigned by the time this
                // runs.
                mBtn.setEnabled((s != null ? s.length() : 0) != 0);
            }
        });
    }

    private void showTip(String tip) {
        mTip.setText(tip);
        mTip.setVisibility(View.VISIBLE);
    }

    public void setViewModel(FragmentActivity activity, ShareSpaceIntroViewModel viewModel) {
        this.viewmodel = viewModel;
        // Results are observed with the activity's lifecycle, so they are delivered only while the
        // activity is started and stop once it is destroyed.
        viewModel.getJoinResultLiveData()
                .observe(
                        activity,
                        joinResult -> {
                            // A null code is treated as a network failure. For example, -7 shows
                            // the share_space_code_tip_used text, and any code not listed, such as
                            // -3, falls through to the input-error tip.
                            Integer code = joinResult.take();
                            if (code != null && code == 0) {
                                ShareSpaceMgrActivity.Launcher.launch(activity);
                                activity.finish();
                                InviteCodeInputDialog.this.dismiss();
                            } else if (code != null && code == -5) {
                                showTip(UIUtil.getString(R.string.share_space_code_tip_exist));
                            } else if (code != null && code == -7) {
                                showTip(UIUtil.getString(R.string.share_space_code_tip_used));
                            } else if (code != null && code == -8) {
                                showTip(UIUtil.getString(R.string.share_space_code_tip_expired));
                            } else if (code != null && (code == -2 || code == -11)) {
                                // 这两种结果不显示提示
                            } else if (code == null) {
                                showTip(UIUtil.getString(R.string.share_space_code_tip_no_net));
                            } else {
                                showTip(UIUtil.getString(R.string.share_space_input_tip_error));
                            }
                        }
                );
    }
}
