/*
 * Edits the title, the sign text and the sign style of a moment's head info, fetched from
 * MomentData by the type passed in the "tag" extra. Sign text and sign style are written onto the
 * head info as the user changes them, while the title is written only on save; the sign values
 * held at entry are kept so that discarding can put them back. Every exit path, whether back key,
 * back icon, save icon or a dialog button, ends in finishWithEdit, which posts a MomentEditEvent
 * on EventBus and finishes. When a text edit has been flagged, leaving first shows a
 * save-or-discard dialog.
 */
package com.tencent.gallerymanager.ui.main.moment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.base.SimpleTextWatcher;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;
import com.tencent.gallerymanager.ui.dialog.DialogConfig;
import com.tencent.gallerymanager.ui.main.moment.edit.event.MomentEditEvent;
import com.tencent.gallerymanager.ui.main.moment.model.MomentData;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.KeyboardUtils;
import com.tencent.wscl.base.log.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * <p> 回忆录编辑 </p>
 * **/
public class MomentHeadEndActivity extends BaseActivity implements View.OnClickListener {

    /** 用于获取回忆录数据的标识 */
    private int momentType;

    /**
     * Head info being edited; sign and signType are changed on this object directly during
     * editing, and the discard path restores them from originalSign and originalSignType.
     */
    private MomentData.MomentHeadInfo info;

    /** 需要保存的标题 */
    private EditText titleEdit;

    /** 需要保存的寄语 */
    private EditText signEdit;

    /**
     * Row for the base sign option; refreshSignStyle sets it as selected only when signType is 0.
     */
    private RelativeLayout signBaseLayout;

    /** 默认签名图标 */
    private ImageView baseSignIcon;

    /**
     * Row for the custom sign option; refreshSignStyle sets it as selected only when signType is
     * 1.
     */
    private RelativeLayout signCustomLayout;

    /** 自定义签名图标 */
    private ImageView customSignIcon;

    /**
     * Row for the no-sign option; refreshSignStyle sets it as selected only when signType is 2.
     */
    private RelativeLayout signNoneLayout;

    /** 无签名图标 */
    private ImageView noneSignIcon;

    /** 自定义签名编辑区域 */
    private View signLayout;

    /** 自定义签名的输入框 */
    private EditText signText;

    /**
     * Set by either text watcher on a real change; handleExit reads it to decide whether to ask
     * before leaving, and clears it once the dialog is shown.
     */
    public boolean unsavedChanges=false;

    /** 进入编辑时的寄语，不保存时恢复 */
    private String originalSign;

    /** 进入编辑时的签名类型，不保存时恢复 */
    private int originalSignType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_head_end);

        Intent intent = getIntent();
        if (intent != null) {
            try {
                // A missing extra yields 0, and that value is then used as the moment type for
                // MomentData.getInstance.
                momentType = intent.getIntExtra("tag", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        initViews();
        // Loaded after initViews so the views below exist; the entry sign and sign type are
        // captured before any watcher or click can change info.
        info = MomentData.getInstance(momentType).getHeadInfo();
        originalSign = info.sign;
        originalSignType = info.signType;
        titleEdit.setText(info.title);
        signEdit.setText(info.sign);
        // Puts the cursor at the end of the title; a null title gives position 0.
        titleEdit.setSelection(info.title != null ? info.title.length() : 0);
        KeyboardUtils.showSoftInput(this, titleEdit, 500);

        // Watchers are added only after setText, so loading the initial title and sign does not
        // mark the screen as changed.
        titleEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Compares against info.title, which stays unchanged until save, so the report
                // fires on every differing change; typing three characters into a title "x" sends
                // it three times.
                if (!titleEdit.getText().toString().equals(info.title)) {
                    unsavedChanges = true;
                    ReportFacade.report(82304);
                }
            }
        });

        signEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the title, the sign is copied into info at once, which is why the discard
                // path must restore originalSign.
                if (!info.sign.equals(signEdit.getText().toString())) {
                    unsavedChanges = true;
                    info.sign = signEdit.getText().toString();
                }
            }
        });

        // Applies the entry signType to the three option rows and the custom sign area.
        refreshSignStyle();
        signText.setText(info.sign);

        ReportFacade.report(82434);
    }

    /**
     * For signType 0, 1 or 2 the matching row is selected with its _w icon, the other rows get
     * their unselected icons, and the custom sign area is visible only for 1; any other value
     * leaves all views as they were.
     */
    private void refreshSignStyle() {
        switch (info.signType) {
            case 0://基础
                signBaseLayout.setSelected(true);
                baseSignIcon.setImageResource(R.mipmap.end_logo_w);
                signCustomLayout.setSelected(false);
                customSignIcon.setImageResource(R.mipmap.director_d);
                signLayout.setVisibility(View.INVISIBLE);
                signNoneLayout.setSelected(false);
                noneSignIcon.setImageResource(R.mipmap.no_water_mark_b);
                break;
            case 1://自定义
                signBaseLayout.setSelected(false);
                baseSignIcon.setImageResource(R.mipmap.end_logo_d);
                signCustomLayout.setSelected(true);
                customSignIcon.setImageResource(R.mipmap.director_w);
                signLayout.setVisibility(View.VISIBLE);
                signNoneLayout.setSelected(false);
                noneSignIcon.setImageResource(R.mipmap.no_water_mark_b);

                break;
            case 2://无
                signBaseLayout.setSelected(false);
                baseSignIcon.setImageResource(R.mipmap.end_logo_d);
                signCustomLayout.setSelected(false);
                customSignIcon.setImageResource(R.mipmap.director_d);
                signLayout.setVisibility(View.INVISIBLE);
                signNoneLayout.setSelected(true);
                noneSignIcon.setImageResource(R.mipmap.no_water_mark_w);

                break;
            default:
                break;
        }
    }

    /**
     * Binds the views and registers this activity as the click handler for the back and save icons
     * and the three sign rows; must run before info is applied to the views.
     */
    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_save_share).setOnClickListener(this);
        titleEdit = (EditText) findViewById(R.id.tv_edit_text_title);

        signEdit = (EditText) findViewById(R.id.tv_edit_text_sign);

        signBaseLayout= (RelativeLayout) findViewById(R.id.sign_ly_base);
        signBaseLayout.setOnClickListener(this);
        signCustomLayout= (RelativeLayout) findViewById(R.id.sign_ly_custom);
        signCustomLayout.setOnClickListener(this);
        signNoneLayout= (RelativeLayout) findViewById(R.id.sign_ly_none_sign);
        signNoneLayout.setOnClickListener(this);
        baseSignIcon = (ImageView) findViewById(R.id.sign_icon_base);
        customSignIcon = (ImageView) findViewById(R.id.sign_icon_custom);
        noneSignIcon = (ImageView) findViewById(R.id.sign_icon_none_sign);

        signLayout=findViewById(R.id.ly_sign);
        signText = (EditText) findViewById(R.id.tv_edit_text_sign);
    }

    /**
     * Sends the system back key through the same unsaved-changes check as the back icon instead of
     * finishing directly.
     */
    @Override
    public void onBackPressed() {
        handleExit();
    }

    /* 完成最终操作 */
    private void finishWithEdit() {
        // The posted flag is true whichever exit path led here.
        EventBus.getDefault().post(new MomentEditEvent(true, info.sign));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                handleExit();
                break;

            case R.id.iv_save_share:
                saveAndFinish();
                break;

            case R.id.sign_ly_base:
                // Choosing a style writes signType onto info immediately but does not set
                // unsavedChanges; only the text watchers do.
                info.signType = 0;
                refreshSignStyle();
                hideSoftInput();
                break;

            case R.id.sign_ly_custom:
                info.signType = 1;
                refreshSignStyle();

                // Makes the sign field focusable before requesting focus, so the keyboard opens on
                // it.
                signEdit.setFocusable(true);
                signEdit.setFocusableInTouchMode(true);
                signEdit.requestFocus();
                KeyboardUtils.showSoftInput(this, signEdit, 500);
                ReportFacade.report(82435);
                break;

            case R.id.sign_ly_none_sign:
                info.signType = 2;
                refreshSignStyle();
                hideSoftInput();
                ReportFacade.report(82439);
                break;

            default:
                break;
        }
    }

    /** 隐藏软键盘 */
    public void hideSoftInput() {
        // Hides the keyboard using the decor view's window token; if the service is unavailable
        // nothing happens.
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (m != null)
        {
            m.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /* 保存并完成最终操作 */
    private void saveAndFinish() {
        ReportFacade.report(82307);
        // Copies the typed title and sign into the head info for momentType; signType is not
        // written here because the option clicks already set it on info.
        MomentData.MomentHeadInfo headInfo = MomentData.getInstance(momentType).getHeadInfo();
        headInfo.title = titleEdit.getText().toString();
        headInfo.sign = signEdit.getText().toString();
        // Only this save path sets a result; the other exits finish without calling setResult.
        setResult(RESULT_OK, new Intent());
        finishWithEdit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Asks before leaving only when a text edit was flagged; the dialog is not cancelable, so the
     * user must pick save or discard.
     */
    private void handleExit() {
        Logger.i("MomentWordsActivity", "sIsShowSaveDialog:" + unsavedChanges);
        if (unsavedChanges) {
            DialogConfig dialogConfig = new DialogConfig(this);
            dialogConfig.cancelable = false;
            dialogConfig.title = GalleryActionUtils.getString(R.string.moment_exit_edit);
            dialogConfig.message = GalleryActionUtils.getString(R.string.moment_save_or_not);
            dialogConfig.negativeText = GalleryActionUtils.getString(R.string.do_not_save);
            dialogConfig.positiveText = GalleryActionUtils.getString(R.string.save);
            dialogConfig.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveAndFinish();
                }
            };
            dialogConfig.negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Undoes sign and signType, which were edited on info in place; the title
                    // needs no undo because it is written only on save.
                    info.sign = originalSign;
                    info.signType = originalSignType;
                    // Discarding still goes through finishWithEdit, so the edit event is posted
                    // anyway, carrying the original sign.
                    finishWithEdit();
                }
            };
            new ButtonDialog(this, dialogConfig).show();
            // Cleared right after the dialog is shown, so a later exit request skips the dialog
            // and finishes directly.
            unsavedChanges = false;
        } else {
            finishWithEdit();
        }
    }

    /**
     * Opens the editor for a moment type, passing it as the "tag" extra read in onCreate, with
     * request code 40003 for the caller's onActivityResult; any failure to start is caught and
     * ignored.
     */
    public static void start(final Activity activity, int momentType) {
        try {
            Intent intent = new Intent(activity, MomentHeadEndActivity.class);
            intent.putExtra("tag", momentType);
            activity.startActivityForResult(intent, 40003);
        } catch (Throwable e) {
        }
    }


}
