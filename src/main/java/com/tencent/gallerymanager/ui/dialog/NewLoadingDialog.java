/*
 * Shows a loading dialog with an animated SharpP image, an optional message and a close button.
 * The animation is set when the dialog is shown and is stopped and cleared on dismiss or cancel.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.sharpP.SharpPImageView;

/**
 * Loading提示对话框
 */
public class NewLoadingDialog extends LoadingDialog {

	private SharpPImageView mTLoadingView;
	private TextView mMsgView;

	public NewLoadingDialog(Context context, DialogParams params) {
		super(context, params);
		installContent();
		setupView();
	}

	private void installContent() {
		mWindow.setContentView(R.layout.dialog_new_loading);
	}

	private void setupView() {
		mTLoadingView = (SharpPImageView) mWindow.findViewById(R.id.loading_siv);

		View closeView = mWindow.findViewById(R.id.dialog_close);
		mMsgView = (TextView) mWindow.findViewById(R.id.dialog_loading_text);
		// A null or empty message leaves the layout's default text in place.
		if (mDialogParams.message != null && !mDialogParams.message.toString().equals("")) {
			mMsgView.setText(mDialogParams.message);
		}

		// Stops the animation first, then forwards the cancel to the caller's listener when one
		// was supplied.
		setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				mTLoadingView.stop();
				mTLoadingView.clear();
				if (mDialogParams.cancelListener != null) {
					mDialogParams.cancelListener.onCancel(dialog);
				}
			}
		});
		// setCancelable decides whether the back key can cancel; the close view cancels either
		// way.
		setCancelable(mDialogParams.cancelable);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls cancel rather than dismiss, so the cancel listener above runs.
				NewLoadingDialog.this.cancel();
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Stopping and clearing here also covers closes that do not go through cancel.
		mTLoadingView.stop();
		mTLoadingView.clear();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setMessage(int resId) {
		mMsgView.setText(resId);
	}

	@Override
	public void setMessage(String msg) {
		mMsgView.setText(msg);
	}

	@Override
	public void show() {
		super.show();
		if (mTLoadingView != null) {
			mTLoadingView.setVisibility(View.VISIBLE);
			// The animation resource is loaded on every show, after the window appears.
			mTLoadingView.setSharpPImage(R.raw.tri_loading);
		}
	}
}
