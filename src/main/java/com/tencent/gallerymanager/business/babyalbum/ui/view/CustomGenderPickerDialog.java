/*
 * Bottom dialog with a two-item picker for gender, tracked in mCurrentGender as 0 for the first
 * label and 1 for the second. The picker's select listener keeps that field in step with the
 * user's choice. updateDatePicker can preset it before or after initView. Confirming passes the
 * current value to GenderPickerConfirmListener and then cancels the dialog.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.view.BaseBottomDialog;

import java.util.ArrayList;
import java.util.List;

public class CustomGenderPickerDialog extends BaseBottomDialog implements View.OnClickListener {
    private PickerView mDatePicker;
    private GenderPickerConfirmListener mOnPickerConfirmListener;

    private int mCurrentGender = 0;  // 0 男 1女

    public CustomGenderPickerDialog(Context context, GenderPickerConfirmListener onPickerConfirmListener) {
        super(context);
        mOnPickerConfirmListener = onPickerConfirmListener;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_custom_gender_picker;
    }

    @Override
    protected void initView() {
        mDatePicker = (PickerView) findViewById(R.id.dialog_data_picker);
        List<String> pData = new ArrayList<>();
        pData.add("男");
        pData.add("女");
        mDatePicker.setData(pData);

        // The index in pData equals the gender code, so a value preset before the view existed is
        // shown here; any non-zero value selects the second item.
        if (mCurrentGender == 0) {
            mDatePicker.setSelected(0);
        } else {
            mDatePicker.setSelected(1);
        }

        mDatePicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onItemSelected(String text) {
                // Only an exact label match changes the code; any other text keeps the previous
                // value.
                if (!TextUtils.isEmpty(text)) {
                    if (text.equals("男")) {
                        mCurrentGender = 0;
                    } else if (text.equals("女")) {
                        mCurrentGender = 1;
                    }
                }
            }
        });

        findViewById(R.id.dialog_data_picker_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_data_picker_ok:
                if (mOnPickerConfirmListener != null) {
                    // Reports the last selected or preset value, or 0 if neither happened.
                    mOnPickerConfirmListener.onGenderConfirmed(mCurrentGender);
                }
                this.cancel();
                break;
        }
    }

    /**
     * Before initView the value is only stored and applied there; afterwards the picker moves at
     * once.
     */
    public void updateDatePicker(int gender) {
        mCurrentGender = gender;
        if (mDatePicker != null) {
            if (mCurrentGender == 0) {
                mDatePicker.setSelected(0);
            } else {
                mDatePicker.setSelected(1);
            }
        }
    }

    public interface GenderPickerConfirmListener {
        void onGenderConfirmed(int gender);
    }
}
