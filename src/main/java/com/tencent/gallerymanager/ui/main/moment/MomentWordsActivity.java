/*
 * Lets the user edit a moment's two text lines, their translations, the title and the signature,
 * then reports the result to the caller and finishes. onCreate copies the current MomentData head
 * info into the seven-slot textValues array and the edit fields, and text watchers keep that array
 * in step as the user types. A typed text line is translated by WenzhiTextHelper on a background
 * HandlerThread after a one-second pause, and the results come back through the main handler into
 * both translation slots. The model's line fields and title are written only by saveContent, while
 * sign and signType change live and are put back on a discard. Every exit path ends in
 * sendResultAndFinish, which posts a MomentEditEvent and finishes.
 */
package com.tencent.gallerymanager.ui.main.moment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloudconfig.configfile.moment.words.MomentWordsConfig;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.base.SimpleTextWatcher;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;
import com.tencent.gallerymanager.ui.dialog.DialogConfig;
import com.tencent.gallerymanager.ui.main.moment.edit.event.MomentEditEvent;
import com.tencent.gallerymanager.ui.main.moment.model.MomentData;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.KeyboardUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.wenzhi.WenzhiTextHelper;
import com.tencent.wscl.base.log.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class MomentWordsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MomentWordsActivity";
    /**
     * Preference flag for whether the tip starts visible: onCreate reads it with default true,
     * saving or discarding after a real edit stores false, and restoreOriginal stores true again.
     */
    private static final String PREF_KEY_SHOW_TIP = "M_S_C_C_T";

    /**
     * Four fields in layout order: 0 first line, 1 its translation, 2 second line, 3 its
     * translation, so line n uses fields n*2 and n*2+1.
     */
    private EditText[] editTexts;
    private int momentTag;
    private View translateLayout;
    private TextView translateLabel;

    private MomentData.MomentHeadInfo momentModel;

    private HashMap<Integer, ArrayList<MomentData.MomentHeadInfo>> momentModelMap;

    /**
     * These are the same views as editTexts[1] and editTexts[3]; initViews uses them to apply the
     * length filter.
     */
    private EditText transEditFirst, transEditSecond;

    /**
     * Set by every watcher and by the translate toggle; handleExit reads it to decide whether to
     * ask before leaving.
     */
    public boolean unsavedChanges = false;

    /** 进入编辑时的签名及其类型，不保存时恢复 */
    private String originalSign;
    private int originalSignType;

    /**
     * Replaced by the "lang" extra in onCreate; a missing extra gives null, which makes isEnglish
     * false.
     */
    private String language = "en";
    private boolean showTranslate = true;

    // 0-1: text lines, 2-3: translations shown for "en", 4-5: translations shown otherwise, 6: tip text
    private String[] textValues;
    /**
     * Chooses which translation pair the fields show and edit: slots 2-3 when true, slots 4-5
     * otherwise.
     */
    private boolean isEnglish = true;

    /**
     * One-shot skips per line, set by restoreOriginal before its own setText calls;
     * syncTextAndTrans consumes ignoreTransWatch and syncTransText consumes ignoreTextWatch, so
     * the programmatic reset neither rewrites textValues nor starts a translation.
     */
    private boolean[] ignoreTransWatch = {false, false};
    private boolean[] ignoreTextWatch = {false, false};

    /**
     * 1 after switching to another head info, 2 after any typed or translated change.
     */
    private int dirtyState = 0;

    private boolean hasEdited = false;
    /**
     * Set when a text line is emptied while translation is on; sendResultAndFinish then puts slot
     * 1 in its event instead of slot 0.
     */
    private boolean translationCleared = false;

    /**
     * Each watcher in this group hides the tip and marks the edit, then stores the text; the
     * translation watchers go through syncTransText and the text-line watchers through
     * syncTextAndTrans.
     */
    private SimpleTextWatcher firstTransWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            unsavedChanges = true;
            hasEdited = true;
            tipView.setVisibility(View.INVISIBLE);
            syncTransText(0, editable);
        }
    };

    private SimpleTextWatcher secondTransWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            unsavedChanges = true;
            hasEdited = true;
            tipView.setVisibility(View.INVISIBLE);
            syncTransText(1, editable);
        }
    };

    private SimpleTextWatcher firstTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            unsavedChanges = true;
            hasEdited = true;
            tipView.setVisibility(View.INVISIBLE);
            syncTextAndTrans(0, editable);
        }
    };

    private SimpleTextWatcher secondTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            unsavedChanges = true;
            hasEdited = true;
            tipView.setVisibility(View.INVISIBLE);
            syncTextAndTrans(1, editable);
        }
    };

    private HandlerThread handlerThread;
    private Handler workHandler;
    /**
     * Per-line tokens passed as the object of the delayed posts, so removeCallbacksAndMessages
     * cancels one line's pending translation without touching the other's.
     */
    private final Object[] transTokens = {new Object(), new Object()};

    private RelativeLayout signBaseLayout, signCustomLayout, signNoneLayout;
    private ImageView signBaseIcon, signCustomIcon, signNoneIcon;
    private View signPanel;
    private EditText titleEdit, signEdit, signTextEdit;
    private TextView tipView;
    /**
     * Line texts of the last translate-toggle request; they are read and written only inside
     * worker Runnables, so all access stays on one thread.
     */
    private String mLastText0, mLastText1;
    private boolean mTipEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_words);
        Intent intent = getIntent();
        // A missing "tag" extra gives 0; showTranslate is read after the try, so it comes from
        // whichever tag was obtained.
        if (null != intent) {
            try {
                language = intent.getStringExtra("lang");
                momentTag = intent.getIntExtra("tag", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showTranslate = MomentData.getInstance(momentTag).isShowTranslate();
        }
        momentModelMap = MomentWordsConfig.getInstance().headInfoMap;
        isEnglish = "en".equals(language);
        // initViews must run first because the loop below writes into editTexts, and showTranslate
        // is already read because updateTranslateView inside initViews uses it.
        initViews();
        handlerThread = ThreadPoolManager.getInstance().createHandlerThread("MomentWordsActivity");
        handlerThread.setPriority(Thread.MIN_PRIORITY);
        handlerThread.start();
        // Posted Runnables are run by the Handler before its Callback is consulted, so returning
        // false here does not affect them.
        workHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                return false;
            }
        });

        // Sign and signType at entry are kept so the discard path in handleExit can put them back,
        // since both are written into momentModel during editing.
        momentModel = MomentData.getInstance(momentTag).getHeadInfo();
        originalSign = momentModel.sign;
        originalSignType = momentModel.signType;
        textValues = new String[7];
        textValues[0] = momentModel.line1;
        textValues[1] = momentModel.line2;
        textValues[2] = momentModel.line1Trans;
        textValues[3] = momentModel.line2Trans;
        textValues[4] = momentModel.line1AltTrans;
        textValues[5] = momentModel.line2AltTrans;
        textValues[6] = momentModel.source;
        if (!CollectionUtils.isArrayEmpty(textValues)) {
            // Fields 1 and 3 show slots 2-3 when isEnglish and 4-5 otherwise; with lang "ja", for
            // example, field 1 gets line1AltTrans and field 3 gets line2AltTrans.
            for (int i = 0; i < editTexts.length; i++) {
                switch (i) {
                    case 0:
                        editTexts[i].setText(textValues[0]);
                        // Puts the cursor at the end of the first line.
                        editTexts[i].setSelection(textValues[0].length());
                        break;
                    case 1:
                        editTexts[i].setText(isEnglish ? textValues[2] : textValues[4]);
                        break;
                    case 2:
                        editTexts[i].setText(textValues[1]);
                        break;
                    case 3:
                        editTexts[i].setText(isEnglish ? textValues[3] : textValues[5]);
                        break;
                }
            }
        }

        tipView.setText(textValues[6]);
        titleEdit.setText(momentModel.title);
        signEdit.setText(momentModel.sign);
        // The watchers are attached only after the fields are filled, so the initial text neither
        // marks the screen unsaved nor starts a translation.
        editTexts[0].addTextChangedListener(firstTextWatcher);
        editTexts[2].addTextChangedListener(secondTextWatcher);

        editTexts[1].addTextChangedListener(firstTransWatcher);
        editTexts[3].addTextChangedListener(secondTransWatcher);

        // The title goes into the model only in saveContent; this watcher just marks the change
        // and reports.
        titleEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                unsavedChanges = true;
                ReportFacade.report(82304);
            }
        });
        signEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                unsavedChanges = true;
            }
        });
        signEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                unsavedChanges = true;
                // Writes the sign into momentModel on every keystroke, so it takes effect before
                // saving; the discard path restores originalSign.
                momentModel.sign = signEdit.getText().toString();
            }
        });

        mTipEnabled = PrefStore.getInstance().getBoolean(PREF_KEY_SHOW_TIP, true);
        // The tip text is still set from the source slot; only its visibility depends on the
        // preference.
        if (!mTipEnabled) {
            tipView.setVisibility(View.INVISIBLE);
        }

        updateSignView();
        signTextEdit.setText(momentModel.sign);

        ReportFacade.report(82434);
    }

    /**
     * Mirrors momentModel.signType into the three option rows: the chosen row is selected and gets
     * its highlighted icon, and the custom-sign panel is visible only for type 1. A signType
     * outside 0-2 leaves every row as it was.
     */
    private void updateSignView() {
        switch (momentModel.signType) {
            case 0://section 0 : base sign
                signBaseLayout.setSelected(true);
                signBaseIcon.setImageResource(R.mipmap.end_logo_w);
                signCustomLayout.setSelected(false);
                signCustomIcon.setImageResource(R.mipmap.director_d);
                signPanel.setVisibility(View.INVISIBLE);
                signNoneLayout.setSelected(false);
                signNoneIcon.setImageResource(R.mipmap.no_water_mark_b);
                break;

            case 1://section 1 : custom sign
                signBaseLayout.setSelected(false);
                signBaseIcon.setImageResource(R.mipmap.end_logo_d);
                signCustomLayout.setSelected(true);
                signCustomIcon.setImageResource(R.mipmap.director_w);
                signPanel.setVisibility(View.VISIBLE);
                signNoneLayout.setSelected(false);
                signNoneIcon.setImageResource(R.mipmap.no_water_mark_b);
                break;

            case 2://section 2 : no sign
                signBaseLayout.setSelected(false);
                signBaseIcon.setImageResource(R.mipmap.end_logo_d);
                signCustomLayout.setSelected(false);
                signCustomIcon.setImageResource(R.mipmap.director_d);
                signPanel.setVisibility(View.INVISIBLE);
                signNoneLayout.setSelected(true);
                signNoneIcon.setImageResource(R.mipmap.no_water_mark_w);
                break;
        }
    }

    /**
     * Stores a typed translation for line index in the slot currently shown; for index 1 that is
     * slot 3 when isEnglish and slot 5 otherwise. It also runs when code calls setText on a
     * translation field.
     */
    private void syncTransText(final int index, final Editable editable) {
        ReportFacade.report(82306);
        // Consumes the skip set by restoreOriginal, so that reset leaves textValues as it loaded
        // them.
        if (ignoreTextWatch[index]) {
            ignoreTextWatch[index] = false;
            return;
        }
        int valueIndex = index + 2;
        int altIndex = valueIndex + 2;
        String value = editable == null ? "" : editable.toString();
        textValues[isEnglish ? valueIndex : altIndex] = value;
        // Emptying the shown translation also empties the other language's slot, so a cleared
        // translation stays cleared in both.
        if (TextUtils.isEmpty(value)) {
            textValues[isEnglish ? altIndex : valueIndex] = value;
        }
        dirtyState = 2;
    }

    /**
     * Stores a typed text line and, with translation on, schedules its retranslation or clears its
     * translation when the line is empty.
     */
    private void syncTextAndTrans(final int index, final Editable editable) {
        ReportFacade.report(82306);
        if (ignoreTransWatch[index]) {
            ignoreTransWatch[index] = false;
            return;
        }
        dirtyState = 2;
        final String value = editable == null ? "" : editable.toString();
        textValues[index] = value;
        // With translation off only the text slot changes; both translation slots keep their old
        // values.
        if (!showTranslate) {
            return;
        }
        // For index 1: text field 2, translation field 3, slots 3 and 5; for index 0: fields 0 and
        // 1, slots 2 and 4.
        final int textIndex = index * 2;
        final int transIndex = textIndex + 1;
        final int valueIndex = index + 2;
        final int altIndex = valueIndex + 2;
        // The setText on the translation field runs syncTransText with an empty value, which
        // empties both translation slots of this line.
        if (TextUtils.isEmpty(value)) {
            translationCleared = true;
            editTexts[transIndex].setText("");
            return;
        }
        // Each line has its own token, so typing cancels only that line's pending translation.
        // Only the last edit of a line within 1000 ms is translated.
        workHandler.removeCallbacksAndMessages(transTokens[index]);
        // Scheduled at now plus 1000 ms under the line's token, so a keystroke within that time
        // replaces the pending request.
        workHandler.postAtTime(
                new Runnable() {
                    @Override
                    public void run() {
                        // Both translations are computed on the worker thread so the UI thread
                        // never waits for them.
                        final String first = WenzhiTextHelper.translateToJapanese(value);
                        final String second = WenzhiTextHelper.translateToEnglish(value);
                        if (!isDestroyed() && !isFinishing()) {
                            getMainHandler().post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            Editable s = editTexts[textIndex].getText();
                                            String textString = s == null ? "" : s.toString();
                                            // The result is applied only if the line still holds
                                            // the text that was translated; if "ab" is being
                                            // translated while the user types "abc", that result
                                            // is dropped.
                                            if (editTexts[transIndex] != null && value.equals(textString)) {
                                                textValues[valueIndex] = second;
                                                textValues[altIndex] = first;
                                                // This setText runs the translation watcher, which
                                                // stores the shown value again, sets dirtyState to 2
                                                // and hides the tip.
                                                editTexts[transIndex].setText(isEnglish ? second : first);
                                            }
                                        }
                                    }
                            );
                        }
                    }
                },
                transTokens[index],
                SystemClock.uptimeMillis() + 1000
        );
    }

    private void initViews() {
        transEditFirst = (EditText) findViewById(R.id.tv_edit_trans_0);
        transEditSecond = (EditText) findViewById(R.id.tv_edit_trans_1);
        // Language type 1 limits both translation fields to 18 characters.
        if (MomentData.getInstance(momentTag).getLanguageType() == 1) {
            Logger.i(TAG, "not english");
            transEditFirst.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
            transEditSecond.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        }
        translateLayout = findViewById(R.id.rl_trans);
        translateLabel = (TextView) findViewById(R.id.tv_trans);
        tipView = (TextView) findViewById(R.id.tv_chuchu);
        editTexts = new EditText[4];
        editTexts[0] = (EditText) findViewById(R.id.tv_edit_text_0);
        editTexts[1] = (EditText) findViewById(R.id.tv_edit_trans_0);
        editTexts[2] = (EditText) findViewById(R.id.tv_edit_text_1);
        editTexts[3] = (EditText) findViewById(R.id.tv_edit_trans_1);
        translateLayout.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_save_share).setOnClickListener(this);
        findViewById(R.id.tv_change_text).setOnClickListener(this);
        // Needs editTexts[1] and editTexts[3] already found, since it enables and colors them.
        updateTranslateView();

        titleEdit = (EditText) findViewById(R.id.tv_edit_text_title);
        signEdit = (EditText) findViewById(R.id.tv_edit_text_sign);
        signBaseLayout = (RelativeLayout) findViewById(R.id.sign_ly_base);
        signBaseLayout.setOnClickListener(this);
        signCustomLayout = (RelativeLayout) findViewById(R.id.sign_ly_custom);
        signCustomLayout.setOnClickListener(this);
        signNoneLayout = (RelativeLayout) findViewById(R.id.sign_ly_none_sign);
        signNoneLayout.setOnClickListener(this);
        signBaseIcon = (ImageView) findViewById(R.id.sign_icon_base);
        signCustomIcon = (ImageView) findViewById(R.id.sign_icon_custom);
        signNoneIcon = (ImageView) findViewById(R.id.sign_icon_none_sign);
        signPanel = findViewById(R.id.ly_sign);
        // Looked up by the same id as signEdit, so both fields refer to one view.
        signTextEdit = (EditText) findViewById(R.id.tv_edit_text_sign);
        // 让第一个输入框获取焦点，并弹出键盘

        editTexts[0].setFocusable(true);
        editTexts[0].setFocusableInTouchMode(true);
        editTexts[0].requestFocus();

        // The keyboard is shown after a 500 ms delay for the focused first line.
        KeyboardUtils.showSoftInputDelayed(this, editTexts[0], 500);
    }

    /**
     * Reloads all seven slots from momentModel and rewrites the four fields; tv_change_text calls
     * it after replacing momentModel with another head info.
     */
    private void restoreOriginal() {
        textValues[6] = momentModel.source;
        textValues[0] = momentModel.line1;
        textValues[1] = momentModel.line2;
        textValues[2] = momentModel.line1Trans;
        textValues[3] = momentModel.line2Trans;
        textValues[4] = momentModel.line1AltTrans;
        textValues[5] = momentModel.line2AltTrans;
        // All four skips are set before any setText, because each setText runs its watcher at
        // once.
        ignoreTransWatch[0] = true;
        ignoreTransWatch[1] = true;
        ignoreTextWatch[0] = true;
        ignoreTextWatch[1] = true;
        // Each of these setText calls still runs the first lines of its watcher, which set
        // unsavedChanges and hasEdited and hide the tip, so both of the last two are reset below.
        editTexts[0].setText(textValues[0]);
        editTexts[2].setText(textValues[1]);
        editTexts[1].setText(isEnglish ? textValues[2] : textValues[4]);
        editTexts[3].setText(isEnglish ? textValues[3] : textValues[5]);
        // Guards against a null line, which would otherwise fail on length().
        editTexts[0].setSelection(textValues[0] == null ? 0 : textValues[0].length());
        hasEdited = false;
        //恢复时显示tip
        PrefStore.getInstance().putBoolean(PREF_KEY_SHOW_TIP, true);
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(textValues[6]);
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    /**
     * The result is sent only as an EventBus MomentEditEvent carrying one text slot; setResult is
     * called only on the save path, so other exits keep the default cancelled result.
     */
    private void sendResultAndFinish() {
        Logger.i(TAG, "finishCurrentActivity:" + translationCleared + textValues[1] + " : " + textValues[0]);
        if (translationCleared) {
            EventBus.getDefault().post(new MomentEditEvent(textValues[1]));
        } else {
            EventBus.getDefault().post(new MomentEditEvent(textValues[0]));
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                handleExit();
                break;
            case R.id.iv_save_share:
                saveContent();
                break;
            case R.id.rl_trans:
                unsavedChanges = true;
                // The layout's selected state mirrors showTranslate, so each tap flips translation
                // on or off.
                boolean isShow = !translateLayout.isSelected();
                if (isShow) {
                    ReportFacade.report(82308);
                } else {
                    ReportFacade.report(82309);
                }
                showTranslate = isShow;
                updateTranslateView();
                // Turning translation on retranslates both lines from the text the fields hold at
                // the moment of the tap.
                if (showTranslate && workHandler != null) {
                    final String text0 = editTexts[0].getText().toString();
                    final String text1 = editTexts[2].getText().toString();
                    workHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Skips all four calls when both lines match the last toggle
                                    // request; the first request always translates because both
                                    // fields start null.
                                    if (mLastText0 != null && mLastText0.equals(text0)
                                            && mLastText1 != null && mLastText1.equals(text1)) {
                                        return;
                                    }
                                    mLastText0 = text0;
                                    mLastText1 = text1;
                                    final String first = WenzhiTextHelper.translateToJapanese(text0);
                                    final String second = WenzhiTextHelper.translateToEnglish(text0);
                                    final String third = WenzhiTextHelper.translateToJapanese(text1);
                                    final String fourth = WenzhiTextHelper.translateToEnglish(text1);
                                    getMainHandler().post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Writes all four slots, then shows the pair chosen
                                                    // by isEnglish; each setText runs the translation
                                                    // watcher of its field.
                                                    textValues[2] = second;
                                                    textValues[4] = first;
                                                    textValues[3] = fourth;
                                                    textValues[5] = third;
                                                    if (editTexts[1] != null) {
                                                        editTexts[1].setText(isEnglish ? second : first);
                                                    }
                                                    if (editTexts[3] != null) {
                                                        editTexts[3].setText(isEnglish ? fourth : third);
                                                    }
                                                }
                                            }
                                    );
                                }
                            }
                    );
                }
                break;
            case R.id.tv_change_text:
                // changeHeadInfo(false) supplies a different head info; restoreOriginal then loads
                // its texts into the slots and fields.
                momentModel = MomentData.getInstance(momentTag).changeHeadInfo(false);
                restoreOriginal();
                dirtyState = 1;
                hideKeyboard();
                ReportFacade.report(82305);
                break;
            case R.id.sign_ly_base:
                // Each sign option sets the type on momentModel and redraws the rows, so a discard
                // must restore signType.
                momentModel.signType = 0;
                updateSignView();
                hideKeyboard();
                break;

            case R.id.sign_ly_custom:
                momentModel.signType = 1;
                updateSignView();
                // The custom option moves focus to the sign field and shows the keyboard after 500
                // ms.
                signEdit.setFocusable(true);
                signEdit.setFocusableInTouchMode(true);
                signEdit.requestFocus();
                KeyboardUtils.showSoftInputDelayed(this, signEdit, 500);
                ReportFacade.report(82435);
                break;

            case R.id.sign_ly_none_sign:
                momentModel.signType = 2;
                updateSignView();
                hideKeyboard();
                ReportFacade.report(82439);
                break;
        }
    }

    /**
     * Uses the decor view's window token, so the keyboard hides whichever field has focus.
     */
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Copies the slots, title and sign into the current head info, stores the translation setting,
     * sets RESULT_OK and finishes.
     */
    private void saveContent() {
        // After a real edit the tip stays hidden on later openings.
        if (hasEdited) {
            PrefStore.getInstance().putBoolean(PREF_KEY_SHOW_TIP, false);
        }
        ReportFacade.report(82307);
        ArrayList<String> words = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            String text = textValues[i];
            // Null slots become "" both in the list and in textValues, so the model never receives
            // a null line.
            if (text == null) {
                text = "";
                textValues[i] = "";
            }
            words.add(text);
        }
        MomentData.MomentHeadInfo model = MomentData.getInstance(momentTag).getHeadInfo();
        model.line1 = textValues[0];
        model.line2 = textValues[1];
        model.line1Trans = textValues[2];
        model.line2Trans = textValues[3];
        model.line1AltTrans = textValues[4];
        model.line2AltTrans = textValues[5];
        model.source = textValues[6];
        model.title = titleEdit.getText().toString();
        model.sign = signEdit.getText().toString();
        Logger.i(TAG, "mShowTranslate:" + showTranslate);
        MomentData.getInstance(momentTag).setShowTranslate(showTranslate);
        setResult(RESULT_OK, new Intent());
        sendResultAndFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    /**
     * With translation off the two translation fields are disabled and their text made
     * transparent, but the slots keep their values, so turning it back on shows the old text until
     * a new translation arrives.
     */
    private void updateTranslateView() {
        translateLayout.setSelected(showTranslate);
        if (showTranslate) {
            translateLabel.setText(R.string.show_translate);
        } else {
            translateLabel.setText(R.string.no_show_translate);
        }
        editTexts[1].setEnabled(showTranslate);
        editTexts[3].setEnabled(showTranslate);
        editTexts[1].setTextColor(
                GalleryActionUtils.getColor(showTranslate ? R.color.standard_font_sub_color : R.color.transparent)
        );
        editTexts[3].setTextColor(
                GalleryActionUtils.getColor(showTranslate ? R.color.standard_font_sub_color : R.color.transparent)
        );
    }

    /**
     * With unsaved changes, a dialog that cannot be cancelled asks whether to save; otherwise the
     * result is sent at once.
     */
    private void handleExit() {
        Logger.i(TAG, "sIsShowSaveDialog:" + unsavedChanges);
        if (unsavedChanges) {
            DialogConfig config = new DialogConfig(this);
            config.cancelable = false;
            config.title = GalleryActionUtils.getString(R.string.moment_exit_edit);
            config.message = GalleryActionUtils.getString(R.string.moment_save_or_not);
            config.negativeText = GalleryActionUtils.getString(R.string.do_not_save);
            config.positiveText = GalleryActionUtils.getString(R.string.save);
            config.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    saveContent();
                }
            };
            // Discarding puts back only sign and signType; the line slots were never written to
            // the model, but the event still carries the current slot text.
            config.negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    momentModel.sign = originalSign;
                    momentModel.signType = originalSignType;
                    if (hasEdited) {
                        PrefStore.getInstance().putBoolean(PREF_KEY_SHOW_TIP, false);
                    }
                    sendResultAndFinish();
                }
            };
            new ButtonDialog(this, config).show();
            // Cleared as soon as the dialog is shown, before a button is chosen.
            unsavedChanges = false;
        } else {
            sendResultAndFinish();
        }
    }

    /**
     * Starts the editor with request code 40003 under the "lang" and "tag" extras; any failure to
     * start is swallowed, so the caller gets no signal.
     */
    public static void launch(Activity activity, String language, int momentTag) {
        try {
            Intent starter = new Intent(activity, MomentWordsActivity.class);
            starter.putExtra("lang", language);
            starter.putExtra("tag", momentTag);
            activity.startActivityForResult(starter, 40003);
        } catch (Throwable ignored) {
        }
    }
}
