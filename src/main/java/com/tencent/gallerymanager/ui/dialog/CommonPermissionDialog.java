/*
 * Builds a centered dialog on the same layout and with the same binding as CommonDialog: a
 * message, sub text, an optional icon and up to two buttons from DialogParams. The constructor
 * sets the layout, then the back-key cancel flag, then binds the buttons, texts and icon. The main
 * button always takes negativeText and negativeListener, and the secondary one takes positiveText
 * and positiveListener. The three static show overloads fill a DialogManager.DialogBuilder and
 * show the dialog it creates, and they differ in the second button, outside-touch cancel and the
 * activity-state checks.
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
public class CommonPermissionDialog extends BaseDialog {

    public CommonPermissionDialog(Context context, DialogParams builder) {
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
        // The margin is a fraction of the container height: -0.08 moves the window 8% of that
        // height away from the center.
        p.verticalMargin = -0.08f;
        mWindow.setAttributes(p);
    }

    /**
     * 设置按钮属性
     */
    private void setupButton() {
        // The handler messages carry the listeners as obj, with crossed names: the positive
        // message holds the negative listener.
        mButtonPositiveMessage = mHandler.obtainMessage(BUTTON_POSITIVE, mDialogParams.negativeListener);
        mButtonNegativeMessage = mHandler.obtainMessage(BUTTON_NEGATIVE, mDialogParams.positiveListener);

        mButtonPositive = mWindow.findViewById(R.id.dialog_btn);
        mButtonNegative = mWindow.findViewById(R.id.dialog_btn_sub);

        mButtonPositive.setText(mDialogParams.negativeText);
        mButtonPositive.setOnClickListener(mButtonListener);
        mButtonNegative.setText(mDialogParams.positiveText);
        mButtonNegative.setOnClickListener(mButtonListener);

        // Both null and "" hide the secondary button, which leaves a single-button dialog.
        if (TextUtils.isEmpty(mDialogParams.positiveText)) {
            mButtonNegative.setVisibility(View.GONE);
        }

        // The message, sub text and icon are set here, after the buttons, and a null text is
        // passed through to setText.
        TextView msg = findViewById(R.id.dialog_msg);
        msg.setText(mDialogParams.message);

        TextView subMsg = findViewById(R.id.dialog_sub_msg);
        subMsg.setText(mDialogParams.contentText);
        ImageView icon = findViewById(R.id.dialog_icon);
        if (mDialogParams.iconRes != 0) {
            icon.setImageResource(mDialogParams.iconRes);
            icon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift when
            // no icon is given.
            icon.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 设置是否可取消
     */
    private void setupView() {
        // Back-key cancel is taken from canceledOnTouchOutside.
        setCancelable(mDialogParams.canceledOnTouchOutside);
    }

    /**
     * 显示范围dialog点击空白处，dialog不消失
     */
    public static void show(final Activity mActivity, String message, String context, String canceltitle, String positivetitle,
                            int iconres, OnClickListener negative, OnClickListener postive, final OnCancelListener cancelListener) {
        // Returns without showing when there is no activity, or when it is finishing or destroyed.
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

        Dialog alertDialog = builder.createDialog(27);
        // The dialog is built with the value 27 and can never be cancelled by a touch outside it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * @param canCanceled 是否能取消的
     */
    public static void show(final Activity mActivity, String message, String context, String canceltitle, String positivetitle,
                            int iconres, OnClickListener negative, OnClickListener postive, final OnCancelListener cancelListener, boolean canCanceled) {
        // This overload checks only for a null activity before building and showing.
        if (mActivity == null) return;
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(mActivity, mActivity.getClass());
        builder.setMessage(message);
        builder.setContentText(context);
        builder.setIconRes(iconres);
        builder.setNegativeButton(canceltitle, negative);
        builder.setPositiveButton(positivetitle, postive);
        builder.setOnCancelListener(cancelListener);

        Dialog alertDialog = builder.createDialog(27);
        alertDialog.setCanceledOnTouchOutside(canCanceled);
        alertDialog.show();
    }

    /**
     * @param canCanceled 是否能取消的
     */
    public static void show(final Activity mActivity, String message, String context, String canceltitle,
                            int iconres, OnClickListener negative, final OnCancelListener cancelListener,
                            boolean canCanceled) {
        if (mActivity == null) return;
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(mActivity, mActivity.getClass());
        builder.setMessage(message);
        builder.setContentText(context);
        builder.setIconRes(iconres);
        builder.setNegativeButton(canceltitle, negative);
        // Without setPositiveButton the dialog offers only the cancel-titled action.
        builder.setOnCancelListener(cancelListener);

        Dialog alertDialog = builder.createDialog(27);
        // Here canCanceled alone decides outside-touch cancel.
        alertDialog.setCanceledOnTouchOutside(canCanceled);
        alertDialog.show();
    }

}
