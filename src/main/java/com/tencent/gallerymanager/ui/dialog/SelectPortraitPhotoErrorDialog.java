/*
 * Error dialog for a rejected portrait photo: fixed tip texts from the layout with some character
 * ranges recolored, plus one reselect button. Everything is built in the constructor through
 * initUI. onCreate runs later, on the first show, and stretches the window to full width.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

public class SelectPortraitPhotoErrorDialog extends BaseDialog {
    private TextView tvErrorTips;
    private TextView tvSelectPersonalPhoto;
    private TextView tvPhotoMustHavePeople;
    private TextView tvPeopleCannotSmall;

    public SelectPortraitPhotoErrorDialog(Context context, DialogParams params) {
        super(context, params);
        initUI();
    }

    private void initUI() {
        setCancelable(mDialogParams.cancelable);
        mWindow.setContentView(R.layout.layout_select_portrait_error);
        // The reselect view posts BUTTON_POSITIVE with negativeListener; its text comes from the
        // layout, not from DialogParams.
        mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE,  mDialogParams.negativeListener);
        mButtonPositive = (Button) findViewById(R.id.tv_reselect_photo);
        mButtonPositive.setOnClickListener(mButtonListener);
        if (mDialogParams.cancelListener != null) {
            setOnCancelListener(mDialogParams.cancelListener);
        }

        this.tvErrorTips = (TextView) findViewById(R.id.select_portrait_error_tips);
        this.tvSelectPersonalPhoto = (TextView) findViewById(R.id.tv_select_personal_photo);
        this.tvPhotoMustHavePeople = (TextView) findViewById(R.id.tv_must_have_people);
        this.tvPeopleCannotSmall = (TextView) findViewById(R.id.tv_people_can_not_small);

        // Spans use fixed character offsets into the layout strings; here characters 5 to 9 are
        // colored, because the end index 10 is exclusive. If a string is shorter than an end
        // offset, setSpan throws, so the offsets must change whenever the text does.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(this.tvErrorTips.getText().toString());
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#4263ff")), 5, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.tvErrorTips.setText(spannableStringBuilder);

        SpannableStringBuilder spanBuilderSelectPersonalPhoto = new SpannableStringBuilder(this.tvSelectPersonalPhoto.getText().toString());
        SpannableStringBuilder spanBuilderMustHavePeople = new SpannableStringBuilder(this.tvPhotoMustHavePeople.getText().toString());
        SpannableStringBuilder spanBuilderCannotSmall = new SpannableStringBuilder(this.tvPeopleCannotSmall.getText().toString());

        // One span object is shared by three separate builders, each with its own range:
        // characters 2–4, 3–5 and 2–5, end inclusive.
        ForegroundColorSpan colorBule = new ForegroundColorSpan(Color.parseColor("#4966FE"));
        spanBuilderSelectPersonalPhoto.setSpan(colorBule, 2, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.tvSelectPersonalPhoto.setText(spanBuilderSelectPersonalPhoto);

        spanBuilderMustHavePeople.setSpan(colorBule, 3, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.tvPhotoMustHavePeople.setText(spanBuilderMustHavePeople);

        spanBuilderCannotSmall.setSpan(colorBule, 2, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.tvPeopleCannotSmall.setText(spanBuilderCannotSmall);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on the first show, after initUI; the width fills the parent and the height wraps
        // the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
