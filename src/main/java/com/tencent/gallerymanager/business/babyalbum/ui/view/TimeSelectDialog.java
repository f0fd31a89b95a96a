/*
 * Bottom-anchored dialog that chooses which time to store as a feed item's create time: its sort
 * time, the current time, or a date picked in a CustomDatePickerDialog. timeMap holds the
 * candidate for each of the three type keys; initData fills it and the date picker callback
 * updates it. Tapping a row switches which radio indicator is visible and records the type in
 * currentType. Tapping OK copies the matching time into feedInfo, only when it is positive, and
 * then dismisses.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.babyalbum.data.feed.DateFormatter;
import com.tencent.gallerymanager.business.babyalbum.bean.FeedInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TimeSelectDialog extends AlertDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private FeedInfo feedInfo;
    private TextView takenTime;
    private View takenTimeRadio;
    private TextView currentTime;
    private View currentTimeRadio;
    private TextView customTime;
    private View customTimeRadio;
    /**
     * Candidate times in milliseconds keyed by the TYPE_ values. A custom time of 0 means no date
     * has been confirmed yet.
     */
    private Map<Integer, Long> timeMap = new HashMap<>();
    private int TYPE_TAKEN_TIME = 0;
    private int TYPE_CURRENT_TIME = 1;
    private int TYPE_CUSTOM_TIME = 2;
    /**
     * Starts on the taken time, matching the radio that initData makes visible.
     */
    private int currentType = TYPE_TAKEN_TIME;
    private CustomDatePickerDialog customDatePickerDialog;

    public TimeSelectDialog(@NonNull Context context, FeedInfo feedInfo) {
        super(context, R.style.FullAnimDialogStyle);
        this.feedInfo = feedInfo;
    }

    /**
     * This and the next constructor leave feedInfo null, so initData fills no times and OK changes
     * nothing.
     */
    public TimeSelectDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected TimeSelectDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initData() {
        if (feedInfo != null) {
            timeMap.clear();
            timeMap.put(TYPE_TAKEN_TIME, feedInfo.getSortTime());
            // The current time is captured when the dialog is created, not when OK is tapped.
            timeMap.put(TYPE_CURRENT_TIME, System.currentTimeMillis());
            timeMap.put(TYPE_CUSTOM_TIME, 0l);
            if (takenTime != null) {
                takenTime.setText(DateFormatter.formatDate(timeMap.get(TYPE_TAKEN_TIME)));
            }
            if (takenTimeRadio != null) {
                takenTimeRadio.setVisibility(View.VISIBLE);
            }
            if (currentTime != null) {
                currentTime.setText(DateFormatter.formatDate(timeMap.get(TYPE_CURRENT_TIME)));
            }
            if (customTime != null) {
                // The custom row stays blank until a date is confirmed.
                if (timeMap.get(TYPE_CUSTOM_TIME) > 0) {
                    customTime.setText(DateFormatter.formatDate(timeMap.get(TYPE_CUSTOM_TIME)));
                } else {
                    customTime.setText("");
                }
            }
        }
    }

    private void initView() {
        View takenTimeLayout = findViewById(R.id.dialog_time_type_taken);
        takenTimeLayout.setOnClickListener(this);
        takenTime = findViewById(R.id.taken_time);
        takenTimeRadio = findViewById(R.id.taken_time_radio);

        View currentTimeLayout = findViewById(R.id.dialog_time_type_current);
        currentTimeLayout.setOnClickListener(this);
        currentTime = findViewById(R.id.current_time);
        currentTimeRadio = findViewById(R.id.current_time_radio);

        View customTimeLayout = findViewById(R.id.dialog_time_type_custom);
        customTimeLayout.setOnClickListener(this);
        customTime = findViewById(R.id.custom_time);
        customTimeRadio = findViewById(R.id.custom_time_radio);

        findViewById(R.id.time_select_ok).setOnClickListener(this);
    }

    private CustomDatePickerDialog.DatePickerConfirmListener onDatePickerConfirmListener
            = new CustomDatePickerDialog.DatePickerConfirmListener() {
        @Override
        public void onDateConfirmed(Date date, int type) {
            StringBuilder sb = new StringBuilder();
            sb.append("time=").append(date.toLocaleString()).append(" type=").append(type);
            // A confirmed date becomes the custom candidate and refreshes its row; it does not by
            // itself change currentType.
            timeMap.put(TYPE_CUSTOM_TIME, date.getTime());
            if (customTime != null) {
                customTime.setText(DateFormatter.formatDate(timeMap.get(TYPE_CUSTOM_TIME)));
            }
        }
    };

    private void setCurrentCheckedView(View view) {
        // Switches on the radio view's id, so callers pass the indicator views, not the row
        // layouts. Each case leaves exactly one indicator visible.
        switch (view.getId()) {
            case R.id.taken_time_radio:
                takenTimeRadio.setVisibility(View.VISIBLE);
                currentTimeRadio.setVisibility(View.INVISIBLE);
                customTimeRadio.setVisibility(View.INVISIBLE);
                setFeedInfoTime(TYPE_TAKEN_TIME);
                break;
            case R.id.current_time_radio:
                takenTimeRadio.setVisibility(View.INVISIBLE);
                currentTimeRadio.setVisibility(View.VISIBLE);
                customTimeRadio.setVisibility(View.INVISIBLE);
                setFeedInfoTime(TYPE_CURRENT_TIME);
                break;
            case R.id.custom_time_radio:
                takenTimeRadio.setVisibility(View.INVISIBLE);
                currentTimeRadio.setVisibility(View.INVISIBLE);
                customTimeRadio.setVisibility(View.VISIBLE);
                setFeedInfoTime(TYPE_CUSTOM_TIME);
                // Choosing custom also opens the date picker, seeded with the current custom time,
                // which is 0 if no date was confirmed.
                showCustoDialog();
                break;
        }
    }

    private void setFeedInfoTime(int type) {
        currentType = type;
    }

    private void showCustoDialog() {
        if (customDatePickerDialog != null) {
            customDatePickerDialog.updateDatePicker(timeMap.get(TYPE_CUSTOM_TIME), 0);
            customDatePickerDialog.show();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        StringBuilder sb = new StringBuilder();
        sb.append(isChecked);
        // Only a newly checked button moves the selection; unchecking is ignored.
        if (isChecked) {
            setCurrentCheckedView(buttonView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_time_type_taken:
                setCurrentCheckedView(takenTimeRadio);
                break;
            case R.id.dialog_time_type_current:
                setCurrentCheckedView(currentTimeRadio);
                break;
            case R.id.dialog_time_type_custom:
                setCurrentCheckedView(customTimeRadio);
                break;
            case R.id.time_select_ok:
                // Applies the chosen time to feedInfo, then closes.
                setFeedInfoTime();
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom_time_select);
        // The picker is created after setContentView and before initView. showCustoDialog skips
        // opening it while it is null.
        customDatePickerDialog = new CustomDatePickerDialog(getContext(), false, onDatePickerConfirmListener);

        // Full-width window with bottom gravity and transparent backgrounds, so only the layout's
        // own drawing shows.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();
        // initData runs after initView because it writes into the text views found there.
        initData();
    }

    private void setFeedInfoTime() {
        if (feedInfo != null && timeMap != null) {
            // With custom selected but no date confirmed, the value is 0, so the create time stays
            // unchanged.
            long time = timeMap.get(currentType);
            if (time > 0) {
                feedInfo.setCreateTime(time);
            }
        }
    }
}
