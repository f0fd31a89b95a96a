/*
 * Runs an appeal flow for a phone number. On creation it asks VerifyApi for the user's push status
 * and, from the returned IsPush value, shows either a result page (types 0, 1, 2) or an upload
 * form (type 3) inside one content frame. The form collects a name, an old number, an ID number
 * and two photos. Picked photo paths are stored as tags on the two image views, and those tags are
 * the state shared between picking and submitting. Submitting first checks the old number, then
 * reports the person data, and on success reloads the status so the page follows the server's
 * answer.
 */
package com.tencent.gallerymanager.business.numberappeal.ui;

import BELVELIA.CheckIsPushResp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.glide.RoundedTransformation;
import com.tencent.gallerymanager.verify.PersonInfo;
import com.tencent.gallerymanager.verify.VerifyApi;
import com.tencent.gallerymanager.verify.callback.FailMessageCallback;
import com.tencent.gallerymanager.verify.callback.OldPhoneCallback;
import com.tencent.gallerymanager.verify.callback.PushCallback;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.more.SecurePhoneActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.util.UIUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 申诉页面
 */
public class NumberAppealActivity extends BaseFragmentTintBarActivity {
    private TextView titleText;
    private FrameLayout contentFrame;
    /**
     * The error, input and image views below belong to the upload page and stay null until
     * createUploadView runs. The validators and showCommitError use them directly, so they are
     * reached only after the form has been shown.
     */
    private View nameErrorView;
    private View oldNumErrorView;
    private View idErrorView;
    private View photoErrorView;
    private EditText nameInput;
    private EditText oldNumInput;
    private EditText idInput;
    /**
     * The tags of these two views hold the picked photo paths. A non-null tag on both is what
     * arePhotosSelected treats as a complete photo set.
     */
    ImageView idInfoImage;
    ImageView idGhImage;

    /**
     * These patterns are compiled again on every validation call. A pattern that fails to compile
     * makes its matcher method return false rather than throw.
     */
    private String idPattern = "";
    private String oldNumPattern = "";

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity context, such as
     * an application context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, NumberAppealActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before loadPushStatus, because showPage uses titleText and
        // contentFrame, which are assigned during view setup.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_appeal);
        initViews();
        loadPushStatus();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        initTitleBar();
        contentFrame = (FrameLayout) findViewById(R.id.number_appeal_content);
    }

    /**
     * Only the new back button is shown and wired to clickListener. The title text is hidden here,
     * and showPage later decides whether to show it.
     */
    private void initTitleBar() {
        View tempBtn = findViewById(R.id.main_title_back_new_btn);
        tempBtn.setVisibility(View.VISIBLE);
        tempBtn.setOnClickListener(clickListener);
        tempBtn = findViewById(R.id.main_title_back_btn);
        tempBtn.setVisibility(View.GONE);
        tempBtn = findViewById(R.id.function_btn_layout);
        tempBtn.setVisibility(View.GONE);
        titleText = (TextView) findViewById(R.id.main_title_tv);
        titleText.setVisibility(View.GONE);
        tempBtn = findViewById(R.id.main_title_more_tv);
        tempBtn.setVisibility(View.GONE);
    }

    /**
     * Each call inflates a fresh form and rebinds every field to the new views. Rebuilding the
     * page therefore drops earlier input and photo tags. All tappable parts share clickListener,
     * which dispatches on view id.
     */
    private View createUploadView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_number_appeal_upload, null);
        nameErrorView = view.findViewById(R.id.number_appeal_name_error);
        oldNumErrorView = view.findViewById(R.id.number_appeal_old_num_error);
        idErrorView = view.findViewById(R.id.number_appeal_id_error);
        photoErrorView = view.findViewById(R.id.number_appeal_upload_photo_error);
        nameInput = (EditText) view.findViewById(R.id.number_appeal_et_name);
        oldNumInput = (EditText) view.findViewById(R.id.number_appeal_et_old_num);
        idInput = (EditText) view.findViewById(R.id.number_appeal_et_id);
        View llIdInfo = view.findViewById(R.id.number_appeal_ll_id_info);
        View llIdGh = view.findViewById(R.id.number_appeal_ll_id_gh);
        View flSeeIdInfo = view.findViewById(R.id.number_appeal_fl_see_info);
        View flSeeIdGh = view.findViewById(R.id.number_appeal_fl_see_gh);
        View uploadBtn = view.findViewById(R.id.number_appeal_upload_btn);
        idInfoImage = (ImageView) view.findViewById(R.id.number_appeal_iv_id_info);
        idGhImage = (ImageView) view.findViewById(R.id.number_appeal_iv_id_gh);
        llIdInfo.setOnClickListener(clickListener);
        llIdGh.setOnClickListener(clickListener);
        flSeeIdInfo.setOnClickListener(clickListener);
        flSeeIdGh.setOnClickListener(clickListener);
        uploadBtn.setOnClickListener(clickListener);
        return view;
    }

    /**
     * The form is always shown as page 3, whatever value is passed in.
     */
    private void showUploadPage(int isPush) {

        showPage(3, "", "");
    }

    /**
     * pageType comes from the server's IsPush value. Types 0 to 2 show the title and a result
     * view, and differ only in the view's content and the reported item. Type 3 hides the title
     * and shows the form. Any other value changes nothing, so on the first load the frame stays
     * empty.
     */
    private void showPage(int pageType, String name, String time) {
        switch (pageType) {
            case 0:
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(R.string.number_appeal_title);
                contentFrame.removeAllViews();
                View resultViewS = createResultView(pageType, name, time);
                contentFrame.addView(resultViewS);
                ReportFacade.addItem(83668);
                break;
            case 1:
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(R.string.number_appeal_title);
                contentFrame.removeAllViews();
                View resultView = createResultView(pageType, name, time);
                contentFrame.addView(resultView);
                ReportFacade.addItem(83667);
                break;
            case 2:
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(R.string.number_appeal_title);
                contentFrame.removeAllViews();
                View resultViewWaitVerify = createResultView(pageType, name, time);
                contentFrame.addView(resultViewWaitVerify);
                ReportFacade.addItem(83671);
                break;
            case 3:
                titleText.setVisibility(View.GONE);
                contentFrame.setVisibility(View.VISIBLE);
                contentFrame.removeAllViews();
                View uploadView = createUploadView();
                contentFrame.addView(uploadView);
                ReportFacade.addItem(83662);
                break;
            default:
                break;
        }
    }

    /**
     * One listener serves the title bar, the form and the result views. Each branch is chosen by
     * the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.main_title_back_new_btn: {
                    finish();
                }
                break;
                case R.id.number_appeal_ll_id_info: {
                    pickPhoto(1);
                }
                break;
                case R.id.number_appeal_ll_id_gh: {
                    pickPhoto(2);
                }
                break;
                // collectAppealData returns null when any field fails. In that case nothing is
                // sent, but the error views have already been updated to show every failing field.
                case R.id.number_appeal_upload_btn: {
                    ReportFacade.addItem(83663);
                    PersonInfo person = collectAppealData();
                    if (person != null) {
                        commitAppeal(person);
                    }
                }
                break;
                case R.id.number_appeal_result_btn: {
                    // The tag is the pageType set in createResultView. For example, a type 1
                    // result button falls to the last branch and just finishes. Type 2 reopens the
                    // form.
                    if (view.getTag() != null && view.getTag() instanceof Integer) {
                        int state = (int) view.getTag();
                        if (state == 0) {
                            ReportFacade.addItem(83669);
                            // For type 0, PhoneNumberActivity is launched to change the secure
                            // phone. Once binding is confirmed, the callback posts finish to the
                            // UI thread so this screen closes as well.
                            PhoneNumberActivity.entryMode = 2;
                            PhoneNumberActivity.Launcher launcher = PhoneNumberActivity.builder(NumberAppealActivity.this);
                            launcher.setCallback(new SecurePhoneActivity.BindDoneCallback() {
                                @Override
                                public void onConfirm(Activity activity, String school, String schoolId) {
                                    super.onConfirm(activity, school, schoolId);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    });
                                }
                            });
                            launcher.setTitle(UIUtil.getStringById(R.string.change_secure_phone));
                            launcher.launch();
                        } else if (state == 2) {
                            ReportFacade.addItem(83672);
                            showUploadPage(3);
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
                break;
                case R.id.number_appeal_result_sub_btn: {
                    finish();
                }
                break;
            }
        }
    };


    /**
     * Builds the result page for types 0, 1 and 2. The tapped button's type is kept as a tag on
     * both buttons for clickListener. Only type 1 shows the time row, filled from the time
     * argument. Only type 0 shows the secondary button. The name is inserted into the chosen
     * content string with String.format. For any other type the inflated layout keeps its
     * defaults.
     */
    private View createResultView(int pageType, String name, String time) {
        View view = LayoutInflater.from(NumberAppealActivity.this).inflate(R.layout.activity_number_appeal_result, null);
        ImageView icon = (ImageView) view.findViewById(R.id.number_appeal_result_icon);
        TextView resultTitle = (TextView) view.findViewById(R.id.number_appeal_result_title);
        TextView resultContent = (TextView) view.findViewById(R.id.number_appeal_result_content);
        Button resultBtn = (Button) view.findViewById(R.id.number_appeal_result_btn);
        TextView resultBtnSub = (TextView) view.findViewById(R.id.number_appeal_result_sub_btn);
        View resultTimeView = view.findViewById(R.id.number_appeal_result_time_view);
        TextView resultTime = (TextView) view.findViewById(R.id.number_appeal_result_time);
        resultBtn.setOnClickListener(clickListener);
        resultBtnSub.setOnClickListener(clickListener);
        resultBtn.setTag(pageType);
        resultBtnSub.setTag(pageType);
        if (pageType == 1) {
            icon.setVisibility(View.GONE);
            resultTitle.setText(R.string.number_appeal_wait_pass);
            resultTitle.setTextColor(Color.BLACK);
            resultContent.setText(String.format(getResources().getString(R.string.number_appeal_result_content), name));
            resultTimeView.setVisibility(View.VISIBLE);
            resultTime.setText(time);
            resultBtn.setText(R.string.number_appeal_wait_pass_btn);
            resultBtn.setBackgroundResource(R.drawable.number_appeal_upload_btn_shape);
            resultBtnSub.setVisibility(View.INVISIBLE);
        } else if (pageType == 2) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(R.mipmap.num_appeal_error_icon);
            resultTitle.setText(R.string.number_appeal_no_pass);
            resultTitle.setTextColor(Color.parseColor(""));
            resultContent.setText(String.format(getResources().getString(R.string.number_appeal_result_no_pass_content), name));
            resultTimeView.setVisibility(View.GONE);
            resultBtn.setText(R.string.number_appeal_no_pass_btn);
            resultBtn.setBackgroundResource(R.drawable.number_appeal_result_no_pass_btn_shape);
            resultBtnSub.setVisibility(View.INVISIBLE);
        } else if (pageType == 0) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(R.mipmap.num_appeal_ok_icon);
            resultTitle.setText(R.string.number_appeal_result_pass);
            resultTitle.setTextColor(Color.parseColor(""));
            resultContent.setText(String.format(getResources().getString(R.string.number_appeal_result_pass_content), name));
            resultTimeView.setVisibility(View.GONE);
            resultBtn.setText(R.string.number_appeal_pass_btn);
            resultBtnSub.setText(R.string.number_appeal_wait_pass_btn_sub);
            resultBtn.setBackgroundResource(R.drawable.number_appeal_result_pass_btn_shape);
            resultBtnSub.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void loadPushStatus() {
        // A loading dialog covers the request. It is dismissed in every branch of the callback.
        showLoading(getString(R.string.number_appeal_data_loading));
        VerifyApi.checkPush(this, new PushCallback() {
            @Override
            public void onPushChecked(final CheckIsPushResp result) {
                // View work happens inside runOnUiThread because the callback may arrive on
                // another thread. A null result and a non-zero ret give the same error toast and
                // leave the current page in place.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        if (result != null) {
                            String logInfo = "" + result.ret + " IsPush：" + result.IsPush;
                            if (result.ret == 0) {
                                // Example: ret 0 with IsPush 3 opens the upload form. IsPush 1
                                // shows the waiting page with Username and PushTime.
                                showPage(result.IsPush, result.Username, result.PushTime);
                            } else {
                                Toast.makeText(getBaseContext(), R.string.number_appeal_check_error, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getBaseContext(), R.string.number_appeal_check_error, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Uses Matcher.matches, so the whole ID string must fit the pattern, not just part of it. Any
     * exception, including a pattern syntax error, is caught and gives false, which marks the
     * field invalid.
     */
    private boolean matchesIdPattern(String idNum) {
        try {
            Pattern p = Pattern.compile(idPattern);
            Matcher m = p.matcher(idNum);
            return m.matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both image views must exist and both must carry a tag. Tags are set only in pickPhoto, after
     * a non-empty path is chosen.
     */
    private boolean arePhotosSelected() {
        return idInfoImage != null
                && idInfoImage.getTag() != null
                && idGhImage != null && idGhImage.getTag() != null;
    }

    /**
     * A valid name is non-empty and at most 10 chars by String.length, which counts UTF-16 units.
     * An 11-char name, or an empty field, fails.
     */
    private boolean isNameValid(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        if (name.length() > 10) {
            return false;
        }
        return true;
    }

    /**
     * Works the same way as the ID check: a full-string match, with any exception treated as no
     * match.
     */
    private boolean matchesOldNumPattern(String oldNum) {
        try {
            Pattern p = Pattern.compile(oldNumPattern);
            Matcher m = p.matcher(oldNum);
            return m.matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shared by local validation, the old-number check callback and the server codes 3 and 4. Each
     * call also adds a report item.
     */
    private void showOldNumError() {
        oldNumErrorView.setVisibility(View.VISIBLE);
        ReportFacade.addItem(83664);
    }

    /**
     * Shared by local validation and the server codes 5 and 6. Each call adds a report item.
     */
    private void showIdError() {
        idErrorView.setVisibility(View.VISIBLE);
        ReportFacade.addItem(83665);
    }

    /**
     * Validates the form input; returns null when any field is invalid.
     */
    private PersonInfo collectAppealData() {
        PersonInfo person = new PersonInfo();
        // All four checks run even after one fails, so every invalid field shows its error at
        // once. When an input view is null its check is skipped, and the matching PersonInfo field
        // keeps its default.
        boolean isLegal = true;
        //check name
        if (nameInput != null) {
            person.name = nameInput.getText().toString();
            if (!isNameValid(person.name)) {
                isLegal = false;
                nameErrorView.setVisibility(View.VISIBLE);
            } else {
                nameErrorView.setVisibility(View.GONE);
            }
        }
        //check old num
        if (oldNumInput != null) {
            person.phoneNum = oldNumInput.getText().toString();
            if (!matchesOldNumPattern(person.phoneNum)) {
                isLegal = false;
                showOldNumError();
            } else {
                oldNumErrorView.setVisibility(View.GONE);
            }

        }
        //check id
        if (idInput != null) {
            person.idNum = idInput.getText().toString();
            if (!matchesIdPattern(person.idNum)) {
                isLegal = false;
                showIdError();
            } else {
                idErrorView.setVisibility(View.GONE);
            }
        }//check photos
        // Photo paths are copied only when both tags exist. They are read with toString, which
        // returns the stored path string.
        if (!arePhotosSelected()) {
            isLegal = false;
            photoErrorView.setVisibility(View.VISIBLE);
        } else {
            photoErrorView.setVisibility(View.GONE);

            person.photoDatePos = idInfoImage.getTag().toString();
            person.photoDateNeg = idGhImage.getTag().toString();
        }
        // A partly filled person is dropped, so callers never see invalid data. They only need to
        // test for null.
        if (!isLegal) {
            person = null;
        }
        return person;
    }


    /**
     * The old number is checked first. When ret is 0 and the flag is true, submitAppeal runs and
     * the loading dialog stays up until its callback. When ret is 0 and the flag is false, the
     * old-number error and toast appear. Any other ret is passed to showCommitError.
     */
    private void commitAppeal(final PersonInfo person) {
        showLoading(getString(R.string.number_appeal_commit_data_loading));
        VerifyApi.checkOldPhone(this, person.phoneNum, new OldPhoneCallback() {
            @Override
            public void onOldPhoneChecked(final int ret, boolean inPhoneNumool) {
                String logMsg = "" + ret;
                if (ret == 0) {
                    if (inPhoneNumool) {
                        // This is called straight from the callback thread. It only issues the
                        // next request, and all view work in it is posted to the UI thread.
                        submitAppeal(person);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                showOldNumError();
                                Toast.makeText(getBaseContext(), R.string.number_appeal_old_num_error, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            showCommitError(ret);
                        }
                    });
                }
            }
        });
    }

    /**
     * On ret 0 it adds a report item and calls loadPushStatus again, so the page becomes whatever
     * result the server now returns. Any other ret goes through showCommitError, which leaves the
     * form and its input in place.
     */
    private void submitAppeal(final PersonInfo person) {
        VerifyApi.reportFailMessage(NumberAppealActivity.this, person, new FailMessageCallback() {
            @Override
            public void onFailMessageResult(final int ret, final String msg) {
                String logMsg = "onCommitAppealData ret=" + ret + " msg=" + msg;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        if (ret == 0) {
                            ReportFacade.addItem(83666);
                            loadPushStatus();
                        } else {
                            showCommitError(ret);
                        }
                    }
                });
            }
        });

    }

    /**
     * Turns a server code into feedback. Codes 3 and 4 mark the old number, 5 and 6 the ID, and 7
     * the name. Codes -40220002, 2 and 9 show their own toasts. Any other code is added after the
     * generic failure text, so 8 shows that text followed by "8".
     */
    private void showCommitError(int errorCode) {
        switch (errorCode) {
            case -40220002:
                Toast.makeText(getBaseContext(), getString(R.string.phone_number_appeal_net_error), Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(getBaseContext(), getString(R.string.phone_number_appeal_login_error), Toast.LENGTH_LONG).show();
                break;
            case 3:
            case 4:
                showOldNumError();
                break;
            case 5:
            case 6:
                showIdError();
                break;
            case 7:
                // There is no helper for the name error, so only the view is shown and no report
                // item is added.
                nameErrorView.setVisibility(View.VISIBLE);
                break;
            case 9:
                Toast.makeText(getBaseContext(), R.string.number_appeal_phone_num_appealed, Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(getBaseContext(), getString(R.string.number_appeal_upload_fail) + errorCode, Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Type 1 fills idInfoImage and any other type fills idGhImage. Multi-select is turned on, but
     * only the first confirmed image is used.
     */
    private void pickPhoto(final int type) {
        SelectPhotoManager.getInstance()
                .setShowHeader(true)
                .setAllowPreview(true)
                .setShowSelectAll(false)
                .setMultiSelect(true)
                .setFullScreen(false)
                .setShowCounter(false)
                .setShowEdit(false)
                .setShowCheckAll(false)
                .startCloudSelect(this, new SelectListener() {
                    @Override
                    public void onConfirm(FragmentActivity activity, List<AbsImageInfo> absImageInfos) {
                        if (absImageInfos != null && !absImageInfos.isEmpty()) {
                            final String path = absImageInfos.get(0).path;
                            // An empty path returns early and leaves the existing tag, so an
                            // earlier choice still counts as selected.
                            if (TextUtils.isEmpty(path)) {
                                return;
                            }
                            // Both photo requests are sized to idInfoImage's current width and
                            // height, read at confirm time. The corner radius is 5 dp converted to
                            // pixels.
                            final int height = idInfoImage.getHeight();
                            final int width = idInfoImage.getWidth();
                            final int radiu = UIUtil.dp2px(5.0F);
                            String log = "path=" + path;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (type == 1) {
                                        // The tag is set before Glide loads the image, so the
                                        // photo counts as selected even if loading fails later.
                                        idInfoImage.setTag(path);
                                    } else {
                                        idGhImage.setTag(path);
                                    }
                                    // Loads the picked file with rounded corners on all four
                                    // sides. The source data is cached on disk, and the image
                                    // cross-fades in.
                                    RequestBuilder request = Glide.with(getBaseContext())
                                            .asDrawable()
                                            .load(path)
                                            .apply(RequestOptions.bitmapTransform(new RoundedTransformation(getBaseContext(), radiu, radiu, radiu, radiu)))
                                            .override(width, height)
                                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA))
                                            .transition(DrawableTransitionOptions.withCrossFade());
                                    if (type == 1) {
                                        request.into(idInfoImage);
                                    } else {
                                        request.into(idGhImage);
                                    }
                                }
                            });

                        }
                    }
                });
    }
}
