/*
 * Menu dialog with two question entries and a cancel row, each of which forwards its tap to one
 * listener supplied from outside. The dialog neither dismisses itself nor tells the entries apart,
 * so the listener must switch on the view id and close the dialog when needed.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;

public class PrivacyMoreQuestionDialog extends BaseDialog implements View.OnClickListener {

    private TextView mQuestionOne;
    private TextView mQuestionTwo;
    private View mRlCancel;

    private boolean mShow = true;
    private View.OnClickListener mOnClickListener;

    public PrivacyMoreQuestionDialog(Context context) {
        super(context);
        installContent();
        setupView();
    }

    private void installContent() {
        mWindow.setContentView(R.layout.popup_more_questions_more);
    }

    private void setupView() {
        mQuestionOne = (TextView) findViewById(R.id.tv_question_one);
        mQuestionTwo = (TextView) findViewById(R.id.tv_question_two);
        mRlCancel = findViewById(R.id.rl_cancel);

        mQuestionOne.setOnClickListener(this);
        mQuestionTwo.setOnClickListener(this);
        mRlCancel.setOnClickListener(this);
        // The background of the cancel row is set in code, on top of whatever the layout gives it.
        mRlCancel.setBackgroundResource(com.tencent.gallerymanager.R.drawable.white_gray_background_down);
    }

    @Override
    public void onClick(View v) {
        // Until setClickListener is called, taps on all three views do nothing.
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        mOnClickListener = clickListener;
    }
}
