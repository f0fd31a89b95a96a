/*
 * Edits a baby's name and birth date and saves them to PrefStore. onCreate wires the name field
 * with a length filter, a text watcher and a focus listener, then fills the date picker from the
 * date stored under "CLSI_BT", or from today when none is stored. saveBabyInfo validates the name,
 * moves the old values to the "CLSI_LBBN" and "CLSI_LBT" keys when anything changed, posts a
 * BabyInfoChangedEvent on EventBus and closes the screen.
 */
package com.tencent.gallerymanager.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.event.BabyInfoChangedEvent;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.base.BaseActivity2;
import com.tencent.gallerymanager.util.DateUtil;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * 宝宝基本信息编辑页面
 */
public class BabyInfoEditActivity extends BaseActivity2 implements View.OnClickListener {
    private View topBar;
    private View backButton;
    private View okButton;
    EditText nameEdit;
    View nameClearButton;
    private DatePicker datePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_info_eidt);

        datePicker = (DatePicker) findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);
        topBar = findViewById(R.id.baby_info_edit_top);
        backButton = findViewById(R.id.baby_back_btn);
        okButton = findViewById(R.id.baby_ok_btn);
        nameClearButton = findViewById(R.id.name_clear);
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        nameClearButton.setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.baby_name);
        // The only filter on the field is NameLengthFilter, built with this activity and 8.
        InputFilter[] filters = {new NameLengthFilter(this, 8)};
        nameEdit.setFilters(filters);
        nameEdit.addTextChangedListener(new BabyNameWatcher(this));
        nameEdit.setOnFocusChangeListener(new NameFocusListener(this));
        // Checked before the stored name is filled in below, so the clear button starts hidden
        // whenever the layout's field is empty.
        if (nameEdit.getText() == null || nameEdit.getText().length() < 1) {
            nameClearButton.setVisibility(View.INVISIBLE);
        }
        setSystemBarAdjustEnabled(true);
        //沉浸式通知栏时，预留通知栏高度并设置通知栏颜色
        if (systemBarTint.isEnabled()) {
            adjustTopMargin(topBar, systemBarTint.getConfig().getStatusBarHeight());
            setStatusBarColor(R.color.primary_dark_blue);
        }

        DateUtil util = new DateUtil();
        long lastBirthyDay = PrefStore.getInstance().getLong("CLSI_BT", 0L);
        // A stored date above 0 means an earlier save. Only in that branch is the stored name
        // restored into the field.
        if (lastBirthyDay > 0) {
            int y = util.getYear(lastBirthyDay);
            int m = util.getMonth(lastBirthyDay);
            int d = util.getDayOfMonth(lastBirthyDay);
            String name = PrefStore.getInstance().getString("CLSI_BBN", "");
            nameEdit.setText(name);
            // A null listener means no change callbacks; saveBabyInfo reads the picker's values
            // directly.
            datePicker.init(y, m, d, null);
        } else {
            // With no stored date the picker starts at today and the name field is left as the
            // layout provides it.
            long cur = System.currentTimeMillis();
            int y = util.getYear(cur);
            int m = util.getMonth(cur);
            int d = util.getDayOfMonth(cur);
            datePicker.init(y, m, d, null);
        }
    }


    /**
     * 调整上边距
     */
    @Override
    protected void adjustTopMargin(View view, int topHeight) {
        // Always offsets topBar, the view getTopView returns, whatever view is passed in.
        if (topBar != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
            params.setMargins(0, topHeight, 0, 0);
            topBar.setLayoutParams(params);
        }
    }

    /**
     * No bottom adjustment is needed because getBottomView returns null for this screen.
     */
    @Override
    protected void adjustBottomMargin(View view, int bottomHeight) {

    }

    @Override
    protected View getTopView() {
        return topBar;
    }

    @Override
    protected View getBottomView() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baby_back_btn:
                finish();
                break;
            case R.id.baby_ok_btn:
                saveBabyInfo();
                break;
            case R.id.name_clear:
                nameEdit.setText("");
                break;
        }
    }

    private void saveBabyInfo() {
        // The name is trimmed first, so a whitespace-only name is rejected with a toast and
        // nothing is saved.
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(R.string.str_no_name, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        try {
            // DatePicker months are 0-based, so +1 makes them 1-based. For example, March gives
            // getMonth() 2 and 3 is passed.
            long date = DateUtil.toMillis(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
            String lastBirthyDayName = PrefStore.getInstance().getString("CLSI_BBN", "");
            long lastBirthyDay = PrefStore.getInstance().getLong("CLSI_BT", 0L);

            // When both reads match the defaults passed to them, this is treated as the first
            // save, and the current and previous keys get the same new values.
            if (lastBirthyDayName.equals("") && lastBirthyDay == 0L) {
                //当前为第一次输入的，就更新目前的宝宝信息和上次的宝宝信息
                PrefStore.getInstance().putLong("CLSI_BT", date);
                PrefStore.getInstance().putString("CLSI_BBN", name);
                PrefStore.getInstance().putLong("CLSI_LBT", date);
                PrefStore.getInstance().putString("CLSI_LBBN", name);
            } else {
                // Unchanged values cause no writes, but the success toast and event below are
                // still produced.
                if (lastBirthyDay == date && lastBirthyDayName.equals(name)) {
                    //没有改变的值就不做额外操作
                } else {
                    //当有值改变，那么上一次的宝宝信息就要变成之前最新的宝宝信息
                    PrefStore.getInstance().putLong("CLSI_LBT", lastBirthyDay);
                    PrefStore.getInstance().putString("CLSI_LBBN", lastBirthyDayName);
                    //目前的宝宝信息就是当前的信息
                    PrefStore.getInstance().putLong("CLSI_BT", date);
                    PrefStore.getInstance().putString("CLSI_BBN", name);
                }
            }
            ToastUtils.show(R.string.str_baby_updated, ToastUtils.TipType.TYPE_GREEN);
            EventBus.getDefault().post(new BabyInfoChangedEvent(1, name,
                    date));
        } catch (Exception e) {
            // Any exception from the date conversion or the preference writes shows an error toast
            // and returns before the "IS_BTPS" flag, finish and report, so the screen stays open.
            e.printStackTrace();
            ToastUtils.show(R.string.str_error_date, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        // Reached only after a successful save, including the case where nothing changed.
        PrefStore.getInstance().putBoolean("IS_BTPS", true);
        finish();
        ReportFacade.report(80439);
    }

    //start上面的editActivity
    public static void start(Context context){
        // A null context is ignored, and exceptions from startActivity are printed and swallowed
        // rather than passed to the caller.
        if(context != null){
            Intent intent = new Intent(context, BabyInfoEditActivity.class);
            try{
                context.startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
