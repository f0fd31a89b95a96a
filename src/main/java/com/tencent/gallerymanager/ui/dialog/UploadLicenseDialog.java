/*
 * Shows a centred dialog whose body is a scrollable licence text view with two buttons, built on
 * BaseDialog's window, handler and shared click listener. The constructor inflates the layout
 * first, then applies cancelability, then binds the buttons, because the view lookups need the
 * inflated content.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

/**
 * 授权记录
 */
public class UploadLicenseDialog extends BaseDialog {
	private TextView mTvLicense;

	public UploadLicenseDialog(Context context, DialogParams params){
		super(context, params);
		installContent();
		setupView();
		setupButton();
	}
	
	private void installContent(){
		//居中显示
		mWindow.setGravity(Gravity.CENTER);
		mWindow.setContentView(R.layout.dialog_license_wallpaper);
		mTvLicense = (TextView) mWindow.findViewById(R.id.tv_license);
	
		// ScrollingMovementMethod lets long text scroll inside the fixed-size view instead of
		// being cut off.
		mTvLicense.setMovementMethod(ScrollingMovementMethod.getInstance());
		
	}
	
	private void setupButton(){
		//按钮监听
		mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE, mDialogParams.negativeListener);
		mButtonNegativeMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, mDialogParams.positiveListener);
		
		//Button大概解释下： 在一般的Dialog里面有2个Button，右边是Positive按钮，左边是Negative按钮
		mButtonPositive = (Button) mWindow.findViewById(R.id.dialog_btn);
		mButtonNegative = (Button) mWindow.findViewById(R.id.dialog_btn_sub);
		mButtonPositive.setOnClickListener(mButtonListener);
		mButtonNegative.setOnClickListener(mButtonListener);
		
		//设置默认文本
		mButtonPositive.setText(mDialogParams.negativeText);
		mButtonNegative.setText(mDialogParams.positiveText);
		
	}

	
	/**
	 * Cancelability is taken from canceledOnTouchOutside; no separate flag is read.
	 */
	private void setupView(){
		//设置是否可以取消
		setCancelable(mDialogParams.canceledOnTouchOutside);
		
	}
	
}
