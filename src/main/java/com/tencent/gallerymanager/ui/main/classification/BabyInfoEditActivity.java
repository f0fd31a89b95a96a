/*
 * Lets the user enter a baby's name and birth date and saves them to PrefStore. onCreate wires the
 * buttons and the name field, then fills the form from the stored keys "CLSI_BT" and "CLSI_BBN",
 * or with today's date when no time is stored. Pressing OK runs saveBabyInfo. It writes the new
 * values, keeps the previous pair under "CLSI_LBT" and "CLSI_LBBN", posts a BabyInfoChangedEvent
 * on the default EventBus and closes the screen. The back button closes it without saving.
 */
package com.tencent.gallerymanager.ui.main.classification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.event2.BabyInfoChangedEvent;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.util.TimelineDateUtil;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.inputfilter.ByteLengthFilter;

import org.greenrobot.eventbus.EventBus;

/**
 * 宝贝信息编辑界面
 */
public class BabyInfoEditActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {

    private View topView;
    private EditText nameEditText;
    private View okButton;
    private View backButton;
    private DatePicker datePicker;
    private View clearButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_info_eidt);
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);
        topView = findViewById(R.id.baby_info_edit_top);
        backButton = findViewById(R.id.baby_back_btn);
        okButton = findViewById(R.id.baby_ok_btn);
        clearButton = findViewById(R.id.name_clear);
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        nameEditText = (EditText) findViewById(R.id.baby_name);
        // Limits what can be typed as the name through ByteLengthFilter with a limit of 8.
        // setFilters replaces any filters the field had before.
        nameEditText.setFilters(new InputFilter[]{new ByteLengthFilter(8)});
        // This watcher is attached before the stored name is set further down. A prefilled name
        // therefore also passes through afterTextChanged and makes the clear button visible.
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && (s.length() > 0)) {
                    clearButton.setVisibility(View.VISIBLE);
                } else
                    clearButton.setVisibility(View.INVISIBLE);
            }
        });
        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameEditText.setTextColor(Color.BLACK);
                } else {
                    nameEditText.setTextColor(Color.GRAY);
                }
            }
        });
        // The watcher fires only on later changes, so the clear button's first state has to be set
        // here from whatever the field holds now.
        if (nameEditText.getText() == null || nameEditText.getText().length() < 1) {
            clearButton.setVisibility(View.INVISIBLE);
        }

        setTintDrawable(R.drawable.primary_white_gradient, true);
        TimelineDateUtil dateUtil = new TimelineDateUtil();
        // A stored time of 0, which is also the default when the key is absent, means nothing has
        // been saved yet. The stored name is loaded only when a time exists, so a name saved
        // without a time is not shown, and the field stays empty in the other branch.
        long storytime = PrefStore.getInstance().readLong("CLSI_BT", 0);
        if (storytime > 0) {
            int year = dateUtil.getYear(storytime);
            int month = dateUtil.getMonth(storytime);
            int day = dateUtil.getDayOfMonth(storytime);
            String name = PrefStore.getInstance().getString("CLSI_BBN", "");
            nameEditText.setText(name);
            // No change listener is given because the picker's values are read only when saving.
            datePicker.init(year, month, day, null);
        } else {
            long now = System.currentTimeMillis();
            int year = dateUtil.getYear(now);
            int month = dateUtil.getMonth(now);
            int day = dateUtil.getDayOfMonth(now);
            datePicker.init(year, month, day, null);
        }
    }

    /**
     * Stores the name and the picked date as the current baby and moves the previous values to the
     * "CLSI_LBT" and "CLSI_LBBN" keys when they differ. On an empty name it shows a toast and
     * returns without writing anything, leaving the screen open.
     */
    private void saveBabyInfo() {
        // Trimming first means a name made only of spaces counts as empty, and the trimmed form is
        // what gets stored and posted.
        String name = nameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(R.string.str_no_name, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        try {
            // DatePicker months are zero-based, so one is added before dateToMillis. Any exception
            // thrown inside this try block leads to the date error toast.
            long time = TimelineDateUtil.dateToMillis(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
            String babyName = PrefStore.getInstance().getString("CLSI_BBN", "");
            long babyTime = PrefStore.getInstance().readLong("CLSI_BT", 0);
            // Both the current and the last keys get the new values here, so after a first save
            // the two pairs are equal. If only one of the stored values is set, the else branch is
            // taken instead.
            if (babyName.equals("") && babyTime == 0) { //之前没有设置过，直接设置
                PrefStore.getInstance().putLong("CLSI_BT", time);
                PrefStore.getInstance().putStringValue("CLSI_BBN", name);
                PrefStore.getInstance().putLong("CLSI_LBT", time);
                PrefStore.getInstance().putStringValue("CLSI_LBBN", name);
            } else if (babyTime != time || !babyName.equals(name)) { // 如果宝宝的信息没有改变，不操作，如果宝宝信息改变，把原有的信息覆盖掉
                PrefStore.getInstance().putLong("CLSI_LBT", babyTime); //原来的宝宝信息设置为最近的宝宝信息
                PrefStore.getInstance().putStringValue("CLSI_LBBN", babyName);
                PrefStore.getInstance().putLong("CLSI_BT", time); //当前的宝宝信息
                PrefStore.getInstance().putStringValue("CLSI_BBN", name);
            }
            // The success toast and the event go out even when nothing was written because the
            // values were unchanged. The event carries 1, the trimmed name and the new time.
            ToastUtils.show(R.string.str_baby_updated, ToastUtils.TipType.TYPE_GREEN);
            EventBus.getDefault().post(new BabyInfoChangedEvent(1, name, time));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(R.string.str_error_date, ToastUtils.TipType.TYPE_ORANGE);
            // Returning here skips the flag, finish and report below, so the screen stays open.
            return;
        }
        // Set after every save that threw no exception, including one that changed nothing.
        PrefStore.getInstance().putBooleanValue("IS_BTPS", true);//设置过宝宝信息
        finish();
        //修改宝宝信息
        ReportFacade.addItem(80439);
    }

    /**
     * Opens this screen from the given context. A null context does nothing, and an exception from
     * startActivity is printed and swallowed.
     */
    public static void launch(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BabyInfoEditActivity.class);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Back only closes the screen, and OK closes it only when the save succeeds. Clear empties
        // the name, which also hides the clear button through the watcher.
        int id = v.getId();
        switch (id) {
            case R.id.baby_back_btn:
                finish();
                break;
            case R.id.baby_ok_btn:
                saveBabyInfo();
                break;
            case R.id.name_clear:
                nameEditText.setText("");
                break;
            default:
                break;
        }
    }
}
