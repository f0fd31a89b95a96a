/*
 * Lets the user pick between two wallpaper intervals, shown as two selectable panels plus one
 * button: one day on the left and one week on the right. During setup it reads the stored interval
 * from AppConfig to decide which panel is highlighted. Each panel click re-highlights the panels
 * and passes that panel's interval in milliseconds to AlbumLockManager.removeById. The single
 * button works through BaseDialog's handler messages and shared click listener.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.config.AppConfig;
import com.tencent.gallerymanager.albumlock.AlbumLockManager;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

public class WallpaperFrequencyDialog extends BaseDialog {
    private LinearLayout lyLeft;
    private LinearLayout lyRight;
    private TextView tvLeft;
    private TextView tvLeftTip;
    private TextView tvRight;
    private TextView tvRightTip;

    public WallpaperFrequencyDialog(Context context, DialogParams dialogParams) {
        super(context, dialogParams);
        installContent();
        setupView();
        setupButton();
    }

    private void installContent() {
        this.mWindow.setGravity(Gravity.CENTER);
        this.mWindow.setContentView(R.layout.dialog_wallpaper_frequency);
        WindowManager.LayoutParams attributes = this.mWindow.getAttributes();
        // A vertical margin of -0.08 lifts the centred window by 8% of the container height.
        attributes.verticalMargin = -0.08f;
        this.mWindow.setAttributes(attributes);
    }

    /**
     * The selected panel gets the select drawable and white text, and the other panel gets the
     * unselect drawable and the title_text colour; setRightSelect mirrors this. Both methods need
     * the panel and text fields that setupButton looks up.
     */
    private void setLeftSelect() {
        this.lyLeft.setBackgroundResource(R.drawable.btn_wallpaper_frequency_select);
        this.lyRight.setBackgroundResource(R.drawable.btn_wallpaper_frequency_un_select);
        this.tvLeft.setTextColor(this.mContext.getResources().getColor(R.color.standard_white));
        this.tvLeftTip.setTextColor(this.mContext.getResources().getColor(R.color.standard_white));
        this.tvRight.setTextColor(this.mContext.getResources().getColor(R.color.title_text));
        this.tvRightTip.setTextColor(this.mContext.getResources().getColor(R.color.title_text));
    }

    private void setRightSelect() {
        this.lyLeft.setBackgroundResource(R.drawable.btn_wallpaper_frequency_un_select);
        this.lyRight.setBackgroundResource(R.drawable.btn_wallpaper_frequency_select);
        this.tvLeft.setTextColor(this.mContext.getResources().getColor(R.color.title_text));
        this.tvLeftTip.setTextColor(this.mContext.getResources().getColor(R.color.title_text));
        this.tvRight.setTextColor(this.mContext.getResources().getColor(R.color.standard_white));
        this.tvRightTip.setTextColor(this.mContext.getResources().getColor(R.color.standard_white));
    }

    private void setupButton() {
        // -1 and -2 are the values of DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. The
        // positive slot carries the params' negative listener, and its button shows the negative
        // text.
        this.mButtonPositiveMessage = this.mHandler.obtainMessage(-1, this.mDialogParams.negativeListener);
        this.mButtonNegativeMessage = this.mHandler.obtainMessage(-2, this.mDialogParams.positiveListener);
        this.mButtonPositive = (Button) this.mWindow.findViewById(R.id.dialog_btn);
        this.mButtonPositive.setText(this.mDialogParams.negativeText);
        this.mButtonPositive.setOnClickListener(this.mButtonListener);
        // These lookups must come before the first setLeftSelect or setRightSelect call, which
        // dereferences every one of them.
        this.lyLeft = (LinearLayout) this.mWindow.findViewById(R.id.ry_select_left);
        this.lyRight = (LinearLayout) this.mWindow.findViewById(R.id.ry_select_right);
        this.tvLeft = (TextView) this.mWindow.findViewById(R.id.tv_left);
        this.tvLeftTip = (TextView) this.mWindow.findViewById(R.id.tv_left_tip);
        this.tvRight = (TextView) this.mWindow.findViewById(R.id.tv_right);
        this.tvRightTip = (TextView) this.mWindow.findViewById(R.id.tv_right_tip);
        // one day selects the left option, anything else the right (one week)
        if (AppConfig.getLong(this.mContext, "W_P_I_INT", Long.valueOf(86400000L)).longValue() == 86400000L) {
            setLeftSelect();
        } else {
            setRightSelect();
        }
        // Panel clicks do not dismiss, so the user can switch back and forth, and each switch
        // calls removeById again.
        this.lyLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WallpaperFrequencyDialog.this.setLeftSelect();
                AlbumLockManager.getInstance().removeById(86400000L);
            }
        });
        this.lyRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WallpaperFrequencyDialog.this.setRightSelect();
                AlbumLockManager.getInstance().removeById(604800000L);
            }
        });
    }

    private void setupView() {
        // Cancelability follows canceledOnTouchOutside from the params.
        setCancelable(this.mDialogParams.canceledOnTouchOutside);
    }
}
