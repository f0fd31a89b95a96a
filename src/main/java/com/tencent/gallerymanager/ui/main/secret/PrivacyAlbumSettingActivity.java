/*
 * Privacy-space settings screen that shows either a settings list (fingerprint switch, gesture
 * change, security question, secure phone) or a question-and-answer form used to add, change or
 * verify a security question. The "path" extra decides which view initViews builds. Network work
 * runs on ThreadPoolManager through SecretQuestionHelper and ProtocolSender, and results come back
 * as integer codes through sendMessageWhat. handleMessage turns those codes into toasts, view
 * changes and updates to the shared fields mHasQuestion and mSavedQuestion. mInEditMode marks the
 * form shown over the list, so back restores the list instead of leaving.
 */
package com.tencent.gallerymanager.ui.main.secret;

import MMGR.GetSecurityProblemResp;
import MMGR.SaveSecurityProblemReq;
import MMGR.SaveSecurityProblemResp;
import MMGR.SecurityProblem;
import MMGR.VerifySecurityProblemReq;
import MMGR.VerifySecurityProblemResp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.photobackup.sdk.protocol.ProtocolSender;
import com.tencent.gallerymanager.privacygesture.fingerprint.FingerprintHelper;
import com.tencent.gallerymanager.privacygesture.phone.SecurePhoneManager;
import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordActivity;
import com.tencent.gallerymanager.privacygesture.ui.LockPatternView;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.main.more.SecurePhoneActivity;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.KeyboardUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.util.AccountUtil;
import com.tencent.wscl.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as its own click listener; onClick dispatches on view id.
 */
public class PrivacyAlbumSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read only in verifyAnswer here, where true selects source 53 and false selects 26 for the
     * gesture screen opened after a correct answer.
     */
    public static boolean sFromOtherEntry = false;
    /**
     * Static, so the value is shared by every instance. It is set from the "extra_from" extra
     * (default 26), overwritten by verifyAnswer, and passed to GesturePasswordActivity by both
     * changeGesture and verifyAnswer.
     */
    private static int sFromSource;

    private View mBackButton;
    private View mOldBackButton;
    private Button mVerifyButton;
    private TextView mTitleText;
    private TextView mChangePhoneText;
    private TextView mQuestionStatusText;
    private android.widget.EditText mAnswerEdit;
    private RelativeLayout mChangeGestureLayout;
    private RelativeLayout mPasswordProtectLayout;
    private RelativeLayout mPhoneVerifyLayout, mQuestionVerifyLayout, mFingerPrintLayout, mPhoneChangeLayout, mQuestionLayout, mAnswerLayout;
    private ImageView mFingerPrintSwitch;
    private FingerprintHelper mFingerprintHelper;
    /**
     * Cached copy of the "F_R_S" preference, loaded by initSpinner and used by initViews to set
     * the switch; toggleFingerPrint re-reads the preference before flipping it.
     */
    private boolean mFingerPrintEnabled;
    /**
     * onCreate finishes the activity when this stays null, so initViews and setupVerifyMode can
     * switch on it and call equals on it without a null check.
     */
    private String mFromPath = null;
    private Spinner mQuestionSpinner;
    /**
     * mSelectedQuestion follows the spinner. mSavedQuestion is set only by codes 12 and 13, so it
     * stays null when the server's question matches neither known string. In that case
     * verifyAnswer's equals check fails and reports a wrong answer.
     */
    private String mSelectedQuestion, mSavedQuestion;
    /**
     * Set true by codes 1, 2, 8 and 10; nothing shown here sets it back to false.
     */
    private boolean mHasQuestion = false;
    /**
     * True while the question form is laid over the settings list. Every caller of
     * restoreDefaultView clears it right after the call.
     */
    private boolean mInEditMode = false;
    /**
     * Set when the screen is opened from the gesture path; back then uses the default back
     * behaviour instead of reopening PrivacyAlbumActivity.
     */
    private boolean mFromGesture = false;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // First save succeeded: records the "H_S_P_P" preference, then either returns to the
            // settings list (form opened in edit mode) or closes the screen.
            case 1: {
                mHasQuestion = true;
                PrefStore.getInstance().putBoolean("H_S_P_P", true);
                ToastUtils.showLong(GalleryActionUtils.getString(R.string.add_password_question_success), ToastUtils.TipType.TYPE_GREEN);
                KeyboardUtils.hideSoftInput(PrivacyAlbumSettingActivity.this);
                mQuestionStatusText.setText(getString(R.string.tv_set_password_question));
                if (mInEditMode) {
                    restoreDefaultView();
                    mInEditMode = false;
                } else {
                    PrivacyAlbumSettingActivity.this.finish();
                }
            }
            break;
            // saveQuestionAnswer found a question already present, so the input is discarded
            // instead of overwriting it.
            case 2: {
                mAnswerEdit.setText("");
                mHasQuestion = true;
                ToastUtils.showLong(GalleryActionUtils.getString(R.string.has_add_password_question), ToastUtils.TipType.TYPE_ORANGE);
            }
            break;
            // Posted by save and update when the trimmed answer (or the question) is empty, before
            // any request is sent.
            case 3: {
                ToastUtils.showShort(GalleryActionUtils.getString(R.string.input_answer_please), ToastUtils.TipType.TYPE_ORANGE);
            }
            break;
            // Wrong answer: posted by verifyAnswer for server codes 2 or 3, and also when the
            // selected question differs from mSavedQuestion.
            case 4: {
                mAnswerEdit.setText("");
                ToastUtils.showShort(GalleryActionUtils.getString(R.string.answer_is_wrong), ToastUtils.TipType.TYPE_ORANGE);
            }
            break;
            // Posted by verifyAnswer for server codes 1 or 4.
            case 5: {
                mAnswerEdit.setText("");
                ToastUtils.showShort(GalleryActionUtils.getString(R.string.has_not_add_password_question), ToastUtils.TipType.TYPE_ORANGE);
            }
            break;
            // A null response from the fetch, save or verify calls is reported as a network
            // problem.
            case 6: {
                ToastUtils.showShort(GalleryActionUtils.getString(R.string.check_network), ToastUtils.TipType.TYPE_ORANGE);
            }
            break;
            // Same toast as code 3, but posted by verifyAnswer when its input is empty.
            case 7: {
                ToastUtils.showShort(GalleryActionUtils.getString(R.string.input_answer_please), ToastUtils.TipType.TYPE_ORANGE);
            }
            break;
            // Posted only by setupVerifyMode(false) after mHasQuestion was already true. It clears
            // "S_F_D" (also cleared before a gesture change) and switches the title to
            // verification.
            case 8: {
                PrefStore.getInstance().putBoolean("S_F_D", false);
                mHasQuestion = true;
                mTitleText.setText(getString(R.string.privacy_verify_password_protection));
            }
            break;
            // Posted by the initial fetch when the server returns at least one question.
            case 10: {
                mHasQuestion = true;
                mQuestionStatusText.setText(getString(R.string.tv_set_password_question));
            }
            break;
            // Answer updated: closes or restores the view.
            case 11: {
                mAnswerEdit.setText("");
                ToastUtils.showShort(GalleryActionUtils.getString(R.string.password_answer_modify_success), ToastUtils.TipType.TYPE_GREEN);
                KeyboardUtils.hideSoftInput(PrivacyAlbumSettingActivity.this);
                if (mInEditMode) {
                    restoreDefaultView();
                    mInEditMode = false;
                } else {
                    PrivacyAlbumSettingActivity.this.finish();
                }
            }
            break;
            // Codes 12 and 13 map the server question to a spinner position: mother is 1 and
            // father is 0. setupVerifyMode uses the same positions, so both places must match the
            // order of R.array.pass_protection_ques.
            case 12: {
                mSavedQuestion = getString(R.string.you_mother_name);
                mQuestionSpinner.setSelection(1);
            }
            break;
            case 13: {
                mSavedQuestion = getString(R.string.you_father_name);
                mQuestionSpinner.setSelection(0);
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_album_setting);
        // 解析intent中的参数
        try {
            final Intent intent = getIntent();
            if (intent == null) {
                finish();
                return;
            }
            // When "extra_from" is absent, as with launch(), the source falls back to 26.
            sFromSource = intent.getIntExtra("extra_from", 26);
            mFromPath = intent.getStringExtra("path");
            if (mFromPath == null) {
                finish();
                return;
            }
        } catch (Throwable e) {
            finish();
            return;
        }

        // initSpinner must run first: it creates the spinner that codes 12 and 13 select into, and
        // it loads mFingerPrintEnabled, which initViews reads for the switch state.
        initSpinner();
        initViews();
    }

    /**
     * Besides wiring the spinner, it reloads the fingerprint flag. onNewIntent calls it again to
     * rebuild the adapter.
     */
    private void initSpinner() {
        mFingerPrintEnabled = PrefStore.getInstance().getBoolean("F_R_S", false);
        mQuestionSpinner = (Spinner) findViewById(R.id.sp_question);
        String[] arrest_pass_ques = getResources().getStringArray(R.array.pass_protection_ques);
        ArrayAdapter<String> da = new ArrayAdapter<>(this, R.layout.custom_spinner_item, arrest_pass_ques);
        da.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mQuestionSpinner.setAdapter(da);
        mQuestionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String[] arrest_pass_ques = getResources().getStringArray(R.array.pass_protection_ques);
                // Index i maps directly into the same string array given to the adapter, so
                // mSelectedQuestion holds the displayed text.
                mSelectedQuestion = arrest_pass_ques[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Binds every row, starts the background question fetch, and then picks the visible rows from
     * mFromPath.
     */
    private void initViews() {
        mFingerPrintSwitch = (ImageView) findViewById(R.id.enable_finger_print_switch);
        if (mFingerPrintEnabled)
            mFingerPrintSwitch.setSelected(true);
        mFingerprintHelper = new FingerprintHelper(this);

        mTitleText = (TextView) findViewById(R.id.main_title_tv);

        mBackButton = findViewById(R.id.main_title_back_new_btn);
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(this);
        mOldBackButton = findViewById(R.id.main_title_back_btn);
        mOldBackButton.setVisibility(View.GONE);

        mChangePhoneText = (TextView) findViewById(R.id.tv_change_phone_num);
        if (SecurePhoneManager.hasSecurePhone()) {
            mChangePhoneText.setText(getString(R.string.tv_fix_phone_num));
        }


        mQuestionStatusText = (TextView) findViewById(R.id.tv_set_password_question);
        // Only the first question in the server's list is used. A null response posts 6 and a
        // nonzero retCode is only logged. An empty list reports 82360 and returns, so 82359 is
        // reported only when a question exists.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                GetSecurityProblemResp respSet = SecretQuestionHelper.getSecurityProblem();
                if (respSet == null) {
                    sendMessageWhat(6);
                    return;
                }
                if (respSet.retCode != 0) {
                    Logger.i("PrivacyAlbumSettingActivity", "resp.retCode :" + respSet.retCode);
                    return;
                }
                ArrayList<String> respQuestionList = respSet.questions;
                if (respQuestionList == null || respQuestionList.size() <= 0) {
                    ReportFacade.report(82360);
                    return;
                } else {
                    // Code 10 is posted before 12 or 13, so mHasQuestion is already true when the
                    // spinner is preselected.
                    sendMessageWhat(10);
                    String currQuestion = respQuestionList.get(0);
                    if (currQuestion.equals(getString(R.string.you_mother_name))) {
                        sendMessageWhat(12);
                    } else if (currQuestion.equals(getString(R.string.you_father_name))) {
                        sendMessageWhat(13);
                    }
                }
                ReportFacade.report(82359);

            }
        });
        mQuestionLayout = (RelativeLayout) findViewById(R.id.rl_password_ques_one);
        mQuestionLayout.setOnClickListener(this);
        mAnswerLayout = (RelativeLayout) findViewById(R.id.rl_password_answ_one);
        mAnswerEdit = (EditText) findViewById(R.id.et_password_answ_one);
        mVerifyButton = (Button) findViewById(R.id.btn_verfiy_pass_ans);
        mVerifyButton.setOnClickListener(this);

        mPhoneVerifyLayout = (RelativeLayout) findViewById(R.id.rl_phone_num_verfiy);
        mQuestionVerifyLayout = (RelativeLayout) findViewById(R.id.rl_password_pt_verfiy);
        mQuestionVerifyLayout.setOnClickListener(this);
        mFingerPrintLayout = (RelativeLayout) findViewById(R.id.rl_enable_finger_print);
        mChangeGestureLayout = (RelativeLayout) findViewById(R.id.rl_change_gesture);
        mPasswordProtectLayout = (RelativeLayout) findViewById(R.id.rl_password_pt);
        mPhoneChangeLayout = (RelativeLayout) findViewById(R.id.rl_phone_num_change);
        mPhoneChangeLayout.setOnClickListener(this);

        mChangeGestureLayout.setOnClickListener(this);
        mPasswordProtectLayout.setOnClickListener(this);

        mFingerPrintSwitch.setOnClickListener(this);

        mPhoneVerifyLayout.setOnClickListener(this);


        Logger.i("PrivacyAlbumSettingActivity", "mFromPath: " + mFromPath);
        // "privacy_album_activity" shows the settings list. "gesture_password_activity" is the
        // forgot-password flow, offering phone verification (only when a secure phone is bound)
        // and question verification. Any other path opens the add-question form directly.
        switch (mFromPath) {
            case "privacy_album_activity":
                if (!mFingerprintHelper.isFingerprintAvailable()) {
                    mFingerPrintLayout.setVisibility(View.GONE);
                } else {
                    mFingerPrintLayout.setVisibility(View.VISIBLE);
                }
                mChangeGestureLayout.setVisibility(View.VISIBLE);
                mPasswordProtectLayout.setVisibility(View.VISIBLE);
                mPhoneChangeLayout.setVisibility(View.VISIBLE);
                mTitleText.setText(getString(R.string.privacy_space_set));
                break;
            case "gesture_password_activity":
                mTitleText.setText(getString(R.string.privacy_password_forget));
                if (SecurePhoneManager.hasSecurePhone()) {
                    mPhoneVerifyLayout.setVisibility(View.VISIBLE);
                }
                mQuestionVerifyLayout.setVisibility(View.VISIBLE);
                mPhoneChangeLayout.setVisibility(View.GONE);
                mFromGesture = true;

                break;
            default:
                // With showAnswerUI true and a path other than the gesture one, mInEditMode
                // becomes true, so back from this form restores the settings list.
                setupVerifyMode(true);
                break;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            if (intent == null) {
                finish();
                return;
            }
            sFromSource = intent.getIntExtra("extra_from", 26);
            mFromPath = intent.getStringExtra("path");
            if (mFromPath == null) {
                finish();
                return;
            }
        } catch (Throwable e) {
            finish();
            return;
        }
        initSpinner();
    }

    @Override
    public void onBackPressed() {
        if (mInEditMode) {
            restoreDefaultView();
            mInEditMode = false;
        } else if (mFromGesture) {
            super.onBackPressed();
            mFromGesture = false;
        } else {
            PrivacyAlbumActivity.start(PrivacyAlbumSettingActivity.this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same three-way choice as onBackPressed, so the title back button and the system back
            // key behave alike.
            case R.id.main_title_back_new_btn: {
                if (mInEditMode) {
                    restoreDefaultView();
                    mInEditMode = false;
                } else if (mFromGesture) {
                    super.onBackPressed();
                    mFromGesture = false;

                } else {
                    PrivacyAlbumActivity.start(PrivacyAlbumSettingActivity.this);
                }
            }
            break;
            //修改手势密码
            case R.id.rl_change_gesture: {
                // Clears the same "S_F_D" preference flag that code 8 clears, before opening the
                // gesture change.
                PrefStore.getInstance().putBoolean("S_F_D", false);
                changeGesture(this);
            }
            break;
            //修改密码保护问题
            case R.id.rl_password_pt: {
                showChangeQuestion();
            }
            break;
            case R.id.rl_password_pt_verfiy: {
                setupVerifyMode(false);
            }
            break;
            // The action is chosen from the button's current label: the add text saves, the fix
            // text updates, and any other text verifies. The answer is trimmed, so an answer of
            // only spaces counts as empty and leads to code 3 or 7.
            case R.id.btn_verfiy_pass_ans: {
                final String currQuest = mSelectedQuestion;
                final String currAnswer = mAnswerEdit.getText().toString().trim();
                if (mVerifyButton.getText().equals(getString(R.string.password_protection_add))) {
                    saveQuestionAnswer(currQuest, currAnswer);
                } else if (mVerifyButton.getText().equals(getString(R.string.password_protection_fix))) {
                    updateAnswer(currAnswer);
                } else {/////验证
                    // Verification needs a known question. mHasQuestion is set only after the
                    // background fetch or a save, so tapping before the fetch returns shows this
                    // toast.
                    if (!mHasQuestion) {
                        ToastUtils.showShort(GalleryActionUtils.getString(R.string.has_not_add_password_question), ToastUtils.TipType.TYPE_ORANGE);
                    } else {///已经设置过密保问题
                        verifyAnswer(currQuest, currAnswer);
                    }
                }
            }
            break;
            case R.id.enable_finger_print_switch: {
                toggleFingerPrint();
            }
            break;
            case R.id.rl_phone_num_change:
                // The static sFromType is set before PhoneNumberActivity starts. The change flow
                // is used when a secure phone already exists, and the bind flow otherwise.
                PhoneNumberActivity.sFromType = 1;
                if (SecurePhoneManager.hasSecurePhone()) {
                    PhoneNumberActivity
                            .with(PrivacyAlbumSettingActivity.this)
                            .setChangeCallback(new SecurePhoneActivity.PhoneSetCallback())
                            .setTitle(GalleryActionUtils.getString(R.string.change_secure_phone))
                            .start();

                } else {
                    PhoneNumberActivity
                            .with(PrivacyAlbumSettingActivity.this)
                            .setBindCallback(new SecurePhoneActivity.PhoneSetCallback())
                            .setTitle(GalleryActionUtils.getString(R.string.set_secure_phone))
                            .start();

                }
                break;
            case R.id.rl_phone_num_verfiy:
                // Passes the current secure phone number so the verify flow can check against it.
                PhoneNumberActivity
                        .with(PrivacyAlbumSettingActivity.this)
                        .setVerifyCallback(new GesturePasswordActivity.PhoneVerifyCallback(), SecurePhoneManager.getSecurePhone())
                        .start();

            default:
                break;
        }
    }

    /**
     * Without an existing question, it falls back to the add form. Otherwise it hides every option
     * row and shows the form with the fix label, which routes the button to updateAnswer.
     */
    private void showChangeQuestion() {
        if (!mHasQuestion) {
            setupVerifyMode(true);
        } else {
            mInEditMode = true;
            mPhoneVerifyLayout.setVisibility(View.GONE);
            mQuestionVerifyLayout.setVisibility(View.GONE);
            mPhoneChangeLayout.setVisibility(View.GONE);
            mChangeGestureLayout.setVisibility(View.GONE);
            mPasswordProtectLayout.setVisibility(View.GONE);
            mFingerPrintLayout.setVisibility(View.GONE);
            mAnswerLayout.setVisibility(View.VISIBLE);
            mQuestionLayout.setVisibility(View.VISIBLE);
            mQuestionStatusText.setText(getString(R.string.tv_set_password_question));
            mTitleText.setText(getString(R.string.change_password_pt_ques));
            mVerifyButton.setVisibility(View.VISIBLE);
            mVerifyButton.setText(getString(R.string.password_protection_fix));
        }
    }

    /**
     * An empty answer posts 3 before any network call. It then refetches the stored question and
     * sends only when the server's first question equals the spinner choice. For example, with the
     * server on "father" and the spinner on "mother", a toast is shown and nothing is saved.
     */
    private void updateAnswer(final String answer) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(answer)) {
                    sendMessageWhat(3);
                    return;
                }
                GetSecurityProblemResp respQue = SecretQuestionHelper.getSecurityProblem();
                if (respQue != null) {
                    if (respQue.retCode == 0) {
                        ArrayList<String> respQuestionList = respQue.questions;
                        ArrayList<SecurityProblem> reqQuestionList = new ArrayList<>();
                        if (respQuestionList != null && respQuestionList.size() > 0) {
                            if (!respQuestionList.get(0).equals(mSelectedQuestion)) {
                                ToastUtils.showShort(getString(R.string.has_not_register_current_question), ToastUtils.TipType.TYPE_ORANGE);
                                return;
                            }

                            // The answer change reuses save request 7602 with the server's own
                            // question text. A nonzero save code posts nothing, so the form stays
                            // open.
                            reqQuestionList.add(new SecurityProblem(respQuestionList.get(0), answer));
                            SaveSecurityProblemResp saveResp = (SaveSecurityProblemResp) ProtocolSender.send(7602, new SaveSecurityProblemReq(AccountUtil.getUserInfo(), reqQuestionList), new SaveSecurityProblemResp());
                            Logger.i("PrivacyAlbumSettingActivity", "saveResp Code: " + (saveResp == null ? "error" : saveResp.retCode));
                            if (saveResp != null) {
                                if (saveResp.retCode == 0) {
                                    sendMessageWhat(11);
                                }
                            }
                        }
                    } else {
                        Logger.i("PrivacyAlbumSettingActivity", "respQue.retCode: " + respQue.retCode);
                    }
                } else {
                    sendMessageWhat(6);
                }
            }
        });
    }

    /**
     * Both question and answer must be non-empty, otherwise code 3 is posted. When a question is
     * already known, code 2 is posted and no request is sent. Otherwise request 7602 is sent: 0
     * posts 1, null posts 6, and other codes are only logged.
     */
    private void saveQuestionAnswer(final String question, final String answer) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<SecurityProblem> reqQuestionList = new ArrayList<>();
                if (!TextUtils.isEmpty(question) && !TextUtils.isEmpty(answer)) {
                    reqQuestionList.add(new SecurityProblem(question, answer));

                    if (mHasQuestion) {
                        sendMessageWhat(2);
                    } else {
                        SaveSecurityProblemResp saveResp = (SaveSecurityProblemResp) ProtocolSender.send(7602, new SaveSecurityProblemReq(AccountUtil.getUserInfo(), reqQuestionList), new SaveSecurityProblemResp());
                        if (saveResp != null) {
                            if (saveResp.retCode == 0) {
                                sendMessageWhat(1);
                            } else {
                                Logger.i("PrivacyAlbumSettingActivity", "saveResp Code: " + saveResp.retCode);
                            }
                        } else {
                            sendMessageWhat(6);
                        }
                    }
                } else {
                    sendMessageWhat(3);
                }
            }
        });

    }

    /**
     * Empty input posts 7. Only the answer is sent to the server (request 7604); the question is
     * checked locally against mSavedQuestion, and a mismatch posts 4 without a request.
     */
    private void verifyAnswer(final String question, final String answer) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(question) || TextUtils.isEmpty(answer)) {
                    sendMessageWhat(7);
                    return;
                }

                ArrayList<String> As = new ArrayList<>();
                As.add(answer);
                if (!mSelectedQuestion.equals(mSavedQuestion)) {
                    sendMessageWhat(4);
                    return;
                }
                VerifySecurityProblemResp verifyResp = (VerifySecurityProblemResp) ProtocolSender.send(7604, new VerifySecurityProblemReq(AccountUtil.getUserInfo(), As), new VerifySecurityProblemResp());
                Logger.i("PrivacyAlbumSettingActivity", "verifyResp Code: " + (verifyResp == null ? "error" : verifyResp.retCode));
                if (verifyResp != null) {
                    // A correct answer opens the gesture screen to set a new pattern. With
                    // sFromOtherEntry false, sFromSource becomes 26 and is passed along, replacing
                    // the intent's value.
                    if (verifyResp.retCode == 0) {
                        if (sFromOtherEntry) {
                            sFromSource = 53;
                        } else {
                            sFromSource = 26;
                        }
                        Logger.i("PrivacyAlbumSettingActivity", "mFromSource:" + sFromSource);
                        GesturePasswordActivity.with(PrivacyAlbumSettingActivity.this, sFromSource)
                                .setCallbacks(new GesturePasswordActivity.PatternCallback(), null, null)
                                .start();

                    } else if (verifyResp.retCode == 2 || verifyResp.retCode == 3) {
                        sendMessageWhat(4);
                    } else if (verifyResp.retCode == 4 || verifyResp.retCode == 1) {
                        sendMessageWhat(5);
                    } else {
                        Logger.i("PrivacyAlbumSettingActivity", "unknow error");
                    }
                } else {
                    sendMessageWhat(6);
                }
            }
        });

    }

    /**
     * With showAnswerUI true, it shows the add form and hides the option rows. Edit mode is left
     * off for the gesture path, so back there leaves the screen. With false, it prepares
     * verification: without a known question it posts 9. Otherwise it preselects the spinner from
     * mSavedQuestion and posts 8.
     */
    private void setupVerifyMode(boolean showAnswerUI) {
        mPhoneVerifyLayout.setVisibility(View.GONE);
        mQuestionVerifyLayout.setVisibility(View.GONE);
        mAnswerLayout.setVisibility(View.VISIBLE);
        mQuestionLayout.setVisibility(View.VISIBLE);
        mPhoneChangeLayout.setVisibility(View.GONE);
        if (showAnswerUI) {
            if (!mFromPath.equals("gesture_password_activity")) {
                mInEditMode = true;
            }
            mTitleText.setText(getString(R.string.bind_password_pt_ques));
            mVerifyButton.setText(getString(R.string.password_protection_add));

            mFingerPrintLayout.setVisibility(View.GONE);
            mChangeGestureLayout.setVisibility(View.GONE);
            mPasswordProtectLayout.setVisibility(View.GONE);
        } else {
            if (!mHasQuestion) {
                sendMessageWhat(9);
            } else {
                if (getString(R.string.you_mother_name).equals(mSavedQuestion)) {
                    mQuestionSpinner.setSelection(1);
                } else if (getString(R.string.you_father_name).equals(mSavedQuestion)) {
                    mQuestionSpinner.setSelection(0);
                }
                sendMessageWhat(8);
            }
        }
        // The button is shown in both modes, after the rows above are set.
        mVerifyButton.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the stored preference rather than the cached field, so repeated taps always flip the
     * persisted value. Disabling also cancels the helper. On devices where the helper reports no
     * support, only a toast is shown and the preference is left as it was.
     */
    private void toggleFingerPrint() {
        if (mFingerprintHelper.isFingerprintSupported()) {
            mFingerPrintEnabled = PrefStore.getInstance().getBoolean("F_R_S", false);
            if (mFingerPrintEnabled) {
                mFingerprintHelper.cancel();
                PrefStore.getInstance().putBoolean("F_R_S", false);
                mFingerPrintSwitch.setSelected(false);
                ToastUtils.showShort(getString(R.string.finger_print_has_unable), ToastUtils.TipType.TYPE_ORANGE);
            } else {
                PrefStore.getInstance().putBoolean("F_R_S", true);
                mFingerPrintSwitch.setSelected(true);
                ToastUtils.showShort(getString(R.string.finger_print_has_enable), ToastUtils.TipType.TYPE_GREEN);
            }
        } else {
            ToastUtils.showLong(getString(R.string.finger_print_no_support), ToastUtils.TipType.TYPE_ORANGE);
        }
    }

    /**
     * Does nothing when the activity is no longer valid. On a confirmed pattern, the callback
     * shows a toast and finishes the gesture screen; the other two callbacks are null.
     */
    private void changeGesture(final Activity activity) {
        if (!GalleryActionUtils.isActivityValid(activity)) {
            return;
        }
        GesturePasswordActivity.with(PrivacyAlbumSettingActivity.this, sFromSource)
                .setCallbacks(new GesturePasswordActivity.PatternCallback() {

                    @Override
                    public void onPatternConfirmed(androidx.fragment.app.FragmentActivity fragment, List<LockPatternView.Cell> pattern) {
                        ToastUtils.showShort(getString(R.string.change_done),
                                ToastUtils.TipType.TYPE_GREEN);
                        fragment.finish();
                    }
                }, null, null)
                .start();

    }

    /**
     * Reverses the form: it hides the question rows and button and shows the settings list with
     * the settings title, whatever path opened the screen. The fingerprint row again depends on
     * availability, as in initViews.
     */
    private void restoreDefaultView() {
        mAnswerLayout.setVisibility(View.GONE);
        mQuestionLayout.setVisibility(View.GONE);
        mVerifyButton.setVisibility(View.GONE);

        mPhoneVerifyLayout.setVisibility(View.GONE);
        mQuestionVerifyLayout.setVisibility(View.GONE);
        mTitleText.setText(getString(R.string.privacy_space_set));
        mPhoneChangeLayout.setVisibility(View.VISIBLE);
        if (!mFingerprintHelper.isFingerprintAvailable()) {
            mFingerPrintLayout.setVisibility(View.GONE);
        } else {
            mFingerPrintLayout.setVisibility(View.VISIBLE);
        }
        mChangeGestureLayout.setVisibility(View.VISIBLE);
        mPasswordProtectLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Lets worker threads hand a result code to handleMessage; obtainMessage reuses a pooled
     * Message.
     */
    private void sendMessageWhat(int what) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        mHandler.sendMessage(msg);
    }

    /**
     * No "extra_from" is added, so the new screen uses source 26. FLAG_ACTIVITY_CLEAR_TOP removes
     * activities above an existing instance in the task. A failed start is only printed, and the
     * caller gets no signal.
     */
    public static void launch(final Activity activity, final String from_path) {
        Intent intent = new Intent();
        intent.setClass(activity, PrivacyAlbumSettingActivity.class);
        intent.putExtra("path", from_path);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
