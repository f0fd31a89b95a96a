/*
 * Loading dialog built on BaseDialog: a borderless window showing a message and an image that
 * spins while the dialog is shown. show posts a runnable that starts an endless rotation on the
 * image. dismiss clears the rotation and cancels that runnable if it has not run yet. The message
 * comes from DialogParams, falling back to a default please-wait string.
 */
package com.cydanix.ui;

import android.content.Context;
import android.os.Handler;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.res.R;

public class LoadingDialog extends BaseDialog {
    private ImageView mImg;
    /**
     * Its own handler on the main looper, separate from BaseDialog's mHandler, which still carries
     * button and dismiss messages.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    public static final String TAG = "LoadingDialog";
    public LoadingDialog(Context context, DialogParams params) {
        super(context);
        mHandler = new Handler(context.getMainLooper());
        mRunnable = new Runnable() {

            @Override
            public void run() {
                if (mImg != null) {
                    // One full turn about the image's center every 1200 ms, repeating endlessly at
                    // constant speed.
                    RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    ra.setDuration(1200);
                    ra.setRepeatMode(Animation.RESTART);
                    ra.setRepeatCount(Animation.INFINITE);
                    ra.setInterpolator(new LinearInterpolator());
                    mImg.startAnimation(ra);
                }
            }
        };
        mDialogParams = params;
        // Order matters here. The window feature must be requested before content is set, and
        // setupView looks up views that exist only after the layout is installed.
        installContent();
        setupView();
    }

    private final void installContent() {
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setBackgroundDrawableResource(R.color.transparent);
        mWindow.setContentView(R.layout.belnonor_dialog_loading);
    }

    private final void setupView() {

        mImg = (ImageView)mWindow.findViewById(R.id.belnonor_dialog_loading_image);

        CharSequence msg = mDialogParams.message;
        // Null or empty message text falls back to the default string.
        if (msg != null && !msg.toString().equals("")) {
            ((TextView) mWindow.findViewById(R.id.belnonor_dialog_loading_text)).setText(msg);
        } else {
            ((TextView) mWindow.findViewById(R.id.belnonor_dialog_loading_text)).setText(R.string.belnonor_dialog_please_wait);
        }
        if (mDialogParams.onCancelListener != null) {
            setOnCancelListener(mDialogParams.onCancelListener);
        }
        // Callers may still change this afterwards with setCancelable.
        setCancelable(mDialogParams.cancelable);
    }

    public void dismiss() {
        super.dismiss();
        try{

            // Clearing is posted to the main looper; the empty catch swallows any exception from
            // posting.
            mHandler.post(new Runnable(){
                public void run() {
                    mImg.clearAnimation();
                }
            });

        }catch(Exception e){

        }
        // Removes a start runnable still in the queue, so a show followed at once by dismiss never
        // starts the rotation.
        mHandler.removeCallbacks(mRunnable);
    }

    public void show() {
        super.show();
        // Posted rather than run inline, so the rotation starts on the main looper after show
        // returns.
        mHandler.post(mRunnable);
    }

    public void setMessage(String msg) {
        ((TextView) mWindow.findViewById(R.id.belnonor_dialog_loading_text)).setText(msg);
    }

    public void setMessage(int res) {
        ((TextView) mWindow.findViewById(R.id.belnonor_dialog_loading_text)).setText(res);
    }
}
