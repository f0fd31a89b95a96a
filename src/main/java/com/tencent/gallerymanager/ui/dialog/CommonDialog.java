/*
 * Builds a centered dialog with a message, sub text, an optional icon and up to two buttons, all
 * taken from DialogParams. Static helpers fill a DialogManager.DialogBuilder and show the dialog
 * it creates. The constructor sets the layout, then the cancel flag, then binds the buttons and
 * fills the texts and icon. Both buttons are always bound: the main one carries negativeText and
 * negativeListener, and the secondary one carries positiveText and positiveListener. The show
 * overloads differ in whether they add a second button, whether a touch outside cancels, and
 * whether they skip a finishing or destroyed activity.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

/**
 * 新的对话框样式
 */
public class CommonDialog extends BaseDialog {

    public CommonDialog(Context context, DialogParams builder) {
        super(context, builder);
        installContent();
        setupView();
        setupButton();
    }

    /**
     * 安装布局
     */
    private void installContent() {
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setContentView(R.layout.dialog_new_common);
        WindowManager.LayoutParams p = mWindow.getAttributes();
        // verticalMargin is a fraction of the container height, so -0.08 moves the window 8% of
        // that height away from the center.
        p.verticalMargin = -0.08f;
        mWindow.setAttributes(p);
    }

    /**
     * 设置按钮属性
     */
    private void setupButton() {
        // Each Message carries its listener as obj. The names are crossed, so the positive message
        // holds the negative listener.
        mButtonPositiveMessage = mHandler.obtainMessage(BUTTON_POSITIVE, mDialogParams.negativeListener);
        mButtonNegativeMessage = mHandler.obtainMessage(BUTTON_NEGATIVE, mDialogParams.positiveListener);

        mButtonPositive = mWindow.findViewById(R.id.dialog_btn);
        mButtonNegative = mWindow.findViewById(R.id.dialog_btn_sub);

        mButtonPositive.setText(mDialogParams.negativeText);
        mButtonPositive.setOnClickListener(mButtonListener);
        mButtonNegative.setText(mDialogParams.positiveText);
        mButtonNegative.setOnClickListener(mButtonListener);

        // TextUtils.isEmpty is true for both null and "", so without positive text only the main
        // button shows.
        if (TextUtils.isEmpty(mDialogParams.positiveText)) {
            mButtonNegative.setVisibility(View.GONE);
        }

        // The texts and icon are filled here rather than in setupView. A missing message or
        // contentText is passed to setText as null.
        TextView msg = findViewById(R.id.dialog_msg);
        msg.setText(mDialogParams.message);

        TextView subMsg = findViewById(R.id.dialog_sub_msg);
        subMsg.setText(mDialogParams.contentText);

        ImageView icon = findViewById(R.id.dialog_icon);
        if (mDialogParams.iconRes != 0) {
            icon.setImageResource(mDialogParams.iconRes);
            icon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space in the layout, so the text sits in the same place
            // with or without an icon.
            icon.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 设置是否可取消
     */
    private void setupView() {
        // Back-key cancel follows canceledOnTouchOutside.
        setCancelable(mDialogParams.canceledOnTouchOutside);
    }

    /**
     * 显示范围dialog点击空白处，dialog不消失
     */
    public static void show(final Activity mActivity, String message, String context, String canceltitle, String positivetitle,
                            int iconres, OnClickListener negative, OnClickListener postive, final DialogInterface.OnCancelListener cancelListener) {
        // Only this overload also skips a finishing or destroyed activity. The other overloads
        // check only for null before showing.
        if (mActivity == null) return;
        if (mActivity.isFinishing()) return;
        if (mActivity.isDestroyed()) return;

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(mActivity, mActivity.getClass());
        builder.setMessage(message);
        builder.setContentText(context);
        builder.setIconRes(iconres);
        builder.setNegativeButton(canceltitle, negative);
        builder.setPositiveButton(positivetitle, postive);
        builder.setOnCancelListener(cancelListener);

        // The value 27 goes to the builder unchanged. Touch-outside cancel is then turned off on
        // the dialog it returns.
        Dialog alertDialog = builder.createDialog(27);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * @param canCanceled 是否能取消的
     */
    public static void show(final Activity mActivity, String message, String context, String canceltitle, String positivetitle,
                            int iconres, OnClickListener negative, OnClickListener postive, final DialogInterface.OnCancelListener cancelListener, boolean canCanceled) {
        if (mActivity == null) return;
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(mActivity, mActivity.getClass());
        builder.setMessage(message);
        builder.setContentText(context);
        builder.setIconRes(iconres);
        builder.setNegativeButton(canceltitle, negative);
        builder.setPositiveButton(positivetitle, postive);
        builder.setOnCancelListener(cancelListener);

        Dialog alertDialog = builder.createDialog(27);
        // Here canCanceled decides whether a touch outside the dialog cancels it.
        alertDialog.setCanceledOnTouchOutside(canCanceled);
        alertDialog.show();
    }

    /**
     * @param canCanceled 是否能取消的
     */
    public static void show(final Activity mActivity, String message, String context, String canceltitle, int iconres, OnClickListener negative, final DialogInterface.OnCancelListener cancelListener,
                            boolean canCanceled) {
        if (mActivity == null) return;
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(mActivity, mActivity.getClass());
        builder.setMessage(message);
        builder.setContentText(context);
        builder.setIconRes(iconres);
        builder.setNegativeButton(canceltitle, negative);
        // No positive button is set, so the only action is the cancel-titled button.
        builder.setOnCancelListener(cancelListener);

        Dialog alertDialog = builder.createDialog(27);
        alertDialog.setCanceledOnTouchOutside(canCanceled);
        alertDialog.show();
    }

}
