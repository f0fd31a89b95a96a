/*
 * Lets the user type either a postcard signature or the postcard message, then hands the text back
 * to the activity that started it. launch packs a request type, the current content and the
 * current signature into extras and starts this screen for a result. onCreate binds the views
 * first and only then reads the extras, because applyRequestType writes to those views. The title
 * back button, the save button and the system back key all go through saveAndFinish, so leaving by
 * any of them stores and returns the typed text rather than discarding it.
 */
package com.tencent.gallerymanager.ui.main.postcard.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.postcard.constants.PostCardStates;

public class PostCardEditActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {


    /**
     * Starting text for the editor; requestType decides which of the two is shown.
     */
    private String content;
    private String sign;
    /**
     * Read from the "request_type" extra, where getInt yields 0 if the key is absent; it is echoed
     * back as "request_code" in the result.
     */
    private int requestType;

    private TextView titleText;
    private ImageView backButton;
    private TextView saveButton;
    private EditText editText;
    private TextView maxTextView;
    private String editedText;


    private void readIntentExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                requestType = extras.getInt("request_type");
                content = extras.getString("content");
                sign = extras.getString("sign");
                // Runs only when extras exist; without them the title, hint and length limit stay
                // as the layout and initViews left them.
                applyRequestType();
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private void initViews() {
        findViewById(R.id.iv_title_setting).setVisibility(View.GONE);
        findViewById(R.id.iv_title_share).setVisibility(View.GONE);
        titleText = (TextView) findViewById(R.id.tv_title_text);
        titleText.setText(getString(R.string.post_card_self_write_text));
        saveButton = (TextView) findViewById(R.id.tv_title_save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.iv_title_back);

        backButton.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.ed_main);
        maxTextView = (TextView) findViewById(R.id.tv_max_text);

    }



    /**
     * requestType is unboxed by putInt, so it must not be null. The caller sees request code 60000
     * for both modes and tells them apart by the "request_code" extra; launch failures are caught
     * and only printed.
     */
    public static void launch(Activity activity, Integer requestType, String content, String sign) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("request_type", requestType);
        bundle.putString("content", content);
        bundle.putString("sign", sign);
        intent.putExtras(bundle);
        intent.setClass(activity, PostCardEditActivity.class);
        try {
            activity.startActivityForResult(intent, 60000);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void saveAndFinish() {

        editedText = editText.getText().toString();
        // Both modes store under "P_C_L_E", so a signature edit and a message edit write the same
        // key.
        PrefStore.getInstance().putString("P_C_L_E", editedText);
        Intent intent = new Intent();
        intent.putExtra("result", editedText);
        intent.putExtra("request_code", requestType);

        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    private void applyRequestType() {
        // STATE_DEFAULT selects signature mode, with its own title, a 12-character cap and sign as
        // starting text; any other value selects message mode, with an 80-character cap and
        // content as starting text.
        if (requestType == PostCardStates.STATE_DEFAULT.intValue()) {

            titleText.setText(getString(R.string.post_card_self_write_text_sign));
            editText.setHint(R.string.post_card_edit_name);
            maxTextView.setText(R.string.post_card_sign_max_text);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            if (!TextUtils.isEmpty(sign)) {
                editText.setText(sign);
                // Puts the cursor at the end of the prefilled text.
                editText.setSelection(sign.length());
            }
        } else {

            editText.setHint(R.string.post_card_edit_say_sth);
            maxTextView.setText(R.string.post_card_content_max_text);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
            if (!TextUtils.isEmpty(content)) {
                editText.setText(content);
                editText.setSelection(content.length());
            }

        }
    }


    @Override
    public void onBackPressed() {
        // The text is saved and the result set before the default back handling runs.
        saveAndFinish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_title_back:
                saveAndFinish();
                break;
            case R.id.tv_title_save:
                saveAndFinish();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_edit_layout);
        initViews();
        readIntentExtras();
    }

}
