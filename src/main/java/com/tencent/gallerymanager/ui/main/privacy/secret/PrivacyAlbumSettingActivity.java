/*
 * Builds the privacy-space screen, which plays one of three roles picked by the "path" extra.
 * "privacy_album_activity" gives the settings list (fingerprint, gesture change, security
 * question, phone). "gesture_password_activity" gives the forgot-password list (verify by phone or
 * by question). Any other path opens the add-question form directly. Server calls for reading,
 * saving and verifying the security question run on ThreadPoolManager workers and report back
 * through sendStep codes, which handleMessage2 turns into UI changes. Row visibility is switched
 * in place by setupQuestionView, onPasswordProtectionClick and resetToSettings, with
 * returnToSettings recording whether back should restore the settings rows.
 */
package com.tencent.gallerymanager.ui.main.privacy.secret;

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

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.accountsecurity.MobilePhoneHelper;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.biometric.FingerprintHelper;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordActivity;
import com.tencent.gallerymanager.privacygesture.ui.LockPatternView;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.more.SecurePhoneActivity;
import com.tencent.gallerymanager.ui.main.privacy.PrivacyAlbumActivity;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.UiUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.analytics.report.ReportFacade;

import java.util.ArrayList;
import java.util.List;

public class PrivacyAlbumSettingActivity extends BaseFragmentTintBarActivity implements View.OnClickListener  {

    /**
     * Path extra that picks the screen mode in initViews; onCreate and onNewIntent finish the
     * activity when it is null, so the switch on it can rely on a value.
     */
    private String fromPath = null;

    /**
     * Becomes true once the server reports at least one stored question or a save succeeds; it
     * picks between the add and modify forms and between verifying and refusing on submit.
     */
    private boolean questionSet = false;

    private Spinner questionSpinner;

    /**
     * Source id passed to the gesture setup builder, read from "extra_from" with 26 as default;
     * verifyAnswer overwrites it with 53 or 26 before relaunching gesture setup.
     */
    private int fromSource;

    /**
     * Set only in the forgot-password mode, so back and the title back button fall through to the
     * normal back behaviour instead of opening PrivacyAlbumActivity.
     */
    private boolean fromGesture = false;


    /**
     * True while a question form is shown on top of the settings rows; back or a successful save
     * then restores those rows through resetToSettings instead of leaving the screen.
     */
    private boolean returnToSettings = false;

    private ImageView fingerprintSwitch;

    /**
     * Cached copy of the "F_R_S" preference, loaded in initQuestionSpinner so that initViews,
     * which runs after it, can preselect the switch.
     */
    private boolean fingerprintEnabled;

    private RelativeLayout passwordVerifyRow;

    private RelativeLayout phoneVerifyRow;

    private RelativeLayout fingerprintRow;

    /**
     * Question the server holds first, set only by steps 12 and 13 from the startup fetch;
     * verifyAnswer compares the spinner choice against it before any network call.
     */
    private String savedQuestion;



    private RelativeLayout gestureRow;

    private RelativeLayout passwordRow;

    private RelativeLayout phoneChangeRow;

    private RelativeLayout questionRow;

    private RelativeLayout answerRow;

    private EditText answerInput;

    private Button submitButton;

    /**
     * Text of the spinner entry last reported by the selection listener; it stays null until the
     * spinner fires its first selection callback.
     */
    private String selectedQuestion;

    private TextView titleText;

    private TextView changePhoneText;
    private TextView setQuestionText;

    /**
     * Static flag read in verifyAnswer: when true the gesture setup after a correct answer starts
     * with source 53, otherwise with 26.
     */
    public static boolean sSpecialSource = false;

    private View backNewBtn;
    private View backBtn;

    private FingerprintHelper fingerprintHelper;




    //打开手势密码
    private void openChangeGesture(final Activity activity) {
        if (!GalleryActionUtils.checkNetwork(activity)) {
            return;
        }
        GesturePasswordActivity.SetupBuilder builder = GesturePasswordActivity.newSetupBuilder(PrivacyAlbumSettingActivity.this, fromSource);
        builder.setupSetPassword(new GesturePasswordActivity.VerifyListener() {
            @Override
            public void onVerified(FragmentActivity activity, List<LockPatternView.Cell> aList) {
                ToastUtils.showBottomTip(getString(R.string.change_done), ToastUtils.TipType.TYPE_GREEN);
                activity.finish();
            }
        }, null, null);
        builder.start();
    }

    /**
     * Reads "F_R_S" again rather than trusting the cached field, then flips it. Disabling also
     * cancels any pending fingerprint authentication before storing false. On devices the helper
     * reports as unsupported, only a top tip is shown and the preference is left unchanged.
     */
    private void toggleFingerprint() {
        if (fingerprintHelper.isSupported()) {
            fingerprintEnabled = PrefStore.getInstance().getBoolean("F_R_S", false);
            if (fingerprintEnabled) {
                fingerprintHelper.cancelAuth();
                PrefStore.getInstance().putBooleanValue("F_R_S", false);
                fingerprintSwitch.setSelected(false);
                ToastUtils.showBottomTip(getString(R.string.finger_print_has_unable), ToastUtils.TipType.TYPE_ORANGE);
            } else {
                PrefStore.getInstance().putBooleanValue("F_R_S", true);
                fingerprintSwitch.setSelected(true);
                ToastUtils.showBottomTip(getString(R.string.finger_print_has_enable), ToastUtils.TipType.TYPE_GREEN);
            }
        } else {
            ToastUtils.showTopTip(getString(R.string.finger_print_no_support), ToastUtils.TipType.TYPE_ORANGE);
        }
    }

    /**
     * Must run before initViews, which reads fingerprintEnabled. onNewIntent calls it again, which
     * builds a fresh adapter and listener over the same pass_protection_ques array.
     */
    private void initQuestionSpinner() {
        fingerprintEnabled = PrefStore.getInstance().getBoolean("F_R_S", false);
        questionSpinner = findViewById(R.id.sp_question);
        String[] que = getResources().getStringArray(R.array.pass_protection_ques);
        ArrayAdapter<String> mDescriptionAdapter = new ArrayAdapter<>(PrivacyAlbumSettingActivity.this, R.layout.custom_spinner_item, que);
        mDescriptionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        questionSpinner.setAdapter(mDescriptionAdapter);
        questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[] que = getResources().getStringArray(R.array.pass_protection_ques);
                // The position indexes the same resource array the adapter was built from, so
                // position 0 is the first listed question; handleMessage2 and setupQuestionView
                // rely on father at 0 and mother at 1.
                selectedQuestion = que[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Wires every row to this activity's onClick, starts the background question lookup, then
     * shows the rows for the current fromPath.
     */
    private void initViews() {
        fingerprintSwitch = (ImageView) findViewById(R.id.enable_finger_print_switch);
        if (fingerprintEnabled) {
            fingerprintSwitch.setSelected(true);
        }
        fingerprintHelper = new FingerprintHelper(PrivacyAlbumSettingActivity.this);
        titleText = (TextView) findViewById(R.id.main_title_tv);
        backNewBtn = findViewById(R.id.main_title_back_new_btn);
        backNewBtn.setVisibility(View.VISIBLE);
        backNewBtn.setOnClickListener(this);
        backBtn = findViewById(R.id.main_title_back_btn);
        backBtn.setVisibility(View.GONE);

        changePhoneText = (TextView) findViewById(R.id.tv_change_phone_num);
        // With a phone already bound, the row's label is switched to the tv_fix_phone_num text;
        // otherwise the layout's own label stays.
        if (MobilePhoneHelper.isPhoneBound()) {
            changePhoneText.setText(getString(R.string.tv_fix_phone_num));
        }
        setQuestionText = (TextView)findViewById(R.id.tv_set_password_question);
        // Worker fetch of the stored questions. If the list has at least one entry, code 10 is
        // posted, plus 12 or 13 when the first entry equals the mother or father string. For
        // example, a list starting with the father string posts 10 then 13, so questionSet becomes
        // true and savedQuestion becomes father with the spinner at position 0. A null response
        // posts the network-error step; a nonzero retCode posts nothing.
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                GetSecurityProblemResp respQue = PrivacyFingerPrintPrompt.requestSecurityProblem();
                if (respQue != null) {
                    if (respQue.retCode == 0) {
                        ArrayList<String> que = respQue.questions;
                        if (que != null && que.size() > 0) {
                            sendStep(10);
                            String firtstQuestion = que.get(0);
                            if (firtstQuestion.equals(getString(R.string.you_mother_name))) {
                                sendStep(12);
                            } else if (firtstQuestion.equals(getString(R.string.you_father_name))) {
                                sendStep(13);
                            }
                            ReportFacade.report(82359);
                        } else {
                            ReportFacade.report(82360);
                        }
                    } else {
                        String msg = "resp.retCode :" + respQue.retCode;
                    }
                } else {
                    sendStep(6);
                }
            }
        });


        questionRow = (RelativeLayout) findViewById(R.id.rl_password_ques_one);
        questionRow.setOnClickListener(this);
        answerRow = (RelativeLayout) findViewById(R.id.rl_password_answ_one);
        answerInput = (EditText) findViewById(R.id.et_password_answ_one);
        submitButton = (Button) findViewById(R.id.btn_verfiy_pass_ans);
        submitButton.setOnClickListener(this);
        phoneVerifyRow = (RelativeLayout) findViewById(R.id.rl_phone_num_verfiy);
        passwordVerifyRow = (RelativeLayout) findViewById(R.id.rl_password_pt_verfiy);
        passwordVerifyRow.setOnClickListener(this);
        fingerprintRow = (RelativeLayout) findViewById(R.id.rl_enable_finger_print);

        gestureRow = (RelativeLayout) findViewById(R.id.rl_change_gesture);
        passwordRow = (RelativeLayout) findViewById(R.id.rl_password_pt);
        phoneChangeRow = (RelativeLayout) findViewById(R.id.rl_phone_num_change);
        phoneChangeRow.setOnClickListener(this);
        gestureRow.setOnClickListener(this);
        passwordRow.setOnClickListener(this);

        fingerprintSwitch.setOnClickListener(this);
        phoneVerifyRow.setOnClickListener(this);
        String msg = "mFromPath: " + fromPath;
        // fromPath is non-null here because onCreate finishes the activity before initViews when
        // it is missing.
        switch (fromPath) {
            case "privacy_album_activity":
                // The fingerprint row is offered only when the helper reports enrolled
                // fingerprints; resetToSettings repeats this same check.
                if (!fingerprintHelper.hasEnrolledFingerprints()) {
                    fingerprintRow.setVisibility(View.GONE);
                } else {
                    fingerprintRow.setVisibility(View.VISIBLE);
                }
                gestureRow.setVisibility(View.VISIBLE);
                passwordRow.setVisibility(View.VISIBLE);
                phoneChangeRow.setVisibility(View.VISIBLE);
                titleText.setText(getString(R.string.privacy_space_set));
                break;
            case "gesture_password_activity":
                titleText.setText(getString(R.string.privacy_password_forget));
                // The phone-verify row appears only with a bound phone; the question-verify row
                // always appears in this mode.
                if(MobilePhoneHelper.isPhoneBound()) {
                    phoneVerifyRow.setVisibility(View.VISIBLE);
                }
                passwordVerifyRow.setVisibility(View.VISIBLE);
                phoneChangeRow.setVisibility(View.GONE);
                fromGesture = true;
                break;
            default:
                // Any other path goes straight to the add-question form, and because the path is
                // not the gesture one, returnToSettings is set so back reveals the settings rows.
                setupQuestionView(true);
                break;
        }


    }

    /**
     * Launches this screen with the given path and no "extra_from", so fromSource falls back to
     * 26. CLEAR_TOP removes activities above an existing instance in the task. Start failures are
     * caught and printed so the caller keeps running.
     */
    public static void start(Activity activity,String fromPath){
        Intent intent =new Intent();
        intent.setClass(activity,PrivacyAlbumSettingActivity.class);
        intent.putExtra("path",fromPath);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_album_setting);
        try {
            Intent intent = getIntent();
            if (intent == null) {
                finish();
                return;
            }
            fromSource = intent.getIntExtra("extra_from", 26);
            fromPath = intent.getStringExtra("path");
            if (fromPath == null) {
                finish();
                return;
            }
        } catch (Throwable t) {
            //没有传入有效参数，直接finish，防止崩溃
            finish();
            return;
        }

        initQuestionSpinner();
        initViews();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            if (intent == null) {
                finish();
                return;
            }
            fromSource = intent.getIntExtra("extra_from", 26);
            fromPath = intent.getStringExtra("path");
            if (fromPath == null) {
                finish();
                return;
            }
        } catch (Throwable t) {
            //没有传入有效参数，直接finish，防止崩溃
            finish();
            return;
        }
        initQuestionSpinner();
    }

    /**
     * Step codes posted by sendStep and matched in handleMessage2; 10 is posted whenever the
     * server lists any question, and 12 and 13 name which one it lists first.
     */
    private static final int SAVE_SUCCESS = 1;

    private static final int ADD_QUESTION = 2;

    private static final int ANSWER_IS_NULL = 3;

    private static final int ANSWER_IS_WRONG = 4;

    private static final int ANSWER_ENCRIPTED_IS_NULL = 5;

    private static final int CONNECT_SERVER_ERROR = 6;

    private static final int VERIFY_ANSER_EMPTY = 7;

    private static final int QUESTION_ALREADY_SET = 8;

    private static final int VERIFY_SUCCESS = 9;

    private static final int GET_MOTHER_QUESTION = 10;

    private static final int SAVE_SUCCESS_MODIFY = 11;

    private static final int GET_MOTHER_QUESTION_ONE = 12;

    private static final int GET_FATHER_QUESTION_ONE = 13;

    /**
     * Posts the code on the inherited handler, letting worker threads hand results to
     * handleMessage2 instead of touching views themselves.
     */
    private void sendStep(int step) {
        Message msg = handler.obtainMessage();
        msg.what = step;
        handler.sendMessage(msg);
    }

    //保存问题
    private void saveQuestion(final String question, final String answer) {
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {

                if (!TextUtils.isEmpty(question) && !TextUtils.isEmpty(answer)) {
                    ArrayList<SecurityProblem> list = new ArrayList<>();
                    list.add(new SecurityProblem(question, answer));
                    if (questionSet) {
                        sendStep(ADD_QUESTION);
                    } else {
                        SaveSecurityProblemResp saveResp = (SaveSecurityProblemResp) SharkSender.sendData(7602,
                                new SaveSecurityProblemReq(DeviceInfoUtil.getGuid(),list),new SaveSecurityProblemResp());
                        if (saveResp != null) {
                            if (saveResp.retCode == 0) {
                                sendStep(SAVE_SUCCESS);
                            } else {
                                String msg = "saveResp Code: " + saveResp.retCode;
                            }
                        } else {
                            sendStep(CONNECT_SERVER_ERROR);
                        }
                    }
                } else {
                    sendStep(ANSWER_IS_NULL);
                }
            }
        });
    }

    //检查答案并保存。
    private void checkAnswerAndSave(final String answer) {
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(answer)) {
                    sendStep(ANSWER_IS_NULL);
                } else {
                    GetSecurityProblemResp respQue = PrivacyFingerPrintPrompt.requestSecurityProblem();
                    if (respQue != null) {
                        if (respQue.retCode == 0) {
                            ArrayList<String> que = respQue.questions;
                            ArrayList<SecurityProblem> list = new ArrayList<>();
                            if (que != null && que.size() > 0) {
                                String firtstQuestion = que.get(0);
                                if (firtstQuestion.equals(selectedQuestion)) {
                                    list.add(new SecurityProblem(firtstQuestion, answer));
                                    SaveSecurityProblemResp saveResp = (SaveSecurityProblemResp) SharkSender.sendData(7602,
                                            new SaveSecurityProblemReq(DeviceInfoUtil.getGuid(),list),new SaveSecurityProblemResp());
                                    String msg = "saveResp Code: " + (saveResp == null ? "error" : saveResp.retCode);
                                    if (saveResp != null && saveResp.retCode == 0) {
                                        sendStep(SAVE_SUCCESS_MODIFY);
                                    }
                                } else {
                                    ToastUtils.showBottomTip(getString(R.string.has_not_register_current_question), ToastUtils.TipType.TYPE_ORANGE);
                                }
                            }
                        } else {
                            String msg = "respQue.retCode: " + respQue.retCode;
                        }
                    } else {
                        sendStep(CONNECT_SERVER_ERROR);
                    }
                }
            }
        });
    }

    /**
     * With true, it shows the add form, labelling the submit button with password_protection_add
     * and hiding the settings rows. With false, it shows the verify form, preselects the spinner
     * entry for savedQuestion and posts QUESTION_ALREADY_SET. When no question is known, the false
     * branch posts code 9, for which handleMessage2 has only its default branch.
     */
    private void setupQuestionView(boolean isNewQuestion) {
        phoneVerifyRow.setVisibility(View.GONE);
        passwordVerifyRow.setVisibility(View.GONE);
        answerRow.setVisibility(View.VISIBLE);
        questionRow.setVisibility(View.VISIBLE);
        phoneChangeRow.setVisibility(View.GONE);
        if (isNewQuestion) {
            // In forgot-password mode, back must leave the screen rather than show settings rows,
            // so the flag is set only for other paths.
            if (!fromPath.equals("gesture_password_activity")) {
                returnToSettings = true;
            }
            titleText.setText(getString(R.string.bind_password_pt_ques));
            submitButton.setText(getString(R.string.password_protection_add));
            fingerprintRow.setVisibility(View.GONE);
            gestureRow.setVisibility(View.GONE);
            passwordRow.setVisibility(View.GONE);
        } else {

            if (!questionSet) {
                sendStep(VERIFY_SUCCESS);
            } else {
                if (getString(R.string.you_mother_name).equals(savedQuestion)) {
                    questionSpinner.setSelection(1);
                } else if (getString(R.string.you_father_name).equals(savedQuestion)) {
                    questionSpinner.setSelection(0);

                }
                sendStep(QUESTION_ALREADY_SET);

            }
        }

        submitButton.setVisibility(View.VISIBLE);

    }

    /**
     * Verifies the typed answer for the forgot-password flow. Empty input posts
     * VERIFY_ANSER_EMPTY. A spinner choice different from savedQuestion is rejected locally as a
     * wrong answer. Otherwise only the answer is sent with command 7604, since the server matches
     * it against its own stored question.
     */
    private void verifyAnswer(final String question, final String answer) {
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {

                if (!TextUtils.isEmpty(question) && !TextUtils.isEmpty(answer)) {
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(answer);
                    if (!selectedQuestion.equals(savedQuestion)) {
                        sendStep(ANSWER_IS_WRONG);
                    } else {
                        VerifySecurityProblemResp verifyResp = (VerifySecurityProblemResp) SharkSender.sendData(7604,
                                new VerifySecurityProblemReq(DeviceInfoUtil.getGuid(),list),new VerifySecurityProblemResp());
                        String msg = "verifyResp Code: " + (verifyResp == null ? "error" : verifyResp.retCode);
                        if (verifyResp != null) {
                            // retCode 0 relaunches gesture setup; 2 and 3 count as a wrong answer;
                            // 1 and 4 show the no-question tip; any other code posts nothing.
                            switch (verifyResp.retCode) {
                                case 0:
                                    if(sSpecialSource){
                                        // The value is assigned to the field, so later gesture
                                        // launches from this screen also use it.
                                        fromSource = 53;
                                    }else{
                                        fromSource = 26;
                                    }
                                    msg = "mFromSource:" + fromSource;
                                    GesturePasswordActivity.SetupBuilder builder = GesturePasswordActivity.newSetupBuilder(PrivacyAlbumSettingActivity.this, fromSource);
                                    builder.setupSetPassword(new GesturePasswordActivity.VerifyListener(), null, null);
                                    builder.start();
                                    break;
                                case 2:
                                case 3:
                                    sendStep(ANSWER_IS_WRONG);
                                    break;
                                case 4:
                                case 1:
                                    sendStep(ANSWER_ENCRIPTED_IS_NULL);
                                    break;
                            }

                        } else {
                            sendStep(CONNECT_SERVER_ERROR);
                        }
                    }

                } else {
                    sendStep(VERIFY_ANSER_EMPTY);
                }
            }
        });
    }

    @Override
    public void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        switch (msg.what) {
            case SAVE_SUCCESS:
                questionSet = true;
                // Records in "H_S_P_P" that a question now exists, then returns to the settings
                // rows when the form was opened over them, otherwise closes the screen.
                PrefStore.getInstance().putBooleanValue("H_S_P_P",true);
                ToastUtils.showTopTip(GalleryActionUtils.getStringRes(R.string.add_password_question_success), ToastUtils.TipType.TYPE_GREEN);
                UiUtils.hideKeyboard(this);
                setQuestionText.setText(getString(R.string.tv_set_password_question));
                if (returnToSettings) {
                    resetToSettings();
                    returnToSettings = false;
                } else {
                    finish();
                }
                break;
            case ADD_QUESTION:
                // Reached when a question already exists, so nothing was saved; only the input is
                // cleared and questionSet is confirmed.
                answerInput.setText("");
                questionSet = true;
                ToastUtils.showTopTip(GalleryActionUtils.getStringRes(R.string.has_add_password_question), ToastUtils.TipType.TYPE_ORANGE);
                break;
            case ANSWER_IS_NULL:
                ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.input_answer_please), ToastUtils.TipType.TYPE_ORANGE);
                break;
            case ANSWER_IS_WRONG:
                answerInput.setText("");
                ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.answer_is_wrong), ToastUtils.TipType.TYPE_ORANGE);
                break;
            case ANSWER_ENCRIPTED_IS_NULL:
                answerInput.setText("");
                ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.has_not_add_password_question), ToastUtils.TipType.TYPE_ORANGE);
                break;
            case CONNECT_SERVER_ERROR:
                ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.check_network), ToastUtils.TipType.TYPE_ORANGE);
                break;
            case VERIFY_ANSER_EMPTY:
                ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.input_answer_please), ToastUtils.TipType.TYPE_ORANGE);
                break;

            case QUESTION_ALREADY_SET:
                // Clears "S_F_D", the same preference the gesture-change row clears, and retitles
                // the screen for verification.
                PrefStore.getInstance().putBooleanValue("S_F_D",false);
                questionSet = true;
                titleText.setText(getString(R.string.privacy_verify_password_protection));
                break;
            case GET_MOTHER_QUESTION:
                // Code 10 arrives whenever the server listed any question, so it only marks the
                // question as set and updates the row label.
                questionSet = true;
                setQuestionText.setText(getString(R.string.tv_set_password_question));
                break;
            case GET_FATHER_QUESTION_ONE:
                // Keeps savedQuestion and the spinner in step with the fetched first question:
                // father at position 0 here, mother at position 1 below.
                savedQuestion = getString(R.string.you_father_name);
                questionSpinner.setSelection(0);
                break;
            case SAVE_SUCCESS_MODIFY:
                answerInput.setText("");
                ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.password_answer_modify_success), ToastUtils.TipType.TYPE_GREEN);
                UiUtils.hideKeyboard(this);
                if (returnToSettings) {
                    resetToSettings();
                    returnToSettings = false;
                } else {
                    finish();
                }
                break;
            case GET_MOTHER_QUESTION_ONE:
                savedQuestion = getString(R.string.you_mother_name);
                questionSpinner.setSelection(1);
                break;
            default:
                break;
        }
    }

    /**
     * Restores the settings mode shown by initViews: it hides the form and verify rows and shows
     * the settings rows, with fingerprint gated on enrollment. The answer text is not cleared
     * here.
     */
    private void resetToSettings() {
        answerRow.setVisibility(View.GONE);
        questionRow.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        phoneVerifyRow.setVisibility(View.GONE);
        passwordVerifyRow.setVisibility(View.GONE);
        titleText.setText(getString(R.string.privacy_space_set));
        phoneChangeRow.setVisibility(View.VISIBLE);
        if (!fingerprintHelper.hasEnrolledFingerprints()) {
            fingerprintRow.setVisibility(View.GONE);
        } else {
            fingerprintRow.setVisibility(View.VISIBLE);
        }
        gestureRow.setVisibility(View.VISIBLE);
        passwordRow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (returnToSettings) {
            resetToSettings();
            returnToSettings = false;
        } else if (fromGesture) {
            super.onBackPressed();
            fromGesture = false;
        } else {
            PrivacyAlbumActivity.start(this);
        }
    }

    /**
     * Without a stored question, this opens the add form. Otherwise it opens the modify form,
     * labelled with the password_protection_fix string, and sets returnToSettings so back restores
     * the list.
     */
    private void onPasswordProtectionClick() {
        //密保问题
        if (!questionSet) {
            setupQuestionView(true);
        } else {
            returnToSettings = true;
            phoneVerifyRow.setVisibility(View.GONE);
            passwordVerifyRow.setVisibility(View.GONE);
            phoneChangeRow.setVisibility(View.GONE);
            gestureRow.setVisibility(View.GONE);
            passwordRow.setVisibility(View.GONE);
            fingerprintRow.setVisibility(View.GONE);
            answerRow.setVisibility(View.VISIBLE);
            questionRow.setVisibility(View.VISIBLE);
            setQuestionText.setText(getString(R.string.tv_set_password_question));

            titleText.setText(getString(R.string.change_password_pt_ques));
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setText(getString(R.string.password_protection_fix));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_title_back_new_btn:
                if (returnToSettings) {
                    resetToSettings();
                    returnToSettings = false;
                } else if (fromGesture) {
                    super.onBackPressed();
                    fromGesture = false;
                } else {
                    PrivacyAlbumActivity.start(this);
                }
                break;

            case R.id.enable_finger_print_switch:
                //切换状态时修改UI状态，并保存到pref
                toggleFingerprint();
                break;
            case R.id.rl_change_gesture:
                // Clears "S_F_D" before starting the gesture change, the same value
                // QUESTION_ALREADY_SET writes.
                PrefStore.getInstance().putBooleanValue("S_F_D", false);
                openChangeGesture(PrivacyAlbumSettingActivity.this);
                break;
            case R.id.rl_password_pt:
                onPasswordProtectionClick();
                break;
            case R.id.btn_verfiy_pass_ans:
                // The button label picks the action: the add label saves, the
                // password_protection_fix label modifies, and any other label means verify mode,
                // which is refused when no question is known.
                String question = selectedQuestion;
                // Trimmed, so an answer of only spaces counts as empty in all three flows.
                String answer = answerInput.getText().toString().trim();
                if (submitButton.getText().equals(getString(R.string.password_protection_add))) {
                    saveQuestion(question, answer);
                } else if (submitButton.getText().equals(getString(R.string.password_protection_fix))) {
                    checkAnswerAndSave(answer);
                } else if (!questionSet) {
                    ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.has_not_add_password_question),
                            ToastUtils.TipType.TYPE_ORANGE);
                } else {
                    verifyAnswer(question, answer);
                }
                break;
            case R.id.rl_password_pt_verfiy:
                setupQuestionView(false);
                break;
            case R.id.rl_phone_num_change:
                // entryMode is set to 1 before either launch. A bound phone opens rebinding with
                // the currently bound number; otherwise it opens first-time binding.
                PhoneNumberActivity.entryMode = 1;
                if(MobilePhoneHelper.isPhoneBound()){
                    PhoneNumberActivity.Launcher launcher = PhoneNumberActivity.builder(this);
                    launcher.forPhoneRebind(new SecurePhoneActivity.BindDoneCallback(), MobilePhoneHelper.syncBoundPhone());
                    launcher.setTitle(GalleryActionUtils.getStringRes(R.string.change_secure_phone));
                    launcher.launch();
                }else {
                    PhoneNumberActivity.Launcher  launcher = PhoneNumberActivity.builder(this);
                    launcher.forPhoneBindOnly(new SecurePhoneActivity.BindDoneCallback());
                    launcher.setTitle(GalleryActionUtils.getStringRes(R.string.set_secure_phone));
                    launcher.launch();
                }
                break;
            case R.id.rl_phone_num_verfiy:
                // Used from forgot-password mode; it verifies the bound number, with
                // GesturePasswordActivity.PhoneSetupListener receiving the result.
                PhoneNumberActivity.Launcher launcher = PhoneNumberActivity.builder(this);
                launcher.forPhoneVerify(new GesturePasswordActivity.PhoneSetupListener(), MobilePhoneHelper.syncBoundPhone());
                launcher.launch();
                break;
            default:
                break;
        }
    }


}
