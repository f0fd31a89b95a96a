/*
 * Shows a centered dialog with a rule text, a rounded background image and a single close button.
 * The static show passes the text in as the builder's title. The constructor then sets up the
 * window, and setupView copies that title into the text view and starts loading the background.
 * All content is therefore set when the dialog is created, not when it starts.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.RoundedTransformation;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

public class InviteGetVipRuleDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Text view holding the rule; it is filled once in setupView from the params title.
     */
    private TextView ruleTv;

    public InviteGetVipRuleDialog(Context context, DialogParams params) {
        super(context, params);
        installContent();
        setupView();
    }

    private void installContent() {
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setContentView(R.layout.dialog_invite_get_vip_rule);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = ScreenUtils.getDialogWidth(mContext);
        mWindow.setAttributes(lp);
    }

    private void setupView() {
        // Back-key cancelling follows the params flag until show calls
        // setCanceledOnTouchOutside(true), which also turns cancelable on.
        setCancelable(mDialogParams.canceledOnTouchOutside);
        findViewById(R.id.v_i_know).setOnClickListener(this);
        ruleTv = (TextView)findViewById(R.id.invite_dialog_title2);
        // The rule arrives as mDialogParams.title, which show sets through builder.setTitle.
        ruleTv.setText(mDialogParams.title);
        final View blackBg = findViewById(R.id.black_dialog_ly);
        int corner = GalleryActionUtils.dpToPxNoActivity(5.0F);
        // The background is loaded once, at construction, with no disk caching; until
        // onResourceReady runs, the panel keeps its layout background.
        Glide.with(mActivity)
                .asBitmap()
                .apply(RequestOptions.centerCropTransform())
                .apply(RequestOptions.bitmapTransform(new RoundedTransformation(mActivity, corner, corner, corner, corner)))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .load(R.mipmap.invite_rule_dialog_bg)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        blackBg.setBackgroundDrawable(new BitmapDrawable(resource));
                    }
                });
    }

    public static void show(Activity activity, String rule) {
        if (null == activity) {
            return ;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setTitle(rule);
        // setTitle has to come before createDialog, because the constructor reads the title while
        // it builds the view.
        Dialog dialog = builder.createDialog(46);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.v_i_know:
                dismiss();
                break;
        }
    }
}
