/*
 * Runs the screen for entering one line of caption or location text, with an optional machine
 * translation, and returns both to the caller. A caller starts it through startEditForResult or
 * startAddForResult. readIntent then fills the two-slot texts array and starts a private
 * HandlerThread, and initViews fills the source and translation fields. Edits to the source field
 * schedule a delayed translation on that background thread, and the result is written into the
 * translation field only if the source has not changed meanwhile. The OK button returns the
 * non-empty texts. Close and back ask for confirmation once anything has been edited.
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.base.SimpleTextWatcher;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.wenzhi.WenzhiTextHelper;

import java.util.ArrayList;

public class MomentTextActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {

    // 请求码
    public final static int REQUEST_CODE_EDIT_TEXT = 40003;
    // 结果码--新增
    public final static int RESULT_CODE_NEW = 100;
    // 结果码--编辑
    public final static int RESULT_CODE_EDIT = 101;

    // 使用handler10处理文本修改导致的翻译
    private HandlerThread handlerThread;
    /**
     * Bound to handlerThread's looper in readIntent. Its callback returns false for every message,
     * so only posted Runnables do work on this thread.
     */
    private Handler handler10;

    // extra 相关
    private String lang = "en"; //语言
    /**
     * Flipped by transToggle in onClick. While false, source edits schedule no translation and the
     * translation field is disabled.
     */
    private boolean showTrans; //显示翻译
    private boolean isAddNew = false; //是否新添
    /**
     * A value of 101 switches the title, the location icon and a 10-character limit in initViews.
     * The value is passed back unchanged in the result.
     */
    private int textType; //文本类型


    // 2两个元素: 文本and翻译文本
    String[] texts;
    /**
     * Source text last translated by requestTranslation; it is read and written only on
     * handler10's thread. Because it starts as "", requestTranslation never translates an empty
     * source, and it skips a repeat request for unchanged text.
     */
    private String lastText = "";
    // 是否修改了文本
    public boolean dirty = false;



    /**
     * Set by either watcher and never cleared. When true, leaving by save or by discard writes
     * false to the M_S_C_C_T preference.
     */
    private boolean textEdited = false;

    // 文本和翻译的edittext
    EditText[] editTexts;

    // 为true时跳过一次对应输入框的文本变化回调
    private boolean[] skipTextChange = {false, false};
    private boolean []skipTransChange = {false, false};

    //翻译开关
    private View transToggle;
    //翻译label
    private TextView transLabel;

    // 关闭按钮
    private ImageButton closeButton;
    // 结束按钮
    private ImageButton okButton;

    // 进入输入文本页面
    public static void startEditForResult(Activity activity, String lang,
                                          ArrayList<String> texts, boolean showTrans, int textType) {
        // Opens the screen in edit mode: texts carries the source at position 0 and the
        // translation at 1, and is_add_new is false, so a saved result uses RESULT_CODE_EDIT. Any
        // Throwable from starting the activity is swallowed, so a failed start does nothing.
        try {
            Intent intent = new Intent(activity, MomentTextActivity.class);
            intent.putExtra("lang", lang);
            intent.putExtra("show_trans", showTrans);
            intent.putExtra("text_with_trans", texts);
            intent.putExtra("is_add_new", false);
            intent.putExtra("text_type", textType);
            activity.startActivityForResult(intent, REQUEST_CODE_EDIT_TEXT);
        } catch (Throwable th) {
        }
    }


    /**
     * Watches the translation field. It also fires when translated text is applied through
     * setText, so a machine translation marks the screen dirty and edited as well.
     */
    private SimpleTextWatcher transWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            dirty = true;
            textEdited = true;
            onTransEdited(0, editable);
        }
    };
    /**
     * Watches the source field; index 0 makes onTextEdited store into texts[0] and target the
     * translation field at editTexts[1].
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            dirty = true;
            textEdited = true;
            onTextEdited(0, editable);
        }
    };



    /**
     * 读取传入的参数并启动翻译线程
     */
    private void readIntent() {
        // Allocated before the extras are read, so initViews can index both slots even with no
        // intent. Slots missing from the extras stay null.
        texts = new String[2];
        Intent intent = getIntent();
        if (intent != null) {
            try {
                String langIntent = intent.getStringExtra("lang");
                if (!TextUtils.isEmpty(langIntent)) {
                    lang = langIntent;
                }
                showTrans = intent.getBooleanExtra("show_trans", false);
                ArrayList<String> text = intent.getStringArrayListExtra("text_with_trans");
                if (text != null) {
                    if (text.size() > 0) {
                        texts[0] = text.get(0);
                    }
                    if (text.size() > 1) {
                        texts[1] = text.get(1);
                    }
                }
                isAddNew = intent.getBooleanExtra("is_add_new", false);
                // 100 为字幕, 101 为地理位置
                textType = intent.getIntExtra("text_type", 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Created whether or not an intent exists, so handler10 is non-null after onCreate;
        // onDestroy quits the thread.
        handlerThread = ThreadPoolManager.getInstance().newHandlerThread("MomentTextActivity");
        handlerThread.start();
        handler10 = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                return false;
            }
        });
    }


    /**
     * Runs on handler10's thread and calls the blocking translate. It keeps a snapshot of the
     * source text, the index of the source field to compare against, the index of the field to
     * write and the texts slot to fill. The apply step is posted through the activity's handler
     * only while the activity is alive and not finishing.
     */
    private static class TranslateTask implements Runnable {
        final MomentTextActivity activity;
        final String text;
        final int textIndex;
        final int transIndex;
        final int xIndex;
        TranslateTask(MomentTextActivity activity, String text, int textIndex, int transIndex, int xIndex) {
            this.activity = activity;
            this.text = text;
            this.textIndex = textIndex;
            this.transIndex = transIndex;
            this.xIndex = xIndex;
        }

        @Override
        public void run() {
            final String trans = activity.translate(text);
            if (activity.isActivityAlive() && !activity.isFinishing()) {
                activity.handler.post(new TranslateApplyTask(this, trans));
            }
        }
    }

    /**
     * Applies a finished translation. Its setText fires transWatcher, which copies the same value
     * into texts[1] again and sets dirty.
     */
    private static class TranslateApplyTask implements Runnable {
        final TranslateTask task;
        final String trans;

        TranslateApplyTask(TranslateTask task, String trans) {
            this.task = task;
            this.trans = trans;

        }

        @Override
        public void run() {
            // 原文未被继续修改时才写入译文
            Editable text = task.activity.editTexts[task.textIndex].getText();
            // A null Editable counts as "", so the equality check with the snapshot still works.
            String textString = (text == null ? "" : text.toString());
            if (task.activity.editTexts[task.transIndex] != null && task.text.equals(textString)) {
                task.activity.texts[task.xIndex] = this.trans;
                task.activity.editTexts[task.transIndex].setText(this.trans);
            }
        }
    };

    /**
     * Every change is reported before the skip flag is checked. For index 0, textIndex is 0,
     * transIndex is 1 and xIndex is 1. When translation is shown, each non-empty change first
     * drops all pending handler10 work and then queues a fresh task one second out. Typing "a",
     * "ab" and "abc" within a second therefore translates only "abc", one second after the last
     * key.
     */
    private void onTextEdited(final int index, Editable editable) {
        ReportFacade.addItem(82306);
        if (skipTextChange[index]) {
            skipTextChange[index] = false;
            return;
        }

        String text = null;
        if (editable == null) {
            text = "";
        } else {
            text = editable.toString();
        }
        texts[index] = text;

        if (!showTrans) {
            return;
        }
        final int textIndex = 2 * index;
        final int transIndex = textIndex + 1;
        final int xIndex = index + 1;
        if (TextUtils.isEmpty(text)) {
            // Clearing the translation fires transWatcher, which also empties texts[1]. A task
            // still queued for earlier text finds that the source no longer matches its snapshot,
            // so its result is discarded.
            editTexts[transIndex].setText("");
        } else {
            handler10.removeCallbacksAndMessages(null);
            // 将TranslateTask放在handler10里面延时1秒异步执行
            handler10.postDelayed(new TranslateTask(this, text, textIndex, transIndex, xIndex), 1000);
        }
    }

    /**
     * Stores the translation text, whether typed or set by code, into texts[index + 1]. It never
     * schedules a translation.
     */
    private void onTransEdited(final int index, Editable editable) {
        ReportFacade.addItem(82306);
        if (skipTransChange[index]) {
            skipTransChange[index] = false;
            return;
        }

        String text = null;
        if (editable == null) {
            text = "";
        } else {
            text = editable.toString();
        }
        texts[index + 1] = text;
    }


    /**
     * Blocking call, invoked in the code shown only from handler10's thread. Only "jp" selects
     * Japanese; every other value, including the default "en", selects English.
     */
    final String translate(String text) {
        if ("jp".equals(lang)) {
            return WenzhiTextHelper.translateToJapanese(text);
        } else {
            return WenzhiTextHelper.translateToEnglish(text);
        }
    }

    /**
     * 翻译原文, 得到译文
     */
    private void requestTranslation() {
        // Does nothing while translation is hidden or before readIntent has created handler10.
        if (!showTrans) {
            return;
        }
        if (handler10 == null ) {
            return;
        }
        // Runs on the handler10 thread, so the blocking translate call stays off the main thread.
        // The source is read before posting, and the result is applied on the main thread.
        // 只翻译第一行的原文
        final String text = (editTexts[0].getText() != null ? editTexts[0].getText().toString() : "");
        handler10.post(new Runnable() {
            @Override
            public void run() {
                // Example: a first request for "hello" translates it and stores it as lastText.
                // Toggling translation off and on again without editing then posts a request that
                // returns here. Translations made by TranslateTask do not update lastText.
                if (text.equals(lastText)) {
                    return;
                }
                lastText = text;
                final String translation = translate(text);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        texts[1] = translation;
                        if (editTexts[1]!= null) {
                            editTexts[1].setText(translation);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reports the save, then finishes with a result.
     */
    private void saveAndExit() {
        if (textEdited) {
            PrefStore.getInstance().putBoolean("M_S_C_C_T", false);
        }
        ReportFacade.addItem(82307);
        finishWithResult(true);
    }

    /**
     * Only non-empty entries are copied, so positions can shift. For example, texts {"", "Hi"}
     * returns ["Hi"], with the translation in the source position. With save false no result is
     * set, so the caller receives RESULT_CANCELED.
     */
    private void finishWithResult(boolean save) {
        if (save) {
            Intent data = new Intent();
            if (texts != null && texts.length > 0) {
                ArrayList<String> textCopy = new ArrayList<>(texts.length);
                for (String t : texts) {
                    if (!TextUtils.isEmpty(t)) {
                        textCopy.add(t);
                    }
                }
                data.putExtra("text_with_trans", textCopy);
                data.putExtra("show_trans", showTrans);
                data.putExtra("text_type", textType);
                data.putExtra("lang", lang);
            }
            // isAddNew decides whether the caller sees RESULT_CODE_NEW or RESULT_CODE_EDIT.
            setResult(isAddNew ? RESULT_CODE_NEW : RESULT_CODE_EDIT, data);
        }
        finish();
    }






    /**
     * 根据是否显示翻译刷新开关和译文输入框
     */
    private void refreshTransToggle() {
        // Hiding the translation only disables the field and makes its text transparent. texts[1]
        // keeps its value and is still returned on save, together with show_trans.
        transToggle.setSelected(showTrans);
        if (showTrans) {
            transLabel.setText(R.string.show_translate);
        } else {
            transLabel.setText(R.string.no_show_translate);
        }
        editTexts[1].setEnabled(showTrans);
        editTexts[1].setTextColor(GalleryActionUtils.getColorCompat(showTrans ? R.color.standard_font_sub_color :
                R.color.transparent));
    }

    /**
     * The dialog maps "do not save" to its positive button and "save" to its negative one. dirty
     * is cleared as soon as the dialog is shown, so a later call finishes at once unless another
     * edit sets it again.
     */
    private void confirmExit() {
        String msg = "sIsShowSaveDialog:" + dirty;
        if (dirty) {
            DialogParams param = new DialogParams(this);
            param.cancelable = false;
            param.title = GalleryActionUtils.getStringRes(R.string.moment_exit_edit);
            param.message = GalleryActionUtils.getStringRes(R.string.moment_save_or_not);
            param.positiveText = GalleryActionUtils.getStringRes(R.string.do_not_save);
            param.negativeText = GalleryActionUtils.getStringRes(R.string.save);
            param.negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    saveAndExit();
                }
            };
            param.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    di.dismiss();
                    // Discarding still writes the preference when text was edited, as saving does.
                    if (textEdited) {
                        PrefStore.getInstance().putBoolean("M_S_C_C_T", false);
                    }
                    finishWithResult(false);
                }
            };
            ButtonDialog dialog = new ButtonDialog(this, param);
            dialog.show();
            dirty = false;
        } else {
            finishWithResult(false);
        }
    }



    /**
     * Opens the screen for new text: no texts are passed and is_add_new is true, so a saved result
     * uses RESULT_CODE_NEW. An empty lang is left out, so the activity keeps its default "en".
     */
    public static void startAddForResult(Activity activity, String lang,
                                          boolean showTrans, int textType) {
        try {
            Intent intent = new Intent(activity, MomentTextActivity.class);
            if (!TextUtils.isEmpty(lang)) {
                intent.putExtra("lang", lang);
            }
            intent.putExtra("show_trans", showTrans);
            intent.putExtra("is_add_new", true);
            intent.putExtra("text_type", textType);
            activity.startActivityForResult(intent, REQUEST_CODE_EDIT_TEXT);
        } catch (Throwable th) {
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quit drops any translation still queued. A translate call already running completes, and
        // TranslateTask then checks that the activity is alive and not finishing before posting
        // its result.
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            confirmExit();
        } else if (view == okButton) {
            saveAndExit();
        } else if (view == transToggle) {
            // The selected state mirrors showTrans because initViews and refreshTransToggle set it
            // from that field. Any toggle marks the screen dirty, and turning translation on
            // requests a translation of the current source.
            boolean show = transToggle.isSelected();
            if (!show) {
                ReportFacade.addItem(82308);
            } else {
                ReportFacade.addItem(82309);
            }
            this.showTrans = !show;
            this.dirty = true;
            refreshTransToggle();
            if (showTrans) {
                requestTranslation();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_text_edit);
        // readIntent must run before initViews, which reads texts, showTrans and textType.
        readIntent();
        initViews();
    }

    public void initViews() {
        // 左上角的关闭键
        closeButton = (ImageButton) findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        // 名称是否是字幕或者地理位置
        TextView tvTopBarTitle = (TextView) findViewById(R.id.tv_top_bar_title);
        View icon = findViewById(R.id.icon_location);
        if (textType == 101) {
            tvTopBarTitle.setText(R.string.add_location);
            icon.setVisibility(View.VISIBLE);
        } else {
            tvTopBarTitle.setText(R.string.add_subtitle);
            icon.setVisibility(View.GONE);
        }

        // 确定键
        okButton = (ImageButton) findViewById(R.id.ok);
        okButton.setOnClickListener(this);


        // 文本框
        editTexts = new EditText[] {
                (EditText) findViewById(R.id.edit_text1),
                (EditText) findViewById(R.id.edit_text_translation1)
        };

        // 如果是位置信息，长度最多为10个字符
        if (textType == 101) {
            editTexts[0].setHint(R.string.add_location_hint);
            // The filter is set before the prefilled text below, so a passed location longer than
            // 10 characters is cut by setText.
            editTexts[0].setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
        if (!TextUtils.isEmpty(texts[0])) {
            editTexts[0].setText(texts[0]);
            if (editTexts[0].getText() != null) {
                int length = editTexts[0].getText().toString().length();
                // Places the cursor after the prefilled text.
                editTexts[0].setSelection(length);
            }
        }
        // 根据是否显示翻译
        // 如果内部存在翻译的字符串中，显示翻译
        // 如果既没有翻译又显示翻译的需求，则调用翻译的接口进行翻译
        if (showTrans) {
            if (!TextUtils.isEmpty(texts[1])) {
                editTexts[1].setText(texts[1]);
            } else {
                // Translates the prefilled source when no translation was passed in.
                requestTranslation();
            }
        } else {
            editTexts[1].setEnabled(false);
        }
        // Watchers are attached after the prefill, so the setText calls above neither mark the
        // screen dirty nor schedule translation. A translation result that arrives later still
        // triggers transWatcher.
        editTexts[0].addTextChangedListener(textWatcher);
        editTexts[1].addTextChangedListener(transWatcher);

        // 初始化翻译开关
        transToggle = findViewById(R.id.layout_trans);
        // Must mirror showTrans, since onClick derives the new state from isSelected.
        transToggle.setSelected(showTrans);
        transToggle.setOnClickListener(this);
        transLabel = (TextView) findViewById(R.id.trans_text);
        setTintColor(R.color.pure_black);
    }
}
