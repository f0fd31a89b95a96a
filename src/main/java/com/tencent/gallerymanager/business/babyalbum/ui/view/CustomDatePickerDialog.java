/*
 * Bottom dialog that lets the user pick a date between 2000-01-01 and now, either as a solar date
 * or, through a radio group, as a lunar date that is converted to solar before it is reported.
 * initView binds the views and sets the date range. It then replays any preset stored by
 * updateDatePicker, so a preset works whether it is given before or after the views exist. On
 * confirm, onClick reads the picker, converts the date when needed, and passes a Date plus a type
 * code (0 solar, 1 lunar) to the DatePickerConfirmListener before cancelling. The single mCalendar
 * carries values between these steps.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.babyalbum.data.feed.LunarDateConverter;
import com.tencent.gallerymanager.ui.view.BaseBottomDialog;
import com.tencent.gallerymanager.util.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CustomDatePickerDialog extends BaseBottomDialog implements View.OnClickListener {
    /**
     * Shared by all instances; here it only parses the fixed minimum date.
     */
    public static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private DatePicker mDatePicker;
    private View mDialogBack;
    private final Calendar mCalendar;
    private RadioGroup mRadioGroud;
    private DatePickerConfirmListener mOnDatePickerConfirmListener;
    /**
     * A lastTime of 0 or a lastType of -1 means no preset, and updateLastTime then leaves the
     * picker alone.
     */
    private long lastTime;
    private int lastType = -1;
    /**
     * When false, initView hides the solar/lunar choice and shows a back button instead.
     */
    private boolean showLunar = true;

    public CustomDatePickerDialog(Context context, DatePickerConfirmListener onDatePickerConfirmListener) {
        this(context, true, onDatePickerConfirmListener);
    }

    public CustomDatePickerDialog(Context context, boolean showL, DatePickerConfirmListener onDatePickerConfirmListener) {
        super(context);
        showLunar = showL;
        mOnDatePickerConfirmListener = onDatePickerConfirmListener;
        mCalendar = Calendar.getInstance();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_custom_date_picker;
    }

    @Override
    protected void initView() {
        mDatePicker = (DatePicker) findViewById(R.id.dialog_data_picker);
        mDialogBack = findViewById(R.id.dialog_back);

        try {
            // The literal matches the pattern, so the catch only satisfies the checked exception.
            // The maximum is the current time when the view is built.
            mDatePicker.setMinDate(mDateFormat.parse("2000-01-01").getTime());
            mDatePicker.setMaxDate(System.currentTimeMillis());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mRadioGroud = (RadioGroup) findViewById(R.id.dialog_data_type);

        TextView tvOk = (TextView) findViewById(R.id.dialog_data_picker_ok);
        if (!showLunar) {
            mDialogBack.setVisibility(View.VISIBLE);
            mRadioGroud.setVisibility(View.GONE);
            tvOk.setText("保存");
            findViewById(R.id.img_back).setOnClickListener(this);
        }

        tvOk.setOnClickListener(this);

        // Defaults to solar; the updateLastTime call right after may switch it to lunar if a type
        // 1 preset exists.
        mRadioGroud.check(R.id.radio_new);

        updateLastTime();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_data_picker_ok:
                // DatePicker months are zero-based like Calendar's, so the picker values go in
                // unchanged.
                mCalendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
                String date = "date:" + mCalendar.getTime().toLocaleString();
                /**
                 * 新历：0
                 * 旧历：1
                 */
                int type = 0;
                Date result = mCalendar.getTime();

                int idOfType = mRadioGroud.getCheckedRadioButtonId();
                if (idOfType == R.id.radio_new) {
                    type = 0;
                } else if (idOfType == R.id.radio_old) {
                    type = 1;
                    try {
                        // In lunar mode the picker's numbers are read as a lunar date. The
                        // converter takes one-based months, hence +1 here and -1 when writing the
                        // result back; for example, picker month 0 is passed as 1.
                        int[] lunar = LunarDateConverter.lunarToSolar(mDatePicker.getYear(), mDatePicker.getMonth() + 1, mDatePicker.getDayOfMonth(), true);
                        date = "year=" + lunar[0] + " moth=" + lunar[1] + " day=" + lunar[2];
                        mCalendar.set(lunar[0], lunar[1] - 1, lunar[2]);
                        result = mCalendar.getTime();
                    } catch (Exception e) {
                        date = "" + e.getMessage();
                        e.printStackTrace();
                        ToastUtils.showBottomTip(e.getMessage(), ToastUtils.TipType.TYPE_ORANGE);
                        // Returns without notifying or closing, so the user can pick another date
                        // after the tip.
                        return;
                    }
                }
                if (mOnDatePickerConfirmListener != null) {
                    mOnDatePickerConfirmListener.onDateConfirmed(result, type);
                }
                this.cancel();
                break;
            case R.id.img_back: {
                cancel();
                break;
            }
        }
    }

    /**
     * Safe to call before initView: the values are stored and applied once the views exist.
     */
    public void updateDatePicker(long lastTime, int lastType) {
        this.lastTime = lastTime;
        this.lastType = lastType;
        updateLastTime();
    }

    private void updateLastTime() {
        if (mDatePicker != null && lastTime != 0 && lastType != -1) {
            if (lastType == 0) {
                mCalendar.setTimeInMillis(lastTime);
            } else {
                int[] temp;
                try {
                    mCalendar.setTimeInMillis(lastTime);
                    // For a lunar preset, the stored solar time is turned back into lunar numbers
                    // so the picker shows the lunar date. If conversion fails, the picker shows
                    // the solar date instead.
                    temp = LunarDateConverter.solarToLunar(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.DAY_OF_MONTH));
                    mCalendar.set(temp[0], temp[1] - 1, temp[2]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mDatePicker.updateDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        }

        // Any lastType other than 0 or 1 leaves the radio selection unchanged.
        if (mRadioGroud != null) {
            if (lastType == 0) {
                mRadioGroud.check(R.id.radio_new);
            } else if (lastType == 1) {
                mRadioGroud.check(R.id.radio_old);
            }
        }
    }

    public interface DatePickerConfirmListener {
        void onDateConfirmed(Date dateTime, int type);
    }
}
